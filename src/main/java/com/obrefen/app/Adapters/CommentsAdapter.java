/*
 * Shows a list of comments in a RecyclerView, one row_comment row per CommentsModel, with the
 * commenter's name, the comment text and a rounded avatar. onBindViewHolder fills the two text
 * views and passes the avatar path to loadImage. loadImage builds a Picasso request against
 * AppConfig.URL_GET_IMAGE with a width-fitting transformation and an error icon. The adapter holds
 * the list it was given rather than copying it, so changes to that list appear once the owner
 * notifies the adapter.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.app.Models.CommentsModel;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    Context context;
    /**
     * Row data shared with the caller; a null list makes getItemCount report zero instead of
     * failing.
     */
    private ArrayList<CommentsModel> mList;

    public CommentsAdapter(Context context, ArrayList<CommentsModel> list) {
        this.mList = list;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, comment_text;
        RoundedImageView user_image;

        public ViewHolder(View view) {
            super(view);
            user_image = (RoundedImageView) view.findViewById(R.id.user_image);
            user_name = (TextView) view.findViewById(R.id.user_name);
            comment_text = (TextView) view.findViewById(R.id.comment_text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CommentsModel model = mList.get(holder.getAdapterPosition());
        holder.user_name.setText(model.getFull_name());
        holder.comment_text.setText(model.getNote());

        // The stored path is appended straight to AppConfig.URL_GET_IMAGE, so it must be relative
        // to that base.
        loadImage(holder.user_image, model.getUser_image());
    }

    /**
     * Each call creates a new transformation bound to this row's ImageView, so the width it reads
     * is the view's width at the moment Picasso runs transform.
     */
    void loadImage(final ImageView imageView, String path) {
        // Scales the image to the view's width, keeping the aspect ratio
        Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The bitmap is scaled to the view's current width, keeping its proportions, or
                // keeps its own width when the row is not laid out yet. For example, a 400x300
                // source in a 200-pixel-wide view gives an aspect ratio of 0.75 and a 200x150 result.
                int targetWidth = imageView.getWidth() > 0 ? imageView.getWidth() : source.getWidth();

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                // Passing false turns off bilinear filtering for the resize.
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return "transformation" + " desiredWidth";
            }
        };

        // The platform's notify-error icon is shown when the download or decode fails; the
        // callback's two methods are empty, so neither outcome triggers anything further here.
        Picasso.with(context)
                .load(AppConfig.URL_GET_IMAGE + path)
                .error(android.R.drawable.stat_notify_error)
                .transform(transformation)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    @Override
    public int getItemCount() {
        // size() on a null list throws NullPointerException, which is caught so the RecyclerView
        // sees zero rows.
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }
    }


}
