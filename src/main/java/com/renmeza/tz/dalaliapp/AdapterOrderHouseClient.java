/*
 * Lists a client's house orders in a RecyclerView, one HouseInformation per row.
 * onCreateViewHolder inflates row_order_client, and the holder looks up its child views once and
 * wires their clicks. onBindViewHolder then fills those cached views with a house type label, the
 * order number, a "region, street" address, the response count, a relative posting time and an age
 * bar from getProgress. Taps on the delete icon or the row container go through the holder's
 * onClick to the listener set by setCustomeOnItemClickListener, which also receives the data list
 * the adapter shares with its caller.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.abdolahi.CircularMusicProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterOrderHouseClient extends RecyclerView.Adapter<AdapterOrderHouseClient.OrderAdapterViewHolder>{


    private LayoutInflater inflater;
    /**
     * Starts empty, but the constructor swaps in the caller's list, so getItemCount and
     * onBindViewHolder read the caller's own items by reference.
     */
    List<HouseInformation> data = Collections.emptyList();
    /**
     * Set through setCustomeOnItemClickListener; while it is null, taps on a row do nothing.
     */
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    /**
     * Country part of the locale PrettyTime formats with; the language part comes from the device
     * default at bind time.
     */
    private String country_ISO;

    public  AdapterOrderHouseClient(Context context, List<HouseInformation> data, String iso ){
        this.context=context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.country_ISO = iso;

        this.data = new ArrayList<>();
        this.data=data;
    }





    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;


        // Passing false lets the parent supply layout params while RecyclerView does the
        // attaching. Every row uses this one layout because viewType is ignored.
        view = inflater.inflate(R.layout.row_order_client,parent,false);
        OrderAdapterViewHolder orderAdapterViewHolder = new OrderAdapterViewHolder(view);

        return  orderAdapterViewHolder;
    }




    @Override
    public void onBindViewHolder(OrderAdapterViewHolder holder, int position) {

        // Region and street are joined with ", ", so region "A" and street "B" give "A, B". The
        // house type below must be an integer string, or Integer.parseInt throws
        // NumberFormatException during binding.
        String address = data.get(position).getRegion_name() +", " + data.get(position).getStreet_name();


        //Setting the values on Views
        holder.textViewService.setText(getHouseType(Integer.parseInt(data.get(position).getHouse_type())));
        holder.textViewOrderNo.setText("Order Na." + data.get(position).getOrder_number());
        holder.textViewAddress.setText(address);
        // The response count goes to setText exactly as getNo_of_response returns it.
        holder.textViewCount.setText(data.get(position).getNo_of_response());

        //Setting Time left by formating it to PrettyTime
        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // The stamp is in Unix seconds: times 1000 gives the milliseconds Date needs, and
        // getProgress takes the same seconds value. A non-numeric stamp makes Long.parseLong throw
        // NumberFormatException.
        long postedTime = Long.parseLong(data.get(position).getTime_stamp());
        holder.textViewTime.setText(p.format(new Date(postedTime * 1000)));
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


    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textViewAddress, textViewTime,textViewService,textViewOrderNo,textViewCount;
        LinearLayout linearLayout1;
        ImageView imageViewDelete;
        CircularMusicProgressBar circularMusicProgressBar;

        /**
         * Child views are found once here, so binding a recycled row only sets values.
         */
        public OrderAdapterViewHolder(View itemView) {
            super(itemView);

            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime = (TextView) itemView.findViewById(R.id.idTime);
            textViewService = (TextView) itemView.findViewById(R.id.idService);

            linearLayout1 = (LinearLayout) itemView.findViewById(R.id.idLinear);
            textViewOrderNo = (TextView) itemView.findViewById(R.id.idOrderNo);

            imageViewDelete = (ImageView) itemView.findViewById(R.id.idDeleteOrder);
            textViewCount = (TextView) itemView.findViewById(R.id.idCount);
            circularMusicProgressBar = (CircularMusicProgressBar) itemView.findViewById(R.id.progress_circular);

            // The delete icon and the row container share this holder's onClick; the listener
            // tells them apart by the View it is given.
            imageViewDelete.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {


                // getPosition is read at tap time, so a recycled holder reports the row it
                // currently shows. The house list goes in the third argument, null in the fourth
                // and 0 last.
                mItemClickListener.onItemClick(v, getPosition(),data,null,0);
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
     * Whole days since posting, scaled so that 30 days reads 100: now minus posted seconds,
     * divided by 86400 with truncation, then times 100 over 30. Posted 15 days ago gives 15 * 100
     * / 30 = 50; posted 40 hours ago gives 1 day, so 100 / 30 = 3.
     */
    private int getProgress(long posted)
    {
        long now_timestamp = System.currentTimeMillis()/1000;
        long days = ((now_timestamp - posted)/86400);
        long progress = (days * 100)/30;
        Log.e("Days",Long.toString(progress));
        return (int) progress;

    }


    /**
     * Any positive type value picks "Nyumba ya Kununua"; 0 and negative values pick "Nyumba ya
     * Kupanga".
     */
    private String getHouseType(int i)
    {
        String a;
        if(i > 0)
        {
            a = "Nyumba ya Kununua";
        }
        else
        {
            a = "Nyumba ya Kupanga";
        }

        return a;
    }


}
