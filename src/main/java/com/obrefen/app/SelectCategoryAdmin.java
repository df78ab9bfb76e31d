/*
 * Lists categories for the admin screen with SelectCategoryAdminAdapter, taking them from the
 * "sub_category" intent extra when present and otherwise fetching them from
 * AppConfig.URL_GET_CATEGORIES. onCreate attaches the adapter to the empty mList before any data
 * arrives. getDataCategories reads the body on OkHttp's thread and posts category_json to the UI
 * thread, which fills that list in place. Because the class extends AppCompatActivity rather than
 * MasterActivity, it runs no init step and reaches fetchFailed through the MasterActivity class.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.obrefen.app.Adapters.SelectCategoryAdminAdapter;
import com.obrefen.app.Models.CategoryModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.Others.MasterActivity;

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

public class SelectCategoryAdmin extends AppCompatActivity {

    Bundle b;


    RecyclerView recycler_view_select_category;

    /**
     * Handed by reference to the adapter, so this list is exactly what the RecyclerView shows.
     */
    List<CategoryModel> mList;
    // The Categories Adapter
    SelectCategoryAdminAdapter category_adapter;
    // The RecyclerView Layout manager
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category_admin);



        b = getIntent().getExtras();
        recycler_view_select_category = (RecyclerView) findViewById(R.id.recycler_view_select_category);

        // create the list backing the Adapter
        mList=new ArrayList<CategoryModel>();


        // set a LinearLayoutManager with default vertical orientation
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_view_select_category.setLayoutManager(mLayoutManager);
        // Row additions leave the RecyclerView's own size unchanged, which lets it avoid a full
        // relayout.
        recycler_view_select_category.setHasFixedSize(true);


        //  Create an Object for Adapter
        category_adapter = new SelectCategoryAdminAdapter(this,(ArrayList<CategoryModel>) mList);

        // Set the categories Adapter
        recycler_view_select_category.setAdapter(category_adapter);

        // load from server unless the sub categories JSON was passed in
        if(b.getString("sub_category","no").equals("no")) {

            // Example: with no "sub_category" key the default "no" is returned, so the server is
            // queried, and an extra set to "no" does the same.
            getDataCategories();

        }else {
            // Parsed on the calling thread, with the same rules as a server reply.
            category_json(b.getString("sub_category"));
        }






    }

    void getDataCategories(){

        // Each of the three timeouts is 9999 seconds, so a stalled request can wait that long
        // before onFailure runs.
        OkHttpClient client=new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request=new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Toasts must be shown from the UI thread, and this callback runs on an OkHttp
                // worker thread.
                SelectCategoryAdmin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed before isSuccessful; a non-2xx response shows the fetch
                // error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {
                    SelectCategoryAdmin.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories",myresponse);
                            // Runs on the UI thread because it changes mList and calls
                            // notifyDataSetChanged.
                            category_json(myresponse);
                        }
                    });
                }else{
                    // Called directly on the worker thread, and reached as a static member because
                    // this class does not extend MasterActivity.
                    MasterActivity.fetchFailed(SelectCategoryAdmin.this);
                }
            }
        });

    }

    /**
     * Adds to mList without clearing it, so repeated calls duplicate rows. One missing key aborts
     * the loop: rows parsed before it stay in mList and are still shown.
     */
    void category_json(String res){
        try {
            // A reply that is not a JSON array fails here, before any row is added.
            JSONArray jsonArr = new JSONArray(res);
            JSONObject jsonobj;
            for (int i = 0; i < jsonArr.length(); i++) {

                jsonobj = jsonArr.getJSONObject(i);
                CategoryModel model = new CategoryModel();

                model.setId(jsonobj.getString("id"));
                model.setName(jsonobj.getString("name"));
                model.setImage(jsonobj.getString("image"));
                model.setStatus(jsonobj.getString("status"));
                model.setCreated_at(jsonobj.getString("created_at"));
                model.setUpdated_at(jsonobj.getString("updated_at"));
                // Non-string values are coerced to text by getString, so a nested array is kept as
                // its JSON string.
                model.setSubCateogiry(jsonobj.getString("sub_category"));

                mList.add(model);
            }
            category_adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            category_adapter.notifyDataSetChanged();
        }

    }
}
