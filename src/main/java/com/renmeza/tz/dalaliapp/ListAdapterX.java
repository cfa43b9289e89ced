/*
 * RecyclerView adapter that shows a list of strings, one per row_item row, and filters them by
 * case-insensitive substring. mStringFilterList keeps the full source list and mData holds what is
 * shown. The filter builds a narrowed list from mStringFilterList on a worker thread, then on the
 * UI thread swaps it into mData and redraws. Both fields start as the caller's list itself, so
 * changes the caller makes to that list show in the adapter until a filter result replaces mData.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterX extends RecyclerView.Adapter<ListAdapterX.myViewHolder> implements Filterable {
    Context context;
    List<String> mData;
    private LayoutInflater inflater;
    List<String> mStringFilterList;
    ValueFilter valueFilter;

    // create constructor to initialize context and data
    public ListAdapterX(Context context, List<String> data) {
        // Reading data.size() here throws at once if data is null.
        Log.e("cancel_type", Integer.toString(data.size()));
        this.inflater = LayoutInflater.from(context);
        this.mData = data;
        this.mStringFilterList = data;
        this.context = context;
    }

    // Inflate the layout when viewholder created
    @Override
    @NonNull
    public ListAdapterX.myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // row_item must contain a TextView with id stringName, or textViewItem is null when a row
        // is bound.
        View view = inflater.inflate(R.layout.row_item, parent, false);
        ListAdapterX.myViewHolder holder = new ListAdapterX.myViewHolder(view);
        return holder;
    }

    // Set the data to textview of each row
    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, final int position) {

        holder.textViewItem.setText(mData.get(position));

    }



    // Return total count of row
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every getFilter call returns the same
        // filter.
        if(valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    // Rows container
    class myViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textViewItem;
        LinearLayout linearLayout;
        public myViewHolder(View itemView) {
            super(itemView);

            textViewItem = (TextView) itemView.findViewById(R.id.stringName);

        }

        @Override
        public void onClick(View v) {


        }

    }
    @Override
    public long getItemId(int position) {
        // Ids are positions in the current mData, so after filtering the same string can get a
        // different id.
        return position;
    }




    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // For a null or empty constraint the result is the full source list itself, not a
            // copy.
            if(constraint != null && constraint.length()>0) {
                List<String> filterList = new ArrayList<>();
                for(int i=0;i<mStringFilterList.size();i++) {
                    // Both sides are uppercased, so the constraint "dar" matches "Dar es Salaam";
                    // the constraint is converted again on every pass of the loop.
                    if((mStringFilterList.get(i).toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            } else {
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the filter result and redraws every row, because
            // notifyDataSetChanged gives no finer change detail.
            mData=(List<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
