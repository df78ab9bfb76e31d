package com.obrefen.app;

import android.support.v7.widget.RecyclerView;

import com.obrefen.app.Adapters.GalleryEditAdapter;

/**
 * GalleryActivity's grid, where a tap in GalleryEditAdapter adds the picture to
 * EditProductActivity.images_list at once.
 */
public class GalleryEditActivity extends GalleryActivity {

    @Override
    RecyclerView.Adapter adapter() {
        return new GalleryEditAdapter(this, images_list);
    }
}
