/*
 * Supplies RecyclerView rows for a list of houses by inflating row_my_profile_house and filling
 * each row from the HouseInformation at its position. Each row gets a Picasso thumbnail, a sale or
 * monthly-rent price with thousand separators, shortened viewer and call counts, type, rooms,
 * address, description, a comma-joined feature summary and a relative post time. The adapter reads
 * the list passed to its constructor, by reference, on every bind and count. delete removes one
 * row from that list and animates it, and update rebinds everything after outside changes. Taps on
 * the menu icon, the add_tenant icon and the thumbnail go to the registered
 * CustomeOnItemClickListener.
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

public class AdapterHouse extends RecyclerView.Adapter<AdapterHouse.MyViewHolder>  {

    Context context;
    private LayoutInflater inflater;
    /**
     * Immutable empty list until the constructor replaces it with the caller's list; binds, item
     * count and delete all go through this reference.
     */
    List<HouseInformation> data = Collections.emptyList();
    HouseInformation current;
    private Uri uri;
    private String platenumber;
    /**
     * Country code paired with the device language to build the PrettyTime locale for the relative
     * post time.
     */
    private String country_ISO;
    /**
     * Null until setCustomeOnItemClickListener is called, and row taps are ignored while it stays
     * null.
     */
    CustomeOnItemClickListener mItemClickListener;
    private int draftCode = 0;

    public AdapterHouse(Context context, List<HouseInformation> data, String country_ISO){

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.country_ISO = country_ISO;
        this.data = new ArrayList<>();
        // Keeps the caller's list itself, so removals made by delete show up in the caller's list,
        // and the caller's own edits appear after update.
        this.data = data;
    }

    @Override
    public AdapterHouse.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_my_profile_house, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The thumbnail path is the gallery base URL, then the house id and the image id as path
        // segments, with an upper-case .JPG suffix.
        final String url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL +"/"+data.get(position).getHouse_id()+"/"+ data.get(position).getImage_id() +".JPG";
        setHouseImage(position, holder.imageViewProfile, url);

        // house_type must parse as an integer. Any value above 0 gets the sale prefix and 0 or
        // below gets the monthly-rent prefix, matching the choice in getHouseType.
        if(Integer.parseInt(data.get(position).getHouse_type()) > 0){
            holder.textViewPriceTag.setText("Bei " +PutCommerInPrice(data.get(position).getRent()));
        }else{
            holder.textViewPriceTag.setText("Kodi kwa mwezi " +PutCommerInPrice(data.get(position).getRent()));
        }

        holder.textViewHouseType.setText(getHouseType(data.get(position).getHouse_type()));
        holder.textViewAddress.setText(data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name());
        // Only the viewer count is shortened through withSuffix; the call count is shown as
        // stored.
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers())+ " " + context.getString(R.string.view));
        holder.textViewCall.setText(data.get(position).getNo_of_calls()+ " " + context.getString(R.string.called));
        holder.textViewMoreDescription.setText(data.get(position).getMore_description());

        // rooms must be an integer string. Counts above 1 get the Vyumba prefix, and 1 or fewer
        // get Chumba.
        if(Integer.parseInt(data.get(position).getRooms()) >1) {
            holder.textViewRoom.setText("Vyumba "+data.get(position).getRooms());
        }else{
            holder.textViewRoom.setText("Chumba "+data.get(position).getRooms());
        }

        //Extracting features
        String features="";

        // Each present attribute appends its label and ", ". Square metres are skipped only when
        // the value is exactly "0", and plot and block numbers only when empty, so these values
        // must not be null.
        if(!data.get(position).getSquare_meter().equals("0")){
            features =features+"Sqm "+data.get(position).getSquare_meter()+", ";
        }
        if(!data.get(position).getPlot_number().isEmpty()){
            features =features+"Plot Na."+data.get(position).getPlot_number()+", ";
        }
        if(!data.get(position).getBlock_number().isEmpty()){
            features =features+"Block Na."+data.get(position).getBlock_number()+", ";
        }

        // Amenity flags must parse as integers; only the value 1 adds the label, so 0 or any other
        // number leaves it out.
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

        // Removes only the last comma and leaves its trailing space: "Sqm 80, Plot Na.12, "
        // becomes "Sqm 80, Plot Na.12 ". With no features the row shows " - ".
        if(features.isEmpty()){
            dummy = " - ";
        }else {
            StringBuilder sb = new StringBuilder(features);
            sb.replace(features.lastIndexOf(","), features.lastIndexOf(",") + 1, "");
            dummy = sb.toString();
        }

        // The summary goes through Html.fromHtml, so tag characters in plot or block numbers or in
        // label strings are read as markup.
        holder.textViewFeatures.setText(Html.fromHtml(dummy));
        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // time_stamp holds seconds. Multiplying by 1000 gives the milliseconds Date expects, e.g.
        // 1600000000 becomes 1600000000000.
        long timestamp = Long.parseLong(data.get(position).getTime_stamp());
        Date date = new Date(timestamp*1000);
        holder.textViewTime.setText(p.format(date));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Removes index i from the shared list and reports only that removal, so just that row
     * animates out. An i outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void delete(int i) {

        data.remove(i);
        notifyItemRemoved(i);
    }
    /**
     * Rebinds every row, for use after the shared list was changed outside the adapter.
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per inflated row so later binds reuse them. The menu icon, the
     * add_tenant icon and the thumbnail share this holder as their click handler.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewPriceTag, textViewRoom, textViewFeatures,  textViewAddress;
        ImageView imageViewCall , imageViewMore, imageViewProfile;
        TextView textViewViewers, textViewMoreDescription, textViewTime, textViewHouseType, textViewCall;
        LinearLayout linearLayout1;
        ImageView btnSold;

        public MyViewHolder(View itemView) {

            super(itemView);

            this.textViewPriceTag = (TextView)itemView.findViewById(R.id.price);
            this.textViewRoom = (TextView)itemView.findViewById(R.id.room);
            this.textViewCall = (TextView)itemView.findViewById(R.id.text_view_calls);
            this.textViewFeatures = (TextView)itemView.findViewById(R.id.text_view_feature_details);
            this.textViewAddress = (TextView)itemView.findViewById(R.id.address_txtView);
            this.imageViewMore = (ImageView)itemView.findViewById(R.id.more_dots_icons);
            this.textViewViewers = (TextView)itemView.findViewById(R.id.text_view_viwers);
            this.imageViewProfile = (ImageView)itemView.findViewById(R.id.ivProfile);
            this.linearLayout1 = (LinearLayout)itemView.findViewById(R.id.ivLayout1);
            this.textViewTime = (TextView)itemView.findViewById(R.id.text_view_time);
            this.textViewHouseType = (TextView)itemView.findViewById(R.id.txt_house_type);
            this.btnSold = (ImageView) itemView.findViewById(R.id.add_tenant);
            this.textViewMoreDescription = (TextView)itemView.findViewById(R.id.text_view_description);

            imageViewMore.setOnClickListener(this);
            btnSold.setOnClickListener(this);

            imageViewProfile.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the tapped view, so the listener can tell which control was hit, along with
            // the holder's current position and the whole data list.
            if (mItemClickListener != null){

                mItemClickListener.onItemClick(view,getPosition(),data,null,0);
            }
        }
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener customeOnItemClickListener) {
    this.mItemClickListener = customeOnItemClickListener;
    }

    /**
     * Strips existing commas, reverses the digits, inserts a comma after every third one and
     * reverses back before adding " TZS". For example, "1500000" reversed is "0000051", grouped it
     * is "000,005,1", and restored it reads "1,500,000 TZS". A null number throws inside the try,
     * so the result is just " TZS".
     */
    private String PutCommerInPrice(String number){

        String thounsandSepartor = "";

        try {
            String straiightNumber = number.toString().replace(",", "");

            String reversedStrainghtNumber = new StringBuilder(straiightNumber).reverse().toString();

            StringBuilder revResultString = new StringBuilder();

            for (int i = 1; i <= reversedStrainghtNumber.length(); i++) {
                revResultString.append(reversedStrainghtNumber.charAt(i - 1));
                // The i != length test stops a leading comma when the digit count is a multiple of
                // three, e.g. "150000" gives "150,000" and not ",150,000".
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
     * Counts below 1000 pass through unchanged. Otherwise exp is the power of 1000 taken from the
     * logarithm, and a quotient that would round to 1000.0 moves up one unit. For example, "1500"
     * gives exp 1 and "1.5 K". "999999" gives exp 1 with quotient 999.999, so exp becomes 2 and
     * the result is "1.0 M". count must parse as a long.
     */
    private String withSuffix(String count) {
        if (Long.valueOf(count) < 1000) return count+ "";
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        // %.1f uses the default locale, so the decimal separator follows the device setting.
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

        // Picasso loads asynchronously into the view. It shows the landlord image while loading
        // and again on error, scales to 150 by 150 with center crop, and applies CircleTransform.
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
     * Any integer above 0 maps to the for_sell string and everything else to for_rent; a
     * non-numeric value throws NumberFormatException.
     */
    private String getHouseType(String houseType){
        String houseName = context.getString(R.string.for_rent);
        if(Integer.parseInt(houseType) > 0){
            houseName = context.getString(R.string.for_sell);
        }
        return houseName;
    }
}
