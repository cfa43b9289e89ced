/*
 * Persists a landlord's profile and the details of one house listing as strings in the private
 * SharedPreferences file named user_profile, one key per attribute. Each getter opens that file
 * through the stored Context, reads its key with a per-key default, copies the result into the
 * matching field and returns it; each setter updates the field and writes the key with apply().
 * The file, not the fields, holds the state, so a value set through one instance is returned by a
 * getter on any other instance in the same app. Every value is a String, so numeric ones such as
 * rent, room counts or coordinates must be parsed by the caller.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Setter and getter for landlord house attributes
 *
 */

public class CacheLandLordHouse
{

    /**
     * Fetched again by every accessor instead of once in the constructor; getSharedPreferences
     * returns the same per-name instance within a process, so the repeated lookup does not create
     * separate stores.
     */
    private SharedPreferences sharedPreferences;
    private String img_local;
    private String image_id;
    private String large_url;
    private String token;
    /**
     * These per-attribute fields only mirror the last value read or written by this instance; each
     * getter overwrites its field from storage before returning it, so the fields are never the
     * source of truth.
     */
    private String user_title,user_houses_pending,user_houses_deleted,user_houses_rented;


    /**
     * Returns "0" when the key has never been written or was removed, so an unset value cannot be
     * told apart from a stored "0".
     */
    public String getImg_local() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        img_local = sharedPreferences.getString("img_local", "0");

        return img_local;
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background without
     * reporting failure, so a getter called right after this returns the new value. Passing null
     * removes the key, after which the getter falls back to its default, here "0".
     */
    public void setImg_local(String img_local) {
        this.img_local = img_local;
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("img_local", img_local).apply();

    }

    public String getImage_id() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        image_id = sharedPreferences.getString("image_id", "0");

        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("image_id", image_id).apply();

    }

    /**
     * Read from the key large_image_thumbnail, not large_url; code reading user_profile directly
     * must use that key.
     */
    public String getLarge_url() {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        large_url = sharedPreferences.getString("large_image_thumbnail", "0");

        return large_url;
    }

    public void setLarge_url(String large_url) {
        this.large_url = large_url;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("large_image_thumbnail", large_url).apply();

    }
    /**
     * Defaults to the literal string "Nil" rather than "0", so a check for a missing token must
     * compare against "Nil".
     */
    public String getToken() {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "Nil");

        return token;
    }

    public void setToken(String token) {
        this.token = token;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", this.token).apply();

    }
    /**
     * Key is house_pending; the pending, deleted and rented house counts are all held as strings
     * under house_* keys and default to "0".
     */
    public String getUser_houses_pending() {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_houses_pending = sharedPreferences.getString("house_pending", "0");

        return user_houses_pending;
    }

    public void setUser_houses_pending(String user_houses_pending) {
        this.user_houses_pending = user_houses_pending;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_pending", this.user_houses_pending).apply();

    }

    public String getUser_houses_deleted() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_houses_deleted = sharedPreferences.getString("house_deleted", "0");

        return user_houses_deleted;
    }

    public void setUser_houses_deleted(String user_houses_deleted) {
        this.user_houses_deleted = user_houses_deleted;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_deleted", this.user_houses_deleted).apply();

    }

    public String getUser_houses_rented() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_houses_rented = sharedPreferences.getString("house_rented", "0");

        return user_houses_rented;
    }

    public void setUser_houses_rented(String user_houses_rented) {
        this.user_houses_rented = user_houses_rented;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_rented", this.user_houses_rented).apply();

    }

    /**
     * Key is title; when unset it reads back as "client" rather than "0".
     */
    public String getUser_title() {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_title = sharedPreferences.getString("title", "client");

        return user_title;

    }

    public void setUser_title(String user_title) {

        this.user_title = user_title;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("title", this.user_title).apply();
    }


    /**
     * Must be non-null: every accessor dereferences it, so an instance built with null throws
     * NullPointerException on its first get or set.
     */
    private Context context;

    /**
     * Package-private, so only classes in this package can create one; the Context is kept as
     * given and used on every call.
     */
    CacheLandLordHouse(Context mContext)
    {
        this.context = mContext;
    }


    private String house_address;
    public String getHouse_address() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        // Defaults to the four-letter string "NULL", not a Java null, so callers must test with
        // equals("NULL") rather than == null.
        house_address = sharedPreferences.getString("house_address", "NULL");

        return house_address;
    }

    public void setHouse_address(String house_address) {
        this.house_address = house_address;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_address", house_address).apply();

    }


    private String user_id;

    public String getUser_id() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        user_id = sharedPreferences.getString("user_id", "0");

        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("user_id", this.user_id).apply();

    }

    /**
     * Amenity values such as electricity, gate, parking, toilet and water are stored as free-form
     * strings defaulting to "0"; no value is checked before it is written.
     */
    private String electricity;
    public String getElectricity() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        electricity = sharedPreferences.getString("electricity", "0");

        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("electricity", electricity).apply();

    }

    private String gate;

    public String getGate() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        gate = sharedPreferences.getString("gate", "0");

        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("gate", gate).apply();

    }
    private String house_id;

    /**
     * Defaults to "0", so a caller cannot distinguish a house id that was never saved from one
     * stored as "0".
     */
    public String getHouse_id() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        house_id = sharedPreferences.getString("house_id", "0");

        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_id", house_id).apply();

    }

    private String dinning_room;

    public String getDinning_room() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        dinning_room = sharedPreferences.getString("dinning_room", "0");

        return dinning_room;
    }

    /**
     * Named setDinning rather than setDinning_room, but writes the same dinning_room key that
     * getDinning_room reads.
     */
    public void setDinning(String dinning_room) {
        this.dinning_room = dinning_room;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("dinning_room", dinning_room).apply();

    }

    private String latitude;

    public String getLatitude() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        // These coordinates live in user_profile and are separate from the same-named keys in the
        // cache_location_table file, so setting one pair does not change the other.
        latitude = sharedPreferences.getString("latitude", "0");

        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("latitude", latitude).apply();

    }

    private String longitude;

    public String getLongitude() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        longitude = sharedPreferences.getString("longitude", "0");

        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("longitude", longitude).apply();

    }

    private String parking;

    public String getParking() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        parking = sharedPreferences.getString("parking", "0");

        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("parking", parking).apply();

    }

    private String phonenumber;

    public String getPhonenumber() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        // Key is phone_number; the default is a string of ten zeros rather than "0".
        phonenumber = sharedPreferences.getString("phone_number", "0000000000");

        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("phone_number", phonenumber).apply();

    }

    private String place_id;

    public String getPlace_id() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        place_id = sharedPreferences.getString("place_id", "0");

        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("place_id", place_id).apply();

    }

    private String thumbnail_url;

    public String getThumbnail_url() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        // Read from the key profile_id, which shares no key with image_id or
        // large_image_thumbnail, so the three image values are stored independently.
        thumbnail_url = sharedPreferences.getString("profile_id", "0");

        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("profile_id", thumbnail_url).apply();

    }

    private String rent;

    /**
     * Rent is kept as text; a caller doing arithmetic must parse it, and the default "0" parses as
     * zero.
     */
    public String getRent() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        rent = sharedPreferences.getString("rent", "0");

        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("rent", rent).apply();

    }
    private String rooms;

    public String getRooms() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        rooms = sharedPreferences.getString("rooms", "0");

        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("rooms", rooms).apply();

    }


    private String sitting_room;

    public String getSitting_room() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        sitting_room = sharedPreferences.getString("sitting_room", "0");

        return sitting_room;
    }

    public void setSitting_room(String sitting_room) {
        this.sitting_room = sitting_room;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("sitting_room", sitting_room).apply();

    }

    private String suggestion_location;

    public String getSuggestion_location() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        // Like house_address and username, defaults to the uppercase string "NULL" when unset.
        suggestion_location = sharedPreferences.getString("suggestion_location", "NULL");

        return suggestion_location;
    }

    public void setSuggestion_location(String suggestion_location) {

        this.suggestion_location = suggestion_location;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("suggestion_location", suggestion_location).apply();

    }

    private String toilet;

    public String getToilet() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        toilet = sharedPreferences.getString("toilet", "0");

        return toilet;
    }

    public void setToilet(String toilet) {

        this.toilet = toilet;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("toilet", toilet).apply();

    }

    private String username;

    public String getUsername() {

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        username = sharedPreferences.getString("username", "NULL");

        return username;
    }

    public void setUsername(String username) {

        this.username = username;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("username", username).apply();

    }

    private String water;

    public String getWater()
    {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        water = sharedPreferences.getString("water", "0");

        return water;
    }

    public void setWater(String water) {
        this.water = water;

        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("water", water).apply();

    }

    private String pending_status;

    public String getPending_status() {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        pending_status = sharedPreferences.getString("pending_status", "0");

        return pending_status;


    }

    public void setPending_status(String pending_status) {
        this.pending_status = pending_status;
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("pending_status", pending_status).apply();

    }

    private String pending_activity;

    public String getPending_activity() {
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        // Defaults to lowercase "null", unlike the uppercase "NULL" used by house_address,
        // suggestion_location and username, so the two spellings must not be mixed when checking
        // for an unset value.
        pending_activity = sharedPreferences.getString("pending_activity", "null");

        return pending_activity;


    }

    /**
     * Storing null here removes the pending_activity key, after which the getter returns the text
     * "null", indistinguishable from storing the string "null" itself.
     */
    public void setPending_activity(String pending_activity) {
        this.pending_activity = pending_activity;
        sharedPreferences = context
                .getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("pending_activity", pending_activity).apply();

    }




}
