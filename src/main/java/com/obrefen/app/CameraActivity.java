/*
 * Shows a live camera preview inside a frame layout and, when take is called, writes one captured
 * JPEG to a fixed temp.jpg in a GUI1 folder on external storage. After a successful write the
 * preview stops and the done button is wired to decode that file, close the activity and append
 * the bitmap as an image entry to AddProductActivity's static list and adapter. Cancel and close
 * just finish the activity.
 */
package com.obrefen.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrefen.app.Models.ImagesModel;
import com.obrefen.app.Others.showCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity {
    FrameLayout frameLayout;
    Camera mCamera;
    showCamera show_camera;
    ImageView img ;
    LinearLayout done_linear , cancel_linear ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        frameLayout = (FrameLayout)findViewById(R.id.frameLayout1);
        img = (ImageView)findViewById(R.id.img);
        done_linear = (LinearLayout)findViewById(R.id.done_linear);
        cancel_linear = (LinearLayout)findViewById(R.id.cancel_linear);
        // Camera.open opens the first back-facing camera, or returns null when the device has
        // none.
        mCamera = Camera.open();
        show_camera = new showCamera(this , mCamera);
        frameLayout.addView(show_camera);
        cancel_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Set true by the first take and never cleared here, so later taps on this screen take no
     * further pictures.
     */
    boolean status_camera = false;
    Camera.PictureCallback mPictureCallBack = new Camera.PictureCallback(){



        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            // Null when external storage is not mounted; nothing is written then and done stays
            // unwired.
            File pictureFile = getOutputMediaFile();
            if (pictureFile == null) {
                return;
            }
            try {
                // try-with-resources closes the stream even when the write throws.
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(bytes);
                }
                camera.stopPreview();
                // Done gets its listener only after the file is written, so tapping it earlier
                // does nothing.
                done_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Decodes the same path that getOutputMediaFile builds.
                            Bitmap bMap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+ File.separator +"GUI1/temp.jpg");
                            // finish only schedules closing, so the entry is still added to the
                            // list below.
                            finish();
                            ImagesModel m = new ImagesModel();
                            m.setBitmap(bMap);
                            m.setType("image");
                            AddProductActivity.images_list.add(m);
                            AddProductActivity.images_adapter.notifyDataSetChanged();
                        }
                        catch(Exception ex){
                            Toast.makeText(CameraActivity.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            catch (IOException e) {
                Log.d("kdkkdkkkkkdkdkd", e.getMessage());
                Toast.makeText(CameraActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Always points at the same temp.jpg file, so each capture overwrites the previous one.
     */
    private File getOutputMediaFile() {
        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)){
            return null;
        }
        else{
            File folder_gui = new File(Environment.getExternalStorageDirectory() + File.separator + "GUI1");
            if(!folder_gui.exists()){
                folder_gui.mkdirs();
            }
            return new File(folder_gui, "temp.jpg");
        }
    }

    public void take(View view){
        if(mCamera != null && status_camera == false){
            // takePicture returns at once; the JPEG bytes reach mPictureCallBack later.
            mCamera.takePicture(null,null,mPictureCallBack);
            status_camera = true ;
        }
    }

    public void close(View view){
        finish();
    }
}
