/*
 * Binds a list of plot listings to RecyclerView rows. Each row gets a round thumbnail loaded from
 * a URL built from the plot and image ids, a price with thousands separators, the address, a short
 * viewer count, a comma-joined feature summary and a relative post time worded for the device
 * language and the given country code. The adapter keeps the caller's list object, so delete
 * changes that same list. Taps on three views in a row go to the registered listener together with
 * the row position and the whole list.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

public class PostAdapterPlot extends RecyclerView.Adapter<PostAdapterPlot.EmojiViewHolder>{

    HouseInformation current;
    List<PlotInformation> data = Collections.emptyList();
    Context context;
    CustomeOnItemClickListener mItemClickListener;
    private LayoutInflater inflater;
    private String platenumber;
    private Uri uri;
    private int draftCode = 0;
    private  String country_ISO;


    /**
     * The given list is kept by reference, not copied, so rows always reflect that list and delete
     * removes items from it.
     */
    public PostAdapterPlot(Context context, List<PlotInformation> postInformationList,String country_ISO) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.country_ISO=country_ISO;
        this.data = new ArrayList<PlotInformation>();
        this.data = postInformationList;
    }
    @Override
    public PostAdapterPlot.EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.row_my_profile_plot, parent, false);
        EmojiViewHolder viewHolder = new EmojiViewHolder(row);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(PostAdapterPlot.EmojiViewHolder holder, final int position) {

        // The URL is the thumbnail base, then plot id, a slash, image id and ".JPG".
        String plotImageUrl =Urls.GET_THUMBNAIL_PLOT+data.get(position).getPlot_id()+"/"+data.get(position).
                getPlot_img_id()+".JPG";
        setHouseImage(position, holder.imageViewProfile,plotImageUrl);

        // With a price of "2500000" this shows "Bei 2,500,000 TZS"; the currency suffix comes from
        // PutCommerInPrice.
        String price_plus_currency="Bei "+PutCommerInPrice(data.get(position).getPlot_price());
        holder.textViewPriceTag.setText(price_plus_currency);

        String address=data.get(position).getRegion_name()+", "+data.get(position).getStreet_name();
        holder.textViewAddress.setText(address);

        // withSuffix shortens large counts, so 1500 viewers shows as "1.5 K" followed by the
        // localized view word.
        String viewers=withSuffix(data.get(position).getNo_of_viwers())+" "+context.getString(R.string.view);
        holder.textViewViewers.setText(viewers);

        holder.textViewMoreDescription.setText(data.get(position).getDescription());

        // Each non-empty field is appended with a trailing ", ". Sqm, plot number and block number
        // must be non-null, because isEmpty is called on them directly.
        String attributes="";
        if(!data.get(position).getPlot_sqm().isEmpty()) {
            attributes += "Sqm " + data.get(position).getPlot_sqm() + ", ";
        }

        if(!data.get(position).getPlot_number().isEmpty()) {
            attributes += "Plot Na." + data.get(position).getPlot_number() + ", ";
        }

        if(!data.get(position).getPlot_block_number().isEmpty()) {
            attributes += "Block Na." + data.get(position).getPlot_block_number() + ", ";
        }

        // The three flags must be numeric strings; only the value 1 adds its label, and a
        // non-numeric value throws NumberFormatException out of the bind.
        if(Integer.parseInt(data.get(position).getPlot_hati())==1) {
            attributes += context.getString(R.string.hati) + ", ";
        }
        if(Integer.parseInt(data.get(position).getPlot_measured())==1) {
            attributes += context.getString(R.string.measured) + ", ";
        }
        if(Integer.parseInt(data.get(position).getPlot_document())==1) {
            attributes += context.getString(R.string.other_documents) + ", ";
        }

        // When nothing was appended the row shows " - " instead of an empty line.
        if(attributes.isEmpty()){
            attributes=" - ";
        }
        else {
            // Drop the trailing comma
            StringBuilder stringBuilder = new StringBuilder(attributes);
            // Only the final comma goes and its space stays: "Sqm 600, Plot Na.12, " becomes "Sqm
            // 600, Plot Na.12 ".
            int lastIndexOf = attributes.lastIndexOf(",");
            stringBuilder.replace(lastIndexOf, lastIndexOf + 1, "");
            attributes = stringBuilder.toString();
        }

        // Html.fromHtml treats the text as HTML, so any markup in the field values is rendered
        // rather than shown literally.
        holder.textViewFeatures.setText(Html.fromHtml(attributes));

        // Combining the device language with the listing country gives PrettyTime a locale for
        // phrasing such as "3 days ago".
        PrettyTime prettyTime= new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));

        // The stored stamp is in seconds and Date needs milliseconds, so 60 becomes 60000. A
        // non-numeric stamp throws NumberFormatException.
        long time_stamp_value=Long.parseLong(data.get(position).getTime_stamp());
        Date post_date= new Date(time_stamp_value*1000);

        String time_stamp=prettyTime.format(post_date);

        holder.textViewTime.setText(time_stamp);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * After removal every later item moves up one position; notifyItemRemoved lets the
     * RecyclerView animate just that row.
     */
    public void delete(int position) { //removes the row
        data.remove(position);
        notifyItemRemoved(position);
    }
    /**
     * Call after the shared list was changed outside the adapter, so all rows are bound again.
     */
    public void update() {
        notifyDataSetChanged();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener customeOnItemClickListener) {
        this.mItemClickListener = customeOnItemClickListener;
    }

    /**
     * Looks up the row views once per holder. The buy button, the thumbnail and the more icon
     * share this holder as their click handler.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        TextView textViewPriceTag;
        TextView textViewRoom;
        ImageView btnSold;
        TextView textViewAddress;
        TextView textViewFeatures;
        TextView textViewViewers;
        TextView textViewTime;
        LinearLayout layout1;
        ImageView imageViewProfile;
        ImageView imageViewMore;

        TextView textViewPlotNumber;
        TextView textViewBlockNumber;
        TextView textViewMoreDescription;


        public EmojiViewHolder(View itemView) {
            super(itemView);


            textViewPriceTag = (TextView) itemView.findViewById(R.id.price);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);
            btnSold = (ImageView) itemView.findViewById(R.id.add_tenant);
            textViewFeatures = (TextView) itemView.findViewById(R.id.text_view_feature_details);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_location_address);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);
            textViewTime = (TextView) itemView.findViewById(R.id.text_view_time);
            layout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            imageViewMore = (ImageView) itemView.findViewById(R.id.more_dots_icons);

            textViewPlotNumber = (TextView) itemView.findViewById(R.id.plot_number);
            textViewBlockNumber = (TextView) itemView.findViewById(R.id.block_number);
            textViewMoreDescription= (TextView) itemView.findViewById(R.id.text_view_description);


            btnSold.setOnClickListener(this);
            imageViewProfile.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                // The clicked view tells the listener which control was tapped; the position, the
                // full list and the fixed null and 0 arguments are passed unchanged.
                mItemClickListener.onItemClick(v, getPosition(),null, data,0);
            }
        }

    }

    /**
     * Removes existing commas, reverses the digits, inserts a comma after every third one and
     * reverses back. "1234567" becomes "7654321", then "765,432,1", then "1,234,567 TZS". If
     * anything throws, for example on null input, the result is just " TZS".
     */
    private String  PutCommerInPrice(String num_price){
        String  priceString="";
        try {
            String priceVal=num_price.toString();

            priceVal = priceVal.replace(",", "");
            StringBuilder builder = new StringBuilder(priceVal);
            String numRev = builder.reverse().toString();
            StringBuilder rev2 = new StringBuilder();
            for (int i = 1; i <= numRev.length(); i++) {
                rev2.append(numRev.charAt(i - 1));
                // The i != length test stops a leading comma on whole groups: "123456" gives
                // "123,456", not ",123,456".
                if (i % 3 == 0 && i != numRev.length() && i > 0) {
                    rev2.append(",");
                }
            }

           priceString= rev2.reverse().toString();
        }
        catch (Exception e){}
        priceString=priceString+" TZS";

        return priceString;
    }
    /**
     * Counts under 1000 are returned unchanged. Otherwise exp is the whole power of 1000 below the
     * count, so 1500 gives exp 1 and "1.5 K". The input must parse as a long.
     */
    private String withSuffix(String strCount) {

        if(Long.valueOf(strCount)<1000)
            return strCount+"";

        int exp = (int) (Math.log(Long.valueOf(strCount)) / Math.log(1000));
        // Moves up a unit when rounding would print 1000.0: 999960 gives 999.96 at exp 1, so exp
        // becomes 2 and the text is "1.0 M".
        if (Long.valueOf(strCount) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;

        // String.format uses the default locale, so the decimal mark can be a comma on some
        // devices.
        return String.format("%.1f %c",
                Long.valueOf(strCount)/ Math.pow(1000, exp),
                "KMGTPE".charAt(exp-1));
    }
    /**
     * Loads the URL into the given view with a placeholder while loading and the same image on
     * error, resized to 150 by 150, centre-cropped and made round by CircleTransform. The same
     * view is returned.
     */
    private ImageView setHouseImage(int position, final ImageView imageView,String url) {
        ImageView currentImageView = imageView;

        Transformation transformation_blur=new Transformation() {

            @Override
            public String key() {
                return "blur()";
            }

            @Override
            public Bitmap transform(Bitmap source) {

                Bitmap blurred= Blur.fastblur(context, source, 10);
                source.recycle();
                return blurred;
            }
        };

        Picasso.with(currentImageView.getContext())
                .load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi).resize(150, 150)
                .centerCrop()
                .into(currentImageView);

        return currentImageView;
    }

}
