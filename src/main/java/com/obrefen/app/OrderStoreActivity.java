/*
 * Loads the saved store's order lines once, when the screen opens, and lists them. onCreate wires
 * an empty mList into OrderStoreAdapter, and getOrderStore fetches the data off the main thread.
 * SetJSON then runs back on the UI thread, fills that same list and tells the adapter to redraw. A
 * spinner shows from the request until a reply or a failure arrives.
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

import com.obrefen.app.Adapters.OrderStoreAdapter;
import com.obrefen.app.Models.OrderStoreModel;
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

/**
 * The order lines that buyers ordered from the products of the store saved in the "user_data"
 * preferences ("store_id").
 */
public class OrderStoreActivity extends MasterActivity {
    RecyclerView recycler_view_order_store;
    /**
     * The adapter holds this same list object, so rows added here show once notifyDataSetChanged
     * is called.
     */
    List<OrderStoreModel> mList;
    OrderStoreAdapter adapter;
    SpinKitView spin_kit;
    LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_store);
        super.init();
        recycler_view_order_store = findViewById(R.id.recycler_view_order_store);
        spin_kit = findViewById(R.id.spin_kit);
        mList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_order_store.setLayoutManager(mLayoutManager);
        recycler_view_order_store.setHasFixedSize(true);
        // The cast holds because mList was created as an ArrayList just above.
        adapter = new OrderStoreAdapter(this, (ArrayList<OrderStoreModel>) mList);
        recycler_view_order_store.setAdapter(adapter);
        getOrderStore();
    }

    void getOrderStore() {
        spin_kit.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // With no saved store id, the default "0" is still sent as the path segment; nothing stops
        // the request.
        String store_id = prefs.getString("store_id", "0");
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        // URL_GET_PRODUCTS_STORE ends with "/", so the store id becomes the last path segment.
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PRODUCTS_STORE + store_id)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // body().string() reads the whole body and can be called only once, so it is read
                // before the status check.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // Parsing runs on the UI thread because SetJSON changes mList and the
                            // adapter, which belong to that thread.
                            SetJSON(myresponse);
                            Log.d("rsponseOrderStore", myresponse);
                        }
                    });
                }else{
                    // Error replies go to the shared fetchFailed helper together with the spinner.
                    fetchFailed(OrderStoreActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Expects a JSON array of {id, product_name, qty, option_value, sum}; option_value is the text
     * "null" for a line without an option, which OrderStoreAdapter shows as "-".
     */
    void SetJSON(String myresponse) {
        try {
            // A reply that is not a JSON array throws at once, so no row is added and the empty
            // list is redrawn.
            JSONArray json = new JSONArray(myresponse);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                OrderStoreModel order = new OrderStoreModel();
                // getString also turns numbers into text, so a qty of 2 is stored as "2"; a
                // missing key throws and ends the loop.
                order.setId(jsonObject.getString("id"));
                order.setProduct_name(jsonObject.getString("product_name"));
                order.setQty(jsonObject.getString("qty"));
                order.setOption_value(jsonObject.getString("option_value"));
                order.setSum(jsonObject.getString("sum"));
                // Rows are appended and mList is never cleared, so a second call would list each
                // line again.
                mList.add(order);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Rows added before a bad element stay: with three elements where the second lacks
            // "sum", one row shows.
            adapter.notifyDataSetChanged();
        }
    }
}
