/*
 * Lets the owner edit a store's profile. On creation it loads the cover and profile images with
 * Picasso, using file names from the intent extras, then fetches the store record by the
 * "store_id" extra and fills the text fields on the UI thread. edit_store checks the three
 * required fields and calls req. req posts every field, plus both images as JPEG bytes of whatever
 * each ImageView currently shows, as a multipart form. add_photo_profile and add_cover open the
 * gallery picker, or ask for storage permission first. onActivityResult and
 * onRequestPermissionsResult use the request code to update the matching image.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStoreActivity extends MasterActivity {
    /**
     * Filled from the server by getStoreProducts and read back by req, so whatever the user types
     * here is what gets posted.
     */
    EditText store_name, store_description, phone_number, instagram_edit, twitter_edit, website_edit, facebook_edit;
    ImageView img_photo, img_cover;
    /**
     * Intent extras. onCreate and getStoreProducts read "store_id", "image" and "cover" directly,
     * so the launching intent must carry all three.
     */
    Bundle extras;
    /**
     * Created once in onCreate and reused: req shows it, and every req callback hides it before
     * showing its toast.
     */
    ProgressDialog dialog;
    /**
     * Request code for the profile image pick. onActivityResult and onRequestPermissionsResult
     * compare against it to choose img_photo.
     */
    private int photo = 543;
    /**
     * Request code for the cover pick. It is compared the same way to choose img_cover.
     */
    private int cover = 738;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_store);
        super.init();
        extras = getIntent().getExtras();
        // show() both builds and displays the dialog, so it is hidden at once to keep a ready
        // instance for req.
        dialog = ProgressDialog.show(this, "", "انتظر لحظة . . .", true);
        dialog.hide();
        store_name = (EditText) findViewById(R.id.store_name);
        store_description = (EditText) findViewById(R.id.store_description);
        phone_number = (EditText) findViewById(R.id.phone_number);
        instagram_edit = (EditText) findViewById(R.id.instagram);
        twitter_edit = (EditText) findViewById(R.id.twitter);
        website_edit = (EditText) findViewById(R.id.website);
        facebook_edit = (EditText) findViewById(R.id.facebook);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        img_cover = (ImageView) findViewById(R.id.img_cover);
        // Each URL is AppConfig.URL_GET_IMAGE followed by the file name from the extras. These
        // images stay until the user picks another, and req uploads whatever is displayed.
        Picasso.with(this).load(AppConfig.URL_GET_IMAGE + extras.getString("cover")).into(img_cover);
        Picasso.with(this).load(AppConfig.URL_GET_IMAGE + extras.getString("image")).into(img_photo);
        // Runs after all views are bound, since its callback writes into the EditTexts.
        getStoreProducts();
    }

    /**
     * Fetches the store record by the "store_id" extra and copies its text fields into the form.
     * Only a 2xx body is parsed. A non-2xx reply changes nothing on screen, and a network failure
     * toasts the exception message.
     */
    void getStoreProducts() {
        // Each call builds its own client, with connect, write and read timeouts all set to 9999
        // seconds.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).
                writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_STORE_PRODUCTS + "/" + extras.getString("store_id")).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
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
                // The body is read here, off the UI thread, and only the resulting string is
                // handed to the Runnable.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("product_store", myresponse);
                            try {
                                JSONObject object = new JSONObject(myresponse);
                                if (object.has("store")) {
                                    // The value is read as text and parsed again, so "store" may
                                    // be either a nested object or an object serialized as a
                                    // string.
                                    JSONObject store = new JSONObject(object.getString("store"));
                                    // Each key below must exist, or getString throws and the
                                    // remaining fields stay unfilled. getString renders a JSON
                                    // null as the text "null", and that text leaves the field as
                                    // it was.
                                    if (!store.getString("name").equals("null"))
                                        store_name.setText(store.getString("name"));
                                    if (!store.getString("facebook").equals("null"))
                                        facebook_edit.setText(store.getString("facebook"));
                                    if (!store.getString("website").equals("null"))
                                        website_edit.setText(store.getString("website"));
                                    if (!store.getString("twitter").equals("null"))
                                        twitter_edit.setText(store.getString("twitter"));
                                    if (!store.getString("instagram").equals("null"))
                                        instagram_edit.setText(store.getString("instagram"));
                                    if (!store.getString("description").equals("null"))
                                        store_description.setText(store.getString("description"));
                                    if (!store.getString("phone").equals("null"))
                                        phone_number.setText(store.getString("phone"));
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged, and the form keeps whatever it
                                // already held.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Click handler. It checks name, description and phone in that order and marks only the first
     * empty one, so one error shows at a time. Website and the three social fields are optional,
     * and sending starts only once all three checks pass.
     */
    public void edit_store(View view) {
        if (store_name.getText().length() == 0) {
            store_name.setError("الرجاء ادخال إسم المتجر");
        } else if (store_description.getText().length() == 0) {
            store_description.setError("الرجاء ادخال وصف بسيط عن عملك");
        } else if (phone_number.getText().length() < 1) {
            phone_number.setError("الرجاء ادخال رقم الهاتف");
        } else {
            try {
                req();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a multipart POST to AppConfig.URL_EDIT_STORE from the form, both images and the
     * stored user id, and handles the reply on the UI thread. A status of "true" with a store id
     * reopens StoreActivity. Other outcomes hide the dialog and show a message.
     */
    void req() throws IOException {
        dialog.show();
        String name = store_name.getText().toString();
        String description = store_description.getText().toString();
        String phone = phone_number.getText().toString();
        String website = website_edit.getText().toString();
        String facebook = facebook_edit.getText().toString();
        String twitter = twitter_edit.getText().toString();
        String instagram = instagram_edit.getText().toString();
        // Empty fields are sent as a single space rather than an empty string. After edit_store's
        // checks only the four optional fields reach this case; for example, an empty twitter box
        // posts twitter=" ".
        if (store_name.getText().length() < 1) name = " ";
        if (store_description.getText().length() < 1) description = " ";
        if (phone_number.getText().length() < 1) phone = " ";
        if (website_edit.getText().length() < 1) website = " ";
        if (facebook_edit.getText().length() < 1) facebook = " ";
        if (twitter_edit.getText().length() < 1) twitter = " ";
        if (instagram_edit.getText().length() < 1) instagram = " ";
        // The user id comes from the "user_data" preferences; with nothing stored the default is
        // null.
        String id = getSharedPreferences("user_data", MODE_PRIVATE).getString("id", null);
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).
                writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Both images are re-encoded from the ImageViews on every save, whether or not the user
        // picked a new one, and each part gets the file name "IMG_.jpg".
        formBuilder.addFormDataPart("image", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_photo)));
        formBuilder.addFormDataPart("cover", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_cover)));
        formBuilder
                .addFormDataPart("name", name)
                .addFormDataPart("description", description)
                .addFormDataPart("phone", phone)
                .addFormDataPart("website", website)
                .addFormDataPart("facebook", facebook)
                .addFormDataPart("twitter", twitter)
                .addFormDataPart("instagram", instagram)
                .addFormDataPart("user_id", id);
        MultipartBody requestBody = formBuilder.build();
        Request request = new Request.Builder().url(AppConfig.URL_EDIT_STORE).post(requestBody).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden first so the form is usable again after a network
                        // error.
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
                            Log.d("edit_store", myresponse);
                            try {
                                final JSONObject jsonObject = new JSONObject(myresponse);
                                // A body without "status" only hides the dialog. Success needs
                                // "status" to be the exact text "true".
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getString("status").equals("true")) {
                                        // store_id is parsed the same way as "store" above, and it
                                        // must contain "id" before any navigation happens.
                                        JSONObject store_id_json = new JSONObject(jsonObject.getString("store_id"));
                                        if (store_id_json.has("id")) {
                                            Toast.makeText(getBaseContext(), "تم تعديل بيانات المتجر بنجاح", Toast.LENGTH_SHORT).show();
                                            Intent back_profile = new Intent(getBaseContext(), StoreActivity.class);
                                            // If a StoreActivity is already in the task, CLEAR_TOP
                                            // finishes the activities above it, this one included.
                                            // The returned id travels as the "id" extra.
                                            back_profile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            back_profile.putExtra("id", store_id_json.getString("id"));
                                            startActivity(back_profile);
                                        }
                                    } else
                                        Toast.makeText(getBaseContext(), "فشل إنشاء متجرك حاول في وقت لاحق !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Any non-2xx status ends here: the dialog is hidden and a generic error toast
                    // appears, and the body read above goes unused.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Toast.makeText(getBaseContext(), "حصلت مشكلة أثناء الإرسال ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the gallery for the cover, or on API 23 and above asks for storage read permission
     * first. Below API 23 without the permission, nothing happens. The picked image returns to
     * onActivityResult with request code cover.
     */
    public void add_cover(View view) {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code 101 tells onRequestPermissionsResult that the cover asked.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, cover);
        }
    }

    /**
     * Same flow as add_cover for the profile image, using permission code 100 and request code
     * photo.
     */
    public void add_photo_profile(View view) {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, photo);
        }

    }

    /**
     * Returns JPEG bytes, at quality 100, of the bitmap the view currently draws.
     * buildDrawingCache renders the view so that getDrawingCache has a bitmap to return.
     */
    byte[] byte_array(ImageView imageView) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return bytes.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick, or a result without an intent, leaves the image unchanged, so req
        // still uploads the earlier picture.
        if (requestCode == photo && resultCode == RESULT_OK && null != intent) {
            Uri selectedImage = intent.getData();
            img_photo.setImageURI(selectedImage);

        } else if (requestCode == cover && resultCode == RESULT_OK && null != intent) {
            Uri selectedImage = intent.getData();
            img_cover.setImageURI(selectedImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is empty when the permission request was cancelled
        if ((requestCode == 100 || requestCode == 101) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // add_photo_profile asks with code 100 and add_cover with 101, so after a grant the
            // picker opens for the image that asked.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, requestCode == 101 ? cover : photo);
        } else
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
    }
}
