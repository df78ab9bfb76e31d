/*
 * Shows a vertical list of categories, filled either from a JSON array passed in the
 * "sub_category" intent extra or, when that extra is absent, from an asynchronous GET to
 * AppConfig.URL_GET_CATEGORIES. onCreate binds the adapter to mList first. getDataCategories then
 * hands the response body to category_json on the UI thread, which appends CategoryModel rows to
 * that same list and notifies the adapter. A network failure shows the exception message as a
 * toast and leaves the list empty.
 */
package com.obrefen.app;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.obrefen.app.Adapters.SelectCategoryAdapter;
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

public class SelectCategory extends MasterActivity {

    Bundle b;


    RecyclerView recycler_view_select_category;

    /**
     * Shared with category_adapter, which receives this very list, so rows added here appear after
     * notifyDataSetChanged.
     */
    List<CategoryModel> mList;
    // The Categories Adapter
    SelectCategoryAdapter category_adapter;
    // The RecyclerView Layout manager
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
super.init();

        b = getIntent().getExtras();
        recycler_view_select_category = (RecyclerView) findViewById(R.id.recycler_view_select_category);

        // create the list backing the Adapter
        mList=new ArrayList<CategoryModel>();


        // set a LinearLayoutManager with default vertical orientation
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_view_select_category.setLayoutManager(mLayoutManager);
        // Item changes do not resize the RecyclerView itself, so it can skip a full relayout when
        // rows are added.
        recycler_view_select_category.setHasFixedSize(true);


        //  Create an Object for Adapter
        category_adapter = new SelectCategoryAdapter(this,(ArrayList<CategoryModel>) mList);

        // Set the categories Adapter
        recycler_view_select_category.setAdapter(category_adapter);

        // load from server unless the sub categories JSON was passed in
        if(b.getString("sub_category","no").equals("no")) {

            // Reached when the extra is absent (the default "no" is returned) or when its value is
            // literally the text "no".
            getDataCategories();

        }else {
            // The extra must hold a JSON array of category objects, parsed here synchronously with
            // no network call.
            category_json(b.getString("sub_category"));
        }






    }

    void getDataCategories(){

        // A new client is built per call with 9999-second timeouts, so a stalled connection can
        // wait that long before onFailure runs.
        OkHttpClient client=new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();

        Request request=new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES)
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                SelectCategory.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // String concatenation turns a null message into the text "null" instead
                        // of passing null.
                        Toast.makeText(getBaseContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; a non-2xx reply shows the fetch error.
                final String myresponse = response.body().string();

                if (response.isSuccessful()) {
                    SelectCategory.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("rsponseCategories",myresponse);
                            // Parsing runs here, on the UI thread, because it mutates mList and
                            // notifies the adapter.
                            category_json(myresponse);
                        }
                    });
                }else{
                    fetchFailed(SelectCategory.this);
                }
            }
        });

    }

    /**
     * Appends to mList without clearing it, so a second call lists every category twice. Every
     * field is required: a missing key throws JSONException, which ends the loop; the rows read
     * before it are still shown.
     */
    void category_json(String res){
        try {
            // Anything but a top-level array, such as a JSON object, throws here and adds no rows.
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
                // getString coerces non-string values, so a nested array here is stored as its
                // JSON text.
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
