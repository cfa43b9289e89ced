/*
 * Shows a list of Dalaliz entries in a RecyclerView, kept sorted by username in a SortedList that
 * the adapter owns and fills from the list passed to its constructor. That passed list stays as
 * the full set, while the owned list holds what is on screen, and filter rebuilds the shown list
 * from the full set. Clicks on a row or its call icon go, with the shown list, to the listener set
 * through setCustomeOnItemClickListener.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class DalaliListAdapter extends RecyclerView.Adapter<DalaliListAdapter.DalaliViewHolder>{

    private LayoutInflater inflater;
    /**
     * Rows on screen; the SortedListAdapterCallback bound to this adapter reports each insert and
     * removal to the RecyclerView as the list changes.
     */
    SortedList<Dalaliz> data;
    Context context;
    /**
     * The constructor's list, held by reference and read by filter as its source, so filter needs
     * it to be non-null.
     */
    SortedList<Dalaliz> items;
    CustomSortedDalaliOnItemClickListener mItemClickListener;

    public DalaliListAdapter(final Context context, SortedList<Dalaliz> data){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = new SortedList<>(Dalaliz.class, new SortedListAdapterCallback<Dalaliz>(this) {
            @Override
            public int compare(Dalaliz o1, Dalaliz o2) {
                // String.compareTo is case-sensitive, so "Bob" sorts before "anna" because 'B'
                // (66) is lower than 'a' (97).
                return o1.getUsername().compareTo(o2.getUsername());
            }

            @Override
            public boolean areContentsTheSame(Dalaliz oldItem, Dalaliz newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(Dalaliz item1, Dalaliz item2) {
                // Returning false means no two entries count as the same item, so entries with
                // equal usernames are both kept rather than one replacing the other.
                return false;
            }
        });
        items = data;
        if (data!=null){
            for (int i=0; i<data.size(); i++){
                // Each add puts the entry at its sorted place, so the input order does not matter.
                this.data.add(data.get(i));
            }
        }
    }

    public void setCustomeOnItemClickListener(CustomSortedDalaliOnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public DalaliViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custome_row_dalali, parent, false);
        DalaliListAdapter.DalaliViewHolder holder = new DalaliListAdapter.DalaliViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DalaliViewHolder holder, int position) {
        holder.txtViewUsername.setText(data.get(position).getUsername());
        holder.textViewPhoneNumber.setText(data.get(position).getPhone_number());
        holder.textViewHouseCount.setText(data.get(position).getNo_of_house());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class DalaliViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewUsername;
        TextView textViewHouseCount;
        TextView textViewPhoneNumber;
        ImageView profileImage, imageCall;

        public DalaliViewHolder(View itemView) {
            super(itemView);
            txtViewUsername = itemView.findViewById(R.id.dalali_username_textview);
            textViewHouseCount = itemView.findViewById(R.id.text_view_total_house);
            profileImage = itemView.findViewById(R.id.profile_icon_dalali);
            imageCall = itemView.findViewById(R.id.image_view_call_dalali);
            textViewPhoneNumber = itemView.findViewById(R.id.dalali_phone_number);
            itemView.setOnClickListener(this);
            imageCall.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener gets the clicked view, the holder position and the shown (sorted) list.
            // Nothing is sent if no listener has been set.
            if (mItemClickListener !=null) mItemClickListener.onItemClick(v, getPosition(), data);
        }
    }
    /**
     * Matching runs on the UI thread, since data notifies the RecyclerView on each change, and
     * notifyDataSetChanged is posted through the Activity, so context must be an Activity.
     */
    public void filter(final CharSequence text) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first means empty or null text leaves no rows shown, not all rows.
                data.clear();
                if (!TextUtils.isEmpty(text)) {
                    for (int i=0;i<items.size();i++){
                        // String.contains is case-sensitive and matches anywhere in the username:
                        // for text "an", "Joan" matches but "Anna" does not.
                        if (items.get(i).getUsername().contains(text)) {
                            data.add(items.get(i));
                        }
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
