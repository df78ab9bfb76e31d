/*
 * Shows one level of categories for the product form, reading each category's children from a JSON
 * array string. A tap on a leaf stores its name and id and closes the picker. A tap on a parent
 * starts a fresh SelectCategory with the child JSON. Each level finishes itself after starting the
 * next, so Back from any level skips the levels above it.
 */
package com.obrefen.app.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.AddProductActivity;
import com.obrefen.app.EditProductActivity;
import com.obrefen.app.Models.CategoryModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SelectCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One level of the category picker used when adding or editing a product. Choosing a leaf passes
 * the result back through the static fields of AddProductActivity and EditProductActivity.
 * Choosing a parent opens the next level.
 */
public class SelectCategoryAdapter extends RecyclerView.Adapter<SelectCategoryAdapter.ViewHolder> {
    private ArrayList<CategoryModel> mList;
    /**
     * Must be an Activity, since both click paths cast it to Activity to call finish().
     */
    Context context;

    public SelectCategoryAdapter(Context context,ArrayList<CategoryModel> mList){
        this.mList=mList;
        this.context=context;
    }
    @Override
    public SelectCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
        return new SelectCategoryAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final SelectCategoryAdapter.ViewHolder holder, final int position) {
        // The model is final so that the click listener parses this row's sub-category string.
        final CategoryModel model = mList.get(holder.getAdapterPosition());

        holder.category_name.setText(model.getName());

        // A failed icon load falls back to the square launcher icon.
        Picasso.with(context).
                load(AppConfig.URL_GET_IMAGE+model.getImage()).error(R.mipmap.ic_launcher).
                into((holder.category_icon));

        holder.row_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                        // The sub-category string is parsed fresh on every tap. A string that is
                        // not a JSON array throws JSONException, so the tap does nothing.
                        JSONArray jsonArray=new JSONArray(model.getSubCateogiry());

                        // An empty array marks a leaf. The static fields are set before finish(),
                        // so the choice is already in place when this screen closes.
                        if(jsonArray.length()==0){
                            // Both the add and the edit form get the same values whichever one
                            // opened the picker. Each reads them when it resumes.
                            AddProductActivity.category_name=model.getName();
                            AddProductActivity.category_id=model.getId();
                            EditProductActivity.category_name=model.getName();
                            EditProductActivity.category_id=model.getId();
                            ((Activity)context).finish();
                        }
                        else
                        {
                            // The child list goes on as the raw JSON string in the extra
                            // "sub_category". The new screen parses it into its own list.
                            Intent intent=new Intent(context, SelectCategory.class);
                            intent.putExtra("sub_category",model.getSubCateogiry());
                            context.startActivity(intent);
                            ((Activity)context).finish();
                        }


                } catch (JSONException e) {
                    // A parse failure is only printed. The picker stays open with no message.
                    e.printStackTrace();
                }


            }
        });

    }
    @Override
    public int getItemCount() {
        try {

            // A null list is caught and counted as zero rows.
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
