/*
 * A popup that collects delivery details and posts an order: city, address, phone, email, note and
 * agreement to the terms. onCreate fills the city spinner from the name list and prefills phone
 * and email from the "user_data" preferences. The spinner listener maps the chosen position to the
 * entry at the same index in the id list. The confirm button validates the fields, disables itself
 * and calls addOrder, which refreshes the coordinates and sends a multipart POST. "done_order"
 * opens PurchasesActivity, dismisses the popup and finishes the owning activity. Failures
 * re-enable the button, except a missing or unrecognised status.
 */
package com.obrefen.app.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.PurchasesActivity;
import com.obrefen.app.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderDialog extends Dialog {

    public Activity c;
    public Dialog d;
    EditText address, phone, email, note;
    Spinner spinner_cities;
    CheckBox checkbox_privacy_policy;
    LinearLayout linear_confirm_order;

    /**
     * Holds the city id sent with the order. It stays "0" unless the spinner listener reports a
     * selection.
     */
    String city = "0";
    /**
     * Stay 0.0 until myLocation finds a fix, so an order sent without a fix carries 0.0 for both.
     */
    double lat = 0.0, lang = 0.0;
    /**
     * Parallel lists: index i of city_name is shown, and index i of city_id is sent. They must be
     * the same length and in the same order.
     */
    List<String> city_id, city_name;

    public ConfirmOrderDialog(Activity a, List<String> city_name, List<String> city_id) {
        super(a);

        this.c = a;
        this.city_name = city_name;
        this.city_id = city_id;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_order_dialog);
        spinner_cities = (Spinner) findViewById(R.id.spinner_cities);
        address = (EditText) findViewById(R.id.address);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        note = (EditText) findViewById(R.id.note);
        // Called here so a missing permission is requested as the popup opens, before the user
        // reaches confirm.
        myLocation();
        checkbox_privacy_policy = (CheckBox) findViewById(R.id.checkbox_privacy_policy);
        linear_confirm_order = (LinearLayout) findViewById(R.id.linear_confirm_order);


        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, city_name);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cities.setAdapter(dataAdapter);


        SharedPreferences sharedpref = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        phone.setText(sharedpref.getString("phone", ""));
        email.setText(sharedpref.getString("email", ""));

        spinner_cities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // Example: choosing the third name (position 2) sets city to city_id.get(2).
                city = city_id.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first id, which throws if city_id is empty.
                city = city_id.get(0);
            }
        });


        linear_confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order, and only the first failing one gets feedback. Address uses
                // an inline field error, the others use toasts. Only length is checked, so
                // whitespace passes.
                if (address.getText().length() < 1) {
                    address.setError("قم بكتابة العنوان");
                } else if (phone.getText().length() < 1) {
                    Toast.makeText(c, "قم بكتابة رقم الهاتف", Toast.LENGTH_SHORT).show();
                } else if (email.getText().length() < 1) {

                    Toast.makeText(c, "قم بكتابة رقم البريد الإلكتروني", Toast.LENGTH_SHORT).show();
                } else if (!checkbox_privacy_policy.isChecked()) {

                    Toast.makeText(c, "يجب الموافقة على الشروط !", Toast.LENGTH_SHORT).show();
                } else {

                    // No second tap reaches the button until this order fails.
                    linear_confirm_order.setEnabled(false);
                    addOrder();
                }

            }
        });


    }

    void addOrder() {

        // Refreshing here picks up a fix if the permission was granted after the request made in
        // onCreate.
        myLocation();


        SharedPreferences sharedpref = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // The default is null here rather than "0" as elsewhere, and no signed-in check is made
        // before sending.
        final String userId = sharedpref.getString("id", null);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // An empty note is sent as "nothing". lat and lang become decimal strings through
        // concatenation, e.g. 31.5 becomes "31.5".
        formBody.
                addFormDataPart("note", note.getText().length() == 0 ? "nothing" : note.getText().toString())
                .addFormDataPart("email", email.getText().toString())
                .addFormDataPart("phone", phone.getText().toString())
                .addFormDataPart("address", address.getText().toString())
                .addFormDataPart("user_id", userId)
                .addFormDataPart("lat", lat + "")
                .addFormDataPart("lang", lang + "")
                .addFormDataPart("city_id", city);

        RequestBody requestBody = formBody.build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_ADD_ORDER)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Re-enabled so the user can retry after a network failure.
                        linear_confirm_order.setEnabled(true);
                        Toast.makeText(c, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {

                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("confirm_order", myresponse);
                            try {
                                JSONObject object = new JSONObject(myresponse);


                                if (object.has("status")) {
                                    // Finishing the owning activity as well as dismissing means
                                    // Back from PurchasesActivity does not return to it.
                                    if (object.getString("status").equals("done_order")) {

                                        Intent intent = new Intent(c, PurchasesActivity.class);
                                        c.startActivity(intent);

                                        dismiss();
                                        c.finish();

                                    } else if (object.getString("status").equals("false")) {

                                        linear_confirm_order.setEnabled(true);
                                        Toast.makeText(c, "حدث خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } catch (JSONException e) {
                                // Unparsable JSON re-enables the button but shows no message.
                                linear_confirm_order.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    });

                } else {

                    // Non-2xx responses log the body and re-enable the button on the UI thread.
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("super_code", "error : " + myresponse);
                            linear_confirm_order.setEnabled(true);

                            Toast.makeText(c, "حدثت مشكلة أثناء الإتصال بالخادم ، حاول فيما بعد . .", Toast.LENGTH_SHORT).show();

                        }
                    });


                }

            }
        });
    }

    // Fills lat/lang from the last network location, asking for the permission first if needed
    public void myLocation() {


        try {
            // Activity.requestPermissions exists only from API 23. The result goes to the owning
            // activity with request code 100, so this call leaves lat and lang unchanged. Below
            // API 23 a missing permission just keeps them at 0.0.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    c.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }


            } else {

                LocationManager locManager = (LocationManager)getContext(). getSystemService(Context.LOCATION_SERVICE);
                // Only the network provider's cached fix is read, and no new fix is requested, so
                // it can be null.
                Location location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    lat = location.getLatitude();
                    lang = location.getLongitude();

                } else {

                    Toast.makeText(getContext(), "غير قادر على تحديد موقعك الجغرافي!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "" + e, Toast.LENGTH_SHORT).show();
        }




    }

}
