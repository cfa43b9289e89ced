/*
 * Lists a client's plot orders in a RecyclerView, one PlotInformation per row, inflating the same
 * row_order_client layout that the house client list uses. onBindViewHolder fills each cached
 * holder with the order number, response count, the fixed label "Kiwanja", a "region, street"
 * address, a relative posting time and an age bar from getProgress. Taps on the delete icon or the
 * row reach the listener with the plot list. The adapter keeps the caller's list by reference, so
 * delete changes the caller's data too, and update redraws after the caller has edited it.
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

public class AdapterOrderPlotClient extends RecyclerView.Adapter<AdapterOrderPlotClient.MyViewHolder> {


    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with the caller's list, which backs
     * getItemCount, binding and delete.
     */
    List<PlotInformation> data = Collections.emptyList();
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    /**
     * Used as the country half of the PrettyTime locale, next to the device language.
     */
    private String country_ISO;


    public AdapterOrderPlotClient(Context context, List<PlotInformation> data, String iso ){
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.country_ISO = iso;
        this.data=data;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates this layout; passing false lets RecyclerView attach the view itself.
        View view = inflater.inflate(R.layout.row_order_client,parent,false);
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
        // This label is fixed and does not depend on the row's data.
        holder.textViewService.setText("Kiwanja");
        holder.textViewAddress.setText(address);


        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // Unix seconds: times 1000 makes the Date milliseconds, and getProgress uses the raw
        // seconds. A stamp that is not a number throws NumberFormatException here.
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
        // Removing first keeps getItemCount in step with notifyItemRemoved; the item is also gone
        // from the caller's list, since it is the same object.
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Use after changing the list from outside; it rebinds all visible rows.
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
         * Each child view is looked up once here and reused for every later bind.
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

            // The delete icon and the row container share one handler; the listener tells them
            // apart by the View passed in.
            imageViewDelete.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {


                // The plot list travels in the fourth argument with null in the third and 0 last;
                // getPosition gives the row shown at tap time.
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
     * Age as a percentage of 30 days, using whole days only: 9 days gives 9 * 100 / 30 = 30, and
     * 47 hours gives 1 day, so 3.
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
