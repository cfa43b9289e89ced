/*
 * Defines the landlord-side cached_data table in landlord.db, which DatabaseControlLandLord reads
 * and writes. The schema has sixteen NOT NULL house columns and no user columns, and an upgrade
 * drops and recreates the table empty.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperLandLord extends SQLiteOpenHelper {

    private static final String SQL_DROP = "DROP TABLE IF EXISTS ";
    /**
     * SQLite does not enforce VARCHAR lengths, so a rent such as "1500000" fits in the VARCHAR(1)
     * column.
     */
    private static final String SQL_CREATE_DB = "CREATE TABLE cached_data(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + " ,house_id INTEGER NOT NULL" +" ,rooms\tVARCHAR(3) NOT NULL"+" ,sitting_room\tVARCHAR(1) NOT NULL"+" ,latitude\tVARCHAR(20) NOT NULL" +" ,longitude\tVARCHAR(20) NOT NULL"+" ," +
            "house_address\tVARCHAR(200) NOT NULL" +" ,toilet\tVARCHAR(1) NOT NULL"+" ,dinning_room\tVARCHAR(1) NOT NULL"+" ,parking\tVARCHAR(1) NOT NULL" +" ,rent\tVARCHAR(1) NOT NULL"
            +" ,suggestion_location\tVARCHAR(1) NOT NULL"+" ,electricity\tVARCHAR(1) NOT NULL"+" ,place_id\tVARCHAR(1) NOT NULL" +" ,water\tVARCHAR(1) NOT NULL"+" ,gid\tVARCHAR(10) NOT NULL"+" ,gate\tVARCHAR(1) NOT NULL"  + " )";

    public DatabaseHelperLandLord(Context context){
        // Version 5; any change of this number clears the cached landlord houses through
        // onUpgrade.
        super(context,"landlord.db",null,5);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP + "cached_data");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        db.execSQL(SQL_CREATE_DB);
    }
}
