/*
 * Shows the logged-in user's favourite products in a two-column grid. onCreate binds the
 * RecyclerView to a ProductsAdapter over mList, then calls getFavorite. getFavorite fetches the
 * list for the user id in the "user_data" preferences and keeps the spinner visible until a reply
 * or failure arrives. A successful reply's "data" array goes to SetJSON, which appends one
 * ProductModel per entry to the shared list and notifies the adapter.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.ProductsAdapter;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends MasterActivity {
    RecyclerView recycler_view_favorite;
    /**
     * The adapter holds this same list, so SetJSON only adds to it and notifies. It is created as
     * an ArrayList, which the cast in onCreate relies on.
     */
    List<ProductModel> mList;
    ProductsAdapter adapter;
    SpinKitView spin_kit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        super.init();
        recycler_view_favorite = (RecyclerView) findViewById(R.id.recycler_view_favorite);
        spin_kit = (SpinKitView) findViewById(R.id.spin_kit);
        mList = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recycler_view_favorite.setLayoutManager(mLayoutManager);
        // Fixed size tells the RecyclerView that changes to its items do not resize the view
        // itself.
        recycler_view_favorite.setHasFixedSize(true);

        adapter = new ProductsAdapter(this, (ArrayList<ProductModel>) mList);

        recycler_view_favorite.setAdapter(adapter);
        getFavorite();
    }

    /**
     * With no stored id the concatenation yields a URL ending in "/null".
     */
    void getFavorite() {
        spin_kit.setVisibility(View.VISIBLE);
        String id = getSharedPreferences("user_data", MODE_PRIVATE).getString("id", null);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).
                writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_FAVORITE + "/" + id).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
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
                // Read off the UI thread, since string() consumes the body and can run only once.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            try {
                                JSONObject object = new JSONObject(myresponse);
                                // "data" is taken as text and reparsed in SetJSON. A reply without
                                // "data" throws here, shows the exception message and leaves the
                                // list unchanged.
                                SetJSON(object.getString("data"));
                            } catch (JSONException e) {
                                Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            Log.d("favorite_products", myresponse);
                        }
                    });
                } else {
                    // Non-2xx replies go to MasterActivity's shared handler, together with the
                    // spinner it must stop.
                    fetchFailed(FavoritesActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Appends one ProductModel per array entry, and every listed key is required. A missing key
     * throws and stops the loop; the catch still notifies the adapter of the rows already added.
     */
    void SetJSON(String ResultJSON) {
        try {
            JSONArray array = new JSONArray(ResultJSON);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ProductModel model = new ProductModel();
                model.setId(object.getString("product_id"));
                model.setName(object.getString("product_name"));
                model.setImage(object.getString("image"));
                model.setPrice(object.getString("price"));
                model.setDescription(object.getString("description"));
                model.setOptions(object.getString("options"));
                model.setGender(object.getString("gender"));
                model.setStore_id(object.getString("store_id"));
                model.setCategory_id(object.getString("category_id"));
                model.setFavorite_id(object.getString("id"));
                // Rows are appended after any already present; nothing here clears mList.
                mList.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }
}
