/*
 * Binds each HouseInformation in the given list to one row. Picasso fetches the photo from a path
 * built from the house and image ids, and the price, room, feature, address and viewer texts are
 * built on the spot from the house's string fields. Two private helpers format the numbers. Every
 * holder sends its taps to the one listener kept by the adapter, which may be set or replaced at
 * any time.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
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

import java.util.Collections;
import java.util.List;

/**
 * Rows of the houses on a dalali's profile page (row_invite without its tenant and invite
 * buttons): thumbnail, price, rooms, features, address and views. Taps on the price, rooms,
 * address, thumbnail, image area and menu dots go to the listener with the row position and the
 * whole list.
 */
public class BioAdapter extends RecyclerView.Adapter<BioAdapter.BioViewHolder> {

    private LayoutInflater inflater;
    Context context;
    CustomeOnItemClickListener mItemClickListener;
    /**
     * Starts as an empty list and is then replaced by the constructor's list, so getItemCount
     * follows whatever that list holds when the RecyclerView asks.
     */
    List<HouseInformation> data = Collections.emptyList();

    /**
     * The list is kept, not copied. country_ISO is taken as AdapterHouse takes it; these rows show
     * no post time to word with it.
     */
    public BioAdapter(Context context, List<HouseInformation> data, String country_ISO) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public BioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_invite, parent, false);
        return new BioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BioViewHolder holder, int position) {
        HouseInformation house = data.get(position);

        // E.g. house 12 with image 3 gives the thumbnail base address followed by /12/3.JPG; the
        // extension is upper case as written.
        String imgurl = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + house.getHouse_id() + "/" + house.getImage_id() + ".JPG";
        // Picasso shows the placeholder while loading and the same picture on failure, and resizes
        // to 150 by 150 with a centre crop before the circle transformation runs.
        Picasso.with(holder.imageViewProfile.getContext())
                .load(Uri.parse(imgurl))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(holder.imageViewProfile);

        holder.textViewPriceTag.setText(PutCommerInPrice(house.getRent()));
        holder.textViewAddress.setText(house.getRegion_name() + ", " + house.getStreet_name());
        holder.textViewViewers.setText(withSuffix(house.getNo_of_viwers()) + " " + context.getString(R.string.view));

        // Rooms, like the feature flags below, is a numeric string parsed with Integer.parseInt,
        // so a value that is not a whole number throws during binding; more than one room picks
        // the first label, one or fewer the second.
        if (Integer.parseInt(house.getRooms()) > 1) {
            holder.textViewRoom.setText("Vyumba " + house.getRooms());
        } else {
            holder.textViewRoom.setText("Chumba " + house.getRooms());
        }

        // Each feature whose flag parses to exactly 1 adds its label and a comma-space; any other
        // value, such as 0 or 2, leaves it out.
        String features = "";
        if (Integer.parseInt(house.getElectricity()) == 1) {
            features = features + context.getString(R.string.meter_luku) + ", ";
        }
        if (Integer.parseInt(house.getWater()) == 1) {
            features = features + context.getString(R.string.water) + ", ";
        }
        if (Integer.parseInt(house.getToilet()) == 1) {
            features = features + context.getString(R.string.inside_toilet) + ", ";
        }
        if (Integer.parseInt(house.getSitting_room()) == 1) {
            features = features + context.getString(R.string.sitting_room) + ", ";
        }
        if (Integer.parseInt(house.getKitchen()) == 1) {
            features = features + context.getString(R.string.kitchen) + ", ";
        }
        if (Integer.parseInt(house.getDinning_room()) == 1) {
            features = features + context.getString(R.string.dinning_room) + ", ";
        }
        if (Integer.parseInt(house.getParking()) == 1) {
            features = features + context.getString(R.string.parking) + ", ";
        }
        if (Integer.parseInt(house.getGate()) == 1) {
            features = features + context.getString(R.string.gate) + ", ";
        }
        // With no features a dash is shown; otherwise the text is cut at the last comma, so labels
        // A and B give "A, B, " and then "A, B".
        if (features.isEmpty()) {
            features = " - ";
        } else {
            features = features.substring(0, features.lastIndexOf(","));
        }
        holder.textViewFeatures.setText(Html.fromHtml(features));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class BioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewPriceTag;
        TextView textViewRoom;
        TextView textViewFeatures;
        TextView textViewAddress;
        TextView textViewViewers;
        LinearLayout layout1;
        ImageView imageViewProfile;
        ImageView imageViewMore;

        public BioViewHolder(View itemView) {
            super(itemView);

            textViewPriceTag = (TextView) itemView.findViewById(R.id.price);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);
            textViewFeatures = (TextView) itemView.findViewById(R.id.text_view_feature_details);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_location_address);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);
            layout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            imageViewMore = (ImageView) itemView.findViewById(R.id.more_dots_icons);

            // A visitor can neither add tenants nor invite here.
            itemView.findViewById(R.id.add_tenant).setVisibility(View.GONE);
            itemView.findViewById(R.id.invite_image_view).setVisibility(View.GONE);

            // Only these six views report taps; the listener can tell them apart by the view it
            // receives.
            textViewPriceTag.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            textViewAddress.setOnClickListener(this);
            imageViewProfile.setOnClickListener(this);
            layout1.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before layout, and it is passed on as it is, together with the whole
                // list so the listener looks up the item itself.
                mItemClickListener.onItemClick(view, getAdapterPosition(), data, null, 0);
            }
        }
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * "1500000" gives "1,500,000 TZS"; commas already in the price are dropped first.
     */
    private String PutCommerInPrice(String price) {
        String formattedString = "";
        try {
            String digits = new StringBuilder(price.replace(",", "")).reverse().toString();
            StringBuilder reverseContainer = new StringBuilder();
            // Digits are walked reversed so a comma goes after every third from the right, and i
            // != length keeps one off the front: "150000" reversed is "000051", becomes "000,051",
            // and reverses back to "150,000".
            for (int i = 1; i <= digits.length(); i++) {
                reverseContainer.append(digits.charAt(i - 1));
                if (i % 3 == 0 && i != digits.length()) {
                    reverseContainer.append(",");
                }
            }
            formattedString = reverseContainer.reverse().toString();
        } catch (Exception e) {
        }
        // A null price throws inside the try, leaving formattedString empty, so the result is just
        // " TZS".
        return formattedString + " " + "TZS";
    }

    /**
     * 999 gives "999", 1500 gives "1.5 K", 2500000 gives "2.5 M".
     */
    private String withSuffix(String number) {
        // Long.valueOf throws for a null or non-numeric count; values under 1000 are returned as
        // the original string.
        long input = Long.valueOf(number);
        if (input < 1000) {
            return "" + number;
        }
        // exp counts whole powers of 1000 from the logarithm; the next line raises it when one
        // decimal would round to 1000.0, e.g. 999950 gives exp 1 and 999.95, so exp becomes 2 and
        // the result "1.0 M".
        int exp = (int) (Math.log(input) / Math.log(1000));
        if (input / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        // The suffix letter is taken at exp - 1 in KMGTPE, which is why exp is kept between 1 and
        // 6.
        return String.format("%.1f %c", input / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }
}
