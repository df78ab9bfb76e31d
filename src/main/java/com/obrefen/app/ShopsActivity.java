/*
 * Shows every store returned by AppConfig.URL_GET_STORES in a two-column grid. onCreate binds
 * StoresAdapter to the empty mList and starts the request. On a successful status the body is
 * passed to StoreJson on the UI thread, which appends one StoreModel per array element and
 * refreshes the grid. A network failure shows its message as a toast, and an unsuccessful status
 * is passed to fetchFailed.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.obrefen.app.Adapters.StoresAdapter;
import com.obrefen.app.Models.StoreModel;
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

public class ShopsActivity extends MasterActivity {

    /**
     * This is the same object the adapter receives, so rows appended by StoreJson are what the
     * grid draws.
     */
    List<StoreModel> mList;
    StoresAdapter storesAdapter;
    RecyclerView recycler_view_stores;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);
        super.init();

        mList=new ArrayList<StoreModel>();
        recycler_view_stores=(RecyclerView)findViewById(R.id.recycler_view_stores);
        // Span count 2: with five stores, the rows hold 2, 2 and 1 cells.
        recycler_view_stores.setLayoutManager(new GridLayoutManager(getBaseContext(),2));
        recycler_view_stores.setHasFixedSize(true);

        storesAdapter=new StoresAdapter(this,(ArrayList<StoreModel>)mList);
        recycler_view_stores.setAdapter(storesAdapter);

        // Called on each onCreate, so a recreated activity requests the list again into a fresh
        // mList.
        getDataStores();
    }


    void getDataStores(){

        // With 9999-second timeouts for connect, write and read, a stalled server can delay
        // onFailure by up to that long per phase.
        OkHttpClient client=new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request=new Request.Builder()
                .url(AppConfig.URL_GET_STORES)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ShopsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before checking the status, and a failed status shows an
                // error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {
                    ShopsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories",myresponse);
                            // Parsed on the UI thread because it changes mList and notifies
                            // storesAdapter.
                            StoreJson(myresponse);
                        }
                    });
                } else {
                    fetchFailed(ShopsActivity.this);
                }
            }
        });

    }

    void StoreJson(String res){
        try {
            // A reply that is not a top-level JSON array throws here and adds nothing.
            JSONArray jsonArr = new JSONArray(res);
            JSONObject jsonobj;
            for (int i = 0; i < jsonArr.length(); i++) {

                jsonobj = jsonArr.getJSONObject(i);
                StoreModel model = new StoreModel();

                // Each of the eight keys is required: a missing one throws JSONException and stops
                // the loop at that store, keeping the stores already added.
                model.setId(jsonobj.getString("id"));
                model.setName(jsonobj.getString("name"));
                model.setImage(jsonobj.getString("image"));
                model.setCover(jsonobj.getString("cover"));
                model.setCategory_id(jsonobj.getString("category_id"));
                model.setDescription(jsonobj.getString("description"));
                model.setCreated_at(jsonobj.getString("created_at"));
                model.setUpdated_at(jsonobj.getString("updated_at"));

                mList.add(model);
            }
            // Reached only when every element parsed.
            storesAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
