/*
 * A RecyclerView adapter that turns each HouseInformation in the caller's list into a listing row.
 * Each row shows a Picasso-loaded round thumbnail, a sale or rent heading, a comma-grouped price,
 * view and call counts, rooms, a comma-joined feature line and a relative post time.
 * onCreateViewHolder inflates the rows, OrderAdapterViewHolder caches their views and forwards
 * clicks to the registered listener, and onBindViewHolder fills them through the private helpers.
 * onBindViewHolder writes the shared location field before it calls getHouseType, which reads it,
 * so those two steps must stay in that order. Numeric fields are stored as strings and parsed
 * while binding, and outside the time block a non-numeric value throws.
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

public class RecentPostsAdapter extends RecyclerView.Adapter<RecentPostsAdapter.OrderAdapterViewHolder> {
    List<HouseInformation> data = Collections.emptyList();
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    private LayoutInflater inflater;
    /**
     * Used as the country part of the PrettyTime locale, with the language taken from the device
     * default.
     */
    private String country_ISO;

    /**
     * location is rewritten on every bind just before getHouseType reads it, so it only ever holds
     * the row being bound.
     */
    String location, price;

    public RecentPostsAdapter(Context context, List<HouseInformation> recentOrder, String country_ISO) {
        super();
        this.context = context;
        try {
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.country_ISO = country_ISO;

        this.data = new ArrayList<HouseInformation>();
        // This replaces the new ArrayList with the caller's list itself, not a copy, so changes
        // the caller makes show after a notify call.
        this.data = recentOrder;
    }

    @Override
    public OrderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_recent_posts, parent, false);
        OrderAdapterViewHolder holder = new OrderAdapterViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(OrderAdapterViewHolder holder, final int position) {

        // Thumbnail URL is base + "/" + house id + "/" + image id + ".JPG", so house 12 with image
        // 3 ends in "/12/3.JPG".
        String url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getHouse_id() + "/" + data.get(position).getImage_id() + ".JPG";
        location = data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name();


        //Load house thumbnail
        setHouseImage(position, holder.imageViewProfile, url);
        // Must run after location is set above, because getHouseType appends it to the sale or
        // rent label.
        holder.textViewHouseType.setText(getHouseType(data.get(position).getHouse_type()));

        // The same test as getHouseType: a house_type above 0 gets the sale prefix, and 0 or below
        // gets the monthly-rent prefix.
        if (Integer.parseInt(data.get(position).getHouse_type()) > 0) {
            holder.textViewPrice.setText("Bei " + PutCommerInPrice(data.get(position).getRent()));
        } else {
            holder.textViewPrice.setText("Kodi kwa mwezi " + PutCommerInPrice(data.get(position).getRent()));

        }

        holder.textViewUsername.setText(data.get(position).getUsername());
        // The viewer count is shortened by withSuffix (1500 becomes "1.5 K"), while the call count
        // is shown as stored.
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers()) + " " + context.getString(R.string.view));
        holder.textViewCalls.setText(data.get(position).getNo_of_calls() + " " + context.getString(R.string.called));
        holder.textViewAddress.setText(data.get(position).getHouse_address());

        // More than one room picks the first label; 1, 0 or a negative count picks the second.
        if (Integer.parseInt(data.get(position).getRooms()) > 1) {
            holder.textViewRoom.setText("Vyumba " + data.get(position).getRooms());
        } else {
            holder.textViewRoom.setText("Chumba " + data.get(position).getRooms());
        }
        holder.textViewDescription.setText(data.get(position).getMore_description());

        // Each feature appended below ends with ", ", and the last comma is stripped after all
        // checks.
        String htmlFeature = "";
        // Only the exact string "0" is skipped; any other value, even an empty one, adds a
        // square-metre entry.
        if (!data.get(position).getSquare_meter().equals("0")) {
            htmlFeature += "Sqm " + data.get(position).getSquare_meter() + ", ";
        }

        if (!data.get(position).getPlot_number().isEmpty()) {
            htmlFeature += "Plot Na." + data.get(position).getPlot_number() + ", ";

        }

        if (!data.get(position).getBlock_number().isEmpty()) {
            htmlFeature += "Block Na." + data.get(position).getBlock_number() + ", ";

        }
        // Every yes/no flag below adds its label only when it parses to exactly 1, and a
        // non-numeric flag throws NumberFormatException.
        if (Integer.parseInt(data.get(position).getHati()) == 1) {

            htmlFeature += context.getString(R.string.house_has_cert) + ", ";
        }
        if (Integer.parseInt(data.get(position).getDocuments()) == 1) {
            htmlFeature += context.getString(R.string.house_has_other_doc) + ", ";
        }
        if (Integer.parseInt(data.get(position).getSurveyed()) == 1) {
            htmlFeature += context.getString(R.string.house_has_surveyed) + ", ";
        }
        if (Integer.parseInt(data.get(position).getElectricity()) == 1) {
            htmlFeature += context.getString(R.string.meter_luku) + ", ";
        }
        if (Integer.parseInt(data.get(position).getWater()) == 1) {
            htmlFeature += context.getString(R.string.water) + ", ";
        }

        if (Integer.parseInt(data.get(position).getToilet()) == 1) {
            htmlFeature += context.getString(R.string.inside_toilet) + ", ";

        }
        if (Integer.parseInt(data.get(position).getSitting_room()) == 1) {
            htmlFeature += context.getString(R.string.sitting_room) + ", ";

        }
        if (Integer.parseInt(data.get(position).getKitchen()) == 1) {
            htmlFeature += context.getString(R.string.kitchen) + ", ";
        }
        if (Integer.parseInt(data.get(position).getDinning_room()) == 1) {
            htmlFeature += context.getString(R.string.dinning_room) + ", ";

        }

        if (Integer.parseInt(data.get(position).getParking()) == 1) {
            htmlFeature += context.getString(R.string.parking) + ", ";

        }

        if (Integer.parseInt(data.get(position).getGate()) == 1) {
            htmlFeature += context.getString(R.string.gate) + ", ";

        }

        String features = htmlFeature;
        // With no features at all the row shows " - " instead of an empty line.
        if (htmlFeature.isEmpty()) {
            features = " - ";
        } else {
            StringBuilder featureString = new StringBuilder(htmlFeature);
            // Only the final comma is removed; "Sqm 120, Plot Na.5, " becomes "Sqm 120, Plot Na.5
            // " with its trailing space kept.
            featureString.replace(htmlFeature.lastIndexOf(","), htmlFeature.lastIndexOf(",") + 1, "");
            features = featureString.toString();
        }


        // Only NumberFormatException is caught; a bad timestamp clears the time text of the
        // recycled row.
        try {

            holder.textViewFeatures.setText(Html.fromHtml(features));
            PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
            long time = Long.parseLong(data.get(position).getTime_stamp());
            // The stored stamp is in seconds and Date wants milliseconds; the product is a long,
            // so 1,500,000,000 s becomes 1,500,000,000,000 ms without overflow.
            Date date = new Date((time) * 1000);
            holder.textViewTime.setText(p.format(date));
        } catch (NumberFormatException e) {
            holder.textViewTime.setText("");
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {

        // Counts the caller's list directly, so the caller must notify the adapter after changing
        // it.
        return data.size();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {

        this.mItemClickListener = mItemClickListener;
    }

    public class OrderAdapterViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView textViewHouseType, textViewViewers, textViewCalls, textViewAddress, textViewPrice, textViewRoom,
                textViewUsername, textViewDescription, textViewFeatures, textViewTime;
        ImageView imageViewProfile, imageViewCall, imageViewMore;

        LinearLayout linearLayout1;

        public OrderAdapterViewHolder(View itemView) {
            super(itemView);

            textViewHouseType = (TextView) itemView.findViewById(R.id.txt_house_type);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_house_address);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);
            imageViewCall = (ImageView) itemView.findViewById(R.id.call);
            textViewFeatures = (TextView) itemView.findViewById(R.id.text_view_feature_details);
            textViewTime = (TextView) itemView.findViewById(R.id.text_view_time);
            imageViewMore = (ImageView) itemView.findViewById(R.id.more_dots_icons);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);
            textViewCalls = (TextView) itemView.findViewById(R.id.text_view_calls);
            textViewPrice = (TextView) itemView.findViewById(R.id.price);
            textViewUsername = (TextView) itemView.findViewById(R.id.username_txtView);
            linearLayout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            textViewDescription = (TextView) itemView.findViewById(R.id.text_view_description);

            // Only these seven views report clicks; the house type, viewer, call, description,
            // feature and time views do not.
            imageViewCall.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);
            textViewAddress.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            textViewPrice.setOnClickListener(this);
            textViewUsername.setOnClickListener(this);
            imageViewProfile.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (mItemClickListener != null) {

                // Passes the clicked view, the holder's position and the whole list, with null and
                // 0 as the fixed last arguments.
                mItemClickListener.onItemClick(v, getPosition(), data, null, 0);
            }
        }

    }

    /**
     * Strips existing commas, reverses the digits, inserts a comma after every third and reverses
     * back, then appends " TZS". For "1500000": reversed "0000051" becomes "000,005,1", which
     * reverses to "1,500,000 TZS".
     */
    private String PutCommerInPrice(String sPrice) {
        String convertedPrice = "";
        try {
            String price;
            String price_with_comma = sPrice.toString().replace(",", "");
            String price_reverce = new StringBuilder(price_with_comma).reverse().toString();
            StringBuilder n_price = new StringBuilder();

            n_price.append("");
            for (int i = 1; i <= price_reverce.length(); i++) {

                n_price.append(price_reverce.charAt(i - 1));
                // The i != length test stops a leading comma when the digit count is a multiple of
                // three, so "150000" gives "150,000" and not ",150,000".
                if (i % 3 == 0 && i != price_reverce.length() && i > 0) {
                    n_price.append(",");
                }
            }
            price = n_price.reverse().toString();

            convertedPrice = price;
        } catch (Exception e) {
        }
        return convertedPrice + " TZS";
    }

    /**
     * Picasso shows the landlord placeholder while loading and again on error, then resizes the
     * image to 150x150, centre-crops it and rounds it with CircleTransform. The same ImageView is
     * returned.
     */
    private ImageView setHouseImage(int houseImage, final ImageView imageView, String url) {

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
                .load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(imageView);
        return imageView;
    }

    /**
     * Any catCode above 0 gives the sale label and anything else the rent label; either is
     * followed by a space and the current location.
     */
    private String getHouseType(String catCode) {

        String purpose = context.getString(R.string.for_rent);

        if (Integer.parseInt(catCode) > 0) {
            purpose = context.getString(R.string.for_sell);

        }

        return purpose + " " + location;
    }

    /**
     * Shortens counts of 1000 or more to one decimal and a unit letter; smaller counts are
     * returned unchanged. For "1500", exp = floor(log 1500 / log 1000) = 1, giving "1.5 K", with
     * the decimal separator from the default locale.
     */
    private String withSuffix(String n) {
        if (Long.valueOf(n) < 1000) return "" + n;
        // Exponent is the floor of log base 1000, raised when the value would round up to 1000.0.
        int exp = (int) (Math.log(Long.valueOf(n)) / Math.log(1000));
        // For 999999 the first exp is 1 and 999999/1000 = 999.999 would print as "1000.0 K", so
        // exp rises to 2 and the output is "1.0 M".
        if (Long.valueOf(n) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        // exp 1 picks K, 2 picks M and so on up to 6 for E.
        return String.format("%.1f %c", Long.valueOf(n) / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

}
