/*
 * Edits a product's images and weight class. onCreate lists the product's current images, which
 * getDataImages fetches from URL_IMAGES_PRODUCT plus the "product_id" extra. It also prepares a
 * second list of images to upload, held in the public static images_list with its adapter, fills
 * the weight spinner and asks for storage permission. update_product runs req, which compresses
 * each bitmap in images_list to JPEG and posts them with the weight and product id as a multipart
 * form. The screen closes once the server answers status "true". Because images_list and its
 * adapter are static, another class can add entries for req to upload, but each onCreate replaces
 * them with fresh instances.
 */
package com.obrefen.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrefen.app.Adapters.EditImagesAdapter;
import com.obrefen.app.Adapters.ImagesAdapter;
import com.obrefen.app.Models.ImagesModel;
import com.obrefen.app.Models.ImagesProduct;
import com.obrefen.app.Models.bytess;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class EditImagesProductActivity extends AppCompatActivity {
    /**
     * Request code sent with the storage permission request in checkAndRequestPermissions.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 938;

    /**
     * Shows the images already stored for the product, which are held in mList; images_adapter_1
     * shows images_list, the images to be uploaded.
     */
    EditImagesAdapter adapter;
    public static ImagesAdapter images_adapter_1;

    public static RecyclerView recycler_view_images_product_add;
    public static RecyclerView.LayoutManager mLayoutManager1;

    /**
     * Each entry's bitmap becomes one "image[]" part when req runs.
     */
    public static List<ImagesModel> images_list;
    public static List<File> files;


    /**
     * req clears and refills this list, so a second call to req sends each image once.
     */
    List<bytess> bytes;
    RecyclerView recycler_view_images_product;
    RecyclerView.LayoutManager mLayoutManager;
    List<ImagesProduct> mList;

    Bundle b;

    Spinner spinner_wight;
    /**
     * Either "small" or "big", taken from spinner positions 0 and 1. It stays "small" when nothing
     * is selected, and req sends it as "weight".
     */
    String weight="small";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_images_product);

        b=getIntent().getExtras();
        bytes = new ArrayList<>();

        recycler_view_images_product=(RecyclerView)findViewById(R.id.recycler_view_images_product);
        recycler_view_images_product_add=(RecyclerView)findViewById(R.id.recycler_view_images_product_add);
        spinner_wight=(Spinner)findViewById(R.id.spinner_wight);


        mList = new ArrayList<>();


        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_images_product.setLayoutManager(mLayoutManager);
        recycler_view_images_product.setHasFixedSize(true);
        // The cast holds because mList was just created as an ArrayList. imagesJSON appends to
        // this same list, so the adapter sees the new rows after notifyDataSetChanged.
        adapter = new EditImagesAdapter(EditImagesProductActivity.this,(ArrayList<ImagesProduct>) mList);
        recycler_view_images_product.setAdapter(adapter);

            // Returns at once; mList is filled later on the UI thread when the response arrives.
            getDataImages();



        // These static fields get new instances on each onCreate, which drops whatever an earlier
        // instance held.
        files = new ArrayList<>();
        images_list = new ArrayList<>();

        recycler_view_images_product_add.setHasFixedSize(true);
        mLayoutManager1 = new LinearLayoutManager(this.getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recycler_view_images_product_add.setLayoutManager(mLayoutManager1);
        images_adapter_1 = new ImagesAdapter(this.getBaseContext(),(ArrayList<ImagesModel>) images_list);
        recycler_view_images_product_add.setAdapter(images_adapter_1);




        // The item order matters, because the listener maps position 0 to "small" and position 1
        // to "big".
        String[] items = new String[] {"وزن خفيف","وزن ثقيل"};
        ArrayAdapter<String> adapter_wight = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, items);
        adapter_wight
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_wight.setAdapter(adapter_wight);
        spinner_wight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               if(position==0){
                  weight="small";
               }else if(position==1){
                   weight="big";
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                 weight="small";
            }
        });



        // The result is ignored, and the screen goes on whether or not the permission is granted.
        checkAndRequestPermissions();
    }

    void req() throws IOException {
        bytes.clear();
        if (images_list.size() >0) {
            for (int p = 0; p < images_list.size(); p++) {
                // Each name is the current time to the second in yyyyMMdd_HHmmss form, followed
                // with no separator by a random number from 0 to 8999. Images named within the
                // same second differ only by that number.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                Random r = new Random();
                String name = timeStamp + r.nextInt(9000);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap bitmap_image = images_list.get(p).getBitmap();
                // Quality 100 keeps the most detail, at the cost of the largest upload.
                bitmap_image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bytess image_bytes = new bytess();
                image_bytes.setBytes(bos.toByteArray());
                image_bytes.setName(name);
                bytes.add(image_bytes);


            }
        }


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // When images_list is empty, the form carries only weight and id.
        for (int p = 0; p < bytes.size(); p++) {

            // Every part shares the field name "image[]", and each file name is "IMG_" plus the
            // generated name plus ".jpg".
            builder.addFormDataPart("image[]", "IMG_" + bytes.get(p).getName() + ".jpg", RequestBody.create(MediaType.parse("text/plain"), bytes.get(p).getBytes()));


        }

         builder.addFormDataPart("weight",weight)
        .addFormDataPart("id",b.getString("product_id","0"))
           ;


        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_EDIT_IMAGES_PRODUCT)
                .post(requestBody)
                .build();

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
                // On a 2xx response, only status "true" shows a toast and closes the screen; any
                // other status leaves the screen open with no message. A non-2xx response shows an
                // error toast.
                if (response.isSuccessful()) {
                    EditImagesProductActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("resp123", myresponse);
                            try {
                                JSONObject jsonObject = new JSONObject(myresponse);
                                if (jsonObject.has("status")) {
                                    if(jsonObject.getString("status").equals("true")){
                                        Toast.makeText(getBaseContext(),"تم تحديث البيانات",Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    EditImagesProductActivity.this.runOnUiThread(new Runnable() {
                        @Override

                        public void run() {
                            Toast.makeText(EditImagesProductActivity.this, "حصل خطأ أثناء إرسال البيانات ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    public void click_back(View view) {
        finish();
    }


    /**
     * Sends a GET for the product's images and passes the response's "images" value to imagesJSON
     * on the UI thread. A network failure shows the exception message, and a non-2xx status goes
     * to MasterActivity.fetchFailed.
     */
    void getDataImages(){
            OkHttpClient client=new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();
            Request request=new Request.Builder()
                    .url(AppConfig.URL_IMAGES_PRODUCT+b.getString("product_id"))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    EditImagesProductActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String myresponse = response.body().string();
                    if (response.isSuccessful()) {
                        EditImagesProductActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("rsponseCategories", myresponse);
                                try {
                                    JSONObject jsonObject = new JSONObject(myresponse);
                                    // getString coerces the array to its text form, which
                                    // imagesJSON then parses again.
                                    imagesJSON(jsonObject.getString("images"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }else{
                        MasterActivity.fetchFailed(EditImagesProductActivity.this);
                    }
                }
            });

    }


    /**
     * Each element needs "id", "name" and "product_id". Rows are appended, never cleared, so a
     * second call would list them twice. If element 2 lacks "name", elements 0 and 1 stay in mList
     * and the adapter is still refreshed in the catch.
     */
    void imagesJSON(final String jsonparse){
        try {
            JSONArray jsonArray = new JSONArray(jsonparse);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImagesProduct image = new ImagesProduct();
                image.setId(jsonObject.getString("id"));
                image.setName(jsonObject.getString("name"));
                image.setProduct_id(jsonObject.getString("product_id"));
                mList.add(image);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Downloads each "name" URL with a blocking HttpURLConnection, so it has to run off the main
     * thread. A failed download still adds the entry, typed "image", with no bitmap set.
     */
    void imagesActiveJSON(final String jsonparse){
        try {
            JSONArray jsonArray = new JSONArray(jsonparse);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImagesModel image = new ImagesModel();
                image.setId(jsonObject.getString("id"));
                try {

                    HttpURLConnection mHttpsURLConnection = (HttpURLConnection) new URL(jsonObject.getString("name")).openConnection();
                    mHttpsURLConnection.setDoInput(true);
                    mHttpsURLConnection.connect();
                    InputStream mInputStream = mHttpsURLConnection.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(mInputStream);
                    image.setBitmap(bmp);

                }catch (IOException e1){


                }

                image.setType("image");
                images_list.add(image);
            }
            images_adapter_1.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            images_adapter_1.notifyDataSetChanged();
        }

    }
    public void add_images(View view) {
        // Opens GalleryAddActivity; images_list is static, so entries added there appear in the
        // second list.
        startActivity(new Intent(this,GalleryAddActivity.class));
    }

    /**
     * Returns as soon as req has queued the call; the server's answer is handled later in the
     * callback.
     */
    public void update_product(View view) throws IOException {
         req();
    }

    /**
     * Asks for the storage permission that the gallery opened by add_images reads with; this
     * screen uses no camera.
     */
    private boolean checkAndRequestPermissions() {
        // Only write permission is checked. The method returns true when it is already granted,
        // and false after starting the request, whose answer arrives later.
        int storage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
