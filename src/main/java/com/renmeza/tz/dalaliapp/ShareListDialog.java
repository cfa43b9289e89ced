/*
 * Shows a list dialog of share options for one house listing and sends that listing either to
 * WhatsApp as text or to Instagram as a downloaded photo. setContext supplies the listing list and
 * an index into it, and onCreateDialog maps option 0 to sendViaWhatsApp and option 1 to
 * shareWithInsta. The WhatsApp senders build a Swahili message from the listing's fields, with the
 * price grouped by PutCommerInPrice, and open a chooser limited to the WhatsApp package. The
 * Instagram path loads the listing's image with Picasso, writes the bitmap to a PNG in Downloads
 * through getLocalBitmapUri and shares that file's Uri. The WhatsApp senders and shareWithInsta
 * first ask PackageManager for the target app and show a toast when it is absent.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are filled by setContext on the instance the caller builds, or from the
 * arguments in onCreate on an instance the system rebuilds; both option handlers read
 * data_house.get(position).
 */
public class ShareListDialog extends DialogFragment {

    /**
     * Used by Picasso, by the string lookups in getHouseType and getSellType, and to start the
     * Instagram chooser once the photo has arrived.
     */
    Context context;

    int position;
    List<HouseInformation> data_house;
    /** The pending Instagram photo download's target, held until the next share replaces it. */
    private static Target instagramTarget;

    /**
     * position and data_house are also saved in the fragment arguments, so onCreate of a
     * recreated copy reads them back and takes its activity as the context.
     */
    public void setContext(Context context, final int position,  List<HouseInformation> data_house){
        this.context = context;
        this.position = position;
        this.data_house = data_house;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        // The list is copied into an ArrayList so the stored value is Serializable whatever List
        // type the caller passed; HouseInformation must itself be Serializable for the arguments
        // to be saved.
        arguments.putSerializable("data_house", new ArrayList<>(data_house));
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data_house is still null only when the system built this instance without setContext, so
        // the values come back from the arguments; those are set only in setContext, so it must
        // have run on an earlier instance or getArguments() returns null.
        if (data_house == null) {
            context = getActivity();
            position = getArguments().getInt("position");
            data_house = (List<HouseInformation>) getArguments().getSerializable("data_house");
        }
    }
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item indices follow the order of R.array.share_option: 0 shares to WhatsApp, 1 to
        // Instagram, and any other index is ignored.
        builder.setItems(R.array.share_option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        dialog.dismiss();
                        sendViaWhatsApp(data_house.get(position));
                        break;
                    case 1:
                        dialog.dismiss();
                        shareWithInsta(data_house.get(position));
                        break;
                    default:
                        break;
                }

            }

        });
        return builder.create();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // By onDestroy the fragment's state may already be saved, and a plain dismiss then throws
        // IllegalStateException; this form dismisses without that check.
        this.dismissAllowingStateLoss();
    }
    @Override
    public void onPause(){
        super.onPause();

    }
    public void sendViaWhatsApp(HouseInformation h){

        // A share_to_customer of exactly 1 sends the price and place to customers; any other value
        // goes to shareWithDalalis, which sends the customer's phone number, area and room count
        // instead.
        if(h.getShare_to_customer() == 1){
            shareWithHouseCustomers(h);
        }else{
            shareWithDalalis(h);
        }

    }

    private void shareWithHouseCustomers(HouseInformation h) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);

        try {

            i.setType("text/plain");
            String  bei =h.getRent() ;

            String region_name=h.getRegion_name();
            String street_name=h.getStreet_name();
            String username=h.getUsername();

            // getHouseType and getSellType both read house_type, so 0 picks the rent strings and
            // any positive value the sale strings; e.g. region Ilala, street Kariakoo and rent
            // 300000 give "<for_rent> *Ilala, Kariakoo* <for_rent_duration> *TZS 300,000* " before
            // the download line.
            String url = getHouseType(h.getHouse_type())+" *"+region_name+", "+street_name+"* ";

            url =url+getSellType(h.getHouse_type()) +" *"+PutCommerInPrice(bei)+"* ";

            url= url +"Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";


            Log.e("WhatsAppp Message",url);
            // getPackageInfo throws NameNotFoundException when WhatsApp is not installed, so
            // control jumps to the toast before any intent starts; it has to stay ahead of
            // startActivity.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");

            i.putExtra(Intent.EXTRA_TEXT, url);
            // setPackage narrows the chooser to WhatsApp, but the chooser dialog titled "Share
            // with" still appears.
            startActivity(Intent.createChooser(i, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

        }
        catch (Exception e){
            Log.e("Whats Fail",e.toString());
        }
    }
    /**
     * Same flow as shareWithHouseCustomers, but with fixed plot-for-sale wording and getPlot_price
     * as the price.
     */
    private void shareWithPlotCustomers(PlotInformation h) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);

        try {

            i.setType("text/plain");
            String  bei =h.getPlot_price() ;

            String region_name=h.getRegion_name();
            String street_name=h.getStreet_name();
            String username=h.getUsername();

            String url = "Kiwanja Kinauzwa *"+region_name+", "+street_name+"* ";

            url =url+"bei *"+PutCommerInPrice(bei)+"* ";

            url= url +"Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";


            Log.e("WhatsAppp Message",url);
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");

            i.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(i, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

        }
        catch (Exception e){
            Log.e("Whats Fail",e.toString());
        }
    }

    /**
     * The message names the customer's phone number, region, street and room count; unlike the
     * customer path it carries no price.
     */
    private void shareWithDalalis(HouseInformation h) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);

        try {

            i.setType("text/plain");
            String region_name=h.getRegion_name();
            String street_name=h.getStreet_name();
            String room_number=h.getRooms();

            String url ="Wasiliana na Mteja mwenye Nambari ya simu  *"+h.getPhonenumber()+"* ";;

            url =url+"anatafuta Nyumba maeneo ya  *"+region_name+", "+street_name+"* ";
            url =url+"ya chumba *"+room_number+"* ";

            url= url +"Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";


            Log.e("WhatsAppp Message",url);
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");

            i.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(i, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

        }
        catch (Exception e){
            Log.e("Whats Fail",e.toString());
        }
    }


    /**
     * Groups digits in threes from the right: commas are removed, the string is reversed, a comma
     * follows every third character except the last, and the result is reversed back. E.g.
     * "1500000" reversed is "0000051", commas go after positions 3 and 6 giving "000,000,51",
     * which reverses to "TZS 1,500,000". A null price throws inside the try, so only the "TZS "
     * prefix comes back.
     */
    private String PutCommerInPrice(String series) {
        String s= "";
        try {

            series = series.toString();
            // Stripping commas first lets an already grouped price such as "1,500" come out as
            // "1,500" rather than gaining extra commas.
            String series1 = series.replace(",","");

            String reverse = new StringBuilder(series1).reverse().toString();
            StringBuilder commerSeries = new StringBuilder();

            for (int i = 1; i <= reverse.length(); i++) {


                commerSeries.append(reverse.charAt(i - 1));

                // Skipping the comma when i equals the length keeps a six-digit price such as
                // "300000" from becoming ",300,000".
                if (i % 3 == 0 && i != reverse.length() && i > 0) {
                    commerSeries.append(",");
                }
            }
            s = commerSeries.reverse().toString();
        } catch (Exception imati) {
        }
        return "TZS "+s;
    }


    /**
     * Builds the thumbnail URL from the base, house id and image id, and in onBitmapLoaded saves
     * the bitmap and starts an Instagram chooser from this fragment; a failed load does nothing.
     */
    private void shareViaInstaImage(HouseInformation data_house) {

        String image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/"+data_house.getHouse_id()+"/"+data_house.getImage_id()+".JPG";
        Log.e("insta_share",image_url);

        final PackageManager pm=getActivity().getPackageManager();


        Picasso.with(context)
                .load(Uri.parse(image_url    ))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Bitmap loaded! Trigger image creation intent with a uri

                        Uri newUri = getLocalBitmapUri(bitmap);


                        Intent insta_intent = new Intent(Intent.ACTION_SEND);


                        try{
                            pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                        }catch (PackageManager.NameNotFoundException e){
                            e.printStackTrace();
                        }
                        insta_intent.setPackage("com.instagram.android");
                        insta_intent.setType("image/*");


                        insta_intent.putExtra(Intent.EXTRA_STREAM, newUri);

                        startActivity(Intent.createChooser(insta_intent, "Share to"));

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                });



    }
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Uses the large gallery image. An image id of 0 or less means the listing has no photo, and a
     * toast is shown instead of any download.
     */
    private void shareWithInsta(HouseInformation data_house) {
        PackageManager packageManager = getActivity().getPackageManager();

        String image_url = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/"+data_house.getHouse_id()+"/"+data_house.getImage_id()+".JPG";

        if(Integer.parseInt(data_house.getImage_id()) > 0) {

            try {

                final Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                instagramIntent.setType("image/*");

                // Throws NameNotFoundException when Instagram is absent, which skips the download
                // and shows the toast.
                packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                instagramIntent.setPackage("com.instagram.android");


                // Picasso holds its targets only weakly and the dialog is closed by then, so the
                // target is kept in a field and the chooser is started from the screen.
                Picasso.with(context)
                        .load(Uri.parse(image_url    ))
                        .into(instagramTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                try {
                                    Uri newUri = getLocalBitmapUri(bitmap);
                                    // The intent is built before the load and is final so this
                                    // callback can add the stream extra once the file exists.
                                    instagramIntent.putExtra(Intent.EXTRA_STREAM, newUri);
                                    context.startActivity(Intent.createChooser(instagramIntent, "Share with"));

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            // A failed download does nothing, so the user gets neither a chooser
                            // nor a message.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }




                        });






            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), "Instagram not installed" , Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Log.e("Whats Fail", e.toString());
            }
        }
        else{
            Toast.makeText(getContext(), getString(R.string.no_image_to_share), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * A house_type above 0 gives the for-sale string, 0 or less the for-rent one; a non-numeric
     * value throws NumberFormatException to the caller.
     */
    private String getHouseType(String house_type){

        String sell =context.getString(R.string.for_rent);

        if(Integer.parseInt(house_type) >0) {
            sell = context.getString(R.string.for_sell);
        }

        return sell;
    }
    /**
     * Chooses the duration string by the same rule as getHouseType, reading the same house_type
     * value.
     */
    private String getSellType(String house_type){

        String sell =context.getString(R.string.for_rent_duration);

        if(Integer.parseInt(house_type) >0) {
            sell = context.getString(R.string.for_sell_duration);
        }
        return  sell;
    }

}
