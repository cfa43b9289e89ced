/*
 * Binds a list of HouseInformation records to rows of a RecyclerView. Each bind builds a thumbnail
 * URL from the house and image ids and loads it with Picasso. It also fills address, price, poster
 * name, viewer and call counts, room label, relative posting time and a list of amenities. Helper
 * methods format the price with thousands separators and abbreviate large counts with K/M/G
 * suffixes. Clicks on eight views in a row are forwarded to an optional
 * CustomeOnItemClickListener, together with the row position and the whole list.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.OrderAdapterViewHolder>
{
    Context context;
    List<HouseInformation> data = Collections.emptyList();
    CustomeOnItemClickListener mItemClickListener;
    private LayoutInflater inflater;
    /**
     * The country code is combined with the device language to build the PrettyTime locale in
     * onBindViewHolder.
     */
    private String country_ISO;

    public ExploreAdapter(Context context, List<HouseInformation> data,String country_ISO)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.country_ISO=country_ISO;

        this.data = new ArrayList<HouseInformation>();
        // The adapter keeps the caller's list itself, so changes the caller makes to that list
        // show up on the next bind or count.
        this.data = data;

    }

    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.row_explore, parent, false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final OrderAdapterViewHolder holder, int position)
    {
        /*houses url use this {url}/{house_id}/{image_id}.JPG*/
        String url_house=Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+"/"+data.get(position).getHouse_id()+"/"+data.get(position).getImage_id()+".JPG";
        // The thumbnail URL is logged at error level on every bind.
        Log.e("url_adapter",url_house);
        setHouseImage(position,holder.imageViewProfile,url_house);
        String address_name=data.get(position).getRegion_name()+", "+data.get(position).getStreet_name();

        // new_order equal to 1 puts a red "New" before an orange address using HTML font tags. Any
        // other value shows the plain address.
        if (data.get(position).getNew_order()==1)
            {
                holder.textViewAddress.setText(Html.fromHtml("<font color='#ff0000'>New"+"</font>"+" "+"<font color='#F57C00'>"+address_name+"</font>"));

            }
        else
            {
                holder.textViewAddress.setText(address_name);
            }




        holder.textViewPrice.setText(PutCommerInPrice(data.get(position).getRent()));
        holder.textViewDalali.setText(data.get(position).getUsername());
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers())+" "+context.getString(R.string.viewers));
        holder.textViewCalls.setText(withSuffix(data.get(position).getNo_of_calls())+" "+context.getString(R.string.called));

        // Rooms must be an integer string. For example, 3 gives "Vyumba 3", while 1 or 0 gives
        // "Chumba 1" or "Chumba 0".
        if (Integer.parseInt(data.get(position).getRooms()) >1){
            holder.textViewRoom.setText("Vyumba "+data.get(position).getRooms());
        }
        else
        {
            holder.textViewRoom.setText("Chumba "+data.get(position).getRooms());
        }

        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // The timestamp is read as seconds and multiplied by 1000 to get milliseconds. PrettyTime
        // then renders it relative to now, for example as a few hours ago.
        long millis=Long.parseLong(data.get(position).getTime_stamp());

        holder.textViewTime.setText(p.format(new Date(millis * 1000)));

        // Each amenity flag equal to 1 appends its label followed by ", ". Each flag must be an
        // integer string, or parseInt throws.
        String fells="";
        if ((Integer.parseInt(data.get(position).getElectricity()))==1){
            fells=fells+context.getString(R.string.meter_luku)+", ";
        }
        if ((Integer.parseInt(data.get(position).getWater()))==1){
            fells=fells+context.getString(R.string.water)+", ";
        }

        if ((Integer.parseInt(data.get(position).getToilet()))==1){
            fells=fells+context.getString(R.string.inside_toilet)+", ";
        }
        if ((Integer.parseInt(data.get(position).getSitting_room()))==1){
            fells=fells+context.getString(R.string.sitting_room)+", ";
        }
        if ((Integer.parseInt(data.get(position).getKitchen()))==1){
            fells=fells+context.getString(R.string.kitchen)+", ";
        }
        if ((Integer.parseInt(data.get(position).getDinning_room()))==1){
            fells=fells+context.getString(R.string.dinning_room)+", ";
        }
        if ((Integer.parseInt(data.get(position).getParking()))==1){
            fells=fells+context.getString(R.string.parking)+", ";
        }

        if ((Integer.parseInt(data.get(position).getGate()))==1){
            fells=fells+context.getString(R.string.gate)+", ";
        }
        String cleanString;
        // When no flag is 1, a dash placeholder is shown instead of an empty line.
        if (fells.isEmpty())
        {

            cleanString=" - ";
        }
        else
        {
            StringBuilder sb = new StringBuilder(fells);
            // Only the final comma is removed, which is always the one appended after the last
            // label. For example, "Water, Kitchen, " becomes "Water, Kitchen " with the trailing
            // space kept.
            sb.replace(fells.lastIndexOf(","), fells.lastIndexOf(",") + 1, "");

            cleanString = sb.toString();
        }
        holder.textViewFeatures.setText(Html.fromHtml(cleanString));
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener)
    {
        this.mItemClickListener = mItemClickListener;
    }
    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView textViewAddress;
        TextView textViewRoom;
        ImageView imageViewCall;
        TextView textViewFeatures;
        TextView textViewTime;
        ImageView imageViewMore;
        TextView textViewViewers;
        TextView textViewCalls;
        TextView textViewPrice;
        TextView textViewDalali;
        LinearLayout linearLayout1;
        ImageView imageViewProfile;




        public OrderAdapterViewHolder(View itemView) {
            super(itemView);

            textViewAddress=(TextView)itemView.findViewById(R.id.text_view_house_address);
            textViewRoom=(TextView)itemView.findViewById(R.id.room);
            imageViewCall=(ImageView)itemView.findViewById(R.id.call);
            textViewFeatures=(TextView)itemView.findViewById(R.id.text_view_feature_details);
            textViewTime=(TextView)itemView.findViewById(R.id.text_view_time);
            imageViewMore=(ImageView)itemView.findViewById(R.id.more_dots_icons);
            textViewViewers=(TextView)itemView.findViewById(R.id.text_view_viwers);
            textViewCalls=(TextView)itemView.findViewById(R.id.text_view_calls);
            textViewPrice=(TextView)itemView.findViewById(R.id.text_view_price_tag);
            textViewDalali =(TextView)itemView.findViewById(R.id.text_view_dalali);
            linearLayout1=(LinearLayout)itemView.findViewById(R.id.ivLayout1);
            imageViewProfile=(ImageView)itemView.findViewById(R.id.ivProfile);

            imageViewCall.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);
            textViewAddress.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            textViewPrice.setOnClickListener(this);
            textViewDalali.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);
            imageViewProfile.setOnClickListener(this);

        }
        /**
         * Clicks from all eight registered views come here, so the listener tells them apart by
         * the view passed in.
         */
        @Override
        public void onClick(View view)//onClickListener
        {
            // Without a registered listener, clicks are ignored.
            if (mItemClickListener!=null)
            {
                // The listener gets the clicked view, the holder's position, the full data list,
                // and null and 0 for the last two arguments.
                mItemClickListener.onItemClick(view,getPosition(),data,null,0);
            }
        }
    }
    /**
     * Inserts a comma every three digits from the right, then appends " TZS".
     */
    private String PutCommerInPrice(String price)

    {
        String finalPrice = "";

        try {
            String cost = price.toString();
            // Existing commas are stripped first, so input that is already formatted is regrouped
            // rather than doubled.
            cost = cost.replace(",", "");
            String rev = new StringBuilder(cost).reverse().toString();
            StringBuilder finalAmount = new StringBuilder();
            for (int i = 1; i <= rev.length(); i++) {
                char ch = rev.charAt(i - 1);
                finalAmount.append(ch);
                // A comma goes after every third reversed character, except at the end. For
                // example, "1500000" reverses to "0000051", becomes "000,000,51", and reverses
                // back to "15,000,000".
                if (i % 3 == 0 && i != rev.length() && i > 0) {
                    finalAmount.append(",");

                }
            }
            finalPrice = finalAmount.reverse().toString();
        }
        catch (Exception e){}
        // If an exception leaves finalPrice empty, for example on a null price, the result is just
        // " TZS".
        finalPrice=finalPrice+" TZS";
        return finalPrice;
    }

    /**
     * Counts below 1000 are returned unchanged. Otherwise the exponent is the base-1000 logarithm,
     * rounded down. For example, 1500 gives exponent 1 and "1.5 K".
     */
    private String withSuffix(String counts) {

        if (Long.valueOf(counts) < 1000) return "" + counts;
        int exp = (int) (Math.log(Long.valueOf(counts)) / Math.log(1000));
        // This bumps values that would round up to 1000.0 into the next unit. For example, 999999
        // would print "1000.0 K", so it becomes exponent 2 and "1.0 M".
        if (Long.valueOf(counts) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        // The exponent indexes "KMGTPE" from 1, so exponent 1 maps to K and 6 maps to E. counts
        // must be a decimal integer string for Long.valueOf.
        return String.format("%.1f %c", Long.valueOf(counts) / Math.pow(1000, exp), "KMGTPE".charAt(exp-1));
    }
    private ImageView setHouseImage(int position, ImageView imageView, String url_image)
    {
        Transformation blurTransformResolve = new Transformation() {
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
        // Picasso loads the URL asynchronously, shows the landlord placeholder while loading and
        // on error, resizes to 150 by 150 with center crop, and applies CircleTransform.
        Picasso.with(imageView.getContext()).load(Uri.parse(url_image))

                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(imageView);
        // The same ImageView that was passed in is returned, and the caller ignores it.
        return imageView;
    }

}
