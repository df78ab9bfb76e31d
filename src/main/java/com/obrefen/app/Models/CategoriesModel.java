/*
 * Carries one category record as ten String fields behind getter and setter pairs; setters store
 * the value as given and getters return it unchanged, so an unset field is null.
 */
package com.obrefen.app.Models;

public class CategoriesModel {
    private String id;
    private String name;
    /**
     * The three name fields are independent of each other; nothing here chooses between them, so
     * the caller decides which one to show.
     */
    private String name_ar;
    private String name_hw;
    private String image;
    private String status;
    private String feature;
    /**
     * top and is_top are separate fields with no link between them; setting one leaves the other
     * untouched.
     */
    private String top;
    private String is_top;
    /**
     * sub_category is a single String, so any nested structure it carries must be parsed by the
     * caller.
     */
    private String sub_category;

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

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getName_hw() {
        return name_hw;
    }

    public void setName_hw(String name_hw) {
        this.name_hw = name_hw;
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

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }
}
