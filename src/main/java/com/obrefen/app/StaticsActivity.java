/*
 * Shows six counts fetched from one statistics endpoint. onCreate binds the six TextViews and then
 * calls getStatics, which queues the request. OkHttp delivers the result on its own worker thread,
 * so the success path switches to the UI thread before SetJSON writes the counts into the views.
 * Network failures show the exception message in a toast. The screen also offers a back action and
 * two buttons that open FeedbackActivity with a return or change type.
 */
package com.obrefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsActivity extends AppCompatActivity {

    /**
     * Bound in onCreate before getStatics is called, so SetJSON finds every view set.
     */
    TextView count_order,count_users,count_categories,count_sponsors,count_products,count_stores;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statics);

        count_order = (TextView)findViewById(R.id.count_order);
        count_users = (TextView)findViewById(R.id.count_users);
        count_categories = (TextView)findViewById(R.id.count_categories);
        count_sponsors = (TextView)findViewById(R.id.count_sponsors);
        count_products = (TextView)findViewById(R.id.count_products);
        count_stores = (TextView)findViewById(R.id.count_stores);

        getStatics();
    }

    /**
     * Called once from onCreate. enqueue returns at once, so onCreate finishes without waiting for
     * the response.
     */
    private void getStatics() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999,TimeUnit.SECONDS)
                .readTimeout(9999,TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_STATICS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Toasts must be shown from the UI thread, while this callback runs on OkHttp's
                // worker thread. Concatenating with an empty string turns a null message into the
                // text "null" instead of throwing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check. A non-2xx response leaves the counters
                // unchanged and shows the fetch error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    StaticsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SetJSON(myresponse);
                            Log.d("rsponseCategories",myresponse);
                        }
                    });
                }else{
                    MasterActivity.fetchFailed(StaticsActivity.this);
                }
            }
        });
    }


    /**
     * Runs on the UI thread because it touches views. Each key is optional, and getString also
     * accepts numbers: a body of {"count_users":42} sets the users view to "42" and leaves the
     * other five as the layout defines them. A body that is not a JSON object throws
     * JSONException, which is only logged, so every counter stays unchanged.
     */
    private void SetJSON(String myresponse) {
        try {
            JSONObject jsonObject = new JSONObject(myresponse);

            if (jsonObject.has("count_users")) {
                count_users.setText(jsonObject.getString("count_users"));
            }

            if (jsonObject.has("count_categories")) {
                count_categories.setText(jsonObject.getString("count_categories"));
            }

            if (jsonObject.has("count_products")){
                count_products.setText(jsonObject.getString("count_products"));
            }

            if (jsonObject.has("count_stores")){
                count_stores.setText(jsonObject.getString("count_stores"));
            }

            if (jsonObject.has("count_order")){
                count_order.setText(jsonObject.getString("count_order"));
            }

            if (jsonObject.has("count_sponsors")){
                count_sponsors.setText(jsonObject.getString("count_sponsors"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void click_back(View view) {
        finish();
    }

    public void go_to_order_return(View view) {
        Intent intent = new Intent(StaticsActivity.this, FeedbackActivity.class);
        // FeedbackActivity receives "type" set to "return"; go_to_order_change sends "change"
        // under the same key.
        intent.putExtra("type", "return");
        startActivity(intent);
    }

    public void go_to_order_change(View view) {
        Intent intent = new Intent(StaticsActivity.this , FeedbackActivity.class);
        intent.putExtra("type" ,"change");
        startActivity(intent);
    }
}
