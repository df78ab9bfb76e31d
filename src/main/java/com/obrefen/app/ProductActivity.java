/*
 * Shows one product's details, image strip, related products, favorite state and size options, and
 * opens the cart and share dialogs. onCreate reads the product id from the Intent extras, sets up
 * two horizontal RecyclerViews and calls getProductDetails. That asynchronous fetch fills the text
 * views and both lists, and sets the shared fields favorite, size, pricee, image_text and
 * list_size. The click handlers later read these fields: the favorite icon calls addFavorite or
 * removeFavorite, add_cart chooses a cart dialog, and share_product passes the first image name.
 * Until the response arrives, those fields keep their initial values.
 */
package com.obrefen.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.ImagesProductAdapter;
import com.obrefen.app.Adapters.ProductsAdapter;
import com.obrefen.app.Models.ImagesProduct;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Models.SizeModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.obrefen.app.dialogs.AddPostDialog;
import com.obrefen.app.dialogs.CartDialog;
import com.obrefen.app.dialogs.CartWithOutSizeDialog;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends MasterActivity {
    TextView product_name, price, description;
    /**
     * Product images shown by images_adapter. They are appended from the "images" array of the
     * details response.
     */
    List<ImagesProduct> mList;
    /**
     * Related products shown by products_adapter. They are appended from the "related products"
     * array.
     */
    List<ProductModel> mList1;

    RecyclerView recycler_view_images_product, recycler_view_related_products;

    LinearLayoutManager mLayoutManager, mLayoutManager1;

    ProductsAdapter products_adapter;
    ImagesProductAdapter images_adapter;
    /**
     * Intent extras. Every request and dialog reads the product id from its "id" key, so the
     * activity must be started with that extra.
     */
    Bundle b;
    SpinKitView spin_kit;
    ImageView favorite_image;
    /**
     * favorite mirrors the server's favorite state and decides whether a tap adds or removes. size
     * becomes true when the response carries a product_option value other than "none", and it
     * selects the dialog in add_cart.
     */
    boolean favorite = false,
            size = false;
    /**
     * pricee is the raw price string passed to the cart dialogs, and image_text is the first
     * image's name passed to the share dialog. Both stay null until the details response sets
     * them.
     */
    String pricee = null, image_text = null;
    /**
     * Size options parsed from product_option and passed to CartDialog.
     */
    List<SizeModel> list_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        super.init();
        b = getIntent().getExtras();
        list_size = new ArrayList<>();
        product_name = (TextView) findViewById(R.id.product_name);
        spin_kit = (SpinKitView) findViewById(R.id.spin_kit);
        recycler_view_images_product = (RecyclerView) findViewById(R.id.recycler_view_images_product);
        recycler_view_related_products = (RecyclerView) findViewById(R.id.recycler_view_related_products);
        favorite_image = (ImageView) findViewById(R.id.favorite_image);

        mList = new ArrayList<>();
        mList1 = new ArrayList<>();

        price = (TextView) findViewById(R.id.price);
        description = (TextView) findViewById(R.id.description);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recycler_view_images_product.setLayoutManager(mLayoutManager);
        recycler_view_related_products.setLayoutManager(mLayoutManager1);
        recycler_view_images_product.setHasFixedSize(true);
        recycler_view_related_products.setHasFixedSize(true);
        images_adapter = new ImagesProductAdapter(this, (ArrayList<ImagesProduct>) mList);
        products_adapter = new ProductsAdapter(this, (ArrayList<ProductModel>) mList1);
        recycler_view_images_product.setAdapter(images_adapter);
        recycler_view_related_products.setAdapter(products_adapter);

        getProductDetails();

    // The choice relies on the favorite flag, which changes only after the server replies. Taps
    // made before that reply repeat the same request.
    favorite_image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        if (favorite){
            removeFavorite();
        }else {
            addFavorite();
        }

        }
    });


    }


    void getProductDetails() {
        spin_kit.setVisibility(View.VISIBLE);

        SharedPreferences preferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // The default here is null, so with no stored user the concatenated URL ends in the text
        // "null". Product id 7 then gives URL_GET_PRODUCT_DETAILS + "7/null".
        String user_id = preferences.getString("id", null);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_PRODUCT_DETAILS + b.getString("id") + "/" + user_id)
                .build();

        Log.d("url111", AppConfig.URL_GET_PRODUCT_DETAILS + b.getString("id") + "/" + user_id);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spin_kit.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Runs on an OkHttp background thread, so all parsing that touches views is posted to
            // the UI thread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check. An error status hides the spinner and
                // tells the user.
                final String myresponse = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spin_kit.setVisibility(View.GONE);
                            try {
                                JSONObject object = new JSONObject(myresponse);
                                // The details are used only when status is the string "true". Any
                                // other status just hides the spinner and leaves the views empty.
                                if (object.has("status")) {
                                    if (object.getString("status").equals("true")) {
                                        if (object.has("product")) {
                                            // getString returns the nested product object as JSON
                                            // text, and that text is parsed again here into its
                                            // own object.
                                            JSONObject object1 = new JSONObject(object.getString("product"));
                                            if (object1.has("name")) {
                                                product_name.setText(object1.getString("name"));
                                            }
                                            if (object1.has("description")) {
                                                description.setText(object1.getString("description"));
                                            }
                                            if (object1.has("price")) {
                                                // The price is shown with a shekel sign in front, so
                                                // "50" is displayed as ₪50.
                                                price.setText("₪" + object1.getString("price"));
                                            }
                                            // This read is outside the has("price") check. A
                                            // missing price throws, and the outer catch then skips
                                            // the related products, images, favorite and options
                                            // that follow.
                                            pricee = object1.getString("price");
                                        }
                                        // The key contains a space. This inner try confines a
                                        // parse error to the related-products list, so the images
                                        // and the later fields are still processed.
                                        if (object.has("related products")) {
                                            try {
                                                JSONArray jsonArray = new JSONArray(object.getString("related products"));
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    ProductModel model = new ProductModel();
                                                    if (jsonObject.has("name")) {
                                                        model.setName(jsonObject.getString("name"));

                                                    }
                                                    if (jsonObject.has("id")) {
                                                        model.setId(jsonObject.getString("id"));
                                                    }
                                                    if (jsonObject.has("description")) {
                                                        model.setDescription(jsonObject.getString("description"));
                                                    }
                                                    if (jsonObject.has("price")) {
                                                        model.setPrice(jsonObject.getString("price"));
                                                    }
                                                    if (jsonObject.has("image")) {
                                                        model.setImage(jsonObject.getString("image"));
                                                    }
                                                    if (jsonObject.has("store_id")) {
                                                        model.setStore_id(jsonObject.getString("store_id"));
                                                    }
                                                    if (jsonObject.has("category_id")) {
                                                        model.setCategory_id(jsonObject.getString("category_id"));
                                                    }
                                                    if (jsonObject.has("gender")) {
                                                        model.setGender(jsonObject.getString("gender"));
                                                    }
                                                    if (jsonObject.has("options")) {
                                                        model.setOptions(jsonObject.getString("options"));
                                                    }
                                                    mList1.add(model);

                                                }
                                                // Called once after the loop rather than for each
                                                // item added.
                                                products_adapter.notifyDataSetChanged();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                products_adapter.notifyDataSetChanged();
                                            }
                                        }
                                        if (object.has("images")){
                                            JSONArray jsonArray = new JSONArray(object.getString("images"));
                                            for (int i=0 ; i < jsonArray.length() ; i++){

                                                JSONObject object1 = jsonArray.getJSONObject(i);
                                                ImagesProduct product =new ImagesProduct();
                                                if (object1.has("name")){
                                                    product.setName(object1.getString("name"));
                                                    // Only the first image's name is kept, and
                                                    // share_product later sends it.
                                                    if (i == 0) image_text = object1.getString("name");

                                                }
                                                if (object1.has("id")){
                                                    product.setId(object1.getString("id"));
                                                }
                                                if (object1.has("product_id")){
                                                    product.setProduct_id(object1.getString("product_id"));
                                                }
                                                product.setImages(object.getString("images"));

                                                mList.add(product);
                                            }
                                            images_adapter.notifyDataSetChanged();
                                        }
                                        // Only the exact strings "true" and "false" change the
                                        // flag and icon. Any other value leaves both as they are.
                                        if (object.has("favorite")){
                                            if (object.getString("favorite").equals("true")){
                                                favorite=true;
                                            favorite_image.setImageResource(R.mipmap.favorite);
                                            }else if (object.getString("favorite").equals("false")){
                                                favorite=false;
                                                favorite_image.setImageResource(R.mipmap.pin);
                                            }


                                        }
                                        if (object.has("product_option")) {
                                            // The literal "none" marks a product without options.
                                            // Otherwise the value is parsed as an array, and each
                                            // entry needs id, value and option_id or the outer
                                            // catch ends the parse.
                                            if (!object.getString("product_option").equals("none")) {
                                                JSONArray jsonArray = new JSONArray(object.getString("product_option"));
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    SizeModel sizeModel = new SizeModel();
                                                    sizeModel.setId(jsonObject.getString("id"));
                                                    sizeModel.setValue(jsonObject.getString("value"));
                                                    sizeModel.setOption_id(jsonObject.getString("option_id"));
                                                    list_size.add(sizeModel);

                                                }
                                                // Set even when the array is empty, so add_cart
                                                // would then open CartDialog with an empty option
                                                // list.
                                                size = true;
                                            } else {
                                                size = false;
                                            }


                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Notifies only the images adapter, so images appended before the
                                // error are shown. The related-products list was already notified
                                // inside its own block.
                                images_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    fetchFailed(ProductActivity.this, spin_kit);
                }
            }
        });
    }

    /**
     * The stored id "0" is treated as not signed in. In that case no request is sent and a login
     * dialog is shown instead.
     */
    void addFavorite() {
        SharedPreferences preferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String user_id = preferences.getString("id", "0");
        if (!user_id.equals("0")) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(9999, TimeUnit.SECONDS)
                    .writeTimeout(9999, TimeUnit.SECONDS)
                    .readTimeout(9999, TimeUnit.SECONDS)
                    .build();
            // Sends user_id and product_id as multipart form fields in a POST.
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", user_id)
                    .addFormDataPart("product_id", b.getString("id"))
                    .build();
            Request request = new Request.Builder()
                    .url(AppConfig.URL_ADD_FAVORITE)
                    .post(formBody)
                    .build();


            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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

                                Log.d("add_favorite", myresponse);

                                JSONObject objects = null;
                                try {
                                    objects = new JSONObject(myresponse);
                                    if (objects.has("status")) {

                                        // Both "true" and "already exists" mark the product as a
                                        // favorite and show the favorite icon. "false" or any
                                        // other status leaves the flag and icon unchanged.
                                        if (objects.getString("status").equals("true")) {
                                            favorite = true;
                                            favorite_image.setImageResource(R.mipmap.favorite);
                                        } else if (!objects.getString("status").equals("false")) {

                                            if (objects.getString("status").equals("already exists")) {
                                                favorite = true;
                                                favorite_image.setImageResource(R.mipmap.favorite);
                                            }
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
        } else {

            // The dialog can be dismissed. Its positive button opens LoginActivity, and the
            // negative button has an empty listener, so it only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this);

            builder.setTitle("تسجيل الدخول");

            builder.setCancelable(true);
            builder.setMessage("يجب عليك تسجيل الدخول لتتمكن من إضافة المنتج إلى قائمة المفضلة !");

            builder.setPositiveButton("تسجيل الدخول", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(intent);


                }
            });

            builder.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

    }

    /**
     * Reached from the icon listener only while favorite is true. It posts the same two form
     * fields to the remove endpoint.
     */
    void removeFavorite() {


        SharedPreferences preferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String user_id = preferences.getString("id", null);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", user_id)
                .addFormDataPart("product_id", b.getString("id"))
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_REMOVE_FAVORITE)
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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


                            Log.d("remove_favorite", myresponse);

                            JSONObject objects = null;
                            try {
                                objects = new JSONObject(myresponse);

                                // Any response that carries a status key clears the flag. Only the
                                // values "true" and "false" also switch the icon back to the pin.
                                if (objects.has("status")) {

                                    if (objects.getString("status").equals("true")) {
                                        favorite_image.setImageResource(R.mipmap.pin);
                                    } else if (objects.getString("status").equals("false")) {
                                        favorite_image.setImageResource(R.mipmap.pin);
                                    }

                                    favorite = false;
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
     * Has the public void method(View) signature that a layout's android:onClick needs. The size
     * flag from the details response chooses the dialog: CartDialog gets the option list, and
     * CartWithOutSizeDialog gets only the id and price. If tapped before the response arrives,
     * size is false and pricee is null.
     */
    public void add_cart(View view) {

        if (size) {

            CartDialog dialog = new CartDialog(ProductActivity.this, b.getString("id"), list_size, pricee);
            // Gives the dialog window a solid white background.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.WHITE));

            dialog.setCancelable(true);
            dialog.show();
        } else {

            CartWithOutSizeDialog dialog = new CartWithOutSizeDialog(ProductActivity.this, b.getString("id"), pricee);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.WHITE));

            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Opens AddPostDialog with the product id and the first image name. That name is null when the
     * product has no images or the details have not loaded yet.
     */
    public void share_product(View view) {
        AddPostDialog dialog = new AddPostDialog(ProductActivity.this,b.getString("id"),image_text);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00C7C6C6")));

        dialog.setCancelable(true);
        dialog.show();

    }

}
