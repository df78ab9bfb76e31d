/*
 * Shows a vertical list of posts fetched for the signed-in user. onCreate connects a RecyclerView
 * to a PostsAdapter built over mList, then calls getPosts, which requests the posts asynchronously
 * with OkHttp. The callback switches to the UI thread, hides the SpinKit spinner and passes the
 * raw body to SetJSON, which appends to that same mList and notifies the adapter. The list is
 * filled only through this one path and is never cleared.
 */
package com.obrefen.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.PostsAdapter;
import com.obrefen.app.Models.PostModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsActivity extends MasterActivity {
    RecyclerView recycler_view_posts;
    RecyclerView.LayoutManager mLayoutManager;
    PostsAdapter adapter;
    /**
     * Backing list handed to PostsAdapter in onCreate. SetJSON appends to it only inside
     * runOnUiThread, so the adapter never sees it change off the main thread.
     */
    List<PostModel> mList;
    SpinKitView spin_kit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        super.init();

        recycler_view_posts = (RecyclerView)findViewById(R.id.recycler_view_posts);
        spin_kit = (SpinKitView)findViewById(R.id.spin_kit);

        mList = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_view_posts.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes do not trigger a full relayout of the view.
        recycler_view_posts.setHasFixedSize(true);
        // The cast succeeds only because mList was created as an ArrayList just above. Changing
        // that line to another List type would make this throw ClassCastException.
        adapter = new PostsAdapter(this, (ArrayList<PostModel>) mList);
        recycler_view_posts.setAdapter(adapter);

        getPosts();
    }
    void getPosts(){
        SharedPreferences preferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // With no saved user the id defaults to "0". The id then becomes the last path segment of
        // the request URL, so a stored id of 15 ends the URL in /15.
        String user_id = preferences.getString("id","0");
        spin_kit.setVisibility(View.VISIBLE);
        // A new client is built for each call, with 10-second connect, write and read timeouts. A
        // timeout is reported through onFailure like any other network error.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_POSTS_SEARCH+"/aaffaasskk/"+user_id)
                .build();

        // enqueue runs the call on an OkHttp background thread. Both callbacks therefore wrap
        // every view access in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        // The empty-string prefix turns a null exception message into the text
                        // "null" rather than passing null to makeText.
                        Toast.makeText(getBaseContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check. On a non-success response the spinner
                // is hidden, no rows are added and an error is shown.
                final String myresponse = response.body().string();
                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // Runs after the spinner is hidden, so rows appear once parsing ends.
                            // A second call to getPosts would append duplicates, because mList is
                            // never emptied.
                            SetJSON(myresponse);
                            Log.d("rsponseCategories",myresponse);

                        }
                    });
                }else{
                    fetchFailed(PostsActivity.this, spin_kit);
                }
            }
        });
    }
    /**
     * Parses a JSON array of posts and appends one PostModel per element. getString throws on any
     * missing key, so every listed field must be present. An exception ends the loop, and the
     * posts added before it are still shown.
     */
    void SetJSON(String response){
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i=0 ; i < jsonArray.length() ; i++){

                JSONObject object = jsonArray.getJSONObject(i);

                PostModel postModel = new PostModel();
                postModel.setId(object.getString("id"));
                postModel.setProduct_id(object.getString("product_id"));
                postModel.setNote(object.getString("note"));
                postModel.setUser_id(object.getString("user_id"));
                postModel.setImage(object.getString("image"));
                postModel.setFull_name(object.getString("full_name"));
                postModel.setUser_image(object.getString("user_image"));
                postModel.setCreated_at(object.getString("created_at"));
                postModel.setCount_like(object.getString("count_like"));

                // The server's user_like field is stored as the model's like status.
                postModel.setLike_status(object.getString("user_like"));

                mList.add(postModel);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }
}
