/*
 * Lists return or exchange requests, chosen by the "type" extra. "return" loads getReturn and any
 * other value loads getChange; each fetches its endpoint and passes the raw reply to the shared
 * SetJSON on the UI thread. SetJSON appends one FeedbackModel per array entry to mList, which
 * FeedbackAdapter also holds, and then notifies the adapter. Because the activity extends
 * AppCompatActivity, it calls MasterActivity.fetchFailed statically for non-2xx replies.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.FeedbackAdapter;
import com.obrefen.app.Models.FeedbackModel;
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

public class FeedbackActivity extends AppCompatActivity {
    /**
     * Must carry a "type" string. onCreate compares it directly, so launching without it throws.
     */
    Bundle extras;
    RecyclerView recycler_view_feedback;
    TextView title;
    /**
     * The adapter holds this same list; SetJSON fills it and then notifies.
     */
    List<FeedbackModel> mList;
    FeedbackAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    SpinKitView spin_kit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        extras = getIntent().getExtras();
        mList = new ArrayList<>();
        recycler_view_feedback = (RecyclerView) findViewById(R.id.recycler_view_feedback);
        title = (TextView) findViewById(R.id.title);
        spin_kit = (SpinKitView) findViewById(R.id.spin_kit);

        // Vertical and not reversed, so requests appear top to bottom in the order the server
        // returns them.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_feedback.setLayoutManager(mLayoutManager);
        recycler_view_feedback.setHasFixedSize(true);

        adapter = new FeedbackAdapter(this, (ArrayList<FeedbackModel>) mList);

        recycler_view_feedback.setAdapter(adapter);
        // Only the exact text "return" selects returns; any other value, for example "change",
        // loads exchange requests. The title is set just after the request is enqueued and before
        // its reply arrives.
        if (extras.getString("type").equals("return")) {
            getReturn();
            title.setText("طلبات الإرجاع");
        } else {
            getChange();
            title.setText("طلبات التبديل");
        }
    }

    /**
     * The URL carries no user id or parameters, so the list is whatever the endpoint returns. The
     * spinner is hidden on network failure and on any response; a non-2xx one shows a fetch error.
     */
    void getReturn() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).
                writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_ORDER_RETURN).build();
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
                // The body is read on the background thread, since string() consumes it once. A
                // non-2xx response shows a fetch error.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            // The whole body is parsed as an array. For an object body SetJSON
                            // throws on its first line, adds nothing and notifies anyway.
                            SetJSON(myresponse);
                        }
                    });
                } else {
                    MasterActivity.fetchFailed(FeedbackActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Same flow as getReturn against AppConfig.URL_GET_ORDER_CHANGE. Both feed SetJSON, so the
     * rows are built the same way.
     */
    void getChange() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).
                writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_ORDER_CHANGE).build();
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
                // Read on the background thread before the status check, so the body is consumed
                // even when the reply is non-2xx.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            SetJSON(myresponse);
                        }
                    });
                } else {
                    // fetchFailed is reached only for non-2xx replies; network errors are handled
                    // in onFailure above.
                    MasterActivity.fetchFailed(FeedbackActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * Every key is optional here, and an absent key leaves that model field at its default. A body
     * that is not an array, or an entry that is not an object, throws; the catch still notifies the
     * adapter of the rows already added.
     */
    void SetJSON(String ResultJSON) {
        try {
            JSONArray array = new JSONArray(ResultJSON);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FeedbackModel model = new FeedbackModel();

                // has() checks presence only. A key that is present with a JSON null is still
                // read, and getString returns it as the text "null".
                if (object.has("id")) model.setId(object.getString("id"));
                if (object.has("products_name"))
                    model.setProducts_name(object.getString("products_name"));
                if (object.has("note")) model.setNote(object.getString("note"));
                if (object.has("phone")) model.setPhone(object.getString("phone"));
                if (object.has("email")) model.setEmail(object.getString("email"));
                if (object.has("user_id")) model.setUser_id(object.getString("user_id"));
                if (object.has("type")) model.setType(object.getString("type"));
                if (object.has("created_at")) model.setCreated_at(object.getString("created_at"));
                if (object.has("updated_at")) model.setUpdated_at(object.getString("updated_at"));
                if (object.has("full_name")) model.setFull_name(object.getString("full_name"));
                if (object.has("order_id")) model.setOrder_id(object.getString("order_id"));


                // Each row is added even when every key was absent, in which case it holds only
                // defaults.
                mList.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Back button handler: finishes this screen and returns to the previous one.
     */
    public void click_back(View view) {
        finish();
    }
}
