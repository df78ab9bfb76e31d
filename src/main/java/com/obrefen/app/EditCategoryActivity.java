/*
 * Lets the user edit an existing category. onCreate fills the three name fields, the logo and the
 * parent-category state from the launching Intent's extras. The user can pick a new logo from the
 * gallery after a storage permission check, and can tick a box to place the category under a
 * parent. save_image checks the names and hands off to send_category, which posts everything as a
 * multipart form. The Bundle b read in onCreate stays in use, because the save also sends its
 * "id". The public static category_id and category_name can be set from any class, and onRestart
 * shows category_name when both are non-null.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Others.AppConfig;
import com.squareup.picasso.Picasso;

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

public class EditCategoryActivity extends AppCompatActivity {
    Spinner category_spinner;
    TextView category_name_tv;
    EditText category_name_ar,category_name_en,category_name_hw;
    /**
     * The spinner listener reads category_id_list at the selected position, so its order must
     * match the spinner's items.
     */
    List<String> category_name_list;
    List<String> category_id_list;

    ImageView image_logo,img_logo;
    /**
     * Set to true in onActivityResult once a gallery image is picked; send_category uploads
     * img_logo's current pixels whatever this flag holds.
     */
    boolean image_status=false;
    /**
     * Request code for the gallery pick; onActivityResult accepts only results carrying it.
     */
    private int logo=929;
    Bundle b;
    /**
     * Shared by every instance; onCreate seeds category_id from the "top_id" extra, which falls
     * back to "0".
     */
    public static String category_id,category_name;
    CheckBox check_box;
    RelativeLayout linear_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);

        // Extras must be present, since every later read goes through b, including the "id" sent
        // on save.
        b=getIntent().getExtras();
        category_name_list=new ArrayList<>();
        category_id_list=new ArrayList<>();
        category_spinner=(Spinner)findViewById(R.id.category_spinner);
        category_name_tv=(TextView)findViewById(R.id.category_name_tv);
        category_name_ar=(EditText)findViewById(R.id.category_name_ar);
        category_name_en=(EditText)findViewById(R.id.category_name_en);
        category_name_hw=(EditText)findViewById(R.id.category_name_hw);
        check_box=(CheckBox)findViewById(R.id.check_box);
        linear_category=(RelativeLayout)findViewById(R.id.linear_category);
        img_logo=(ImageView)findViewById(R.id.img_logo);
        image_logo=(ImageView)findViewById(R.id.image_logo);

        category_name_ar.setText(b.getString("name_ar"));
        category_name_en.setText(b.getString("name_en"));
        category_name_hw.setText(b.getString("name_hw"));
        // The label shows a fixed default text when "top_ar" is absent.
        category_name_tv.setText(b.getString("top_ar","اختيار القسم"));
        // "0" stands for no parent; save_image sends this id as top_id only while the check box is
        // ticked.
        category_id= b.getString("top_id","0");

        // The stored logo is loaded into img_logo and the placeholder is hidden, so img_logo is
        // the view whose pixels are uploaded on save.
        Picasso.with(this)
                .load(AppConfig.URL_GET_IMAGE+b.getString("image"))
                .into(img_logo);
        img_logo.setVisibility(View.VISIBLE);
        image_logo.setVisibility(View.GONE);



        // The same box decides in save_image whether the chosen parent is sent or the category is
        // made top-level.
        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                  linear_category.setVisibility(View.VISIBLE);
                } else {

                  linear_category.setVisibility(View.GONE);
                }
            }
        });

        category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

              // For example, selecting position 2 sets category_id to category_id_list.get(2).
              category_id=category_id_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                 category_id =category_id_list.get(0);
            }
        });

        // This read has no default, so the launching screen must supply "top_id". A non-zero value
        // ticks the box and is used directly as the spinner position, so "3" selects item 3.
        if(b.getString("top_id").equals("0")){
            check_box.setChecked(false);
        }else {

            check_box.setChecked(true);
            linear_category.setVisibility(View.VISIBLE);
            category_spinner.setSelection(Integer.parseInt(b.getString("top_id")));
        }
    }

    public void click_back(View view) {
        finish();
    }


    /**
     * Without read permission on API 23 or later, this asks for it with code 100, and
     * onRequestPermissionsResult opens the picker once it is granted. With the permission already
     * held, the gallery opens at once.
     */
    public void add_logo(View view) {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                return;
            }

        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),logo);
        }
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data)
    {

        super.onActivityResult(requestcode, resultcode, data);
        if (requestcode == logo && resultcode == RESULT_OK && data != null)
        {
            image_status=true;
            Uri selectedImage = data.getData();
            // The picked image replaces the shown logo, and byte_array later reads it back from
            // this view for the upload.
            img_logo.setImageURI(selectedImage);
            img_logo.setVisibility(View.VISIBLE);
            image_logo.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Any other request code, a denial or an interrupted request (empty results) shows the
        // toast instead of opening the picker.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),logo);
        }
        else{
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The name fields are checked in the order ar, en, hw. Only the first empty one gets an error,
     * and nothing is sent. When all three are filled, a ticked box sends category_id with is_top
     * "0"; otherwise the parent is "0" and is_top is "1".
     */
    public void save_image(View view) {
        if(category_name_ar.getText().length()<1){
            category_name_ar.setError("قم بكتابة إسم القسم بالعربية !");
        }else if(category_name_en.getText().length()<1){
            category_name_en.setError("قم بكتابة اسم القسم باللغة الإنجليزية");
        }else if(category_name_hw.getText().length()<1){
            category_name_hw.setError("قم بكتابة اسم القسم باللغة العبرية");
        }
        else {
            if (check_box.isChecked()){
            send_category(category_id,"0");
            }else {
            send_category("0","1");
            }
        }
    }

    void send_category(String top_id,String is_top){

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder buildernn = new MultipartBody.Builder().setType(MultipartBody.FORM);


        // The logo part is always included, rendered from img_logo by byte_array, under the fixed
        // file name "IMG_.jpg".
        buildernn.addFormDataPart("image", "IMG_" + ".jpg", RequestBody.create(MediaType.parse("text/plain"), byte_array(img_logo)));

         buildernn
                 .addFormDataPart("name_ar",category_name_ar.getText().toString())
                 .addFormDataPart("name_en",category_name_en.getText().toString())
                 .addFormDataPart("top_id",top_id)
                 .addFormDataPart("is_top",is_top)
                 .addFormDataPart("category_id",b.getString("id"))
                 .addFormDataPart("name_hw",category_name_hw.getText().toString())

                ;


        RequestBody requestBody = buildernn.build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_EDIT_CATEGORY)
                .post(requestBody)
                .build();

        // The call runs on an OkHttp background thread, so each toast is posted back with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // UI updates have to run on the main thread
                final String myresponse = response.body().string();
                // A non-2xx response is read but produces no message.
                if (response.isSuccessful()) {
                    EditCategoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("resp123", myresponse);
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                // Only the string "true" counts as success, and any other value
                                // shows the failure toast. A body without "status" shows nothing,
                                // and unparseable JSON is only logged.
                                if (jsonObject.has("status")) {
                                    if(jsonObject.getString("status").equals("true")){
                                       Toast.makeText(getBaseContext(),"تم تعديل القسم بنجاح",Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(getBaseContext(),"حصل خطأ ما ، حاول فيما بعد !",Toast.LENGTH_SHORT).show();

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
    /**
     * Reads the view's current rendering through its drawing cache and compresses it to JPEG at
     * quality 100. The bytes are therefore what is on screen, not the original file.
     */
    byte[] byte_array(ImageView photo){

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        photo.buildDrawingCache();
        Bitmap bitmap= photo.getDrawingCache();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();

    }
    /**
     * Opens SelectCategoryEditActivity with "sub_category" set to "no"; when this screen comes
     * back, onRestart updates the label.
     */
    public void select_category(View view) {


        Intent intent = new Intent(this, SelectCategoryEditActivity.class);
        intent.putExtra("sub_category", "no");
         startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate always sets category_id, defaulting to "0", so in practice the label changes
        // once category_name has been set.
        if (category_id != null && category_name!= null){
            category_name_tv.setText(category_name);

        }
    }
}
