/*
 * A tap or long-press callback for Dalaliz rows that receives the view, its position and the
 * backing list, from which the handler picks the item.
 */
package com.renmeza.tz.dalaliapp;

import android.view.View;

import java.util.List;

public interface CustomDalaliOnItemClickListener {


    //abstract so class always implementing it
    void onItemClick(View v, int position, List<Dalaliz> dalalizList);
    void onItemLongClick(View v, int position, List<Dalaliz> dalalizList);
}
