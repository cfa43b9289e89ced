/*
 * A click callback for result lists; the tap passes both house and plot lists with a search_type
 * integer, while the long press passes only the house list.
 */
package com.renmeza.tz.dalaliapp;

import android.view.View;

import java.util.List;

public interface CustomeOnItemClickListener {

    //abstract so class always implementing it
    void onItemClick(View view, int position, List<HouseInformation> house_informations, List<PlotInformation> plot_informations, int search_type);
    void onItemLongClick(View view, int position, List<HouseInformation> house_informations, int search_type);
}
