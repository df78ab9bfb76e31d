/*
 * Runs the sign-up screen. onCreate wires the form and starts getDataCountry, whose response
 * countries_json turns into two parallel lists of names and ids behind the country spinner, and
 * the spinner's listener keeps the chosen id in country. The form's button calls regester, which
 * checks the fields in order and passes the gender on to req. req posts the form and, on a "true"
 * status, stores the user through LoginActivity.save_user and replaces the screen with
 * MainActivity. Both requests answer on OkHttp's threads, so each view change they cause is posted
 * back with runOnUiThread, and req's one progress dialog is hidden on every outcome it handles.
 */
package com.obrefen.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form: name, email, phone, password, gender and country. On success the user is stored
 * as LoginActivity stores it and MainActivity opens.
 */
public class RegesterActivity extends AppCompatActivity {
    EditText full_name, email, phone_number, password;
    RadioButton male, female;
    Spinner country_spinner;
    /**
     * Kept in step with country_id_list: index i of both lists describes the same country, so a
     * spinner position picks its id from the other list.
     */
    List<String> country_name_list;
    List<String> country_id_list;
    /**
     * Id sent as country_id; it stays empty until the spinner reports a selection, which it does
     * for row 0 once the adapter is set.
     */
    String country = "";
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regester);
        // Created once and hidden at once, so req and its callbacks show and hide this same dialog
        // instead of building a new one per request.
        dialog = ProgressDialog.show(this, "", "جاري إنشاء الحساب", true);
        dialog.hide();
        country_name_list = new ArrayList<>();
        country_id_list = new ArrayList<>();
        full_name = (EditText) findViewById(R.id.full_name);
        email = (EditText) findViewById(R.id.email);
        phone_number = (EditText) findViewById(R.id.phone_number);
        password = (EditText) findViewById(R.id.password);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        country_spinner = (Spinner) findViewById(R.id.country_spinner);

        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Maps the row back through the parallel id list: with countries with ids "1" and
                // "2", choosing the second row sets country to "2".
                country = country_id_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        getDataCountry();
    }

    void getDataCountry() {
        // Timeouts of 9999 seconds on connect, write and read, so a stalled server keeps the
        // spinner empty for that long before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_COUNTRIES)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network error shows only the exception message; the spinner and
                        // country stay empty, and nothing retries.
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, not inside the Runnable; a non-2xx
                // answer is dropped with no message and no countries.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countries_json(myresponse);
                        }
                    });
                }
            }
        });
    }

    void countries_json(String body_response) {
        try {
            // Expects a bare JSON array of country objects; a malformed item ends the loop in the
            // catch, so no adapter is set even for the countries already read.
            JSONArray items_array = new JSONArray(body_response);
            for (int i = 0; i < items_array.length(); i++) {
                JSONObject jsonObject = items_array.getJSONObject(i);
                // The name follows the device language, as in EditProfileActivity.
                String lang = Locale.getDefault().getLanguage();
                if (lang.equals("ar"))
                    country_name_list.add(jsonObject.getString("name_ar"));
                else if (lang.equals("iw"))
                    country_name_list.add(jsonObject.getString("name_iw"));
                else
                    country_name_list.add(jsonObject.getString("name_en"));
                // The id is added right after the name, so each item grows both lists by one and
                // their indexes never drift.
                country_id_list.add(jsonObject.getString("id"));
            }
            ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, country_name_list);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the adapter selects row 0, which fires the listener and fills country with
            // the first id.
            country_spinner.setAdapter(aa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in screen order and stops at the first empty field, marking only that one: a filled
     * name with an empty email marks only email. Male is tested before female, and with neither
     * checked a toast asks for a gender and no request is sent.
     */
    public void regester(View view) {
        if (full_name.getText().length() < 1) {
            full_name.setError("الرجاء كتابة الإسم !");
        } else if (email.getText().length() < 1) {
            email.setError("الرجاء كتابة البريد الإلكتروني !");
        } else if (phone_number.getText().length() < 1) {
            phone_number.setError("الرجاء كتابة رقم الهاتف المحمول !");
        } else if (password.getText().length() < 1) {
            password.setError("الرجاء كتابة كلمة المرور !");
        } else if (male.isChecked()) {
            req("male");
        } else if (female.isChecked()) {
            req("female");
        } else {
            Toast.makeText(this, "الرجاء اختيار الجنس !", Toast.LENGTH_SHORT).show();
        }
    }

    void req(String gender) {
        dialog.show();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        // Multipart form; country_id goes out as an empty string when no country was ever
        // selected.
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("full_name", full_name.getText().toString())
                .addFormDataPart("email", email.getText().toString())
                .addFormDataPart("phone", phone_number.getText().toString())
                .addFormDataPart("password", password.getText().toString())
                .addFormDataPart("gender", gender)
                .addFormDataPart("country_id", country)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_REGISTRATION)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Log.d("regester", myresponse);
                            try {
                                JSONObject json = new JSONObject(myresponse);
                                // The status is compared as the text "true", not as a boolean.
                                if (json.getString("status").equals("true")) {
                                    // The user field is read as a string and parsed again, which
                                    // works whether the server sends a nested object or JSON text.
                                    LoginActivity.save_user(RegesterActivity.this, new JSONObject(json.getString("user")), json.getString("access_token"));
                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                    // CLEAR_TOP removes activities above an existing MainActivity,
                                    // and finish drops this form so Back does not return to it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else if (json.getString("status").equals("already exists")) {
                                    Toast.makeText(RegesterActivity.this, "البريد الإلكتروني مسجل من قبل !", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any status other than "true" and "already exists" gets the
                                    // fill-all-fields toast.
                                    Toast.makeText(RegesterActivity.this, "الرجاء تعبئة جميع الحقول !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the dialog is already hidden,
                                // so the form stays usable for another try.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            // A non-2xx answer hides the dialog and shows a generic failure toast;
                            // the status field is not read.
                            Toast.makeText(RegesterActivity.this, "حصلت مشكلة أثناء إنشاء الحساب ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
