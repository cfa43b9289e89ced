/*
 * Shows suggested houses in horizontal_list_item rows, each with a circular thumbnail and the rent
 * formatted as "Tsh" plus comma-grouped digits. The adapter reads the HouseInformation list given
 * to the constructor directly, with no copy. A tap on a row's container goes to a
 * CustomeOnItemClickListener with the view, the position and the whole list.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterSuggestion extends RecyclerView.Adapter<AdapterSuggestion.SuggestionViewHolder> {

    private List<HouseInformation> data;
    CustomeOnItemClickListener mItemClickListener;
    Context context;

    public AdapterSuggestion(List<HouseInformation> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_item,parent,false);

        SuggestionViewHolder holder=new SuggestionViewHolder(itemView);

        return holder;
    }





    @Override
    public void onBindViewHolder(final SuggestionViewHolder holder, final int position) {


        // The path is the base URL, a slash, the house id, a slash, and then the image id with a
        // ".JPG" extension.
        String image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getHouse_id() + "/" + data.get(position).getImage_id()+".JPG";

            /*
            *Load default cover  images  as suggest
             */
        setImage(holder.imageView,image_url);


         // The rent string is grouped in threes, so "350000" shows as "Tsh 350,000".
         holder.txtviewPrice.setText(putCommer(data.get(position).getRent()));


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;

        LinearLayout layout;

        TextView txtviewPrice;


        public SuggestionViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.idProductImage);
            txtviewPrice = (TextView) view.findViewById(R.id.idProductPrice);
            layout = (LinearLayout)view.findViewById(R.id.line1);


            layout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v)
        {
            if(mItemClickListener!=null)
            {
                // The list and the position are passed so the listener can open the tapped house.
                // The null and 0 arguments are fixed here.
                mItemClickListener.onItemClick(v,getPosition(),data,null,0);
            }


        }
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener)
    {
        this.mItemClickListener=mItemClickListener;
    }



    /**
     * Removes existing commas, reverses the string, adds a comma after every third character
     * except the last, and reverses back. Any exception, such as a null rent, yields "Tsh "
     * followed by nothing.
     */
    private String  putCommer(String pay)
    {
        StringBuilder x1;
        String result="";
        try{
            String pr=pay.toString();

            String newString = pr.replace(",", "");

            String sup=new StringBuilder(newString).reverse().toString();

            x1 = new StringBuilder();
            for (int k = 1; k <= sup.length(); k++) {
                x1.append(sup.charAt(k - 1));
                if (k % 3 == 0 && k!=sup.length() && k>0) {
                    x1.append(",");
                }
            }
            result=x1.reverse().toString();

        }catch(Exception e){}

        return "Tsh "+result;
    }




    /**
     * Loads the thumbnail asynchronously into the view at 150 by 150, center-cropped and made
     * circular, with the gray house image shown while loading and on error. The same view is
     * returned.
     */
    private ImageView setImage(ImageView imageView, String url){
        Uri thumbnail = Uri.parse(url);


        Picasso.with(imageView.getContext()).load(thumbnail).placeholder(R.drawable.house_gray)
                .transform(new CircleTransform())
                .error(R.drawable.house_gray)//error picture
                .resize(150,150)
                .centerCrop().into(imageView);


        return imageView;


    }




}
