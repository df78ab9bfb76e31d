package com.obrefen.app;

import android.support.v7.widget.RecyclerView;

import com.obrefen.app.Adapters.GalleryAddAdapter;

/**
 * GalleryActivity's grid, where a tap in GalleryAddAdapter adds the picture to
 * EditImagesProductActivity.images_list at once.
 */
public class GalleryAddActivity extends GalleryActivity {

    @Override
    RecyclerView.Adapter adapter() {
        return new GalleryAddAdapter(this, images_list);
    }
}
