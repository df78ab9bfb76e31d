/*
 * Holds one media item: a String id and type plus a Bitmap or a video Uri. Each is stored by
 * reference through its setter and returned unchanged by its getter.
 */
package com.obrefen.app.Models;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImagesModel {
    private String id;
    private String type;
    /**
     * setBitmap keeps the caller's Bitmap object itself, so recycling that object elsewhere also
     * affects this model.
     */
    private Bitmap bitmap;
    /**
     * bitmap and video_uri can both be set at once; nothing here ties either one to the value of
     * type.
     */
    private Uri video_uri;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Uri getVideo_uri() {
        return video_uri;
    }

    public void setVideo_uri(Uri video_uri) {
        this.video_uri = video_uri;
    }
}
