/*
 * Lists products in cards, each with a hidden action bar for cart and share, and, on the user's
 * own profile, a menu to edit or delete the product. Binding parses the options string into sizes,
 * picks the cart dialog and sets whether the delete control shows. Taps on an image follow a
 * two-step pattern: the first shows the bar and the second opens ProductActivity. The open row is
 * kept in the shared static AppConfig.holder, and the row selected by the price adapter, kept in
 * AppConfig.holder1, is closed on each tap. Deleting posts the product id to the server and, on a
 * "true" status, removes the item from the list and refreshes it.
 */
package com.obrefen.app.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrefen.app.EditProductActivity;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Models.SizeModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.ProductActivity;
import com.obrefen.app.R;
import com.obrefen.app.dialogs.AddPostDialog;
import com.obrefen.app.dialogs.CartDialog;
import com.obrefen.app.dialogs.CartWithOutSizeDialog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {
    /**
     * Shared with the caller by reference; a successful delete removes items from this same list.
     */
    private ArrayList<ProductModel> mList;
    Context context;
    /**
     * The Activity used by the cart and share dialogs; each constructor sets it, from the cast
     * context or from the passed activity.
     */
    Activity contextActivity;
    /**
     * Used by the delete popup, its network callbacks and the edit screen, and set only by the
     * four-argument constructor.
     */
    Activity activity;
    boolean myprofile=false;
    /**
     * Casts the context to Activity, so it must be one; activity stays null and myprofile stays
     * false.
     */
    public ProductsAdapter(Context context,ArrayList<ProductModel> mList) {
        this.mList = mList;
        this.context=context;
        contextActivity=(Activity)context;
    }
    /**
     * Used where the list shows the user's own products: myprofile true shows the delete control,
     * and the passed activity serves both dialogs and the popup.
     */
    public ProductsAdapter(Context context,ArrayList<ProductModel> mList,boolean myprofile,Activity activity) {
        this.mList = mList;
        this.context=context;
        this.myprofile=myprofile;
        this.activity=activity;
        contextActivity=activity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_product, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the holder's current adapter position rather than the bound position argument.
        final ProductModel model = mList.get(holder.getAdapterPosition());
        boolean hasSizes=false;
        final List<SizeModel> list_size = new ArrayList<>();
        try {
            // "none" means no sizes; any other value is parsed as a JSON array of objects with
            // string fields id, value and option_id, and each value is logged.
            if (!model.getOptions().equals("none")) {
                JSONArray json_options_array = new JSONArray(model.getOptions());
                for (int i = 0; i < json_options_array.length(); i++) {
                    JSONObject json_options_object = json_options_array.getJSONObject(i);
                    SizeModel sizeModel = new SizeModel();
                    sizeModel.setId(json_options_object.getString("id"));
                    sizeModel.setValue(json_options_object.getString("value"));
                    sizeModel.setOption_id(json_options_object.getString("option_id"));
                    Log.d("size_pos",json_options_object.getString("value"));
                    list_size.add(sizeModel);
                }
                Log.d("size_pos",""+json_options_array.length());
                // Reached only when every entry has parsed; an exception part way leaves this
                // false while list_size keeps the entries already added.
                hasSizes=true;
            }
        } catch (JSONException e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The delete control opens the edit and delete menu, so it is shown only on the owner's
        // profile.
        if (myprofile)
            holder.delete.setVisibility(View.VISIBLE);
        else
            holder.delete.setVisibility(View.GONE);

        // Product images come from the configured image base URL plus the model's image path,
        // cropped to 400 by 400.
        Picasso.with(context)
                .load(AppConfig.URL_GET_IMAGE + model.getImage())
                .resize(400,400)
                .centerCrop()
                .into(holder.product_img);
        // A row bound again, to this or another product, starts with its bar closed and unselected.
        holder.linear_product_show.setVisibility(View.GONE);
        if (AppConfig.holder == holder) AppConfig.holder = null;

        // first tap on a product shows its action bar, a second tap opens the product
        holder.product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides whichever bar is open, so at most one row's bar is visible at a time.
                if (AppConfig.holder!=null)
                    AppConfig.holder.linear_product_show.setVisibility(View.GONE);

                // Tracing a second tap on the same row: its bar was just hidden above, so
                // isShown() is false, ProductActivity opens with the product id and the selection
                // is cleared.
                if (AppConfig.holder==holder)
                {
                    if (!AppConfig.holder.linear_product_show.isShown())
                    {
                        Intent intent = new Intent(context, ProductActivity.class);
                        intent.putExtra("id", model.getId());
                        context.startActivity(intent);
                        AppConfig.holder=null;
                    }
                    else
                        AppConfig.holder.linear_product_show.setVisibility(View.VISIBLE);
                }
                else
                {
                    // A tap on a new row makes it the selection; its bar is normally hidden after
                    // a bind, so this tap shows the bar and the next one opens the product.
                    AppConfig.holder=holder;
                    if (AppConfig.holder.linear_product_show.getVisibility()==View.VISIBLE)
                    {
                        Intent intent = new Intent(context, ProductActivity.class);
                        intent.putExtra("id", model.getId());
                        context.startActivity(intent);
                    }
                    else
                        AppConfig.holder.linear_product_show.setVisibility(View.VISIBLE);

                }
                // Also closes and forgets the row selected in the price adapter, so one bar across
                // both adapters is open at a time.
                if (AppConfig.holder1!=null)
                {
                    AppConfig.holder1.linear_product_show.setVisibility(View.GONE);
                    AppConfig.holder1=null;
                }
            }
        });

        holder.linear_product_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Copied into a final local so the cart listener can capture it.
        final boolean finalHasSizes=hasSizes;
        holder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sized products get the dialog that receives the parsed size list; the others get
                // the dialog without sizes.
                if (finalHasSizes==true) {
                    CartDialog cdd = new CartDialog(contextActivity, model.getId(), list_size,model.getPrice());
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    cdd.setCancelable(true);
                    cdd.show();
                }
                else{
                    CartWithOutSizeDialog dd = new CartWithOutSizeDialog(contextActivity, model.getId(),model.getPrice());
                    dd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    dd.setCancelable(true);
                    dd.show();


                }
            }
        });

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddPostDialog cdd = new AddPostDialog(contextActivity, model.getId(), model.getImage());
                // The 00 alpha byte in this #AARRGGBB colour makes the share dialog's window
                // background fully transparent.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C7C6C6")));
                cdd.setCancelable(true);
                cdd.show();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored to the tapped delete view and built with the activity field.
                PopupMenu popup = new PopupMenu(activity, view);
                popup.getMenuInflater().inflate(R.menu.menu_delete, popup.getMenu());
                popup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId()==R.id.delete)
                        {

                            // Each delete builds its own client, with connect, write and read
                            // timeouts of 9999 seconds.
                            OkHttpClient  client = new OkHttpClient.Builder()
                                    .connectTimeout(9999, TimeUnit.SECONDS)
                                    .writeTimeout(9999, TimeUnit.SECONDS)
                                    .readTimeout(9999, TimeUnit.SECONDS)
                                    .build();
                            // The server receives the product id as a single multipart form field
                            // named id.
                            MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
                            buildernew.addFormDataPart("id", model.getId());
                            MultipartBody requestBodynew = buildernew.build();
                            Request requestnew = new Request.Builder()
                                    .url(AppConfig.URL_REMOVE_PRODUCT)
                                    .post(requestBodynew)
                                    .build();

                            // enqueue runs the request off the main thread, and its callbacks
                            // arrive on a background thread, so every toast and list change is
                            // posted back with runOnUiThread.
                            client.newCall(requestnew).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read before the status check; a non-2xx reply is
                                    // then dropped with no message.
                                    final String myresponse = response.body().string();
                                    if (response.isSuccessful()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("devlog123",myresponse);
                                                try {
                                                    JSONObject json = new JSONObject(myresponse);
                                                    // A reply with no status key gives no feedback; a
                                                    // status other than the string "true" shows an error
                                                    // toast.
                                                    if (json.has("status")) {

                                                        if (json.getString("status").equals("true")) {
                                                            Toast.makeText(context, "تم حذف المنتج", Toast.LENGTH_SHORT).show();

                                                            // The deleted product is removed, wherever its row
                                                            // is by the time the reply arrives, and then every
                                                            // row is rebound.
                                                            mList.remove(model);
                                                            notifyDataSetChanged();
                                                        } else
                                                            Toast.makeText(context, "حصل خطأ ما ، حاول فيما بعد !", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    // Unparseable JSON is only printed to the log, and
                                                    // the list stays unchanged.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        else if (menuItem.getItemId()==R.id.edit)
                        {
                            // The edit screen receives the product's id, name and price as string
                            // extras.
                            Intent i=new Intent(activity,EditProductActivity.class);
                            i.putExtra("id",model.getId());
                            i.putExtra("name",model.getName());
                            i.putExtra("price",model.getPrice());
                            activity.startActivity(i);
                        }
                        // Returning true marks the menu click as handled for either item.
                        return true;
                    }
                });
                popup.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        try {
            // If the list is null, the NullPointerException is caught and zero rows are reported.
            return mList.size();
        }catch (Exception e){
            return 0;
        }

    }

    /**
     * Holds the views of one row_product layout, including the delete control, found once when the
     * row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_img,share,cart,favorite;
        CardView row_product;
        LinearLayout linear_product_show,delete;
        public ViewHolder(View itemView) {
            super(itemView);
            this.product_img = (ImageView)itemView.findViewById(R.id.product_img);
            this.share = (ImageView)itemView.findViewById(R.id.share);
            this.cart = (ImageView)itemView.findViewById(R.id.cart);
            this.favorite = (ImageView)itemView.findViewById(R.id.favorite);
            this.row_product = (CardView) itemView.findViewById(R.id.row_product);
            this.linear_product_show = (LinearLayout)itemView.findViewById(R.id.linear_product_show);
            this.delete = (LinearLayout)itemView.findViewById(R.id.delete);
        }
    }
}
