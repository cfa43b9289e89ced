/*
 * Lists plot orders in a RecyclerView, one PlotInformation per row, using the row_order_replies
 * layout. The holder looks up its child views once; onBindViewHolder writes the order number,
 * response count, the fixed label "Kiwanja", a "region, street" address, a relative posting time
 * and an age bar from getProgress. The delete icon and the row container both send taps to the
 * listener with the plot list. Because the list is held by reference, delete removes from the
 * caller's list too, while update redraws after the caller has changed the list itself.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import info.abdolahi.CircularMusicProgressBar;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterOrderPlot extends RecyclerView.Adapter<AdapterOrderPlot.MyViewHolder> {


    private LayoutInflater inflater;
    /**
     * Overwritten by the caller's list in the constructor; delete removes from that same list
     * object.
     */
    List<PlotInformation> data = Collections.emptyList();
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    /**
     * Country code for the PrettyTime locale; the language is taken from the device default.
     */
    private String country_ISO;


    public AdapterOrderPlot(Context context, List<PlotInformation> data,String iso){
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.country_ISO = iso;
        this.data=data;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single layout for every row; false leaves attaching to RecyclerView.
        View view = inflater.inflate(R.layout.row_order_replies,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return  myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        //Converting address to one string
        String address = data.get(position).getRegion_name() +", " + data.get(position).getStreet_name();


        //Setting the values on Views
        holder.textViewOrderNo.setText("Order Na." + data.get(position).getOrder_number());
        holder.textViewCount.setText(data.get(position).getNo_of_response());
        // Every plot row shows this same label, whatever its data.
        holder.textViewService.setText("Kiwanja");
        holder.textViewAddress.setText(address);


        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // Posting time in Unix seconds, scaled by 1000 for Date and reused by getProgress.
        // Long.parseLong throws NumberFormatException if the stamp is not numeric.
        long postedTime = Long.parseLong(data.get(position).getTime_stamp());
        holder.textViewTime.setText(p.format(new Date(postedTime * 1000)));

        holder.circularMusicProgressBar.setValue(getProgress(postedTime));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public void delete(int position)
    {
        // The item must be removed before notifyItemRemoved, so that getItemCount already reflects
        // the smaller list when RecyclerView animates the removal. Removing from the shared list
        // also drops the item from the caller's list.
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Call after the caller has changed the list directly; this rebinds every visible row.
     */
    public void update()
    {
        notifyDataSetChanged();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener listener)
    {
        this.mItemClickListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

        TextView textViewAddress, textViewTime,textViewService,textViewOrderNo,textViewCount;
        ImageView imageViewDelete;
        LinearLayout linearLayout1;
        CircularMusicProgressBar circularMusicProgressBar;

        /**
         * Caches child views so later binds do no view lookups.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime = (TextView) itemView.findViewById(R.id.idTime);
            textViewService = (TextView) itemView.findViewById(R.id.idService);

            linearLayout1 = (LinearLayout) itemView.findViewById(R.id.idLinear);
            textViewOrderNo = (TextView) itemView.findViewById(R.id.idOrderNo);
            textViewCount = (TextView) itemView.findViewById(R.id.idCount);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.idDeleteOrder);
            circularMusicProgressBar = (CircularMusicProgressBar) itemView.findViewById(R.id.progress_circular);

            // Both the delete icon and the row container send taps here; the View argument tells
            // the listener which one was tapped.
            imageViewDelete.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {


                // Plot adapters pass null in the third argument and the plot list in the fourth,
                // the reverse of the house adapters. The position is read at tap time.
                mItemClickListener.onItemClick(v, getPosition(),null,data,0);
            }
        }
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

    private ImageView setHouseImage(int position, ImageView imageView, String image_url)
    {

        Transformation blurTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap blurred = Blur.fastblur(context, source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };

        //Bind the house main image
        Picasso.with(imageView.getContext())
                .load(Uri.parse(image_url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(imageView);

        return imageView;
    }


    /**
     * Whole days since posting times 100 over 30: 15 days gives 50, and less than one full day
     * gives 0.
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
