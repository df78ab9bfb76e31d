/*
 * Holds one post as eleven String fields behind getter and setter pairs; values are stored as
 * given with no checks, and each reads as null until set.
 */
package com.obrefen.app.Models;

public class PostModel {
    private String id;
    private String product_id;
    private String note;
    private String user_id;
    private String image;
    private String full_name;
    private String user_image;
    /**
     * created_at is raw text; any date display or ordering requires the caller to parse it.
     */
    private String created_at;
    /**
     * count_like is text, not a number, so any change to it has to parse it, adjust it and write
     * it back through setCount_like; nothing here keeps it in step with like_status.
     */
    private String count_like;
    /**
     * like_status is free text; this class gives no meaning to its values.
     */
    private String like_status;
    /**
     * comments is one String, not a list of CommentsModel, so any comment data in it must be
     * parsed by the reader.
     */
    private String comments;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCount_like() {
        return count_like;
    }

    public void setCount_like(String count_like) {
        this.count_like = count_like;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
