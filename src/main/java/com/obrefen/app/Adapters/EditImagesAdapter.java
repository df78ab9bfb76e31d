/*
 * Shows a product's images, each loaded by Picasso from AppConfig.URL_GET_IMAGE plus the image
 * name, with a download button on every row. A tap on that button starts a SaveImageAsync task,
 * which shows a blocking progress dialog. The task takes the bitmap already displayed in the row
 * and calls saveBitmap on a background thread, which writes it as a JPEG under the external
 * Download/obrefen folder. saveBitmap posts its toast through runOnUiThread, and askForPermission
 * requests runtime permissions, and both cast the constructor's context to Activity.
 */
package com.obrefen.app.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrefen.app.Models.ImagesProduct;
import com.obrefen.app.Others.AppConfig;
import com.obrefen.app.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class EditImagesAdapter extends RecyclerView.Adapter<EditImagesAdapter.ViewHolder> {
    Context context;
    private ArrayList<ImagesProduct> mList;

    public EditImagesAdapter(Context context, ArrayList<ImagesProduct> list) {
        this.mList = list;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_view, download_image;

        public ViewHolder(View view) {
            super(view);
            image_view = (ImageView) view.findViewById(R.id.image_view);
            download_image = (ImageView) view.findViewById(R.id.download_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_edit_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImagesProduct model = mList.get(holder.getAdapterPosition());
        // If loading fails, the launcher icon is shown in the row instead.
        Picasso.with(context).load(AppConfig.URL_GET_IMAGE+model.getName()).error(R.mipmap.ic_launcher).into(holder.image_view);

        holder.download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the row's picture is drawn, each click starts a new task that saves it,
                // without downloading it again; before that a click does nothing.
                if (holder.image_view.getDrawable() != null)
                    new SaveImageAsync (context, holder.image_view).execute();
            }
        });
    }


    @Override
    public int getItemCount() {
        try {
            return mList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the obrefen download folder. The toast is
     * shown only after the stream closes, and write errors are only printed; the stream is closed
     * either way.
     */
    public void saveBitmap(Bitmap image_bitmap, String image_name) {
        // mkdirs also creates any missing parent folders of the obrefen directory.
        String extr = Environment.getExternalStorageDirectory() + "/Download/obrefen";
        File myDir = new File(extr);
        if (myDir.exists() && myDir.isDirectory()) {
        }
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, image_name);
        if (file.exists()) {
            file.delete();
        }
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
            image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "تم حفظ الصورة", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the permission is not yet granted, it is requested with the given code, and the result
     * comes back to that Activity's onRequestPermissionsResult under the same code; otherwise a
     * toast says it is already granted. The context is cast to Activity, so it must be one.
     */
    public static void askForPermission(String permission, Integer requestCode, Context context) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
            }
        } else {
            Toast.makeText(context, permission + " is already granted.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new task is created for each click. It reads the ImageView's current bitmap in the
     * background and writes it through the outer adapter's saveBitmap.
     */
    public class SaveImageAsync extends AsyncTask<Void, String, Void> {
        private Context mContext;
        private ProgressDialog mProgressDialog;
        private ImageView imageView;

        public SaveImageAsync(Context context, ImageView imageView) {
            this.mContext = context;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Because the dialog cannot be cancelled, the user waits until onPostExecute dismisses
            // it, which happens after saveBitmap returns, whether the write succeeded or not.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Saving Image to SD Card");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Random r = new Random();
            // The file name is the package name followed by these two random numbers. For example,
            // i1 = 42 and i2 = 7 give the package name followed by 427.jpg. If the name matches an
            // existing file, saveBitmap deletes that file and writes over it.
            int i1 = r.nextInt(999999);
            int i2 = r.nextInt(9999);

            // The displayed drawable is cast to BitmapDrawable to get the bitmap that will be
            // written.
            Bitmap image_bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            String image_name = context.getPackageName() + i1 + i2 + ".jpg";
            saveBitmap(image_bitmap, image_name);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dropping the reference after dismissing means the finished task holds no dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }
}
