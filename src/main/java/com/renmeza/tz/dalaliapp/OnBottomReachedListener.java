package com.renmeza.tz.dalaliapp;

/**
 * Told when the last row of a list is bound.
 */
public interface OnBottomReachedListener {

    void onBottomReached(int position);
}
