/*
 * Holds the string names and numbers that the rest of the app shares: field names for JSON data,
 * keys for cached values, column names for local tables, and the file names, versions and table
 * names of three local databases. Whoever writes a value and whoever reads it back must use
 * constants that resolve to the same string. Many constants here resolve to the same string, so
 * renaming one value changes lookups that use that constant but not lookups that use its twins.
 */
package com.renmeza.tz.dalaliapp;

/**
 * Declares no members itself; every constant sits in the nested VehicleKeys and is reached as
 * Keys.VehicleKeys.NAME or through a class that implements it.
 */
public interface Keys {

    /**
     * Interface fields are implicitly public, static and final, so each String and int here is a
     * compile-time constant that is copied into the classes using it; after a value changes, every
     * user must be recompiled or it keeps the old value.
     */
    public interface VehicleKeys {
        String CACHE_LAND_LORD_IMG_LOCAL = "img_local";


        //Json Keys
        String KEY_LOCATION_CURRENT_LOCATION_ADDRESS = "current_location_address";
        String KEY_LOCATION_LATITUDE = "latitude";
        String KEY_LOCATION_LONGITUDE = "longitude";
        /**
         * Resolves to "profile_place_id", not to "place_id" as KEY_JSON_PLACE_ID and
         * KEY_CACHE_PLACE_ID do, so these two names cannot be swapped.
         */
        String KEY_LOCATION_PLACE_ID = "profile_place_id";

        String KEY_PROFILE_CURRENT_LOCATION_ADDRESS = "current_location_address";
        String KEY_PROFILE_LATITUDE = "latitude";
        String KEY_PROFILE_LONGITUDE = "longitude";
        String KEY_PROFILE_PHONENUMBER = "phonenumber";
        String KEY_PROFILE_PLACE_ID = "profile_place_id";
        String KEY_PROFILE_FN = "fname";
        String KEY_PROFILE_LN = "lname";
        String KEY_PROFILE_USERNAME = "username";
        String KEY_PROFILE_CLIENT_ID = "client_id";
        String KEY_PROFILE_DISTANCE = "distance";
        String KEY_PROFILE_USER_ID = "user_id";
        String KEY_PROFILE_VEHICLE_TYPE = "vehicle_type";
        String KEY_PROFILE_PLATENUMBER = "platenumber";
        String KEY_PROFILE_LOCATION_ADDRESS = "location_address";
        String KEY_PROFILE_IMAGE_URI = "profile_image_uri";

        /**
         * "distance" is also the value of KEY_PROFILE_DISTANCE, KEY_JSON_DISTANCE and
         * KEY_DB_DISTANCE.
         */
        String KEY_LOCATION_DISTANCE = "distance";
        String KEY_LOCATION_FIRST_LAUNCH = "first_launch";
        String KEY_CACHE_FIRSTTIME = "cache_first_time_lunch";

        /**
         * Several JSON constants resolve to one field: KEY_JSON_DRIVER_ID and KEY_JSON_USER_ID
         * both give "user_id", and KEY_JSON_MORE_DESCRIPTION, KEY_JSON_DESCRIPTION and
         * KEY_JSON_PLOT_DESC all give "description".
         */
        String KEY_JSON_FNAME = "fname";
        String KEY_JSON_LNAME = "lname";
        String KEY_JSON_USERNAME = "username";
        String KEY_JSON_EMAIL = "email";
        /**
         * Resolves to "phone_number", while KEY_PROFILE_PHONENUMBER and KEY_DB_PHONE_NUMBER
         * resolve to "phonenumber".
         */
        String KEY_JSON_PHONE_NUMBER = "phone_number";
        String KEY_JSON_DRIVER_ID = "user_id";
        String KEY_JSON_USER_ID = "user_id";
        String KEY_JSON_PROFILE_URL = "profile_id";
        String KEY_JSON_PROFILE_IMG_ID = "profile_image_id";
        String KEY_JSON_TOKEN = "token";
        String KEY_JSON_DISTANCE = "distance";
        String KEY_JSON_RESPONSE = "no_of_response";
        String KEY_JSON_NO_OF_HOUSE = "no_of_houses";
        String KEY_JSON_NO_OF_PLOTS = "no_of_plots";
        String KEY_JSON_NO_OF_DALALI = "no_of_dalalis";
        String KEY_JSON_GID = "gid";
        String KEY_JSON_LATITUDE = "latitude";
        String KEY_JSON_LONGITUDE = "longitude";
        String KEY_JSON_PLACE_ID = "place_id";
        String KEY_JSON_SUGGETION_LOCATION = "suggestion_location";
        String KEY_JSON_LANDMARK = "landmark";
        String KEY_JSON_PRICE = "price";
        /**
         * KEY_JSON_ORDER_DATE resolves to the same "time_added" field.
         */
        String KEY_JSON_TIME = "time_added";
        String KEY_JSON_HOUSE_ID = "house_id";
        String KEY_JSON_HOUSE_ADDRESS = "house_address";
        String KEY_JSON_RENT = "rent";
        String KEY_JSON_SQM = "square_meter";
        /**
         * Same value as KEY_JSON_STREET_NAME, and KEY_JSON_REGION matches KEY_JSON_REGION_NAME in
         * the same way.
         */
        String KEY_JSON_STREET = "street_name";
        String KEY_JSON_REGION = "region_name";
        String KEY_JSON_MORE_DESCRIPTION = "description";
        String KEY_JSON_HOUSE_ORDER_PRICE = "house_order_price";
        String KEY_JSON_HOUSE_ORDER_ID = "house_order_id";
        String KEY_JSON_PLOT_ORDER_PRICE = "kiwanja_order_price";
        String KEY_JSON_PLOT_ORDER_ID = "kiwanja_order_id";
        String KEY_JSON_IMAGE_GALLARY = "image_gallary_url";
        String KEY_JSON_PARKING = "parking";
        String KEY_JSON_WATER = "water";
        String KEY_JSON_ELECTRICITY = "electricity";
        String KEY_JSON_GATE = "gate";
        String KEY_JSON_RENT_DURATION = "rent_duration";
        String KEY_JSON_DINNING = "dinning_room";
        String KEY_JSON_SITTING_ROOM = "sitting_room";
        String KEY_JSON_ROOMS = "rooms";
        /**
         * Resolves to "inside_toilet", while KEY_CACHE_TOILET and KEY_DB_TOILET resolve to
         * "toilet", so a toilet value copied between JSON and cache or table needs both names.
         */
        String KEY_JSON_TOILET = "inside_toilet";
        String KEY_JSON_HOUSE_TYPE = "house_type";
        String KEY_JSON_IMAGE_ID = "image_id";
        String KEY_JSON_MEASURED = "kimepimwa";
        String KEY_JSON_KITCHEN = "kitchen";
        String KEY_JSON_DESCRIPTION_ID = "description_id";
        String KEY_JSON_DESCRIPTION = "description";
        String KEY_JSON_SURVEYED = "surveyed";
        String KEY_JSON_SOLD = "sold";
        String KEY_JSON_PLOT_ID = "kiwanja_id";
        String KEY_JSON_PLOT_IMG_ID = "k_image_id";
        String KEY_JSON_PLOT_DESC = "description";
        String KEY_JSON_CLIENT_ID = "client_id";
        String KEY_JSON_ORDER_DATE = "time_added";
        String KEY_JSON_ORDER_NO = "order_number";
        String KEY_JSON_TOTAL_REPLY = "nums";
        String KEY_JSON_MNAME = "mname";
        String KEY_JSON_DISTRICT_NAME = "district_name";
        String KEY_JSON_STREET_NAME = "street_name";
        String KEY_JSON_REGION_NAME = "region_name";
        String KEY_JSON_SUB_STREET_NAME = "sub_street_name";
        String KEY_JSON_DOCUMENTS = "documents";
        String KEY_JSON_NO_OF_VIWERS = "no_of_views";
        String KEY_JSON_NO_OF_CALLS = "no_of_calls";
        String KEY_JSON_NO_OF_CALLS_FROM_USERS = "calls";
        String KEY_JSON_DISTRICT_ID = "district_id";
        /**
         * Same value as KEY_JSON_DISTRICT_NAME.
         */
        String KEY_JSON_DISTRICT = "district_name";
        String KEY_JSON_STREET_ID = "street_id";
        String KEY_JSON_REGION_ID = "region_id";
        String KEY_JSON_PLOT_NUMBER = "plot_number";
        String KEY_JSON_BLOCK_NUMBER = "block_number";
        String KEY_JSON_NOTIFICATION_TYPE = "notification_type";
        String KEY_JSON_HATI = "hati";
        String KEY_JSON_METER_LUKU = "meter_luku";


        /**
         * These KEY_CACHED_ names carry a "cached_" prefix, while the KEY_CACHE_ names below reuse
         * the bare field names of the JSON and table keys.
         */
        String KEY_CACHED_ADDRESS = "cached_address";
        String KEY_CACHED_TIME = "cached_time";
        String KEY_CACHED_DISTANCE = "cached_distance";
        String KEY_CACHED_LAUNCH = "cached_launch";
        String KEY_CACHED_LATITUDE = "cached_latitude";
        String KEY_CACHED_LONGITUDE = "cached_longitude";
        String KEY_CACHE_GATE = "gate";
        String KEY_CACHE_ELECTRICITY = "electricity";
        String KEY_CACHE_WATER = "water";
        String KEY_CACHE_PARKING = "parking";
        String KEY_CACHE_TOILET = "toilet";
        String KEY_CACHE_RENT_DURATION = "rent_duration";
        String KEY_CACHE_DINNING = "dinning_room";
        String KEY_CACHE_SITTING_ROOM = "sitting_room";
        String KEY_CACHE_ROOMS = "rooms";
        String KEY_CACHE_SUGGETION_LOCATION = "suggestion_location";
        String KEY_CACHE_USERNAME = "username";
        String KEY_CACHE_HOUSE_ID = "house_id";
        String KEY_CACHE_HOUSE_ADDRESS = "house_address";
        String KEY_CACHE_RENT = "rent";
        String KEY_CACHE_TOKEN = "token";
        String KEY_CACHE_USER_ID = "user_id";
        String KEY_CACHE_IMG_ID = "image_id";
        /**
         * Resolves to "profile_id", while KEY_DB_PROFILE_URL resolves to "profile_url".
         */
        String KEY_CACHE_PROFILE_URL = "profile_id";
        String KEY_CACHE_LARGE_IMG_URL = "large_image_thumbnail";
        String KEY_CACHE_LATITUDE = "latitude";
        String KEY_CACHE_LONGITUDE = "longitude";
        String KEY_CACHE_PLACE_ID = "place_id";
        String KEY_CACHE_USER_TITLE = "title";
        String KEY_CACHE_DESCRIPTION = "description";
        String KEY_CACHE_PHONE_NUMBER = "phone_number";
        String KEY_CACHE_HOUSE_DELETED = "house_deleted";
        String KEY_CACHE_HOUSE_PENDING_ACTIVITY = "pending_activity";
        String KEY_CACHE_HOUSE_PENDING_STATUS = "pending_status";
        String KEY_CACHE_HOUSE_PENDING = "house_pending";
        String KEY_CACHE_HOUSE_RENTED = "house_rented";


        String KEY_DB_USERNAME = "username";
        String KEY_DB_PHONE_NUMBER = "phonenumber";
        String KEY_DB_USER_ID = "user_id";
        String KEY_DB_PROFILE_URL = "profile_url";
        String KEY_DB_LATITUDE = "latitude";
        String KEY_DB_LONGITUDE = "longitude";
        String KEY_DB_HOUSE_ID = "house_id";
        String KEY_DB_PLACE_ID = "place_id";
        String KEY_DB_HOUSE_ADDRESS = "house_address";
        String KEY_DB_RENT = "rent";
        String KEY_DB_RENT_DURATION = "rent_duration";
        String KEY_DB_GID = "gid";
        String KEY_DB_SUGGETION_LOCATION = "suggestion_location";
        String KEY_DB_ROOMS = "rooms";
        String KEY_DB_WATER = "water";
        /**
         * KEY_DB_DINNING and KEY_DB_DINNING_ROOM both resolve to "dinning_room", so either one
         * reaches the same column.
         */
        String KEY_DB_DINNING = "dinning_room";
        String KEY_DB_DINNING_ROOM = "dinning_room";
        String KEY_DB_SITTING_ROOM = "sitting_room";
        String KEY_DB_PARKING = "parking";
        String KEY_DB_IMAGE_GALLARY = "image_gallary_url";
        String KEY_DB_TOILET = "toilet";
        String KEY_DB_ELECTRICITY = "electricity";
        String KEY_DB_DESCRIPTION = "description";
        String KEY_DB_GATE = "gate";
        String KEY_DB_DISTANCE = "distance";

        //CREATING TABLES

        String DB_NAME = "dalali.db";
        /**
         * DB_NAME_ADDRESS, unlike the other two names, has no ".db" ending; each name is a
         * separate database file.
         */
        String DB_NAME_LL = "landlord.db";
        String DB_NAME_ADDRESS = "db_address";
        /**
         * Each of the three databases has its own version number, so raising one leaves the other
         * two files at their stored versions.
         */
        int DB_VERSION= 8;
        int DB_VERSION_LL= 5;
        int DB_VERSION_ADDRESS= 13;
        String STREET_ADDRESS_TABLE = "address_table";
        String DISTRICT_ADDRESS_TABLE = "district_table";
        String TABLE_CACHED_DATA = "cached_data";

        /**
         * "_id" is the row-id column name that Android's cursor-backed adapters require.
         */
        String KEY_DB_ID = "_id";
    }





}
