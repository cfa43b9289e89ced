/*
 * A dialog fragment that lists the options from R.array.tenants_options, together with helpers
 * that share a house listing through other apps. Callers pass a Context, a position and a list
 * through setContext before use; the image helpers load with that context. Choosing either of the
 * first two options only dismisses the dialog. sendViaWhatsApp chooses between a customer text and
 * a dalali text by the listing's share flag. The image helpers download a picture, save it as a
 * PNG under Downloads and send its file Uri.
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

/**
 * Options dialog for a tenants list item
 */
public class TenantsListDialog extends DialogFragment {

    Context context;
    List<HouseInformation> data;
    int position;

    /**
     * Must be called before the image-sharing helpers run, since Picasso loads with this context;
     * position and data are only stored.
     */
    public void setContext(Context context, int position, List<HouseInformation>data){
        this.context = context;
        this.position = position;
        this.data = data;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.tenants_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The 'id' argument contains the index position
                // of the selected item
                switch (id){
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
        // Makes the dismiss safe even after the fragment's state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * WhatsApp Functions
     */
    public void sendViaWhatsApp(HouseInformation data){
        // A share flag of 1 sends the listing text for customers; any other value sends the text
        // aimed at dalalis.
        if (data.getShare_to_customer() == 1){
            shareWithCustomers(data);
        }else{
            shareWithDalalis(data);
        }
    }

    /**
     * Builds a plain-text message with the listing's location and monthly rent, formatted by
     * PutCommerInPrice, and sends it to the package named in setPackage.
     */
    private void shareWithCustomers(HouseInformation data){
        PackageManager packageManager = getActivity().getPackageManager();

        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String room = data.getRent();
            // Region name is placed first and street name second in the message, whatever the
            // local names say.
            String address = data.getRegion_name();
            String region = data.getStreet_name();
            String landlord = data.getUsername();

            //Start Message
            String text = "Nyumba inapangishwa Mahali *"+address+", "+region+"* ";
            text = text + "Kodi kwa Mwezi *"+PutCommerInPrice(room)+"* ";
            text = text+"Kupata taarifa zaidi download Dalali App https://play.google" +
                    ".com/store/apps/details?id=com.renmeza.tz.dalaliapp";
            //End of Message
            Log.e("WhatsAppp Message", text);

            // getPackageInfo throws NameNotFoundException when the target package is not
            // installed, which shows the toast instead of starting the share.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Share with"));
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }catch (Exception ex){
            Log.e("Whats Fail", ex.toString());
        }
    }

    /**
     * Same flow as shareWithCustomers, but the message gives the customer's phone number, wanted
     * area and room count.
     */
    private void shareWithDalalis(HouseInformation data){
        PackageManager packageManager = getActivity().getPackageManager();

        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String address = data.getRegion_name();
            String region = data.getStreet_name();
            String room = data.getRooms();
            String phone_number = data.getPhonenumber();

            //Start Message
            String text = "Wasiliana na Mteja mwenye Nambari ya simu  *"+phone_number+"* ";
            text = text + "anatafuta Nyumba maeneo ya  *"+address+", "+region+"* ";
            text = text + "ya chumba *"+room+"* ";
            text = text+"Kupata taarifa zaidi download Dalali App https://play.google" +
                    ".com/store/apps/details?id=com.renmeza.tz.dalaliapp";
            //End of Message
            Log.e("WhatsAppp Message", text);

            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Share with"));
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }catch (Exception ex){
            Log.e("Whats Fail", ex.toString());
        }
    }

    /**
     * Groups digits like SuggestedPlotPageActivity.putCommer but prefixes "TZS "; for example,
     * "1500000" becomes "TZS 1,500,000", and a null price becomes "TZS ".
     */
    private String PutCommerInPrice(String price){
        String int_text = "";
        try{
            int_text = price.toString().replace(",","");
            String reverse = new StringBuilder(int_text).reverse().toString();
            StringBuilder commer_value = new StringBuilder();

            for(int i = 1; i <= reverse.length(); i++){
                commer_value.append(reverse.charAt(i - 1));
                if(i % 3 == 0){
                    if(i != reverse.length() && i > 0){
                        commer_value.append(",");
                    }
                }
            }
            int_text = commer_value.reverse().toString();
        }catch (Exception ex){
        }
        return "TZS " + int_text;
    }


    /**
     * Instagram share functions
     */
    private void shareViaInstaImage(HouseInformation data){
        String image_id = data.getImage_id();
        int house_id = data.getHouse_id();
        //Image
        String imagepath = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + house_id + "/" + image_id + ".JPG";
        Log.e("insta_share", imagepath);
        final PackageManager pm = getActivity().getPackageManager();

        Picasso.with(context).load(Uri.parse(imagepath)).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Uri uri = getLocalBitmapUri(bitmap);
                Intent intent = new Intent(Intent.ACTION_SEND);
                try {
                    pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                intent.setPackage("com.instagram.android");
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share to"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    /**
     * Writes the bitmap as a PNG named with the current time under the public Downloads folder and
     * returns a file Uri. PNG is lossless, so the quality value 90 is ignored. Returns null if
     * writing fails with an IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads folder if needed, so opening the output stream does not fail
            // on a missing directory.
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
     * Shares the large image of the listing. image_id must parse as an integer; parseInt runs
     * outside the try, so a non-numeric id is not caught here. An id of 0 or less means there is
     * no image, and a toast is shown instead.
     */
    private void shareWithInsta(HouseInformation data){
        PackageManager packageManager = getActivity().getPackageManager();
        int house_id = data.getHouse_id();
        String image_id = data.getImage_id();
        int img_id = Integer.parseInt(image_id);
        //Image
        String imagepath = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/" + house_id + "/" + image_id + ".JPG";

        if(img_id > 0){
            try{
                final Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");

                // Checked before the download starts, so a missing app shows the toast and no
                // image is fetched.
                packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.instagram.android");
                Picasso.with(context).load(Uri.parse(imagepath)).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // The image is only saved and shared once Picasso delivers the bitmap;
                            // a failed load does nothing.
                            Uri uri = getLocalBitmapUri(bitmap);
                            waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(waIntent, "Share with"));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
            catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), "Instagram not installed", Toast.LENGTH_SHORT).show();
            }catch (Exception ex){
                Log.e("Whats Fail", ex.toString());
            }
        }else{
            Toast.makeText(getContext(), getString(R.string.no_image_to_share), Toast.LENGTH_SHORT).show();
        }
    }
}
