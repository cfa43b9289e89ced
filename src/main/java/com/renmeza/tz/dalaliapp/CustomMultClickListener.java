/*
 * A tap or long-press callback that passes both a Services list and an Address list with the
 * position, so one handler can read matching entries from each.
 */
package com.renmeza.tz.dalaliapp;

import android.view.View;

import java.util.List;

public interface CustomMultClickListener  {
    //abstract so class always implementing it
    public void onItemClick(View view, int position, List<Services> services, List<Address> address);
    public void onItemLongClick(View view, int position, List<Services> services, List<Address> address);
}
