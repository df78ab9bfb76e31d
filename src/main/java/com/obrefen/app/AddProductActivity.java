/*
 * Collects a new product's photos, category, name, price, quantity, description, weight, target
 * gender and option, then posts them all as one multipart form to the add-product URL. Camera
 * photos go through a FileProvider file whose path is kept in default SharedPreferences, and each
 * result is added to the static images_list that the horizontal RecyclerView shows through
 * images_adapter; because both are static, CameraActivity appends to them directly. At start
 * getOptions loads the type spinner's choices, options_json fills the parallel option_list and
 * option_ids, and the spinner listener turns the chosen position into type. publish checks the
 * fields in a fixed order and calls req, which encodes each image as JPEG and sends the request on
 * OkHttp's background thread, returning to the UI thread to show the outcome.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.ImagesAdapter;
import com.obrefen.app.Models.ImagesModel;
import com.obrefen.app.Models.bytess;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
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

public class AddProductActivity extends MasterActivity {
    /**
     * These static fields are reassigned by each onCreate, so other activities that reach them
     * through the class always see the most recently created instance's list, adapter and views.
     */
    public static RecyclerView recycler_view_images;
    public static RecyclerView.LayoutManager mLayoutManager;
    public static ImagesAdapter images_adapter;
    public static List<ImagesModel> images_list;
    /**
     * Request code passed with the permission request; a call that has to request permissions
     * shows no menu, so add_images must be called again once they are granted.
     */
    private int REQUEST_ID_MULTIPLE_PERMISSIONS = 772;
    /**
     * Request code that onActivityResult treats as a picked video, storing the returned Uri
     * instead of a bitmap.
     */
    public static int rQ = 19;
    public static ImageView image_view;
    /**
     * Request code for the camera intent sent by open_camera and matched in onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 4;
    /**
     * Also saved in default SharedPreferences under "currentPhotoPath", and the result handler
     * reads it back from there rather than trusting this static value.
     */
    public static String currentPhotoPath;
    public static Uri photoURI;
    public static String category_id , category_name ;
    TextView category_name_tv ;
    EditText product_name , price ;
    /**
     * Sent as the "weight" form field; holds "small" or "big", following the weight spinner
     * position.
     */
    String wight = "small";
    RadioButton males , females , all ;
    Spinner type_spinner , weight_spinner;
    /**
     * The id of the option chosen in the type spinner, read from the options JSON; 0 for the fixed
     * first entry added in options_json.
     */
    int type = 0;
    List<String> option_list;
    /**
     * The option id of each option_list entry, at the same position.
     */
    List<String> option_ids;
    /**
     * Filled by req, which clears it first, so a publish after a failed one sends each image once.
     */
    List<com.obrefen.app.Models.bytess> bytes;
    EditText qty , description ;

    /**
     * One dialog instance for the whole activity: created in onCreate, shown by req and hidden on
     * every response path.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        super.init();
        bytes = new ArrayList<>();
        // Showing and then hiding at once leaves a ready dialog that req can simply show again.
        dialog = ProgressDialog.show(this, "",
                "جاري الإرسال ، إنتظر لحظة . . .", true);
        dialog.hide();
        recycler_view_images = (RecyclerView)findViewById(R.id.recycler_view_images);
        type_spinner = (Spinner)findViewById(R.id.type_spinner);
        weight_spinner = (Spinner)findViewById(R.id.weight_spinner);
        females = (RadioButton)findViewById(R.id.females);
        all = (RadioButton)findViewById(R.id.all);
        males = (RadioButton)findViewById(R.id.males);
        product_name = (EditText)findViewById(R.id.product_name);
        price = (EditText)findViewById(R.id.price);
        qty = (EditText)findViewById(R.id.qty);
        description = (EditText)findViewById(R.id.description);
        category_name_tv = (TextView)findViewById(R.id.category_name_tv);
        images_list = new ArrayList<>();
        option_list = new ArrayList<>();
        option_ids = new ArrayList<>();
        recycler_view_images.setHasFixedSize(true);
        // Images are laid out in a single horizontal row.
        mLayoutManager = new LinearLayoutManager(getBaseContext() , LinearLayoutManager.HORIZONTAL, false);
        recycler_view_images.setLayoutManager(mLayoutManager);
        // The cast works because images_list is created as an ArrayList just above; the adapter
        // holds this same list, so later adds only need notifyDataSetChanged.
        images_adapter = new ImagesAdapter(getBaseContext(),(ArrayList<ImagesModel>) images_list);
        recycler_view_images.setAdapter(images_adapter);
        // List For Weight
        String[] weights = { "وزن خفيف" , "وزن ثقيل" };
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, weights);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        weight_spinner.setAdapter(dataAdapter);

        weight_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the order of the weights array: 0 is the light entry, 1 the
                // heavy one.
                if(position == 0){
                    wight = "small";
                }
                else if(position == 1){
                    wight = "big";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                wight = "small";
            }
        });

        // List For Type Spinner
        type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // option_ids is parallel to the spinner's entries, so the position maps straight
                // to an id; for example, a response of one object with id "7" gives option_ids
                // ["0","7"], and position 1 sets type to 7. A non-numeric id makes parseInt throw
                // NumberFormatException.
                type = Integer.parseInt(option_ids.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                type = 0 ;
            }
        });

        // Load the options shown in the type spinner
        getOptions();
    }

    public void add_images(View view){
        // False means a permission dialog was just requested, and the menu is not shown on this
        // call.
        boolean result = checkAndRequestPermissions();
        if(result){
            PopupMenu popup = new PopupMenu(this, view);
            popup.getMenuInflater().inflate(R.menu.add_images_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.camera){
                        // Takes a photo through the system camera, or CameraActivity when no
                        // camera app resolves.
                        open_camera(getBaseContext());
                    }
                    else if(item.getItemId() == R.id.gallery){
                        // Opens GalleryActivity with a plain startActivity, so no result comes
                        // back to onActivityResult.
                        Intent i = new Intent(getBaseContext(), GalleryActivity.class);
                        startActivity(i);
                    }
                return true;
                }
            });

            popup.show();

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on return from another activity, such as the category screen opened by
        // select_category, and updates the label only when both static category fields are set.
        if(category_id != null && category_name != null){
            category_name_tv.setText(category_name); // Change Name Of the Product Category
        }
    }

    /**
     * Checks CAMERA and WRITE_EXTERNAL_STORAGE, asks for just the missing ones in a single
     * request, and returns true only when both were already granted.
     */
    private  boolean checkAndRequestPermissions() {
        int storage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    public void select_category(View view){
        Intent i = new Intent(AddProductActivity.this , SelectCategory.class);
        // Passes "sub_category" as "no" to the category screen.
        i.putExtra("sub_category","no");
        startActivity(i);
    }
    ///////////////////////////////////////

    void req (String gender)throws IOException{
        // Called only from publish on the UI thread; the progress dialog stays up until a callback
        // hides it, and those callbacks run on an OkHttp thread, so each UI change is posted
        // through runOnUiThread.
        dialog.show();
        bytes.clear();
        // Send Request of the Add Product
        if(images_list.size() > 0){
            for(ImagesModel d : images_list){
                // Part name is the timestamp followed directly by a random number from 0 to 8999,
                // so two images encoded in the same second get distinct names unless the random
                // numbers match.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss" , Locale.ENGLISH).
                        format(new Date());
                Random generator = new Random();
                int n = generator.nextInt(9000);
                String new_name = timeStamp + n ;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG at maximum quality, so the upload size grows with the
                // bitmap's resolution.
                d.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                bytess b= new bytess();
                b.setBytes(stream.toByteArray());
                b.setName(new_name);
                bytes.add(b);

            }
        }

        // Shared Preference Object ;
        SharedPreferences user_data;
        user_data= getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // Falls back to "0" when no store_id has been saved.
        String store_id = user_data.getString("store_id","0");

        // A new client with very long timeouts is built for each request rather than shared.
        OkHttpClient okHttpClient= new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999,TimeUnit.SECONDS)
                .readTimeout(9999,TimeUnit.SECONDS)
                .build();
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for( int i = 0 ; i < bytes.size() ; i++){
            // Every image uses the same "image[]" field name, so the images arrive as repeated
            // parts of one array field, each named "IMG_<name>.jpg".
            mb.addFormDataPart("image[]","IMG_" +bytes.get(i).getName()+".jpg"
                    , RequestBody.create(MediaType.parse("text/plain"),bytes.get(i).getBytes()));
        }
        // publish calls req only after checking that category_id is non-null.
        mb.addFormDataPart("category_id",category_id)
                .addFormDataPart("store_id",store_id)
                .addFormDataPart("name",product_name.getText().toString())
                .addFormDataPart("description",description.getText().toString())
                .addFormDataPart("gender",gender)
                .addFormDataPart("weight",wight)
                .addFormDataPart("qty",qty.getText().toString())
                .addFormDataPart("option_id",""+type) // get from the options
                .addFormDataPart("price",price.getText().toString());

        RequestBody body = mb.build();
        Request request = new Request.Builder().url(AppConfig.URL_ADD_PRODUCT).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        Toast.makeText(getBaseContext(), "" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before the status check, so it is consumed on the background
                // thread in both branches.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Log.d("anas123", myresponse);
                            try {
                                JSONObject old_json_object = new JSONObject(myresponse);
                                // Only a "status" of "true" shows the success toast and finishes
                                // the activity; a missing or different status leaves the form open
                                // with the dialog hidden, and unparsable JSON is only printed.
                                if (old_json_object.has("status")) {
                                    String status = old_json_object.getString("status");
                                    if (status.equals("true")) {
                                        Toast.makeText(AddProductActivity.this,
                                                "تم إضافة منتجك بنجاح", Toast.LENGTH_SHORT).show();
                                        finish();
                                } // After if status is "true" ;
                                } // After If Status ;
                            }// After Try ;

                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } // After Run ..
                    }); // After Run On ..
                }// After the If  [Correct Send Data To the Server ..];
                else{ // IF Not Success ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Toast.makeText(getBaseContext(), "حصلت مشكلة أثناء جلب البيانات ، حاول فيما بعد !",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    } // END METHOD ;

    /**
     * Checks run in order: category, at least one image, name, price, description, then a gender
     * button. The first failure shows a toast or a field error and stops; when several radio
     * buttons read as checked, males wins over females and females over all.
     */
    public void publish(View view) throws IOException {
        if(category_id != null && category_name != null){
            // Condition For All Method
            if(images_list.size() == 0){
                Toast.makeText(AddProductActivity.this,
                        "الرجاء اضافة صور للمنتج !", Toast.LENGTH_SHORT).show();
            }
          else if (product_name.getText().length() == 0){
                product_name.setError("الرجاء كتابة إسم المنتج !");
            }
            else if (price.getText().length() == 0){
                price.setError("الرجاء كتابة السعر !");
            }
            else if (description.getText().length() == 0){
                description.setError("الرجاء كتابة نبذة بسيطة عن المنتج !");
            }
            else if((!males.isChecked()) && (!females.isChecked()) && (!all.isChecked())){
                Toast.makeText(AddProductActivity.this,
                        "الرجاء إختيار الفئة المستهدفة !", Toast.LENGTH_SHORT).show();
            }
            // After Fail Condition
            // Summary or Ready To Publish

            else if(males.isChecked()){
                req("male");
            }
            else if(females.isChecked()){
                req("female");
            }
            else if(all.isChecked()){
                req("all");
            }

        } else {
            Toast.makeText(AddProductActivity.this,
                    "الرجاء إختيار القسم !", Toast.LENGTH_SHORT).show();
        }
    } // After Publish Method

    ///////////////////////////////////////
    /////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Video results keep only the returned Uri and get type "video".
        if(requestCode == rQ && resultCode == RESULT_OK ){
            // Picked video
            ImagesModel m = new ImagesModel();
            m.setType("video");
            m.setVideo_uri(data.getData());
            images_list.add(m);
            images_adapter.notifyDataSetChanged();
        } // After pick Video .
        else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK ){
            // Take Image Bitmap && Add To The Image List ;
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(AddProductActivity.this);
            // Reading the path from preferences keeps it available even if the process was
            // restarted while the camera app was in front, which would reset the static field.
            currentPhotoPath = sharedPreferences.getString("currentPhotoPath", "");
            // Uses the same authority as open_camera, so the Uri points at the file the camera
            // wrote into.
            photoURI = FileProvider.getUriForFile(this,
                    "com.obrefen.app.fileprovider",
                    new File(currentPhotoPath));
            Bitmap bitmap_real = null;
            try {
                // Loads the full-size photo from that file; on IOException nothing is added and
                // the trace is printed.
                bitmap_real = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoURI);
                ImagesModel m = new ImagesModel();
                m.setBitmap(bitmap_real);
                m.setType("image");
                images_list.add(m);
                images_adapter.notifyDataSetChanged();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } // After Take Picture .
    } // ACTIVITY_RESULT ...

    /////////////////////Take Photo//////////////////////////
    public void open_camera(Context context) {
        // Any exception while setting up the capture ends in a toast instead of a crash.
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no app handles ACTION_IMAGE_CAPTURE, the app's own CameraActivity opens.
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile(context);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("CAMERA", ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The content Uri hands the camera app write access to the file without
                    // exposing its raw path.
                    photoURI = FileProvider.getUriForFile(context,
                            "com.obrefen.app.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The result arrives in onActivityResult under REQUEST_TAKE_PHOTO.
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            } else startActivity(new Intent(context, CameraActivity.class));
        }
        catch(Exception ex)
        {
            Toast.makeText(context, "open_camera : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Creates an empty, uniquely named file ("JPEG_<timestamp>_<random digits>.jpg") in the app's
     * external pictures folder and records its path. Any exception shows a toast and returns null,
     * which open_camera treats as a file that was never made.
     */
    public File createImageFile(Context context) throws IOException {
        // Create an image file name
        try{
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            // getExternalFilesDir returns null when shared storage is unavailable, and
            // createTempFile then falls back to the system temp directory.
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );


            // Remember the path so the result handler can read the photo back
            currentPhotoPath = image.getAbsolutePath();


            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("currentPhotoPath", currentPhotoPath);
            // commit writes synchronously, so the path is stored before the camera intent is
            // started.
            editor.commit();

            return image;

        }
        catch(Exception ex)
        {
            Toast.makeText(context,
                    "createImageFile : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Plain GET for the option list; a successful body is handed to options_json on the UI thread,
     * a network failure shows the exception message, and a non-success status goes to fetchFailed.
     */
    void getOptions(){
        OkHttpClient okHttpClient= new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999,TimeUnit.SECONDS)
                .readTimeout(9999,TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(AppConfig.URL_GET_OPTIONS).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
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
                            Log.d("rsponseCategories", myresponse);
                            options_json(myresponse);
                        }
                    });

                }else{
                    fetchFailed(AddProductActivity.this);
                }
            }
        });
    }
    /**
     * Expects a JSON array of objects, each with "id" and "note" strings. Entry 0 is a fixed label
     * with id "0", so spinner position i stands for array element i-1, and picking it sets type to
     * that element's id.
     */
    void options_json(String json){ // Fill The Options List Of The Type Spinner ;
        try {
            JSONArray json_array = new JSONArray(json);
            // The fixed entry always comes first with id "0", keeping positions in step with
            // option_ids.
            option_list.add("غير ذلك");
            option_ids.add("0");
            for(int i = 0 ; i < json_array.length(); i++){
                JSONObject json_object = json_array.getJSONObject(i);
                option_list.add(json_object.getString("note"));
                option_ids.add(json_object.getString("id"));
            }
            // The adapter is set only after both lists are filled; attaching it normally selects
            // position 0 and runs the listener, leaving type at 0.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AddProductActivity.this
                    , R.layout.spinner_item_text, option_list);
            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
            // attaching data adapter to spinner
            type_spinner.setAdapter(dataAdapter);

            // Logs each entry, the fixed first one included.
            for(int i =0; i< option_list.size(); i++){
                Log.d("dddkd" , "" + option_list.get(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(AddProductActivity.this, "" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }



}
