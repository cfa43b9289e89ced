/*
 * Holds actions for an entry of a taken list, plus code that shares a HouseInformation to WhatsApp
 * or Instagram. The dialog lists R.array.taken_options, and both of its handled choices only
 * dismiss it. sendViaWhatsApp picks the message by the share_to_customer flag: 1 gives a rental
 * notice with the formatted monthly rent, and any other value gives a note with the client's phone
 * number, area and rooms. setContext fills the context, position and list fields directly and
 * stores nothing in arguments, so a fragment the framework re-creates has them all null. The
 * Instagram paths download an image with Picasso, save it as a PNG in public Downloads and share
 * its file URI.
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
import java.util.List;

public class ShareTakenListDialog extends DialogFragment {


    /**
     * Set only by setContext; Picasso uses it in the Instagram methods.
     */
    Context context;
    //list of data passed
    List<HouseInformation> data;
    int position;
    /**
     * Nothing goes into arguments, so after a rotation the rebuilt fragment has null data and
     * context.
     */
    public void setContext(Context mContext, int mPostion, List<HouseInformation> mData) {
        context = mContext;
        position = mPostion;
        data=mData;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Entries follow R.array.taken_options; indexes 0 and 1 both just dismiss, and any other
        // index does nothing.
        builder.setItems(R.array.taken_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {

                    case 0:

                        dialog.dismiss();

                        break;
                    case 1:
                        dialog.dismiss();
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
        // The state-loss form is used because by onDestroy the activity may already have saved its
        // state, where a plain dismiss() commit may throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Exactly 1 selects the customer text; every other value, including 0, selects the text aimed
     * at dalalis.
     */
    public void sendViaWhatsApp(HouseInformation house){
        if(house.getShare_to_customer() == 1){
            shareWithCustomers(house);
        }else {
            shareWithDalalis(house);
        }
    }


    /**
     * Example: region "Ilala", street "Upanga" and rent "250000" give "Nyumba inapangishwa
     * *Ilala, Upanga* Kodi kwa Mwezi *TZS 250,000* " followed by the download link.
     */
    private void shareWithCustomers(HouseInformation house){
        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            String rent= house.getRent();
            String region_name=house.getRegion_name();
            String street_name=house.getStreet_name();
            // The username result is dropped.
            house.getUsername();



            String text="Nyumba inapangishwa"+"  *"+region_name+", "+street_name+"* ";
            // PutCommerInPrice catches its own errors, so a null rent becomes "TZS " here and does
            // not abort the share.
            text+="Kodi kwa Mwezi *"+PutCommerInPrice(rent)+"* ";

            text+="Kupata taarifa zaidi download Dalali App "+"https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";
            Log.e("WhatsAppp Message",text);

            // The lookup comes before setPackage and startActivity, so without WhatsApp the toast
            // shows and no chooser opens.
            pm.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Pinned to WhatsApp's package, the chooser shows only WhatsApp targets.
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }catch (Exception e){
            // Remaining errors are only logged, with no message to the user.
            Log.e("Whats Fail",e.toString());
        }


    }

    /**
     * Puts the client's phone number first, then the area and the room count; a null phone number
     * or rooms value is joined in as the text "null" and does not fail.
     */
    private void shareWithDalalis(HouseInformation house){
        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            String rooms= house.getRooms();
            String region_name=house.getRegion_name();
            String street_name=house.getStreet_name();
            String phoneNumber=house.getPhonenumber();

            String text="Wasiliana na Mteja mwenye Nambari ya simu"+"  *"+phoneNumber+"* ";
            text+="anatafuta Nyumba maeneo ya  *"+region_name+", "+street_name+"* ";
            text+="ya chumba *"+rooms+"* ";

            text+="Kupata taarifa zaidi download Dalali App "+"https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";
            Log.e("WhatsAppp Message",text);

            // This is checked first, so a missing WhatsApp leads to the toast below and no intent
            // is started.
            pm.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }catch (Exception e){
            // Only logged; nothing is shown to the user.
            Log.e("Whats Fail",e.toString());
        }


    }


    /**
     * Drops existing commas, reverses, adds a comma after every third character except the last,
     * reverses back and prefixes "TZS "; "250000" reverses to "000052", becomes "000,052" and
     * returns "TZS 250,000". A null input gives "TZS " through the empty catch.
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
                // The i != length check prevents a leading comma when the length is a multiple of
                // three, as with "250000".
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

        // Picasso works asynchronously; the intent is built only when onBitmapLoaded fires.
        Picasso.with(context)
                .load(Uri.parse(imgUrl))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Bitmap shareBitmap= bitmap;

                            Uri bmpUri = getLocalBitmapUri(shareBitmap);
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                            try {
                                // Without Instagram this only prints a stack trace, and the intent
                                // is still set to that package and started.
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

                    // A failed load is ignored, with no feedback.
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

        // This parse runs before the try, so a non-numeric id propagates NumberFormatException; 0
        // or below shows the no_image_to_share toast.
        final int image_id= Integer.parseInt(house.getImage_id());
        if(image_id > 0) {

            try {

                final Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");
                // Done before the download, so a missing Instagram shows a toast and fetches
                // nothing.
                pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.instagram.android");

                // waIntent is final so the callback can attach EXTRA_STREAM after the bitmap
                // loads.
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

}
