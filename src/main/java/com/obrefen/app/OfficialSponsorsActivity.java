/*
 * Loads the sponsor list from a fixed endpoint and shows it in a two-column grid. onCreate binds
 * the RecyclerView to an adapter over an empty mList and starts getSponsors, which shows the
 * spinner and enqueues an OkHttp request. On success, SetJSON parses the body on the main thread,
 * adds one SponsorsModel per array element to mList and refreshes the adapter. A network failure
 * hides the spinner and shows a toast, and a non-success status goes to fetchFailed.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.SponsorsAdapter;
import com.obrefen.app.Models.SponsorsModel;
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

public class OfficialSponsorsActivity extends MasterActivity {

    RecyclerView recycler_view_sponsors;
    SpinKitView spin_kit;
    SponsorsAdapter adapter;
    List<SponsorsModel> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_sponsors);

        super.init();

        recycler_view_sponsors=(RecyclerView)findViewById(R.id.recycler_view_sponsors);
        spin_kit=(SpinKitView)findViewById(R.id.spin_kit);

        mList=new ArrayList<>();

        // Two spans per row, so sponsors are laid out in two columns.
        recycler_view_sponsors.setLayoutManager(new GridLayoutManager(getBaseContext(),2));
        recycler_view_sponsors.setHasFixedSize(true);

        // The cast is valid because mList was built as an ArrayList.
        adapter = new SponsorsAdapter(OfficialSponsorsActivity.this,(ArrayList<SponsorsModel>) mList);
        recycler_view_sponsors.setAdapter(adapter);

        getSponsors();
    }
    void getSponsors(){
        spin_kit.setVisibility(View.VISIBLE);


        final Request request = new Request.Builder()
                .url(AppConfig.URL_GET_SPONSORS)
                .build();

        // Each timeout is 9999 seconds, and a fresh client is created on every call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        // The callbacks run on an OkHttp worker thread, so UI work inside them is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(),e.getMessage()+"",Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read before the status is checked. It can be consumed only
                // once.
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            Log.d("rsponseCategories",myresponse);

                            SetJSON(myresponse);


                        }
                    });
                }else{
                    // Called from the worker thread rather than inside runOnUiThread.
                    fetchFailed(OfficialSponsorsActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Unlike the other parsers, every key here is required. getString throws JSONException for any
     * absent field, so one element lacking, for example, twitter ends the parse at that element.
     */
    void SetJSON(String result){


        try {
            JSONArray jsonArray=new JSONArray(result);
            for (int index=0;index<jsonArray.length();index++){
                JSONObject jsonObject=jsonArray.getJSONObject(index);
                SponsorsModel m=new SponsorsModel();
                m.setId(jsonObject.getString("id"));
                m.setName(jsonObject.getString("name"));
                m.setLogo(jsonObject.getString("logo"));
                m.setDescription(jsonObject.getString("description"));
                m.setFacebook(jsonObject.getString("facebook"));
                m.setInstagram(jsonObject.getString("instagram"));
                m.setTwitter(jsonObject.getString("twitter"));
                m.setWebsite(jsonObject.getString("website"));
                m.setEmail(jsonObject.getString("email"));
                m.setImg1(jsonObject.getString("img1"));
                m.setImg2(jsonObject.getString("img2"));
                m.setImg3(jsonObject.getString("img3"));

                m.setCreated_at(jsonObject.getString("created_at"));
                m.setUpdated_at(jsonObject.getString("updated_at"));

                mList.add(m);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // The exception is only printed. Elements parsed before the failing one remain in
            // mList.
            e.printStackTrace();
        }

    }
}
