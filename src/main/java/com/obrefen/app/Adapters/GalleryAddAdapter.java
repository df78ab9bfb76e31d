/*
 * Shows local image files as a selectable grid for EditImagesProductActivity, using the same
 * row_gallery layout as GalleryAdapter. Binding decodes each existing file with BitmapFactory on
 * the calling thread and sets the bitmap directly. Tapping an unselected row decodes the file
 * again, adds the result as an ImagesModel of type "image" to
 * EditImagesProductActivity.images_list and refreshes images_adapter_1. Tapping a selected row
 * removes the entry whose bitmap is the one kept on the item. The activity's static list and
 * adapter must be set before any tap arrives.
 */
package com.obrefen.app.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrefen.app.EditImagesProductActivity;
import com.obrefen.app.Models.ImagesModel;
import com.obrefen.app.Models.item_image;
import com.obrefen.app.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAddAdapter extends RecyclerView.Adapter<GalleryAddAdapter.ViewHolder> {

    Context context;
    int sdk = Build.VERSION.SDK_INT;
    /**
     * Public list of gallery items; code that changes it must notify the adapter.
     */
    public ArrayList<item_image> images;
    /**
     * Cleared on each deselect; binding sets the marks from the item's own check.
     */
    boolean check = false;

    public GalleryAddAdapter(Context context, ArrayList<item_image> images) {
        this.images = images;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, check_img;
        LinearLayout border_gallery;
        public RelativeLayout relative_gallery;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.image);
            check_img = (ImageView) view.findViewById(R.id.check_img);
            border_gallery = (LinearLayout) view.findViewById(R.id.border_gallery);
            relative_gallery = (RelativeLayout) view.findViewById(R.id.relative_gallery);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final item_image model = images.get(holder.getAdapterPosition());


        // The whole file is decoded every time the row is bound. If the file cannot be read,
        // decodeFile returns null, the getHeight call throws, and the message is shown as a toast.
        File imgFile = new File(model.image);

        try {
            if (imgFile.exists()) {
                try {
                    final Bitmap myBitmap = BitmapFactory.decodeFile(model.image);
                    int nh = myBitmap.getHeight();
                    int nw = myBitmap.getWidth();
                    // The bitmap is scaled to its own dimensions, so the image is set at its
                    // decoded size.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(myBitmap, nw, nh, true);
                    holder.image.setImageBitmap(resizedBitmap);

                } catch (Exception e1) {
                    Toast.makeText(context, "" + e1.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        if (model.check) {
            holder.check_img.setVisibility(View.VISIBLE);
            holder.border_gallery.setVisibility(View.VISIBLE);
        } else {
            holder.check_img.setVisibility(View.GONE);
            holder.border_gallery.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures this bind's model and holder.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Log.d("path", "" + model.getImage());
                    Uri myUri = Uri.parse(model.getImage());
                    new File(myUri.getPath());
                } catch (Exception e) {
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Toggle selection; a newly selected image is added to the edited product images
                if (holder.border_gallery.getVisibility() == View.GONE) {

                    // The border shows the item's selection; it is marked once its image is added.
                    File imgFile = new File(model.image);

                    try {
                        if (imgFile.exists()) {
                            try {
                                // The tap decodes the file again, so the bitmap added to the list
                                // is a different object from the one shown in the row.
                                Bitmap myBitmap = BitmapFactory.decodeFile(model.image);
                                int nh = myBitmap.getHeight();
                                int nw = myBitmap.getWidth();
                                Bitmap resizedBitmap = Bitmap.createScaledBitmap(myBitmap, nw, nh, true);
                                ImagesModel imagesModel = new ImagesModel();
                                imagesModel.setBitmap(resizedBitmap);
                                imagesModel.setType("image");

                                EditImagesProductActivity.images_list.add(imagesModel);
                                // images_adapter_1 must already be set; it is refreshed after each
                                // add so its view reflects images_list.
                                EditImagesProductActivity.images_adapter_1.notifyDataSetChanged();
                                model.check = true;
                                // The item keeps the exact bitmap placed in the new ImagesModel,
                                // and deselection later finds the entry by this reference.
                                model.setImg(resizedBitmap);
                                holder.check_img.setVisibility(View.VISIBLE);
                                holder.border_gallery.setVisibility(View.VISIBLE);
                            } catch (Exception e1) {
                                Toast.makeText(context, "" + e1.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Deselecting hides the marks and takes the image added on selection out of
                    // EditImagesProductActivity.images_list.
                    check = false;
                    model.check = false;
                    // Each entry's bitmap is compared with == against the one kept on selection,
                    // so only this item's entry matches. i-- re-checks the slot that the following
                    // element shifts into after a removal; with entries at 0, 1 and 2 and a match
                    // at 1, the old entry 2 is checked next at index 1.
                    for (int i = 0; i < EditImagesProductActivity.images_list.size(); i++)
                        if (EditImagesProductActivity.images_list.get(i).getBitmap() == model.getImg())
                            EditImagesProductActivity.images_list.remove(i--);
                    EditImagesProductActivity.images_adapter_1.notifyDataSetChanged();
                    holder.check_img.setVisibility(View.GONE);
                    holder.border_gallery.setVisibility(View.GONE);
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        try {
            // size() on a null list throws, and the catch reports zero rows.
            return images.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Takes a GalleryAdapter.ViewHolder rather than this adapter's own holder. Otherwise it
     * decodes and sets the bitmap the same way binding does, toasting any failure.
     */
    void load_image(final item_image item, final GalleryAdapter.ViewHolder holder) {
        File imgFile = new File(item.image);

        try {
            if (imgFile.exists()) {
                try {
                    final Bitmap myBitmap = BitmapFactory.decodeFile(item.image);
                    int nh = myBitmap.getHeight();
                    int nw = myBitmap.getWidth();
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(myBitmap, nw, nh, true);
                    holder.image.setImageBitmap(resizedBitmap);

                } catch (Exception e1) {
                    Toast.makeText(context, "" + e1.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
