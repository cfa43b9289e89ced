/*
 * Binds a list of HouseInformation records to RecyclerView rows. Each row shows a round thumbnail,
 * formatted rent, region and street, a shortened viewer count, a room count and a comma-separated
 * list of amenities. The caller's list is held by reference, and delete() and update() notify the
 * RecyclerView after the list changes. Each row's view holder forwards clicks to one listener set
 * through setCustomeOnItemClickListener, passing the whole list so the listener can look up the
 * clicked record. Binding parses several String fields as numbers, so a record with non-numeric
 * counts or flags makes binding throw.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.EmojiViewHolder> {

    private LayoutInflater inflater;
    Context context;
    HouseInformation current;
    private String platenumber;
    private Uri uri;

    /**
     * Null until setCustomeOnItemClickListener runs, so clicks that arrive before that are
     * dropped.
     */
    CustomeOnItemClickListener mItemClickListener;

    private int draftCode = 0;
    List<HouseInformation> data = Collections.emptyList();

    public InviteAdapter(Context context, List<HouseInformation> emojiList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        // Keeps the caller's list itself, not a copy, so delete() removes from the caller's list
        // and other changes appear after update().
        this.data = emojiList;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_invite, parent, false);
        EmojiViewHolder holder = new EmojiViewHolder(view);
        return holder;
    }

    /**
     * This is where you bind data to the ViewHolder
     */
    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {


        // Thumbnail path base/house_id/image_id.JPG, so house 12 with image 5 gives base/12/5.JPG;
        // the extension is always upper-case JPG.
        String imgurl = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+ "/" + data.get(position).getHouse_id() + "/" + data.get(position).getImage_id() + ".JPG";
        Log.e("url_adapter", imgurl);


        setHouseImage(position, holder.imageViewProfile, imgurl);

        holder.textViewPriceTag.setText(PutCommerInPrice(data.get(position).getRent()));
        holder.textViewAddress.setText(data.get(position).getRegion_name()+", "+data.get(position).getStreet_name());

        // withSuffix shortens large counts before the localized view label is appended, so 2300
        // gives 2.3 K followed by the label.
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers())+" "+context.getString(R.string.view));

        // Integer.parseInt throws NumberFormatException for null or non-numeric rooms. Counts
        // above 1 get the first label and all others get the second.
        if (Integer.parseInt(data.get(position).getRooms())>1){
            holder.textViewRoom.setText("Vyumba "+data.get(position).getRooms());
        } else {
            holder.textViewRoom.setText("Chumba "+data.get(position).getRooms());
        }


        // Each flag equal to 1 appends its localized name followed by a comma and a space, in a
        // fixed order from electricity to gate.
        String features = "";
        if (Integer.parseInt(data.get(position).getElectricity()) == 1) {
            features = features + context.getString(R.string.meter_luku) + ", ";
        }

        if (Integer.parseInt(data.get(position).getWater()) == 1) {
            features = features + context.getString(R.string.water) + ", ";
        }

        if (Integer.parseInt(data.get(position).getToilet()) == 1) {
            features = features + context.getString(R.string.inside_toilet) + ", ";
        }

        if (Integer.parseInt(data.get(position).getSitting_room()) == 1) {
            features = features + context.getString(R.string.sitting_room) + ", ";
        }

        if (Integer.parseInt(data.get(position).getKitchen()) == 1) {
            features = features + context.getString(R.string.kitchen) + ", ";
        }

        if (Integer.parseInt(data.get(position).getDinning_room()) == 1) {
            features = features + context.getString(R.string.dinning_room) + ", ";
        }

        if (Integer.parseInt(data.get(position).getParking()) == 1) {
            features = features + context.getString(R.string.parking) + ", ";
        }

        if (Integer.parseInt(data.get(position).getGate()) == 1) {
            features = features + context.getString(R.string.gate) + ", ";
        }

        // No flags gives a lone dash. Otherwise only the final comma is cut and the trailing space
        // stays, so Water, Kitchen, becomes Water, Kitchen followed by a space.
        if (features.isEmpty()) {
            features = " - ";
        } else {
            StringBuilder sb= new StringBuilder(features);
            sb.replace(features.lastIndexOf(","),features.lastIndexOf(",")+1,"");
            features = sb.toString();
        }
        // Html.fromHtml interprets the text as HTML, so markup inside the string resources is
        // rendered rather than shown literally.
        holder.textViewFeatures.setText(Html.fromHtml(features));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewPriceTag;
        TextView textViewRoom;
        Button btnAddTenant;
        TextView textViewFeatures;
        TextView textViewAddress;
        TextView textViewViewers;
        ImageView imageViewImageUpload;
        LinearLayout layout1;
        ImageView imageViewProfile;
        ImageView imageViewInvite;
        ImageView imageViewMore;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            textViewPriceTag = (TextView) itemView.findViewById(R.id.price);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);
            btnAddTenant = (Button) itemView.findViewById(R.id.add_tenant);
            textViewFeatures = (TextView) itemView.findViewById(R.id.text_view_feature_details);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_location_address);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);
            imageViewImageUpload = (ImageView) itemView.findViewById(R.id.ivProfile);
            layout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            // Uses the same id as imageViewImageUpload, so both fields point at the one thumbnail
            // view that setHouseImage fills.
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            imageViewInvite = (ImageView) itemView.findViewById(R.id.invite_image_view);
            imageViewMore = (ImageView) itemView.findViewById(R.id.more_dots_icons);


            // Eight views register this holder; textViewFeatures and textViewViewers do not, so
            // tapping those two does nothing here.
            btnAddTenant.setOnClickListener(this);
            textViewPriceTag.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            textViewAddress.setOnClickListener(this);
            imageViewImageUpload.setOnClickListener(this);
            layout1.setOnClickListener(this);
            imageViewInvite.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);


        }


        @Override
        public void onClick(View view) {
            // Sends the clicked view, the holder's position, the whole list, null and 0, so the
            // listener must work out which view was tapped from the view it receives.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view,
                        getPosition(), data, null, 0);
            }
        }


    }

    /**
     * Removes from the list held by reference and notifies just that row so the RecyclerView can
     * animate it; an out-of-range position makes List.remove throw IndexOutOfBoundsException.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void update() {
        notifyDataSetChanged();
    }

    public void setCustomeOnItemClickListener(
            final CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Strips commas, reverses the text, puts a comma after every third character except the last,
     * then reverses back. For example, 1250000 reverses to 0000521, is grouped as 000,052,1 and is
     * restored as 1,250,000, giving 1,250,000 TZS. A null price throws inside the try and the
     * exception is swallowed, so the result is just a space and TZS.
     */
    private String PutCommerInPrice(String price) {

        String formattedString = "";
        try {
            formattedString = price.toString().replace(",", "");
            formattedString = new StringBuilder(formattedString).reverse().toString();// To reverse the
            // string
            StringBuilder reverseContainer = new StringBuilder();
            for (int i = 1; i <= formattedString.length(); i++) {
                reverseContainer.append(formattedString.charAt(i - 1));
                if (i % 3 == 0 && i != formattedString.length() && i > 0) {
                    reverseContainer.append(",");
                }
            }
            formattedString = reverseContainer.reverse().toString();// To reverse the order again
        } catch (Exception e) {
        }

        return formattedString + " " + "TZS";
    }

    /**
     * Below 1000 returns the text unchanged. Otherwise exp is the floor of log base 1000 of the
     * input, which picks K, M, G, T, P or E, and the value is shown with one decimal: 1500 gives
     * exp 1 and 1.5 K. Long.valueOf throws NumberFormatException on non-numeric text.
     */
    private String withSuffix(String number) {

        String suffixString = "";

        long input = Long.valueOf(number);

        if (input < 1000) {
            return "" + number;
        }

        int exp = (int) (Math.log(input) / Math.log(1000));
        // Moves up one unit when the value would round to 1000.0. For example, 999960 gives 999.96
        // with exp 1, so exp becomes 2 and the result is 1.0 M instead of 1000.0 K.
        if (input / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        suffixString = String.format("%.1f %c", input / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
        return suffixString;
    }

    private ImageView setHouseImage(int position, ImageView profile_image_view, String imgurl) {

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

        // Picasso loads the URL asynchronously into the view. The profile_image_landlord_xxhdpi
        // mipmap shows while loading and on failure, the image is resized and center-cropped to
        // 150 by 150 pixels, and CircleTransform is applied.
        Picasso.with(profile_image_view.getContext())
                .load(Uri.parse(imgurl))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(profile_image_view);


        return profile_image_view;
    }


}
