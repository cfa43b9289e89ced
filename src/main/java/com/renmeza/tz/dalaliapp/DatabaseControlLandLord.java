/*
 * Keeps a local copy of a landlord's houses in the cached_data table of landlord.db, which
 * DatabaseHelperLandLord creates. open() must be called first, because the database field stays
 * null until then. After that, saveCache inserts rows, getAllHouse and getCached read them back as
 * HouseInformation objects, and the update and delete methods change or remove rows matched by
 * house_id. The fields data and read_data keep the list from the most recent save or read, and
 * close() releases the helper.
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

public class DatabaseControlLandLord {


    /**
     * Holds the list given to the most recent saveCache call, or an empty immutable list before
     * any save.
     */
    List<HouseInformation> data = Collections.emptyList();
    /**
     * Replaced by a fresh list on each getAllHouse or getCached call, so it always matches the
     * most recent read.
     */
    List<HouseInformation> read_data = Collections.emptyList();
    private Context context;
    /**
     * Stays null until open() runs, so any query, insert, update or delete before open() throws a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    private DatabaseHelperLandLord dbHelper;

    public DatabaseControlLandLord(Context context) {
        this.context = context;
        database = null;
        dbHelper = null;
    }

    /**
     * Builds the helper and asks it for a writable database, which runs onCreate or onUpgrade on
     * first use. It returns this so callers can chain, as in new
     * DatabaseControlLandLord(ctx).open().getAllHouse().
     */
    public DatabaseControlLandLord open() throws SQLException {
        dbHelper = new DatabaseHelperLandLord(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened; call open() again before further use.
     */
    public void close() {
        dbHelper.close();
    }

    public boolean saveCache(List<HouseInformation> house) {
        // The new list is replaced on the next line, so data ends up referring to the caller's own
        // list rather than a copy.
        this.data = new ArrayList<>();
        this.data = house;
        // A single ContentValues is reused for every row; each put replaces the value under the
        // same key, so each insert carries only the current house's sixteen columns.
        ContentValues values = new ContentValues();
        for (int i = 0; i < house.size(); i++) {

            values.put("house_id", this.data.get(i).getHouse_id());
            values.put("rooms", this.data.get(i).getRooms());
            values.put("sitting_room", this.data.get(i).getSitting_room());
            values.put("latitude", this.data.get(i).getLatitude());
            values.put("longitude", this.data.get(i).getLongitude());
            values.put("toilet", this.data.get(i).getToilet());
            values.put("parking", this.data.get(i).getParking());
            values.put("rent", this.data.get(i).getRent());
            values.put("suggestion_location", this.data.get(i).getSuggestion_location());
            values.put("water", this.data.get(i).getWater());
            values.put("electricity", this.data.get(i).getElectricity());
            values.put("gate", this.data.get(i).getGate());
            values.put("dinning_room", this.data.get(i).getDinning_room());
            values.put("place_id", this.data.get(i).getPlace_id());
            values.put("house_address", this.data.get(i).getHouse_address());
            values.put("gid", this.data.get(i).getGid());
            // The _id column is filled by AUTOINCREMENT. SQLiteDatabase.insert reports a failed
            // insert by returning -1 rather than throwing, for example when a NOT NULL column gets
            // a null value.
            database.insert("cached_data", null, values);

        }
        // Returns true once the loop ends, whatever the inserts returned; an empty list inserts
        // nothing and still returns true, and a null list throws at house.size().
        return true;


    }


    /**
     * Reads every cached row into a new list; an empty table gives an empty list, never null. The
     * cursor is closed before returning.
     */
    public List<HouseInformation> getAllHouse() {
        read_data = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  * FROM cached_data", null);
        if (cursor.moveToFirst()) {
            do {
                HouseInformation cached = new HouseInformation();
                // house_id is read with getInt to match its INTEGER column, and every other column
                // is read as a string.
                cached.setHouse_id(cursor.getInt(cursor.getColumnIndex("house_id")));
                cached.setWater(cursor.getString(cursor.getColumnIndex("water")));
                cached.setSitting_room(cursor.getString(cursor.getColumnIndex("sitting_room")));
                cached.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                cached.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                cached.setToilet(cursor.getString(cursor.getColumnIndex("toilet")));
                cached.setDinning_room(cursor.getString(cursor.getColumnIndex("dinning_room")));
                cached.setParking(cursor.getString(cursor.getColumnIndex("parking")));
                cached.setRent(cursor.getString(cursor.getColumnIndex("rent")));
                cached.setPlace_id(cursor.getString(cursor.getColumnIndex("place_id")));
                cached.setElectricity(cursor.getString(cursor.getColumnIndex("electricity")));
                cached.setGate(cursor.getString(cursor.getColumnIndex("gate")));
                cached.setSuggestion_location(cursor.getString(cursor.getColumnIndex("suggestion_location")));
                cached.setRooms(cursor.getString(cursor.getColumnIndex("rooms")));
                cached.setHouse_address(cursor.getString(cursor.getColumnIndex("house_address")));
                cached.setGid(cursor.getString(cursor.getColumnIndex("gid")));

                read_data.add(cached);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return read_data;

    }

    /**
     * Reads the same rows as getAllHouse, but through query() with an explicit column list instead
     * of raw SQL.
     */
    public List<HouseInformation> getCached() {

        read_data = new ArrayList<>();

        // The landlord table's own columns; it has no profile_url.
        String[] columns = new String[]{
                "house_id", "rooms", "sitting_room", "latitude", "longitude", "suggestion_location", "house_address", "gid", "toilet", "dinning_room", "parking", "rent", "place_id", "water", "electricity", "gate"};

        Cursor cursor = database.query("cached_data", columns, null, null, null, null, null);

        // With no rows the loop is skipped and an empty list is returned. Otherwise moveToNext
        // starts from before the first row, so every row is visited once.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HouseInformation cached = new HouseInformation();
                cached.setHouse_id(cursor.getInt(cursor.getColumnIndex("house_id")));
                cached.setWater(cursor.getString(cursor.getColumnIndex("water")));
                cached.setSitting_room(cursor.getString(cursor.getColumnIndex("sitting_room")));
                cached.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                cached.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                cached.setToilet(cursor.getString(cursor.getColumnIndex("toilet")));
                cached.setDinning_room(cursor.getString(cursor.getColumnIndex("dinning_room")));
                cached.setParking(cursor.getString(cursor.getColumnIndex("parking")));
                cached.setRent(cursor.getString(cursor.getColumnIndex("rent")));
                cached.setPlace_id(cursor.getString(cursor.getColumnIndex("place_id")));
                cached.setElectricity(cursor.getString(cursor.getColumnIndex("electricity")));
                cached.setGate(cursor.getString(cursor.getColumnIndex("gate")));
                cached.setSuggestion_location(cursor.getString(cursor.getColumnIndex("suggestion_location")));
                cached.setHouse_address(cursor.getString(cursor.getColumnIndex("house_address")));
                cached.setGid(cursor.getString(cursor.getColumnIndex("gid")));

                read_data.add(cached);

            }
        }
        cursor.close();


        return read_data;

    }

    //update the house specific information of a cached house
    public boolean updateHouseDetail(HouseInformation pass_info) {

        // Changes only the eight amenity columns of the rows whose house_id matches; location and
        // rent are left alone. It returns true unless update throws, so a house_id that matches no
        // row still gives true.
        ContentValues values = new ContentValues();

        values.put("rooms", pass_info.getRooms());
        values.put("sitting_room", pass_info.getSitting_room());
        values.put("toilet", pass_info.getToilet());
        values.put("dinning_room", pass_info.getDinning_room());
        values.put("parking", pass_info.getParking());
        values.put("water", pass_info.getWater());
        values.put("electricity", pass_info.getElectricity());
        values.put("gate", pass_info.getGate());
        try {
            database.update("cached_data", values, "house_id=?", new String[]{Integer.toString(pass_info.getHouse_id())});
            return true;

        } catch (Exception e) {
            return false;
        }


    }

    //update the location of the house
    public boolean updateHouseLocation(HouseInformation pass_info) {

        // Rewrites the five location columns of the matching rows and leaves amenities and rent
        // unchanged; true means only that no exception was thrown.
        ContentValues values = new ContentValues();

        values.put("latitude", pass_info.getLatitude());
        values.put("longitude", pass_info.getLongitude());
        values.put("place_id", pass_info.getPlace_id());
        values.put("suggestion_location", pass_info.getSuggestion_location());
        values.put("house_address", pass_info.getHouse_address());

        try {
            database.update("cached_data", values, "house_id=?", new String[]{Integer.toString(pass_info.getHouse_id())});
            return true;

        } catch (Exception e) {
            return false;
        }


    }

    /**
     * Changes only the rent column; for house_id 42 the where argument becomes "42".
     */
    public boolean updateHouseRent(HouseInformation pass_info) {

        ContentValues values = new ContentValues();

        values.put("rent", pass_info.getRent());

        try {
            database.update("cached_data", values, "house_id=?", new String[]{Integer.toString(pass_info.getHouse_id())});
            return true;

        } catch (Exception e) {
            return false;
        }


    }

    //delete the item that has the specific id in the caches


    public boolean deleteCache(String houseID) {
        try {
            // The id is passed as text; SQLite gives it the INTEGER affinity of house_id when
            // comparing, so "42" matches the stored 42.
            database.delete("cached_data", "house_id=?", new String[]{houseID});
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    //delete all rows of the table
    public boolean clearTable() {
        boolean clear = false;
        try {
            // A null where clause removes every row of cached_data; the table itself stays.
            database.delete("cached_data", null, null);
            clear = true;
        } catch (Exception e) {
            clear = false;
        }
        return clear;
    }


    public int getNumberOfRows() {
        // Loads every row only to count them; an empty table gives 0.
        Cursor mCursor = database.rawQuery("SELECT * FROM cached_data", null);
        int rows = mCursor.getCount();
        mCursor.close();

        return rows;
    }


}
