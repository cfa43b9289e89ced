/*
 * Offers share choices for one plot request taken from a list. The first choice sends a WhatsApp
 * text that names the area and, when it is known, the plot size. setContext stores context,
 * position and list and copies position and list into the arguments bundle, so onCreate can
 * restore them when the framework rebuilds the fragment with empty fields. A tap passes the chosen
 * PlotInformation through sendViaWhatsApp to shareWithHouseCustomers, which writes the text,
 * confirms WhatsApp is installed and opens a chooser. Also present are a price formatter and two
 * Instagram image paths, which take HouseInformation rather than PlotInformation and save the
 * downloaded picture as a PNG in public Downloads.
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

public class ShareListOrderPlotDialog extends DialogFragment {


    /**
     * Set by setContext, or to the hosting activity by onCreate after a rebuild; it serves
     * getHouseType's string lookups and Picasso.
     */
    Context context;
    //list of data passed
    List<PlotInformation> data_house;
    int position;
    /**
     * Call this before showing the dialog: the click handler indexes data_house with position
     * without a check, so a bad index throws IndexOutOfBoundsException on the tap.
     */
    public void setContext(Context mContext, int mPostion, List<PlotInformation> mData) {
        context = mContext;
        position = mPostion;
        data_house=mData;
        // Also kept as arguments, so a copy that the system rebuilds after a rotation still has them.
        Bundle arguments = new Bundle();
        arguments.putInt("position", mPostion);
        // putSerializable needs a Serializable value, hence the ArrayList copy; saving the bundle
        // also needs every PlotInformation element to be serializable.
        arguments.putSerializable("data_house", new ArrayList<>(mData));
        setArguments(arguments);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null list marks an instance the framework created; getArguments() is null if
        // setContext was never called, so this branch would then throw NullPointerException.
        if (data_house == null) {
            context = getActivity();
            position = getArguments().getInt("position");
            data_house = (List<PlotInformation>) getArguments().getSerializable("data_house");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only the first entry of R.array.share_option is handled; any other index runs no share
        // code.
        builder.setItems(R.array.share_option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {

                    case 0:

                        dialog.dismiss();
                        sendViaWhatsApp(data_house.get(position));
                        break;

                }

            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissAllowingStateLoss is used because by onDestroy the host may have saved its state
        // already, when a normal dismiss() commit may throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void sendViaWhatsApp(PlotInformation house){
        shareWithHouseCustomers(house);
    }

    /**
     * Example: region "Ilala", street "Upanga" and sqm "600" give "Natafuta Kiwanja  *Ilala,
     * Upanga* Square meter  *600* " followed by the download link; with sqm "0" or "" the size
     * part is left out.
     */
    private void shareWithHouseCustomers(PlotInformation house){
        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // Price and username are fetched but not used, so the message carries neither.
            house.getPlot_price();
            String plot_sqm= house.getPlot_sqm();
            String region_name=house.getRegion_name();
            String street_name=house.getStreet_name();
            house.getUsername();


            String text="Natafuta Kiwanja"+"  *"+region_name+", "+street_name+"* ";

            // isEmpty is tested first so that "" skips parseInt; a null or non-numeric size
            // throws, and the generic catch only logs it, so nothing is shared.
            if(!plot_sqm.isEmpty() && Integer.parseInt(plot_sqm) > 0){
                text+="Square meter  *"+plot_sqm+"* ";
            }



                    text+="Kupata taarifa zaidi download Dalali App "+"https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";
            Log.e("WhatsAppp Message",text);

            // This comes before setPackage and startActivity, so without WhatsApp the toast is
            // shown and no chooser opens.
            pm.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The intent is already bound to WhatsApp, so the chooser lists only WhatsApp's
            // targets.
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }catch (Exception e){
            // Other failures are only written to the log; the user gets no feedback.
            Log.e("Whats Fail",e.toString());
        }


    }


    /**
     * Removes commas, reverses, adds a comma after each third character unless it is the last one,
     * reverses back and prepends "TZS "; "2500" reverses to "0052", becomes "005,2" and returns
     * "TZS 2,500". An input of "1,000" is stripped first and comes back as "TZS 1,000", and null
     * gives "TZS ".
     */
    private String PutCommerInPrice(String number){
        String commerNumber="";
        try {
            String oldNumber =number.toString().replace(",","");
            StringBuilder builder= new StringBuilder(oldNumber);

            String tempNumber =builder.reverse().toString();

            StringBuilder regularOrder = new StringBuilder();
            for(int i=1; i<=tempNumber.length(); i++) {
                regularOrder.append(tempNumber.charAt(i-1));
                // Skipping the comma at the final character prevents a leading comma, so "600000"
                // gives "600,000".
                if(i%3 == 0 && i!=tempNumber.length() && i > 0) {
                    regularOrder.append(",");
                }
            }
            //get back to proper order
            commerNumber= regularOrder.reverse().toString();
        }catch (Exception e){

        }
        //add Tzs commer to the number
        commerNumber="TZS "+ commerNumber;

        return commerNumber;
    }



    //share the house thumbnail image to instagram
    private void shareViaInstaImage(HouseInformation house){
        String imgUrl=Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL +"/"+house.getHouse_id()+"/"+house.getImage_id()+".JPG";
        Log.e("insta_share",imgUrl);
        final PackageManager pm = getActivity().getPackageManager();

            // The download is asynchronous; the sharing code runs later in onBitmapLoaded.
            Picasso.with(context)
                    .load(Uri.parse(imgUrl))
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap shareBitmap= bitmap;

                                Uri bmpUri = getLocalBitmapUri(shareBitmap);
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                                try {
                                    // A missing Instagram only prints a stack trace here, and the
                                    // intent is still sent to that package.
                                    pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                shareIntent.setPackage("com.instagram.android");

                                shareIntent.setType("image/*");
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                                //start the intent
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                        }

                        // Load failures are ignored, so no share and no message happen.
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
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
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




    //share the house large image to instagram
    private void shareWithInsta(HouseInformation house){
        PackageManager pm = getActivity().getPackageManager();

        String imgUrl=Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL +"/"+house.getHouse_id()+"/"+house.getImage_id()+".JPG";

        // Parsed outside the try, so a non-numeric id throws NumberFormatException to the caller;
        // an id of 0 or below shows the no_image_to_share toast.
        final int image_id= Integer.parseInt(house.getImage_id());
        if(image_id > 0) {

            try {

                final Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");
                // Checked before the download, so without Instagram the toast appears and no image
                // is fetched.
                pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.instagram.android");

                Picasso.with(context)
                        .load(Uri.parse(imgUrl))
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                try {

                                    Bitmap shareBitmap= bitmap;
                                    Uri bmpUri = getLocalBitmapUri(shareBitmap);
        //                Add the content item using putExtra
                                    waIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    //start the intent
                                    startActivity(Intent.createChooser(waIntent, "Share with"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });


            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), "Instagram not installed", Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                Log.e("Whats Fail", e.toString());
            }


        }else {
            Toast.makeText(getContext(), getString(R.string.no_image_to_share),Toast.LENGTH_SHORT ).show();
        }


    }

    /**
     * "0" or a negative id gives order_rent and a positive id gives order_sell; it needs the
     * context field to be set.
     */
    private String getHouseType(String type_id){
        String result=context.getString(R.string.order_rent);
        int id= Integer.parseInt(type_id);
        if(id > 0){
            result=context.getString(R.string.order_sell);
        }
        return result;
    }

}
