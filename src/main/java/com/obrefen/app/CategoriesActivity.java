/*
 * Lists categories in a vertical RecyclerView from one of two sources, chosen in onCreate: a
 * network fetch of every category, or a JSON array handed in through the "sub_category" intent
 * extra. Both paths end in category_json, which turns the array into CategoryModel rows and
 * notifies the adapter. Fetched bodies are read on OkHttp's thread and parsed on the UI thread
 * through runOnUiThread. Non-2xx replies go to fetchFailed, which this class inherits from
 * MasterActivity.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.CategoryAdapter;
import com.obrefen.app.Models.CategoryModel;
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

public class CategoriesActivity extends MasterActivity {
Bundle b ;
    RecyclerView.LayoutManager mLayoutManager;
    List<CategoryModel> mList;
    CategoryAdapter category_adapter;
    RecyclerView recycler_view_categories ;
    SpinKitView spin_kit ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        super.init();
        // The launching intent must carry extras, since b is used below without a null check.
        b = getIntent().getExtras() ;
        Toast.makeText(this, "yes", Toast.LENGTH_SHORT).show();
        mList = new ArrayList<>() ;
        recycler_view_categories = (RecyclerView)findViewById(R.id.recycler_view_categories);
        spin_kit = (SpinKitView)findViewById(R.id.spin_kit);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_categories.setLayoutManager(mLayoutManager);
        recycler_view_categories.setHasFixedSize(true);
        category_adapter = new CategoryAdapter(this , (ArrayList<CategoryModel>) mList);
        recycler_view_categories.setAdapter(category_adapter);
        // The default "no" stands for an absent extra, so a missing key and the literal text "no"
        // both cause the network fetch. Any other value must be an array in the shape
        // category_json reads; for example, "[]" shows an empty list and makes no request.
        if (b.getString("sub_category","no").equals("no")){
            getDataCategories();
        }else{
            category_json(b.getString("sub_category"));
        }
    }

    void getDataCategories (){
        spin_kit.setVisibility(View.VISIBLE);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        // Unlike the cart endpoint, this reply is parsed as a bare top-level array with no "data"
        // wrapper.
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the worker thread because a body can be consumed only once and reading
                // may block; only the string goes to the UI thread.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            Log.d("rsponseCategories",myresponse);
                            category_json(myresponse);

                        }
                    });
                }else{
                    // Called directly on the callback thread, outside runOnUiThread.
                    fetchFailed(CategoriesActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Expects a top-level JSON array. Every key is required: getString throws on a missing key,
     * which ends the loop; the items added before it are shown. The list is never cleared here, so
     * new items are appended.
     */
    void category_json(String data){
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject JO = json.getJSONObject(i);
                CategoryModel CateogiryObj = new CategoryModel();
                CateogiryObj.setId(JO.getString("id"));
                CateogiryObj.setName_ar(JO.getString("name_ar"));
                CateogiryObj.setImage(JO.getString("image"));
                CateogiryObj.setStatus(JO.getString("status"));
                CateogiryObj.setCreated_at(JO.getString("created_at"));
                CateogiryObj.setUpdated_at(JO.getString("updated_at"));
                // Stored as text; if the value is a nested array, getString gives its JSON text,
                // the same form onCreate accepts from the extra.
                CateogiryObj.setSubCateogiry(JO.getString("sub_category"));
                mList.add(CateogiryObj);
            }
            category_adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            category_adapter.notifyDataSetChanged();
        }
    }
}
