/*
 * Shows one level of categories for the admin's add-category screen, parsing each category's
 * children from a JSON array string. A tap on a row with no children, or on its check view at any
 * level, stores the category in AddCategoryActivity's static fields and closes the picker. A tap
 * on a row with children starts a new SelectCategoryAdmin with that child JSON and finishes the
 * current level.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrefen.app.AddCategoryActivity;
import com.obrefen.app.Models.CategoryModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SelectCategoryAdmin;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectCategoryAdminAdapter  extends RecyclerView.Adapter<SelectCategoryAdminAdapter.ViewHolder> {
    private ArrayList<CategoryModel> mList;
    /**
     * Must be an Activity, since every click path casts it to Activity to call finish().
     */
    Context context;

    public SelectCategoryAdminAdapter(Context context,ArrayList<CategoryModel> mList){
        this.mList=mList;
        this.context=context;
    }
    @Override
    public SelectCategoryAdminAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_category_admin, parent, false);
        return new SelectCategoryAdminAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final SelectCategoryAdminAdapter.ViewHolder holder, final int position) {
        // The model is final so that both listeners act on the category bound to this row.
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

                        // A string that is not a JSON array throws JSONException, which is only
                        // printed, so the tap does nothing.
                        JSONArray jsonArray=new JSONArray(model.getSubCateogiry());

                        // Unlike the product picker, only AddCategoryActivity's fields are set
                        // here. The fields are assigned before finish() so the choice is in place
                        // when that screen resumes.
                        if(jsonArray.length()==0){
                            AddCategoryActivity.category_name=model.getName();
                            AddCategoryActivity.category_id=model.getId();
                            ((Activity)context).finish();
                        }
                        else
                        {
                            // The child JSON goes on unchanged in the extra "sub_category".
                            // Finishing this level leaves only the newest picker above the
                            // add-category screen.
                            Intent intent=new Intent(context, SelectCategoryAdmin.class);
                            intent.putExtra("sub_category",model.getSubCateogiry());
                            context.startActivity(intent);
                            ((Activity)context).finish();
                        }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        // Picks this category even if it has children, so a parent can be chosen without going
        // deeper. The JSON is not parsed on this path.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddCategoryActivity.category_name=model.getName();
                AddCategoryActivity.category_id=model.getId();
                ((Activity)context).finish();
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
        /**
         * A RelativeLayout here, unlike the LinearLayout in the other pickers, because it is
         * looked up in row_select_category_admin.
         */
        RelativeLayout row_category;
        LinearLayout check;


        public ViewHolder(View itemView) {
            super(itemView);

            category_name=itemView.findViewById(R.id.category_name);
            category_icon=itemView.findViewById(R.id.category_icon);
            row_category=itemView.findViewById(R.id.row_category);
            check=itemView.findViewById(R.id.check);

        }
    }
}
