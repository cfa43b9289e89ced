/*
 * Binds a list of HouseInformation records to property rows in a RecyclerView and forwards row
 * clicks to a single listener. Each bind builds display text from the record's string fields: a
 * comma-grouped price with a TZS suffix, region and street, a viewer count shortened with a unit
 * letter, a room label, and a comma-joined list of the features whose flag is 1. The adapter holds
 * the caller's list itself, so delete removes from that list, and a caller that edits it calls
 * update to redraw.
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

public class PropertyManagerAdapter extends RecyclerView.Adapter<PropertyManagerAdapter.EmojiViewHolder> {
    Context context;
    HouseInformation current;
    private Uri uri;
    private String platenumber;
    private int draftCode = 0;
    /**
     * Overwritten in the constructor by the list passed in.
     */
    List<HouseInformation> data = Collections.emptyList();
    private LayoutInflater inflater;
    CustomeOnItemClickListener mItemClickListener;

    public PropertyManagerAdapter(Context context, List<HouseInformation> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        // The list is kept by reference, not copied, so row removals here and the caller's own
        // edits act on the same list.
        this.data = data;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_propery_manager, parent, false);
        EmojiViewHolder holder = new EmojiViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        String image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getHouse_id() + "/" + data.get(position).getImage_id() + ".JPG";
        Log.e("url_adapter", image_url);
        setHouseImage(position, holder.imageViewProfile, image_url);

        holder.textViewPriceTag.setText(PutCommerInPrice(data.get(position).getRent()));
        holder.textViewAddress.setText(data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name());
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers()) + " " + context.getString(R.string.view));
        String bed_room;
        // Rooms must be an integer string. Only values above 1 take the plural word, so 0 and 1
        // both get the singular.
        if (Integer.parseInt(data.get(position).getRooms()) > 1) {
            bed_room = "Vyumba " + data.get(position).getRooms();
            holder.textViewRoom.setText(bed_room);
        } else {
            bed_room = "Chumba " + data.get(position).getRooms();
            holder.textViewRoom.setText(bed_room);
        }
        String electricity = "", water = "", toilet = "", sitting_room = "", kitchen = "", dining_room = "", parking = "", gate = "", features_str = "";
        // Each flag field is parsed as an integer, and only the value 1 adds its label followed by
        // ", ". Every flag must parse for binding to complete.
        if (Integer.parseInt(data.get(position).getElectricity()) == 1) {
            electricity = context.getString(R.string.meter_luku) + ", ";
            features_str += electricity;

        }
        if (Integer.parseInt(data.get(position).getWater()) == 1) {
            water = context.getString(R.string.water) + ", ";
            features_str += water;
        }
        if (Integer.parseInt(data.get(position).getToilet()) == 1) {
            toilet = context.getString(R.string.inside_toilet) + ", ";
            features_str += toilet;
        }
        if (Integer.parseInt(data.get(position).getSitting_room()) == 1) {
            sitting_room = context.getString(R.string.sitting_room) + ", ";
            features_str += sitting_room;
        }
        if (Integer.parseInt(data.get(position).getKitchen()) == 1) {
            kitchen = context.getString(R.string.kitchen) + ", ";
            features_str += kitchen;
        }
        if (Integer.parseInt(data.get(position).getDinning_room()) == 1) {
            dining_room = context.getString(R.string.dinning_room) + ", ";
            features_str += dining_room;
        }
        if (Integer.parseInt(data.get(position).getParking()) == 1) {
            parking = context.getString(R.string.parking) + ", ";
            features_str += parking;
        }
        if (Integer.parseInt(data.get(position).getGate()) == 1) {
            gate = context.getString(R.string.gate) + ", ";
            features_str += gate;
        }

        String textHtml;
        // With no features the row shows " - ".
        if (features_str.isEmpty()) {
            textHtml = " - ";
        } else {
            StringBuilder stringBuilder = new StringBuilder(features_str);
            // Only the last comma is removed, and its trailing space stays: "Water, Kitchen, "
            // becomes "Water, Kitchen ".
            stringBuilder.replace(features_str.lastIndexOf(","), features_str.lastIndexOf(",") + 1, "");
            textHtml = stringBuilder.toString();
        }
        holder.textViewFeatures.setText(Html.fromHtml(textHtml));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * position must be a valid index into the shared list; notifyItemRemoved updates just that
     * row.
     */
    public void delete(int position) { //removes the row
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void update() {
        notifyDataSetChanged();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener clickListener) {
        mItemClickListener = clickListener;
    }


    /**
     * Holds one row's views. The price, room, address, image, invite and tenants views and the
     * view button all report clicks to one handler. imageViewImageUpload and imageViewProfile both
     * refer to the ivProfile view.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewPriceTag, textViewFeatures, textViewRoom, textViewAddress;
        ImageView imageViewProfile;
        ImageView imageViewInvite, imageViewTenants, imageViewImageUpload;
        TextView textViewViewers;
        LinearLayout layout1;
        Button btnView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            textViewPriceTag = (TextView) itemView.findViewById(R.id.price);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);
            btnView = (Button) itemView.findViewById(R.id.view_tenant);
            textViewFeatures = (TextView) itemView.findViewById(R.id.text_view_feature_details);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_location_address);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);
            imageViewImageUpload = (ImageView) itemView.findViewById(R.id.ivProfile);
            layout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            imageViewInvite = (ImageView) itemView.findViewById(R.id.invite_image_view);
            imageViewTenants = (ImageView) itemView.findViewById(R.id.tenants_icon);
            btnView.setOnClickListener(this);
            textViewPriceTag.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            textViewAddress.setOnClickListener(this);
            imageViewImageUpload.setOnClickListener(this);
            imageViewInvite.setOnClickListener(this);
            imageViewTenants.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The listener gets the clicked child view, so it can tell which control was
                // tapped. It also gets the row's position and the whole list; the last two
                // arguments are always null and 0.
                mItemClickListener.onItemClick(view, getPosition(), data, null, 0);
            }
        }
    }

    /**
     * Strips any existing commas, reverses the digits, inserts a comma after every third character
     * except at the end, then reverses back. Example: "1500000" reversed is "0000051", grouped
     * "000,005,1", giving "1,500,000 TZS". A null input is caught and yields just " TZS".
     */
    private String PutCommerInPrice(String string) {
        String formated_price = "";
        try {
            string = string.toString().replace(",", "");
            String entered_number = string;

            /* reverse the input string */
            String reverse = new StringBuilder(entered_number).reverse().toString();

            StringBuilder formated_string = new StringBuilder();

            for (int i = 1; i <= reverse.length(); i++) {
                formated_string.append(reverse.charAt(i - 1));

                /* append comma separator after every three digit */
                if (i % 3 == 0 && i != reverse.length() && i > 0) {
                    formated_string.append(",");
                }
            }

            /* reverse the string back */
            formated_price = formated_string.reverse().toString();

        } catch (Exception e) {
        }

        formated_price = formated_price+" TZS";
        return formated_price;
    }

    /**
     * Counts under 1000 are returned unchanged. Otherwise exp is the largest power of 1000 not
     * above the count, so 1500 gives exp 1 and "1.5 K". A value that would round up to 1000.0
     * moves one unit higher: 999999 gives 999.999 at exp 1, which reaches 999.95, so exp becomes 2
     * and the result is "1.0 M". exp is capped at 6, the length of the suffix letters. The decimal
     * separator follows the default locale.
     */
    private String withSuffix(String count) {
        if (Long.valueOf(count) < 1000) return "" + count;
        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;
        return String.format("%.1f %c", Long.valueOf(count) / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    private ImageView setHouseImage(int position, ImageView profileImageViewBackground, String background_img_path) {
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
        // Picasso's centerCrop needs a target size, which resize(150, 150) supplies. The same
        // drawable is shown while loading and on error, and CircleTransform shapes the loaded
        // image.
        Picasso.with(profileImageViewBackground.getContext()).load(Uri.parse(background_img_path)).placeholder(R.mipmap.profile_image_landlord_xxhdpi).transform(new CircleTransform()).error(R.mipmap.profile_image_landlord_xxhdpi).resize(150, 150).centerCrop().into(profileImageViewBackground);
        return profileImageViewBackground;
    }

}
