/*
 * Adapter for a RecyclerView that shows plot suggestions, each row with a circular thumbnail and a
 * formatted price. onCreateViewHolder inflates the row layout, and each holder finds its views and
 * registers itself as the click handler of the row's inner LinearLayout. onBindViewHolder builds
 * the thumbnail URL from the plot's ids, hands it to Picasso, and formats the price with
 * putCommer. A click is passed to the listener set through setCustomeOnItemClickListener, along
 * with the whole data list, if one has been set.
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

public class AdapterSuggestionPlot extends RecyclerView.Adapter<AdapterSuggestionPlot.SuggestionViewHolder > {

    /**
     * Kept as the caller's list reference, so getItemCount and binding read the caller's current
     * contents.
     */
    private List<PlotInformation> data;
    Context context;
    CustomeOnItemClickListener mItemClickListener;
    public AdapterSuggestionPlot(List<PlotInformation> data, Context c) {
        this.data=data;
        this.context=c;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_item_plot, parent, false);

        SuggestionViewHolder viewHolder = new SuggestionViewHolder(view1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        // The URL is the gallery base, then the plot id, then the image id plus ".JPG"; for
        // example, plot 12 with image 3 gives base + "/12/3.JPG".
        String thumbnail_url = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data.get(position).getPlot_id() + "/" + data.get(position).getPlot_img_id() + ".JPG";
        setImage(holder.imageView, thumbnail_url);

        holder.txtviewPrice.setText(putCommer(data.get(position).getPlot_price()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setCustomeOnItemClickListener(CustomeOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView txtviewPrice;

        LinearLayout layout;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            imageView=(ImageView)itemView.findViewById(R.id.idProductImage);
            txtviewPrice=(TextView)itemView.findViewById(R.id.idProductPrice);

            layout = (LinearLayout)itemView.findViewById(R.id.line1);
            // The click is registered on the inner layout rather than on itemView, so the view
            // handed to the listener is that layout.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional, and clicks made before it is set are ignored.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition(), null, data, 0);
            }
        }
    }

    // Regroups the digits of the price in threes separated by commas and prefixes the currency.
    private String putCommer(String price) {
        String newPriceString = "";
        try {

            // Existing commas are removed first so that an already grouped price is not grouped
            // twice.
            String stringLess = price.toString().replace(",", "");
            String revertedNumber = new StringBuilder(stringLess).reverse().toString();

            StringBuilder finalString = new StringBuilder();

            // With "1250000" reversed to "0000521", commas go in after i=3 and i=6 but not after
            // i=7, and reversing back gives "1,250,000".
            for (int i = 1; i <= revertedNumber.length(); i++) {
                char ch = revertedNumber.charAt(i - 1);
                finalString.append(ch);
                int y = i % 3;

                // The i != length check stops a leading comma when the digit count is a multiple
                // of three, so "250000" becomes "250,000".
                if (y == 0 && i != revertedNumber.length() && i > 0) {
                    finalString.append(",");
                }
            }
            newPriceString = finalString.reverse().toString();
        } catch (Exception ex) {
            // If anything fails, such as a null price, the text is just "Tsh " with no number.
            newPriceString = "";
        }
        return "Tsh " + newPriceString;
    }

    private ImageView setImage(ImageView killerImageView, String imageURL) {

        // The same gray drawable serves as both placeholder and error image, and every thumbnail
        // is sized to 150 by 150 and made circular.
        Picasso.with(killerImageView.getContext())
                .load(Uri.parse(imageURL))
                .placeholder(R.drawable.plot_gray)
                .transform(new CircleTransform())
                .error(R.drawable.plot_gray)
                .resize(150, 150)
                .centerCrop().into(killerImageView);

        return killerImageView;
    }
}
