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
 * Shows one radio button for each service. Selection handling is left to the click listener.
 */
public class AdapterServices extends RecyclerView.Adapter<AdapterServices.SuggestionViewHolder> {

    private List<Services> horizontalSuggestionList;
    /**
     * This field is never read or written after it is set here, so this adapter keeps no record of
     * which row is selected.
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
        // Only the title is bound. The checked state is not reset, so a recycled button can keep
        // the state from an earlier row.
        holder.radioButton.setText(horizontalSuggestionList.get(position).getService_title());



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
            if(mItemClickListener!=null)
            {
                mItemClickListener.onItemClick(v,getPosition(),horizontalSuggestionList,null);
            }


        }

    }

    /**
     * Despite its name, this only sets the click listener.
     */
    public void CustomRadioButton(CustomMultClickListener mItemClickListener)
    {
        this.mItemClickListener=mItemClickListener;
    }




}
