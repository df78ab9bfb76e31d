/*
 * Builds a sponsor application on the UI thread and submits it in two network steps. The user
 * fills text fields and picks four pictures through the gallery, which may first ask for the
 * storage permission; each pick lands in onActivityResult, which shows the picture and sets its
 * flag. done checks the fields and flags, getStartDate fetches the package dates and opens
 * PackageDialog, and the dialog's choice calls send_sponsor. send_sponsor reads the static views
 * and uploads the pictures as JPEG taken from their previews. A successful reply saves the
 * returned id and returns to MainActivity.
 */
package com.obrefen.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.obrefen.app.dialogs.PackageDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * The official-sponsor application form: name, description, logo, three images and the links.
 * Done fetches the start date and the 1-, 2- and 3-week end dates and opens PackageDialog, whose
 * choice calls send_sponsor. The form views are static, because send_sponsor is.
 */
public class OwnSponsorActivity extends MasterActivity {

    /**
     * Static, so every instance shares them and the latest onCreate rebinds them; send_sponsor
     * reads whichever views were bound last.
     */
    static EditText name, description, facebook, instagram, twitter, website, email;
    /**
     * Previews that receive the chosen pictures; their rendered pixels are what gets uploaded.
     */
    static ImageView img_logo, img1, img2, img3;
    /**
     * Placeholders, hidden once their picture is chosen.
     */
    ImageView image_logo, image_1, image_2, image_3;
    /**
     * Request codes for startActivityForResult, one per picture.
     */
    private int logo = 345;
    /**
     * The four codes differ, which is what lets onActivityResult route each result to its own
     * picture.
     */
    private int one = 346;
    private int tow = 347;
    private int three = 348;
    // the picture asked for before the storage permission was requested
    int image_request = logo;
    /**
     * Set only by a successful pick in onActivityResult and never reset, so done can rely on them.
     */
    boolean logo_status = false;
    boolean img1_status = false;
    boolean img2_status = false;
    boolean img3_status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_sponsor);
        super.init();

        name = (EditText) findViewById(R.id.name);
        description = (EditText) findViewById(R.id.description);
        facebook = (EditText) findViewById(R.id.facebook);
        instagram = (EditText) findViewById(R.id.instagram);
        twitter = (EditText) findViewById(R.id.twitter);
        website = (EditText) findViewById(R.id.website);
        email = (EditText) findViewById(R.id.email);
        image_logo = (ImageView) findViewById(R.id.image_logo);
        image_1 = (ImageView) findViewById(R.id.image_1);
        image_2 = (ImageView) findViewById(R.id.image_2);
        image_3 = (ImageView) findViewById(R.id.image_3);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
    }

    public void add_logo(View view) {
        pick_image(logo);
    }

    public void add_img1(View view) {
        pick_image(one);
    }

    public void add_img2(View view) {
        pick_image(tow);
    }

    public void add_img3(View view) {
        pick_image(three);
    }

    /**
     * The code is saved first, so a grant after the permission prompt reopens the picker for the
     * same picture.
     */
    void pick_image(int request) {
        image_request = request;
        if (ActivityCompat.checkSelfPermission(getBaseContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Below Android M, a missing permission leads to neither a prompt nor the picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 100 is the one onRequestPermissionsResult checks for.
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            // The picture's own code goes along as the request code and comes back in
            // onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), request);
        }
    }

    public void done(View view) {
        // Checks run in order and only the first failing one is reported.
        if (name.getText().length() == 0) {
            name.setError("الرجاء ادخال إسم الراعي");
        } else if (description.getText().length() == 0) {
            description.setError("الرجاء ادخال وصف بسيط عن عملك");
        } else if (logo_status == false) {
            Toast.makeText(this, "الرجاء اختيار صورة الشعار !", Toast.LENGTH_SHORT).show();
        } else if (img1_status == false || img2_status == false || img3_status == false) {
            Toast.makeText(this, "الرجاء اختيار الصور الثلاث !", Toast.LENGTH_SHORT).show();
        } else {
            // The server is contacted only after every local check passes.
            getStartDate();
        }
    }

    // asks the server for today and the end dates of the three packages, then opens PackageDialog
    void getStartDate() {
        // A fresh client with 9999-second limits is built for each call.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(AppConfig.URL_GET_START_DATE)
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
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is taken before the status check.
                final String myresponse = response.body().string();
                // There is no else branch, so a non-2xx reply is read and dropped without a
                // message.
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseStartDate", myresponse);
                            try {
                                // A missing key throws, the exception is only printed, and no
                                // dialog opens.
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // The dates go to PackageDialog as strings, in the order today,
                                // one, two and three weeks.
                                PackageDialog packageDialog = new PackageDialog(OwnSponsorActivity.this,
                                        jsonObject.getString("today"),
                                        jsonObject.getString("week"),
                                        jsonObject.getString("tow_week"),
                                        jsonObject.getString("three_week"));
                                packageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                // Back dismisses the dialog, and then nothing is sent.
                                packageDialog.setCancelable(true);
                                packageDialog.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    // convert the image view's drawing cache to a JPEG byte array
    static byte[] byte_array(ImageView image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.buildDrawingCache();
        Bitmap bitmap = image.getDrawingCache();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Posts the form with the chosen period (today to end) to URL_ADD_SPONSOR. Called by
     * PackageDialog with the activity it was opened on; PackageDialog.dialog shows while sending.
     * On success the request id is saved as "sponsor_id" with "payment_number" "0", so that
     * HomeFragment asks for the bank transfer until ConfirmPaymentActivity records it.
     */
    public static void send_sponsor(final Activity c, String today, String end) {
        // Shown before the body is built, since the four pictures are compressed on the calling
        // thread.
        PackageDialog.dialog.show();

        SharedPreferences user_data = c.getSharedPreferences("user_data", MODE_PRIVATE);
        // No login check is made here, unlike the text checks in done; the id is read with a null
        // default.
        String user_id = user_data.getString("id", null);

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each picture goes as a file part named IMG_.jpg holding JPEG bytes, with "text/plain" as
        // its declared type.
        builder
                .addFormDataPart("logo", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_logo)))
                .addFormDataPart("img1", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img1)))
                .addFormDataPart("img2", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img2)))
                .addFormDataPart("img3", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img3)));

        // The link fields are sent as typed and may be empty; only name and description were
        // checked.
        builder
                .addFormDataPart("user_id", user_id)
                .addFormDataPart("name", name.getText().toString())
                .addFormDataPart("description", description.getText().toString())
                .addFormDataPart("facebook", facebook.getText().toString())
                .addFormDataPart("instagram", instagram.getText().toString())
                .addFormDataPart("twitter", twitter.getText().toString())
                .addFormDataPart("website", website.getText().toString())
                .addFormDataPart("email", email.getText().toString())
                .addFormDataPart("start_date", today)
                .addFormDataPart("end_date", end);

        RequestBody requestBody = builder.build();

        final Request request = new Request.Builder()
                .url(AppConfig.URL_ADD_SPONSOR)
                .post(requestBody)
                .build();

        // Being static, the method uses the passed activity c for the UI thread, toasts and
        // navigation.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PackageDialog.dialog.hide();
                        Toast.makeText(c, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PackageDialog.dialog.hide();
                            Log.d("rsponseSponsor", myresponse);
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // With no status key, the dialog is hidden and nothing else
                                // happens.
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getString("status").equals("true")) {
                                        SharedPreferences settings = c.getSharedPreferences("user_data", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        // If the reply has no id, this throws before commit, so
                                        // nothing is saved and no toast shows.
                                        editor.putString("sponsor_id", jsonObject.getString("id"));
                                        editor.putString("payment_number", "0");
                                        // commit writes synchronously, so the values are stored
                                        // before MainActivity starts and reads them.
                                        editor.commit();

                                        Toast.makeText(c, "تم إرسال طلبك ، يرجى إرسال الحوالة لتأكيد الرعاية", Toast.LENGTH_LONG).show();
                                        // The home screen then asks for the bank transfer.
                                        Intent intent = new Intent(c, MainActivity.class);
                                        // If MainActivity is already in the back stack, the
                                        // screens above it are cleared, so Back does not return to
                                        // the form.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        c.startActivity(intent);
                                        c.finish();
                                    } else {
                                        Toast.makeText(c, "فشل إرسال طلبك حاول في وقت لاحق !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Error replies go to the shared sendFailed helper, which is given the
                    // progress dialog.
                    sendFailed(c, PackageDialog.dialog);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled pick or empty result returns early and leaves the flags and previews as they
        // were.
        if (resultCode != Activity.RESULT_OK || imageReturnedIntent == null) {
            return;
        }
        Uri selectedImage = imageReturnedIntent.getData();
        // Each branch sets its flag, loads the picture into the preview and swaps it in for the
        // placeholder; a second pick replaces the first.
        if (requestCode == logo) {
            logo_status = true;
            img_logo.setImageURI(selectedImage);
            img_logo.setVisibility(View.VISIBLE);
            image_logo.setVisibility(View.GONE);
        } else if (requestCode == one) {
            img1_status = true;
            img1.setImageURI(selectedImage);
            img1.setVisibility(View.VISIBLE);
            image_1.setVisibility(View.GONE);
        } else if (requestCode == tow) {
            img2_status = true;
            img2.setImageURI(selectedImage);
            img2.setVisibility(View.VISIBLE);
            image_2.setVisibility(View.GONE);
        } else if (requestCode == three) {
            img3_status = true;
            img3.setImageURI(selectedImage);
            img3.setVisibility(View.VISIBLE);
            image_3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant, the picker reopens for the picture saved in image_request; a denial or any
        // other code shows the toast instead.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), image_request);
        } else {
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
        }
    }
}
