/*
 * Shows every category to the admin with its Arabic name, its parent's Arabic name when it has
 * one, and an icon. Each row has two controls. The edit control packs the model's fields into
 * extras for EditCategoryActivity. The delete control builds a new OkHttp client, posts the id as
 * a multipart form, and handles the reply on the UI thread. Only a reply whose status is "true"
 * removes the model from the shared list and redraws the list. Any other status gets an error
 * toast, and a reply without "status" or a non-2xx answer changes nothing.
 */
package com.obrefen.app.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.EditCategoryActivity;
import com.obrefen.app.Models.CategoryModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The admin's category rows. Edit opens EditCategoryActivity with the extras it reads; delete
 * posts the id to URL_DELETE_CATEGORY and drops the row. The context must be an Activity, because
 * the network callbacks cast it to get back onto the UI thread.
 */
public class CategoryAdminAdapter extends RecyclerView.Adapter<CategoryAdminAdapter.ViewHolder> {
    private ArrayList<CategoryModel> mList;
    Context context;

    public CategoryAdminAdapter(Context context, ArrayList<CategoryModel> mList) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public CategoryAdminAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_admin, parent, false);
        return new CategoryAdminAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoryAdminAdapter.ViewHolder holder, final int position) {
        // Reads the row through the holder's adapter position. The delete handler keeps this model
        // object, not the index.
        final CategoryModel model = mList.get(holder.getAdapterPosition());

        // A sub-category shows its parent after its name.
        holder.category_name.setText(model.getTop_ar().isEmpty() ? model.getName_ar() : model.getName_ar() + " - " + model.getTop_ar());

        // A failed or missing image falls back to the launcher icon.
        Picasso.with(context).
                load(AppConfig.URL_GET_IMAGE + model.getImage()).error(R.mipmap.ic_launcher).
                into((holder.category_icon));

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "name" of getCategoriesAdmin is the English name, hence the "name_en" extra.
                // "top_id" must be present and numeric, because EditCategoryActivity parses it.
                Intent intent = new Intent(context, EditCategoryActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("name_ar", model.getName_ar());
                intent.putExtra("name_en", model.getName());
                intent.putExtra("name_hw", model.getName_hw());
                intent.putExtra("image", model.getImage());
                intent.putExtra("top_ar", model.getTop_ar());
                intent.putExtra("top_id", model.getTop_id());
                context.startActivity(intent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client is built for each delete tap, with very long timeouts, so a hung
                // request keeps its callback pending for a long time.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(9999, TimeUnit.SECONDS)
                        .writeTimeout(9999, TimeUnit.SECONDS)
                        .readTimeout(9999, TimeUnit.SECONDS)
                        .build();
                // The form carries a single part, "id", taken from the model captured for this
                // row.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                builder.addFormDataPart("id", model.getId());
                MultipartBody requestBody = builder.build();
                Request request = new Request.Builder()
                        .url(AppConfig.URL_DELETE_CATEGORY)
                        .post(requestBody)
                        .build();

                // Asynchronous. Both callbacks arrive on OkHttp's thread, which is why each one
                // casts context to Activity to post back.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is consumed here, off the UI thread, because it can be read
                        // only once.
                        final String myresponse = response.body().string();
                        // A non-2xx answer has no else branch, so the row stays and no message is
                        // shown.
                        if (response.isSuccessful()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Logs the raw reply under a fixed debug tag before it is
                                    // parsed.
                                    Log.d("devtag123", myresponse);
                                    try {
                                        JSONObject jsonObject = new JSONObject(myresponse);
                                        // A reply without "status" is ignored silently. A status
                                        // other than "true" shows the generic error toast.
                                        if (jsonObject.has("status")) {
                                            if (jsonObject.getString("status").equals("true")) {
                                                Toast.makeText(context, "تم حذف القسم", Toast.LENGTH_SHORT).show();
                                                // Removed by model rather than position, so the
                                                // right row goes even if the list moved meanwhile.
                                                mList.remove(model);
                                                // Redraws all rows, because positions after the
                                                // removed row have shifted.
                                                notifyDataSetChanged();
                                            } else {
                                                // The row stays in place when the server refuses the
                                                // delete.
                                                Toast.makeText(context, "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        try {
            // Returns zero instead of crashing when mList is null.
            return mList.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView category_name;
        ImageView category_icon;
        /**
         * These two layouts act as the row's edit and delete buttons.
         */
        LinearLayout edit, delete;

        public ViewHolder(View itemView) {
            super(itemView);

            category_name = itemView.findViewById(R.id.category_name);
            category_icon = itemView.findViewById(R.id.category_icon);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
