/*
 * Holds one store's data as eight text fields, each with a getter and setter that store or return
 * the value unchanged, with no checks, trimming or conversion, so null and empty strings pass
 * through as they are.
 */
package com.obrefen.app.Models;

public class StoreModel {
    private String id;
    private String name;
    private String image;
    private String cover;
    private String category_id;
    private String description;
    /**
     * The two timestamps stay as plain text; nothing here parses them or checks their format.
     */
    private String created_at;
    private String updated_at;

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
