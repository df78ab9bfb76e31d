/*
 * Holds one product as eleven String fields with getter and setter pairs; values pass through
 * unchanged and are null until set.
 */
package com.obrefen.app.Models;

public class ProductModel {
    private String id;
    private String name;
    private String description;
    /**
     * price is text, so any sum or comparison needs parsing first and must cope with null or
     * non-numeric values.
     */
    private String price;
    private String gender;
    private String image;
    private String store_id;
    private String category_id;
    /**
     * options is a single String; any option list inside it must be parsed by the reader.
     */
    private String options;
    /**
     * weight is text as well, with no unit or range check here.
     */
    private String weight;
    /**
     * favorite_id stays null unless set, and this class has no separate flag for whether it is
     * present.
     */
    private String favorite_id;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }
}
