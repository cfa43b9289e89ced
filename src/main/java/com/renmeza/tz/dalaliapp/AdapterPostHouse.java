/*
 * Shows a user's house posts in RecyclerView rows. Each row has a circular thumbnail loaded by
 * Picasso, a label chosen from the house type, the rent with thousands separators, the phone
 * number with a leading plus, an address and a relative time. onBindViewHolder builds the
 * thumbnail URL from the house and image ids and hands it to setHouseImage. It then runs the rent
 * through putCommer and the numeric type through getHouseType. Taps on both the row layout and the
 * delete icon go to one registered listener, which receives the tapped view so it can tell the two
 * apart.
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

public class AdapterPostHouse extends RecyclerView.Adapter<AdapterPostHouse.OrderAdapterViewHolder> {

    List<HouseInformation> data= Collections.emptyList();
    private LayoutInflater inflater;
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    private String country_ISO;


    // We pass the context and the list of data
    public AdapterPostHouse(Context context, List<HouseInformation> data, String iso) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.country_ISO=iso;
        this.data = new ArrayList<HouseInformation>();
        this.data=data;
    }

    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_post, parent, false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OrderAdapterViewHolder viewHolder, int i) {
        String address = data.get(i).getRegion_name()+", "+data.get(i).getStreet_name();
        //Set Image
        String url_str=Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+"/"+data.get(i).getHouse_id()+"/"+data.get(i).getImage_id()+".JPG";
        Log.e("url_adapter",url_str);
        setHouseImage(i, viewHolder.imageViewProfile, url_str);
        // house_type must parse as an int; a non-numeric value throws NumberFormatException while
        // binding.
        viewHolder.textViewService.setText(getHouseType(Integer.parseInt(data.get(i).getHouse_type())));
        String type=getHouseType(Integer.parseInt(data.get(i).getHouse_type()));
        // Example: type "1" and rent "250000" give "Bei ya Nyumba TSh 250,000".
        viewHolder.textViewPrice.setText(type+ " TSh "+putCommer(data.get(i).getRent()));
        // A "+" is put in front of whatever number the entry holds; nothing else is added.
        viewHolder.textViewPhoneNumber.setText("+"+data.get(i).getPhonenumber());
        viewHolder.textViewAddress.setText(address);
        // The locale uses the device language with the constructor's country code; the stamp is in
        // seconds and is scaled by 1000 for Date.
        PrettyTime p1= new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        long millis = Long.parseLong(data.get(i).getTime_stamp());
        viewHolder.textViewTime.setText(p1.format(new Date(millis*1000)));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView textViewAddress,textViewTime,textViewService,textViewPrice,textViewPhoneNumber;
        LinearLayout linearLayout1;
        ImageView imageViewProfile;
        ImageView imageViewDelete;

        public OrderAdapterViewHolder(View itemView) {
            super(itemView);
            textViewAddress = (TextView) itemView.findViewById(R.id.idAddress);
            textViewTime= (TextView) itemView.findViewById(R.id.idTime);
            textViewService=(TextView) itemView.findViewById(R.id.idService);
            linearLayout1=(LinearLayout) itemView.findViewById(R.id.idLinear);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            textViewPrice=(TextView) itemView.findViewById(R.id.idPrice);
            textViewPhoneNumber=(TextView)itemView.findViewById(R.id.idPhoneNumber);
            imageViewDelete=(ImageView) itemView.findViewById(R.id.idDeletePost);
            // The delete icon and the row layout share this holder as listener, so both reach
            // onClick with their own view.
            imageViewDelete.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The house list goes in the third argument, with null in the fourth and 0 last.
                mItemClickListener.onItemClick(view, getPosition(),data,null,0);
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
     * Removes any commas, reverses the digits, adds a comma after every third character except at
     * the end, and reverses back. Example: "1234567" reversed is "7654321", which becomes
     * "765,432,1" and then "1,234,567". For "123456" the comma at i=6 is skipped because i equals
     * the length, giving "123,456". A null price throws inside the try, and "" is returned.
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
     * Any positive type yields the "Bei ya Nyumba" label. Zero or a negative type yields "Kodi Kwa
     * Mwezi " with its trailing space, which then sits before " TSh" in the price text.
     */
    private String getHouseType(int type){
        String house_type=null;
        if(type>0){
            house_type="Bei ya Nyumba";
            return house_type;
        }else{
            house_type="Kodi Kwa Mwezi ";
            return house_type;
        }

    }
    /**
     * Loads the image at the URL into the given view and returns that same view. The grey house
     * drawable shows while loading and on failure. Picasso applies resize and centre crop before
     * custom transformations, so CircleTransform receives a 150x150 square.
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

        // Picasso is obtained from the image view's own context, not from the adapter's context
        // field.
        Picasso.with(imageViewProfile.getContext())
                .load(Uri.parse(url_image))
                .placeholder(R.drawable.house_gray)
                .transform(new CircleTransform())
                .error(R.drawable.house_gray)
                .resize(150, 150)
                .centerCrop()
                .into(imageViewProfile);


        return imageViewProfile;
    }
}
