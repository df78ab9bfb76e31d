/*
 * Shows, in a two-column grid, the products the server returns for the term in the "search" extra.
 * onCreate builds the grid around mList and ProductsAdapter, then getSearch requests the matches;
 * its response reaches SetJSON on the main thread, which appends to the same mList the adapter
 * holds and notifies it. The loading spinner is shown for the request and hidden on a network
 * error or a 2xx answer, while a non-2xx answer is handed to fetchFailed. show_users sends the
 * same term on to UsersActivity.
 */
package com.obrefen.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.obrefen.app.Adapters.ProductsAdapter;
import com.obrefen.app.Models.ProductModel;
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
 * The products that match the "search" extra, in a grid as CategoryActivity shows a category.
 * show_users opens UsersActivity with the same term.
 */
public class SearchActivity extends MasterActivity {
    RecyclerView recycler_view_products ;
    /**
     * Extras of the launching intent; getSearch and show_users both read "search" from it, so the
     * screen must be opened with that extra.
     */
    Bundle b ;
    /**
     * The list object the adapter was built with; it is filled in place and never replaced, so
     * notifyDataSetChanged shows the new rows.
     */
    List<ProductModel> mList ;
    ProductsAdapter adapter ;
    SpinKitView spin_kit ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        super.init();
        b = getIntent().getExtras() ;
        recycler_view_products = (RecyclerView) findViewById(R.id.recycler_view_products);
        spin_kit = (SpinKitView) findViewById(R.id.spin_kit);
        mList = new ArrayList<>() ;
        // Two columns; setHasFixedSize below tells the grid its own size does not change with the
        // number of items.
        recycler_view_products.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        recycler_view_products.setHasFixedSize(true);
        adapter = new ProductsAdapter(this , (ArrayList<ProductModel>) mList);
        recycler_view_products.setAdapter(adapter);
        getSearch();
    }

    void getSearch (){
        spin_kit.setVisibility(View.VISIBLE);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        // the search term is encoded so that it stays a single path segment
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PRODUCT_SEARCH+"/"+Uri.encode(b.getString("search")))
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
                // Read on the callback thread before the status check, so the Runnable only parses
                // text already in memory.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObj = new JSONObject(myresponse);
                                Log.d("search", myresponse);
                                // A reply without "data" leaves the grid empty and shows no
                                // message.
                                if (jsonObj.has("data")){
                                    SetJSON(jsonObj.getString("data"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // A non-2xx reply passes the activity and the spinner to fetchFailed instead
                    // of parsing the body.
                    fetchFailed(SearchActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Each product copies only the keys present, leaving the others unset in its ProductModel. If
     * an item fails to parse, the products read before it still appear, since the catch also calls
     * notifyDataSetChanged.
     */
    void SetJSON(String data){
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject JO = json.getJSONObject(i);
                ProductModel ProductObj = new ProductModel();
                if(JO.has("id"))ProductObj.setId(JO.getString("id"));
                if(JO.has("name"))ProductObj.setName(JO.getString("name"));
                if(JO.has("description"))ProductObj.setDescription(JO.getString("description"));
                if(JO.has("price"))ProductObj.setPrice(JO.getString("price"));
                if(JO.has("gender"))ProductObj.setGender(JO.getString("gender"));
                if(JO.has("image"))ProductObj.setImage(JO.getString("image"));
                if(JO.has("options"))ProductObj.setOptions(JO.getString("options"));
                if(JO.has("category_id"))ProductObj.setCategory_id(JO.getString("category_id"));
                if(JO.has("store_id"))ProductObj.setStore_id(JO.getString("store_id"));
                mList.add(ProductObj);
            }
            // One notify after the whole array, so the grid redraws once rather than per product.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

    public void show_users(View view) {
        Intent intent = new Intent(this, UsersActivity.class);
        // Passes the same term on, so the users list matches what the products grid searched.
        intent.putExtra("search", b.getString("search"));
        startActivity(intent);
    }
}
