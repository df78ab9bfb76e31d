/*
 * Lists stores as row_store rows, each showing a StoreModel's name and a rounded image. Picasso
 * loads the image from AppConfig.URL_GET_IMAGE plus the image name and falls back to the launcher
 * icon. Tapping a row opens StoreActivity with the store's id, name, cover and image name as
 * extras. The cover is never shown in this list; it is only passed on.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.app.Models.StoreModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.StoreActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.ViewHolder> {
    /**
     * Kept by reference from the caller and only read here.
     */
    private ArrayList<StoreModel> mList;
    Context context;


    public StoresAdapter(Context context, ArrayList<StoreModel> list) {
        mList = list;
        this.context = context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView store_name;
        LinearLayout row_store;
        RoundedImageView image_view_store;

        public ViewHolder(View view) {
            super(view);
            store_name = (TextView) view.findViewById(R.id.store_name);
            row_store = (LinearLayout) view.findViewById(R.id.row_store);
            image_view_store = (RoundedImageView) view.findViewById(R.id.image_view_store);

        }
    }


    @Override
    public StoresAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_store, viewGroup, false);
        return new StoresAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoresAdapter.ViewHolder holder, int i) {
        // Reads the holder's current adapter position; the i argument is not used.
        final StoreModel model = mList.get(holder.getAdapterPosition());
        holder.store_name.setText(model.getName());


        // The URL is the base plus the image name, for example base plus "shop.jpg". If the load
        // fails, the launcher icon is shown.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE + model.getImage()).error(R.mipmap.ic_launcher).into(holder.image_view_store);


        // The whole row is the tap target, not just the name or image.
        holder.row_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreActivity.class);
                // Uses the extra keys "id", "store_name", "store_cover" and "store_image"; a
                // receiver has to read these exact keys.
                intent.putExtra("id", model.getId());
                intent.putExtra("store_name", model.getName());
                intent.putExtra("store_cover", model.getCover());
                intent.putExtra("store_image", model.getImage());
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        // Returns 0 instead of failing when mList.size() throws, for example on a null list.
        try {
            return mList.size();
        } catch (Exception ex) {
            return 0;
        }
    }
}
