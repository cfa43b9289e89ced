/*
 * Shows a user's plot posts in RecyclerView rows. Each row has a circular thumbnail loaded by
 * Picasso, the plot price with thousands separators after a fixed label, a region-and-street
 * address and a relative time. onBindViewHolder builds the thumbnail URL from the plot and image
 * ids and passes it to setHouseImage. It formats the price through putCommer and turns the
 * seconds-based stamp into a PrettyTime label for a locale made from the device language and the
 * constructor's country code. Taps on both the row layout and the delete icon go to one registered
 * listener, which gets the tapped view and the plot list.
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

public class AdapterPostPlot extends RecyclerView.Adapter<AdapterPostPlot.OrderAdapterViewHolder> {

    /**
     * The constructor swaps this empty default for the caller's own list reference, so the adapter
     * reads that list directly.
     */
    List<PlotInformation> data= Collections.emptyList();
    private LayoutInflater inflater;
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    private String country_ISO;


    // We pass the context and the list of data
    public AdapterPostPlot(Context context, List<PlotInformation> data, String iso) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.country_ISO=iso;
        this.data = new ArrayList<PlotInformation>();
        this.data=data;
    }

    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_post_plot, parent, false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OrderAdapterViewHolder viewHolder, int i) {
        //Set image
        String url_str=Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL+"/"+data.get(i).getPlot_id()+"/"+data.get(i).getPlot_img_id()+".JPG";
        Log.e("url_adapter",url_str);
        setHouseImage(i, viewHolder.imageViewProfile, url_str);
        String address = data.get(i).getRegion_name()+", "+data.get(i).getStreet_name();
        // Example: price "1500000" gives "Bei ya Kiwanja TSh 1,500,000". A null price makes
        // putCommer return "", which leaves the text ending in "TSh ".
        viewHolder.textViewPrice.setText("Bei ya Kiwanja"+" "+"TSh "+putCommer(data.get(i).getPlot_price()));
        viewHolder.textViewAddress.setText(address);
        PrettyTime p1= new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // Long.parseLong throws on a null or non-numeric stamp. The value is in seconds, so it is
        // multiplied by 1000 before it reaches Date.
        long millis = Long.parseLong(data.get(i).getTime_stamp());
        viewHolder.textViewTime.setText(p1.format(new Date(millis*1000)));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView textViewAddress,textViewTime,textViewService,textViewPrice;
        LinearLayout linearLayout1;
        ImageView imageViewProfile,imageViewDelete;

        public OrderAdapterViewHolder(View itemView) {
            super(itemView);
            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime= (TextView) itemView.findViewById(R.id.idTime);
            textViewService=(TextView) itemView.findViewById(R.id.idService);
            linearLayout1=(LinearLayout) itemView.findViewById(R.id.idLinear);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            textViewPrice=(TextView) itemView.findViewById(R.id.idPrice);
            imageViewDelete=(ImageView) itemView.findViewById(R.id.idDeletePost);
            // Both the row layout and the delete icon use this holder as their click listener, so
            // onClick gets whichever view was tapped.
            linearLayout1.setOnClickListener(this);
            imageViewDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The plot list goes in the fourth argument, with null in the third and 0 last,
                // the same way the other plot adapter calls the listener.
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
    /**
     * Commas are stripped first, so input that is already grouped is grouped again rather than
     * doubled: "12,000" becomes "12000" and then "12,000", and "1,00,000" becomes "100,000".
     * Grouping works on reversed text: a comma goes after every third character unless it is the
     * last one, and the result is reversed back. Any exception, such as a null price, is swallowed
     * and "" is returned.
     */
    private String putCommer(String price)
    {
        String priceinsuffix="";
        try {

            String pricepoint = price.toString().replace(",", "");

            StringBuilder strbPrice = new StringBuilder(pricepoint);
            String insString = strbPrice.reverse().toString();
            StringBuilder number = new StringBuilder();
            for (int i = 1; i <= insString.length(); i++) {

                number.append(insString.charAt(i - 1));

                if (i % 3 == 0 && i != insString.length() && i > 0) {
                    number.append(",");
                }
            }

            priceinsuffix = number.reverse().toString();
        } catch (Exception ex) {

        }
        return priceinsuffix;
    }
    /**
     * Loads the image URL into the view and returns that view. The grey plot drawable shows while
     * loading and after an error. Picasso resizes and centre-crops to 150x150 before running
     * CircleTransform on the square bitmap.
     */
    private ImageView setHouseImage(int layoutPosition, ImageView imageViewProfile,String url_image) {

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = Blur.fastblur(context, source, 10);
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };

        // Picasso is obtained from the image view's own context, so the request follows the view
        // rather than the adapter's context field.
        Picasso.with(imageViewProfile.getContext())
                .load(Uri.parse(url_image))
                .placeholder(R.drawable.plot_gray)
                .transform(new CircleTransform())
                .error(R.drawable.plot_gray)
                .resize(150, 150)
                .centerCrop()
                .into(imageViewProfile);


        return imageViewProfile;
    }
}
