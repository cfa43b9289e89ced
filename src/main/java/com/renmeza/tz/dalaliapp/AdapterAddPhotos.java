/*
 * Binds a list of HouseInformation items to a RecyclerView of small photo tiles. Each bound row
 * reads its item's image URL, treats it as a local file path, and has Picasso load it into the
 * row's image as a 150x150 circular, center-cropped thumbnail, with a gray house drawable while
 * loading or on error. Taps on a row's line1 layout go to the listener set through
 * setCustomeOnItemClickListener, along with the row position and the whole data list.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AdapterAddPhotos extends RecyclerView.Adapter<AdapterAddPhotos.SuggestionViewHolder>{

    private List<HouseInformation> data;
    Context context;

    public AdapterAddPhotos(List<HouseInformation> data, Context context){
        this.data = data;
        this.context = context;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_list_item_photo_add,viewGroup,false);
        SuggestionViewHolder realestatesViewHolder = new SuggestionViewHolder(view);
        return realestatesViewHolder;
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder verticalSearchViewHolder, int i) {
        // The value is used as a file path, not a network address; setImage wraps it in a File
        // before loading.
        String imageUrl = data.get(i).getImageUrl();
        setImage(verticalSearchViewHolder.imageView, imageUrl);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;
        LinearLayout layout;
        TextView txtviewPrice;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.idProductImage);
            txtviewPrice = (TextView)itemView.findViewById(R.id.idProductPrice);
            layout = (LinearLayout)itemView.findViewById(R.id.line1);
            // Only the line1 layout gets the click handler, so taps elsewhere in the row are not
            // reported.
            layout.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are dropped; the field is read at tap time, so
            // the listener can be set after rows exist.
            if(mItemClickListener!=null){
                // For this adapter the last two arguments are always null and 0.
                mItemClickListener.onItemClick(v, getPosition(), data, null,0);
            }

        }
    }
    CustomeOnItemClickListener mItemClickListener;
    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Picasso's centerCrop needs the target size from resize, so the two calls go together;
     * loading is asynchronous and the same view is returned at once.
     */
    private ImageView setImage(ImageView imageView, String imageUrl){
        final File file = new File(imageUrl);
        Picasso.with(imageView.getContext())
                .load(file)
                .placeholder(R.drawable.house_gray)
                .transform(new CircleTransform())
                .error(R.drawable.house_gray)
                .resize(150, 150)
                .centerCrop()
                .into(imageView);

        return imageView;
    }

    /**
     * Strips existing commas, reverses the digits, inserts a comma after every third one except at
     * the end, then reverses back: "1234567" becomes "7654321", then "765,432,1", then
     * "1,234,567", returned as "Tsh 1,234,567". A null input throws inside the try, so the result
     * is just "Tsh ".
     */
    private String putCommer(String num){
        String strResult="";
        try {
            num = num.toString();
            num = num.replace(",","");
            String str = new StringBuilder(num).reverse().toString();
            StringBuilder newStr = new StringBuilder();
            for (int i=1;i<=str.length();i++){
                newStr.append(str.charAt(i-1));
                if(i%3 == 0 && i!=str.length() && i>0){
                    newStr.append(",");
                }
            }
            strResult = newStr.reverse().toString();
        }catch (Exception e){}

        strResult = "Tsh " + strResult;
        return strResult;
    }
}
