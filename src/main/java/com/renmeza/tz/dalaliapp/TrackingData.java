package com.renmeza.tz.dalaliapp;

/**
 * One row that was on screen: its adapter position as a decimal string.
 */
public class TrackingData {

    private String viewId;

    public TrackingData(String viewId) {
        this.viewId = viewId;
    }

    public String getViewId() {
        return viewId;
    }
}
