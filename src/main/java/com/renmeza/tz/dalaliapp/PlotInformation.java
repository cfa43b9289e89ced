/*
 * Holds one record of plot listing, order and user data, all as strings, and is Serializable so
 * Java serialization can write it, for example into an Intent extra. Callers fill it through
 * setters after the empty constructor and read it back through getters; the package-private fields
 * can also be read directly by classes in this package. No value is parsed or checked, so prices,
 * square metres and counts stay text.
 */
package com.renmeza.tz.dalaliapp;

import java.io.Serializable;

public class PlotInformation implements Serializable
{
    /**
     * Numeric-looking fields start as "0" and text fields as "", so their getters return a
     * non-null value until a setter replaces it.
     */
    String plot_id = "0";
    String plot_img_id = "0";
    String plot_img_desc = "";
    String plot_number = "";
    String plot_block_number = "";
    String plot_document = "";
    String plot_hati = "0";
    String plot_sqm = "0";
    String plot_landmark = "";
    String plot_price = "0";
    String plot_measured = "0";
    /**
     * client_id, description, street_id, no_of_response and order_number are private, so only
     * their accessors reach them. Fields declared without an initializer, such as these and token
     * or user_id, stay null until their setter runs.
     */
    private String client_id;
    private String description;
    String no_of_calls;
    String phone_number;
    String username;
    /**
     * region_name and street_name start empty and no_of_viwers starts as "0", matching the plot
     * defaults above.
     */
    String region_name = "";
    String street_name = "";
    String no_of_viwers = "0";
    private String street_id;
    private String no_of_response;
    private String order_number;
    String order_id;
    String token;
    String image_id;
    String fname;
    String lname;
    String profile_image_id;
    String order_price;
    String time_stamp;
    String user_id;
    String total_reply;


    /**
     * Leaves every field at its declared default; no constructor takes values.
     */
    public PlotInformation()
    {

    }
    public String getTotal_reply()
    {
        return total_reply;
    }

    /**
     * Setters store the given value unchanged, with no trimming, parsing or null check.
     */
    public void setTotal_reply(String total_reply)
    {
        this.total_reply = total_reply;
    }
    public String getOrder_price()
    {
        return order_price;
    }

    public void setOrder_price(String order_price)
    {
        this.order_price = order_price;
    }
    public String getProfile_image_id() {
        return profile_image_id;
    }

    public void setProfile_image_id(String profile_image_id) {

        this.profile_image_id = profile_image_id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getStreet_id() {
        return street_id;
    }

    public void setStreet_id(String street_id) {
        this.street_id = street_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * getPhone_number and getPhonenumber both return phone_number, so either name gives the same
     * value.
     */
    public String getPhone_number() {
        return phone_number;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }
    /**
     * Returns order_id; its setter is named setOrder_id, so the two names do not match.
     */
    public String getPlotOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
    public String getNo_of_response() {
        return no_of_response;
    }

    public void setNo_of_response(String no_of_response) {
        this.no_of_response = no_of_response;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNo_of_calls() {
        return no_of_calls;
    }

    public void setNo_of_calls(String no_of_calls) {
        this.no_of_calls = no_of_calls;
    }

    /**
     * Same field as getPhone_number; setPhone_number below writes the value both getters return.
     */
    public String getPhonenumber() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPlot_id() {
        return plot_id;
    }

    public void setPlot_id(String plot_id) {
        this.plot_id = plot_id;
    }

    public String getPlot_img_desc() {
        return plot_img_desc;
    }

    public void setPlot_img_desc(String plot_img_desc) {
        this.plot_img_desc = plot_img_desc;
    }

    public String getPlot_number() {
        return plot_number;
    }

    public void setPlot_number(String plot_number) {
        this.plot_number = plot_number;
    }

    public String getPlot_block_number() {
        return plot_block_number;
    }

    public void setPlot_block_number(String plot_block_number) {
        this.plot_block_number = plot_block_number;
    }

    public String getPlot_document() {
        return plot_document;
    }

    public void setPlot_document(String plot_document) {
        this.plot_document = plot_document;
    }

    /**
     * plot_hati starts as "0", but the setter accepts any text or null.
     */
    public String getPlot_hati() {
        return plot_hati;
    }

    public void setPlot_hati(String plot_hati) {
        this.plot_hati = plot_hati;
    }

    public String getPlot_sqm() {
        return plot_sqm;
    }

    public void setPlot_sqm(String plot_sqm) {
        this.plot_sqm = plot_sqm;
    }

    public String getPlot_landmark() {
        return plot_landmark;
    }

    public void setPlot_landmark(String plot_landmark) {
        this.plot_landmark = plot_landmark;
    }

    /**
     * Price is kept as text, so a caller doing arithmetic must parse it, and a setter call can
     * replace the "0" default with null or non-numeric text.
     */
    public String getPlot_price() {
        return plot_price;
    }

    public void setPlot_price(String plot_price)
    {
        this.plot_price = plot_price;
    }

    /**
     * plot_measured starts as "0" and, like the other plot fields, is never interpreted here.
     */
    public String getPlot_measured() {
        return plot_measured;
    }

    public void setPlot_measured(String plot_measured) {
        this.plot_measured = plot_measured;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getStreet_name() {
        return street_name;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }

    /**
     * The viewer count is text starting as "0", so adding to it requires parsing by the caller.
     */
    public String getNo_of_viwers() {
        return no_of_viwers;
    }

    public void setNo_of_viwers(String no_of_viwers) {
        this.no_of_viwers = no_of_viwers;
    }

    public String getPlot_img_id() {
        return plot_img_id;
    }

    public void setPlot_img_id(String plot_img_id) {
        this.plot_img_id = plot_img_id;
    }
}
