/*
 * Shows the user's cart as an order summary with shipping and totals, and opens the order
 * confirmation dialog. onCreate sets up the list and fires two independent requests, getCart and
 * getShippingPrice, both keyed by the user id in the user_data preferences. Their responses can
 * arrive in either order. getCart fills mList with CartModel rows through SetJSON, while
 * getShippingPrice fills the three price labels and the parallel city_name and city_id lists.
 * next_click hands those city lists to ConfirmOrderDialog, and edit closes the screen.
 */
package com.obrefen.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.OrderAdapter;
import com.obrefen.app.Models.CartModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.obrefen.app.dialogs.ConfirmOrderDialog;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends MasterActivity {

    RecyclerView recycler_view_order;
    LinearLayoutManager mLayoutManager;
    List<CartModel> mList;
    OrderAdapter adapter;
    /**
     * Price labels filled from the shipping response, each prefixed with the shekel sign.
     */
    TextView shipping,total_all,total;
    SpinKitView spin_kit;
    /**
     * Parallel lists: both are appended in the same loop pass, so the name at index i pairs with
     * the id at index i.
     */
    List<String> city_name;
    List<String> city_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        super.init();
        recycler_view_order=(RecyclerView)findViewById(R.id.recycler_view_order);
        shipping=(TextView) findViewById(R.id.shipping);
        total_all=(TextView) findViewById(R.id.total_all);
        total=(TextView) findViewById(R.id.total);
        spin_kit=(SpinKitView)findViewById(R.id.spin_kit);

        city_name=new ArrayList<>();
        city_id=new ArrayList<>();
        mList=new ArrayList<>();
        mLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_view_order.setLayoutManager(mLayoutManager);
        recycler_view_order.setHasFixedSize(true);
        adapter=new OrderAdapter(OrderActivity.this,(ArrayList<CartModel>)mList);
        recycler_view_order.setAdapter(adapter);

        // Both requests start back to back. Only getCart shows the spinner, but a network failure
        // in either call hides it.
        getCart();
        getShippingPrice();

    }

    void getShippingPrice(){

        final SharedPreferences sp=getSharedPreferences("user_data",MODE_PRIVATE);
        // There is no default here. A missing id concatenates as the text "null" in the URL.
        String userId=sp.getString("id",null);
        final Request request=new Request.Builder()
                .url(AppConfig.URL_GET_SHIPPING_PRICE+"/"+userId)
                .build();

        OkHttpClient client=new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(),e.getMessage()+"",Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, on the worker thread, before the status check.
                final String myresponse=response.body().string();

                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("dd11dd",myresponse);

                            try {
                                JSONObject object=new JSONObject(myresponse);

                                // Each label is set only when its key exists, so a missing key
                                // leaves the layout's own text. For example, shipping "15" is
                                // shown as ₪15.
                                if (object.has("shipping"))shipping.setText("₪"+object.getString("shipping"));
                                if (object.has("total_all"))total_all.setText("₪"+object.getString("total_all"));
                                if (object.has("total"))total.setText("₪"+object.getString("total"));
                                if (object.has("cities")){
                                    // The value is fetched as a string and parsed again, so this
                                    // works whether cities holds a nested array or a JSON-encoded
                                    // string.
                                    JSONArray jsonArray=new JSONArray(object.getString("cities"));
                                    for (int index=0;index<jsonArray.length();index++){
                                        JSONObject jsonObject=jsonArray.getJSONObject(index);
                                        // City names follow the device language. ar and iw (Java's
                                        // code for Hebrew) each read their own field, and any
                                        // other language reads name_en.
                                        if (Locale.getDefault().getLanguage().equals("ar")){
                                            city_name.add(jsonObject.getString("name_ar"));
                                        }else if (Locale.getDefault().getLanguage().equals("iw")){
                                            city_name.add(jsonObject.getString("name_iw"));
                                        }else {
                                            city_name.add(jsonObject.getString("name_en"));
                                        }

                                        city_id.add(jsonObject.getString("id"));
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse error is only printed. Labels and cities set before it
                                // keep their values.
                                e.printStackTrace();
                            }

                        }
                    });

                }else {
                    // A non-success status here shows a fixed message toast on the main thread
                    // instead of calling fetchFailed.
                    OrderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OrderActivity.this,"حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    void getCart(){
        // The spinner is shown for the cart load and hidden in both callbacks.
        spin_kit.setVisibility(View.VISIBLE);
        final SharedPreferences sp=getSharedPreferences("user_data",MODE_PRIVATE);
        String userId=sp.getString("id",null);
        final Request request=new Request.Builder()
                .url(AppConfig.URL_GET_CART+"/"+userId)
                .build();

        OkHttpClient client=new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(),e.getMessage()+"",Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            try {
                                // The cart array sits under the data key. A missing key, or a body
                                // that is not an object, shows the exception message as a toast
                                // instead of being parsed.
                                JSONObject jsonObject=new JSONObject(myresponse);
                                SetJSON(jsonObject.getString("data"));
                            } catch (JSONException e) {
                                Toast.makeText(OrderActivity.this,e.getMessage()+"",Toast.LENGTH_SHORT).show();
                            }

                            Log.d("rsponseCategories",myresponse);


                        }
                    });
                }else {
                    // Called from the worker thread, without runOnUiThread.
                    fetchFailed(OrderActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Reads a JSON array of cart rows. Absent keys are skipped, except size, which defaults to
     * "0", so every row has a size value.
     */
    void SetJSON(String result){
        try {
            JSONArray jsonArray=new JSONArray(result);
            for (int index=0;index<jsonArray.length();index++){
                JSONObject jsonObject=jsonArray.getJSONObject(index);
                CartModel c=new CartModel();
                if (jsonObject.has("id"))c.setId(jsonObject.getString("id"));
                if (jsonObject.has("product_id"))c.setProduct_id(jsonObject.getString("product_id"));
                if (jsonObject.has("qty"))c.setQty(jsonObject.getString("qty"));
                if (jsonObject.has("price"))c.setPrice(jsonObject.getString("price"));
                if (jsonObject.has("image"))c.setImage(jsonObject.getString("image"));
                if (jsonObject.has("product_name"))c.setProduct_name(jsonObject.getString("product_name"));
                if (jsonObject.has("size"))c.setSize(jsonObject.getString("size"));else c.setSize("0");

                mList.add(c);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Rows parsed before a bad element stay in mList, and the adapter is still refreshed.
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * If this runs before the shipping response arrives, city_name and city_id are still empty
     * when the dialog is built. The dialog gets an opaque white background and can be cancelled.
     */
    public void next_click(View v){
        ConfirmOrderDialog dialog=new ConfirmOrderDialog(OrderActivity.this,city_name,city_id);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Finishes this activity to return to the previous screen. Nothing is sent or saved here.
     */
    public void edit(View v){
        finish();
    }
}
