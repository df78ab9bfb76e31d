/*
 * Shows the signed-in user's notifications in a vertical list. onCreate wires the RecyclerView and
 * adapter to an empty mList, then getNotification requests the notifications for the user id
 * stored in the user_data preferences, showing the spinner while the call is in flight. The OkHttp
 * callbacks run off the main thread, so every UI change is posted with runOnUiThread. A successful
 * body goes to SetJSON, which turns each array element into a NotificationModel, appends it to
 * mList and tells the adapter to refresh.
 */
package com.obrefen.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrefen.app.Adapters.NotificationAdapter;
import com.obrefen.app.Models.NotificationModel;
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

public class NotificationsActivity extends MasterActivity {

    RecyclerView recycler_view_notifications;
    RecyclerView.LayoutManager mLayoutManager;
    List<NotificationModel> mList;
    NotificationAdapter adapter;
    RelativeLayout relative_total;
    SpinKitView spin_kit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        super.init();

        recycler_view_notifications=(RecyclerView)findViewById(R.id.recycler_view_notifications);
        spin_kit=(SpinKitView)findViewById(R.id.spin_kit);

        mList=new ArrayList<>();
        mLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_notifications.setLayoutManager(mLayoutManager);
        recycler_view_notifications.setHasFixedSize(true);
        // The cast holds because mList was created as an ArrayList just above. The adapter is
        // built before any data arrives, so it starts with an empty list.
        adapter=new NotificationAdapter(NotificationsActivity.this,(ArrayList<NotificationModel>) mList);
        recycler_view_notifications.setAdapter(adapter);


        getNotification();

    }

    void getNotification(){
        spin_kit.setVisibility(View.VISIBLE);
        // A missing id falls back to the empty string, so the URL then ends in a bare slash: the
        // base URL followed by "/".
        final SharedPreferences sp=getSharedPreferences("user_data",MODE_PRIVATE);
        final String user_id=sp.getString("id","");

        final Request request = new Request.Builder()
                .url(AppConfig.URL_GET_NOTIFICATIONS+"/"+user_id)
                .build();

        // The connect, write and read timeouts are each set to 9999 seconds, and a new client is
        // built for every call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        // enqueue returns at once. The callbacks below run on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);

                        // Appending "" turns a null exception message into the text "null" rather
                        // than passing null to makeText.
                        Toast.makeText(getBaseContext(),e.getMessage()+"",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here, on the worker thread and before the status check.
                // A response body can be read as a string only once.
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("user_id",user_id);
                            Log.d("response_notifications",myresponse);


                            spin_kit.setVisibility(View.GONE);

                            SetJSON(myresponse);
                        }
                    });
                }else {
                    // Called directly from the worker thread, without runOnUiThread.
                    fetchFailed(NotificationsActivity.this, spin_kit);
                }
            }
        });
    }
    /**
     * Expects a top-level JSON array. Each key is read only when it is present, so a missing field
     * leaves that model property unset instead of throwing. New rows are appended after any rows
     * already in mList.
     */
    void SetJSON(String result){
        try {
            JSONArray jsonArray=new JSONArray(result);
            for (int index=0;index<jsonArray.length();index++){
                JSONObject jsonObject=jsonArray.getJSONObject(index);
                NotificationModel m=new NotificationModel();
                if (jsonObject.has("id"))m.setId(jsonObject.getString("id"));
                if (jsonObject.has("to_user"))m.setTo_user(jsonObject.getString("to_user"));
                if (jsonObject.has("type"))m.setType(jsonObject.getString("type"));
                if (jsonObject.has("tool_id"))m.setTool_id(jsonObject.getString("tool_id"));
                if (jsonObject.has("count_notification"))m.setCount_notification(jsonObject.getString("count_notification"));
                if (jsonObject.has("status"))m.setStatus(jsonObject.getString("status"));
                if (jsonObject.has("note"))m.setNote(jsonObject.getString("note"));
                if (jsonObject.has("status_all"))m.setStatus_all(jsonObject.getString("status_all"));
                if (jsonObject.has("from_user"))m.setFrom_user(jsonObject.getString("from_user"));
                if (jsonObject.has("created_at"))m.setCreated_at(jsonObject.getString("created_at"));
                if (jsonObject.has("updated_at"))m.setUpdated_at(jsonObject.getString("updated_at"));

                mList.add(m);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A malformed element stops the loop, but rows added before it stay in mList and the
            // adapter is still told to refresh.
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }


    }

}
