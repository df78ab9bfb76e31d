/*
 * Shows image files from disk as a selectable grid and keeps EditProductActivity's static
 * images_list in step with the selection. Selecting a tile decodes its file into a bitmap, wraps
 * it in an ImagesModel of type "image", appends it to that list and refreshes
 * EditProductActivity.images_adapter. Deselecting removes the entry whose bitmap is the same
 * object the row's item_image stored when it was selected. The per-item check flag carries the
 * selection across row recycling, while the border view's visibility decides which branch a click
 * takes.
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

import com.obrefen.app.EditProductActivity;
import com.obrefen.app.Models.ImagesModel;
import com.obrefen.app.Models.item_image;
import com.obrefen.app.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class GalleryEditAdapter extends RecyclerView.Adapter<GalleryEditAdapter.ViewHolder> {
    Context context;
    int sdk = android.os.Build.VERSION.SDK_INT;
    /**
     * Holds the caller's list itself, since the constructor assigns the reference without copying
     * it, so changes the caller makes to it show after the next notify call.
     */
    public ArrayList<item_image> images;
    /**
     * Cleared on each unmark; rebinding a row sets its marks from its own item's check, which is
     * set once that image was added.
     */
    boolean check = false;

    public GalleryEditAdapter(Context context, ArrayList<item_image> images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // parent still lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is read through getAdapterPosition rather than the position argument, and the
        // click listener below captures it as final, so each click acts on the item bound at that
        // moment.
        final item_image model = images.get(holder.getAdapterPosition());

        File sourceFile = new File(model.image);
        try {
            // A path with no file behind it skips the load without a toast, and Glide is given the
            // File so it reads from local storage.
            if (sourceFile.exists()) {
                try {
                    Glide.with(context).load(new File(model.image)).into(holder.image);
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();

        }

        // Marks are set from the item's own flag on every bind, so a recycled row never keeps the
        // marks of the item it showed before.
        if (model.check) {
            holder.check_img.setVisibility(View.VISIBLE);
            holder.border_gallery.setVisibility(View.VISIBLE);

        } else {
            holder.check_img.setVisibility(View.GONE);
            holder.border_gallery.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d("path", "" + model.getImage());

                    Uri selectedImage = Uri.parse(model.getImage());
                    new File(selectedImage.getPath());
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                }

                // The border's visibility is the selection state: GONE means not yet added.
                // Unmarking hides the marks and takes the bitmap added earlier out of
                // images_list.
                if (holder.border_gallery.getVisibility() == View.GONE) {

                    File sourceFile = new File(model.image);
                    try {
                        if (sourceFile.exists()) {
                            try {
                                // decodeFile returns null for a file it cannot decode. The
                                // NullPointerException from getHeight is then caught below and
                                // shown as a toast, and the tile stays unmarked.
                                Bitmap sendBitmap = BitmapFactory.decodeFile(model.image);

                                int nh = sendBitmap.getHeight();
                                // Scaling to the bitmap's own width and height keeps its size.
                                // What matters is that this exact object is stored with setImg,
                                // because the deselect branch finds its list entry by reference.
                                Bitmap scaled = Bitmap.createScaledBitmap(sendBitmap, sendBitmap.getWidth(), nh, true);

                                ImagesModel imagesModel = new ImagesModel();
                                imagesModel.setBitmap(scaled);
                                imagesModel.setType("image");

                                // Needs EditProductActivity.images_list and images_adapter to be
                                // set already; if either is null, the exception is caught below
                                // and the tile stays unmarked.
                                EditProductActivity.images_list.add(imagesModel);
                                EditProductActivity.images_adapter.notifyDataSetChanged();
                                // The flag and marks are set only after the add succeeds, so a
                                // failed decode or add leaves the list and the tile unchanged.
                                model.check = true;
                                model.setImg(scaled);
                                holder.check_img.setVisibility(View.VISIBLE);
                                holder.border_gallery.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    check = false;
                    model.check = false;
                    // Removes every entry holding the same bitmap object (==, not equals). After a
                    // removal, i-- keeps the index in place so the element that moved into slot i
                    // is checked too. For entries [A, B, B] with B the stored bitmap: i=1 removes
                    // one B, i goes back to 0 and then 1, and the second B, now at index 1, is
                    // removed as well.
                    for (int i = 0; i < EditProductActivity.images_list.size(); i++)
                        if (EditProductActivity.images_list.get(i).getBitmap() == model.getImg())
                            EditProductActivity.images_list.remove(i--);
                    EditProductActivity.images_adapter.notifyDataSetChanged();
                    holder.check_img.setVisibility(View.GONE);
                    holder.border_gallery.setVisibility(View.GONE);


                }


            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list makes size() throw, and that case reports zero rows.
        try {
            return images.size();
        } catch (Exception e) {
            return 0;
        }

    }


    /**
     * Caches the row's view lookups so binding does not search the view tree each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView check_img;
        LinearLayout border_gallery;
        public RelativeLayout relative_gallery;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            check_img = (ImageView) itemView.findViewById(R.id.check_img);
            border_gallery = (LinearLayout) itemView.findViewById(R.id.border_gallery);
            relative_gallery = (RelativeLayout) itemView.findViewById(R.id.relative_gallery);


        }
    }


    /**
     * Fills a GalleryAdapter.ViewHolder rather than this adapter's own holder. It decodes the file
     * on the calling thread and sets the bitmap directly, without Glide. A missing file does
     * nothing, and a decode failure appears as a toast.
     */
    void load_image(item_image model, GalleryAdapter.ViewHolder holder) {

        File sourceFile = new File(model.image);
        try {
            if (sourceFile.exists()) {
                try {
                    Bitmap sendBitmap = BitmapFactory.decodeFile(model.image);

                    int nh = sendBitmap.getHeight();
                    Bitmap scaled = Bitmap.createScaledBitmap(sendBitmap, sendBitmap.getWidth(), nh, true);



                    holder.image.setImageBitmap(scaled);
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();

        }


    }

}
