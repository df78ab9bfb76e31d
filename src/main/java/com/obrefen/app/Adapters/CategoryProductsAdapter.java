/*
 * Builds the home screen's per-category rows. Each bind turns the category's products JSON text
 * into ProductModel objects. It then shows them in a nested horizontal RecyclerView, through an
 * anonymous ProductPriceAdapter subclass that forces a fixed tile width. The parse, the layout
 * manager and the inner adapter are all recreated on every bind, so a recycled row never shows the
 * previous category's products. Tapping the category name opens CategoryActivity with that
 * category's id and name.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrefen.app.CategoryActivity;
import com.obrefen.app.Models.CategoryProductsModel;
import com.obrefen.app.Models.ProductModel;
import com.obrefen.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Home's category rows: the category's name and its products in a horizontal list. The name
 * opens CategoryActivity.
 */
public class CategoryProductsAdapter extends RecyclerView.Adapter<CategoryProductsAdapter.ViewHolder> {
    private ArrayList<CategoryProductsModel> mList;
    Context context;

    public CategoryProductsAdapter(Context context, ArrayList<CategoryProductsModel> mList) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_products, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The model is final so the name-tap listener can read it after the bind returns.
        final CategoryProductsModel model = mList.get(holder.getAdapterPosition());
        holder.category_name.setText(model.getName());

        // "products" is the category's products as JSON text, with the keys of the home lists.
        ArrayList<ProductModel> products = new ArrayList<>();
        // If the text is not a JSON array, or an element is not an object, parsing stops at that
        // point. The products parsed before it are still shown.
        try {
            JSONArray jsonarray = new JSONArray(model.getProducts());
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                // Any key missing from the element is left unset on the product, not filled with a
                // default.
                ProductModel product = new ProductModel();
                if (jsonObject.has("id"))
                    product.setId(jsonObject.getString("id"));
                if (jsonObject.has("name"))
                    product.setName(jsonObject.getString("name"));
                if (jsonObject.has("description"))
                    product.setDescription(jsonObject.getString("description"));
                if (jsonObject.has("image"))
                    product.setImage(jsonObject.getString("image"));
                if (jsonObject.has("store_id"))
                    product.setStore_id(jsonObject.getString("store_id"));
                if (jsonObject.has("category_id"))
                    product.setCategory_id(jsonObject.getString("category_id"));
                if (jsonObject.has("gender"))
                    product.setGender(jsonObject.getString("gender"));
                if (jsonObject.has("price"))
                    product.setPrice(jsonObject.getString("price"));
                if (jsonObject.has("options"))
                    product.setOptions(jsonObject.getString("options"));
                // Added even when none of the keys were present.
                products.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new layout manager is set on each bind, because the recycled inner RecyclerView may
        // still hold the previous one.
        holder.recycler_view_products.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The tiles are as wide as their 150dp picture is tall, so several show side by side;
        // row_product_price itself fills a column of the "more products" grid.
        final int tile_width = (int) (150 * context.getResources().getDisplayMetrics().density);
        // Subclasses ProductPriceAdapter only to change the width of each inflated tile. Binding
        // is left to the parent class.
        holder.recycler_view_products.setAdapter(new ProductPriceAdapter(context, products) {
            @Override
            public ProductPriceAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                ProductPriceAdapter.ViewHolder tile = super.onCreateViewHolder(viewGroup, i);
                // Overrides the layout params' width after the parent inflates the tile, before
                // the RecyclerView measures it.
                tile.itemView.getLayoutParams().width = tile_width;
                return tile;
            }
        });

        holder.category_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same extras as a leaf tap in CategoryAdapter, but passes getName here
                // rather than the Arabic name.
                Intent intent = new Intent(context, CategoryActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("category_name", model.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as zero rows.
            return mList.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        RecyclerView recycler_view_products;

        public ViewHolder(View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.category_name);
            recycler_view_products = itemView.findViewById(R.id.recycler_view_products);
        }
    }
}
