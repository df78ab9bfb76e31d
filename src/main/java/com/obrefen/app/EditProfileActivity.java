/*
 * Lets the signed-in user edit their profile. onCreate fills the form from the "user_data" shared
 * preferences and starts an async fetch of the country list, which fills the spinner. Choosing a
 * photo or cover goes through a storage-permission check, the gallery picker and onActivityResult,
 * which shows the chosen image in its ImageView. edit_profile checks the text fields and calls
 * req, which uploads both ImageViews' current pixels as JPEG along with the form fields, then
 * writes the returned profile back to the same preferences. The country field is shared state: it
 * is seeded from preferences, overwritten by spinner selection and read by req.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends MasterActivity {
    /**
     * Request codes for startActivityForResult. onActivityResult compares against them to tell a
     * profile-photo pick from a cover pick, so the two must differ.
     */
    private int photo = 51;
    private int cover = 434;
    ImageView img_photo, img_cover;

    /**
     * These two lists are filled in the same loop, so the name at index i shown in the spinner
     * belongs to the id at index i that is sent to the server.
     */
    List<String> country_name_list;
    List<String> country_id_list;
    EditText full_nameET, phone_number, emailET;
    RadioButton male, female;
    Spinner city_spinner;
    /**
     * Country id sent with the profile. It stays null if preferences hold none and no list item
     * gets selected.
     */
    String country = null;
    ProgressDialog dialog;

    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        super.init();
        {  // progress dialog
            // Created up front and hidden at once, so req can show it and the network callbacks
            // can hide it without building a new one.
            dialog = ProgressDialog.show(this, "", "جاري الحفظ", true);
            dialog.hide();
        }

        country_name_list = new ArrayList<>();
        country_id_list = new ArrayList<>();

        full_nameET = findViewById(R.id.full_name);
        city_spinner = findViewById(R.id.city_spinner);
        emailET = findViewById(R.id.email);
        phone_number = findViewById(R.id.phone_number);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        img_cover = findViewById(R.id.img_cover);
        img_photo = findViewById(R.id.img_photo);

        SharedPreferences data = getSharedPreferences("user_data", MODE_PRIVATE);
        // Every profile value is read with a null default. user_id is sent unchanged in each save
        // request.
        user_id = data.getString("id", null);
        String fname = data.getString("full_name", null);
        // This local cover shadows the request-code field of the same name for the rest of
        // onCreate. So the Picasso call below appends the stored cover file name to the image URL,
        // while other methods use this.cover for the request code.
        String cover = data.getString("cover", null);
        String image = data.getString("image", null);
        String email = data.getString("email", null);
        String gender = data.getString("gender", null);
        String phone = data.getString("phone", null);
        // The stored country stands until the country list arrives, so a save before it (or
        // after it failed) keeps it.
        country = data.getString("country_id", null);

        Picasso.with(this).load(AppConfig.URL_GET_IMAGE + cover).into(img_cover);
        Picasso.with(this).load(AppConfig.URL_GET_IMAGE + image).into(img_photo);
        full_nameET.setText(fname);
        emailET.setText(email);
        phone_number.setText(phone);

        // Only the exact strings "male" and "female" check a button. Any other value leaves both
        // unchecked, and edit_profile then sends nothing until the user picks one.
        if (gender.equals("male")) male.setChecked(true);
        else if (gender.equals("female")) female.setChecked(true);






        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The position maps straight into the id list. For example, choosing the third
                // name (position 2) sets country to country_id_list.get(2).
                country = country_id_list.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Falls back to the first id and selects the position one below it. For example, a
                // first id of "1" selects position 0.
                country = country_id_list.get(0);
                short pos = (short) (Short.parseShort(country) - 1);
                city_spinner.setSelection(pos);
            }
        });


        // Started last, so the listener is already attached when cities_json sets the adapter and
        // selection.
        getDataCountry();

    }

    void getDataCountry() {
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_COUNTRIES)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp runs callbacks off the main thread, so the toast is posted to the UI
                // thread.
                EditProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {  // toast
                            Toast toast = Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; a non-success response shows the
                // fetch error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {
                    EditProfileActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("rsponseCategories", myresponse);

                            // Parsing runs on the UI thread because it ends by setting the
                            // spinner's adapter and selection.
                            cities_json(myresponse);
                        }
                    });
                }else{
                    fetchFailed(EditProfileActivity.this);
                }
            }

        });
    }

    void cities_json(String body_response) {

        // A JSONException from any item ends the loop and skips the adapter setup. The spinner
        // then stays empty and country keeps its stored value.
        try {
            JSONArray items_array = new JSONArray(body_response);
            for (int i = 0; i < items_array.length(); i++) {

                JSONObject jsonObject = items_array.getJSONObject(i);
                // Java reports Hebrew as "iw", so that code picks name_iw. Every other language
                // except Arabic gets name_en.
                String lang = Locale.getDefault().getLanguage();
                if (lang.equals("ar"))
                    country_name_list.add(jsonObject.getString("name_ar"));
                else if (lang.equals("iw"))
                    country_name_list.add(jsonObject.getString("name_iw"));
                else
                    country_name_list.add(jsonObject.getString("name_en"));

                country_id_list.add(jsonObject.getString("id"));
            }

            // The spinner then selects the stored country, which fires onItemSelected and sets
            // country.
            ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, country_name_list);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            city_spinner.setAdapter(aa);
            // indexOf returns -1 when the stored id is null or not in the list, and Math.max turns
            // that into position 0, the first country.
            city_spinner.setSelection(Math.max(0, country_id_list.indexOf(getSharedPreferences("user_data", MODE_PRIVATE).getString("country_id", null))));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void edit_profile(View v) throws IOException {

        // Fields are checked in order: name, then email, then phone. Only the first empty one gets
        // an error, and nothing is sent until all three have text.
        if (full_nameET.getText().length() < 1) {
            full_nameET.setError("الرجاء كتابة الإسم !");
        } else if (emailET.getText().length() < 1) {
            emailET.setError("الرجاء كتابة البريد الإلكتروني !");
        } else if (phone_number.getText().length() < 1) {
            phone_number.setError("الرجاء كتابة رقم الهاتف المحمول !");
        } else {
            // If neither radio button is checked, no request is made and no message is shown.
            if (male.isChecked()) {
                req("male");
            } else if (female.isChecked()) {
                req("female");
            }
        }

    }

    void req(String gender) throws IOException {
        // Shown before the body is built. The failure and success callbacks hide it, and the
        // non-success path hands it to sendFailed.
        dialog.show();
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
        MultipartBody.Builder multipart2 = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Both images are always sent, taken from whatever the ImageViews display at that moment,
        // whether it was loaded by Picasso or picked from the gallery. Each part uses the same
        // fixed file name.
        multipart2.addFormDataPart("image", "IMG_.jpg",
                RequestBody.create(MediaType.parse("text/plain"), byte_array(img_photo)));
        multipart2.addFormDataPart("cover", "IMG_.jpg",
                RequestBody.create(MediaType.parse("text/plain"), byte_array(img_cover)));

        multipart2.addFormDataPart("name", full_nameET.getText().toString()).addFormDataPart("email", emailET.getText().toString()).
                addFormDataPart("phone", phone_number.getText().toString()).addFormDataPart("user_id", user_id)
                .addFormDataPart("country", country).addFormDataPart("gender", gender);

        RequestBody postdata = multipart2.build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_EDIT_USER)
                .post(postdata)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                EditProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        {  // toast
                            Toast toast = Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();

                // Only an HTTP success status reaches the parsing below.
                if (response.isSuccessful()) {
                    EditProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dialog.hide();
                            try {
                                JSONObject result = new JSONObject(myresponse);
                                // Preferences change only when the reply has both status and data.
                                // data is read with getString and parsed again into its own
                                // object.
                                if (result.has("status") && result.has("data")) {
                                    JSONObject data = new JSONObject(result.getString("data"));
                                    SharedPreferences myPrefs2 = getSharedPreferences("user_data", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = myPrefs2.edit();
                                    editor.putString("full_name", data.getString("full_name"));
                                    editor.putString("email", data.getString("email"));
                                    editor.putString("phone", data.getString("phone"));
                                    editor.putString("country_id", data.getString("country_id"));
                                    editor.putString("gender", data.getString("gender"));
                                    editor.putString("image", data.getString("image"));
                                    editor.putString("cover", data.getString("cover"));
                                    // commit writes synchronously, so a later read of user_data
                                    // sees the new values.
                                    editor.commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // This toast appears for any successful HTTP response, even when the
                            // reply lacked status or data or failed to parse.
                            Toast.makeText(EditProfileActivity.this, "تم حفظ المعلومات", Toast.LENGTH_SHORT).show();
                            Log.d("user123", myresponse);

                        }
                    });
                }else{
                    sendFailed(EditProfileActivity.this, dialog);
                }
            }
        });

    }

    /**
     * Builds the view's drawing cache and re-encodes it as JPEG at quality 100. A picked PNG is
     * therefore uploaded as JPEG at the size the view renders.
     */
    byte[] byte_array(ImageView image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.buildDrawingCache();
        Bitmap bitmap = image.getDrawingCache();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data != null guards the case where the picker returns no intent.
        if (requestCode == photo && resultCode == RESULT_OK && data != null) {

            Uri profile_image = data.getData();
            // Only the view changes here. The image reaches the server when req reads this view.
            img_photo.setImageURI(profile_image);


        } else if (requestCode == this.cover && resultCode == RESULT_OK && data != null) {

            Uri cover_image = data.getData();
            img_cover.setImageURI(cover_image);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // add_photo_profile requests with code 100 and add_cover with 101, so a grant opens the
        // picker for the image that asked. grantResults is empty when the request was cancelled.
        if ((requestCode == 100 || requestCode == 101) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Maps the permission code back to the picker request code, so onActivityResult
            // updates the image that asked.
            startActivityForResult(intent, requestCode == 101 ? this.cover : photo);
        } else {

            // Shown on denial, on a cancelled dialog, and for any other request code passed to
            // this method.
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
        }
    }


    public void add_cover(View v) {
        // requesr permission to access external storage

        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions exists only from API level M. Below it, a tap with the permission
            // reported missing does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Uses the field this.cover as the request code, which onActivityResult checks to
            // update the cover view.
            startActivityForResult(intent, this.cover);
        }
    }

    public void add_photo_profile(View v) {


        // Same flow as add_cover, but with permission code 100 and the photo request code, so the
        // result lands in img_photo.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, photo);
        }
    }
}
