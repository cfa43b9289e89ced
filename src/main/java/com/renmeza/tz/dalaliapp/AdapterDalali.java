/*
 * Lists Dalaliz records in a RecyclerView with a username filter. The constructor copies the given
 * list into filterList; filter rebuilds filterList from data and sets the filtering flag, and
 * getItemCount, onBindViewHolder and the click handler each use filterList when it has items and
 * data otherwise. Each row loads a circular profile thumbnail from a URL built from the profile
 * thumbnail base URL, the user id and the image id. Taps on the call icon or the row layout go to
 * the listener set through CustomDalaliOnItemClickListener, with the list currently shown.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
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

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterDalali extends RecyclerView.Adapter<AdapterDalali.DalaliViewHolder> {

    /**
     * Full list as given to the constructor; filter reads from it and never changes it.
     */
    List<Dalaliz> data = Collections.emptyList();
    List<Dalaliz> filterList = Collections.emptyList();
    /**
     * True while non-empty filter text is applied, so getItemCount can report zero rows when
     * nothing matches instead of falling back to data.
     */
    boolean filtering;
    private LayoutInflater inflater;
    Context context;

    public AdapterDalali(Context context, List<Dalaliz> data){
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;

        // A separate ArrayList, so clearing filterList in filter never empties data even when both
        // would otherwise be the same list.
        filterList = new ArrayList<>();
        filterList.addAll(data);
    }
    @Override
    public DalaliViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custome_row_dalali,parent,false);
        DalaliViewHolder holder = new DalaliViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DalaliViewHolder holder, int position) {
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

        // Same choice as getItemCount makes, so the position indexes the list whose size was
        // reported.
        List<Dalaliz> shown = filterList.size()>0 ? filterList : data;
        String dalaliId =  shown.get(position).getUser_id();
        String image_id = shown.get(position).getImage_id();
        // With user id "12" and image id "abc" this gives base + "/12/abc.JPG"; the extension is
        // always upper-case.
        String url = Urls.IMAGE_PROFILE_THUMBNAIL_URL + "/" + dalaliId + "/" + image_id + ".JPG";
        Log.e("url_adapter", url);
        setHouseImage(position, holder.profileImage, url);

        // When filterList has items, the row shows filterList, else data.
        if(filterList.size()>0){
            String username = filterList.get(position).getUsername();
            // Any exception stops the remaining setText calls for this row and only prints a stack
            // trace.
            try{
                // Capitalises only the first letter of the username. An empty or null username
                // is shown as empty text.
                holder.txtViewUsername.setText(TextUtils.isEmpty(username) ? "" : username.substring(0, 1).toUpperCase() + username.substring(1));
                holder.textViewPhoneNumber.setText(filterList.get(position).getPhone_number());
                holder.textViewHouseCount.setText(filterList.get(position).getNo_of_house());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            String username = data.get(position).getUsername();
            try{
                holder.txtViewUsername.setText(TextUtils.isEmpty(username) ? "" : username.substring(0, 1).toUpperCase() + username.substring(1));
                holder.textViewPhoneNumber.setText(data.get(position).getPhone_number());
                holder.textViewHouseCount.setText(data.get(position).getNo_of_house());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        // An empty filterList means "show everything" unless a filter is typed.
        if(filtering || filterList.size()!=0){
            return filterList.size();
        }
        return data.size();
    }
    CustomDalaliOnItemClickListener mItemClickListener;
    public void CustomDalaliOnItemClickListener(CustomDalaliOnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }
    class DalaliViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtViewUsername;
        TextView textViewPhoneNumber;
        TextView textViewHouseCount;
        ImageView profileImage;
        ImageView imageCall;
        LinearLayout linearLayout;

        public DalaliViewHolder(View itemView) {
            super(itemView);
            txtViewUsername = (TextView)itemView.findViewById(R.id.dalali_username_textview);
            textViewHouseCount = (TextView)itemView.findViewById(R.id.text_view_total_house);
            profileImage = (ImageView)itemView.findViewById(R.id.profile_icon_dalali);
            imageCall = (ImageView)itemView.findViewById(R.id.image_view_call_dalali);
            textViewPhoneNumber = (TextView)itemView.findViewById(R.id.dalali_phone_number);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.line1);

            imageCall.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mItemClickListener!=null){
                // Passes the list the row was bound from, so the position indexes that list.
                mItemClickListener.onItemClick(v, getPosition(),filterList.size()>0 ? filterList : data);

            }
        }
    }


    /**
     * Distance is read as kilometres. Below 1 it becomes whole metres rounded up, so "0.2345"
     * gives 234.5 and then "235 m"; otherwise one decimal rounded up, so "2.34" gives "2.4 km".
     * Non-numeric text throws NumberFormatException to the caller.
     */
    private String MeterConvertion(String distance){
        String str = "";
        if(Double.parseDouble(distance)<1){
            DecimalFormat df2 = new DecimalFormat("#");
            df2.setRoundingMode(RoundingMode.CEILING);
            double results = Double.valueOf(distance)*1000;
            str = df2.format(results) + " m";// In meter
        }else {
            DecimalFormat df2 = new DecimalFormat("#.#");
            df2.setRoundingMode(RoundingMode.CEILING);
            double results = Double.valueOf(distance);
            str = df2.format(results) + " km";//in KM
        }
        return str;
    }

    /**
     * Rebuilds filterList and redraws the list, on the calling (UI) thread.
     */
    public void filter(final CharSequence text){
                // Cleared first, because matches are then added one by one.
                filterList.clear();
                filtering = !TextUtils.isEmpty(text);

                if (TextUtils.isEmpty(text)){
                    filterList.addAll(filterList);
                } else{

                    for (int i = 0; i < data.size(); i++){
                        // contains is a case-sensitive substring test, so "ju" matches "juma" but
                        // not "Juma"; a null username throws NullPointerException.
                        if (data.get(i).getUsername().contains(text)){
                            filterList.add(data.get(i));
                        }
                    }
                }

                // A full redraw is used because the number of rows can change.
                notifyDataSetChanged();
    }

    /**
     * Loads the URL as a 150x150 circular, center-cropped image, with the landlord profile
     * drawable both while loading and on error.
     */
    private ImageView setHouseImage(int position, ImageView imageView, String url) {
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
}
