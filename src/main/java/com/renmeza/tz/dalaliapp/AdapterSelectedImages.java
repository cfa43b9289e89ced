/*
 * Shows the images the user has chosen, each with an editable caption and a delete icon, from a
 * list of ImageInfo that the caller also holds. Every caption keystroke is stored straight into
 * the matching ImageInfo, so the list always carries the current captions. Delete taps go to a
 * CustomImageOnItemClickListener with the tapped view, the position and the list, and that
 * listener is expected to remove the entry and notify.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class AdapterSelectedImages extends RecyclerView.Adapter<AdapterSelectedImages.MyViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    CustomImageOnItemClickListener mItemClickListener;
    private ArrayList<ImageInfo> imageInfos;



    // data is passed into the constructor
    public AdapterSelectedImages(Context context, ArrayList<ImageInfo> data) {
        this.mContext = context;
        // Not copied: captions typed here are visible to the caller through the same list.
        this.imageInfos = data;
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_image_selected, parent, false);
        return new MyViewHolder(view);
    }

    // binds the image and its description to each row
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {



        // Loads the ImageInfo thumbnail URL with Picasso, cropped to 180 by 180 with no circular
        // shape.
        setHouseImage(position,holder.imageView);
        // Edits are written back to imageInfos by the holder's watcher, so a rebind shows what
        // the user typed.
        holder.editTextDescription.setText(imageInfos.get(position).getDescription());

    }


    @Override
    public int getItemCount() {
        return imageInfos.size();
    }

    // stores and recycles views as they are scrolled off screen
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        EditText editTextDescription;
        private ImageView imageViewDeletebtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.imageShare);
             editTextDescription=(EditText)itemView.findViewById(R.id.caption);
             imageViewDeletebtn=(ImageView)itemView.findViewById(R.id.image_delete_icon);
            imageViewDeletebtn.setOnClickListener(this);
            // Added once per holder, so the watcher follows whichever row the holder is bound to
            // at the moment the text changes.
            editTextDescription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // NO_POSITION means the holder is not tied to a row, for example after its
                    // item was removed. Writing then would use index -1.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        imageInfos.get(getAdapterPosition()).setDescription(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        }



        @Override
        public void onClick(View v) {

            if(mItemClickListener!=null)
            {
                // Passes the position at tap time together with the list, so the listener can
                // remove the right ImageInfo.
                mItemClickListener.onItemClick(v,getPosition(),imageInfos);
            }

        }
    }







    public void setCustomeOnItemClickListener(CustomImageOnItemClickListener mItemClickListener)
    {
        this.mItemClickListener=mItemClickListener;
    }


    private ImageView setHouseImage(int position, ImageView imageView){

        Transformation blurTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap blurred = Blur.fastblur( mContext, source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };


        // The placeholder and the error image are both grid_bg, so a failed load looks the same as
        // one still in progress.
        Picasso.with(mContext).load(imageInfos.get(position).getThumbnail_image_url()).placeholder(R.mipmap.grid_bg)
                .error(R.mipmap.grid_bg)//error picture
                .resize(180,180)
                .centerCrop().into(imageView);


        return imageView;


    }




}
