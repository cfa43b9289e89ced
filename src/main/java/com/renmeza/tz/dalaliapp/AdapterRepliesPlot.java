/*
 * Fills row_replies_plot rows from a list of PlotInformation. Each row shows a circular plot
 * thumbnail, the region and street, the price grouped with commas, and a relative posting time. A
 * tap on the row body or its delete icon goes to one CustomeOnItemClickListener with the tapped
 * view, the position and the whole list. The listener has to tell the two controls apart by the
 * view.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterRepliesPlot extends RecyclerView.Adapter<AdapterRepliesPlot.OrderAdapterViewHolder> {
    private LayoutInflater inflater;

    List<PlotInformation> data = Collections.emptyList();
    CustomeOnItemClickListener mItemClickListener;
    Context context;

    private String country_ISO;


    public AdapterRepliesPlot(Context context, List<PlotInformation> data,String country_ISO)
    {
                this.context=context;

        inflater= LayoutInflater.from(context);
        this.country_ISO=country_ISO;
        this.data=new ArrayList<>();
        // The adapter keeps the caller's list itself, not the fresh ArrayList from the line
        // before, so later changes to that list show after a notify call.
        this.data=data;


    }

    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= inflater.inflate(R.layout.row_replies_plot, parent, false);

        OrderAdapterViewHolder holder=new OrderAdapterViewHolder(view);



        return holder;

    }

    @Override
    public void onBindViewHolder( OrderAdapterViewHolder holder, int position) {

        // Unlike the recent-plots adapter, this path adds a slash between the base URL and the
        // plot id.
        String image_url = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getPlot_id() + "/" + data.get(position).getPlot_img_id() + ".JPG";

        // Logs every thumbnail URL at error level, once per bind.
        Log.e("url_adapter",image_url);
        setHouseImage(position,holder.imageViewProfile,image_url);

        String address = data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name();


        // putCommer only groups the digits, so the currency label comes from this prefix, giving
        // for example "Bei ya Kiwanja TSh 1,500,000".
        holder.textViewPrice.setText("Bei ya Kiwanja TSh "+putCommer(data.get(position).getPlot_price()));

      holder.textViewAddress.setText(address);
        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // There is no try block here, so a timestamp that is not a whole number throws during
        // binding. The value is in seconds and is scaled to milliseconds below.
        long time= Long.parseLong(data.get(position).getTime_stamp());
        holder.textViewTime.setText(p.format(new java.util.Date(time * 1000L) ));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textViewAddress,textViewTime,textViewPrice,textViewService;
        ImageView  imageViewProfile,imageViewDelete;
        LinearLayout linearLayout1;



        public OrderAdapterViewHolder(View itemView) {
            super(itemView);

            textViewAddress=(TextView)itemView.findViewById(R.id.idAddress);
            textViewTime=(TextView)itemView.findViewById(R.id.idTime);
            textViewService=(TextView)itemView.findViewById(R.id.idService);
            linearLayout1=(LinearLayout)itemView.findViewById(R.id.idLinear);
            imageViewProfile=(ImageView)itemView.findViewById(R.id.ivProfile);
            textViewPrice=(TextView)itemView.findViewById(R.id.idPrice);
            imageViewDelete=(ImageView)itemView.findViewById(R.id.idDeletePost);




            // Only the row container and the delete icon react to taps. The other views in the row
            // are just looked up.
            linearLayout1.setOnClickListener(this);
            imageViewDelete.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {


            if (mItemClickListener!= null) {
                // The position comes from getPosition at tap time, so it stays correct after rows
                // above this one have been removed and notified.
                mItemClickListener.onItemClick(v, getPosition(), null, data,0);
            }

        }
    }


    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener)
    {
        this.mItemClickListener=mItemClickListener;
    }



    /**
     * Uses the same digit grouping as putCommer, but appends " TZS" and returns " TZS" when an
     * exception occurs.
     */
    private String PutCommerInPrice(String pay)
    {
        StringBuilder x1;
        String result="";
        try{
            String pr=pay.toString();

            String newString = pr.replace(",", "");

            String sup=new StringBuilder(newString).reverse().toString();

            x1 = new StringBuilder();
            for (int k = 1; k <= sup.length(); k++) {
                x1.append(sup.charAt(k - 1));
                if (k % 3 == 0 && k!=sup.length() && k>0) {
                    x1.append(",");
                }
            }
            result=x1.reverse().toString();

        }catch(Exception e){}

        return result+" TZS";
    }


    /**
     * Shortens counts of 1000 or more to one decimal with a K, M, G, T, P or E suffix, for example
     * "2500" becomes "2.5 K". Non-numeric input throws.
     */
    private String  withSuffix(String count) {


        if (Long.valueOf(count) < 1000) {return ""+count;}

        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;

        return String.format("%.1f %c",
                Long.valueOf(count).longValue() / Math.pow(1000,exp),"KMGTPE".charAt(exp-1));

    }


    /**
     * Groups digits in threes from the right after removing any existing commas, so "250000"
     * becomes "250,000". A null or failing input gives an empty string.
     */
    private String  putCommer(String pay)
    {
        StringBuilder x1;
        String result="";
        try{
            String pr=pay.toString();

            String newString = pr.replace(",", "");

            String sup=new StringBuilder(newString).reverse().toString();

            x1 = new StringBuilder();
            for (int k = 1; k <= sup.length(); k++) {
                x1.append(sup.charAt(k - 1));
                if (k % 3 == 0 && k!=sup.length() && k>0) {
                    x1.append(",");
                }
            }
            result=x1.reverse().toString();

        }catch(Exception e){}

        return result;
    }

    private ImageView setHouseImage(int position, ImageView imageView, String url){

        Transformation blurTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap blurred = Blur.fastblur( context, source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };

        Uri thumbnail = Uri.parse(url);


        // The thumbnail is loaded asynchronously, shown circular at 150 by 150, and replaced by
        // the gray plot image while loading or when loading fails.
        Picasso.with(imageView.getContext()).load(thumbnail).placeholder(R.drawable.plot_gray)
                .transform(new CircleTransform())
                .error(R.drawable.plot_gray)//error picture
                .resize(150,150)
                .centerCrop().into(imageView);


        return imageView;


    }
}
