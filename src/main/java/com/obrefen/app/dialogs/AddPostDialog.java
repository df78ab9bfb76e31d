/*
 * Shows a dialog for writing a text post about a product, filled in with the product image, the
 * user name and picture stored in "user_data" preferences, and today's date. Tapping the publish
 * area calls addPost if the note has text; otherwise an error is set on the note field. addPost
 * reads the stored user id and shows a login prompt when it is "0". Otherwise it sends the user
 * id, product id and note as a multipart POST with OkHttp. The asynchronous callbacks hand every
 * UI change back to the activity's main thread.
 */
package com.obrefen.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.LoginActivity;
import com.obrefen.app.MainActivity;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

public class AddPostDialog extends Dialog {

    /**
     * Host activity, used as the context for preferences, Picasso, toasts and intents. It also
     * supplies runOnUiThread, because OkHttp callbacks arrive on a background thread.
     */
    public Activity c;
    public Dialog d;
    ImageView image_post ,user_image;
    TextView user_name_tv ,date_tv;
    LinearLayout publish_post;
    EditText note;
    /**
     * product_id is sent with the post. image is appended to the image URL base to load the
     * product picture.
     */
    String product_id,image;


    /**
     * Only stores the arguments; the view fields such as note stay null until onCreate runs when
     * the dialog is first shown.
     */
    public AddPostDialog(Activity a, String product_id, String image) {
        super(a);
        this.c = a;
        this.product_id = product_id;
        this.image = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_post_dialog);

        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        image_post = (ImageView) findViewById(R.id.image_post);
        user_image = (ImageView) findViewById(R.id.user_image);
        date_tv = (TextView) findViewById(R.id.date);
        publish_post = (LinearLayout) findViewById(R.id.publish_post);
        note = (EditText) findViewById(R.id.note);
        // When the load fails, Picasso shows the user1 mipmap in its place.
        Picasso.with(c).load(AppConfig.URL_GET_IMAGE + image).error(R.mipmap.user1).into(image_post);

        final SharedPreferences sp = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String name = sp.getString("full_name","user name");
        user_name_tv.setText(name);
        // With no "image" key the default null is concatenated as the text "null" into the URL. If
        // that load fails, the same fallback mipmap is used.
        String user_image_url = sp.getString("image",null);
        Picasso.with(c).load(AppConfig.URL_GET_IMAGE + user_image_url).error(R.mipmap.user1).into(user_image);
        //Get Current Date
        String todaysDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // Locale.ENGLISH keeps the date digits in Western form whatever the device locale is.
        date_tv.setText(todaysDate);

        publish_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; the length is not trimmed, so a note of just
                // spaces is still posted.
                if (note.getText().length() < 1) {
                    note.setError("قم بكتابة نص المنشور !");
                } else {
                    addPost();
                }
            }
        });

    }

    /**
     * Sends the note for the product on behalf of the stored user. It returns at once, and the
     * outcome is handled in the enqueued callback.
     */
    void addPost() {
        final SharedPreferences sp = c.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String user_id = sp.getString("id","0");
        // "0" is both the default when no id is stored and the value treated as signed out, so
        // either case leads to the login alert.
        if (!user_id.equals("0")) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .addFormDataPart("product_id", product_id)
                    .addFormDataPart("note", note.getText().toString())
                    .build();

            // enqueue returns immediately. onFailure covers transport errors such as no
            // connection, and onResponse covers any HTTP reply.
            client.newCall(new Request.Builder().url(AppConfig.URL_ADD_POST).post(formBody).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            c.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(c, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read here on the background thread, before the status
                            // check. It can be consumed only once, so the UI-thread runnable
                            // captures the string.
                            final String myresponse = response.body().string();
                            if (response.isSuccessful()) {
                                c.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("add_cart_with_out_size", myresponse);
                                        try {
                                            JSONObject jsonObject = new JSONObject(myresponse);
                                            // A reply without "status", or with a status other
                                            // than "true" or "false", leaves the dialog open with
                                            // no message. Malformed JSON is only printed to the
                                            // log.
                                            if (jsonObject.has("status")) {
                                                if (jsonObject.getString("status").equals("true")) {
                                                    Toast.makeText(c, "تم نشر منشورك بنجاح", Toast.LENGTH_SHORT).show();
                                                    // The "screen" extra set to "posts" is passed to
                                                    // MainActivity, and the dialog is dismissed after
                                                    // the activity is started.
                                                    Intent intent = new Intent(c, MainActivity.class);
                                                    intent.putExtra("screen","posts");
                                                    c.startActivity(intent);
                                                    dismiss();
                                                } else if (jsonObject.getString("status").equals("false")) {
                                                    Toast.makeText(c, "false", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                });
                            } else {
                                c.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(c, "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                    }

                                });
                            }
                        }
                    });
        } else {
            // The positive button opens LoginActivity. The negative button only closes the alert,
            // so the post dialog and its typed note stay open.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
            alertDialog.setTitle("تسجيل الدخول");
            alertDialog.setCancelable(true);
            alertDialog.setMessage("يجب عليك تسجيل الدخول لتتمكن من إضافة منشورات !");
            alertDialog.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   Intent intent = new Intent(c,LoginActivity.class);
                   c.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.create().show();
        }
    }

}
