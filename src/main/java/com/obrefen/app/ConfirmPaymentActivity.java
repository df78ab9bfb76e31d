/*
 * Sends a payment number for the saved sponsor account to the server; on a confirmed reply it
 * stores the number locally and moves to MainActivity. confirm_payment posts a multipart form with
 * the sponsor id from the "user_data" preferences and the text of the payment_number field. The
 * callback reads the body on OkHttp's thread and parses the JSON on the UI thread. A "status" of
 * "true" saves the number and leaves; any other status shows an error toast and keeps the form
 * open.
 */
package com.obrefen.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPaymentActivity extends MasterActivity {

    EditText payment_number ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        super.init();
        payment_number = (EditText) findViewById(R.id.payment_number);
    }

    /**
     * Public View handler for the layout's onClick. The field's text is posted as typed, including
     * an empty string.
     */
    public void confirm_payment(View view) {
        SharedPreferences mPrefs = getSharedPreferences("user_data", MODE_PRIVATE);
        final String sponsor_id = mPrefs.getString("sponsor_id", null);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        // MultipartBody to transfer data
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Adding txt data to MultipartBody
        builder.addFormDataPart("id",sponsor_id)
                .addFormDataPart("payment_number", payment_number.getText().toString());
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_UPDATE_PAYMENT_NUMBER)
                .post(requestBody)
                .build();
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
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be consumed only once and may block, so it is read here, before
                // switching to the UI thread.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("devlog123",myresponse);
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(myresponse);
                                if (jsonObj.has("status")){
                                    String status = jsonObj.getString("status");
                                    // getString turns a JSON boolean into text, so both true and
                                    // "true" pass; values such as "false" or "1" reach the error
                                    // toast.
                                    if (status.equals("true")){
                                        SharedPreferences settings = getSharedPreferences("user_data", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("payment_number", ""+payment_number.getText().toString());
                                        // commit writes synchronously, so the number is saved
                                        // before MainActivity starts.
                                        editor.commit();
                                        Toast.makeText(getBaseContext(), "تم إرسال رقم الحوالة ، سيتم التأكد والتواصل معك . . .", Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(getBaseContext(), MainActivity.class);
                                        startActivity(i);
                                        // Finishing removes this form from the back stack, so Back
                                        // from MainActivity does not return to it.
                                        finish();
                                    }else{
                                        Toast.makeText(getBaseContext(), "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
