/*
 * Collects names for a new category in Arabic, English and the "hw" field, an optional logo from
 * the gallery and an optional parent category, then posts them all as one multipart form. A
 * checkbox toggles the parent-picker area. The parent itself is chosen on SelectCategoryAdmin and
 * read back from the static category_id and category_name when this screen restarts. The logo goes
 * from the gallery pick into img_logo, and send_category later turns whatever img_logo draws into
 * the uploaded image bytes. Saving validates first, then calls send_category, whose network
 * callback returns to the UI thread to report the result and clear the fields.
 */
package com.obrefen.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AddCategoryActivity extends AppCompatActivity {
    TextView category_name_tv;
    Spinner category_spinner;
    List<String> category_name_list;
    List<String> category_id_list;
    ImageView img_logo, image_logo;
    RelativeLayout linear_category;
    /**
     * Static, so a value survives across instances of this screen for the life of the process.
     * Nothing in this class assigns them; onRestart reads them, and save_image uses category_id as
     * the parent.
     */
    public static String category_id, category_name;
    EditText category_name_ar, category_name_en, category_name_hw;
    CheckBox check_box;
    boolean image_status = true;
    /**
     * Request code for the gallery pick; onActivityResult only accepts a result carrying this
     * value.
     */
    private int logo = 929;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        category_name_list = new ArrayList<>();
        category_id_list = new ArrayList<>();

        category_name_tv = (TextView) findViewById(R.id.category_name_tv);
        category_spinner = (Spinner) findViewById(R.id.category_spinner);

        category_name_ar = (EditText) findViewById(R.id.category_name_ar);
        category_name_en = (EditText) findViewById(R.id.category_name_en);
        category_name_hw = (EditText) findViewById(R.id.category_name_hw);
        check_box = (CheckBox) findViewById(R.id.check_box);
        linear_category = (RelativeLayout) findViewById(R.id.linear_category);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        image_logo = (ImageView) findViewById(R.id.image_logo);

        // The listener only changes visibility. save_image reads the checkbox state again to
        // decide whether a parent is required.
        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linear_category.setVisibility(View.VISIBLE);
                } else {
                    linear_category.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this activity comes back from the stopped state, such as after
        // another screen finishes. If either static value is null, the label keeps its old text.
        if (category_id != null && category_name != null) {
            category_name_tv.setText(category_name);
        }
    }

    public void click_back(View view) {
        finish();
    }

    public void add_logo(View view) {
        // When permission is missing, API 23 and above get a runtime request with code 100, and
        // the picker opens from onRequestPermissionsResult; below 23 this tap does nothing.
        int permissionCheck = ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, logo);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is applied. A cancelled picker returns RESULT_CANCELED
        // and leaves the current logo and placeholder as they were.
        if (requestCode == logo && resultCode == RESULT_OK && null != data) {
            image_status = true;
            Uri selectedImage = data.getData();
            // The picked image replaces the placeholder image_logo and is what byte_array reads
            // when the form is sent.
            img_logo.setImageURI(selectedImage);
            img_logo.setVisibility(View.VISIBLE);
            image_logo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial, an empty result array or any request code other than 100 falls to the else
        // branch and shows the toast.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, logo);
        } else {
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
        }
    }

    public void save_image(View view) {
        // Checks run in order and stop at the first empty field, so each tap shows one error. For
        // example, with Arabic and English both empty, only the Arabic field is marked.
        if (category_name_ar.getText().length() < 1) {
            category_name_ar.setError("قم بكتابة إسم القسم بالعربية !");
        } else if (category_name_en.getText().length() < 1) {
            category_name_en.setError("قم بكتابة اسم القسم باللغة الإنجليزية");
        } else if (category_name_hw.getText().length() < 1) {
            category_name_hw.setError("قم بكتابة اسم القسم باللغة العبرية");
        } else {
            // A subcategory sends the chosen parent id with is_top "0", and is refused until a
            // parent is chosen. A top-level category sends top_id "0" with is_top "1".
            if (check_box.isChecked() && category_id == null) {
                Toast.makeText(this, "الرجاء إختيار القسم !", Toast.LENGTH_SHORT).show();
            } else if (check_box.isChecked()) {
                send_category(category_id, "0");
            } else {
                send_category("0", "1");
            }
        }


    }

    void send_category(String top_id, String is_main) {
        // A new client is built on every send, with connect, write and read timeouts of 9999
        // seconds each.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // The image part is always added, built from whatever img_logo currently draws, whether or
        // not a logo was picked. The bytes are PNG, declared with media type text/plain.
        builder.addFormDataPart("image", "IMG_.jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_logo)));

        builder.addFormDataPart("name_ar", category_name_ar.getText().toString())
                .addFormDataPart("name_en", category_name_en.getText().toString())
                .addFormDataPart("top_id", top_id)
                .addFormDataPart("is_top", is_main)
                .addFormDataPart("name_hw", category_name_hw.getText().toString())
        ;

        RequestBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_ADD_CATEGORY)
                .post(formBody)
                .build();

        // enqueue runs the call off the main thread, so both callbacks go through runOnUiThread
        // before touching views or showing toasts.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Something went wrong
                AddCategoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Concatenating with "" turns a null exception message into the text
                        // "null" instead of throwing.
                        Toast.makeText(AddCategoryActivity.this.getBaseContext(),
                                "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before the success check; a non-2xx
                // response is then dropped with no message.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {

                    AddCategoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("anas123", myresponse);

                            try {
                                JSONObject json = new JSONObject(myresponse);
                                if (json.has("status")) {
                                    // Only status "true" clears the three name fields; the logo,
                                    // checkbox and chosen parent are left as they are. A missing
                                    // status or unparseable JSON gives no message beyond the stack
                                    // trace.
                                    if (json.getString("status").equals("true")) {
                                        Toast.makeText(AddCategoryActivity.this.getBaseContext(), "تم اضافة القسم بنجاح", Toast.LENGTH_SHORT).show();
                                        category_name_ar.setText("");
                                        category_name_en.setText("");
                                        category_name_hw.setText("");
                                    } else {

                                        Toast.makeText(AddCategoryActivity.this, "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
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

    // convert the image view's drawing cache to a byte array
    byte[] byte_array(ImageView view) {
        // buildDrawingCache renders the view into a bitmap and compress writes it as PNG, which is
        // lossless, so the quality value 50 has no effect.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        view.buildDrawingCache();
        view.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 50, stream);
        return stream.toByteArray();
    }

    public void select_category(View view) {
        // Passes the extra sub_category "no"; this screen reads the choice only from the static
        // fields, in onRestart.
        Intent i = new Intent(this, SelectCategoryAdmin.class);
        i.putExtra("sub_category","no");
        startActivity(i);
    }
}
