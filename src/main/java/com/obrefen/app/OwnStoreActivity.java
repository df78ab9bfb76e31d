/*
 * Lets the user create a store: it loads categories from the server into a spinner, picks a logo
 * and a cover from the gallery, checks the form and posts it all as one multipart request.
 * Category names and ids are loaded asynchronously by getDataCategories into two parallel lists
 * that the spinner listener reads to set category_id. onActivityResult shows each picked image and
 * sets the flags that done() checks before calling req(). req() encodes the two shown images,
 * sends the form and, on success, saves the returned store id in the "user_data" preferences and
 * opens StoreActivity.
 */
package com.obrefen.app;

import android.app.Activity;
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
import android.widget.Spinner;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class OwnStoreActivity extends MasterActivity {

    EditText store_name,store_description,phone_number,website,facebook,twitter,instagram;
    ImageView image_logo,image_cover,img_cover,img_logo;
    /**
     * Request codes for the gallery picker; onActivityResult matches them, and
     * onRequestPermissionsResult maps permission codes 100 and 101 back to logo and cover.
     */
    private int logo = 345;
    private int cover = 234;
    ProgressDialog dialog;
    Spinner category_spinner;
    /**
     * Index-aligned with category_name_list: the spinner shows names, and position i maps to
     * category_id_list.get(i). category_json fills both lists together.
     */
    List<String> category_id_list;
    List<String> category_name_list;
    /**
     * Stays "0" until the spinner listener sets it, and req() sends it as the category_id form
     * part.
     */
    String category_id = "0";
    /**
     * Set only in onActivityResult after a successful pick; done() refuses to submit until both
     * flags are true.
     */
    boolean cover_status = false;
    boolean image_status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_store);
        super.init();

        // Created and then hidden at once, so req() and its callbacks can just show and hide the
        // same dialog.
        dialog = ProgressDialog.show(this, "", "انتظر لحظة . . .", true);
        dialog.hide();

        store_name = (EditText)findViewById(R.id.store_name);
        store_description = (EditText)findViewById(R.id.store_description);
        phone_number = (EditText)findViewById(R.id.phone_number);
        instagram = (EditText)findViewById(R.id.instagram);
        twitter = (EditText)findViewById(R.id.twitter);
        website = (EditText)findViewById(R.id.website);
        facebook = (EditText)findViewById(R.id.facebook);
        image_logo = (ImageView)findViewById(R.id.image_logo);
        image_cover = (ImageView)findViewById(R.id.image_cover);
        img_cover = (ImageView)findViewById(R.id.img_cover);
        img_logo = (ImageView)findViewById(R.id.img_logo);
        category_name_list = new ArrayList<>();
        category_id_list = new ArrayList<>();
        // Safe to start before category_spinner is assigned: the response is posted back through
        // runOnUiThread, and that runs only after onCreate has returned.
        getDataCategories();

        category_spinner = (Spinner)findViewById(R.id.category_spinner);
        category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both lists, so the id always matches the visible name.
                category_id = category_id_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first loaded category id.
                category_id = category_id_list.get(0);
            }
        });
    }


    void getDataCategories()
    {

        // A new client is built for each call, with very long connect, write and read timeouts.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES)
                .build();

        // enqueue runs the call on an OkHttp background thread, so every UI change in the
        // callbacks goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // String concatenation turns a null exception message into the text "null"
                        // instead of throwing.
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read on the background thread before the status check. string()
                // reads the whole body and closes it. Non-success responses are dropped without
                // any message.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories", myresponse);
                            category_json(myresponse);
                        }
                    });
                } // if end
            } // OnResponse end
        });

    }



    /**
     * Expects a JSON array of objects with "id" and "name", e.g. [{"id":"3","name":"Food"}] adds
     * "Food" to the names and "3" to the ids. On a JSONException the adapter is never set, but
     * items read before the bad element stay in both lists.
     */
    void category_json(String json) {
        try {
            JSONArray items = new JSONArray(json);

            for (int i = 0; i < items.length(); i++) {
                JSONObject c = items.getJSONObject(i);
                category_name_list.add(c.getString("name"));
                category_id_list.add(c.getString("id"));
            }

            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, category_name_list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            category_spinner.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    /**
     * Takes a View so it can serve as a click handler. Without the permission it asks for it with
     * code 100, and the picker is then opened from onRequestPermissionsResult, not here.
     */
    public void add_logo(View view)
    {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE},100);
            }
        }else{
            // The picked image comes back to onActivityResult under request code logo.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),logo);
        }
    }


    public void add_cover(View view)
    {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code 101 tells onRequestPermissionsResult to open the picker for the cover, not
                // the logo.
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE},101);


            }
        }else{
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),cover);
        }
    }






    /**
     * Checks run in a fixed order (name, description, phone, cover, logo), and only the first
     * failure is reported. Website and social fields are optional.
     */
    public void done(View view)
    {
        if(store_name.getText().length() == 0)
        {
            store_name.setError("الرجاء ادخال إسم المتجر");
        }else if(store_description.getText().length() == 0)
        {
            store_description.setError("الرجاء ادخال وصف بسيط عن عملك");
        }
        else if(phone_number.getText().length() < 1)
        {
            phone_number.setError("الرجاء ادخال رقم الهاتف");
        }
        else if(cover_status == false)
        {
            Toast.makeText(this, "الرجاء اختيار صورة غلاف !", Toast.LENGTH_SHORT).show();
        }else if(image_status == false)
        {
            Toast.makeText(this, "الرجاء اختيار صورة شعار الشركة !", Toast.LENGTH_SHORT).show();
        }
        else{
            try {
                // req() only queues the request, so network failures arrive in its onFailure
                // callback and not in this catch.
                req();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    // convert the image view's drawing cache to a JPEG byte array
    byte[] byte_array(ImageView image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes the view as it is drawn on screen, so the upload is sized to the ImageView and
        // not to the original file.
        image.buildDrawingCache();
        Bitmap bitmap = image.getDrawingCache();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * Shows the progress dialog, which stays up until one of the callbacks hides it.
     */
    void req() throws IOException {
        dialog.show();

        String name = store_name.getText().toString();
        String description = store_description.getText().toString();
        String phone = phone_number.getText().toString();
        String web = website.getText().toString();
        String face = facebook.getText().toString();
        String twit = twitter.getText().toString();
        String insta = instagram.getText().toString();
        // empty fields are sent as " "
        if(store_name.getText().length() < 1) {name= " ";}
        if(store_description.getText().length() < 1) {description= " ";}
        if(phone_number.getText().length() < 1) {phone= " ";}
        // Coming from done(), name, description and phone are never empty, so in practice only
        // website, facebook, twitter and instagram get the single-space value.
        if(website.getText().length() < 1) {web= " ";}
        if(facebook.getText().length() < 1) {face= " ";}
        if(twitter.getText().length() < 1) {twit= " ";}
        if(instagram.getText().length() < 1) {insta= " ";}


        SharedPreferences store_data = getSharedPreferences("user_data", MODE_PRIVATE);
        // The user id saved under "id" in the same "user_data" preferences where the new store id
        // is written later.
        String user_id = store_data.getString("id", null);



        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        // FORM gives a multipart/form-data body, with the file parts first and the text fields
        // after them.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The "image" part carries the logo and the "cover" part the cover. Both use the same file
        // name and take their bytes from the displayed ImageViews.
        builder
                .addFormDataPart("image","IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_logo)));
        builder
                .addFormDataPart("cover","IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_cover)));

        builder
                .addFormDataPart("name", name)
                .addFormDataPart("description", description)
                .addFormDataPart("category_id", category_id)
                .addFormDataPart("phone",phone)
                .addFormDataPart("website", web)
                .addFormDataPart("facebook", face)
                .addFormDataPart("twitter", twit)
                .addFormDataPart("instagram", insta)
                .addFormDataPart("user_id", user_id);

        RequestBody requestBody = builder.build();







        final Request request = new Request.Builder()
                .url(AppConfig.URL_OWN_STORE)
                .post(requestBody)
                .build();

        // As with the category call, both callbacks run off the UI thread, and each path hides the
        // dialog on the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                OwnStoreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Read before the success check, so the body is consumed and closed on both
                // branches.
                final String myresponse = response.body().string();


                if (response.isSuccessful()) {
                    OwnStoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Log.d("anas123", myresponse);
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // The JSON status picks the outcome: "already exists" says the
                                // user already has a store, "true" creates it, any other value
                                // shows a failure message. With no status at all, only the dialog
                                // is hidden.
                                if(jsonObject.has("status"))
                                {
                                    if(jsonObject.getString("status").equals("already exists"))
                                    {
                                        Toast.makeText(OwnStoreActivity.this, "يوجد لديك متجر بالفعل ولا يمكنك إنشاء أكثر من متجر داخل هذا التطبيق !", Toast.LENGTH_SHORT).show();

                                    }else if(jsonObject.getString("status").equals("true"))
                                    {
                                        // store_id is parsed again from its string form, so it
                                        // works whether the server sends a nested object or a JSON
                                        // string, e.g. {"status":"true","store_id":{"id":"12"}}
                                        // gives id "12".
                                        JSONObject store_id = new JSONObject(jsonObject.getString("store_id"));
                                        if(store_id.has("id"))
                                        {
                                            SharedPreferences user_data = getSharedPreferences("user_data", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = user_data.edit();
                                            editor.putString("store_id", store_id.getString("id"));
                                            // commit writes synchronously, so store_id is
                                            // persisted before StoreActivity is started.
                                            editor.commit();

                                            Toast.makeText(OwnStoreActivity.this, "تم إنشاء متجرك الإلكتروني بنجاح", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(getBaseContext(), StoreActivity.class);
                                            // CLEAR_TOP closes any activities above an existing
                                            // StoreActivity in the task. The new store id goes
                                            // along as the "id" extra.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("id",store_id.getString("id"));
                                            startActivity(intent);
                                        }
                                    }else
                                    {
                                        Toast.makeText(OwnStoreActivity.this, "فشل إنشاء متجرك حاول في وقت لاحق !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Any non-2xx status gets a generic sending-failed message, and the body is
                    // not examined.
                    OwnStoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Toast.makeText(OwnStoreActivity.this, "حصلت مشكلة أثناء الإرسال ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });

                } // if end
            } // OnResponse end
        });

    }






    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled pick or a null intent leaves the flag and the shown image unchanged, so an
        // earlier choice stays valid.
        if(requestCode == logo && resultCode == Activity.RESULT_OK && imageReturnedIntent != null)
        {
            image_status = true;
            Uri selectedImage = imageReturnedIntent.getData();
            // The picked image replaces the placeholder image_logo. This view is what byte_array
            // later encodes for upload.
            img_logo.setImageURI(selectedImage);

            img_logo.setVisibility(View.VISIBLE);
            image_logo.setVisibility(View.GONE);
        }else if(requestCode == cover && resultCode == Activity.RESULT_OK && imageReturnedIntent != null)
        {
            cover_status = true;
            Uri selectedImage = imageReturnedIntent.getData();
            // Same handling as the logo: img_cover shows the image that req() uploads as the
            // "cover" part.
            img_cover.setImageURI(selectedImage);

            img_cover.setVisibility(View.VISIBLE);
            image_cover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // add_logo requests code 100 and add_cover 101, so after a grant the picker opens for the
        // slot whose button was tapped.
        if ((requestCode == 100 || requestCode == 101) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),requestCode == 101 ? cover : logo);
        } else {
            // Reached on a denial, on an empty result array from a cancelled request, and on any
            // other request code.
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
        }


    }

}
