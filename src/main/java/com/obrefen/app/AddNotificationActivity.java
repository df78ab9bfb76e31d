/*
 * Sends a single text notification to the server and closes the screen once the server accepts it.
 * addNotification refuses an empty note, then posts it as the only multipart field "note" on a
 * freshly built client. The reply is parsed on the UI thread, and a non-2xx reply goes to
 * MasterActivity.sendFailed instead.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class AddNotificationActivity extends AppCompatActivity {
    EditText note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notification);
         note = (EditText) findViewById(R.id.note);

    }
    public void addNotification(View view){
      // An empty note only sets an error on the field; no request is made.
      if( note.getText().length()<1){
          note.setError("قم بكتابة نص الإشعار");
      }else {
          // Timeouts are 9999 seconds each. A new client is built on every tap, so repeated taps
          // send separate requests.
          OkHttpClient client = new OkHttpClient.Builder()
                  .connectTimeout(9999, TimeUnit.SECONDS)
                  .writeTimeout(9999, TimeUnit.SECONDS)
                  .readTimeout(9999, TimeUnit.SECONDS)
                  .build();

          MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
          builder.addFormDataPart("note",note.getText().toString());

          RequestBody formBody = builder.build();

          final Request request = new Request.Builder()
                  .url(AppConfig.URL_ADD_NOTIFICATION)
                  .post(formBody)
                  .build();
          client.newCall(request).enqueue(new Callback() {
              @Override
              public void onFailure(Call call, final IOException e) {
                  // Something went wrong
                  AddNotificationActivity.this.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          // A network failure shows the exception text; concatenating with ""
                          // turns a null message into "null".
                          Toast.makeText(AddNotificationActivity.this.getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                      }
                  });
              }

              @Override
              public void onResponse(Call call, Response response) throws IOException {
                  // Read on the OkHttp thread before checking the status code; the string is final
                  // so the UI runnable can use it.
                  final String myresponse = response.body().string();

                  if (response.isSuccessful()) {

                      AddNotificationActivity.this.runOnUiThread(new Runnable() {
                          @Override
                          public void run(){
                              Log.d("respone_notification", myresponse);
                              try {
                                  // A body that is not a JSON object throws JSONException, which
                                  // is caught below and shown as a toast.
                                  JSONObject json = new JSONObject(myresponse);
                                  if (json.has("status")) {

                                      // Only "save" closes the screen. "error" shows an error
                                      // toast, and any other status leaves it open with no message.
                                      if (json.getString("status").equals("save")){
                                          finish();
                                      } else if (json.getString("status").equals("error")){
                                          Toast.makeText(AddNotificationActivity.this.getBaseContext(), "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                      }
                                  }

                              } catch (JSONException e) {
                                  e.printStackTrace();
                                  Toast.makeText(AddNotificationActivity.this.getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                              }
                          }
                      });
                 } else {
                      // Called directly on the OkHttp thread, not through runOnUiThread, with this
                      // activity as its argument.
                      MasterActivity.sendFailed(AddNotificationActivity.this);
                 }
              }
          });
      }


    }
    /**
     * Closes the screen without sending anything.
     */
    public void click_back(View view) {
        finish();

    }
}
