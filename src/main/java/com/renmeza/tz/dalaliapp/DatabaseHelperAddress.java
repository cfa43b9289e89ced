/*
 * Creates two tables in db_address: address_table, with one row per street including district,
 * region and counts, and district_table, with district and region pairs. onUpgrade drops both
 * tables and calls onCreate, so any version change empties them.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperAddress extends SQLiteOpenHelper {
    private static final String SQL_DROP = "DROP TABLE IF EXISTS ";
    private static final String SQL_CREATE_DB = "CREATE TABLE address_table(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + " ,street_id INTEGER NOT NULL" +" ,street_name\tVARCHAR(100) NOT NULL"+" ,sub_street_name\tVARCHAR(100) NOT NULL"+" ,district_id\tINTEGER NOT NULL" +" ,district_name\tVARCHAR(100) NOT NULL"
            +" ,region_id\tINTEGER NOT NULL"+" ,no_of_houses\tVARCHAR(100) NOT NULL"+" ,no_of_dalalis\tVARCHAR(100) NOT NULL"+" ,no_of_plots\tVARCHAR(100) NOT NULL"+" ,region_name\tVARCHAR(100) NOT NULL" + " )";
    /**
     * Holds districts only, keyed by district_id and region_id, with no street columns.
     */
    private static final String SQL_CREATE_DB_TA = "CREATE TABLE district_table(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + " ,district_id INTEGER NOT NULL" +" ,district_name\tVARCHAR(100) NOT NULL"
            +" ,region_id\tINTEGER NOT NULL"+" ,region_name\tVARCHAR(100) NOT NULL"+ " )";

    public DatabaseHelperAddress(Context context) {
        // Version 13; raising this number is what triggers the drop-and-recreate in onUpgrade.
        super(context,"db_address",null,13);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate runs, because CREATE TABLE in onCreate fails if
        // either table already exists.
        db.execSQL(SQL_DROP + "address_table");
        db.execSQL(SQL_DROP + "district_table");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        db.execSQL(SQL_CREATE_DB);
        db.execSQL(SQL_CREATE_DB_TA);
    }
}
