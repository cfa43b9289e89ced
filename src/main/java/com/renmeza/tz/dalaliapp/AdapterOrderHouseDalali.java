/*
 * Lists house orders for the dalali side in a RecyclerView, one HouseInformation per row.
 * onCreateViewHolder inflates row_order_house_for_dalali, the holder caches its child views, and
 * onBindViewHolder fills them with a type label from string resources, the order number, a
 * "region, street" address, a relative posting time, the total reply count and an age bar from
 * getProgress. Only the row container is clickable, and its taps reach the listener set by
 * setCustomeOnItemClickListener together with the data list, which the adapter shares with its
 * caller by reference.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.abdolahi.CircularMusicProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterOrderHouseDalali extends RecyclerView.Adapter<AdapterOrderHouseDalali.OrderAdapterViewHolder> {


    private LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list; rows and the item count come straight from
     * it.
     */
    List<HouseInformation> data = Collections.emptyList();
    /**
     * Stays null until setCustomeOnItemClickListener is called, and taps are ignored until then.
     */
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    /**
     * Combined with the device language to build the PrettyTime locale for each bind.
     */
    private String country_ISO;


    public  AdapterOrderHouseDalali(Context context, List<HouseInformation> data, String iso ){
        this.context=context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.country_ISO = iso;
        this.data = new ArrayList<>();
        this.data=data;
    }




    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;


        // Attachment is left to RecyclerView by passing false; the view type is ignored, so all
        // rows share this layout.
        view = inflater.inflate(R.layout.row_order_house_for_dalali,parent,false);
        OrderAdapterViewHolder orderAdapterViewHolder = new OrderAdapterViewHolder(view);

        return  orderAdapterViewHolder;
    }




    @Override
    public void onBindViewHolder(OrderAdapterViewHolder holder, int position) {

        // Address reads "region, street". The type string below has to parse as an int, or
        // Integer.parseInt throws NumberFormatException while the row is bound.
        String address = data.get(position).getRegion_name() +", "
                + data.get(position).getStreet_name();


        //Setting the values on Views
        holder.textViewService.setText(getHouseType(Integer.parseInt(data.get(position).getHouse_type())));
        holder.textViewOrderNo.setText("Order Na." + data.get(position).getOrder_number());
        holder.textViewAddress.setText(address);
        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // Seconds since the epoch: multiplied by 1000 for Date, and passed unchanged to
        // getProgress. Non-numeric input makes Long.parseLong throw NumberFormatException.
        long postedTime = Long.parseLong(data.get(position).getTime_stamp());
        holder.textViewTime.setText(p.format(new Date(postedTime * 1000)));

        // The total reply value is handed to setText just as getTotal_reply returns it.
        holder.textViewTotalReply.setText(data.get(position).getTotal_reply());

        // Age bar: 30 days after posting corresponds to a value of 100.
        holder.circularMusicProgressBar.setValue(getProgress(postedTime));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener listener)
    {
        this.mItemClickListener = listener;
    }


    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewAddress, textViewTime,textViewService,textViewOrderNo,textViewTotalReply;
        LinearLayout linearLayout1;
        CircularMusicProgressBar circularMusicProgressBar;

        /**
         * Child views are resolved once per holder and reused on every later bind.
         */
        public OrderAdapterViewHolder(View itemView) {
            super(itemView);

            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime = (TextView) itemView.findViewById(R.id.idTime);
            textViewService = (TextView) itemView.findViewById(R.id.idService);

            linearLayout1 = (LinearLayout) itemView.findViewById(R.id.idLinear);
            textViewOrderNo = (TextView) itemView.findViewById(R.id.idOrderNo);
            textViewTotalReply = (TextView) itemView.findViewById(R.id.idTotalReply);
            circularMusicProgressBar = (CircularMusicProgressBar) itemView.findViewById(R.id.progress_circular);


            // This layout's holder wires only the row container; there is no delete icon here.
            linearLayout1.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {

                // Position is fetched when the tap happens, so it matches the row currently shown.
                // The house list is the third argument, the fourth is null and the last is 0.
                mItemClickListener.onItemClick(v, getPosition(), data, null, 0);

            }
        }
    }

    private String PutCommerInPrice(String val) {
        String Result = "";
        try
        {
            val = val.toString().replace(",", "");
            String reversed = new StringBuilder(val).reverse().toString();
            StringBuilder builder = new StringBuilder();
            for (int i = 1; i <= reversed.length(); i++)
            {
                builder.append(reversed.charAt(i - 1));
                // group digits by three, without a leading separator
                if (i % 3 == 0 && i != reversed.length())
                {
                    builder.append(",");
                }
            }
            Result = builder.reverse().toString();
        }
        catch (Exception ex)
        {

        }

        return Result+ " TZS";
    }




    private String withSuffix(String count)
    {
        if(Long.valueOf(count) < 1000)
        {
            return "" + count;
        }
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;

        String result =  String.format("%.1f %c", Long.valueOf(count) / Math.pow(1000, exp), "KMGTPE".charAt(exp-1));

        return result;

    }

    /**
     * Starts from the rent string and switches to find_house_for_buy only for positive values, so
     * 0 and negative values keep the rent text. Both labels come from the context's resources, so
     * they follow the app's translations.
     */
    private String getHouseType(int i)
    {
        String TypeRent = context.getString(R.string.find_house_for_rent);

        String a = TypeRent;
        if(i > 0)
        {
            a = context.getString(R.string.find_house_for_buy);
        }

        return a;
    }

    /**
     * Days since posting, truncated to whole days, as a share of 30 days: for example 6 days gives
     * 6 * 100 / 30 = 20, and 23 hours gives 0.
     */
    private int getProgress(long posted)
    {
        long now_timestamp = System.currentTimeMillis() / 1000;
        long days = ((now_timestamp - posted)/86400);
        long progress = (days * 100)/30;
        Log.e("Days",Long.toString(progress));
        return (int) progress;

    }

}
