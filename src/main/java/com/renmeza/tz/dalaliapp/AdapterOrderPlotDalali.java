/*
 * Turns a list of plot orders into RecyclerView rows. Each row shows a fixed service label, the
 * order number, a region-and-street address, the reply count, a relative time and a circular
 * progress value. onCreateViewHolder inflates the row layout, and the holder looks up its child
 * views once. onBindViewHolder then fills those views from the list entry at the given position.
 * The time stamp string is read as seconds since the epoch: it is scaled to milliseconds for the
 * PrettyTime label and passed unscaled to getProgress. Taps on the row's linear layout are sent to
 * the listener registered through setCustomeOnItemClickListener.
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

public class AdapterOrderPlotDalali extends RecyclerView.Adapter<AdapterOrderPlotDalali.OrderAdapterViewHolder> {

    /**
     * The constructor replaces this empty default with the caller's own list reference, so later
     * changes to that list appear here once the adapter is notified.
     */
    List<PlotInformation> data= Collections.emptyList();
    private LayoutInflater inflater;
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    /**
     * Country code that is paired with the device language to build the locale for relative-time
     * labels.
     */
    private String country_ISO;


    // We pass the context and the list of data
    public AdapterOrderPlotDalali(Context context, List<PlotInformation> data, String iso) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.country_ISO=iso;
        this.data = new ArrayList<PlotInformation>();
        this.data=data;
    }

    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_order_house_for_dalali, parent, false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OrderAdapterViewHolder viewHolder, int i) {
        String address = data.get(i).getRegion_name()+", "+data.get(i).getStreet_name();
        viewHolder.textViewService.setText(context.getString(R.string.find_plot));
        viewHolder.textViewOrderNo.setText("Order Na."+data.get(i).getOrder_number());
        viewHolder.textViewAddress.setText(address);
        viewHolder.textViewTotalReply.setText(data.get(i).getTotal_reply());
        // The locale joins the device language with the constructor's country code, so language
        // "sw" and iso "TZ" give sw_TZ.
        PrettyTime p1= new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // Long.parseLong throws NumberFormatException when the stamp is null or not a plain
        // integer, and binding of that row stops there.
        long millis = Long.parseLong(data.get(i).getTime_stamp());
        // The stamp is in seconds and Date expects milliseconds, so 60 becomes 60000.
        viewHolder.textViewTime.setText(p1.format(new Date(millis*1000)));
        // getProgress receives the unscaled seconds value, not the millisecond one.
        viewHolder.circularMusicProgressBar.setValue(getProgress(millis));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView textViewAddress,textViewTime,textViewService,textViewOrderNo,textViewTotalReply;
        LinearLayout linearLayout1;
        CircularMusicProgressBar circularMusicProgressBar;

        public OrderAdapterViewHolder(View itemView) {
            super(itemView);
            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime= (TextView) itemView.findViewById(R.id.idTime);
            textViewService=(TextView) itemView.findViewById(R.id.idService);
            linearLayout1=(LinearLayout) itemView.findViewById(R.id.idLinear);
            textViewOrderNo=(TextView)itemView.findViewById(R.id.idOrderNo);
            textViewTotalReply=(TextView)itemView.findViewById(R.id.idTotalReply);
            circularMusicProgressBar=(CircularMusicProgressBar)itemView.findViewById(R.id.progress_circular);
            // Only this inner layout is clickable, so taps on other parts of the row reach no
            // listener.
            linearLayout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The plot list goes in the fourth argument, with null in the third and 0 last;
                // the listener reads the tapped entry using the adapter position.
                mItemClickListener.onItemClick(view, getPosition(),null,data,0);
            }
        }

    }


    public void setCustomeOnItemClickListener(CustomeOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    private String PutCommerInPrice(String productprice) {
        String price = "";

        try {

            String pricepoint = productprice.toString().replace(",", "");

            StringBuilder strbPrice = new StringBuilder(pricepoint);
            String insString = strbPrice.reverse().toString();
            StringBuilder number = new StringBuilder();
            for (int i = 1; i <= insString.length(); i++) {

                number.append(insString.charAt(i - 1));

                if (i % 3 == 0 && i != insString.length() && i > 0) {
                    number.append(",");
                }
            }

            price = number.reverse().toString();
        } catch (Exception ex) {

        }
        price=price+" "+"TZS";
        return price;
    }
    private String withSuffix(String count) {
        String priceinsuffix="";
        if(Long.valueOf(count) < 1000) return ""+count;
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        priceinsuffix= String.format("%.1f %c",
                Long.valueOf(count) / Math.pow(1000, exp),
                "KMGTPE".charAt(exp-1));
        return priceinsuffix;

    }
    // Share of a 30-day period that has passed since the given timestamp (seconds), in percent
    private int getProgress(long millis){
        // Example: if now minus the stamp is 1,296,000 s, that is 15 whole days, and 15*100/30
        // gives 50. Integer division truncates, so 29 days 23 hours count as 29 days, giving 96.
        // The result is not capped: 45 days gives 150, and a stamp in the future gives a negative
        // value.
        long seconds=(System.currentTimeMillis()/1000-millis);
        long days=seconds/86400;
        long percent=(days*100)/30;
        // Logs the computed percent at error level under the tag "Days" every time a row is bound.
        Log.e("Days",Long.toString(percent));
        return (int)percent;
    }

}
