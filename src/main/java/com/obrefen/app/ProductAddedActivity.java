/*
 * Shows a vertical list of products fetched from AppConfig.URL_GET_PRODUCTS_PENDING. onCreate
 * wires the RecyclerView to a ProductsAddedAdapter that holds the same list object as mList, then
 * starts getProducts. The request runs on an OkHttp worker thread, and each outcome is posted back
 * with runOnUiThread, which hides the spinner and then either reports an error or hands the body
 * to SetJSON. SetJSON appends parsed ProductModel items to mList and tells the adapter to redraw.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.ProductsAddedAdapter;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Others.AppConfig;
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

public class ProductAddedActivity extends AppCompatActivity {
    RecyclerView recycler_view_products_added;
    /**
     * Shared by reference with the adapter, so rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    List<ProductModel> mList;
    ProductsAddedAdapter adapter;
    SpinKitView spin_kit;
    RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_added);
        recycler_view_products_added = findViewById(R.id.recycler_view_products_added);
        spin_kit = findViewById(R.id.spin_kit);
        mList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_products_added.setLayoutManager(mLayoutManager);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip a
        // full layout pass on updates.
        recycler_view_products_added.setHasFixedSize(true);
        adapter = new ProductsAddedAdapter(this, (ArrayList<ProductModel>) mList);
        recycler_view_products_added.setAdapter(adapter);
        // Called last, after the adapter is attached, so the callback's results have somewhere to
        // go.
        getProducts();
    }

    void getProducts() {
        // Shown here and hidden in each of the three callback branches: failure, non-2xx and
        // success.
        spin_kit.setVisibility(View.VISIBLE);
        // A fresh client is built for each call, and each of the three timeouts is 9999 seconds,
        // about 2 hours 47 minutes.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PRODUCTS_PENDING)
                .build();
        // enqueue returns at once, and the callbacks run on a background thread, which is why
        // every view change below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Covers connection errors and timeouts. The "" prefix keeps the toast working
                // when the exception message is null, which then shows as the text null.
                runOnUiThread(new Runnable() {
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, and it is read here, off the UI thread. On a
                // non-2xx status the spinner is hidden, the user is told and the list is unchanged.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // Clearing first makes a repeated fetch replace the list instead of
                            // appending duplicates.
                            mList.clear();
                            SetJSON(myresponse);
                            Log.d("rsponseCategories", myresponse);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            Toast.makeText(getBaseContext(), "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Expects a JSON array of objects. A missing key leaves that model field unset, and getString
     * turns numbers into their text form. On a JSONException, items added before it stay in mList
     * and are shown, and the user is told. An empty array gives an empty list.
     */
    void SetJSON(String myresponse) {
        try {
            JSONArray json = new JSONArray(myresponse);
            for (int i = 0; i < json.length(); i++) {
                // Throws JSONException, caught below, if an element is not an object. For example,
                // [1, {...}] stops at index 0 with nothing added.
                JSONObject jsonObject = json.getJSONObject(i);
                ProductModel product = new ProductModel();
                if (jsonObject.has("id"))
                    product.setId(jsonObject.getString("id"));
                if (jsonObject.has("price"))
                    product.setPrice(jsonObject.getString("price"));
                if (jsonObject.has("name"))
                    product.setName(jsonObject.getString("name"));
                if (jsonObject.has("description"))
                    product.setDescription(jsonObject.getString("description"));
                if (jsonObject.has("image"))
                    product.setImage(jsonObject.getString("image"));
                if (jsonObject.has("store_id"))
                    product.setStore_id(jsonObject.getString("store_id"));
                if (jsonObject.has("category_id"))
                    product.setCategory_id(jsonObject.getString("category_id"));
                if (jsonObject.has("gender"))
                    product.setGender(jsonObject.getString("gender"));
                if (jsonObject.has("weight"))
                    product.setWeight(jsonObject.getString("weight"));
                mList.add(product);
            }
            // Rebinds all rows at once, after the whole array has been read.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            Toast.makeText(getBaseContext(), "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The public void (View) signature is the form an XML onClick handler needs. finish closes
     * this screen and returns to the previous one on the back stack.
     */
    public void click_back(View view) {
        finish();
    }

}
