/*
 * A plain value holder: each of the eleven fields has a getter and a setter that store and return
 * the value unchanged, with no checks, so a field not yet set reads 0 if an int and null if a
 * String.
 */
package com.renmeza.tz.dalaliapp;

/**
 * One street with its district and region, the counts shown beside it, and the service the list
 * was loaded for. Ids are ints; counts are kept as the strings the server and address_table hold.
 */
public class Address {

    /**
     * The street, district and region ids sit side by side as separate ints; nothing in this class
     * checks that the street belongs to the given district or the district to the given region.
     */
    private int street_id;
    private String street_name;
    private String sub_street_name;
    private int district_id;
    private String district_name;
    private int region_id;
    private String region_name;
    /**
     * These three counts are text, so a caller that wants a number has to parse it, and an empty
     * or non-numeric value is stored without complaint.
     */
    private String no_of_house;
    private String no_of_dalalis;
    private String no_of_plots;
    /**
     * Not derived from any other field; it holds whatever the caller last set.
     */
    private String service;

    public int getStreet_id() {
        return street_id;
    }

    public void setStreet_id(int street_id) {
        this.street_id = street_id;
    }

    public String getStreet_name() {
        return street_name;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }

    public String getSub_street_name() {
        return sub_street_name;
    }

    public void setSub_street_name(String sub_street_name) {
        this.sub_street_name = sub_street_name;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getNo_of_house() {
        return no_of_house;
    }

    public void setNo_of_house(String no_of_house) {
        this.no_of_house = no_of_house;
    }

    public String getNo_of_dalalis() {
        return no_of_dalalis;
    }

    public void setNo_of_dalalis(String no_of_dalalis) {
        this.no_of_dalalis = no_of_dalalis;
    }

    public String getNo_of_plots() {
        return no_of_plots;
    }

    public void setNo_of_plots(String no_of_plots) {
        this.no_of_plots = no_of_plots;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
