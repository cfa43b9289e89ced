/*
 * Caches house listings in the `cached_data` table of the writable SQLite database that
 * `DatabaseHelper` provides. `open()` must run before any other method, because `database` and
 * `dbHelper` stay null until then. `close()` releases the helper. `saveCache` appends rows.
 * `getAllHouse` and `getCached` read the rows back into `HouseInformation` objects. `deleteCache`
 * empties the table, and `getNumberOfRows` counts what it holds. The `data` and `read_data` fields
 * keep the last list that was saved or read.
 */
package com.renmeza.tz.dalaliapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseControl {

    private DatabaseHelper dbHelper;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Holds a reference to the list most recently passed to `saveCache`, not a copy of it; until
     * then it is an immutable empty list.
     */
    List<HouseInformation> data = Collections.emptyList();
    /**
     * Each read method assigns a new `ArrayList` here and returns that same object, so a list
     * returned earlier is not changed by a later read.
     */
    List<HouseInformation> read_data = Collections.emptyList();

    /**
     * Only stores the context; nothing is opened here, so `open()` is still required before use.
     */
    public DatabaseControl(Context c) {
        context = c;
        database = null;
        dbHelper = null;
    }

    /**
     * Every query method calls through `database`, so calling any of them before this throws a
     * `NullPointerException`; `open()` returns `this` so creation and opening can be chained.
     */
    public DatabaseControl open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * `dbHelper` is only created in `open()`, so calling `close()` without a prior `open()` throws
     * a `NullPointerException`.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * function to save house information for caching
     * @param db_data list of houses to store
     * @return always true
     */
    public boolean saveCache(List<HouseInformation> db_data) {
        // This empty list is replaced on the next line by the caller's list, so `data` ends up
        // sharing `db_data`.
        this.data = new ArrayList<>();
        this.data = db_data;

        // One `ContentValues` is reused for all rows; each pass puts the same 23 keys, so every
        // key is overwritten and no value from the previous house carries into the next insert.
        ContentValues contentValues = new ContentValues();

        for (int i = 0; i < db_data.size(); i++) {
            contentValues.put("house_id", this.data.get(i).getHouse_id());
            contentValues.put("username", this.data.get(i).getUsername());
            contentValues.put("phonenumber", this.data.get(i).getPhonenumber());
            contentValues.put("rooms", this.data.get(i).getRooms());
            contentValues.put("sitting_room", this.data.get(i).getSitting_room());
            contentValues.put("latitude", this.data.get(i).getLatitude());
            contentValues.put("longitude", this.data.get(i).getLongitude());
            contentValues.put("profile_url", this.data.get(i).getProfile_url());
            contentValues.put("toilet", this.data.get(i).getToilet());
            contentValues.put("parking", this.data.get(i).getParking());
            contentValues.put("rent", this.data.get(i).getRent());
            contentValues.put("rent_duration", this.data.get(i).getRent_duration());
            contentValues.put("suggestion_location", this.data.get(i).getSuggestion_location());
            contentValues.put("water", this.data.get(i).getWater());
            contentValues.put("electricity", this.data.get(i).getElectricity());
            contentValues.put("gate", this.data.get(i).getGate());
            contentValues.put("dinning_room", this.data.get(i).getDinning_room());
            contentValues.put("place_id", this.data.get(i).getPlace_id());
            contentValues.put("description", this.data.get(i).getDescription());
            contentValues.put("distance", this.data.get(i).getDistance());
            contentValues.put("house_address", this.data.get(i).getHouse_address());
            contentValues.put("gid", this.data.get(i).getGid());
            contentValues.put("user_id", this.data.get(i).getUser_id());
            // The insert result is ignored, so the method returns true even when a row fails to
            // insert; existing rows are not removed here, so callers clear the table with
            // `deleteCache` first if they want only the new list.
            database.insert("cached_data", null, contentValues);
        }

        return true;
    }

    /**
     * Retrieve all house information stored in the cache
     * @return list of house information
     */
    public List<HouseInformation> getAllHouse() {
        read_data = new ArrayList<>();
        HouseInformation v;
        String selectAll = "SELECT  * FROM cached_data";
        // Columns are looked up by name with `getColumnIndex`, so the table's column order does
        // not matter to the mapping below.
        Cursor cursor = database.rawQuery(selectAll, null);

        // On an empty table `moveToFirst` returns false, the loop is skipped, and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                v = new HouseInformation();

                v.setHouse_id(cursor.getInt(cursor.getColumnIndex("house_id")));
                v.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                v.setPhonenumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
                v.setWater(cursor.getString(cursor.getColumnIndex("water")));
                v.setSitting_room(cursor.getString(cursor.getColumnIndex("sitting_room")));
                v.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                v.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                v.setProfile_url(cursor.getString(cursor.getColumnIndex("profile_url")));
                v.setToilet(cursor.getString(cursor.getColumnIndex("toilet")));
                v.setDinning_room(cursor.getString(cursor.getColumnIndex("dinning_room")));
                v.setParking(cursor.getString(cursor.getColumnIndex("parking")));
                v.setRent(cursor.getString(cursor.getColumnIndex("rent")));
                v.setRent_duration(cursor.getString(cursor.getColumnIndex("rent_duration")));
                v.setPlace_id(cursor.getString(cursor.getColumnIndex("place_id")));
                v.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                v.setElectricity(cursor.getString(cursor.getColumnIndex("electricity")));
                v.setGate(cursor.getString(cursor.getColumnIndex("gate")));
                v.setSuggestion_location(cursor.getString(cursor.getColumnIndex("suggestion_location")));
                v.setRooms(cursor.getString(cursor.getColumnIndex("rooms")));
                v.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
                v.setHouse_address(cursor.getString(cursor.getColumnIndex("house_address")));
                v.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                // `user_id` is read as text and parsed, so a null or non-numeric value here throws
                // `NumberFormatException` and aborts the whole read, leaving the cursor unclosed.
                v.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
                read_data.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }

    public List<HouseInformation> getCached() {
        read_data = new ArrayList<>();
        // This column list omits gid, so houses returned by getCached have no gid, unlike those
        // from getAllHouse.
        String[] columns = {"house_id", "username",
                "phonenumber", "rooms",
                "sitting_room", "latitude",
                "longitude", "profile_url",
                "toilet", "dinning_room",
                "parking", "rent",
                "rent_duration", "place_id",
                "description", "water",
                "electricity", "gate", "user_id","distance",
                "suggestion_location", "house_address"};
        HouseInformation v;
        // With no selection, grouping or order arguments, every row is returned in whatever order
        // SQLite yields them.
        Cursor cursor = database.query("cached_data", columns, null, null, null,
                null, null);

        /*
        * return empty read_data if not data is selected form the cached table
         */
        if(cursor.getCount() <= 0){
            cursor.close();
            return read_data;
        }
        // A new cursor sits before the first row, so the first `moveToNext` lands on row one; for
        // example, with 2 rows the loop body runs exactly twice.
        while(cursor.moveToNext()){
            v = new HouseInformation();
            v.setHouse_id(cursor.getInt(cursor.getColumnIndex("house_id")));
            v.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            v.setPhonenumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
            v.setWater(cursor.getString(cursor.getColumnIndex("water")));
            v.setSitting_room(cursor.getString(cursor.getColumnIndex("sitting_room")));
            v.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            v.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            v.setProfile_url(cursor.getString(cursor.getColumnIndex("profile_url")));
            v.setToilet(cursor.getString(cursor.getColumnIndex("toilet")));
            v.setDinning_room(cursor.getString(cursor.getColumnIndex("dinning_room")));
            v.setParking(cursor.getString(cursor.getColumnIndex("parking")));
            v.setRent(cursor.getString(cursor.getColumnIndex("rent")));
            v.setRent_duration(cursor.getString(cursor.getColumnIndex("rent_duration")));
            v.setPlace_id(cursor.getString(cursor.getColumnIndex("place_id")));
            v.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            v.setElectricity(cursor.getString(cursor.getColumnIndex("electricity")));
            v.setGate(cursor.getString(cursor.getColumnIndex("gate")));
            v.setSuggestion_location(cursor.getString(cursor.getColumnIndex("suggestion_location")));
            v.setRooms(cursor.getString(cursor.getColumnIndex("rooms")));
            v.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
            v.setHouse_address(cursor.getString(cursor.getColumnIndex("house_address")));
            // As in `getAllHouse`, a null or non-numeric `user_id` throws here and stops the read
            // partway.
            v.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
            read_data.add(v);
        }

        cursor.close();
        return read_data;
    }

    /**
     * Function to delete all rows of the cached table
     * @return true if deleted successfully and false otherwise
     */
    public boolean deleteCache(){
        // delete all data from the table
        boolean result = false;

        // Passing null as the where clause deletes every row; any exception is swallowed and only
        // shows as a false return.
        try {
            database.delete("cached_data",null,null);
            result = true;
        } catch(Exception e){}
        return result;
    }


    /**
     * Counts rows by loading every row and asking the cursor for its size; for example, 3 cached
     * houses give 3, and an empty table gives 0.
     */
    public int getNumberOfRows() {
        int count;

        Cursor cursor = database.rawQuery("SELECT * FROM cached_data", null);
        count = cursor.getCount();
        cursor.close();

        return  count;
    }
}
