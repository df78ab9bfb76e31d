/*
 * Shows one order for editing and sends a new status back to a server. onCreate binds the views,
 * fills the status spinner, attaches an empty list to the RecyclerView adapter and calls getOrder.
 * getOrder fetches the order by the "id" extra and, on the UI thread, splits the reply into user,
 * order and order_details parts for readUser, readOrder and readOrderDetails. The spinner listener
 * keeps the shared status field in step with the selected row, and readOrder moves the spinner to
 * the stored value, so status starts from the saved order. save_click posts that status with the
 * same id and closes the screen when the server answers "save".
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.OrderAdapter;
import com.obrefen.app.Models.CartModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOrderActivity extends AppCompatActivity {
    Spinner spinner_status;
    /**
     * Holds the launching intent's extras; its "id" string is the order id used both in the fetch
     * URL and in the save form.
     */
    Bundle b;
    RecyclerView recycler_view_order_details;
    TextView name, phone, email, order_id, date, all_sum, sum, shipping;
    /**
     * Server code for the chosen status, null until the spinner reports a selection; save_click
     * sends whatever it holds at that moment.
     */
    String status = null;

    // RecyclerView Stuff Code

    OrderAdapter adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Created as an ArrayList so the cast when building the adapter holds; readOrderDetails
     * appends rows to it.
     */
    List<CartModel> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        b = getIntent().getExtras();
        spinner_status = findViewById(R.id.spinner_status);
        recycler_view_order_details = findViewById(R.id.recycler_view_order_details);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        order_id = findViewById(R.id.order_id);
        date = findViewById(R.id.date);
        all_sum = findViewById(R.id.all_sum);
        sum = findViewById(R.id.sum);
        shipping = findViewById(R.id.shipping);

        // Labels are in the same order as the codes in the listener and in readOrder: positions 0
        // to 4 pair with inprogess, shipping, complete, return and reject, so reordering one list
        // means reordering all three.
        String[] arrSpinner = {"قيد الموافقة", "قيد التوصيل", "تم التوصيل", "إرجاع", "رفض"};
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrSpinner);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_status.setAdapter(aa);
        spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the position in arrSpinner, e.g. picking the third label (i = 2) sets
                // status to complete.
                if (i == 0) {
                    status = "inprogess";
                } else if (i == 1) {
                    status = "shipping";
                } else if (i == 2) {
                    status = "complete";
                } else if (i == 3) {
                    status = "return";
                } else if (i == 4) {
                    status = "reject";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, status falls back to the first code rather than keeping
                // its previous value.
                status = "inprogess";
            }
        });

        // RecyclerView Stuff
        mList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_order_details.setLayoutManager(mLayoutManager);
        recycler_view_order_details.setHasFixedSize(true);
        // The adapter is given mList; readOrderDetails fills mList and then calls
        // notifyDataSetChanged on this adapter.
        adapter = new OrderAdapter(this, (ArrayList<CartModel>) mList);
        recycler_view_order_details.setAdapter(adapter);


        // The fetch starts only after the adapter is attached, so parsed rows have a list and
        // adapter to land in.
        getOrder();
    }


    // get Order Details
    void getOrder() {
        // Connect, write and read timeouts of 9999 seconds each come to about 2.8 hours, so a
        // stalled request can wait that long before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        // Plain GET to URL_GET_ORDER, a slash and the order id, e.g. id 42 gives URL_GET_ORDER/42.
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_ORDER + "/" + b.getString("id"))
                .build();

        // enqueue runs the request off the main thread, so both callbacks post view and toast work
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, before the status check, because the string is needed
                // inside the Runnable and a response body can be consumed only once.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("super_code", myresponse);
                            try {
                                // The reply must carry user, order and order_details; each is
                                // taken as a string and reparsed by its reader, and a missing key
                                // throws before any reader runs.
                                JSONObject jsonObject = new JSONObject(myresponse);
                                String user = jsonObject.getString("user");
                                String order = jsonObject.getString("order");
                                String order_details = jsonObject.getString("order_details");
                                readUser(user);
                                readOrder(order);
                                readOrderDetails(order_details);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Non-2xx replies are handed to MasterActivity.fetchFailed with this activity;
                    // the call is made from the callback thread, not through runOnUiThread.
                    MasterActivity.fetchFailed(EditOrderActivity.this);
                }
            }
        });
    }

    /**
     * Writes buyer name, phone and email with their label prefixes; a missing key stops at that
     * field, leaving earlier fields set and later ones untouched.
     */
    private void readUser(String user) {
        try {
            JSONObject jsonObject = new JSONObject(user);
            name.setText("إسم المشتري : " + jsonObject.getString("full_name"));
            phone.setText("رقم الهاتف" + jsonObject.getString("phone"));
            email.setText("البريد الإلكتروني" + jsonObject.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills id, date, subtotal and shipping, adds the two amounts into the grand total and moves
     * the spinner to the stored status.
     */
    private void readOrder(String order) {
        try {
            JSONObject jsonObject = new JSONObject(order);
            order_id.setText("رقم الطلبية : " + jsonObject.getString("id"));
            date.setText("التاريخ : " + jsonObject.getString("date"));
            sum.setText("₪" + jsonObject.getString("total"));
            shipping.setText("₪" + jsonObject.getString("shipping"));
            // total and shipping must be whole-number strings, e.g. "120" and "15" give a grand
            // total of 135.
            int all_total = Integer.parseInt(jsonObject.getString("total")) + Integer.parseInt(jsonObject.getString("shipping"));
            all_sum.setText("₪" + all_total);
            // Selecting a row fires the spinner listener, which sets status to the matching code,
            // so saving without a change resends the stored status; an unknown status leaves the
            // spinner where it was.
            if (jsonObject.getString("status").equals("inprogess")) {
                spinner_status.setSelection(0);
            } else if (jsonObject.getString("status").equals("shipping")) {
                spinner_status.setSelection(1);
            } else if (jsonObject.getString("status").equals("complete")) {
                spinner_status.setSelection(2);
            } else if (jsonObject.getString("status").equals("return")) {
                spinner_status.setSelection(3);
            } else if (jsonObject.getString("status").equals("reject")) {
                spinner_status.setSelection(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each element of order_details into a CartModel and appends it to mList without
     * clearing earlier rows.
     */
    private void readOrderDetails(String order_details) {
        try {
            JSONArray jsonArray = new JSONArray(order_details);
            CartModel model;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                model = new CartModel();
                // Fields absent from an element stay unset on the model, except size, which
                // defaults to "0".
                if (jsonObject.has("id")) {
                    model.setId(jsonObject.getString("id"));
                }
                if (jsonObject.has("product_id")) {
                    model.setProduct_id(jsonObject.getString("product_id"));
                }
                if (jsonObject.has("qty")) {
                    model.setQty(jsonObject.getString("qty"));
                }
                if (jsonObject.has("price")) {
                    model.setPrice(jsonObject.getString("price"));
                }
                if (jsonObject.has("image")) {
                    model.setImage(jsonObject.getString("image"));
                }
                if (jsonObject.has("name")) {
                    model.setProduct_name(jsonObject.getString("name"));
                }
                if (jsonObject.has("size")) {
                    model.setSize(jsonObject.getString("size"));
                } else {
                    model.setSize("0");
                }
                mList.add(model);
            }
            // One refresh after the whole loop; the catch also refreshes so rows added before a
            // malformed element still show.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }


    // Save Order Click

    public void save_click(View view) {
        // Public with a View parameter, the signature a layout onClick attribute calls; it builds
        // a fresh client with the same 9999-second timeouts as getOrder.
        OkHttpClient client =
                new OkHttpClient.Builder()
                        .connectTimeout(9999, TimeUnit.SECONDS)
                        .writeTimeout(9999, TimeUnit.SECONDS)
                        .readTimeout(9999, TimeUnit.SECONDS)
                        .build();
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Form fields are the order id from the extras and the current status, which reflects the
        // last spinner selection or the value preset by readOrder.
        multipartBody.addFormDataPart("order_id", b.getString("id")).addFormDataPart("status", status);
        MultipartBody body = multipartBody.build();
        Request request = new Request.Builder().url(AppConfig.URL_SAVE_ORDER_STATUS).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("anas123", myresponse);
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // Only a status of "save" counts as success and closes the
                                // activity; any other value shows the error toast, and a reply
                                // without a status key shows nothing.
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getString("status").equals("save")) {
                                        Toast.makeText(EditOrderActivity.this, "تم الحفظ", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(getBaseContext(), "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A non-2xx reply here is reported with a toast posted to the UI thread,
                    // unlike getOrder, which passes it to MasterActivity.fetchFailed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "حصلت مشكلة أثناء الإرسال ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
