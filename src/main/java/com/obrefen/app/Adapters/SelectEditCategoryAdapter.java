/*
 * Shows categories to pick one for editing, binding each CategoryModel's name and a Picasso-loaded
 * icon into rows of row_select_category_admin. Tapping a row opens its subcategories when it has
 * any, and otherwise picks it. Tapping the check area picks it at once. Picking stores the name
 * and id in EditCategoryActivity's static fields and finishes the host activity, so the choice is
 * passed only through those fields and not as an activity result.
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

import com.obrefen.app.EditCategoryActivity;
import com.obrefen.app.Models.CategoryModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SelectCategoryEditActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectEditCategoryAdapter extends RecyclerView.Adapter<SelectEditCategoryAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, so changes to that list show after a notify call.
     */
    private ArrayList<CategoryModel> mList;
    /**
     * Must be an Activity, because both click handlers cast it to finish the screen that hosts the
     * list.
     */
    Context context;


    public SelectEditCategoryAdapter(Context context, ArrayList<CategoryModel> list) {
        mList = list;
        this.context = context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        ImageView category_icon;
        RelativeLayout row_category;
        LinearLayout check;

        public ViewHolder(View view) {
            super(view);
            category_name = (TextView) view.findViewById(R.id.category_name);
            category_icon = (ImageView) view.findViewById(R.id.category_icon);
            row_category = (RelativeLayout) view.findViewById(R.id.row_category);
            check = (LinearLayout) view.findViewById(R.id.check);
        }
    }


    @Override
    public SelectEditCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_select_category_admin, viewGroup, false);
        return new SelectEditCategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectEditCategoryAdapter.ViewHolder holder, int i) {
        // Reads the item at the holder's adapter position; the i argument is not used.
        final CategoryModel model = mList.get(holder.getAdapterPosition());
        holder.category_name.setText(model.getName());
        // The URL is the configured base followed by the image name, for example base plus
        // "a.png". A failed load shows the launcher icon instead.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+model.getImage()).error(R.mipmap.ic_launcher).into(holder.category_icon);
        holder.row_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The subcategory field is parsed as a JSON array string; an empty array "[]"
                    // marks a leaf, which is chosen directly.
                    JSONArray jsonArray = new JSONArray(model.getSubCateogiry());
                    if(jsonArray.length()==0){
                        EditCategoryActivity.category_name=model.getName();
                        EditCategoryActivity.category_id=model.getId();
                        ((Activity) context).finish();
                    } else {
                        // Passes the same JSON string on as "sub_category" and then finishes this
                        // screen, so Back does not return to this level.
                        Intent intent = new Intent(context, SelectCategoryEditActivity.class);
                        intent.putExtra("sub_category",model.getSubCateogiry());
                        context.startActivity(intent);
                        ((Activity) context).finish();

                    }

                } catch (JSONException e) {
                    // A malformed string only prints the trace, so nothing is chosen and the
                    // screen stays open.
                    e.printStackTrace();
                }


            }
        });
        // Picks the category even when it has subcategories, skipping the drill-down.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditCategoryActivity.category_name=model.getName();
                EditCategoryActivity.category_id=model.getId();
                ((Activity) context).finish();
            }
        });
    }


    @Override
    public int getItemCount() {
        // If size() throws, as with a null list, the list shows zero rows.
        try {
            return mList.size();
        } catch (Exception ex) {
            return 0;
        }
    }
}
