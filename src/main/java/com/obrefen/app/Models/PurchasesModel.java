/*
 * Holds one purchase as ten String fields reached through getters and setters; nothing is parsed,
 * checked or defaulted, so unset fields are null.
 */
package com.obrefen.app.Models;

public class PurchasesModel {
    private String id;
    /**
     * date is raw text, so ordering purchases by it as stored compares strings unless the caller
     * parses it first.
     */
    private String date;
    /**
     * total and shipping are separate text values; nothing here adds them or checks that they are
     * numbers.
     */
    private String total;
    /**
     * status accepts any text, with no fixed set of values enforced here.
     */
    private String status;
    private String shipping;
    private String note;
    private String address;
    /**
     * city_id is an id kept as text, and address, phone and email are stored as set, with no
     * format check.
     */
    private String city_id;
    private String phone;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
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
}
