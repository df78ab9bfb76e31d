/*
 * Lets the user edit an existing product and send the changes to the server. onCreate fills the
 * name and price from the intent extras, then starts two asynchronous requests: getOptions fills
 * the option spinner, and getProduct fills the remaining fields and loads the product's server
 * images through Picasso into images_list. The user can add photos from the camera (open_camera,
 * then createImageFile, then onActivityResult) or open a separate gallery screen. publish
 * validates the form and calls req, which re-encodes every entry of images_list as JPEG and posts
 * everything as one multipart form, closing the screen when the server answers with status "true".
 * The spinner listeners, the server callbacks and req share the fields type, wight, category_id,
 * category_name and images_list.
 */
package com.obrefen.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.MenuInflater;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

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

public class EditProductActivity extends MasterActivity {
    /**
     * Request code for the single combined camera and storage permission prompt raised by
     * checkAndRequestPermissions.
     */
    private int REQUEST_ID_MULTIPLE_PERMISSIONS = 772;

    /**
     * Content URI for the camera output file. open_camera sets it from the new file, and
     * onActivityResult rebuilds it from the stored path.
     */
    public static Uri photoURI;
    public static final int REQUEST_TAKE_PHOTO = 4;
    /**
     * createImageFile also writes this path to the default SharedPreferences, and onActivityResult
     * reads it back from there. The stored copy survives if the process is killed while the camera
     * app is in front, which would reset this static to null.
     */
    public static String currentPhotoPath;

    /**
     * onActivityResult compares requestCode with this value; a successful result with it is added
     * to images_list as a "video" entry holding the returned URI.
     */
    public static int rQ = 19;

    public static ImageView image_view;
    public static RecyclerView recycler_view_images;
    /**
     * Static, so other classes can reach it and it outlives this instance; onCreate replaces it
     * with a fresh list each time the screen is created, and req uploads every entry.
     */
    public static List<ImagesModel> images_list;
    public static ImagesAdapter images_adapter;
    public static RecyclerView.LayoutManager mLayoutManager;
    /**
     * The Picasso targets of the product's server images, kept here because Picasso holds them
     * only weakly.
     */
    List<Target> targets = new ArrayList<>();
    Spinner type_spinner;
    Spinner weight_spinner;
    TextView category_name_tv;

    /**
     * Labels shown in type_spinner, filled only by options_json; option_ids holds the matching ids
     * at the same positions.
     */
    List<String> option_list;
    /**
     * The option id of each option_list entry, at the same position: "0" for the local entry.
     */
    List<String> option_ids;
    /**
     * Rebuilt from images_list at the start of each req call; each entry pairs JPEG bytes with a
     * generated file name.
     */
    List<bytess> bytes;
    ProgressDialog dialog;
    EditText product_name;
    EditText price;
    EditText description;
    EditText qty;
    RadioButton males, females, all;
    /**
     * Either "small" or "big", sent as "weight"; it follows weight_spinner position 0 or 1, and
     * getProduct selects the position matching the saved value.
     */
    String wight = "small";
    /**
     * Sent as "option_id": the id of the option chosen in the spinner, 0 for the local entry that
     * options_json adds first.
     */
    int type = 0;
    /**
     * Static, so other code can set these while the screen is stopped; onRestart shows
     * category_name again, and publish refuses to send while either is null.
     */
    public static String category_id;
    public static String category_name;
    /**
     * The launching intent must carry extras: "name" and "price" fill the fields before the server
     * answers, and "id" picks the product for getProduct and req.
     */
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        super.init();

        extras = getIntent().getExtras();

        bytes = new ArrayList<>();

        // The dialog is created and hidden at once so that req and its callbacks can show and hide
        // the same instance later.
        dialog = ProgressDialog.show(EditProductActivity.this, "",
                "جاري الإرسال ، إنتظر لحظة . . .", true);
        dialog.hide();

        recycler_view_images = (RecyclerView) findViewById(R.id.recycler_view_images);
        type_spinner = (Spinner) findViewById(R.id.type_spinner);
        weight_spinner = (Spinner) findViewById(R.id.weight_spinner);
        females = (RadioButton) findViewById(R.id.females);
        all = (RadioButton) findViewById(R.id.all);
        males = (RadioButton) findViewById(R.id.males);
        product_name = (EditText) findViewById(R.id.product_name);
        price = (EditText) findViewById(R.id.price);
        qty = (EditText) findViewById(R.id.qty);
        description = (EditText) findViewById(R.id.description);
        category_name_tv = (TextView) findViewById(R.id.category_name_tv);

        // These lists are created before the adapter and before the requests start, because the
        // adapter and every callback work on these same instances.
        images_list = new ArrayList<>();
        option_list = new ArrayList<>();
        option_ids = new ArrayList<>();

        recycler_view_images.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getBaseContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recycler_view_images.setLayoutManager(mLayoutManager);
        // The adapter holds this same list object, so later add calls followed by
        // notifyDataSetChanged show up without setting a new adapter. The cast holds because
        // images_list was just created as an ArrayList.
        images_adapter = new ImagesAdapter(getBaseContext(), (ArrayList<ImagesModel>) images_list);
        recycler_view_images.setAdapter(images_adapter);

        product_name.setText(extras.getString("name", ""));
        price.setText(extras.getString("price", ""));

        // Position 0 maps to "small" and position 1 to "big" in the listener below; getProduct
        // uses the same positions.
        String[] items = new String[]{"وزن خفيف", "وزن ثقيل"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weight_spinner.setAdapter(adapter);

        weight_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 0) {
                    wight = "small";
                } else if (position == 1) {
                    wight = "big";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                wight = "small";
            }
        });

        // type is the product's saved option type (getProduct) until the user picks an item.
        type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // option_ids is parallel to the spinner's items, so the position gives the id;
                // with ids "0", "5", "9", choosing position 2 sets type to 9. setSelection calls
                // from options_json and getProduct also arrive here, so a saved id that is missing
                // from the options falls back to position 0 and type becomes 0.
                type = Integer.parseInt(option_ids.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                type = 0;
            }
        });


        // Both requests run at the same time and may finish in either order. Each one selects the
        // spinner item whose id matches type, so whichever finishes last leaves the saved option
        // selected.
        getOptions();

        getProduct();
    }

    /**
     * Shows the menu only when both permissions are already granted; otherwise this tap only
     * raises the permission prompt, and the user has to tap again afterwards.
     */
    public void add_images(View view) {
        if (checkAndRequestPermissions()) {
            PopupMenu popup = new PopupMenu(EditProductActivity.this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.add_images_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.camera) {
                        // The base context is used for the camera intent's package lookup, the
                        // FileProvider URI and the app's external pictures folder.
                        open_camera(getBaseContext());
                    } else if (item.getItemId() == R.id.gallery) {
                        Intent myIntent = new Intent(getBaseContext(),
                                GalleryEditActivity.class);
                        // Started without a request code, so nothing comes back through
                        // onActivityResult for this path.
                        startActivity(myIntent);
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
        // Refreshes the category label whenever the screen returns to the foreground, since the
        // static category fields may have changed while it was stopped.
        if (category_id != null && category_name != null) {
            category_name_tv.setText(category_name);
        }
    }

    /**
     * Returns true only when CAMERA and WRITE_EXTERNAL_STORAGE are both granted already. Otherwise
     * it requests only the missing one or two permissions and returns false without waiting for
     * the answer.
     */
    private boolean checkAndRequestPermissions() {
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
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    public void select_category(View view) {
        // The "sub_category" extra is set to "no" for the category picker.
        startActivity(new Intent(this, SelectCategory.class).putExtra("sub_category", "no"));
    }

    /**
     * gender is "male", "female" or "all", as chosen in publish. The dialog stays shown until one
     * of the network callbacks hides it.
     */
    void req(String gender) throws IOException {
        Toast.makeText(this, "" + extras.getString("id"), Toast.LENGTH_SHORT).show();
        dialog.show();
        bytes.clear();
        if (images_list.size() > 0) {
            for (ImagesModel image : images_list) {
                // Each name is the current time in seconds followed by a random number from 0 to
                // 8999. Images encoded within the same second share the time part, so only the
                // random suffix tells their names apart.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                Random rand = new Random();

                timeStamp += rand.nextInt(9000);

                //Convert bitmap to byte array
                Bitmap bitmap = image.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                bytess bytess = new bytess();
                bytess.setBytes(byteArray);
                bytess.setName(timeStamp);
                bytes.add(bytess);
            }
        }
        // A new client is built for every call, with very long connect, write and read timeouts.
        OkHttpClient c = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipart_builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Each image becomes its own "image[]" part whose file name is "IMG_" plus the generated
        // name plus ".jpg".
        for (int i = 0; i < bytes.size(); i++) {
            multipart_builder.addFormDataPart("image[]", "IMG_" + bytes.get(i).getName() + ".jpg",
                    RequestBody.create(
                            MediaType.parse("text/plain"),
                            bytes.get(i).getBytes()));
        }

        // publish calls req only when category_id is non-null, so this part always gets a value
        // here.
        multipart_builder.addFormDataPart("category_id", category_id)
                .addFormDataPart("name", product_name.getText().toString())
                .addFormDataPart("description", description.getText().toString())
                .addFormDataPart("gender", gender)
                .addFormDataPart("weight", wight)
                .addFormDataPart("qty", qty.getText().toString())
                .addFormDataPart("option_id", "" + type)
                .addFormDataPart("product_id", extras.getString("id", "-1"))
                .addFormDataPart("price", price.getText().toString());

        RequestBody formBody = multipart_builder
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_EDIT_PRODUCT)
                .post(formBody)
                .build();

        // enqueue runs the call on an OkHttp background thread; each callback moves to the UI
        // thread with runOnUiThread before it touches the dialog, views or toasts.
        c.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the background thread, before moving to the UI thread,
                // because string() does network I/O. It is final so the Runnable can capture it.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Log.d("editlog123", myresponse);
                            try {
                                JSONObject main_object = new JSONObject(myresponse);
                                if (main_object.has("status")) {
                                    // Only a "status" that reads as "true" closes the screen;
                                    // getString also turns a JSON boolean true into "true". Any
                                    // other status, or a response without JSON, just hides the
                                    // dialog and leaves the form open.
                                    if (main_object.getString("status").equals("true")) {
                                        Toast.makeText(getBaseContext(), "تم تعديل المنتجك بنجاح", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // For a response with an error status the body is only logged; the user sees
                    // the dialog close with no message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                            Log.d("editlog1233", myresponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: category chosen, at least one image,
     * then non-empty name, price and description, then a target group. qty is not checked and may
     * be sent empty.
     */
    public void publish(View view) throws IOException {
        if (category_id != null && category_name != null) {
            if (images_list.size() == 0) {
                Toast.makeText(EditProductActivity.this, "الرجاء اضافة صور للمنتج !", Toast.LENGTH_SHORT).show();
            } else if (product_name.getText().length() == 0) {
                product_name.setError("الرجاء كتابة إسم المنتج !");
            } else if (price.getText().length() == 0) {
                price.setError("الرجاء كتابة السعر !");
            } else if (description.getText().length() == 0) {
                description.setError("الرجاء كتابة نبذة بسيطة عن المنتج !");
            } else if (males.isChecked() == false && females.isChecked() == false && all.isChecked() == false) {
                Toast.makeText(EditProductActivity.this, "الرجاء إختيار الفئة المستهدفة !", Toast.LENGTH_SHORT).show();
            } else if (males.isChecked()) {
                req("male");
            } else if (females.isChecked()) {
                req("female");
            } else if (all.isChecked()) {
                req("all");
            }
        } else {
            Toast.makeText(EditProductActivity.this, "الرجاء إختيار القسم !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == rQ && resultCode == RESULT_OK) {
            ImagesModel image = new ImagesModel();
            image.setType("video");
            image.setVideo_uri(data.getData());
            images_list.add(image);
            images_adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The path comes from preferences, not from the static field, so it is still found if
            // the activity was recreated while the camera app was open.
            currentPhotoPath = PreferenceManager.getDefaultSharedPreferences(this).getString("currentPhotoPath", "");
            File f = new File(currentPhotoPath);
            // It uses the same authority as open_camera, so the app's own content resolver can
            // open the file the camera wrote.
            photoURI = FileProvider.getUriForFile(this, "com.obrefen.app.fileprovider", f);

            try {
                // The photo is loaded at full size, and that bitmap is later JPEG-encoded by req.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoURI);
                ImagesModel img = new ImagesModel();
                img.setBitmap(bitmap);
                img.setType("image");
                images_list.add(img);
                images_adapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no app can handle the capture intent. Any exception while preparing or
     * starting the intent ends in a toast rather than a crash.
     */
    public void open_camera(Context context) {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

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
                    // The camera app gets a FileProvider content URI and writes the photo into the
                    // file at that URI. The photo reaches this activity only by reading that file
                    // in onActivityResult.
                    photoURI = FileProvider.getUriForFile(context, "com.obrefen.app.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "open_camera : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates an empty, uniquely named ".jpg" file under the app's external Pictures folder.
     * createTempFile adds random digits after the "JPEG_<timestamp>_" prefix. On any exception it
     * shows a toast and returns null, which open_camera treats as "no file" and skips the camera.
     */
    public File createImageFile(Context context) throws IOException {
        try {

            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Keep the path so onActivityResult can read the photo back
            currentPhotoPath = image.getAbsolutePath();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("currentPhotoPath", currentPhotoPath);
            // commit writes synchronously, so the path is stored before the camera app starts.
            editor.commit();

            return image;
        } catch (Exception e) {
            Toast.makeText(context, "createImageFile : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }


    /**
     * Fetches the option list with a GET request and parses it on the UI thread through
     * options_json. Error responses are ignored, leaving the spinner empty and type unchanged.
     */
    void getOptions() {
        OkHttpClient c = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_OPTIONS)
                .build();

        c.newCall(request).enqueue(new Callback() {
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
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories", myresponse);

                            options_json(myresponse);

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Expects a JSON array of objects that each have "id" and "note". The local entry always sits
     * at index 0, ahead of the server entries. The lists are never cleared, so a second call would
     * append duplicates.
     */
    void options_json(String response) {
        try {
            JSONArray main_array = new JSONArray(response);

            option_list.add("غير ذلك");
            option_ids.add("0");

            for (int x = 0; x < main_array.length(); x++) {
                JSONObject option = main_array.getJSONObject(x);
                option_list.add(option.getString("note"));
                option_ids.add(option.getString("id"));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item_text, option_list);

            // Drop down layout style
            adapter.setDropDownViewResource(R.layout.spinner_item);
            // attaching data adapter to spinner
            type_spinner.setAdapter(adapter);
            // Selects the item whose id equals the current type; indexOf returns -1 when the id is
            // absent, and Math.max turns that into position 0.
            type_spinner.setSelection(Math.max(option_ids.indexOf("" + type), 0));

            for (int i = 0; i < option_list.size(); i++) {
                Log.d("dddkd", option_list.get(i) + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(EditProductActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the saved product with a GET request to the product URL followed by "/" and the "id"
     * extra. Each field is filled only if its key is present, so missing keys keep the values from
     * the intent or the layout.
     */
    void getProduct() {
        Toast.makeText(this, "" + extras.getString("id"), Toast.LENGTH_SHORT).show();
        OkHttpClient c = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PRODUCT + "/" + extras.getString("id"))
                .build();

        c.newCall(request).enqueue(new Callback() {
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
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("sksls", myresponse);
                            try {
                                JSONObject main_object = new JSONObject(myresponse);
                                if (main_object.has("product")) {
                                    Toast.makeText(EditProductActivity.this, "ddd", Toast.LENGTH_SHORT).show();
                                    // Reading "product" with getString and parsing it again
                                    // accepts both a nested object and a string that holds JSON.
                                    JSONObject product = new JSONObject(main_object.getString("product"));

                                    if (product.has("name"))
                                        product_name.setText(product.getString("name"));
                                    if (product.has("description"))
                                        description.setText(product.getString("description"));
                                    if (product.has("price"))
                                        price.setText(product.getString("price"));
                                    if (product.has("gender")) {
                                        if (product.getString("gender").equals("all")) {
                                            all.setChecked(true);
                                        } else if (product.getString("gender").equals("male")) {
                                            males.setChecked(true);
                                        } else if (product.getString("gender").equals("female")) {
                                            females.setChecked(true);
                                        }
                                    }
                                    if (product.has("qty"))
                                        qty.setText(product.getString("qty"));
                                    if (product.has("weight")) {
                                        // Any weight other than "small" selects position 1, "big".
                                        if (product.getString("weight").equals("small"))
                                            weight_spinner.setSelection(0);
                                        else
                                            weight_spinner.setSelection(1);
                                    }
                                    // Setting the static category fields lets publish pass its
                                    // category check without the user opening the category picker.
                                    if (product.has("category")) {
                                        category_name = product.getString("category");
                                        category_name_tv.setText(product.getString("category"));
                                    }
                                    if (product.has("category_id")) {
                                        category_id = product.getString("category_id");
                                    }
                                    if (product.has("option_id")) {
                                        type = Integer.parseInt(product.getString("option_id"));
                                        // Setting type first matters: if the options have already
                                        // loaded, this selects the saved option at once; if not,
                                        // options_json makes the same lookup when they arrive.
                                        type_spinner.setSelection(Math.max(option_ids.indexOf("" + type), 0));
                                    }
                                }
                                if (main_object.has("images")) {
                                    // "images" is read the same way as "product", so it may be a
                                    // real array or a string holding one. Entries without "name"
                                    // are skipped.
                                    JSONArray images = new JSONArray(main_object.getString("images"));

                                    for (int i = 0; i < images.length(); i++) {
                                        JSONObject data = images.getJSONObject(i);
                                        Log.d("imageeee", AppConfig.URL_GET_IMAGE + data.optString("name"));

                                        if (data.has("name")) {
                                            try {
                                                // Loads are asynchronous. Picasso calls
                                                // onBitmapLoaded on the main thread, and images are
                                                // appended in the order they finish, which need not
                                                // match server order. Picasso holds a target only
                                                // weakly, so targets keeps each one for this screen.
                                                Target target = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                        ImagesModel img = new ImagesModel();
                                                        img.setBitmap(bitmap);
                                                        img.setType("image");
                                                        images_list.add(img);
                                                        images_adapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Drawable errorDrawable) {
                                                        Log.d("data111111", "" + "failed");
                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                    }
                                                };
                                                targets.add(target);
                                                // Each image URL is URL_GET_IMAGE followed by the
                                                // entry's "name".
                                                Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE + data.getString("name")).into(target);
                                            } catch (Exception e) {
                                                Toast.makeText(EditProductActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                    // This runs before any of the loads finish; each
                                    // onBitmapLoaded call notifies the adapter again when its
                                    // bitmap arrives.
                                    images_adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("sksls", myresponse);
                        }
                    });
                }
            }
        });
    }
}
