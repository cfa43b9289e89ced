/*
 * A RecyclerView adapter for request rows that can be swiped away and put back. Each bound row
 * gets a Picasso-loaded round thumbnail built from the item's house and image ids. Its text views
 * get fixed sample strings from resources rather than item fields. removeItem, delete and
 * restoreItem change the caller's list in place and send per-item notifications, so RecyclerView
 * animates each change. EmojiViewHolder exposes the foreground and background layouts that
 * RecyclerItemTouchHelper moves during a swipe.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.EmojiViewHolder> {
    private LayoutInflater inflater;
    HouseInformation current;
    private int draftCode = 0;
    CustomeOnItemClickListener mItemClickListener;
    List<HouseInformation> data = Collections.emptyList();
    Context context;

    private Uri uri;
    private String  platenumber;

    public RequestAdapter(Context context, List<HouseInformation> data) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = new ArrayList<HouseInformation>();
        // Keeps the caller's list itself, so removeItem, delete and restoreItem only work if that
        // list supports remove and add.
        this.data = data;

    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_request, parent, false);
        EmojiViewHolder holder = new EmojiViewHolder(view);
        return holder;

    }



    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        // Builds the URL the same way as RecentPostsAdapter: base + "/" + house id + "/" + image
        // id + ".JPG".
        String url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getHouse_id() + "/" + data.get(position).getImage_id() + ".JPG";
        setHouseImage(position, holder.imageViewProfile, url);
        // These three texts come from sample string resources and are the same for every row.
        holder.textViewPriceTag.setText(context.getString(R.string.username_sample));
        holder.textViewRoom.setText(context.getString(R.string.req_desc_sample));
        holder.textViewTime.setText(context.getString(R.string.time_sample));

    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public void delete(int position) {

        // Does the same as removeItem: drop the entry, then animate only that row.
        data.remove(position);
        notifyItemRemoved(position);
    }


    public void update() {
        // Rebinds every row without item animations; use it after bulk changes to the shared list.
        notifyDataSetChanged();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView textViewPriceTag, textViewRoom, textViewAddress, textViewTime, textViewViewers;
        LinearLayout layout1;
        ImageView imageViewProfile;
        /**
         * Public so RecyclerItemTouchHelper can move the foreground while the background stays
         * behind it.
         */
        public RelativeLayout viewBackground, viewForeground;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            textViewPriceTag = (TextView) itemView.findViewById(R.id.price);
            textViewRoom = (TextView) itemView.findViewById(R.id.room);
            textViewTime = (TextView) itemView.findViewById(R.id.text_view_time);
            textViewAddress = (TextView) itemView.findViewById(R.id.text_view_location_address);
            textViewViewers = (TextView) itemView.findViewById(R.id.text_view_viwers);
            layout1 = (LinearLayout) itemView.findViewById(R.id.ivLayout1);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            viewBackground = (RelativeLayout) itemView.findViewById(R.id.view_background);
            viewForeground = (RelativeLayout) itemView.findViewById(R.id.view_foreground);

            // Only the price tag, room text and thumbnail container report clicks.
            textViewPriceTag.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            layout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Passes the clicked view, the holder's position and the whole list, with null and
                // 0 as the fixed last arguments.
                mItemClickListener.onItemClick(v, getPosition(), data, null, 0);
            }

        }

    }




    /**
     * Same Picasso request as RecentPostsAdapter: a landlord placeholder while loading and on
     * error, resized to 150x150, centre-cropped and made round by CircleTransform.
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
     * The position must be between 0 and size-1, or the list's remove throws before any
     * notification is sent. Together with restoreItem it allows a swipe to be undone.
     */
    public void removeItem(int position) {
        data.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    /**
     * Accepts positions from 0 to size inclusive; reinserting at the index removeItem used puts
     * the item back in its old slot.
     */
    public void restoreItem(HouseInformation item, int position) {
        data.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

}
