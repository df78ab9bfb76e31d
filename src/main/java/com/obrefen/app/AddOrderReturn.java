/*
 * Submits a product-return request for the logged-in user. send reads the user id from the
 * "user_data" preferences and treats the default "0" as not logged in. Otherwise it posts the five
 * form fields plus that id to the return endpoint, with no check for empty fields. The reply
 * arrives on an OkHttp thread, is read there, then handed to the UI thread for parsing; non-2xx
 * replies go to the inherited sendFailed.
 */
package com.obrefen.app;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderReturn extends MasterActivity {
    /**
     * Each input is sent as typed; empty text goes as an empty form value.
     */
    EditText note, phone, product_name, email, order_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_return);
        // The inherited init runs after setContentView and before the views are looked up.
        super.init();
        product_name = (EditText) findViewById(R.id.product_name);
        note = (EditText) findViewById(R.id.note);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        order_id = (EditText) findViewById(R.id.order_id);

    }

    public void send(View view) {

        // If no "id" is stored, the default "0" comes back. Any other value, such as "57", passes
        // the check below and is sent as user_id.
        String user_id= getSharedPreferences("user_data",
                MODE_PRIVATE).getString("id", "0");

        if (!user_id.equals("0")){
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Form keys do not all match the view names: product_name is sent as "products_name".
            // All six parts are plain text.
            builder.addFormDataPart("products_name",product_name.getText().toString())
                    .addFormDataPart("note",note.getText().toString())
                    .addFormDataPart("email",email.getText().toString())
                    .addFormDataPart("user_id",user_id).addFormDataPart("order_id"
                    ,order_id.getText().toString())
                    .addFormDataPart("phone",phone.getText().toString());

            RequestBody formBody = builder.build();

            final Request request = new Request.Builder()
                    .url(AppConfig.URL_ADD_RETURN)
                    .post(formBody)
                    .build();
            // Asynchronous, so send returns at once; a second tap before the reply sends a second
            // request.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Something went wrong
                    AddOrderReturn.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Concatenating with "" shows "null" when the exception has no
                            // message.
                            Toast.makeText(AddOrderReturn.this.getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before the success check. Non-2xx responses show a
                    // sending-problem toast.
                    final String myresponse = response.body().string();

                    if (response.isSuccessful()) {

                        AddOrderReturn.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                Log.d("respone_notification", myresponse);
                                try {
                                    JSONObject json = new JSONObject(myresponse);
                                    if (json.has("status")) {

                                        // Only "true" confirms and closes the screen. "false" shows an
                                        // error toast, and a missing status leaves the form as is
                                        // with no message.
                                        if (json.getString("status").equals("true")){
                                            Toast.makeText(AddOrderReturn.this, "تم إلإرسال بنجاح ، سيتم التواصل معك قريبا", Toast.LENGTH_LONG).show();
                                            finish();
                                        } else if (json.getString("status").equals("false")){
                                            Toast.makeText(AddOrderReturn.this.getBaseContext(), "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON shows the parser's message instead of the
                                    // generic error.
                                    e.printStackTrace();
                                    Toast.makeText(AddOrderReturn.this.getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Runs on the OkHttp thread, after the body has already been read above.
                        sendFailed(AddOrderReturn.this);
                    }
                }
            });
        }
       else{
           // Shown when the stored id is "0" or missing; nothing is sent.
           Toast.makeText(this, "يجب عليك تسجيل الدخول لإرسال طلب الإرجاع !",Toast.LENGTH_SHORT).show();
        }

    }
}
