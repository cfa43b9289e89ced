/*
 * Binds a list of PlotInformation records to RecyclerView rows inflated from row_list_plot, one
 * record per position. onBindViewHolder reads the record at each position and fills the round
 * thumbnail, address, grouped price, shortened viewer count, a comma-joined feature summary and a
 * relative posting time, using the private helpers below for formatting and image loading. Taps on
 * several row views go through the view holder to the listener set with
 * setCustomeOnItemClickListener, together with the row position and the list. The list is the
 * caller's own object, so delete and update act on data the caller also holds.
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

public class  AdapterListPlot extends RecyclerView.Adapter<AdapterListPlot.EmojiViewHolder> {
    /**
     * Stays null until setCustomeOnItemClickListener is called; clicks before then are ignored by
     * the holder.
     */
    CustomeOnItemClickListener mItemClickListener;

    private LayoutInflater inflater;
    /**
     * The empty default is always replaced in the constructor.
     */
    List<PlotInformation> data= Collections.emptyList();

    HouseInformation current;
    Context context;

    private int draftCode = 0;
    private Uri uri;
    private String platenumber;
    private String country_ISO;


    public AdapterListPlot(Context context, List<PlotInformation> data, String country_iso) {
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.country_ISO = country_iso;
        this.data =new ArrayList<PlotInformation>();
        // Keeps a reference to the caller's list rather than a copy, so delete removes from the
        // caller's list and caller changes show after update().
        this.data=data;

    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.row_list_plot, parent,false);
        EmojiViewHolder holder = new EmojiViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {



        // The thumbnail URL is the base plus plot id, '/', image id and '.JPG'; plot 12 with image
        // 5 gives GET_THUMBNAIL_PLOT + "12/5.JPG".
        String url = Urls.GET_THUMBNAIL_PLOT + data.get(position).getPlot_id() + "/" + data.get(position).getPlot_img_id()+".JPG" ;

        setHouseImage(position,holder.imageViewProfile,url);
        String address = data.get(position).getRegion_name() + ", " +data.get(position).getStreet_name();
        holder.textViewUsername.setText(data.get(position).getUsername());
        holder.textViewAddress.setText("Kiwanja kinauzwa " + address);
        // The price goes through PutCommerInPrice, so "1500000" is shown after the prefix as
        // "1,500,000 TZS".
        holder.textViewPriceTag.setText("Bei " + PutCommerInPrice(data.get(position).getPlot_price()));
        // withSuffix shortens large counts, e.g. "1500" becomes "1.5 K", before the view label is
        // appended.
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers())+ " " + context.getString(R.string.view));
        holder.textViewMoreDescription.setText(data.get(position).getDescription());


        String Feature = "";


        // These three getters must return non-null strings; an empty string leaves that part out.
        // Each part that is added ends in ", ".
        if(!data.get(position).getPlot_sqm().isEmpty()){

            Feature = Feature + "Sqm " + data.get(position).getPlot_sqm() + ", " ;

        }
        if(!data.get(position).getPlot_number().isEmpty()){

            Feature = Feature +"Plot Na." +  data.get(position).getPlot_number()  + ", ";

        }
        if(!data.get(position).getPlot_block_number().isEmpty()){

            Feature = Feature +"Block Na." +  data.get(position).getPlot_block_number()  + ", ";

        }

        // The three flags must hold integer text, and only the value 1 adds a label; this parsing
        // is outside the try below, so non-numeric text throws out of onBindViewHolder.
        if(Integer.parseInt(data.get(position).getPlot_hati()) == 1 ){

            Feature = Feature + context.getString(R.string.hati) + ", ";

        }
        if(Integer.parseInt(data.get(position).getPlot_measured())== 1 ){

            Feature = Feature + context.getString(R.string.measured)+ ", ";

        }
        if(Integer.parseInt(data.get(position).getPlot_document()) == 1 ){

            Feature = Feature +  context.getString(R.string.other_documents) + ", ";

        }


        String features;
        // None of the six parts was present, so a dash placeholder is shown instead of an empty
        // line.
        if(Feature.isEmpty()){



            features = " - ";


        }else{


            // drop the trailing comma
            StringBuilder stringBuilder = new StringBuilder(Feature);
            // Only the comma itself is removed, so the trailing space stays: "Sqm 500, Plot Na.7,
            // " becomes "Sqm 500, Plot Na.7 ".
            stringBuilder.replace(Feature.lastIndexOf(","), Feature.lastIndexOf(",") + 1, "");
            features = stringBuilder.toString();

        }



        // Html.fromHtml renders any markup in the values or string resources and collapses runs of
        // whitespace.
        holder.textViewFeatures.setText(Html.fromHtml(features));

        try{
            // Visibility is reset on every bind because holders are recycled; a row hidden after a
            // bad timestamp would otherwise stay hidden when reused for a valid one.
            holder.textViewTime.setVisibility(View.VISIBLE);
            // PrettyTime gets a locale built from the device language and the country ISO code passed to the constructor.
            PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
            long unixTime = Long.parseLong(data.get(position).getTime_stamp());
            // The stored timestamp is in seconds, so it is multiplied by 1000 for Date, which
            // takes milliseconds; PrettyTime then words it relative to now.
            String text = p.format(new Date(unixTime*1000));
            holder.textViewTime.setText(text);


        }catch (NumberFormatException e){

            e.printStackTrace();

            // An unparseable timestamp hides the time view rather than showing stale or empty
            // text.
            holder.textViewTime.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the row's views once per inflated row. Six of them (price, room, profile image,
     * outer layout, more icon, call icon) share the single onClick below.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewTime, textViewUsername, textViewAddress, textViewMoreDescription, textViewFeatures, textViewViewers, textViewPriceTag, textViewRoom, textViewPlotNumber, textViewBlockNumber;
        ImageView imageViewProfile, imageViewCall, imageViewMore;
        LinearLayout layout1;


        public EmojiViewHolder(View itemView) {
            super(itemView);

            textViewPriceTag = (TextView) itemView.findViewById(R.id.price);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);

            textViewUsername = (TextView) itemView.findViewById(R.id.text_view_dalali);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_address);
            textViewFeatures = (TextView) itemView.findViewById(R.id.text_view_feature_details);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);

            layout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            imageViewMore = (ImageView) itemView.findViewById(R.id.more_dots_icons);

            textViewPlotNumber = (TextView) itemView.findViewById(R.id.plot_number);
            textViewBlockNumber = (TextView) itemView.findViewById(R.id.block_number);

            imageViewCall = (ImageView) itemView.findViewById(R.id.call);

            textViewTime = (TextView) itemView.findViewById(R.id.text_view_time);
            textViewMoreDescription = (TextView) itemView.findViewById(R.id.text_view_description);



            textViewPriceTag.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);

            imageViewProfile.setOnClickListener(this);
            layout1.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);
            imageViewCall.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {

                // The clicked view is passed so the listener can tell which control was tapped;
                // this adapter passes its list as the fourth argument with null as the third,
                // while the house adapters do the reverse.
                mItemClickListener.onItemClick(v, getPosition(), null, data, 0);
            }
        }
    }
    /**
     * The list must support remove and the position must be in range, or an exception is thrown;
     * notifyItemRemoved lets RecyclerView animate the removal and shift later rows up.
     */
    public void delete(int position) { //removes the row
        data.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Rebinds every row after the caller has changed the shared list.
     */
    public void update() {
        this.notifyDataSetChanged();
    }


    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }



    /**
     * Groups digits in threes: existing commas are stripped, the string is reversed, a comma is
     * added after every third character, and it is reversed back. "1500000" becomes "1,500,000
     * TZS". A null input throws inside the try, is swallowed, and yields " TZS".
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
                // No comma follows the last character, so "123456" gives "123,456" and not
                // ",123,456".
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
     * Counts under 1000 come back unchanged; larger ones get one decimal and a letter from
     * "KMGTPE" picked by the power of 1000. For 1500, log(1500)/log(1000) is about 1.06, so exp is
     * 1 and the result is "1.5 K". Non-numeric input makes Long.valueOf throw.
     */
    private String withSuffix(String count) {
        if (Long.valueOf(count) < 1000) return "" + count;
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        // Bumps the unit when rounding would print 1000.0: for 999999, exp is 1 and 999999/1000 is
        // 999.999, so exp becomes 2 and the result is "1.0 M".
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        return String.format("%.1f %c", Long.valueOf(count) / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }


    /**
     * Starts an asynchronous Picasso load of the given URL into imageView and returns the same
     * view.
     */
    private ImageView setHouseImage(int positions, ImageView imageView, String imageid) {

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

        // Shows the landlord placeholder while loading and the same image on failure; the bitmap
        // is resized to 150 by 150, center-cropped and drawn as a circle.
        Picasso.with(imageView.getContext())
                .load(Uri.parse(imageid))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150,150)
                .centerCrop()
                .into(imageView);

        return imageView;
    }



}
