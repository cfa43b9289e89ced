/*
 * Creates the cached_data table in dalali.db, which holds house rows together with user fields
 * such as user_id, username, phonenumber, profile_url and distance. It uses the same table name as
 * the landlord helper, but the two tables sit in separate database files. Every column except _id
 * is NOT NULL, so an insert that leaves any of them out fails.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
    private static final String SQL_DROP = "DROP TABLE IF EXISTS ";
    private static final String SQL_CACHED_DATA_CREATE ="CREATE TABLE cached_data(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + " ,user_id INTEGER NOT NULL"+" ,house_id INTEGER NOT NULL"+" ,username VARCHAR(45) NOT NULL"+" ,phonenumber\tVARCHAR(45) NOT NULL"+" ,rooms\tVARCHAR(45) NOT NULL"+" ,sitting_room\tVARCHAR(45) NOT NULL"+" ,latitude\tVARCHAR(45) NOT NULL" +" ,longitude\tVARCHAR(45) NOT NULL"+" ,house_address\tVARCHAR(200) NOT NULL"+" ,profile_url\tVARCHAR(500) NOT NULL"+" ,toilet\tVARCHAR(45) NOT NULL"+" ,dinning_room\tVARCHAR(45) NOT NULL"+" ,parking\tVARCHAR(45) NOT NULL"+" ,rent\tVARCHAR(45) NOT NULL"+" ,rent_duration\tVARCHAR(45) NOT NULL"+" ,suggestion_location\tVARCHAR(45) NOT NULL"+" ,description\tVARCHAR(45) NOT NULL"+" ,electricity\tVARCHAR(45) NOT NULL"+" ,place_id\tVARCHAR(45) NOT NULL"+" ,water\tVARCHAR(45) NOT NULL" +" ,gate\tVARCHAR(45) NOT NULL"+" ,gid\tVARCHAR(10) NOT NULL"+" ,distance\tVARCHAR(45) NOT NULL" + " )";

    public DatabaseHelper(Context context){
        // Version 8: when the stored version differs and is lower, SQLiteOpenHelper calls
        // onUpgrade on the next open.
        super(context,"dalali.db",null,8);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table and builds it again empty, so cached rows do not survive a
        // version change.
        db.execSQL(SQL_DROP + "cached_data");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CACHED_DATA_CREATE);
    }
}
