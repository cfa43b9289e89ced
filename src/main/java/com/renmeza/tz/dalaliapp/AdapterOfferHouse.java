/*
 * Binds HouseInformation records to rows inflated from row_replies. Each row shows a round house
 * thumbnail, a price label chosen by house type followed by the rent with thousands separators,
 * the phone number with a leading '+', the region and street, and a relative posting time. Taps on
 * the delete icon or the row layout reach the listener set with setCustomeOnItemClickListener,
 * along with the row position and the list. The list is the caller's object, held by reference and
 * not copied.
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

public class AdapterOfferHouse extends RecyclerView.Adapter<AdapterOfferHouse.OrderAdapterViewHolder> {
    /**
     * Stays null until setCustomeOnItemClickListener is called; the holder checks before calling
     * it.
     */
    CustomeOnItemClickListener mItemClickListener;

    private LayoutInflater inflater;
    List<HouseInformation> data= Collections.emptyList();

    Context context;

    private String country_ISO;



    public AdapterOfferHouse(Context context, List<HouseInformation> data, String country_iso) {
        this.context=context;

        inflater= LayoutInflater.from(context);
        this.country_ISO = country_iso;
        this.data =new ArrayList<HouseInformation>();
        // Only the reference is kept, so the adapter sees later changes the caller makes to the
        // same list.
        this.data=data;

    }


    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.row_replies, parent,false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(OrderAdapterViewHolder holder, int position) {


        String street = data.get(position).getRegion_name() + ", "+data.get(position).getStreet_name();

        // This base is followed by an extra '/', then house id, '/', image id and '.JPG'; house 8
        // with image 3 gives the base plus "/8/3.JPG".
        String url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getHouse_id() + "/" + data.get(position).getImage_id() +".JPG" ;
        // Logs each built URL at error level on every bind.
        Log.e("url_adapter",url);
        setHouseImage(position,holder.imageViewProfile,url);
        // house_type must hold integer text, or parseInt throws out of onBindViewHolder.
        holder.textViewService.setText(getHouseType(Integer.parseInt(data.get(position).getHouse_type())));


        String house = getHouseType(Integer.parseInt(data.get(position).getHouse_type()));
        // For type 0 and rent "25000", this shows the non-positive label followed by " TSh
        // 25,000".
        holder.textViewPrice.setText(house + " TSh " + putCommer(data.get(position).getRent()));
        // The stored number carries no '+', so one is prepended for display.
        holder.textViewPhoneNumber.setText("+"+data.get(position).getPhonenumber());
        holder.textViewAddress.setText(street);


        // The locale pairs the device language with the country code passed to the constructor.
        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // A bad timestamp is caught here and leaves the time text empty.
        try {
            // The timestamp is in seconds and Date takes milliseconds, hence the factor of 1000.
            long unixTime = Long.parseLong(data.get(position).getTime_stamp());
            String time = p.format(new Date(unixTime*1000));
            holder.textViewTime.setText(time);
        } catch (NumberFormatException e) {
            // Setting the text explicitly clears whatever a recycled holder showed for an earlier
            // row.
            holder.textViewTime.setText("");
        }



    }

    @Override
    public int getItemCount() {
        return data.size();
    }




    /**
     * Caches the row's views once; the delete icon and the row layout share the single onClick.
     */
    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView textViewAddress, textViewPrice, textViewPhoneNumber, textViewTime ,textViewService;
        LinearLayout linearLayout1;
        ImageView imageViewDelete,imageViewProfile;



        public OrderAdapterViewHolder(View itemView) {
            super(itemView);

            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime = (TextView) itemView.findViewById(R.id.idTime);
            textViewService = (TextView) itemView.findViewById(R.id.idService);
            linearLayout1 = (LinearLayout) itemView.findViewById(R.id.idLinear);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            textViewPrice = (TextView) itemView.findViewById(R.id.idPrice);
            textViewPhoneNumber = (TextView) itemView.findViewById(R.id.idPhoneNumber);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.idDeletePost);

            imageViewDelete.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);



        }


        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The list goes in the third argument with null as the fourth, the reverse of the
                // plot adapter.
                mItemClickListener.onItemClick(v, getPosition(), data, null, 0);
            }
        }
    }



    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }



    /**
     * Same grouping as putCommer, with " TZS" appended; a null input gives " TZS".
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
     * Under 1000 the count comes back unchanged; otherwise it is scaled by powers of 1000 with one
     * decimal, e.g. "2500000" gives "2.5 M".
     */
    private String withSuffix(String count) {
        if (Long.valueOf(count) < 1000) return "" + count;
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        return String.format("%.1f %c", Long.valueOf(count) / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }


    /**
     * Strips commas, reverses, inserts a comma after every third digit except at the end, and
     * reverses back: "1,200000" becomes "1,200,000". A null input is swallowed and yields an empty
     * string.
     */
    private String putCommer(String number) {

        String newString = "";
        try {
            String tmpString = number.toString().replace(",", "");
            String newnumber = new StringBuilder(tmpString).reverse()
                    .toString();

            for (int i = 1; i <= newnumber.length(); i++) {

                int mod = i % 3;
                newString = newString
                        + String.valueOf(newnumber.charAt(i - 1));
                if (mod == 0 && i != newnumber.length() && i > 0) {
                    newString = newString + ",";

                }
            }
            newnumber = new StringBuilder(newString).reverse().toString();

            newString = newnumber;
        } catch (Exception e) {

        }
        String amount = newString;
        return amount;
    }

    /**
     * Starts an asynchronous Picasso load; the gray house drawable shows while loading and on
     * failure, and the image is cropped to 150 by 150 and drawn as a circle.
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

        Picasso.with(imageView.getContext())
                .load(Uri.parse(imageid))
                .placeholder(R.drawable.house_gray)
                .transform(new CircleTransform())
                .error(R.drawable.house_gray)
                .resize(150,150)
                .centerCrop()
                .into(imageView);

        return imageView;
    }


    /**
     * Any positive type gets the first label; zero or a negative type gets the second.
     */
    private String getHouseType(int type){

        String houseType = "";
        if (type > 0) {
            houseType = "Bei ya Nyumba";
        } else {
            houseType = "Kodi Kwa Mwezi " ;
        }

        return houseType;
    }
}
