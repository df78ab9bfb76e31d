/*
 * Shows top-level categories, each with its Arabic name and an icon loaded from the image server.
 * A tap either opens CategoriesDialog with the category's sub-category string or, when that string
 * is empty, opens CategoryActivity for the category.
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

import com.obrefen.app.CategoryActivity;
import com.obrefen.app.Models.CategoriesModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.dialogs.CategoriesDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectCategoriesAdapter extends RecyclerView.Adapter<SelectCategoriesAdapter.ViewHolder> {
    private ArrayList<CategoriesModel> mList;
    /**
     * Must be an Activity, because a tap on a category with children casts it to Activity to build
     * the dialog.
     */
    Context context;

    public SelectCategoriesAdapter(Context context, ArrayList<CategoriesModel> mList){
        this.mList=mList;
        this.context=context;
    }
    @Override
    public SelectCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_category, parent, false);

        return new SelectCategoriesAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final SelectCategoriesAdapter.ViewHolder holder, final int position) {
        // The model is final so that the click listener sees the category bound to this row.
        final CategoriesModel model = mList.get(holder.getAdapterPosition());
        holder.category_name.setText(model.getName_ar());

        // If the icon fails to load, the round launcher icon is shown instead.
        Picasso.with(context).
                load(AppConfig.URL_GET_IMAGE+model.getImage()).error(R.mipmap.ic_launcher_round).
                into((holder.category_icon));

        holder.row_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty string counts as having no children. Any other text, even
                // "[]", opens the dialog.
                if(!model.getSub_category().equals("")){
                    // The raw sub-category string is handed to the dialog as is. The white
                    // background is set on its window before show().
                    CategoriesDialog categoriesDialog=new CategoriesDialog((Activity) context,model.getSub_category());
                    categoriesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    categoriesDialog.setCancelable(true);
                    categoriesDialog.show();
                }
                else {
                    // A leaf opens CategoryActivity with its id and Arabic name under the extras
                    // "id" and "category_name".
                    Intent intent=new Intent(context, CategoryActivity.class);
                    intent.putExtra("id",model.getId());
                    intent.putExtra("category_name",model.getName_ar());
                    context.startActivity(intent);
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
        LinearLayout row_category;
        ImageView category_icon;


        public ViewHolder(View itemView) {
            super(itemView);

            category_name=itemView.findViewById(R.id.category_name);
            row_category=itemView.findViewById(R.id.row_category);
            category_icon=itemView.findViewById(R.id.category_icon);




        }
    }
}
