/*
 * Admin list of categories. It fetches every category from the admin endpoint into a vertical
 * RecyclerView backed by CategoryAdminAdapter, and has handlers to go back, open
 * AddCategoryActivity and reload. It extends AppCompatActivity rather than MasterActivity, so
 * there is no init call and fetchFailed is reached through the MasterActivity class name. Each
 * fetch reads the body on OkHttp's thread and parses it on the UI thread in category_json, which
 * replaces the list contents.
 */
package com.obrefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.CategoryAdminAdapter;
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

public class CategoryAdminActivity extends AppCompatActivity {
    RecyclerView.LayoutManager mLayoutManager;
    List<CategoryModel> mList;
    CategoryAdminAdapter category_adapter;
    RecyclerView category_recycler_view ;
    SpinKitView spin_kit ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_admin);
        category_recycler_view = (RecyclerView)findViewById(R.id.category_recycler_view);
        spin_kit = (SpinKitView)findViewById(R.id.spin_kit);
        mList = new ArrayList<>() ;
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        category_recycler_view.setLayoutManager(mLayoutManager);
        category_recycler_view.setHasFixedSize(true);
        category_adapter = new CategoryAdminAdapter(this , (ArrayList<CategoryModel>) mList);
        category_recycler_view.setAdapter(category_adapter);
        getDataCategories();
    }

    /**
     * Layout onClick handler; finishing returns to the screen that started this one, such as the
     * dashboard.
     */
    public void click_back(View view) {
        finish();
    }

    void getDataCategories (){
        spin_kit.setVisibility(View.VISIBLE);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES_ADMIN)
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
                // Consumed once on the worker thread; only the string is passed to the UI thread.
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
                    // Called on the callback thread, outside runOnUiThread.
                    MasterActivity.fetchFailed(CategoryAdminActivity.this, spin_kit);
                }
            }
        });
    }

    void category_json(String data){
        // Cleared first because referash fetches again. Without this, each refresh would duplicate
        // every row. If parsing fails partway, the list is left partly filled and shown so.
        mList.clear();
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject JO = json.getJSONObject(i);
                CategoryModel CateogiryObj = new CategoryModel();
                // Nine keys are required here, unlike the optional fields in the cart and product
                // parsers; a missing one throws from getString.
                CateogiryObj.setId(JO.getString("id"));
                CateogiryObj.setName(JO.getString("name"));
                CateogiryObj.setName_ar(JO.getString("name_ar"));
                CateogiryObj.setName_hw(JO.getString("name_hw"));
                CateogiryObj.setTop_ar(JO.getString("top_ar"));
                CateogiryObj.setTop_en(JO.getString("top_en"));
                CateogiryObj.setTop_hw(JO.getString("top_hw"));
                CateogiryObj.setImage(JO.getString("image"));
                // The JSON key "top" is stored through setTop_id.
                CateogiryObj.setTop_id(JO.getString("top"));
                mList.add(CateogiryObj);
            }
            category_adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            category_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returning from AddCategoryActivity does not reload this list; only onCreate and referash
     * start a fetch.
     */
    public void go_to_add_category(View view) {
        startActivity(new Intent(this , AddCategoryActivity.class));
    }

    /**
     * Layout onClick handler; each tap shows the spinner again and sends a fresh request with its
     * own client.
     */
    public void referash(View view) {
        getDataCategories();
    }
}
