/*
 * A tap or long-press callback for address rows that receives the view, its position and the whole
 * Address list, so the handler looks up the item itself.
 */
package com.renmeza.tz.dalaliapp;

import android.view.View;

import java.util.List;

public interface CustomAddressOnItemClickListener {


    //abstract so class always implementing it
    public void onItemClick(View v, int position, List<Address> address);
    public void onItemLongClick(View v, int position, List<Address> address);
}
