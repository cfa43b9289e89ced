package com.renmeza.tz.dalaliapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local SQLite cache of streets and districts, split across address_table and district_table. Call
 * open() before any other method, because every query uses the database handle that open() sets.
 */
public class DatabaseAddress {
    private  DatabaseHelperAddress dbHelper;
    private Context context;
    private SQLiteDatabase database;
    List<Address> data = Collections.emptyList();
    List<Address> read_data = Collections.emptyList();

    public DatabaseAddress(Context c) {
        context = c;
        database = null;
        dbHelper = null;
    }

    /**
     * Each call builds a new helper and replaces the previous handle without closing it, so pair
     * every open() with one close().
     */
    public DatabaseAddress open() throws SQLException {
        dbHelper = new DatabaseHelperAddress(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Throws a NullPointerException if open() was never called, since dbHelper stays null until
     * then.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * function to save Addresses for caching
     * @param data list of addresses to store
     * @return always true
     */
    public boolean saveCache(List<Address> data) {
        // The new list is replaced at once by the caller's list, so this.data shares the caller's
        // list and does not copy it.
        this.data = new ArrayList<>();
        this.data = data;

        // One ContentValues is reused for every row. Each iteration overwrites the same ten keys,
        // so no value from an earlier row leaks into a later one.
        ContentValues contentValues = new ContentValues();

        // Rows are inserted one by one with no transaction, and a failed insert is not reported,
        // so the method returns true even if some rows were not written.
        for (int i = 0; i < data.size(); i++) {
            contentValues.put("street_id", this.data.get(i).getStreet_id());
            contentValues.put("street_name", this.data.get(i).getStreet_name());
            contentValues.put("sub_street_name", this.data.get(i).getSub_street_name());
            contentValues.put("district_id", this.data.get(i).getDistrict_id());
            contentValues.put("district_name", this.data.get(i).getDistrict_name());
            contentValues.put("region_id", this.data.get(i).getRegion_id());
            contentValues.put("region_name", this.data.get(i).getRegion_name());
            contentValues.put("no_of_houses", this.data.get(i).getNo_of_house());
            contentValues.put("no_of_dalalis", this.data.get(i).getNo_of_dalalis());
            contentValues.put("no_of_plots", this.data.get(i).getNo_of_plots());
            database.insert("address_table", null, contentValues);
        }

        return true;
    }


    /**
     * function to save Addresses districts for caching
     * @param data list of districts to store
     * @return always true
     */
    public boolean saveCacheDistricts(List<Address> data) {
        // As in saveCache, this.data ends up as the caller's list itself, not a copy.
        this.data = new ArrayList<>();
        this.data = data;

        ContentValues contentValues = new ContentValues();

        // Only the four district and region columns are written. Nothing here removes existing
        // rows, so calling this twice with the same data stores duplicates unless the table schema
        // rejects them.
        for (int i = 0; i < data.size(); i++) {
            contentValues.put("district_id", this.data.get(i).getDistrict_id());
            contentValues.put("district_name", this.data.get(i).getDistrict_name());
            contentValues.put("region_id", this.data.get(i).getRegion_id());
            contentValues.put("region_name", this.data.get(i).getRegion_name());
            database.insert("district_table", null, contentValues);
        }

        return true;
    }



    /**
     * Retrieve all addresses of the given region
     * @param region region name of the region of interest
     * @return list of addresses in the region
     */
    public List<Address> getAddress(String region) {
        // read_data is replaced on every read call, so a list returned earlier is never changed by
        // a later query.
        read_data = new ArrayList<>();
        Address v;
        String selectAll = "SELECT  * FROM address_table WHERE region_name = ?";
        Cursor cursor = database.rawQuery(selectAll, new String[]{region});

        // An empty result skips the loop and returns an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                v = new Address();

                v.setStreet_id(cursor.getInt(cursor.getColumnIndex("street_id")));
                v.setStreet_name(cursor.getString(cursor.getColumnIndex("street_name")));
                v.setSub_street_name(cursor.getString(cursor.getColumnIndex("sub_street_name")));
                v.setDistrict_id(cursor.getInt(cursor.getColumnIndex("district_id")));
                v.setDistrict_name(cursor.getString(cursor.getColumnIndex("district_name")));
                v.setRegion_id(cursor.getInt(cursor.getColumnIndex("region_id")));
                v.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
                // no_of_dalalis and no_of_plots are not read back, so the returned addresses carry
                // only the values Address starts with for those two fields.
                v.setNo_of_house(cursor.getString(cursor.getColumnIndex("no_of_houses")));

                read_data.add(v);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }




    /**
     * Retrieve all districts of the given region
     * @param region region name of the region of interest
     * @return list of districts in the region
     */
    public List<Address> getAddressDistricts(String region) {
        read_data = new ArrayList<>();
        Address v;
        String selectAll = "SELECT  * FROM district_table WHERE region_name = ?";
        Cursor cursor = database.rawQuery(selectAll, new String[]{region});

        if (cursor.moveToFirst()) {
            do {
                v = new Address();

                v.setDistrict_id(cursor.getInt(cursor.getColumnIndex("district_id")));
                v.setDistrict_name(cursor.getString(cursor.getColumnIndex("district_name")));
                v.setRegion_id(cursor.getInt(cursor.getColumnIndex("region_id")));
                v.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
                read_data.add(v);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }

    /**
     * Retrieve district id of the provided street name from the database
     * @param streetName name of the street under scrutiny
     * @return int district id of the street 0 if not found
     */
    public int getDescritID(String streetName) {
        // When several rows share a street name, only the first row SQLite returns is used.
        Cursor cursor = database.rawQuery("SELECT district_id FROM address_table WHERE street_name = ?", new String[]{String.valueOf(streetName)});
        // 0 is returned when no street matches, so callers cannot tell a missing street from a
        // real id of 0.
        int district_id = 0;

        if (cursor.moveToFirst()) {
            district_id = cursor.getInt(cursor.getColumnIndex("district_id"));
        }
        cursor.close();
        return district_id;
    }

    /**
     * Retrieve street id of the provided street name from the database
     * @param streetName name of the street under scrutiny
     * @return int street id of the street or 0 if not found
     */
    public int getStreetID(String streetName) {
        Cursor cursor = database.rawQuery("SELECT street_id FROM address_table WHERE street_name = ?", new String[]{String.valueOf(streetName)});
        // Despite its name, this variable holds the street id.
        int district_id = 0;

        if (cursor.moveToFirst()) {
            district_id = cursor.getInt(cursor.getColumnIndex("street_id"));
        }
        cursor.close();
        return district_id;
    }

    /**
     * Retrieve street and region name for the provided street id
     * @param streetId id of the street under scrutiny
     * @return list holding the street and region name for the provided street id
     */
    public List<Address> getLocation(String streetId) {
        List<Address> list = new ArrayList<>();
        // The list always holds exactly one Address, even when no row matches. In that case its
        // street and region names are left as Address defaults.
        Address v = new Address();
        // district_name is selected but never copied into the result.
        Cursor cursor =  database.rawQuery("SELECT street_name, district_name,region_name FROM address_table WHERE street_id = ? ", new String[]{streetId});
        if (cursor.moveToFirst()) {
            v.setStreet_name(cursor.getString(cursor.getColumnIndex("street_name")));
            v.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
        }
        cursor.close();
        list.add(v);
        return list;
    }

    /**
     * Retrieve district id for the provided district name
     * @param district name of the disctrict under consideration
     * @return  int ID of the district
     */
    public int getDistrictID(String district) {
        Log.e("Query: ", "SELECT district_id FROM address_table WHERE district_name = ? " );
        // This looks up address_table, which fills only after saveCache or addStreet.
        // getDistrictIDFromDistrictTable reads district_table instead.
        Cursor cursor = database.rawQuery("SELECT district_id FROM address_table WHERE district_name = ? ", new String[]{district});
        int district_id = 0;

        if (cursor.moveToFirst()) {
            district_id = cursor.getInt(cursor.getColumnIndex("district_id"));
        }
        cursor.close();
        return district_id;
    }


    /**
     * Retrieve district id for the provided district name from the district table
     * @param district name of the disctrict under consideration
     * @return  int ID of the district
     */
    public int getDistrictIDFromDistrictTable(String district) {
        Cursor cursor = database.rawQuery("SELECT district_id FROM district_table WHERE district_name = ? ", new String[]{district});
        int district_id = 0;

        if (cursor.moveToFirst()) {
            district_id = cursor.getInt(cursor.getColumnIndex("district_id"));
        }
        cursor.close();
        return district_id;
    }

    /**
     * Retrieve region id for the provided region name
     * @param region_name name of the region under consideration
     * @return int ID of the region
     */
    public int getRegionID(String region_name) {
        // The replacement swaps a quote for the same quote, so the name is passed on unchanged.
        // The ? binding already handles quotes in the value.
        String regionName = region_name.replaceAll("'","'");
        // The first matching district row supplies the region id, and 0 means no district of that
        // region is cached.
        Cursor cursor = database.rawQuery("SELECT region_id FROM district_table WHERE region_name = ?", new String[]{regionName});
        int region_id = 0;

        if (cursor.moveToFirst()) {
            region_id = cursor.getInt(cursor.getColumnIndex("region_id"));
        }
        cursor.close();
        return region_id;
    }

    /**
     * Retrieve total number of houses in the provided street name
     * @param street_name_minus name of the street
     * @return the number of houses in the street provided
     */
    public String getNumberOfHouses(String street_name_minus) {
        String street = street_name_minus.replaceAll("'", "'");
        // Counts are stored and returned as text, so callers must parse them. "0" is returned when
        // the street is missing.
        String result = "0";  // empty cursor result
        Cursor cursor = database.rawQuery("SELECT no_of_houses FROM address_table WHERE street_name = ?", new String[]{street});

        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("no_of_houses"));
        }
        cursor.close();
        return result;
    }

    /**
     * Retrieve total number of dalalis in the provided street name
     * @param street_name_report name of the street
     * @return the number of dalalis in the street provided
     */
    public String getNumberOfDalalis(String street_name_report) {
        String result = "0";    // default result
        // Like the other street lookups, a duplicated street name yields the count from whichever
        // row SQLite returns first.
        Cursor cursor = database.rawQuery("SELECT no_of_dalalis FROM address_table WHERE street_name = ? ", new String[]{street_name_report});

        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("no_of_dalalis"));
        }
        cursor.close();
        return result;
    }

    /**
     * Retrieve total number of plots for sale in the provided street name
     * @param street_name_sale name of the street
     * @return the number of plots for sale in the street provided
     */
    public String getNumberOfPlots(String street_name_sale) {
        String result = "0";    // default result
        Cursor cursor = database.rawQuery("SELECT no_of_plots FROM address_table WHERE street_name = ? ", new String[]{street_name_sale});

        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("no_of_plots"));
        }
        cursor.close();
        return result;
    }

    /**
     * Retrieve streets from the database for the provided region name
     * @param region region name of the region of interest
     * @return list of streets in the provided region
     */
    public List<Address> getStreets(String region) {
        read_data = new ArrayList<>();
        Address v;
        Cursor cursor = database.rawQuery("SELECT street_name FROM address_table WHERE region_name = ?", new String[]{region});

        if (cursor.moveToFirst()) {
            do {
                v = new Address();
                v.setStreet_name(cursor.getString(cursor.getColumnIndex("street_name")));
                read_data.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }

    /**
     * Retrieve streets from the database for  the provided region name and sorted by number of dalalis
     * @param region region name of the region of interest
     * @return list of streets in the provided region sorted by descending number of dalalis
     */
    public List<Address> getStreetsOrderByDalalis(String region) {
        read_data = new ArrayList<>();
        Address v;
        Cursor cursor = database.rawQuery("SELECT street_name FROM address_table WHERE region_name = ? ORDER BY CAST(no_of_dalalis AS INTEGER) DESC", new String[]{region});

        if (cursor.moveToFirst()) {
            do {
                v = new Address();
                v.setStreet_name(cursor.getString(cursor.getColumnIndex("street_name")));
                read_data.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }

    /**
     * Retrieve streets from the database for providen region name and sorted by number of plots
     * @param region region name of the region of interest
     * @return list of streets in the provided reionsorted by descending number of plots
     */
    public List<Address> getStreetsOrderByPlots(String region) {
        read_data = new ArrayList<>();
        Address v;
        Cursor cursor = database.rawQuery("SELECT street_name FROM address_table WHERE region_name = ? ORDER BY CAST(no_of_plots AS INTEGER) DESC", new String[]{region});

        if (cursor.moveToFirst()) {
            do {
                v = new Address();
                v.setStreet_name(cursor.getString(cursor.getColumnIndex("street_name")));
                read_data.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }

    /**
     * Retrieve districts from the address table for provided region name
     * @param region region name of the region of interest
     * @return list of districts in the provided region
     */
    public List<Address> getDistrictsX(String region) {
        read_data = new ArrayList<>();
        Address v;
        // GROUP BY district_id gives one row per district. For each group, SQLite picks
        // district_name from any one row in it.
        Cursor cursor = database.rawQuery("SELECT district_name FROM address_table WHERE region_name = ? GROUP BY district_id", new String[]{region});

        if (cursor.moveToFirst()) {
            do {
                v = new Address();
                v.setDistrict_name(cursor.getString(cursor.getColumnIndex("district_name")));
                read_data.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }



    /**
     * Retrieve districts from the district table for provided region name
     * @param region region name of the region of interest
     * @return list of districts in the provided region
     */
    public List<Address> getDistricts(String region) {
        read_data = new ArrayList<>();
        Address v;
        Cursor cursor = database.rawQuery("SELECT district_name FROM district_table WHERE region_name = ? GROUP BY district_id", new String[]{region});

        if (cursor.moveToFirst()) {
            do {
                v = new Address();
                v.setDistrict_name(cursor.getString(cursor.getColumnIndex("district_name")));
                read_data.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return read_data;
    }

    /**
     * Function to delete all rows of the address table
     * @return true if the rows were deleted and false otherwise
     */
    public boolean deleteCache(){
        // delete all data from addr
        boolean result = false;

        // Any failure is swallowed and reported only as false. Deleting from an empty table still
        // returns true.
        try {
            database.delete("address_table",null,null);
            result = true;
        } catch(Exception e){}
        return result;
    }


    /**
     * Function to delete the rows of one region of the address table
     * @param regionId id of the region whose streets are deleted
     * @return true if the rows were deleted and false otherwise
     */
    public boolean deleteCache(String regionId){
        boolean result = false;
        try {
            database.delete("address_table","region_id = ?",new String[]{regionId});
            result = true;
        } catch(Exception e){}
        return result;
    }


    /**
     * Function to delete all rows of the districts table
     * @return true if the rows were deleted and false otherwise
     */
    public boolean deleteCacheDistrict(){
        // delete all data from the district table
        boolean result = false;

        try {
            database.delete("district_table",null,null);
            result = true;
        } catch(Exception e){}
        return result;
    }


    public int getNumberOfRows() {
        int count;
        // Every row is fetched only to be counted, so the cost grows with the size of the table.
        Cursor cursor = database.rawQuery("SELECT * FROM address_table", null);
        count = cursor.getCount();
        cursor.close();
        return  count;
    }


    /**
     * Function to retrieve the number of rows from the district table
     * @return number of rows
     */
    public int getNumberOfRowsDistrict() {
        int count;
        Cursor cursor = database.rawQuery("SELECT * FROM district_table", null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Add a street into the address table
     * @param street street to add
     * @return row id of the new street, or -1 on failure
     */
    public int addStreet(Address street){
        ContentValues cv = new ContentValues();
        cv.put("street_id", street.getStreet_id());
        cv.put("street_name", street.getStreet_name());
        cv.put("sub_street_name", street.getSub_street_name());
        cv.put("district_id", street.getDistrict_id());
        cv.put("district_name", street.getDistrict_name());
        cv.put("region_id", street.getRegion_id());
        cv.put("region_name", street.getRegion_name());
        cv.put("no_of_houses", street.getNo_of_house());
        cv.put("no_of_dalalis", street.getNo_of_dalalis());
        cv.put("no_of_plots", street.getNo_of_plots());

        long id;
        try {
            // insert returns -1 when the row is rejected. The cast to int keeps that as -1, but
            // row ids above Integer.MAX_VALUE would wrap around.
            id = database.insert("address_table", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }

        return (int)id;
    }

    /**
     * Function to increase number of houses in street by 1
     * @param street_id the ID of the street to be update
     * @param street_name unused
     * @param noOfHouses current number of houses in the street
     * @return number of affected row(s)
     */
    public int updateNoOfHouseInStreet(String street_id, String street_name, int noOfHouses) {
        ContentValues cv = new ContentValues();
        // The new count is the caller's value plus one, not the stored value plus one. A stale
        // count overwrites the stored one, for example passing 4 when 6 is stored writes "5". The
        // count is stored as a string.
        cv.put("no_of_houses", Integer.toString(noOfHouses+1));

        // update
        int rowsAffected = database.update("address_table", cv, "street_id= ?", new String[]{street_id});

        return rowsAffected;
    }

    /**
     * Function to increase number of dalalis in street by 1
     * @param street_id the ID of the street to be update
     * @param street_name unused
     * @param noOfDalalis current number of dalalis in the street
     * @return number of affected row(s)
     */
    public int updateNoOfDalaliInStreet(String street_id, String street_name, int noOfDalalis) {
        ContentValues cv = new ContentValues();
        // Like the house counter, this writes the caller's value plus one as a string, with no
        // read of the current stored value.
        cv.put("no_of_dalalis", Integer.toString(noOfDalalis+1));

        // update
        int rowsAffected = database.update("address_table", cv, "street_id= ?", new String[]{street_id});

        return rowsAffected;
    }

    /**
     * Function to increase number of plots in street by 1
     * @param street_id the ID of the street to be update
     * @param street_name unused
     * @param noOfPlots current number of plots in the street
     * @return number of affected row(s)
     */
    public int updateNoOfPlotsInStreet(String street_id, String street_name, int noOfPlots) {
        ContentValues cv = new ContentValues();
        // Like the other counters, this writes noOfPlots + 1 from the argument, whatever is
        // currently stored.
        cv.put("no_of_plots", Integer.toString(noOfPlots+1));
        // update
        int rowsAffected = database.update("address_table", cv, "street_id= ?", new String[]{street_id});
        return rowsAffected;
    }

    public String getTableAsString(String tableName) {
        Log.d("DatabaseAddress", "getTableAsString called");
        String tableString = String.format("Table %s:\n", tableName);
        // The table name is concatenated, not bound, because SQLite cannot bind identifiers, so
        // tableName must be a known table name.
        Cursor allRows  = database.rawQuery("SELECT * FROM " + tableName, null);
        if (allRows.moveToFirst() ){
            String[] columnNames = allRows.getColumnNames();
            do {
                for (String name: columnNames) {
                    // Repeated String concatenation copies the whole text on each column, so the
                    // cost grows quadratically with table size.
                    tableString += String.format("%s: %s\n", name,
                            allRows.getString(allRows.getColumnIndex(name)));
                }
                tableString += "\n";

            } while (allRows.moveToNext());
        }

        allRows.close();
        return tableString;
    }


}
