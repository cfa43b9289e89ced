/*
 * A plain holder of fourteen String fields filled through setters; no setter checks or converts
 * its value, so a field never set reads null.
 */
package com.renmeza.tz.dalaliapp;

/**
 * A dalali (broker) as the dalali list returns one; every value is kept as the server's string.
 */
public class Dalaliz {

    /**
     * The user id stays a String, so any comparison or sorting on it is textual unless a caller
     * parses it, e.g. "10" sorts before "9".
     */
    private String user_id;
    private String fname;
    private String mname;
    private String lname;
    private String email;
    private String phone_number;
    /**
     * Latitude and longitude are kept as text and never parsed here, so an empty or malformed
     * coordinate passes through unchanged.
     */
    private String latitude;
    private String longitude;
    private String street;
    private String district_name;
    private String region_name;
    private String username;
    /**
     * The house count is text as well; a caller doing arithmetic on it must parse it and handle a
     * non-numeric value.
     */
    private String no_of_house;
    /**
     * Only the id is held here, not an image address.
     */
    private String image_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNo_of_house() {
        return no_of_house;
    }

    public void setNo_of_house(String no_of_house) {
        this.no_of_house = no_of_house;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }
}
