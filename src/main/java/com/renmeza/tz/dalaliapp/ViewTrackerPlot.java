package com.renmeza.tz.dalaliapp;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * ViewTracker for a plot list: the positions it reports index into the list given here.
 */
public class ViewTrackerPlot extends ViewTracker {

    public ViewTrackerPlot(RecyclerView recyclerView, List<PlotInformation> data) {
        super(recyclerView);
        this.data = data;
    }
}
