/*
 * Offers a list of share choices for one house taken from a list. Picking the first choice sends a
 * WhatsApp text that describes that house. setContext must be called before the dialog is shown:
 * it fills the context, position and list fields and copies position and list into the arguments
 * bundle, which onCreate reads back when the framework re-creates the fragment with empty fields.
 * A tap goes from onCreateDialog to sendViaWhatsApp to shareWithHouseCustomers, which builds the
 * message, checks that WhatsApp is installed and starts a chooser. The class also has a
 * thousands-separator price formatter and two Instagram image paths, which download through
 * Picasso, save a PNG in the public Downloads folder and share its file URI.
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

public class ShareListOrderHouseDialog extends DialogFragment {


    /**
     * Used by getHouseType to resolve strings and by Picasso as its context; after a re-creation
     * it is the hosting activity rather than what setContext received.
     */
    Context context;
    //list of data passed
    List<HouseInformation> data_house;
    int position;
    /**
     * Precondition for the tap handler: mPostion must be a valid index into mData, because
     * data_house.get(position) runs without a check and an out-of-range value throws
     * IndexOutOfBoundsException on the click.
     */
    public void setContext(Context mContext, int mPostion, List<HouseInformation> mData) {
        context = mContext;
        position = mPostion;
        data_house=mData;
        // Also kept as arguments, so a copy that the system rebuilds after a rotation still has them.
        Bundle arguments = new Bundle();
        arguments.putInt("position", mPostion);
        // The list is copied into an ArrayList because putSerializable needs a Serializable value;
        // each HouseInformation item must also be serializable for the bundle to be saved.
        arguments.putSerializable("data_house", new ArrayList<>(mData));
        setArguments(arguments);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is null only on an instance the framework built without setContext;
        // getArguments() then returns the bundle stored earlier, and it is null if setContext
        // never ran, so this branch would throw.
        if (data_house == null) {
            context = getActivity();
            position = getArguments().getInt("position");
            data_house = (List<HouseInformation>) getArguments().getSerializable("data_house");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Indexes follow the order of R.array.share_option; only index 0 has a case, so choosing
        // any other entry runs no share code.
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
        // The state-loss variant is used because by onDestroy the activity may already have saved
        // its state, and a plain dismiss() commit can then throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void sendViaWhatsApp(HouseInformation house){
        shareWithHouseCustomers(house);
    }

    /**
     * Builds house type, bold region and street, room count and a download link; e.g. type "0",
     * region "Ilala", street "Upanga", rooms "2" gives the order_rent string then " *Ilala,
     * Upanga* Vyumba  *2* Kupata taarifa zaidi...".
     */
    private void shareWithHouseCustomers(HouseInformation house){
        PackageManager pm = getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // The rent and username getters are called but their results are dropped, so neither
            // value appears in the message.
            house.getRent();
            String region_name=house.getRegion_name();
            String street_name=house.getStreet_name();
            house.getUsername();


            // Asterisks make WhatsApp show the area in bold; a non-numeric house type makes
            // getHouseType throw NumberFormatException, which the generic catch only logs, so
            // nothing is shared.
            String text=getHouseType(house.getHouse_type())+" *"+region_name+", "+street_name+"* ";
            text+="Vyumba  *"+house.getRooms()+"* ";


                    text+="Kupata taarifa zaidi download Dalali App "+"https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";
            Log.e("WhatsAppp Message",text);

            // The lookup comes before setPackage and startActivity, so a missing WhatsApp goes
            // straight to the toast and no chooser is opened with no target.
            pm.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The intent is pinned to WhatsApp's package, so the chooser offers only WhatsApp's
            // own targets.
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }catch (Exception e){
            // Any other failure, such as a null region, is only logged and the user sees nothing.
            Log.e("Whats Fail",e.toString());
        }


    }


    /**
     * Strips existing commas, reverses the digits, puts a comma after every third character except
     * the last, reverses back and prefixes "TZS "; "1500000" reverses to "0000051", becomes
     * "000,005,1" and returns "TZS 1,500,000". A null input lands in the empty catch and gives
     * just "TZS ".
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
                // The i != length test stops a leading comma: "150000" gives "150,000" rather than
                // ",150,000".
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

            // Picasso loads asynchronously, so the share happens later in onBitmapLoaded, after
            // this method has returned.
            Picasso.with(context)
                    .load(Uri.parse(imgUrl))
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap shareBitmap= bitmap;

                                Uri bmpUri = getLocalBitmapUri(shareBitmap);

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                                try {
                                    // Unlike the WhatsApp path, a missing Instagram only prints a
                                    // stack trace, and the intent is still pinned to that package
                                    // and started.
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

                        // A failed download does nothing, so the user gets neither a share nor a
                        // message.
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
            // Creates the Downloads folder if it does not exist, so that FileOutputStream can open
            // the file.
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

        // This parse runs before the try block, so a non-numeric image id throws
        // NumberFormatException to the caller; zero or below means there is no image and leads to
        // the no_image_to_share toast.
        final int image_id= Integer.parseInt(house.getImage_id());
        if(image_id > 0) {

            try {

                final Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");
                // The check comes before the download, so a missing Instagram shows the toast and
                // no image is fetched.
                pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                waIntent.setPackage("com.instagram.android");

                // waIntent is final so that this callback can add EXTRA_STREAM once the bitmap
                // arrives.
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
     * Parses type_id as an int: 0 or below gives the order_rent string and above 0 gives
     * order_sell, e.g. "1" returns order_sell. It needs the context field to be set.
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
