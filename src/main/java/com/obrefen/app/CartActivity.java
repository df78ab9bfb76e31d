/*
 * Shows the signed-in user's cart. onCreate wires an empty list to a CartAdapter and calls
 * getCart, which requests the cart for the user id saved in the "user_data" preferences. The
 * OkHttp callback reads the body on its worker thread, then on the UI thread resets the total,
 * clears the list and passes the "data" array to SetJSON. SetJSON fills the list, shows or hides
 * the total bar and notifies the adapter. onRestart repeats the whole fetch.
 */
package com.obrefen.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.CartAdapter;
import com.obrefen.app.Models.CartModel;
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

public class CartActivity extends MasterActivity {
    RecyclerView.LayoutManager mLayoutManager;
    List<CartModel> mList;
    CartAdapter adapter;
    RecyclerView recycler_view_cart ;
    SpinKitView spin_kit ;
    /**
     * Public statics, so code outside this class can reach the label and the sum; they refer to
     * the most recently created CartActivity, and total goes back to 0 in onCreate and on each
     * successful reload.
     */
    public static TextView total_tv ;
    public static int total ;
    RelativeLayout relative_total ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        super.init();
        total = 0 ;
        recycler_view_cart = (RecyclerView)findViewById(R.id.recycler_view_cart);
        relative_total = (RelativeLayout) findViewById(R.id.relative_total);
        spin_kit = (SpinKitView) findViewById(R.id.spin_kit);
        total_tv = (TextView) findViewById(R.id.total);

        mList = new ArrayList<>() ;
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_cart.setLayoutManager(mLayoutManager);
        recycler_view_cart.setHasFixedSize(true);
        adapter = new CartAdapter(this , (ArrayList<CartModel>) mList);
        recycler_view_cart.setAdapter(adapter);
        getCart();
    }

    void getCart (){
        spin_kit.setVisibility(View.VISIBLE);
        // The saved id is added as the last path segment, e.g. user "42" gives URL_GET_CART +
        // "/42".
        SharedPreferences mPrefs = getSharedPreferences("user_data", MODE_PRIVATE);
        final String user_id = mPrefs.getString("id", null);
        Log.d("url_req1" , AppConfig.URL_GET_CART+"/"+user_id);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_CART+"/"+user_id)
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
                // Read on the worker thread before switching threads: a body can be consumed only
                // once and reading it may block.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // Reset before parsing so a reload after onRestart starts from 0 and
                            // an empty list instead of adding to the previous rows and sum.
                            total = 0 ;
                            total_tv.setText("₪"+total);
                            mList.clear();
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(myresponse);
                                // The reply must be an object whose "data" holds the item array;
                                // getString returns that array as JSON text, which SetJSON parses
                                // again. A missing "data" or a non-JSON body shows the parser's
                                // message.
                                SetJSON(jsonObj.getString("data"));

                            } catch (JSONException e) {

                                Toast.makeText(CartActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            Log.d("rsponseCategories",myresponse);
                        }
                    });
                } else {
                    // Non-2xx replies hide the spinner and show a fixed message; the list and
                    // total keep what the last successful load left.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            Toast.makeText(CartActivity.this, "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fields are optional and stay unset when absent, except size, which falls back to "0". A
     * non-object element throws and stops the loop; rows added before it stay in mList, but the
     * visibility update and notify are skipped. An empty "data" such as "[]" hides the total bar.
     */
    void SetJSON(String data){
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                JSONObject JO = json.getJSONObject(i);
                CartModel CartObj = new CartModel();
                if (JO.has("id")) {
                    CartObj.setId(JO.getString("id"));
                }
                if (JO.has("product_id")) {
                    CartObj.setProduct_id(JO.getString("product_id"));
                }
                if (JO.has("qty")) {
                    CartObj.setQty(JO.getString("qty"));
                }
                if (JO.has("price")) {
                    CartObj.setPrice(JO.getString("price"));
                }
                if (JO.has("image")) {
                    CartObj.setImage(JO.getString("image"));
                }
                if (JO.has("product_name")) {
                    CartObj.setProduct_name(JO.getString("product_name"));
                }
                if (JO.has("size")) {
                    CartObj.setSize(JO.getString("size"));
                }else{
                    CartObj.setSize("0"); 
                }
                mList.add(CartObj);
            }
            if (mList.size() == 0){
                relative_total.setVisibility(View.GONE);
            }else{
                relative_total.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public with one View parameter, the form a layout onClick handler needs.
     */
    public void go_to_order(View V){
        startActivity(new Intent(this , OrderActivity.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getCart();
    }
}
