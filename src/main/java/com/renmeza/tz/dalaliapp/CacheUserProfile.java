/*
 * Keeps the signed-in user's profile, vehicle, location, token, house-listing counts and the house
 * being edited as strings in Android SharedPreferences, with one getter and one setter per value.
 * Each getter reopens a preferences file, reads one key with its own fallback default, copies the
 * result into the matching field and returns it. Each setter updates that field and then writes
 * the key with apply(). Most pairs use the "user_profile" file; the profile image and
 * getPlaceID/setPlaceID use other file names. The stored preferences are the real state: two
 * instances built on the same app see each other's writes, and the fields only hold the last value
 * read or written.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUserProfile {

    /**
     * None of these fields is loaded at construction, so each stays null until its own getter or
     * setter runs. Callers can reach them only through those methods.
     */
    private String URI_IMG_PROFILE;
    private String fname;
    private String lname;
    private  String user_id;
    private  String platenumber;
    private  String username ;
    private  String vehicle_type;
    private  String phonenumber;
    private  String location_address ;
    private  String current_location_address ;
    private  String latitude;
    private  String longitude;
    private  String place_id ;
    private  String img_local ;
    private  String image_id ;
    private  String large_url;
    private  String client_id;
    private  String token;
    private  String user_title;
    private  String user_houses_pending;
    private  String user_houses_rented;
    private  String user_houses_deleted;
    private  String house_id ;
    private  String house_address;
    private  String dinning_room ;
    private  String rooms ;
    private  String electricity ;
    private  String gate ;
    private  String parking ;
    private  String rent ;
    private  String sitting_room ;
    private  String suggestion_location ;
    private  String toilet ;
    private  String water ;
    private  String thumbnail_url;
    private  String pending_status;
    private  String pending_activity;
    private  String distance;

    /**
     * Every accessor dereferences this Context to open preferences, so it must be non-null before
     * any getter or setter is called.
     */
    private Context context;
    /**
     * This is reassigned on every call rather than opened once. The platform caches one
     * SharedPreferences object per file name, so reopening the file is cheap and returns the same
     * object.
     */
    private SharedPreferences sharedPreferences;

    /**
     * An unset first name comes back as the text "0", not null, so callers must compare against
     * "0" to detect it.
     */
    public String getFname() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        fname = sharedPreferences.getString("fname","0");
        return fname;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getFname right after returns the new name even before the disk write ends. Passing null
     * removes the key, and getFname then returns "0" again.
     */
    public void setFname(String fname) {
        this.fname = fname;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("fname", fname).apply();
    }

    /**
     * Same pattern as getFname, with key "lname" and default "0".
     */
    public String getLname() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        lname = sharedPreferences.getString("lname","0");
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("lname", lname).apply();
    }


    /**
     * The constructor is package-private, so only classes in this package can create a cache. It
     * stores the Context and reads nothing yet.
     */
    CacheUserProfile(Context context){
        this.context = context;
    }


    /**
     * Defaults to "0" when no client id has been stored, the same marker used for user_id.
     */
    public String getClient_id() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        client_id = sharedPreferences.getString("client_id","0");
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("client_id", client_id).apply();
    }


    /**
     * Returns "0" when nothing is stored, so a check for a logged-in user has to test for "0"
     * rather than null or empty.
     */
    public String getUser_id() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id","0");
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("user_id", user_id).apply();
    }
    /**
     * Unlike the ids, an unset username defaults to "?".
     */
    public String getUsername( ) {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username","?");
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("username", username).apply();
    }
    /**
     * Defaults to "?", as do the vehicle type, phone number and location address.
     */
    public String getPlatenumber() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        platenumber = sharedPreferences.getString("platenumber","?");
        return platenumber;
    }

    public void setPlatenumber(String platenumber) {
        this.platenumber = platenumber;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("platenumber", platenumber).apply();
    }

    /**
     * The vehicle type is stored as free text under "vehicle_type"; no set of allowed values is
     * checked here.
     */
    public String getVehicle_type() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        vehicle_type = sharedPreferences.getString("vehicle_type","?");
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("vehicle_type", vehicle_type).apply();
    }

    /**
     * The key is "phone_number", not the field name, so any code reading the "user_profile" file
     * directly must use that spelling.
     */
    public String getPhonenumber() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        phonenumber = sharedPreferences.getString("phone_number","?");
        return phonenumber;
    }

    /**
     * Writes under the same "phone_number" key that getPhonenumber reads.
     */
    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("phone_number", phonenumber).apply();
    }

    /**
     * An unset address reads as "?", while the current location address below reads as an empty
     * string, so the two need different unset checks.
     */
    public String getLocation_address() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        location_address = sharedPreferences.getString("location_address","?");
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("location_address", location_address).apply();
    }


    /**
     * Coordinates are kept as strings. The default "0.0" still parses as a number: an unset value
     * passed to Double.parseDouble gives 0.0 instead of throwing.
     */
    public String getLatitude() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        latitude = sharedPreferences.getString("latitude","0.0");
        return latitude;
    }

    /**
     * The exact string given is stored and returned later, so its format is fixed by the caller,
     * not here.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("latitude", latitude).apply();
    }


    /**
     * Same as latitude, with key "longitude" and default "0.0".
     */
    public String getLongitude() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        longitude = sharedPreferences.getString("longitude","0.0");
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("longitude", longitude).apply();
    }


    /**
     * Defaults to "1" rather than "0". An unset distance therefore reads as one unit, not as zero.
     */
    public String getDistance() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        distance = sharedPreferences.getString("distance","1");
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("distance", distance).apply();
    }

    /**
     * The method name differs from the key "current_location_address". Its default is an empty
     * string, not "?".
     */
    public String getCurrentLocationAddress() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        current_location_address = sharedPreferences.getString("current_location_address","");
        return current_location_address;
    }

    public void setCurrentLocationAddress(String current_location_address) {
        this.current_location_address = current_location_address;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("current_location_address", current_location_address).apply();
    }


    /**
     * This reads from a preferences file other than "user_profile", under key "profile_image_uri".
     * Writing to "user_profile" does not affect it.
     */
    public String getProfileImageUrl() {
        sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        URI_IMG_PROFILE = sharedPreferences.getString("profile_image_uri","");
        return URI_IMG_PROFILE;
    }

    /**
     * This must use the same file name and key as getProfileImageUrl, or the getter would not find
     * the stored value.
     */
    public void setProfileImageUrl(String profileImageUrl) {
        this.URI_IMG_PROFILE = profileImageUrl;
        sharedPreferences = context.getSharedPreferences("",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("profile_image_uri", URI_IMG_PROFILE).apply();
    }



    /**
     * This uses a separate file named "0" and key "profile_place_id", so it keeps a value apart
     * from getPlace_id. Both methods overwrite the shared place_id field, which holds whichever of
     * the four place methods ran last.
     */
    public String getPlaceID() {
        sharedPreferences = context.getSharedPreferences("0", Context.MODE_PRIVATE);
        place_id = sharedPreferences.getString("profile_place_id","0");
        return place_id;
    }

    /**
     * Changing this value leaves getPlace_id's stored "place_id" untouched, since the two live in
     * different files.
     */
    public void setPlaceID(String place_id) {
        this.place_id = place_id;
        sharedPreferences = context.getSharedPreferences("0",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("profile_place_id", this.place_id).apply();
    }


    /**
     * Defaults to "0" when no local image value has been stored.
     */
    public String getImg_local() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        img_local = sharedPreferences.getString("img_local","0");
        return img_local;
    }

    public void setImg_local(String img_local) {
        this.img_local = img_local;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("img_local", img_local).apply();
    }


    /**
     * Defaults to "0", like the other id-style keys.
     */
    public String getImage_id() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        image_id = sharedPreferences.getString("image_id","0");
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("image_id", image_id).apply();
    }


    /**
     * The key is "large_image_thumbnail", not the field name, and the default is "0".
     */
    public String getLarge_url() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        large_url = sharedPreferences.getString("large_image_thumbnail","0");
        return large_url;
    }

    /**
     * Writes under "large_image_thumbnail", matching getLarge_url.
     */
    public void setLarge_url(String large_url) {
        this.large_url = large_url;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("large_image_thumbnail", large_url).apply();

    }

    /**
     * An unset token reads as the text "Nil", a marker used by no other key here.
     */
    public String getToken() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","Nil");
        return token;
    }

    /**
     * The field is assigned first because the value written is this.token. Reversing those two
     * lines would store the old token.
     */
    public void setToken(String token) {
        this.token = token;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", this.token).apply();

    }


    /**
     * The count is kept as a string under key "house_pending". An unset count reads "0", which
     * parses as zero.
     */
    public String getUser_houses_pending() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_houses_pending = sharedPreferences.getString("house_pending","0");
        return user_houses_pending;
    }

    /**
     * Like the other setters that write this.field, the field must be assigned before the write.
     */
    public void setUser_houses_pending(String user_houses_pending) {
        this.user_houses_pending = user_houses_pending;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_pending", this.user_houses_pending).apply();

    }

    /**
     * Stored under "house_deleted" with default "0".
     */
    public String getUser_houses_deleted() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_houses_deleted = sharedPreferences.getString("house_deleted","0");
        return user_houses_deleted;
    }

    public void setUser_houses_deleted(String user_houses_deleted) {
        this.user_houses_deleted = user_houses_deleted;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_deleted", this.user_houses_deleted).apply();

    }

    /**
     * Stored under "house_rented" with default "0".
     */
    public String getUser_houses_rented() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_houses_rented = sharedPreferences.getString("house_rented","0");
        return user_houses_rented;
    }

    public void setUser_houses_rented(String user_houses_rented) {
        this.user_houses_rented = user_houses_rented;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_rented", this.user_houses_rented).apply();

    }

    /**
     * Reads key "title". A user with no stored title gets "client", so comparisons against
     * "client" also match users who never had a title set.
     */
    public String getUser_title() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        user_title = sharedPreferences.getString("title","client");
        return user_title;
    }

    /**
     * Writes under "title", the key getUser_title reads.
     */
    public void setUser_title(String user_title) {
        this.user_title = user_title;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("title", this.user_title).apply();

    }
    /**
     * The default is the four-letter text "NULL", not Java null, so a null check does not detect
     * an unset address.
     */
    public String getHouse_address() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        house_address = sharedPreferences.getString("house_address","NULL");
        return house_address;
    }

    public void setHouse_address(String house_address) {
        this.house_address = house_address;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_address", house_address).apply();

    }

    /**
     * Like the other house amenity keys, an unset value reads "0".
     */
    public String getElectricity() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        electricity = sharedPreferences.getString("electricity","0");
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("electricity", electricity).apply();

    }

    /**
     * Defaults to "0" under key "gate".
     */
    public String getGate() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        gate = sharedPreferences.getString("gate","0");
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("gate", gate).apply();

    }

    /**
     * This is the house id, separate from place and image ids. It defaults to "0".
     */
    public String getHouse_id() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        house_id = sharedPreferences.getString("house_id","0");
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("house_id", house_id).apply();

    }

    /**
     * Reads key "dinning_room", the same key that setDinning writes, although the method names
     * differ.
     */
    public String getDinning_room() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        dinning_room = sharedPreferences.getString("dinning_room","0");
        return dinning_room;
    }

    /**
     * This is the setter matching getDinning_room. Its name is shorter, but it writes the same
     * "dinning_room" key.
     */
    public void setDinning(String dinning) {
        this.dinning_room = dinning;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("dinning_room", dinning).apply();

    }


    /**
     * Defaults to "0" under key "parking".
     */
    public String getParking() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        parking = sharedPreferences.getString("parking","0");
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("parking", parking).apply();

    }


    /**
     * Reads "place_id" from "user_profile", unlike getPlaceID, which uses another file and key.
     * Both overwrite the same field.
     */
    public String getPlace_id() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        place_id = sharedPreferences.getString("place_id","0");
        return place_id;
    }

    /**
     * This does not change the value getPlaceID returns, since that one is stored separately.
     */
    public void setPlace_id(String place_id) {
        this.place_id = place_id;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("place_id", place_id).apply();

    }

    /**
     * The key is "profile_id", not a name based on thumbnail. Code reading the file directly must
     * use "profile_id".
     */
    public String getThumbnail_url() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        thumbnail_url = sharedPreferences.getString("profile_id","0");
        return thumbnail_url;
    }

    /**
     * Writes under "profile_id", matching getThumbnail_url.
     */
    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("profile_id", thumbnail_url).apply();

    }

    /**
     * Rent is stored as text. An unset rent reads "0", which parses as zero.
     */
    public String getRent() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        rent = sharedPreferences.getString("rent","0");
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("rent", rent).apply();

    }

    /**
     * Room count as text, with default "0".
     */
    public String getRooms() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        rooms = sharedPreferences.getString("rooms","0");
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("rooms", rooms).apply();

    }

    /**
     * Defaults to "0" under key "sitting_room".
     */
    public String getSitting_room() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        sitting_room = sharedPreferences.getString("sitting_room","0");
        return sitting_room;
    }

    public void setSitting_room(String sitting_room) {
        this.sitting_room = sitting_room;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("sitting_room", sitting_room).apply();

    }

    /**
     * Like getHouse_address, an unset value is the text "NULL", not Java null.
     */
    public String getSuggestion_location() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        suggestion_location = sharedPreferences.getString("suggestion_location","NULL");
        return suggestion_location;
    }

    public void setSuggestion_location(String suggestion_location) {
        this.suggestion_location = suggestion_location;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("suggestion_location", suggestion_location).apply();

    }

    /**
     * Defaults to "0" under key "toilet".
     */
    public String getToilet() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        toilet = sharedPreferences.getString("toilet","0");
        return toilet;
    }

    public void setToilet(String toilet) {
        this.toilet = toilet;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("toilet", toilet).apply();

    }

    /**
     * Defaults to "0" under key "water".
     */
    public String getWater() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        water = sharedPreferences.getString("water","0");
        return water;
    }

    public void setWater(String water) {
        this.water = water;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("water", water).apply();

    }

    /**
     * Defaults to "0" when no pending status has been stored.
     */
    public String getPending_status() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        pending_status = sharedPreferences.getString("pending_status","0");
        return pending_status;
    }

    public void setPending_status(String pending_status) {
        this.pending_status = pending_status;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("pending_status", pending_status).apply();

    }
    /**
     * The default here is lowercase "null" text, which differs from the "NULL" used by the address
     * keys. Exact-match checks must use the right case.
     */
    public String getPending_activity() {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        pending_activity = sharedPreferences.getString("pending_activity","null");
        return pending_activity;
    }

    public void setPending_activity(String pending_activity) {
        this.pending_activity = pending_activity;
        sharedPreferences = context.getSharedPreferences("user_profile",Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("pending_activity", pending_activity).apply();

    }
}
