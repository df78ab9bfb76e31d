/*
 * Carries one user's profile as ten text fields, each with a getter and setter that store or
 * return the value unchanged; no field is validated or required, so a field that was never set
 * reads as null.
 */
package com.obrefen.app.Models;

public class UsersModel {
    private String id;
    private String full_name;
    /**
     * City and country are kept as id strings, not names, and nothing here resolves them.
     */
    private String city_id;
    private String country_id;
    /**
     * The birthdate is raw text, neither parsed nor checked, like the gender, email and phone
     * fields below.
     */
    private String birthdate;
    private String cover;
    private String image;
    private String gender;
    private String email;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
