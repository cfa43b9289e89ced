/*
 * Shows Address rows in a RecyclerView, each with a title-cased street name and a count chosen by
 * the address's service value. Binding reads the item at the row's position from the list given to
 * the constructor. Taps on a row's line1 layout go to the listener stored by the
 * CustomMultClickListener method, which receives the position and the whole address list.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class AdapterAddress extends RecyclerView.Adapter<AdapterAddress.AddressViewHolder> {
    List<Address> data = Collections.emptyList();
    private LayoutInflater inflater;
    Context context;

    public AdapterAddress(Context context, List<Address> data){
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_address, parent,false);
        AddressViewHolder viewHolder = new AddressViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Lower-casing before capitailizeWord turns "KARIAKOO STREET" into "Kariakoo Street"; a
        // null street name would throw here.
        holder.txtViewStreet.setText(capitailizeWord(data.get(position).getStreet_name().toLowerCase()));
        // Service "Kiwanja" shows the plot count and both house services show the house count; for
        // any other service value no count text is set in this call.
        if(data.get(position).getService().equals("Kiwanja")){
            holder.textViewCount.setText(data.get(position).getNo_of_plots());
        }else if(data.get(position).getService().equals("Nyumba ya Kupanga")) {
            holder.textViewCount.setText(data.get(position).getNo_of_house());
        }else if(data.get(position).getService().equals("Nyumba ya Kununua")){
            holder.textViewCount.setText(data.get(position).getNo_of_house());
        }
    }

    /**
     * ch holds the previous character and starts as a space, so the first non-space character at
     * the start or after a space is upper-cased; "  mbezi beach " becomes "  Mbezi Beach " and
     * then "Mbezi Beach" after trimming. Only spaces count as separators, not tabs or hyphens.
     */
    static String capitailizeWord(String str)
    {
        StringBuffer  s = new StringBuffer ();

        // Declare a character of space
        // To identify that the next character is the first letter
        char ch = ' ';
        for (int i = 0; i < str.length(); i++)
        {

            if (ch == ' ' && str.charAt(i) != ' ')
                s.append(Character.toUpperCase(str.charAt(i)));
            else
                s.append(str.charAt(i));
            ch = str.charAt(i);
        }

        // Return the string with trimming
        return s.toString().trim();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    CustomMultClickListener mItemClickListener;
    /**
     * Stores the listener each row's click handler reads when tapped, so it can be set before or
     * after rows are created.
     */
    public void CustomMultClickListener(CustomMultClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtViewStreet;
        TextView textViewCount;
        LinearLayout linearLayout;

        public AddressViewHolder(View itemView) {
            super(itemView);
            txtViewStreet = (TextView)itemView.findViewById(R.id.text_view_street);
            textViewCount = (TextView)itemView.findViewById(R.id.text_view_count);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.line1);

            linearLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if(mItemClickListener!=null){
                // The address list goes in the fourth argument; the third is always null here.
                mItemClickListener.onItemClick(v, getPosition(),null,data);

            }
        }
    }
}
