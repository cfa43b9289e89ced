package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The first-launch flag, an int in the private "user_profile" preferences under
 * KEY_CACHE_FIRSTTIME. It reads 0 until the start screen has stored another value.
 */
public class Cache {

    private SharedPreferences sharedPreferences;

    public Cache(Context context) {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
    }

    public int getIsFirstTimeLunch() {
        return sharedPreferences.getInt(Keys.VehicleKeys.KEY_CACHE_FIRSTTIME, 0);
    }

    public void setIsFirstTimeLunch(int isFirstTimeLunch) {
        sharedPreferences.edit().putInt(Keys.VehicleKeys.KEY_CACHE_FIRSTTIME, isFirstTimeLunch).apply();
    }
}
