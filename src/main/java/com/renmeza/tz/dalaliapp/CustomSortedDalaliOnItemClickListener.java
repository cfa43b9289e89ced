/*
 * A tap or long-press callback for Dalaliz rows held in a SortedList, which the handler indexes by
 * the given position.
 */
package com.renmeza.tz.dalaliapp;

import android.support.v7.util.SortedList;
import android.view.View;

public interface CustomSortedDalaliOnItemClickListener {


    //abstract so class always implementing it
    void onItemClick(View v, int position, SortedList<Dalaliz> sortedDalalizList);
    void onItemLongClick(View v, int position, SortedList<Dalaliz> sortedDalalizList);
}
