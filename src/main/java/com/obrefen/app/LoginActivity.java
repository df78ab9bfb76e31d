/*
 * Checks that both fields are non-empty, then posts the email and password as a multipart form to
 * the login URL on OkHttp's background thread. The reply is handled on the UI thread. A status of
 * "true" saves the user and token through save_user and then opens a screen chosen by the admin
 * flag. Any other status shows a wrong-credentials toast, and a non-2xx answer or network failure
 * shows an error toast. One ProgressDialog, created hidden in onCreate, is shown for each request
 * and hidden on each of these outcomes.
 */
package com.obrefen.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;

import java.io.IOException;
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

/**
 * Login with email and password. On success it stores the user in "user_data" (the keys Logout
 * clears) and goes on as StartActivity does: admins to the dashboard, everyone else to
 * MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    EditText email, password;
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The dialog is created once and hidden at once, so req can simply show it and every
        // callback can hide it.
        dialog = ProgressDialog.show(this, "", "جاري تسجيل الدخول", true);
        dialog.hide();
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
    }

    public void login(View view) {
        // Only empty fields are rejected, so whitespace passes. The email is checked first, so at
        // most one error shows at a time.
        if (email.getText().length() < 1) {
            email.setError("الرجاء كتابة البريد الإلكتروني !");
        } else if (password.getText().length() < 1) {
            password.setError("الرجاء كتابة كلمة المرور !");
        } else {
            req();
        }
    }

    void req() {
        dialog.show();
        // A new client is built for each login attempt, with very long timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        // Both values are sent exactly as typed, without trimming.
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email.getText().toString())
                .addFormDataPart("password", password.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_LOGIN)
                .post(formBody)
                .build();
        // Asynchronous. Both callbacks arrive on OkHttp's thread.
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
                // The body is read here, off the UI thread, and only once, because it can be
                // consumed a single time.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            // Logs the raw server reply under the "login" tag.
                            Log.d("login", myresponse);
                            try {
                                JSONObject json = new JSONObject(myresponse);
                                if (json.getString("status").equals("true")) {
                                    // getString returns a nested object as its JSON text, so the
                                    // user is reparsed whether the server sends an object or a
                                    // string.
                                    JSONObject user = new JSONObject(json.getString("user"));
                                    // Saved before navigating, so the next screen can read
                                    // "user_data". If any user key is missing, a JSONException is
                                    // thrown before anything is committed, and the screen stays
                                    // open with the dialog hidden and no message.
                                    save_user(LoginActivity.this, user, json.getString("access_token"));
                                    // The same rule as StartActivity: exactly "1" is an admin.
                                    if (user.getString("admin").equals("1")) {
                                        // The dashboard opens without CLEAR_TOP, unlike
                                        // MainActivity below.
                                        startActivity(new Intent(getBaseContext(), DashboardActivity.class));
                                    } else {
                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                    // Finished, so Back from the next screen does not return to
                                    // the login form.
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, "البريد الإلكتروني أو كلمة المرور غير صحيحة !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed reply ends here. The dialog is already hidden, and
                                // no toast is shown.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Toast.makeText(LoginActivity.this, "حصلت مشكلة أثناء تسجيل الدخول ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the user of a login or registration answer under the keys that Logout clears.
     */
    static void save_user(AppCompatActivity activity, JSONObject user, String access_token) throws JSONException {
        // Static, so another screen can store a user by passing its own activity.
        SharedPreferences.Editor editor = activity.getSharedPreferences("user_data", MODE_PRIVATE).edit();
        // Each user key is required, because getString throws JSONException when a key is absent.
        // A JSON null is stored as the text "null".
        editor.putString("id", user.getString("id"));
        editor.putString("full_name", user.getString("full_name"));
        editor.putString("email", user.getString("email"));
        editor.putString("phone", user.getString("phone"));
        editor.putString("city_id", user.getString("city_id"));
        editor.putString("gender", user.getString("gender"));
        editor.putString("birthdate", user.getString("birthdate"));
        editor.putString("image", user.getString("image"));
        editor.putString("cover", user.getString("cover"));
        editor.putString("created_at", user.getString("created_at"));
        editor.putString("store_id", user.getString("store_id"));
        editor.putString("country_id", user.getString("country_id"));
        editor.putString("admin", user.getString("admin"));
        editor.putString("access_token", access_token);
        // commit writes synchronously, so the values are on disk before the caller starts the next
        // activity.
        editor.commit();
    }
}
