/*
 * Holds one featured entry as fourteen String fields, each with a getter and setter that store and
 * return the value with no checks, so every field starts as null.
 */
package com.obrefen.app.Models;

public class FeaturedModel {
    private String id;
    /**
     * image and logo are separate fields; setting one does not fill the other.
     */
    private String image;
    /**
     * type is free text; this class attaches no meaning to it and accepts any value, including
     * null.
     */
    private String type;
    private String name;
    private String logo;
    private String description;
    /**
     * The facebook, instagram, twitter, website and email fields hold whatever text is set and
     * none is checked for form, so a caller that opens one as a link must handle empty or
     * malformed values.
     */
    private String facebook;
    private String instagram;
    private String twitter;
    private String website;
    private String email;
    /**
     * img1, img2 and img3 are three fixed slots rather than a list, so an entry holds at most
     * three of these images, and any slot may be null.
     */
    private String img1;
    private String img2;
    private String img3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }
}
