/*
 * Shows a product's pictures as rounded thumbnails loaded over the network with Picasso. Tapping a
 * thumbnail opens SlideShowActivity with the model's images extra, so the slideshow gets that
 * model's own image data rather than just the one picture tapped.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrefen.app.Models.ImagesProduct;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.obrefen.app.SlideShowActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImagesProductAdapter extends RecyclerView.Adapter<ImagesProductAdapter.ViewHolder> {
    Context context;
    private ArrayList<ImagesProduct> mList;

    public ImagesProductAdapter(Context context, ArrayList<ImagesProduct> myDataset) {
        mList = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_product, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ImagesProduct model = mList.get(holder.getAdapterPosition());

        // The URL is AppConfig.URL_GET_IMAGE followed by the model's name. The image is resized to
        // 300 by 300 pixels and shown without a fade, and the launcher icon replaces it when
        // loading fails.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE + model.getName()).resize(300, 300).noFade().error(R.mipmap.ic_launcher).into(holder.row_image_product);


        holder.row_image_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extra is stored under the key "images", which the receiving activity must
                // read with the same key.
                Intent i = new Intent(context, SlideShowActivity.class);
                i.putExtra("images", model.getImages());
                context.startActivity(i);

            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list makes size() throw, and that case reports zero rows.
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView row_image_product;


        public ViewHolder(View itemView) {
            super(itemView);
            row_image_product = (RoundedImageView) itemView.findViewById(R.id.row_image_product);

        }
    }
}
