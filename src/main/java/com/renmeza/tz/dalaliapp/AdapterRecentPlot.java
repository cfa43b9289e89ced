/*
 * Binds a list of PlotInformation records to row_list_plot rows in a RecyclerView. Each row shows
 * a circular thumbnail, the seller name, region and street, a comma-grouped price, a shortened
 * viewer count, a feature summary and a relative posting time. Binding the last row calls
 * onBottomReachedListener so the host can load more rows; that call has no null check, so the
 * listener must be set before the last row is bound. Taps on the row's child views all go to one
 * CustomeOnItemClickListener, which gets the tapped view, the row position and the whole list.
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

public class AdapterRecentPlot  extends RecyclerView.Adapter<AdapterRecentPlot.EmojiViewHolder> {
    private LayoutInflater inflater;
    private Uri uri;

    List<PlotInformation> data = Collections.emptyList();
    private String platenumber;
    CustomeOnItemClickListener mItemClickListener;
    Context context;
    private int draftCode = 0;

    HouseInformation current;
    private String country_ISO;

    public AdapterRecentPlot(Context context, List<PlotInformation> data,String country_ISO)
    {

        this.context=context;

        inflater= LayoutInflater.from(context);
        this.country_ISO=country_ISO;
        this.data=new ArrayList<>();
        // The ArrayList made on the line before is discarded, and the adapter keeps the caller's
        // own list. Rows the caller adds show after update(), and delete() removes from the
        // caller's list, so that list must support remove.
        this.data=data;


    }

    @Override
    public  EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_list_plot, parent, false);

        EmojiViewHolder holder=new  EmojiViewHolder(view);


        return holder;

    }
    @Override
    public void onBindViewHolder( EmojiViewHolder holder, final int position) {
        // This runs each time the final row is bound, including when the user scrolls back to it,
        // so the listener can get the same position more than once.
        if(position==(data.size()-1))
        {
            onBottomReachedListener.onBottomReached(position);
        }

        // The thumbnail path is the base URL, the plot id, a slash, and then the image id with a
        // ".JPG" extension.
        String image_url = Urls.GET_THUMBNAIL_PLOT + data.get(position).getPlot_id() + "/" + data.get(position).getPlot_img_id() + ".JPG";



          setHouseImage(position,holder.imageViewProfile,image_url);

        String plot = data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name() ;

        holder.textViewUsername.setText(data.get(position).getUsername());
        holder.textViewAddress.setText("Kiwanja kinauzwa " + plot);

        holder.textViewPriceTag.setText("Bei "+ PutCommerInPrice(data.get(position).getPlot_price()));
        holder.textViewViewers.setText(withSuffix(data.get(position).getNo_of_viwers())+" "+ context.getString(R.string.view));

        holder.textViewDescription.setText(data.get(position).getDescription());
        // Features are gathered as "label value, " pieces in a fixed order: area, plot number,
        // block number, then the three flags.
        String rooms="";
        if(!data.get(position).getPlot_sqm().isEmpty())
        {
            rooms=rooms+"Sqm "+data.get(position).getPlot_sqm()+", ";
        }
        if(!data.get(position).getPlot_number().isEmpty())
        {
            rooms=rooms+"Plot Na."+data.get(position).getPlot_number()+", ";
        }

        if(!data.get(position).getPlot_block_number().isEmpty())
        {
            rooms=rooms+"Block Na."+data.get(position).getPlot_block_number()+", ";
        }


        // Each flag string must parse as an integer, and only the value 1 adds its label. A
        // non-numeric value throws here, outside the try block below.
        if(Integer.parseInt(data.get(position).getPlot_hati())==1)
        {
            rooms=rooms+""+context.getString(R.string.hati)+", ";
        }
        if(Integer.parseInt(data.get(position).getPlot_measured())==1)
        {
            rooms=rooms+""+context.getString(R.string.measured)+", ";
        }

        if(Integer.parseInt(data.get(position).getPlot_document())==1)
        {
            rooms=rooms+""+context.getString(R.string.other_documents)+", ";
        }



        // Only the last comma is removed, so "Sqm 500, Plot Na.12, " becomes "Sqm 500, Plot Na.12
        // ". With no features the row shows " - ".
        String pp="";
        if(rooms.isEmpty())
        {
            pp=" - ";
        }
        else{

            StringBuilder tx=new StringBuilder(rooms);
            tx.replace(rooms.lastIndexOf(","), rooms.lastIndexOf(",")+1,"");
            pp=tx.toString();
        }

        holder.textViewFeatures.setText(Html.fromHtml(pp));

        try {

            // The view is made visible first because a recycled holder may still be hidden from an
            // earlier row whose timestamp failed to parse.
            holder.textViewTime.setVisibility(View.VISIBLE);
            // The relative time is worded for the device language combined with the country code
            // given to the constructor.
            PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
            long time= Long.parseLong(data.get(position).getTime_stamp());

            long epoch=time;
            // The stored timestamp is in seconds, and Date takes milliseconds, hence the factor of
            // 1000.
            Date date = new Date(epoch*1000L);
            String pret=p.format(date);
            holder.textViewTime.setText(pret);
        }


        catch (NumberFormatException e) {

            // A timestamp that is not a whole number hides the time view instead of failing the
            // bind.
            e.printStackTrace();
            holder.textViewTime.setVisibility(View.GONE);
        }




    }


    @Override
    public int getItemCount() {
        return data.size();
    }








    /**
     * Looks up every row view once when the holder is created. Seven of those views get this
     * holder as their click listener.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageViewProfile;
        TextView textViewUsername,textViewAddress,textViewViewers,textViewTime,textViewDescription,textViewFeatures,textViewPriceTag,textViewRoom,textViewBlockNumber,textViewPlotNumber;
        ImageView imageViewCall,imageViewMore;
        LinearLayout layout1;



        public EmojiViewHolder(View itemView) {
            super(itemView);

            textViewPriceTag=(TextView)itemView.findViewById(R.id.price);
            textViewRoom=(TextView)itemView.findViewById(R.id.room);

            textViewUsername=(TextView)itemView.findViewById(R.id.text_view_dalali);
            textViewAddress=(TextView)itemView.findViewById(R.id.text_view_address);
            textViewFeatures=(TextView)itemView.findViewById(R.id.text_view_feature_details);
            textViewViewers=(TextView)itemView.findViewById(R.id.text_view_viwers);

            layout1=(LinearLayout)itemView.findViewById(R.id.ivLayout1);
            imageViewProfile=(ImageView)itemView.findViewById(R.id.ivProfile);
            imageViewMore=(ImageView)itemView.findViewById(R.id.more_dots_icons);

            textViewPlotNumber=(TextView)itemView.findViewById(R.id.plot_number);
            textViewBlockNumber=(TextView)itemView.findViewById(R.id.block_number);
            imageViewCall=(ImageView)itemView.findViewById(R.id.call);

            textViewTime=(TextView)itemView.findViewById(R.id.text_view_time);

            textViewDescription=(TextView)itemView.findViewById(R.id.text_view_description);



            textViewPriceTag.setOnClickListener(this);
            textViewRoom.setOnClickListener(this);
            imageViewProfile.setOnClickListener(this);
            layout1.setOnClickListener(this);
            imageViewMore.setOnClickListener(this);
            imageViewCall.setOnClickListener(this);
            textViewUsername.setOnClickListener(this);




        }



        @Override
        public void onClick(View v) {


            if (mItemClickListener!= null) {
                // Sends the position at tap time and the whole list, so the listener picks the
                // record by position and tells the tapped control apart by the view. The null and
                // 0 arguments are fixed here.
                mItemClickListener.onItemClick(v, getPosition(), null, data,0);
            }

        }
    }

    public void delete(int position) { //removes the row
        data.remove(position);
        // notifyItemRemoved updates just that row, and later rows shift down by one position.
        notifyItemRemoved(position);

    }

    public void update() { //notify the RecyclerView that the data changed
        notifyDataSetChanged();

    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener)
    {
        this.mItemClickListener=mItemClickListener;
    }


    /**
     * Strips existing commas, reverses the digits, adds a comma after every third one except at
     * the end, and reverses back. For example "1500000" becomes "0000051", then "000,005,1", then
     * "1,500,000 TZS".
     */
    private String PutCommerInPrice(String pay)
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

        return result+" TZS";
    }
    /**
     * Counts under 1000 come back unchanged. Otherwise exp is the whole number of thousands in the
     * count, so 1500 gives exp 1 and "1.5 K". For 999999 the ratio 999.999 would round to "1000.0
     * K", so exp is raised to 2 and the result is "1.0 M". The count must be a decimal integer
     * string, or Long.valueOf throws.
     */
    private String  withSuffix(String count) {


        if (Long.valueOf(count) < 1000) {return ""+count;}

        int exp = (int) (Math.log(Long.valueOf(count)) / Math.log(1000));
        if (Long.valueOf(count) / Math.pow(1000, exp) >= 999.95 && exp < 6) exp++;

        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.1f %c",
                Long.valueOf(count).longValue() / Math.pow(1000,exp),"KMGTPE".charAt(exp-1));

    }

    /**
     * Picasso loads the URL asynchronously into the given view. It shows the landlord placeholder
     * while loading and on error, and crops the image to 150 by 150 before making it circular. The
     * same view is returned.
     */
    private ImageView setHouseImage(int position, ImageView imageView, String url){



        Transformation blurTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap blurred = Blur.fastblur( context, source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }
        };

        Uri thumbnail = Uri.parse(url);


        Picasso.with(imageView.getContext()).load(thumbnail).placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)//error picture
                .resize(150,150)
                .centerCrop().into(imageView);


        return imageView;


    }


    /**
     * Set through setOnBottomReachedListener and called from onBindViewHolder when the last row is
     * bound.
     */
    OnBottomReachedListener onBottomReachedListener;

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }





}
