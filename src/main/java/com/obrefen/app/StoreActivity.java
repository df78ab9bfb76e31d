/*
 * Shows one store, chosen by the "id" extra of the launching intent, with its images, name, social
 * links and a two-column grid of its products. onCreate binds the views and starts
 * getStoreProducts. It also compares that id with the "store_id" saved in the "user_data"
 * preferences to decide whether the owner controls are shown. On the UI thread, the response
 * handler fills the header and keeps the image names and link URLs in fields for the click
 * handlers. It then creates the adapter over mList and passes the products array to SetJSON, which
 * refills mList in place. onRestart repeats the fetch so the page reloads when the user comes
 * back.
 */
package com.obrefen.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Adapters.ProductsAdapter;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends MasterActivity {

    RecyclerView recycler_view_products;
    ProductsAdapter adapter;
    /**
     * Shared with every adapter created in the response handler, so SetJSON only has to refill it
     * and notify.
     */
    List<ProductModel> mList;
    LinearLayout my_store_linear,edit_linear;
    Activity activity;
    ImageView image_cover;
    RoundedImageView image_view_store;
    TextView store_name;
    /**
     * The four link fields start empty and are overwritten from the store object. Until the first
     * response arrives, the go_to_ handlers parse an empty URL.
     */
    String website = "";
    String facebook = "";
    String instagram = "";
    String twitter = "";
    /**
     * Image and cover file names from the latest response, forwarded unchanged to
     * EditStoreActivity.
     */
    String image ="";
    String cover = "";
    /**
     * Extras of the launching intent. getStoreProducts and the owner check both read "id" from it,
     * so the intent must carry that extra.
     */
    Bundle b;
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        init();
        activity=this;
        b = getIntent().getExtras();
        recycler_view_products = (RecyclerView)findViewById(R.id.recycler_view_products);
        my_store_linear = (LinearLayout)findViewById(R.id.my_store_linear);
        edit_linear = (LinearLayout)findViewById(R.id.edit_linear);
        image_cover = (ImageView)findViewById(R.id.image_cover);
        image_view_store = (RoundedImageView) findViewById(R.id.image_view_store);
        store_name = (TextView)findViewById(R.id.store_name);
        mList = new ArrayList<>();
        recycler_view_products.setLayoutManager(new GridLayoutManager(getBaseContext(),2));
        recycler_view_products.setHasFixedSize(false);
        recycler_view_products.setNestedScrollingEnabled(true);

        // The request is asynchronous, so the owner check below runs before any store data
        // arrives.
        getStoreProducts();

        SharedPreferences sharedPreferences = getSharedPreferences("user_data",MODE_PRIVATE);
        String store_id = sharedPreferences.getString("store_id",null);

        // store_id is null when the user has no saved store, and a non-null id never equals null,
        // so the controls are hidden. Example: id "12" with a saved "12" shows them; a saved null
        // hides them.
        if (b.getString("id").equals(store_id)){
            my_store_linear.setVisibility(View.VISIBLE);
            edit_linear.setVisibility(View.VISIBLE);
        }else{
            my_store_linear.setVisibility(View.GONE);
            edit_linear.setVisibility(View.GONE);
        }

        edit_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(),EditStoreActivity.class);
                // Read when the button is tapped, with "0" if the intent has no "id". image and
                // cover are empty if tapped before the response arrives.
                intent.putExtra("store_id",b.getString("id","0"));
                intent.putExtra("image",image);
                intent.putExtra("cover",cover);
                startActivity(intent);

            }
        });
    }

    /**
     * The URL is the base endpoint plus "/" and the store id; id "12" gives URL_GET_STORE_PRODUCTS
     * + "/12". A new client is built on each call, including every reload from onRestart.
     */
    void getStoreProducts() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999,TimeUnit.SECONDS)
                .readTimeout(9999,TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_STORE_PRODUCTS +"/"+b.getString("id"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                StoreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is one-shot and is read here before the status check. Non-2xx responses
                // show the fetch error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()){
                    StoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("product_store",myresponse);
                            try {
                                SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);

                                JSONObject jsonObjectAll = new JSONObject(myresponse);

                                if (jsonObjectAll.has("store")){
                                    // getString returns the nested object's JSON text, which is
                                    // parsed again into its own JSONObject. Every key read below
                                    // is required: a missing one throws, skips the rest of this
                                    // handler including the products, and is only logged.
                                    JSONObject jsonObject = new JSONObject(jsonObjectAll.getString("store"));

                                    // Picasso loads both images asynchronously from URL_GET_IMAGE
                                    // followed by the file name.
                                    Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE+jsonObject.getString("image")).into(image_view_store);
                                    Picasso.with(getBaseContext()).load(AppConfig.URL_GET_IMAGE+jsonObject.getString("cover")).into(image_cover);

                                    image = jsonObject.getString("image");
                                    cover = jsonObject.getString("cover");

                                    store_name.setText(jsonObject.getString("name"));
                                    facebook = jsonObject.getString("facebook");
                                    website = jsonObject.getString("website");
                                    twitter = jsonObject.getString("twitter");
                                    instagram = jsonObject.getString("instagram");

                                    // Here the fallback is "-1" rather than null, so with no saved
                                    // store the comparison is false and the plain two-argument
                                    // adapter is used.
                                    if (b.getString("id").equals(sharedPreferences.getString("store_id","-1"))) {
                                        // the user's own store
                                        adapter = new ProductsAdapter(activity, (ArrayList<ProductModel>) mList,true,activity);
                                        recycler_view_products.setAdapter(adapter);
                                    }else{
                                        adapter = new ProductsAdapter(activity, (ArrayList<ProductModel>) mList);
                                        recycler_view_products.setAdapter(adapter);
                                    }
                                }

                                // Parsed after the store branch, because that branch creates the
                                // adapter that SetJSON notifies.
                                if (jsonObjectAll.has("products")){
                                    SetJSON(jsonObjectAll.getString("products"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // Called from OkHttp's worker thread, not the UI thread.
                    fetchFailed(StoreActivity.this);
                }
            }
        });
    }

    /**
     * The list is cleared first, so a reload replaces the products instead of appending them.
     * Fields absent from an item keep the model's defaults. A parse error stops the loop and keeps
     * the items added before it, which are still shown.
     */
    void SetJSON(String s){
        mList.clear();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i =0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProductModel model = new ProductModel();

                // Each has check makes the field optional. getString also turns numbers into text,
                // so "price": 25 is stored as "25".
                if (jsonObject.has("id")){
                    model.setId(jsonObject.getString("id"));
                }
                if (jsonObject.has("name")){
                    model.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("description")){
                    model.setDescription(jsonObject.getString("description"));
                }
                if (jsonObject.has("price")){
                    model.setPrice(jsonObject.getString("price"));
                }
                if (jsonObject.has("gender")){
                    model.setGender(jsonObject.getString("gender"));
                }
                if (jsonObject.has("image")){
                    model.setImage(jsonObject.getString("image"));
                }
                if (jsonObject.has("store_id")){
                    model.setStore_id(jsonObject.getString("store_id"));
                }
                if (jsonObject.has("category_id")){
                    model.setCategory_id(jsonObject.getString("category_id"));
                }
                if (jsonObject.has("options")){
                    model.setOptions(jsonObject.getString("options"));
                }

                mList.add(model);
            }
            // Notified once after the whole array, so the grid redraws once per load.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns after being stopped, for example from the edit or add
        // screens it starts, so changes made there appear on return.
        getStoreProducts();
    }

    public void show_order(View view) {
        // Started without extras, so no store id is passed on.
        startActivity(new Intent(getBaseContext(),OrderStoreActivity.class));

    }

    public void add_product(View view) {
        Intent intent = new Intent(getBaseContext(),AddProductActivity.class);
        startActivity(intent);
    }

    public void go_to_facebook(View view) {
        // Any exception from parsing or starting the view, such as no app handling the URI, is
        // caught, and the tap then does nothing. The twitter, instagram and website handlers below
        // work the same way with their own fields.
        try{
            String url = this.facebook;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){
            return;
        }
    }

    public void go_to_twitter(View view) {
        try{
            String url = this.twitter;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){
            return;
        }
    }

    public void go_to_instagram(View view) {
        try{
            String url = this.instagram;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){
            return;
        }
    }

    public void go_to_website(View view) {
        try{
            String url = this.website;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){
            return;
        }
    }
}
