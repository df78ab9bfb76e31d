/*
 * Holds one category record as thirteen String fields reached through matching getters and
 * setters; no field is validated or defaulted, so each reads as null until its setter runs.
 */
package com.obrefen.app.Models;

public class CategoryModel {
    private String id;
    private String name;
    private String name_ar;
    private String name_hw;
    private String image;
    private String status;
    /**
     * created_at and updated_at are stored as raw text, so any ordering or date arithmetic needs
     * the caller to parse them first.
     */
    private String created_at;
    private String updated_at;
    /**
     * The field and its accessors share the spelling subCateogiry, so callers must use that exact
     * spelling; renaming any of them changes every caller that uses it. The value is one String,
     * not a list.
     */
    private String subCateogiry;
    /**
     * The four top_ fields are set independently; nothing keeps top_id consistent with the three
     * text fields.
     */
    private String top_ar;
    private String top_en;
    private String top_hw;
    private String top_id;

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

    public String getSubCateogiry() {
        return subCateogiry;
    }

    public void setSubCateogiry(String subCateogiry) {
        this.subCateogiry = subCateogiry;
    }

    public String getTop_ar() {
        return top_ar;
    }

    public void setTop_ar(String top_ar) {
        this.top_ar = top_ar;
    }

    public String getTop_en() {
        return top_en;
    }

    public void setTop_en(String top_en) {
        this.top_en = top_en;
    }

    public String getTop_hw() {
        return top_hw;
    }

    public void setTop_hw(String top_hw) {
        this.top_hw = top_hw;
    }

    public String getTop_id() {
        return top_id;
    }

    public void setTop_id(String top_id) {
        this.top_id = top_id;
    }
}
