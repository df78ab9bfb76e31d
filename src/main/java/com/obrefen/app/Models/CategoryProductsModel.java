/*
 * Holds one category entry as five String fields with plain accessors; values are stored and
 * returned as given, and are null when unset.
 */
package com.obrefen.app.Models;

public class CategoryProductsModel {
    private String id;
    private String name;
    private String image;
    private String status;
    /**
     * products is one String, not a list, so any collection it encodes must be parsed by whoever
     * reads it.
     */
    private String products;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }
}
