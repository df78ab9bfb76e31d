/*
 * Holds one feedback record as eleven String fields with getter and setter pairs; values pass
 * through unchanged, and each is null until set.
 */
package com.obrefen.app.Models;

public class FeedbackModel {
    private String id;
    /**
     * products_name is one String; this class neither splits nor parses it.
     */
    private String products_name;
    private String note;
    /**
     * phone and email are kept exactly as set; no format check happens here.
     */
    private String phone;
    private String email;
    private String user_id;
    /**
     * type accepts any text; nothing here restricts it to a fixed set of values.
     */
    private String type;
    private String created_at;
    private String updated_at;
    /**
     * full_name is stored apart from user_id, so nothing here keeps the two in step.
     */
    private String full_name;
    /**
     * order_id may stay null if it is never set, so readers must check it before use.
     */
    private String order_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProducts_name() {
        return products_name;
    }

    public void setProducts_name(String products_name) {
        this.products_name = products_name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
