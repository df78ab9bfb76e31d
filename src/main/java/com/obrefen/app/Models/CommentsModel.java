/*
 * Holds one comment as six String fields with getter and setter pairs that store and return values
 * unchanged; an unset field reads as null.
 */
package com.obrefen.app.Models;

public class CommentsModel {
    private String id;
    private String note;
    /**
     * post_id and user_id are plain text ids; nothing here checks that they refer to an existing
     * post or user.
     */
    private String post_id;
    private String user_id;
    /**
     * full_name and user_image sit beside user_id but are set on their own, so they can disagree
     * with it.
     */
    private String full_name;
    private String user_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
}
