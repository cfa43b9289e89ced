/*
 * Renders each service title as a radio button in its own row. The selected flag on each Services
 * object is the only record of which one is chosen. A click rewrites every flag, rebinds all rows
 * and then reports the click.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one radio button for each service; a click checks that service only.
 */
public class AdapterServices extends RecyclerView.Adapter<AdapterServices.SuggestionViewHolder> {

    private List<Services> horizontalSuggestionList;
    /**
     * This field is never read or written after it is set here; the selection is kept in the list.
     */
    private int lastSelectedPosition = -1;
    CustomMultClickListener mItemClickListener;

    Context context;

    public AdapterServices(List<Services> horizontalSuggestionList, Context context) {
        this.horizontalSuggestionList = horizontalSuggestionList;
        this.context = context;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_adatapter_radio,parent,false);

        return new SuggestionViewHolder(itemView);
    }





    @Override
    public void onBindViewHolder(final SuggestionViewHolder holder, final int position) {
        holder.radioButton.setText(horizontalSuggestionList.get(position).getService_title());
        // A recycled row may still hold the checked state of another service, so the group is
        // cleared before the button is set from the model.
        holder.radioGroup.clearCheck();
        holder.radioButton.setChecked(horizontalSuggestionList.get(position).isSelected());



    }

    @Override
    public int getItemCount() {
        return horizontalSuggestionList.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RadioButton radioButton;
        RadioGroup radioGroup;

        public SuggestionViewHolder(View view) {
            super(view);

            radioButton = (RadioButton) view.findViewById(R.id.radio_service);
            radioGroup = (RadioGroup)view.findViewById(R.id.fancy_radio_group);

            radioButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v)
        {
            for (int i = 0; i < horizontalSuggestionList.size(); i++) {
                // Exactly one service ends up selected, the one at the clicked position. Clicking
                // it again keeps it selected.
                horizontalSuggestionList.get(i).setSelected(i == getPosition());
            }
            // Rebinding every row is what unchecks the previously chosen button, because each
            // row's state is reset from its flag.
            notifyDataSetChanged();
            if(mItemClickListener!=null)
            {
                mItemClickListener.onItemClick(v,getPosition(),horizontalSuggestionList,null);
            }


        }

    }

    /**
     * Sets the click listener. It is named like a constructor but is an ordinary setter, and it
     * must be called for clicks to be reported.
     */
    public void CustomRadioButton(CustomMultClickListener mItemClickListener)
    {
        this.mItemClickListener=mItemClickListener;
    }




}
