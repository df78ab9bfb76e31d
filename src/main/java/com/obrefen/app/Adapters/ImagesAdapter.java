/*
 * Lists the media picked for a product form, one ImagesModel per row, as either a still bitmap or
 * a paused video preview chosen by the model's type string. Each row's delete icon opens a popup
 * menu. Choosing delete removes the row's index from AddProductActivity.images_list and refreshes
 * that screen's adapter; if that throws, the same index is removed from EditProductActivity's list
 * instead. Both lists are static fields on those activities, so this adapter changes them directly
 * instead of through its own mList.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.obrefen.app.AddProductActivity;
import com.obrefen.app.EditProductActivity;
import com.obrefen.app.Models.ImagesModel;
import com.obrefen.app.R;

import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    Context context;
    /**
     * Set from the constructor argument without copying, so it is the same list object the caller
     * passed.
     */
    private ArrayList<ImagesModel> mList;

    public ImagesAdapter(Context context, ArrayList<ImagesModel> myDataset) {
        mList = myDataset;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ImagesModel model = mList.get(holder.getAdapterPosition());

        // The type is compared as an exact string; a type other than "image" or "video" changes no
        // view visibility on this bind.
        if (model.getType().equals("image")) {

            holder.image_id.setImageBitmap(model.getBitmap());
            holder.image_id.setVisibility(View.VISIBLE);

            holder.relative_video.setVisibility(View.GONE);
            holder.video_view_id.setVisibility(View.GONE);
        } else if (model.getType().equals("video")) {

            holder.image_id.setVisibility(View.GONE);

            holder.relative_video.setVisibility(View.VISIBLE);
            holder.video_view_id.setVisibility(View.VISIBLE);
            // The video is shown as a preview: no media controller is attached, the view is
            // disabled so touches do not control it, and seekTo(10) moves to 10 ms without
            // starting playback.
            holder.video_view_id.setVideoURI(model.getVideo_uri());
            holder.video_view_id.setMediaController(null);
            holder.video_view_id.requestFocus();
            holder.video_view_id.setEnabled(false);
            holder.video_view_id.seekTo(10);
        }

        holder.row_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getType().equals("image")) {

                } else if (model.getType().equals("video")) {

                }

            }
        });


        // The delete icon is shown on every row, whatever the media type.
        holder.delete_image.setVisibility(View.VISIBLE);


        holder.delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the tapped icon and built from the popup_delete menu
                // resource.
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_delete, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        // Only the delete item acts, and returning true marks any item click as
                        // handled.
                        if (item.getItemId() == R.id.delete) {

                            // Uses the position captured when the row was bound, not a fresh
                            // adapter position. Any exception from the AddProductActivity path,
                            // such as a null list or an index out of range, sends the removal to
                            // EditProductActivity instead.
                            try {
                                AddProductActivity.images_list.remove(position);
                                AddProductActivity.images_adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                EditProductActivity.images_list.remove(position);
                                EditProductActivity.images_adapter.notifyDataSetChanged();
                            }
                        }

                        return true;
                    }
                });

                popup.show();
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
        public ImageView image_id;
        public VideoView video_view_id;

        public CardView row_image;
        public ImageView delete_image;
        public RelativeLayout relative_video;

        public ViewHolder(View itemView) {
            super(itemView);
            image_id = (ImageView) itemView.findViewById(R.id.image_id);
            delete_image = (ImageView) itemView.findViewById(R.id.delete_image);
            video_view_id = (VideoView) itemView.findViewById(R.id.video_view_id);
            row_image = (CardView) itemView.findViewById(R.id.row_image);
            relative_video = (RelativeLayout) itemView.findViewById(R.id.relative_video);
        }
    }
}
