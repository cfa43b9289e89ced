package com.renmeza.tz.dalaliapp;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records which rows of a house list were on screen. After startTracking, every layout and scroll
 * of the RecyclerView, and every scroll around it (such as a pager bringing its page in), adds the
 * adapter positions of the rows that are at least partly visible on screen; UpdateViewers returns
 * them, each once, in the order they were first seen. The positions index into the list given
 * here.
 */
public class ViewTracker {

    private RecyclerView recyclerView;
    List<?> data;
    private Set<Integer> seen = new LinkedHashSet<>();
    private RecyclerView.OnScrollListener scrollListener;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private View.OnAttachStateChangeListener attachListener;

    public ViewTracker(RecyclerView recyclerView, List<HouseInformation> data) {
        this(recyclerView);
        this.data = data;
    }

    ViewTracker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Removes this tracker's listeners, so a tracker that a reload replaces stops running. */
    public void stopTracking() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            recyclerView.removeOnAttachStateChangeListener(attachListener);
        }
    }

    public void startTracking() {
        stopTracking();
        // onScrolled is also called with 0, 0 when a layout changes the visible rows.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                recordVisibleRows();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                recordVisibleRows();
            }
        };
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        };
        recyclerView.addOnAttachStateChangeListener(attachListener);
        recordVisibleRows();
    }

    public List<TrackingData> UpdateViewers() {
        recordVisibleRows();
        List<TrackingData> results = new ArrayList<>();
        for (Integer position : seen) {
            results.add(new TrackingData(Integer.toString(position)));
        }
        return results;
    }

    private void recordVisibleRows() {
        if (!recyclerView.isShown()) {
            return;
        }
        Rect visible = new Rect();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // False when the row lies wholly outside the list or outside the screen.
            if (!child.getGlobalVisibleRect(visible)) {
                continue;
            }
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position < data.size()) {
                seen.add(position);
            }
        }
    }
}
