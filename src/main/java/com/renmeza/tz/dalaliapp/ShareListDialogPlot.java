/*
 * Shows the share options list for one plot listing and sends it to WhatsApp as a Swahili text
 * naming the plot's region, street and comma-grouped price. Option 0 runs sendViaWhatsApp, which
 * goes straight to shareWithPlotCustomers; its chooser is limited to the WhatsApp package, and a
 * toast appears if that package is missing. The other private members take HouseInformation and
 * repeat the house dialog's message building, price grouping and Instagram photo download.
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
 * Plot counterpart of ShareListDialog. Only the WhatsApp option does anything here: option 1 just
 * closes the dialog. setContext must be called first; it also puts position and data_plot in the
 * arguments, from which a recreated copy reads them back.
 */
public class ShareListDialogPlot extends DialogFragment {

    /**
     * Used for Picasso loads and for the string lookup in getHouseType; a rebuilt instance takes
     * its activity here.
     */
    Context context;

    int position;
    /**
     * Read only through data_plot.get(position) when the WhatsApp option is chosen.
     */
    List<PlotInformation> data_plot;

    public void setContext(Context context, final int position, List<PlotInformation> data_plot){
        this.context = context;
        this.position = position;
        this.data_plot = data_plot;
        // Also kept as arguments, so a copy that the system rebuilds after a rotation still has them.
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        // Copying into an ArrayList makes the stored value Serializable for any List the caller
        // passed; PlotInformation must be Serializable too.
        arguments.putSerializable("data_plot", new ArrayList<>(data_plot));
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null data_plot marks an instance the system built without setContext; getArguments()
        // is set only by setContext, so it must have run on an earlier instance.
        if (data_plot == null) {
            context = getActivity();
            position = getArguments().getInt("position");
            data_plot = (List<PlotInformation>) getArguments().getSerializable("data_plot");
        }
    }
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Indices follow R.array.share_option, the same array the house dialog uses; only index 0
        // starts a share.
        builder.setItems(R.array.share_option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        sendViaWhatsApp(data_plot.get(position));
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }

            }

        });
        return builder.create();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // By onDestroy the state may already be saved, where a plain dismiss throws
        // IllegalStateException.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Unlike the house dialog there is no share_to_customer check: every plot goes to the customer
     * message.
     */
    public void sendViaWhatsApp(PlotInformation h) {

        shareWithPlotCustomers(h);

    }

    private void shareWithPlotCustomers(PlotInformation h) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);

        try {

            i.setType("text/plain");
            String bei = h.getPlot_price();

            String region_name = h.getRegion_name();
            String street_name = h.getStreet_name();
            String username = h.getUsername();

            // With region Ilala, street Kariakoo and price 25000000 the text begins "Kiwanja
            // Kinauzwa *Ilala, Kariakoo* bei *TZS 25,000,000* ".
            String url = "Kiwanja Kinauzwa *" + region_name + ", " + street_name + "* ";

            url = url + "bei *" + PutCommerInPrice(bei) + "* ";

            url = url + "Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";


            Log.e("WhatsAppp Message", url);
            // Throws NameNotFoundException when WhatsApp is absent, so the toast shows and no
            // intent starts; it must stay before startActivity.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");

            i.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(i, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("Whats Fail", e.toString());
        }
    }

    /**
     * Builds the message from a house's phone number, region, street and room count, with no
     * price.
     */
    private void shareWithDalalis(HouseInformation h) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);

        try {

            i.setType("text/plain");
            String region_name = h.getRegion_name();
            String street_name = h.getStreet_name();
            String room_number = h.getRooms();

            String url = "Wasiliana na Mteja mwenye Nambari ya simu  *" + h.getPhonenumber() + "* ";
            ;

            url = url + "anatafuta Nyumba maeneo ya  *" + region_name + ", " + street_name + "* ";
            url = url + "ya chumba *" + room_number + "* ";

            url = url + "Kupata taarifa zaidi download Dalali App https://play.google.com/store/apps/details?id=com.renmeza.tz.dalaliapp";


            Log.e("WhatsAppp Message", url);
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");

            i.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(i, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("Whats Fail", e.toString());
        }
    }


    /**
     * Same grouping as the house dialog: commas removed, string reversed, a comma after every
     * third character except the last, reversed back. E.g. "12345678" becomes "87654321", then
     * "876,543,21", then "TZS 12,345,678". A null price leaves only the "TZS " prefix.
     */
    private String PutCommerInPrice(String series) {
        String s = "";
        try {

            series = series.toString();
            String series1 = series.replace(",", "");

            String reverse = new StringBuilder(series1).reverse().toString();
            StringBuilder commerSeries = new StringBuilder();

            for (int i = 1; i <= reverse.length(); i++) {


                commerSeries.append(reverse.charAt(i - 1));

                // Skipping the comma at the last position keeps "300000" from turning into
                // ",300,000".
                if (i % 3 == 0 && i != reverse.length() && i > 0) {
                    commerSeries.append(",");
                }
            }
            s = commerSeries.reverse().toString();
        } catch (Exception imati) {
        }
        return "TZS " + s;
    }


    /**
     * Loads a house's thumbnail image from the base URL, house id and image id, then saves it and
     * opens an Instagram chooser from this fragment; a failed load does nothing.
     */
    private void shareViaInstaImage(HouseInformation data_house) {

        String image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + data_house.getHouse_id() + "/" + data_house.getImage_id() + ".JPG";
        Log.e("insta_share", image_url);

        final PackageManager pm = getActivity().getPackageManager();


        Picasso.with(context)
                .load(Uri.parse(image_url))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Bitmap loaded! Trigger image creation intent with a uri

                        Uri newUri = getLocalBitmapUri(bitmap);


                        Intent insta_intent = new Intent(Intent.ACTION_SEND);


                        try {
                            pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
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
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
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
     * The Target is handed straight to into(), and its callback starts the chooser through the
     * fragment's startActivity.
     */
    private void shareWithInsta(HouseInformation data_house) {
        PackageManager packageManager = getActivity().getPackageManager();

        String image_url = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/" + data_house.getHouse_id() + "/" + data_house.getImage_id() + ".JPG";

        // An image id of 0 or less means no photo, so only the no_image_to_share toast is shown.
        if (Integer.parseInt(data_house.getImage_id()) > 0) {

            try {

                final Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                instagramIntent.setType("image/*");

                // A missing Instagram throws NameNotFoundException here, before any download, and
                // leads to the toast.
                packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                instagramIntent.setPackage("com.instagram.android");


                Picasso.with(context)
                        .load(Uri.parse(image_url))
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                try {
                                    Uri newUri = getLocalBitmapUri(bitmap);
                                    instagramIntent.putExtra(Intent.EXTRA_STREAM, newUri);
                                    startActivity(Intent.createChooser(instagramIntent, "Share with"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // A failed download ends silently, with no chooser and no message.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }


                        });


            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), "Instagram not installed", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Log.e("Whats Fail", e.toString());


            }
        } else {
            Toast.makeText(getContext(), getString(R.string.no_image_to_share), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * A house_type above 0 gives the for-sale string, otherwise the for-rent one; non-numeric
     * input throws NumberFormatException.
     */
    private String getHouseType(String house_type) {

        String sell = context.getString(R.string.for_rent);

        if (Integer.parseInt(house_type) > 0) {
            sell = context.getString(R.string.for_sell);
        }

        return sell;
    }

}
