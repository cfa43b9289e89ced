/*
 * Keeps the device's last known location and search settings as strings in a private
 * SharedPreferences file named cache_location_table, separate from user_profile. Each getter reads
 * its key with a default and copies it into a field; each setter updates the field and writes the
 * key with apply(), so the file is the state shared across instances.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheLocation {

    private SharedPreferences sharedPreferences;
    private String first_launch;
    private String latitude;
    private String longitude;
    private String distance;
    private String current_location_address;
    private String place_id;

    /**
     * Package-private; the Context must be non-null because every accessor calls
     * getSharedPreferences on it.
     */
    CacheLocation(Context context) {
        this.context = context;
    }


    private Context context;

    public String getFirst_launch() {

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        // Reads "0" until some caller stores another value under first_launch.
        first_launch = sharedPreferences.getString("first_launch", "0");

        return first_launch;
    }

    public void setFirst_launch(String first_launch) {

        this.first_launch = first_launch;

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("first_launch", first_launch).apply();
    }

    public String getLatitude() {

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        // Coordinates default to "0.0", not "0" as in user_profile, and are returned as unparsed
        // text.
        latitude = sharedPreferences.getString("latitude", "0.0");

        return latitude;
    }

    public void setLatitude(String latitude) {

        this.latitude = latitude;

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("latitude", latitude).apply();

    }

    public String getLongitude() {

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        longitude = sharedPreferences.getString("longitude", "0.0");

        return longitude;
    }

    public void setLongitude(String longitude) {

        this.longitude = longitude;

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("longitude", longitude).apply();
    }

    public String getDistance() {

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        // Defaults to "10" when no distance has been stored; only the string is kept, with no unit
        // attached here.
        distance = sharedPreferences.getString("distance", "10");

        return distance;
    }

    public void setDistance(String distance) {

        this.distance = distance;

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("distance", distance).apply();

    }
    public String getCurrentLocationAddress() {

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        // Unlike the other keys in this file, an unset address reads back as an empty string
        // instead of a value like "0".
        current_location_address = sharedPreferences.getString("current_location_address", "");

        return current_location_address;

    }

    public void setCurrentLocationAddress(String current_location_address) {

        this.current_location_address = current_location_address;

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("current_location_address", current_location_address).apply();

    }

    public String getPlaceID() {

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        // Key is profile_place_id, distinct from the place_id key in user_profile, so the two
        // place ids are stored independently.
        place_id = sharedPreferences.getString("profile_place_id", "0");

        return place_id;
    }

    public void setPlaceID(String place_id) {

        this.place_id = place_id;

        sharedPreferences = context
                .getSharedPreferences("cache_location_table", Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("profile_place_id", place_id).apply();

    }


}
