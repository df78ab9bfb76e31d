/*
 * Walks external storage recursively and lists every .jpg, .jpeg and .png file in a three-column
 * grid. The adapter comes from the overridable adapter() hook and is attached to the still-empty
 * list first. The walk then fills that same list, followed by a notifyDataSetChanged call. The
 * walk runs in onCreate when read permission is already held, or in onRequestPermissionsResult
 * once the user grants request 100. Subclasses swap only the adapter and share the list and the
 * walk.
 */
package com.obrefen.app;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.obrefen.app.Adapters.GalleryAdapter;
import com.obrefen.app.Models.item_image;

import java.io.File;
import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * The image files on the device's storage in a grid. A tap in GalleryAdapter adds the picture to
 * AddProductActivity.images_list at once, so this screen returns nothing. GalleryEditActivity and
 * GalleryAddActivity are the same screen with their own adapter.
 */
public class GalleryActivity extends AppCompatActivity {
    RecyclerView recycler_view_gallery;
    RecyclerView.Adapter adapter;
    ArrayList<item_image> images_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        recycler_view_gallery = (RecyclerView) findViewById(R.id.recycler_view_gallery);
        recycler_view_gallery.setLayoutManager(new GridLayoutManager(this, 3));
        images_list = new ArrayList<>();
        // The adapter holds a reference to images_list, so filling the list afterwards and
        // notifying is enough to show the files.
        adapter = adapter();
        recycler_view_gallery.setAdapter(adapter);

        // Below Android M nothing is requested here, so a missing permission on those versions
        // leaves the grid empty.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            // The walk runs on the UI thread, so a large storage tree delays the screen until it
            // finishes.
            getImages(Environment.getExternalStorageDirectory());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Package-private hook that GalleryAddActivity and GalleryEditActivity override to plug in
     * their own adapters.
     */
    RecyclerView.Adapter adapter() {
        return new GalleryAdapter(this, images_list);
    }

    // walks the folder and its sub-folders and keeps every jpg and png file
    void getImages(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getImages(file);
            } else {
                // Lower-cased first, so a name like "IMG_01.JPG" still matches.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    images_list.add(new item_image(file.getAbsolutePath(), file.getName(), false));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled dialog gives an empty results array, which the length check treats as a
        // denial.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getImages(Environment.getExternalStorageDirectory());
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "لا يمكن اضافة صورة الا بعد الموافقة على طلب الوصول للمعرض", Toast.LENGTH_LONG).show();
        }
    }

    public void click_back(View view) {
        finish();
    }
}
