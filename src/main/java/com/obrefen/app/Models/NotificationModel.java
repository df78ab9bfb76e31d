/*
 * Holds one notification record as twelve String fields, each with a getter and setter that store
 * and return the value unchanged, so every field is null until set.
 */
package com.obrefen.app.Models;

public class NotificationModel {
    private String id;
    /**
     * to_user and from_user are plain text ids; nothing here checks that they exist or that they
     * differ.
     */
    private String to_user;
    private String from_user;
    private String type;
    /**
     * tool_id is untyped text; this class does not link it to type or check it in any way.
     */
    private String tool_id;
    /**
     * count_notification is kept as text, so a caller that shows or compares it as a number must
     * parse it and handle null.
     */
    private String count_notification;
    /**
     * status and status_all are independent; changing one leaves the other as it was.
     */
    private String status;
    private String status_all;
    private String note;
    private String image;
    /**
     * The timestamps are raw strings, and no date parsing happens here.
     */
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTo_user() {
        return to_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public String getFrom_user() {
        return from_user;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTool_id() {
        return tool_id;
    }

    public void setTool_id(String tool_id) {
        this.tool_id = tool_id;
    }

    public String getCount_notification() {
        return count_notification;
    }

    public void setCount_notification(String count_notification) {
        this.count_notification = count_notification;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_all() {
        return status_all;
    }

    public void setStatus_all(String status_all) {
        this.status_all = status_all;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
