/*
 * Shows the seller's added products in a RecyclerView and lets each row be approved, removed or
 * opened for image editing. onBindViewHolder fills a row from its ProductModel and attaches three
 * click listeners. Approve and remove each post the product id as a multipart form to their own
 * endpoint. If the reply's JSON "status" is "true", the product is dropped from the shared list on
 * the UI thread. The edit action starts EditImagesProductActivity with the product id.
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

import com.obrefen.app.EditImagesProductActivity;
import com.obrefen.app.Models.ProductModel;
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

public class ProductsAddedAdapter  extends RecyclerView.Adapter<ProductsAddedAdapter.ViewHolder> {
    /**
     * The constructor keeps the caller's list object itself, so approve and remove shrink the
     * caller's list as well.
     */
    private ArrayList<ProductModel> mList;
    /**
     * Must be an Activity: both network callbacks cast it to Activity to call runOnUiThread, and a
     * plain Context there would throw ClassCastException.
     */
    Context context;

    public ProductsAddedAdapter(Context context,ArrayList<ProductModel> mList){
        this.mList=mList;
        this.context=context;

    }
    @Override
    public ProductsAddedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_added, parent, false);
        return new ProductsAddedAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ProductsAddedAdapter.ViewHolder holder, final int position) {

        // Reads through holder.getAdapterPosition() rather than the position argument. The model
        // is final so that the listeners below act on the product bound here.
        final ProductModel model = mList.get(holder.getAdapterPosition());

        // The URL is URL_GET_IMAGE with the image name appended. Unlike the category adapters, no
        // error drawable is set.
        Picasso.with(context).
                load(AppConfig.URL_GET_IMAGE+model.getImage()).
                into((holder.product_image));
        holder.product_name.setText(model.getName());

        // Matches the literal four-letter text "null" and shows placeholder text in its place. An
        // empty description is shown as empty.
        if(model.getDescription().equals("null"))
            holder.description.setText("لا يوجد وصف");
        else
            holder.description.setText(model.getDescription());

        // The price string is shown as given with a shekel sign in front, so "25" becomes "₪25".
        holder.price.setText("₪"+model.getPrice());
        // Only the exact value "big" gets the heavy label. Any other value, including an empty
        // string, shows the light label.
        if(model.getWeight().equals("big"))
            holder.weight.setText("ثقيل");
        else
            holder.weight.setText("خفيف");

        holder.linear_approved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each click builds a new client whose connect, write and read timeouts are all
                // 9999 seconds, so a stalled request waits that long before onFailure runs.
                OkHttpClient client_activate = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                // The product id is the only form field sent.
                requestBodyBuilder.addFormDataPart("id", model.getId());

                MultipartBody requestBody = requestBodyBuilder.build();
                Request request_activate = new Request.Builder()
                        .url(AppConfig.URL_APPROVE_PRODUCT)
                        .post(requestBody)
                        .build();

                // enqueue runs the call on an OkHttp worker thread, so both callbacks leave the
                // main thread before touching views or the list.
                client_activate.newCall(request_activate).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Concatenating with "" turns a null exception message into the
                                // text "null" instead of passing null to makeText.
                                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        // The body is read here on the worker thread because string() does
                        // blocking I/O and consumes the body. The result goes in a final local so
                        // the UI Runnable can use it.
                        final String myresponse = response.body().string();
                        // For a non-2xx reply the body is read and dropped, with no toast and no
                        // list change.
                        if (response.isSuccessful()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.d("devtag123", myresponse);

                                    try {

                                        JSONObject jsonObject = new JSONObject(myresponse);
                                        // A reply without "status" does nothing visible. getString
                                        // converts the value to text, so a JSON boolean true and
                                        // the string "true" both count as success.
                                        if (jsonObject.has("status")) {
                                            if (jsonObject.getString("status").equals("true")) {
                                                Toast.makeText(context, "تم الموافقة على المنتج", Toast.LENGTH_SHORT).show();
                                                // The approved product is removed, wherever its
                                                // row is by now; notifyDataSetChanged rebinds every
                                                // row, so the other holders pick up their shifted
                                                // positions after the removal.
                                                mList.remove(model);
                                                notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(context, "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    } catch (JSONException ex) {
                                        // Malformed JSON is only printed. The row stays and no
                                        // message is shown.
                                        ex.printStackTrace();
                                    }

                                }
                            });
                        }

                    }
                });

            }
        });


        // Same request and reply handling as approve, but posted to URL_REMOVE_PRODUCT. On success
        // it shows a different toast and removes the product the same way.
        holder.remove_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                OkHttpClient client_remove = new OkHttpClient.Builder().connectTimeout(9999, TimeUnit.SECONDS).writeTimeout(9999, TimeUnit.SECONDS).readTimeout(9999, TimeUnit.SECONDS).build();
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                requestBodyBuilder.addFormDataPart("id", model.getId());

                MultipartBody requestBody = requestBodyBuilder.build();
                Request request_remove = new Request.Builder()
                        .url(AppConfig.URL_REMOVE_PRODUCT)
                        .post(requestBody)
                        .build();

                client_remove.newCall(request_remove).enqueue(new Callback() {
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

                        final String myresponse = response.body().string();
                        if (response.isSuccessful()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.d("devtag123", myresponse);

                                    try {

                                        JSONObject jsonObject = new JSONObject(myresponse);
                                        if (jsonObject.has("status")) {
                                            if (jsonObject.getString("status").equals("true")) {
                                                Toast.makeText(context, "تم حذف المنتج", Toast.LENGTH_SHORT).show();
                                                // Removes the model captured when this row was
                                                // bound, then rebinds every row as in the approve
                                                // branch.
                                                mList.remove(model);
                                                notifyDataSetChanged();
                                            } else {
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

        // Passes only the product id as the extra "product_id". The receiving activity loads
        // everything else itself.
        holder.edit_images_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, EditImagesProductActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("product_id",model.getId());
                context.startActivity(intent);

            }
        });


    }
    @Override
    public int getItemCount() {
        // A null list throws inside the try and is reported as zero rows instead of crashing the
        // RecyclerView.
        try {

            return  mList.size();
        }
        catch (Exception ex){
            return 0;
        }

    }

    /**
     * Caches the views of row_product_added once per holder. If an id is missing from that layout,
     * its field is null and binding fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView product_image;
        TextView product_name,description,price,weight;
        LinearLayout linear_approved,edit_images_linear, remove_product;

        public ViewHolder(View itemView) {
            super(itemView);
            product_image=itemView.findViewById(R.id.product_image);
            product_name=itemView.findViewById(R.id.product_name);
            description=itemView.findViewById(R.id.description);
            price=itemView.findViewById(R.id.price);
            weight=itemView.findViewById(R.id.weight);
            linear_approved=itemView.findViewById(R.id.linear_approved);
            remove_product=itemView.findViewById(R.id.remove_product);
            edit_images_linear=itemView.findViewById(R.id.edit_images_linear);

        }
    }
}
