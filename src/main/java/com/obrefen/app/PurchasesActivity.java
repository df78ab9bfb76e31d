/*
 * Lists the saved user's purchases, fetched from AppConfig.URL_GET_PURCHASES followed by the id
 * stored in the "user_data" preferences. onCreate attaches a PurchasesAdapter holding the same
 * list object as mList and starts getPurchases. The request runs on an OkHttp worker thread, and
 * each result is posted to the UI thread, which hides the spinner and then either shows an error
 * or passes the body to SetJSON. SetJSON appends PurchasesModel items to mList and notifies the
 * adapter.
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

import com.obrefen.app.Adapters.PurchasesAdapter;
import com.obrefen.app.Models.PurchasesModel;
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

public class PurchasesActivity extends MasterActivity {
    RecyclerView recycler_view_purchases;
    /**
     * Shared with the adapter. The cast when the adapter is created works only because onCreate
     * makes this an ArrayList.
     */
    List<PurchasesModel> mList;
    PurchasesAdapter adapter;
    SpinKitView spin_kit;
    /**
     * Typed as LinearLayoutManager here, while the other screens hold it as
     * RecyclerView.LayoutManager. Only onCreate uses it.
     */
    LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);
        super.init();
        recycler_view_purchases = findViewById(R.id.recycler_view_purchases);
        spin_kit = findViewById(R.id.spin_kit);
        mList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_purchases.setLayoutManager(mLayoutManager);
        recycler_view_purchases.setHasFixedSize(true);
        adapter = new PurchasesAdapter(this, (ArrayList<PurchasesModel>) mList);
        recycler_view_purchases.setAdapter(adapter);
        // Started after the adapter is attached, so the callback can fill it.
        getPurchases();
    }

    void getPurchases() {
        spin_kit.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // With no saved id, string concatenation puts the text "null" at the end of the URL.
        String user_id = prefs.getString("id", null);
        // A new client is built per call, and each timeout is 9999 seconds, about 2 hours 47
        // minutes.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PURCHASES + user_id)
                .build();
        // Returns at once, and the callbacks below run off the UI thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        // The "" prefix keeps the toast working when the message is null, showing
                        // the text null.
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once, off the UI thread. A non-2xx status hides the spinner and
                // shows a fetch error.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // mList is not cleared before parsing, so a repeated fetch would add
                            // the same purchases again. getPurchases is called only from onCreate,
                            // right after a new empty list is made.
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
     * Expects a JSON array of objects. Each key is optional and leaves its field unset when
     * absent, and numeric values arrive as strings. A JSONException keeps items already added,
     * notifies the adapter of them and shows the parser message.
     */
    void SetJSON(String myresponse) {
        try {
            JSONArray json = new JSONArray(myresponse);
            for (int i = 0; i < json.length(); i++) {
                // Throws if an element is not an object, ending the loop at that index.
                JSONObject jsonObject = json.getJSONObject(i);
                PurchasesModel purchase = new PurchasesModel();
                if (jsonObject.has("id"))
                    purchase.setId(jsonObject.getString("id"));
                if (jsonObject.has("date"))
                    purchase.setDate(jsonObject.getString("date"));
                if (jsonObject.has("total"))
                    purchase.setTotal(jsonObject.getString("total"));
                if (jsonObject.has("status"))
                    purchase.setStatus(jsonObject.getString("status"));
                if (jsonObject.has("shipping"))
                    purchase.setShipping(jsonObject.getString("shipping"));
                if (jsonObject.has("note"))
                    purchase.setNote(jsonObject.getString("note"));
                if (jsonObject.has("address"))
                    purchase.setAddress(jsonObject.getString("address"));
                if (jsonObject.has("city_id"))
                    purchase.setCity_id(jsonObject.getString("city_id"));
                if (jsonObject.has("phone"))
                    purchase.setPhone(jsonObject.getString("phone"));
                if (jsonObject.has("email"))
                    purchase.setEmail(jsonObject.getString("email"));
                // Added even when none of the keys were present, so an empty object {} still gives
                // a row.
                mList.add(purchase);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            // Shows the parser message rather than the fixed error text used for a non-2xx status.
            Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
