/*
 * Downloads the privacy policy and shows it as HTML in a WebView. onCreate calls getPrivacyPolicy,
 * which fetches a JSON object asynchronously; on the UI thread the callback picks the language
 * field that matches the device locale and passes that HTML to web. A non-success response has no
 * else branch, so nothing is shown and no error appears.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends MasterActivity {
    WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        super.init();
        webview = (WebView)findViewById(R.id.webview);
        getPrivacyPolicy();
    }
    void getPrivacyPolicy(){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PRIVACY_POLICY)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown on the UI thread, because OkHttp delivers onFailure on a
                        // background thread.
                        Toast.makeText(getBaseContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();
                if (response.isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(myresponse);

                                // Java reports Hebrew as the language code "iw", which is why that
                                // code is compared here. Arabic selects name_ar, Hebrew selects
                                // name_iw, and any other language, French for example, falls back
                                // to name_en.
                                if (Locale.getDefault().getLanguage().equals("ar")) {
                                    web(object.getString("name_ar"));
                                } else if (Locale.getDefault().getLanguage().equals("iw")) {
                                    web(object.getString("name_iw"));
                                } else {
                                    web(object.getString("name_en"));
                                }
                            } catch (JSONException e) {
                                // getString throws when the chosen key is absent. The message is
                                // then shown and the WebView stays empty.
                                Toast.makeText(getBaseContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        });
    }
    void web(String html){
        webview.getSettings().setJavaScriptEnabled(true);
        // With a null base URL the HTML is loaded as in-memory data in UTF-8, so relative links
        // and images in it have no base to resolve against.
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
