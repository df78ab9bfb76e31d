package com.obrefen.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.obrefen.app.Adapters.UsersAdapter;
import com.obrefen.app.Models.UsersModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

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

/**
 * Lists users matching the "search" extra, one per row. The extra is required, because it is read
 * without a default.
 */
public class UsersActivity extends MasterActivity {


    UsersAdapter adapter;
    RecyclerView recycler_view_users;
    List<UsersModel> mList;
    Bundle b;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        init();
        b = getIntent().getExtras();
        mList = new ArrayList<>();
        recycler_view_users = (RecyclerView) findViewById(R.id.recycler_view_users);
        recycler_view_users.setLayoutManager(new GridLayoutManager(getBaseContext(), 1));
        recycler_view_users.setHasFixedSize(true);
        // The adapter is bound once to mList, and SetJSON fills that same list in place, so a
        // notify is enough to refresh.
        adapter = new UsersAdapter(this, (ArrayList<UsersModel>) mList);
        recycler_view_users.setAdapter(adapter);

        getUsers();
    }


    void getUsers() {
        // Each of connect, write and read may wait up to 9999 s before onFailure. Uri.encode turns
        // "a b/c" into "a%20b%2Fc".
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999,TimeUnit.SECONDS)
                .readTimeout(9999,TimeUnit.SECONDS)
                .build();

        // the search term is encoded so that it stays a single path segment
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_USERS+"/"+Uri.encode(b.getString("search")))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check. A non-2xx response leaves the
                // list empty and shows the fetch error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    UsersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("rsponseCategories",myresponse);
                            SetJSON(myresponse);
                        }
                    });
                }else{
                    fetchFailed(UsersActivity.this);
                }
            }
        });
    }

    /**
     * Every key is required here. A missing key throws and stops the loop; the users read before
     * it are still shown. The list is not cleared, so a second call would append to it.
     */
    void SetJSON(String s){
        try {
            JSONArray jsonArray = new JSONArray(s);

            for (int i =0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                UsersModel model = new UsersModel();

                model.setId(jsonObject.getString("id"));
                model.setFull_name(jsonObject.getString("full_name"));
                model.setCity_id(jsonObject.getString("city_id"));
                model.setCountry_id(jsonObject.getString("country_id"));
                model.setBirthdate(jsonObject.getString("birthdate"));
                model.setCover(jsonObject.getString("cover"));
                model.setImage(jsonObject.getString("image"));
                model.setGender(jsonObject.getString("gender"));
                model.setEmail(jsonObject.getString("email"));
                model.setPhone(jsonObject.getString("phone"));

                mList.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

}
