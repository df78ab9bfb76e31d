/*
 * Shows products as a grid of image and price rows, each with a hidden action bar for cart and
 * share. Binding turns the product's options string into size entries and picks the cart dialog
 * from that result. The first tap on an image opens that row's action bar, and a second tap opens
 * ProductActivity. The open row is kept in the shared static AppConfig.holder1, which each tap
 * also uses to close the bar opened by the other products adapter through AppConfig.holder. The
 * given Context must be an Activity, since the click handlers cast it to one.
 */
package com.obrefen.app.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.Models.SizeModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.ProductActivity;
import com.obrefen.app.R;
import com.obrefen.app.dialogs.AddPostDialog;
import com.obrefen.app.dialogs.CartDialog;
import com.obrefen.app.dialogs.CartWithOutSizeDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPriceAdapter extends RecyclerView.Adapter<ProductPriceAdapter.ViewHolder> {
    /**
     * Stored by reference, so the caller's list and this adapter see the same items.
     */
    private ArrayList<ProductModel> mList;
    Context context;

    public ProductPriceAdapter(Context context,ArrayList<ProductModel> mList) {
        this.mList = mList;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_product_price, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the holder's current adapter position rather than the bound position argument.
        final ProductModel model = mList.get(holder.getAdapterPosition());
        boolean hasSizes=false;
        final List<SizeModel> list_size = new ArrayList<>();
        try {
            // The literal "none" means the product has no sizes; anything else is parsed as a JSON
            // array of objects, each with string fields id, value and option_id.
            if (!model.getOptions().equals("none")) {
                JSONArray json_options_array = new JSONArray(model.getOptions());
                for (int i = 0; i < json_options_array.length(); i++) {
                    JSONObject json_options_object = json_options_array.getJSONObject(i);
                    SizeModel sizeModel = new SizeModel();
                    sizeModel.setId(json_options_object.getString("id"));
                    sizeModel.setValue(json_options_object.getString("value"));
                    sizeModel.setOption_id(json_options_object.getString("option_id"));
                    list_size.add(sizeModel);
                }
                // Set only once every entry has parsed, so a failure part way leaves hasSizes
                // false while list_size may already hold the earlier entries.
                hasSizes=true;
            }
        } catch (JSONException e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Product images are fetched from the configured image base URL plus the model's image
        // path, and cropped to a 400 by 400 square.
        Picasso.with(context)
                .load(AppConfig.URL_GET_IMAGE + model.getImage())
                .resize(400,400)
                .centerCrop()
                .into(holder.product_img);
        // The shekel sign is appended after the raw price string with no formatting.
        holder.price.setText(model.getPrice()+"₪");
        // A row bound again, to this or another product, starts with its bar closed and unselected.
        holder.linear_product_show.setVisibility(View.GONE);
        if (AppConfig.holder1 == holder) AppConfig.holder1 = null;

        // first tap on a product shows its action bar, a second tap opens the product
        holder.product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any open bar is hidden first, so at most one row's bar is visible at a time.
                if (AppConfig.holder1!=null)
                    AppConfig.holder1.linear_product_show.setVisibility(View.GONE);


                // Tracing a second tap on row A: A's bar was just hidden above, so isShown() is
                // false, the product page opens and the selection is cleared.
                if (AppConfig.holder1==holder)
                {
                        if (!AppConfig.holder1.linear_product_show.isShown())
                        {
                            Intent intent = new Intent(context, ProductActivity.class);
                            intent.putExtra("id", model.getId());
                            context.startActivity(intent);
                            AppConfig.holder1 = null;

                        }
                        else
                            AppConfig.holder1.linear_product_show.setVisibility(View.VISIBLE);
                }
                else
                {
                    // A tap on a different row B makes B the selection and, with B's bar hidden,
                    // shows it; A's bar was already closed above.
                    AppConfig.holder1=holder;

                    if (AppConfig.holder1.linear_product_show.getVisibility()==View.VISIBLE)
                    {
                        Intent intent = new Intent(context, ProductActivity.class);
                        intent.putExtra("id", model.getId());
                        context.startActivity(intent);
                    }
                    else
                        AppConfig.holder1.linear_product_show.setVisibility(View.VISIBLE);

                }
                // Closes and forgets the row selected in the other products adapter, whose
                // selection is kept in AppConfig.holder.
                if (AppConfig.holder!=null)
                {
                    AppConfig.holder.linear_product_show.setVisibility(View.GONE);
                    AppConfig.holder = null;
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
                if (finalHasSizes == true) {
                    // Products with sizes get the dialog that takes the parsed size list; the rest
                    // get the dialog without sizes.
                    CartDialog cdd = new CartDialog((Activity) context, model.getId(), list_size, model.getPrice());
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    cdd.setCancelable(true);
                    cdd.show();
                } else {
                    CartWithOutSizeDialog dd = new CartWithOutSizeDialog((Activity) context, model.getId(),model.getPrice());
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
                AddPostDialog cdd = new AddPostDialog((Activity) context, model.getId(), model.getImage());
                // In the #AARRGGBB form the alpha byte is 00, so the share dialog's window
                // background is fully transparent.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C7C6C6")));
                cdd.setCancelable(true);
                cdd.show();


            }
        });

    }

    @Override
    public int getItemCount() {
        try {
            // If the list is null, the NullPointerException is caught and the adapter reports zero
            // rows.
            return mList.size();
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Holds the views of one row_product_price layout, found once when the row is created and
     * reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_img,share,cart,favorite;
        LinearLayout row_product,linear_product_show;
        TextView price;
        public ViewHolder(View itemView) {
            super(itemView);
            this.product_img = (ImageView)itemView.findViewById(R.id.product_img);
            this.share = (ImageView)itemView.findViewById(R.id.share);
            this.cart = (ImageView)itemView.findViewById(R.id.cart);
            this.favorite = (ImageView)itemView.findViewById(R.id.favorite);
            this.row_product = (LinearLayout)itemView.findViewById(R.id.row_product);
            this.linear_product_show = (LinearLayout)itemView.findViewById(R.id.linear_product_show);
            this.price = (TextView)itemView.findViewById(R.id.price);
        }
    }
}
