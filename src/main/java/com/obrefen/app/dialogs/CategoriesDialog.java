/*
 * A popup that lists categories in a single-column recycler. If the constructor's string is
 * "none", it downloads the full list from the categories endpoint. Otherwise that string is itself
 * parsed as a JSON array of categories, with no network call. Both paths append rows to the shared
 * mList through category_json and then notify the adapter that was handed that same list in
 * onCreate.
 */
package com.obrefen.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.obrefen.app.Adapters.SelectCategoriesAdapter;
import com.obrefen.app.Models.CategoriesModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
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

public class CategoriesDialog extends Dialog {

    public Activity c;
    public Dialog d;
    SelectCategoriesAdapter adapter;
    RecyclerView recycler_view_categories;
    /**
     * Either "none" or the text of a JSON array of categories. A null value would throw at the
     * equals check in onCreate.
     */
    String sub_category;
    /**
     * Created as an ArrayList in onCreate and given to the adapter as the same object, so adding
     * rows and then notifying the adapter is enough to update the view.
     */
    List<CategoriesModel> mList;

    public CategoriesDialog(Activity c, String sub_category) {
        super(c);

        this.c = c;
        this.sub_category = sub_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_categories);

        mList = new ArrayList<>();

        recycler_view_categories = (RecyclerView) findViewById(R.id.recycler_view_categories);
        // A span count of 1 lays the rows out as a single column.
        recycler_view_categories.setLayoutManager(new GridLayoutManager(this.c, 1));
        recycler_view_categories.setHasFixedSize(true);
        adapter = new SelectCategoriesAdapter(c, (ArrayList<CategoriesModel>) mList);
        recycler_view_categories.setAdapter(adapter);

        if (sub_category.equals("none")){

            getCategories();

        }else {

            category_json(sub_category);
        }
    }


    void getCategories(){

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(9999, TimeUnit.SECONDS)
                .writeTimeout(9999, TimeUnit.SECONDS)
                .readTimeout(9999, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(AppConfig.URL_GET_CATEGORIES)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(c, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse=response.body().string();
                if(response.isSuccessful()){
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Clearing first means the list holds only this response's rows,
                            // because category_json only appends.
                            mList.clear();
                            // Runs on the UI thread because it changes the adapter's list and
                            // notifies it.
                            category_json(myresponse);

                            Log.d("rsponseCategories",myresponse);
                        }
                    });

                }else{
                    // This is called directly on OkHttp's callback thread.
                    MasterActivity.fetchFailed(c);
                }

            }
        });

    }

    /**
     * Parses body as a top-level JSON array of category objects and appends one model per element
     * to mList, in array order.
     */
    void category_json(String body){

        try {

            JSONArray array = new JSONArray(body);

            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                CategoriesModel model = new CategoriesModel();


                // Every listed key is required. A missing one throws JSONException, which ends the
                // loop; the rows already added are still shown.
                model.setId(object.getString("id"));
                model.setName(object.getString("name"));
                model.setImage(object.getString("image"));
                model.setStatus(object.getString("status"));
                model.setName_ar(object.getString("name_ar"));
                model.setName_hw(object.getString("name_hw"));
                model.setFeature(object.getString("feature"));
                model.setTop(object.getString("top"));
                model.setIs_top(object.getString("is_top"));

                // A non-empty array is kept as its raw JSON text, while an empty array or a
                // missing key becomes "". Example: "[]" gives "", and "[{...}]" keeps that text. A
                // value that is not array text throws and ends the loop.
                if (object.has("sub_category")) {

                    JSONArray arr = new JSONArray(object.getString("sub_category"));
                    if (arr.length() == 0) {
                        model.setSub_category("");
                    } else {
                        model.setSub_category(object.getString("sub_category"));
                    }

                } else {
                    model.setSub_category("");
                }

                mList.add(model);
            }

            adapter.notifyDataSetChanged();


        }catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON array lands here before any row is added, so the list
            // stays as it was, which is empty after the clear in getCategories.
            adapter.notifyDataSetChanged();
        }
    }
}
