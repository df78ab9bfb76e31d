/*
 * Holds one cart row as seven String fields, each read and written through a plain getter and
 * setter pair with no checks, conversion or defaults, so any field not yet set reads back as null.
 */
package com.obrefen.app.Models;

public class CartModel {
    private String id;
    private String product_id;
    /**
     * Quantity and price are kept as text, not numbers, so a caller that totals a cart must parse
     * them itself and handle null or non-numeric values.
     */
    private String qty;
    private String price;
    private String image;
    private String product_name;
    /**
     * size is free text; nothing here checks it against a list of allowed values.
     */
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
