/*
 * Turns each CategoryModel into a row with its Arabic name and a Picasso-loaded icon. A tap
 * decides where to go by parsing the row's sub-category JSON text. An empty array means a leaf
 * category, so CategoryActivity opens with that category's id. A non-empty array is passed on
 * unparsed as the next CategoriesActivity's data. The tree is therefore walked one screen per
 * level, each screen parsing the text it was given.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.CategoriesActivity;
import com.obrefen.app.CategoryActivity;
import com.obrefen.app.Models.CategoryModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * CategoriesActivity's rows. A category with sub-categories opens CategoriesActivity on them; a
 * leaf opens CategoryActivity with its products.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private ArrayList<CategoryModel> mList;
    Context context;

    public CategoryAdapter(Context context, ArrayList<CategoryModel> mList){
        this.mList=mList;
        this.context=context;
    }
    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_main, parent, false);
        return new CategoryAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final CategoryAdapter.ViewHolder holder, final int position) {
        final CategoryModel model = mList.get(holder.getAdapterPosition());
        holder.category_name.setText(model.getName_ar());

        // A failed or missing image falls back to the round launcher icon.
        Picasso.with(context).
                load(AppConfig.URL_GET_IMAGE+model.getImage()).error(R.mipmap.ic_launcher_round).
                into((holder.category_icon));

        holder.row_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text must be a JSON array. Anything else, such as an object or an
                    // unparsable string, throws JSONException here, and the tap then does nothing.
                    JSONArray jsonArray=new JSONArray(model.getSubCateogiry());
                    if(jsonArray.length()==0){
                        Intent intent=new Intent(context, CategoryActivity.class);
                        // Uses the same extra keys as the category-name tap in
                        // CategoryProductsAdapter, but passes the Arabic name here.
                        intent.putExtra("id",model.getId());
                        intent.putExtra("category_name",model.getName_ar());
                        context.startActivity(intent);
                    }
                    else {
                        Intent intent=new Intent(context, CategoriesActivity.class);
                        // Passes the raw JSON text, not the parsed array, so the next screen
                        // parses it again.
                        intent.putExtra("sub_category",model.getSubCateogiry());
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // Reports zero rows instead of crashing when mList is null.
        try {
            return  mList.size();
        }
        catch (Exception ex){
            return 0;
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        ImageView category_icon;
        LinearLayout row_category;

        public ViewHolder(View itemView) {
            super(itemView);
            category_name=itemView.findViewById(R.id.category_name);
            category_icon=itemView.findViewById(R.id.category_icon);
            row_category=itemView.findViewById(R.id.row_category);
        }
    }
}
