/*
 * Presents categories for editing through SelectEditCategoryAdapter, filled from the
 * "sub_category" extra if the caller supplied one, or else from a background GET to
 * AppConfig.URL_GET_CATEGORIES. The adapter is bound to mList in onCreate. Later, category_json
 * adds parsed CategoryModel rows to that same list on the UI thread and refreshes the view.
 * Network errors surface as a toast with the exception message, and a non-success status goes to
 * MasterActivity.fetchFailed.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.obrefen.app.Adapters.SelectEditCategoryAdapter;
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

public class SelectCategoryEditActivity extends AppCompatActivity {

    Bundle b;


    RecyclerView recycler_view_select_category;

    /**
     * The adapter is constructed with this exact list, so changes made here are what it displays.
     */
    List<CategoryModel> mList;
    // The Categories Adapter
    SelectEditCategoryAdapter category_adapter;
    // The RecyclerView Layout manager
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category_edit);



        b = getIntent().getExtras();
        recycler_view_select_category = (RecyclerView) findViewById(R.id.recycler_view_select_category);

        // create the list backing the Adapter
        mList=new ArrayList<CategoryModel>();


        // set a LinearLayoutManager with default vertical orientation
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_view_select_category.setLayoutManager(mLayoutManager);
        // Declares that adapter changes never change the RecyclerView's dimensions, sparing it a
        // full layout pass.
        recycler_view_select_category.setHasFixedSize(true);


        //  Create an Object for Adapter
        category_adapter = new SelectEditCategoryAdapter(this,(ArrayList<CategoryModel>) mList);

        // Set the categories Adapter
        recycler_view_select_category.setAdapter(category_adapter);

        // load from server unless the sub categories JSON was passed in
        if(b.getString("sub_category","no").equals("no")) {

            // Taken when getString returns the default "no" because the key is missing, and also
            // when the extra's value is exactly "no".
            getDataCategories();

        }else {
            // Offline path: the extra must be a JSON array of category objects, parsed right away
            // in onCreate.
            category_json(b.getString("sub_category"));
        }






    }

    void getDataCategories(){

        // Built per request with 9999-second connect, write and read limits, so slow replies are
        // waited out that long.
        OkHttpClient client=new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request=new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES)
                .build();

        // Asynchronous: onCreate finishes before either callback, which arrives on a background
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                SelectCategoryEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Concatenating with "" keeps a null message from reaching the toast as
                        // null; the toast reads "null" instead.
                        Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the success check; an error status shows the fetch error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {
                    SelectCategoryEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories",myresponse);
                            // This runs on the UI thread, since RecyclerView adapters must be
                            // changed and notified there.
                            category_json(myresponse);
                        }
                    });
                }else{
                    MasterActivity.fetchFailed(SelectCategoryEditActivity.this);
                }
            }
        });

    }

    /**
     * The list is only appended to, so calling this twice shows duplicates. A missing key throws
     * midway; the rows read before it are still shown.
     */
    void category_json(String res){
        try {
            // If res is not a JSON array, the constructor throws and no row is added.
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
                // getString turns a nested array or object into its JSON text, which is what gets
                // stored.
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
