/*
 * Holds one product image record as four String fields with plain accessors; values are stored as
 * given and are null until set.
 */
package com.obrefen.app.Models;

public class ImagesProduct {
    private String id;
    private String name;
    private String product_id;
    /**
     * images is a single String kept beside name; this class neither splits it nor relates the
     * two.
     */
    private String images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
