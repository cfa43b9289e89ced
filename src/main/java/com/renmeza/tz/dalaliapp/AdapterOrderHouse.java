/*
 * Binds HouseInformation records to rows inflated from row_order_replies. Each row shows the
 * request type, the order number, the region and street, the response count, a relative posting
 * time, and a circular progress bar filled by the share of a 30-day period that has passed since
 * posting. The posting timestamp is parsed once and feeds both the time text and the progress
 * value. Taps on the delete icon or the row layout reach the listener set with
 * setCustomeOnItemClickListener, along with the row position and the caller's list, which is held
 * by reference.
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

public class AdapterOrderHouse extends RecyclerView.Adapter<AdapterOrderHouse.OrderAdapterViewHolder> {
    CustomeOnItemClickListener mItemClickListener;

    private LayoutInflater inflater;
    List<HouseInformation> data= Collections.emptyList();

    Context context;

    private String country_ISO;


    public AdapterOrderHouse(Context context, List<HouseInformation> data, String country_iso) {
        this.context = context;
        // Gets the inflater from the context's system service; it is used for every row in
        // onCreateViewHolder.
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.country_ISO = country_iso;
        this.data =new ArrayList<HouseInformation>();
        // Keeps the caller's list itself, so outside changes show on the next bind.
        this.data=data;

    }


    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.row_order_replies, parent,false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(OrderAdapterViewHolder holder, int position) {

        String street = data.get(position).getRegion_name() + ", "+data.get(position).getStreet_name();

        // house_type must hold integer text or parseInt throws; a positive value picks the first
        // label.
        holder.textViewService.setText(getHouseType(Integer.parseInt(data.get(position).getHouse_type())));
        holder.textViewOrderNo.setText("Order Na." + data.get(position).getOrder_number());
        holder.textViewAddress.setText(street);
        holder.textViewCount.setText(data.get(position).getNo_of_response());

        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // This parse is not wrapped in a try, so the timestamp must hold whole seconds as digits
        // or the bind throws.
        long unixTime = Long.parseLong(data.get(position).getTime_stamp());
        String time = p.format(new Date(unixTime*1000));
        holder.textViewTime.setText(time);

        // The same seconds value drives the progress bar, so the text and the bar always agree on
        // the posting time.
        holder.circularMusicProgressBar.setValue(getProgress(unixTime));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }




    /**
     * Caches the row's views once per inflated row, including the circular progress bar set during
     * each bind.
     */
    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textViewAddress, textViewOrderNo, textViewTime,textViewService;
        LinearLayout linearLayout1;
        ImageView imageViewDelete;
        CircularMusicProgressBar circularMusicProgressBar;
        TextView textViewCount;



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

            imageViewDelete.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);



        }


        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Passes the list as the third argument and null as the fourth, as the offer
                // adapter does.
                mItemClickListener.onItemClick(v, getPosition(), data, null, 0);
            }
        }
    }



    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }



    /**
     * Groups digits in threes and appends " TZS": "75000" becomes "75,000 TZS".
     */
    private String PutCommerInPrice(String number) {

        String newString = "";
        try {
            String tmpString = number.toString().replace(",", "");
            String newnumber = new StringBuilder(tmpString).reverse()
                    .toString();

            for (int i = 1; i <= newnumber.length(); i++) {

                int mod = i % 3;
                newString = newString
                        + String.valueOf(newnumber.charAt(i - 1));
                if (mod == 0 && i != newnumber.length() && i > 0) {
                    newString = newString + ",";

                }
            }
            newnumber = new StringBuilder(newString).reverse().toString();

            newString = newnumber;
        } catch (Exception e) {

        }
        String amount = newString + " TZS";
        return amount;
    }


    /**
     * Returns counts under 1000 unchanged; larger ones become one decimal plus a letter, e.g.
     * "1500" gives "1.5 K".
     */
    private String withSuffix(String count) {
        if (Long.valueOf(count) < 1000) return "" + count;
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        return String.format("%.1f %c", Long.valueOf(count) / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    // percentage of a 30-day period elapsed since the given unix time
    private int getProgress(long time_stap){

        // Current time in seconds, to match the stored timestamp.
        long currenttime = System.currentTimeMillis()/1000L;
        long progressvalue = currenttime -time_stap;
        // Integer division keeps whole days only: 47 hours counts as 1 day.
        long timeDiffinDays = (progressvalue / 86400);
        Log.e("Days",Long.toString( timeDiffinDays ));

        // Scales days to a percentage of 30 with truncation: 15 days gives 50, and 1 day gives 3,
        // since 100/30 is 3.33.
        long days  = (100 * timeDiffinDays)/30;
        return (int) days;
    }


    /**
     * Any positive type gets the first label; zero or a negative type gets the second.
     */
    private String getHouseType(int type){

        String houseType = "";
        if (type > 0) {
            houseType = "Nyumba ya Kununua";
        } else {
            houseType = "Nyumba ya Kupanga" ;
        }

        return houseType;
    }


}
