/*
 * Holds one image entry, pairing an image string, a name and a check flag with a Bitmap attached
 * later through setImg.
 */
package com.obrefen.app.Models;

import android.graphics.Bitmap;

public class item_image {
    public String image;
    public boolean check;
    String name;

    public String getImage() {
        return image;
    }

    /**
     * Kept apart from the image string; setting it never changes image.
     */
    private Bitmap img;

    public item_image(String image, String name, boolean check) {
        this.image = image;
        this.check = check;
        this.name = name;
    }

    /**
     * Null until setImg is called.
     */
    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }
}
