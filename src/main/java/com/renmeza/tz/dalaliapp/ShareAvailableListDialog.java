/*
 * Shows a list dialog of profile_options and builds share intents for HouseInformation records.
 * Choosing index 0 closes the dialog; index 1 closes it and opens SearchActivity. sendViaWhatsApp
 * picks a customer or dalali text by the record's share flag, checks that the target package is
 * installed and sends the text through a chooser. The image shares download a gallery image with
 * Picasso, save it as a PNG in the public Downloads folder through getLocalBitmapUri and attach
 * its file URI. setContext must be called first, because the Picasso loads use the context field.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class ShareAvailableListDialog extends DialogFragment {
    /**
     * Set only by setContext, not by the fragment lifecycle; the Picasso loads below depend on it.
     */
    Context context;
    int position;
    List<HouseInformation> data;

    public void setContext(Context context, int position, List<HouseInformation> data) {
        this.context = context;
        this.position =  position;
        this.data = data;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Build the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Any index other than 0 or 1 does nothing in this listener.
        builder.setItems(R.array.profile_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item

                switch (which) {
                    case 0:
                        dialog.dismiss();
                        break;

                    case 1:
                        dialog.dismiss();
                        startActivity(new Intent(getActivity(), SearchActivity.class));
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
        dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
    Share with customers or with dalalis depending on the share flag
     */


    public void sendViaWhatsApp(HouseInformation housePars) {

        // A share flag of exactly 1 sends the customer text; any other value, including 0, sends
        // the dalali text.
        if(housePars.getShare_to_customer() == 1) {
            //Send to customer Dalali is checked
            shareWithCustomers(housePars);
        }
        else{
            shareWithDalalis(housePars);
            //Send to Dalali Dalali is checked
        }
    }

    private void shareWithCustomers(HouseInformation housePars) {
        // Uses getActivity(), so this must only run while the fragment is attached.
        PackageManager pm=getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            String rent = housePars.getRent();
            String region = housePars.getRegion_name();
            String street = housePars.getStreet_name();
            String phone = housePars.getUsername();

            String message = "Nyumba inapangishwa Mahali *"+region+", "+street+"* ";
            // Rent is passed through PutCommerInPrice, so e.g. "1500000" appears as "TZS
            // 1,500,000".
            message += "Kodi kwa Mwezi *"+ PutCommerInPrice(rent)+"* ";
            message += "Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";


            Log.e("WhatsAppp Message", message);

            // Check if package exist or not. If not then code
            // in catch block will be called
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            // The getPackageInfo call above throws NameNotFoundException when the package is
            // absent. That jumps to the toast before the package is set or anything is started.
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            // Only the package check throws NameNotFoundException here; any other exception is
            // just logged.
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Log.e("Whats Fail",e.toString());
        }

    }

    private void shareWithDalalis(HouseInformation housePars) {
        PackageManager pm=getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            String region = housePars.getRegion_name();
            String street = housePars.getStreet_name();
            String rooms = housePars.getRooms();
            // This text leads with the customer's phone number and carries the room count instead
            // of the rent.
            String customer_phone = "Wasiliana na Mteja mwenye Nambari ya simu  *"+housePars.getPhonenumber()+"* ";

            String message = customer_phone+"anatafuta Nyumba maeneo ya  *"+region+", "+street+"* ";
            message += "ya chumba *"+rooms+"* ";
            message += "Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";

            Log.e("WhatsAppp Message", message);

            // Check if package exist or not. If not then code
            // in catch block will be called
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        } catch (Exception e){
            Log.e("Whats Fail",e.toString());
        }

    }
    /**
     * Adds a comma every three digits from the right by reversing, grouping and reversing back.
     * E.g. "1500000" reverses to "0000051", becomes "000,005,1" and reverses to "1,500,000",
     * giving "TZS 1,500,000". Existing commas are stripped first, so "1,500" gives the same as
     * "1500". Any exception, such as a null price, is swallowed, leaving just "TZS ".
     */
    private String PutCommerInPrice(String price){
        String formatedPrice = "";
        try{
            // remove any existing commas
            String priceWithOutcOmer = price.toString().replace(",","");
            // reverse the digits so grouping starts from the units
            String InchToRev = priceWithOutcOmer;
            InchToRev = new StringBuilder(InchToRev).reverse().toString();

            StringBuilder StresultRev = new StringBuilder();
            // add a comma after every third digit
            for(int I = 1; I<= InchToRev.length(); I++){
                StresultRev.append(InchToRev.charAt(I - 1));
                // I != length keeps a comma off the front after the final reversal: six digits
                // "150000" give "150,000", not ",150,000".
                if(I % 3 == 0 && I != InchToRev.length() && I > 0){
                    StresultRev.append(",");
                }
            }
            // reverse back to normal order
            formatedPrice = StresultRev.reverse().toString();
        }catch (Exception e){}

        return ("TZS "+formatedPrice);
    }
    private void shareViaInstaImage(final HouseInformation housePars) {
        // Thumbnail URL built as base/house_id/image_id.JPG.
        String imageUrl = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL
                +"/"+housePars.getHouse_id()+"/"+housePars.getImage_id()+".JPG";
        Log.e("insta_share",imageUrl);
        final PackageManager pm=getActivity().getPackageManager();
        // The load is asynchronous, so the share starts from onBitmapLoaded after this method has
        // returned, and a failed load does nothing.
        Picasso.with(context).load(Uri.parse(imageUrl)).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                final Bitmap bitmap2 = bitmap;
                Uri uri = getLocalBitmapUri(bitmap2);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                try{
                    // Unlike the text shares, a missing package is only printed here; the intent
                    // is still limited to that package and started.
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


    // Saves the bitmap as a PNG in Downloads and returns its file URI, or null on failure
    public Uri getLocalBitmapUri(Bitmap bmp) {
        // The current time in the name gives each share a new file rather than overwriting an
        // earlier one.
        Uri UriTagert = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // The result of mkdirs is not checked; if the folder still cannot be written,
            // FileOutputStream throws an IOException, caught below.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Only reached when writing succeeded; on IOException the method returns null. Other
            // exceptions, such as from a null bitmap, are not caught here.
            UriTagert = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return UriTagert;
    }

    private void shareWithInsta(HouseInformation housePars) {
        PackageManager packageManager= getActivity().getPackageManager();

        String imageUrl = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL
                +"/"+housePars.getHouse_id()+"/"+housePars.getImage_id()+".JPG";
        // The image id is parsed as house_tot_image before the try, so a non-numeric value throws
        // NumberFormatException out of this method; 0 or less shows no_image_to_share instead.
        final  int house_tot_image = Integer.parseInt(housePars.getImage_id());

        if(house_tot_image > 0){
            try {

                final Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");

                // Checked before the download starts, so a missing package shows the toast and no
                // image is fetched.
                packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.instagram.android");

                // Uses the large-image URL. The intent is prepared before the load, and the stream
                // extra is added only once the bitmap arrives.
                Picasso.with(context).load(Uri.parse(imageUrl)).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            final Bitmap bitmap2 = bitmap;
                            Uri imageUri = getLocalBitmapUri(bitmap2);
                            waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            startActivity(Intent.createChooser(waIntent, "Share with"));

                        }catch (Exception e){
                            // A failure while saving or starting the chooser is printed, and the
                            // share is dropped without any message.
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
                Toast.makeText(getActivity(), "Instagram not installed", Toast.LENGTH_SHORT).show();
            } catch (Exception e){
                Log.e("Whats Fail",e.toString());
            }
        }
        else {
            Toast.makeText(getContext(),getString(R.string.no_image_to_share),Toast.LENGTH_SHORT).show();
        }


    }
}
