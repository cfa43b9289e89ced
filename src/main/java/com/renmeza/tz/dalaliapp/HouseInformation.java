/*
 * Holds one house listing record as a plain mutable bean: user and contact details, location,
 * features, rent, order data and view or call counters. Almost every value is a String, including
 * ones that InviteAdapter later parses as numbers, so any parsing and its failures happen in the
 * reader, not here. Only user_id, house_id, new_order and share_to_customer are ints; they read 0
 * until set, while unset Strings read null. Two extra accessor pairs share fields with others:
 * getImageUrl and setImageUrl work on profile_url, and getGallaryUrl and setGallaryUrl work on
 * gallary_url.
 */
package com.renmeza.tz.dalaliapp;

import java.io.Serializable;

/**
 * Serializable so a whole record can travel through Java object serialization, such as a
 * Serializable extra in an Intent or Bundle. Every field is a String or an int, and both serialize
 * without extra code.
 */
public class HouseInformation implements Serializable{

    private String token;
    private String username;
    private int user_id;
    private String gid;
    private String client_id;
    /**
     * Combined with image_id into the thumbnail path that InviteAdapter loads,
     * base/house_id/image_id.JPG, so house 42 with image 7 gives base/42/7.JPG.
     */
    private int house_id;
    private String block_number;
    private String plot_number;
    private String square_meter;
    private String house_type;
    private String look;
    /**
     * The same field is also read and written by getImageUrl and setImageUrl.
     */
    private String profile_url;
    private String phonenumber;
    private String image_id;
    /**
     * InviteAdapter parses this with Integer.parseInt, so it must hold a plain decimal integer; a
     * count above 1 picks the first room label there, and 1 or less picks the second.
     */
    private String rooms;
    /**
     * This and the other amenity flags (dinning_room, kitchen, toilet, electricity, water, parking
     * and gate) are parsed as integers by InviteAdapter, which lists an amenity only when its
     * value is exactly 1. Null or non-numeric text makes Integer.parseInt throw
     * NumberFormatException during binding.
     */
    private String sitting_room;
    private String dinning_room;
    private String kitchen;
    private String toilet;
    /**
     * InviteAdapter displays this with commas every three digits and a TZS suffix, so 250000 shows
     * as 250,000 TZS; commas already present are stripped first, so 250,000 shows the same.
     */
    private String rent;
    private String rent_duration;
    private String hati;
    private String electricity;
    private String water;
    private String documents;
    private String sold;
    private String parking;
    private String surveyed;
    private String suggestion_location;
    private String more_description;
    private String distance;
    private String no_of_calls;
    private String no_of_response;
    /**
     * InviteAdapter parses this with Long.valueOf and shortens it from 1000 up, so 1500 shows as
     * 1.5 K; a non-numeric value throws NumberFormatException there.
     */
    private String no_of_viwers;
    private String gate;
    private String order_number;
    private int new_order;
    private int share_to_customer;
    private String description;
    private String encoded_image;
    private String time_stamp;
    private String street_id;
    private String latitude;
    private String longitude;
    /**
     * Also reached through getGallaryUrl and setGallaryUrl, which act on this same field.
     */
    private String gallary_url;
    private String house_address;
    /**
     * InviteAdapter joins this with street_name as region, street for the row address; a null
     * value appears as the text null, because string concatenation prints null that way.
     */
    private String region_name;
    private String street_name;
    private String place_id;
    private String total_reply;
    private String order_price;
    private String profile_image_id;
    private String fname;
    private String lname;
    private String house_order_id;

    public String getTotal_reply() {
        return total_reply;
    }

    public void setTotal_reply(String total_reply) {
        this.total_reply = total_reply;
    }

    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLook() {
        return look;
    }

    public void setLook(String look) {
        this.look = look;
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

    public String getEncoded_image() {
        return encoded_image;
    }

    public void setEncoded_image(String encoded_image) {
        this.encoded_image = encoded_image;
    }

    public String getStreet_id() {
        return street_id;
    }

    public void setStreet_id(String street_id) {
        this.street_id = street_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getMore_description() {
        return more_description;
    }

    public void setMore_description(String more_description) {
        this.more_description = more_description;
    }

    public String getHati() {
        return hati;
    }

    public void setHati(String hati) {
        this.hati = hati;
    }

    public String getDocuments() {
        return documents;
    }

    public void setDocuments(String documents) {
        this.documents = documents;
    }

    public String getSurveyed() {
        return surveyed;
    }

    public void setSurveyed(String surveyed) {
        this.surveyed = surveyed;
    }

    public String getBlock_number() {
        return block_number;
    }

    public void setBlock_number(String block_number) {
        this.block_number = block_number;
    }

    public String getPlot_number() {
        return plot_number;
    }

    public void setPlot_number(String plot_number) {
        this.plot_number = plot_number;
    }

    public String getSquare_meter() {
        return square_meter;
    }

    public void setSquare_meter(String square_meter) {
        this.square_meter = square_meter;
    }

    public String getHouse_type() {
        return house_type;
    }

    public void setHouse_type(String house_type) {
        this.house_type = house_type;
    }

    /**
     * Returned as is, so a null id becomes the text null inside the thumbnail path that
     * InviteAdapter builds.
     */
    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public int getNew_order() {
        return new_order;
    }

    public void setNew_order(int new_order) {
        this.new_order = new_order;
    }

    public int getShare_to_customer() {
        return share_to_customer;
    }

    public void setShare_to_customer(int share_to_customer) {
        this.share_to_customer = share_to_customer;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getNo_of_calls() {
        return no_of_calls;
    }

    public void setNo_of_calls(String no_of_calls) {
        this.no_of_calls = no_of_calls;
    }

    public String getHouse_order_id() {
        return house_order_id;
    }

    public void setHouse_order_id(String house_order_id) {
        this.house_order_id = house_order_id;
    }

    public String getNo_of_viwers() {
        return no_of_viwers;
    }

    public void setNo_of_viwers(String no_of_viwers) {
        this.no_of_viwers = no_of_viwers;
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

    public String getKitchen() {
        return kitchen;
    }

    public void setKitchen(String kitchen) {
        this.kitchen = kitchen;
    }

    public String getSold() {
        return sold;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getHouse_address() {
        return house_address;
    }

    public void setHouse_address(String house_address) {
        this.house_address = house_address;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Paired with getElectricity, which sits at the end of the class; neither method converts the
     * value.
     */
    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public String getGallary_url() {
        return gallary_url;
    }

    public void setGallary_url(String gallary_url) {
        this.gallary_url = gallary_url;
    }

    public String getDinning_room() {
        return dinning_room;
    }

    public void setDinning_room(String dinning_room) {
        this.dinning_room = dinning_room;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    /**
     * Returned raw, with any commas the sender put in; formatting is left to the display code.
     */
    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getRent_duration() {
        return rent_duration;
    }

    public void setRent_duration(String rent_duration) {
        this.rent_duration = rent_duration;
    }

    /**
     * Returns the count as text, so callers that need a number must parse it and handle
     * non-numeric values.
     */
    public String getRooms() {
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public String getSitting_room() {
        return sitting_room;
    }

    public void setSitting_room(String sitting_room) {
        this.sitting_room = sitting_room;
    }

    public String getSuggestion_location() {
        return suggestion_location;
    }

    public void setSuggestion_location(String suggestion_location) {
        this.suggestion_location = suggestion_location;
    }

    public String getToilet() {
        return toilet;
    }

    public void setToilet(String toilet) {
        this.toilet = toilet;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns 0 for a record whose id was never set, and a caller cannot tell that apart from a
     * real id of 0.
     */
    public int getHouse_id() {
        return house_id;
    }

    public void setHouse_id(int house_id) {
        this.house_id = house_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    /**
     * Returns profile_url, the same field getProfile_url returns, so the two always agree.
     */
    public String getImageUrl() {
        return profile_url;
    }

    /**
     * Overwrites profile_url, the field setProfile_url also writes, so whichever of the two runs
     * last decides the value.
     */
    public void setImageUrl(String profile_url) {
        this.profile_url = profile_url;
    }

    /**
     * Returns gallary_url and has the same effect as getGallary_url.
     */
    public String getGallaryUrl() {
        return gallary_url;
    }

    /**
     * Writes gallary_url like setGallary_url does; the later of the two calls wins.
     */
    public void setGallaryUrl(String gallary_url) {
        this.gallary_url = gallary_url;
    }

    /**
     * Returns the raw flag text; InviteAdapter treats only a value that parses to 1 as having
     * electricity.
     */
    public String getElectricity() {
        return electricity;
    }


}
