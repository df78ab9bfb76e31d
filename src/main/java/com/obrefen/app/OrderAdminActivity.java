/*
 * Lists all purchase orders for an admin screen and reloads them whenever the screen comes back
 * into view. The class extends AppCompatActivity rather than MasterActivity, so it calls
 * MasterActivity.fetchFailed statically and has no init step. getPurchases empties the list, shows
 * the spinner and requests the orders. On success, the main thread clears mList again and SetJSON
 * appends one PurchasesModel per array element, then refreshes the adapter. onRestart repeats the
 * fetch each time the activity returns from the stopped state.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class OrderAdminActivity extends AppCompatActivity {


    RecyclerView recycler_view_order_shipping;
    RecyclerView.LayoutManager mLayoutManager;
    List<PurchasesModel> mList;
    PurchasesAdapter adapter;
    SpinKitView spin_kit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_admin);

        recycler_view_order_shipping=(RecyclerView)findViewById(R.id.recycler_view_order_shipping);
        spin_kit=(SpinKitView)findViewById(R.id.spin_kit);

        mList=new ArrayList<>();
        mLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_order_shipping.setLayoutManager(mLayoutManager);
        recycler_view_order_shipping.setHasFixedSize(true);
        // The cast holds because mList was created as an ArrayList.
        adapter=new PurchasesAdapter(OrderAdminActivity.this,(ArrayList<PurchasesModel>) mList);
        recycler_view_order_shipping.setAdapter(adapter);

        getPurchases();

    }

    /**
     * Takes a View so it can serve as a click handler. It only finishes the activity.
     */
    public void click_back(View v){
        finish();
    }
    void getPurchases(){
        // Clearing and notifying before the request makes the old rows disappear at once instead
        // of staying until the new data arrives.
        mList.clear();
        adapter.notifyDataSetChanged();
        spin_kit.setVisibility(View.VISIBLE);
        final Request request = new Request.Builder()
                .url(AppConfig.URL_ORDER_ADMIN)
                .build();

        // Each timeout is 9999 seconds, and a new client is built per fetch.
        OkHttpClient client = new OkHttpClient.Builder()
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
                // The body is read once, on the worker thread, before the status is checked.
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // Cleared again right before parsing. If two fetches overlap, such as
                            // onCreate followed quickly by onRestart, each response replaces the
                            // list rather than appending to the other.
                            mList.clear();
                            SetJSON(myresponse);
                            Log.d("rsponseCategories",myresponse);

                        }
                    });
                }else {
                    // Static call, since this class does not extend MasterActivity. It runs on the
                    // worker thread.
                    MasterActivity.fetchFailed(OrderAdminActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Expects a top-level JSON array. Each field is read only when its key is present, so missing
     * keys leave those properties unset.
     */
    void SetJSON(String result){
        try {
            JSONArray jsonArray=new JSONArray(result);
            for (int index=0;index<jsonArray.length();index++){
                JSONObject jsonObject=jsonArray.getJSONObject(index);
                PurchasesModel p=new PurchasesModel();
                if (jsonObject.has("id"))p.setId(jsonObject.getString("id"));
                if (jsonObject.has("date"))p.setDate(jsonObject.getString("date"));
                if (jsonObject.has("total"))p.setTotal(jsonObject.getString("total"));
                if (jsonObject.has("status"))p.setStatus(jsonObject.getString("status"));
                if (jsonObject.has("shipping"))p.setShipping(jsonObject.getString("shipping"));
                if (jsonObject.has("note"))p.setNote(jsonObject.getString("note"));
                if (jsonObject.has("address"))p.setAddress(jsonObject.getString("address"));
                if (jsonObject.has("city_id"))p.setCity_id(jsonObject.getString("city_id"));
                if (jsonObject.has("phone"))p.setPhone(jsonObject.getString("phone"));
                if (jsonObject.has("email"))p.setEmail(jsonObject.getString("email"));

                mList.add(p);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Rows parsed before the bad element still show, and the error text is toasted. This
            // is on the main thread because SetJSON is only called from the posted Runnable.
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            Toast.makeText(getBaseContext(),e.getMessage()+"",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * onRestart follows onStop, so returning to this screen from another one triggers a fresh
     * load.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getPurchases();
    }
}
