/*
 * Binds HouseInformation rows into row_list_house items. Each item shows a thumbnail, a sale or
 * rent price with separators, the poster's username, view and call counts, type, rooms,
 * description, and a feature summary that adds certificate, other-document and survey flags. A
 * relative post time completes the row. Taps on six row views go to one CustomeOnItemClickListener
 * together with the row position and the current list. Each filter builds its result on a new
 * worker thread while locking filterList, then posts showFilterList to the UI thread.
 * showFilterList overwrites data, so every later filter starts from the rows the previous one
 * left.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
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

/**
 * Lists houses for browsing, showing the poster's username and document flags. The filter methods
 * fill filterList, then copy it into data, which binding and getItemCount read.
 */
public class AdapterListHouse extends RecyclerView.Adapter<AdapterListHouse.MyViewHolder>{

    Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an immutable empty list, and the constructor replaces it with the caller's list.
     * showFilterList later clears and refills that list, so it must be mutable, and the caller
     * sees every change.
     */
    List<HouseInformation> data = Collections.emptyList();
    /**
     * Scratch list written by the filter threads and read by showFilterList, which all lock on
     * this object. The constructor swaps in an ArrayList because the empty list rejects addAll.
     */
    List<HouseInformation> filterList = Collections.emptyList();
    CustomeOnItemClickListener mItemClickListener;
    /**
     * Country code paired with the device language to build the PrettyTime locale.
     */
    private String country_ISO;

    public AdapterListHouse(Context context, List<HouseInformation> data, String country_ISO){

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.country_ISO = country_ISO;
        this.data = new ArrayList<>();
        this.filterList = new ArrayList<>();

        this.data = data;


    }

    @Override
    public AdapterListHouse.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_list_house, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // The thumbnail path is the gallery base URL, then the house id and the image id, ending
        // in an upper-case .JPG.
        final String url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL +"/"+data.get(position).getHouse_id()+"/"+ data.get(position).getImage_id() +".JPG";

        // Logs each built thumbnail URL at error level under the tag url_adapter on every bind.
        Log.e("url_adapter", url);
        setHouseImage(position, holder.imageViewProfile, url);

        // house_type must parse as an integer. Values above 0 take the sale prefix, and 0 or below
        // take the monthly-rent prefix, as in getHouseType.
        if(Integer.parseInt(data.get(position).getHouse_type()) > 0){
            holder.textViewPriceTag.setText("Bei "+PutCommerInPrice(data.get(position).getRent()));
        }else{
            holder.textViewPriceTag.setText("Kodi kwa mwezi "+PutCommerInPrice(data.get(position).getRent()));
        }

        holder.textViewUsername.setText(data.get(position).getUsername());

        // Only views are shortened through withSuffix; calls are shown as stored.
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers())+ " " + context.getString(R.string.view));
        holder.textViewCall.setText(data.get(position).getNo_of_calls() + " " + context.getString(R.string.called));

        holder.textViewHouseType.setText(getHouseType(data.get(position).getHouse_type()));


        // rooms must parse as an integer. Above 1 uses the Vyumba prefix, and 1 or fewer uses
        // Chumba.
        if(Integer.parseInt(data.get(position).getRooms()) >1) {
            holder.textViewRoom.setText("Vyumba "+data.get(position).getRooms());
        }else{
            holder.textViewRoom.setText("Chumba "+data.get(position).getRooms());
        }

        holder.textViewMoreDescription.setText(data.get(position).getMore_description());

        //extracting features
        String features="";

        // Each present attribute appends its label and ", ". Square metres are skipped only for
        // exactly "0", and plot and block numbers when empty; these values must not be null.
        if(!data.get(position).getSquare_meter().equals("0")){
             features =features+"Sqm "+data.get(position).getSquare_meter()+", ";
        }
        if(!data.get(position).getPlot_number().isEmpty()){
            features =features+"Plot Na."+data.get(position).getPlot_number()+", ";
        }
        if(!data.get(position).getBlock_number().isEmpty()){
            features =features+"Block Na."+data.get(position).getBlock_number()+", ";
        }

        // The certificate, other-document and survey flags come first. Like the amenities after
        // them, each adds its label only when the value parses to exactly 1.
        if(Integer.parseInt(data.get(position).getHati()) == 1){
            features=features+context.getString(R.string.house_has_cert)+", ";
        }
        if(Integer.parseInt(data.get(position).getDocuments()) == 1){
            features=features+context.getString(R.string.house_has_other_doc)+", ";
        }

        if(Integer.parseInt(data.get(position).getSurveyed() ) == 1){
            features=features+context.getString(R.string.house_has_surveyed)+", ";
        }


        if(Integer.parseInt(data.get(position).getElectricity()) == 1){
            features=features+context.getString(R.string.meter_luku)+", ";
        }
        if(Integer.parseInt(data.get(position).getWater()) == 1){
            features=features+context.getString(R.string.water)+", ";
        }
        if(Integer.parseInt(data.get(position).getToilet()) == 1){
            features=features+context.getString(R.string.inside_toilet)+", ";
        }

        if(Integer.parseInt(data.get(position).getSitting_room()) == 1){
            features=features+context.getString(R.string.sitting_room)+", ";
        }

        if(Integer.parseInt(data.get(position).getKitchen()) == 1){
            features=features+context.getString(R.string.kitchen)+", ";
        }

        if(Integer.parseInt(data.get(position).getDinning_room()) == 1){
            features=features+context.getString(R.string.dinning_room)+", ";
        }
        if(Integer.parseInt(data.get(position).getParking()) == 1){
            features=features+context.getString(R.string.parking)+", ";
        }
        if(Integer.parseInt(data.get(position).getGate()) == 1){
            features=features+context.getString(R.string.gate)+", ";
        }


        String dummy ="";

        // Only the final comma is removed and its space stays: "Sqm 120, Block Na.B, " becomes
        // "Sqm 120, Block Na.B ". No features gives " - ".
        if(features.isEmpty()){
            dummy = " - ";
        }else {
            StringBuilder sb = new StringBuilder(features);
            sb.replace(features.lastIndexOf(","), features.lastIndexOf(",") + 1, "");
             dummy = sb.toString();
        }

        // Html.fromHtml reads any tag characters in numbers or labels as markup.
        holder.textViewFeatures.setText(Html.fromHtml(dummy));
        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // Seconds are scaled by 1000 into the milliseconds Date takes.
        long timestamp = Long.parseLong(data.get(position).getTime_stamp());
        Date date = new Date(timestamp*1000);
        holder.textViewTime.setText(p.format(date));


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row views per inflated row. The call icon, menu icon, room text, price text,
     * username and thumbnail all report to this holder's onClick.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewPriceTag, textViewRoom,  textViewTime, textViewFeatures, textViewMoreDescription,  textViewUsername;
        ImageView imageViewCall , imageViewMore, imageViewProfile;
        TextView textViewViewers, textViewCall, textViewHouseType;
        LinearLayout linearLayout1;


        public MyViewHolder(View itemView) {

            super(itemView);
            this.textViewPriceTag = (TextView)itemView.findViewById(R.id.price);
            this.textViewRoom = (TextView)itemView.findViewById(R.id.room);
            this.imageViewCall = (ImageView)itemView.findViewById(R.id.call);
            this.textViewFeatures = (TextView)itemView.findViewById(R.id.text_view_feature_details);
            this.textViewUsername = (TextView)itemView.findViewById(R.id.username_txtView);
            this.imageViewMore = (ImageView)itemView.findViewById(R.id.more_dots_icons);
            this.textViewViewers = (TextView)itemView.findViewById(R.id.text_view_viwers);
            this.imageViewProfile = (ImageView)itemView.findViewById(R.id.ivProfile);
            this.linearLayout1 = (LinearLayout)itemView.findViewById(R.id.ivLayout1);
            this.textViewTime = (TextView)itemView.findViewById(R.id.text_view_time);
            this.textViewCall = (TextView)itemView.findViewById(R.id.text_view_calls);
            this.textViewHouseType = (TextView)itemView.findViewById(R.id.txt_house_type);
            this.textViewMoreDescription = (TextView)itemView.findViewById(R.id.text_view_description);

            imageViewCall.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            textViewPriceTag.setOnClickListener(this);
            textViewUsername.setOnClickListener(this);

            imageViewProfile.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null){

                // Because filters overwrite data, the list handed over is the currently filtered
                // one, and the position indexes into it.
                mItemClickListener.onItemClick(view,getPosition(),data, null,0);

            }
        }
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener customeOnItemClickListener) {
        this.mItemClickListener = customeOnItemClickListener;
    }

    /**
     * Filters on a background thread and then notifies on the UI thread, so context must be an
     * Activity. A value below 1 copies every house. Otherwise rooms must equal the given count.
     */
    public void filter_no_of_rooms(final String text) {

        // Each call starts its own thread. Overlapping calls wait only on the filterList lock, and
        // each one posts its own showFilterList, so the last one to run decides what data holds.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // filterList is cleared and refilled off the UI thread while holding its lock.
                synchronized (filterList) {
                filterList.clear();
                // text must parse as an integer. Matching compares room strings exactly, so "02"
                // does not match a rooms value of "2".
                if(Integer.parseInt(text) < 1){

                    filterList.addAll(data);

                }else {
                    for (int i = 0; i < data.size(); i++) {

                        if (data.get(i).getRooms().equals(text)) {
                            filterList.add(data.get(i));
                        }
                    }
                }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        // Copying into data and notifying run here because RecyclerView adapter
                        // changes must be made on the main thread.
                        showFilterList();

                    }

                });
            }
        }).start();
    }


    public void filter_rent_price(final String text) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if(!filterList.isEmpty()){
                    if(TextUtils.isEmpty(text))
                    {
                    }
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        notifyDataSetChanged();

                    }

                });
            }
        }).start();
    }

    public void filter_inside_toilet(final int text) {

        // Same worker-thread to UI-thread hand-off as filter_no_of_rooms, keyed by an int.
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (filterList) {
                filterList.clear();
                // 0 copies every row. Any other value keeps rows whose toilet string contains its
                // digits, so 1 matches "1" and also "10" or "21".
                if(text == 0){

                    filterList.addAll(data);

                }else {
                    for (int i = 0; i < data.size(); i++) {

                        if (data.get(i).getToilet().contains(Integer.toString(text))) {
                            filterList.add(data.get(i));
                        }
                    }
                }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        showFilterList();

                    }

                });
            }
        }).start();
    }

    public void filter_all(final String room_no, final String price) {

        new Thread(new Runnable() {
            @Override
            public void run() {


                // Both fields must parse as integers; both below 1 keeps everything.
                synchronized (filterList) {
                filterList.clear();
                // If either value is 1 or more, both conditions apply. For example, room_no "2"
                // with price "0" keeps two-room rows whose rent string contains a 0.
                if((Integer.parseInt(room_no) < 1) && (Integer.parseInt(price) < 1) ){

                    filterList.addAll(data);

                }else {
                    // contains is a substring test, so price "500" also matches rent "1500000".
                    for (int i = 0; i < data.size(); i++) {

                        // The price argument is matched against the rent string.
                        if (data.get(i).getRooms().equals(room_no) && data.get(i).getRent().contains(price)) {
                            filterList.add(data.get(i));
                        }
                    }
                }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        showFilterList();

                    }

                });
            }
        }).start();
    }

    /** On the UI thread: the rows a filter kept replace data, which binding reads, and are shown. */
    private void showFilterList() {
        // Holding the filterList lock stops a running filter thread from clearing filterList in
        // the middle of this copy.
        synchronized (filterList) {
            data.clear();
            data.addAll(filterList);
        }
        // A full refresh is used because the kept rows can differ anywhere in the list.
        notifyDataSetChanged();
    }

    /**
     * Strips existing commas, reverses, inserts a comma after every third digit except the last
     * and reverses back, then appends " TZS". For example, "250000" reversed is "000052", grouped
     * it is "000,052", and restored it reads "250,000 TZS". An input of "1,000" is first reduced
     * to "1000" and comes out as "1,000 TZS". A null input throws inside the try and yields "
     * TZS".
     */
    private String PutCommerInPrice(String number){

        String thounsandSepartor = "";

        try {
            String straiightNumber = number.toString().replace(",", "");

            String reversedStrainghtNumber = new StringBuilder(straiightNumber).reverse().toString();

            StringBuilder revResultString = new StringBuilder();

            for (int i = 1; i <= reversedStrainghtNumber.length(); i++) {
                revResultString.append(reversedStrainghtNumber.charAt(i - 1));
                // Skipping the comma when i equals the length avoids a leading comma for six- or
                // nine-digit amounts.
                if (i % 3 == 0 && i != reversedStrainghtNumber.length() && i > 0) {
                    revResultString.append(",");
                }
            }
            thounsandSepartor = revResultString.reverse().toString();
        }catch (Exception x){

        }
        thounsandSepartor += " TZS";

        return thounsandSepartor;

    }

    /**
     * Below 1000 the count is returned as is. Otherwise the logarithm picks the power of 1000 and
     * one decimal is kept: "12345" gives exp 1 and "12.3 K", and "2500000" gives exp 2 and "2.5
     * M". count must parse as a long.
     */
    private String withSuffix(String count) {
        if (Long.valueOf(count) < 1000) return count+ "";
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        // Bumps to the next unit when the quotient would print as 1000.0. The exp < 6 test keeps
        // charAt inside the six suffix letters.
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        return String.format("%.1f %c",
                Long.valueOf(count)/ Math.pow(1000, exp),
                "KMGTPE".charAt(exp-1));
    }

    //SEt Images for all Views
    private ImageView setHouseImage(int position, final ImageView imageView , String imageUrl ){

        final Transformation blurTransformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int radius = 10;
                Bitmap blurred = Blur.fastblur(context, source, radius);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };

        // Picasso fetches asynchronously into the view, with the landlord image as placeholder and
        // on error, resized to 150 by 150, center-cropped and passed through CircleTransform.
        Picasso.with(imageView.getContext())
                .load(Uri.parse(imageUrl))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(imageView);
        return imageView;
    }

    /**
     * Values above 0 give the for_sell string and all others give for_rent; a non-integer throws
     * NumberFormatException.
     */
    private String getHouseType(String houseType){
        String houseName = context.getString(R.string.for_rent);
        if(Integer.parseInt(houseType) > 0){
            houseName = context.getString(R.string.for_sell);
        }
        return houseName;
    }

}
