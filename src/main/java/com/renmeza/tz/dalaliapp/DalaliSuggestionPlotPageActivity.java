/*
 * Shows the details of one plot listing, passed in as a serialized PlotInformation extra, and lets
 * the user unpublish it through a background POST. onCreate copies the object's values into
 * fields, fills the views, locks the two flag checkboxes through PopulateCheckBox, and has
 * setImageView show a blurred image that is then swapped for the full one. The button checks
 * connectivity and runs RemoveOrder, whose progress dialog can cancel the task. Between onResume
 * and onPause, a local broadcast receiver turns incoming notifications into a snackbar that opens
 * a named activity with the notification's object. The static isAppRunning flag is true from
 * onCreate until onDestroy.
 */
package com.renmeza.tz.dalaliapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.ocpsoft.prettytime.PrettyTime;

public class DalaliSuggestionPlotPageActivity extends AppCompatActivity {
    /**
     * Log tag; onCreate sets it to the simple class name of the launching Intent object.
     */
    String TAG;
    String price;
    Button button;
    String address;
    PlotInformation information;
    String description;
    String username;
    CoordinatorLayout ToastLayout;
    String plot_id;
    String user_id;
    TextView textViewAddress;
    String image_id;
    ImageView imageViewProduct;
    BroadcastReceiver mBroadcastReceiver;
    TextView textViewPrice;
    String viewers;
    String plot_order_id;
    TextView textViewDescription;
    CacheUserProfile cache;
    TextView textViewTime, textViewPlotSize;
    String square_meter;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    /**
     * Stays "0" unless the intent's plot object supplies a street id.
     */
    String street_id = "0";
    private RecyclerView imagesRecyclerView;
    private AdapterAddPhotos imagesAdapter;
    private List<HouseInformation> imagesList = new ArrayList<>();
    JSONArray encodeImgaesArray = null;
    int CAMERA_LUNCH = 105;
    String rooms;
    int hati = 0;
    String client_id;
    String street_name;
    TextView textViewOrder;
    String phone_number;
    String region;
    int measured = 0;
    String order_number;
    String house_order_id;
    private CheckBox checkBoxHati, checkBoxMeasured;
    TextView textViewHati, textViewMeasured;
    String house_id;
    /**
     * Used as the language argument when building the PrettyTime locale in onCreate.
     */
    private String country_ISO = "TZ";
    TextView textViewPlotNumber;
    TextView textViewBlokNumber;
    String plot_number = "0";
    /**
     * Static, so other classes can read it without an instance; set true in onCreate and false in
     * onDestroy.
     */
    public static boolean isAppRunning;
    String block_number = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_remove_plot);
        // The log tag is the simple name of this activity.
        TAG = getClass().getSimpleName();
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isAppRunning = true;

        ToastLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout_recent);

        button = (Button) findViewById(R.id.idButton);
        cache = new CacheUserProfile(this);
        textViewHati = (TextView) findViewById(R.id.idTxtHati);
        textViewMeasured = (TextView) findViewById(R.id.idTxtMeasured);
        textViewAddress = (TextView) findViewById(R.id.idAddress);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewPlotSize = (TextView) findViewById(R.id.idSize);
        textViewDescription = (TextView) findViewById(R.id.idDescription);
        textViewTime = (TextView) findViewById(R.id.idTime);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        checkBoxHati = (CheckBox) findViewById(R.id.check_box_hati);
        checkBoxMeasured = (CheckBox) findViewById(R.id.check_box_measure);

        textViewPrice = (TextView) findViewById(R.id.idTxtPrice);
        textViewBlokNumber = (TextView) findViewById(R.id.idTxtBlockNumber);
        textViewPlotNumber = (TextView) findViewById(R.id.idTxtPlotNumber);
        try {
            // The extra must be a PlotInformation stored under "object". Fields are copied in
            // order, so an exception partway through leaves every later field at its default; the
            // hati and measured flags are read last, so a non-numeric flag leaves only them at 0.
            information = (PlotInformation) getIntent().getSerializableExtra("object");
            username = information.getUsername();
            phone_number = information.getPhonenumber();
            plot_id = information.getPlot_id();
            image_id = information.getPlot_img_id();
            user_id = information.getUser_id();
            square_meter = information.getPlot_sqm();
            // Combines the street and region names into one line, for example "Mbezi, Dar".
            address = information.getStreet_name() + ", " + information.getRegion_name();
            viewers = information.getNo_of_viwers();
            street_id = information.getStreet_id();
            plot_order_id = information.getPlotOrder_id();
            price = information.getPlot_price();
            price = information.getPlot_price();
            block_number = information.getPlot_block_number();
            plot_number = information.getPlot_number();
            description = information.getDescription();
            hati = Integer.parseInt(information.getPlot_hati());
            measured = Integer.parseInt(information.getPlot_measured());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thumbnail and the full-size URLs are both built from the gallery base URL, the plot
        // id and the image id, with a ".JPG" suffix.
        String thumbnail = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + information.getPlot_id() + "/" + information.getPlot_img_id() + ".JPG";
        String original_image = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + information.getPlot_id() + "/" + information.getPlot_img_id() + ".JPG";
        Log.e("url_adapter", thumbnail);
        setImageView(imageViewProduct, thumbnail, original_image);

        PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
        // The stored time stamp is in seconds, so it is multiplied by 1000 to get the milliseconds
        // Date expects; 1600000000 becomes 1600000000000.
        long time_stamp = Long.parseLong(information.getTime_stamp());
        textViewTime.setText(p.format(new Date(time_stamp * 1000L)));
        textViewPlotSize.setText("Sqm " + square_meter);
        textViewPlotNumber.setText(plot_number);
        textViewBlokNumber.setText(block_number);
        textViewAddress.setText(address);
        textViewPrice.setText(putCommer(price));
        // "Nil" marks a missing description; in that case the view keeps whatever text the layout
        // gives it.
        if (!description.equals("Nil")) {
            textViewDescription.setText(description);
        }

        collapsingToolbar.setTitle(getString(R.string.kiwanja));
        // Must run after hati and measured are parsed above, because it only reads those fields.
        PopulateCheckBox();
        imageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_img = new Intent(DalaliSuggestionPlotPageActivity.this, PreviewPlotPhotoActivity.class);
                Bundle extra = new Bundle();
                extra.putString("plot_id", plot_id);
                extra.putString("image_id", image_id);
                intent_img.putExtras(extra);
                startActivity(intent_img);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network first, so RemoveOrder is started only when a connection is
                // reported.
                ConnectionDetector connectionDetector = new ConnectionDetector(DalaliSuggestionPlotPageActivity.this);
                if (!connectionDetector.isInternetConnected()) {
                    Toast.makeText(DalaliSuggestionPlotPageActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        new RemoveOrder(DalaliSuggestionPlotPageActivity.this).execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(DalaliSuggestionPlotPageActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }

    /**
     * For each flag equal to 1, ticks the box, bolds its label, tints it gray and disables it, so
     * the user sees the state but cannot change it. Any other value leaves that box exactly as the
     * layout defines it.
     */
    private void PopulateCheckBox() {

        if (hati == 1) {
            checkBoxHati.setChecked(true);
            textViewHati.setTypeface(null, Typeface.BOLD);
            // setButtonTintList exists on CheckBox only from Lollipop, so older devices go through
            // CompoundButtonCompat instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(checkBoxHati, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxHati.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxHati.setEnabled(false);
        }

        if (measured == 1) {
            checkBoxMeasured.setChecked(true);
            textViewMeasured.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(checkBoxMeasured, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxMeasured.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxMeasured.setEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Re-inserts thousands separators. Existing commas are stripped, the digits are reversed, a
     * comma is added after every third character except the last, and the result is reversed back.
     * For "1500000", the reversed string "0000051" becomes "000,005,1", which reverses to
     * "1,500,000". Any exception, such as a null input, yields an empty string.
     */
    private String putCommer(String str) {
        try {
            str = str.toString().replace(",", "");
            str = new StringBuilder(str).reverse().toString();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 1; i <= str.length(); i++) {
                stringBuilder.append(str.charAt(i - 1));
                // The i != length check stops a leading comma when the digit count is a multiple
                // of three: "150000" becomes "150,000", not ",150,000".
                if (i % 3 == 0 && i != str.length()) {
                    if (i > 0) {
                        stringBuilder.append(",");
                    }
                }
            }
            String n = stringBuilder.reverse().toString();
            return n;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Loads low_resolution_url blurred into the view first. Only after that succeeds does it load
     * url, using the blurred drawable as the placeholder, so the picture sharpens without flashing
     * back to the default image. If the first load fails, the unavailable-plot placeholder stays
     * and the second load never starts.
     */
    private ImageView setImageView(final ImageView imageView, final String url, String low_resolution_url) {

        Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The source bitmap is recycled because a new blurred bitmap is returned in its
                // place, which Picasso's Transformation contract requires.
                Bitmap blurred = Blur.fastblur(getApplication(), source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                // Picasso uses this key to cache transformed results, so every image blurred here
                // shares the same key suffix.
                return "blur()";
            }
        };
        Picasso.with(this).load(low_resolution_url)
                .placeholder(R.drawable.unavailable_plot_image).fit().transform(transformation).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Uses the application context so the follow-up load does not hold this activity.
                Picasso.with(getApplication()).load(url).fit().placeholder(imageView.getDrawable()).into(imageView);
            }

            @Override
            public void onError() {
            }
        });
        return imageView;
    }


    /**
     * The character class removes every '.', '$', '|', ',', ';' and apostrophe, then trims; for
     * example, "1,500.00" becomes "150000".
     */
    private String removeCommer(String str) {
        str = str.replaceAll("[\\.$|,|;|']", "").trim();
        return str;
    }

    /**
     * Loads a circular 50x50 center-cropped picture, using the landlord profile image both while
     * loading and when the load fails.
     */
    private ImageView setImage(final ImageView imageView, String url) {

        Picasso.with(imageView.getContext()).load(Uri.parse(url)).
                placeholder(R.mipmap.profile_image_landlord_xxhdpi).transform(new CircleTransform()).
                error(R.mipmap.profile_image_landlord_xxhdpi).resize(50, 50).centerCrop().into(imageView);
        return imageView;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created on every resume and unregistered in onPause, so
        // notifications are shown only while this screen is in the foreground.
        mBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, final Intent intent_outer) {
                        // Extract data included in the Intent
                        if (intent_outer.getAction().equals(
                                "pust_notification")) {

                            // The same JSON payload is parsed into both types, because which one
                            // is forwarded depends on the "service" extra, which is checked only
                            // on click.
                            final HouseInformation info = new Gson().fromJson(intent_outer.getStringExtra("object"), HouseInformation.class);
                            final PlotInformation info_plot = new Gson().fromJson(intent_outer.getStringExtra("object"), PlotInformation.class);

                            // An indefinite snackbar stays visible until its next button is
                            // tapped, because that handler dismisses it.
                            final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DalaliSuggestionPlotPageActivity.this, R.color.near_white));
                            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                            ((TextView) layout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);
                            LayoutInflater inflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams") View snackView = inflater.inflate(R.layout.my_snackbar, null);

                            ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
                            TextView next = (TextView) snackView.findViewById(R.id.next);
                            final String img_url = intent_outer.getStringExtra("image-url");
                            if (img_url != null) setImage(imageView, img_url);

                            TextView textViewMessage = (TextView) snackView.findViewById(R.id.text);
                            textViewMessage.setText(intent_outer.getStringExtra("message"));
                            textViewMessage.setTextColor(ContextCompat.getColor(DalaliSuggestionPlotPageActivity.this, R.color.colorPrimary));
                            final String activity_type = intent_outer.getStringExtra("activity_type");

                            Class myClass = null;
                            try {
                                // Resolves activity_type as a class name inside this app's
                                // package. The instance created below is only used to log the
                                // class, and any failure is swallowed, which leaves myClass null.
                                myClass = Class.forName(getPackageName() + "." + activity_type);
                                Activity myActivity = (Activity) myClass.newInstance();
                                Log.e("myActivity", myClass.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("service", String.valueOf(intent_outer.getStringExtra("service")));
                            final Class finalMyClass = myClass;
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalMyClass == null) {
                                        snackbar.dismiss();
                                        return;
                                    }
                                    Intent intent = new Intent(DalaliSuggestionPlotPageActivity.this, finalMyClass);
                                    // "Kiwanja" sends the plot object; any other service value
                                    // sends the house object.
                                    if ("Kiwanja".equals(intent_outer.getStringExtra("service"))) {
                                        intent.putExtra("object", info_plot);
                                    } else {
                                        intent.putExtra("object", info);
                                    }
                                    startActivity(intent);
                                    snackbar.dismiss();
                                }
                            });
                            // Padding is removed so the custom view fills the snackbar; index 0
                            // places it before the snackbar's own hidden children.
                            layout.setPadding(0, 0, 0, 0);
                            layout.addView(snackView, 0);
                            snackbar.show();
                        }

                    }
                };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBroadcastReceiver, new IntentFilter("pust_notification")

        );

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it, the receiver would keep firing
        // after the screen leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }


    /**
     * Posts an unpublish request for plot_id on a background thread while a cancelable progress
     * dialog is shown.
     */
    public class RemoveOrder extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        private final ProgressDialog progressDialog;

        public RemoveOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            // Progress dialog is cancelable
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RemoveOrder.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // Clears running so the loop in doInBackground stops.
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String outPut = "Nil";
            // Both the success path and the failure path clear running, so the request is made at
            // most once, and not at all if the task was cancelled first.
            while (running) {
                try {
                    CacheUserProfile cacheUserProfile = new CacheUserProfile(DalaliSuggestionPlotPageActivity.this);

                    OkHttpClient client = new OkHttpClient();
                    Log.e("Parameter", "user_id=:" + cacheUserProfile.getUser_id() + ": plot_id=" + plot_id);
                    // Sends type=json, the cached user's id and the plot id as kiwanja_id.
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id", cacheUserProfile.getUser_id())
                            .add("kiwanja_id", plot_id)
                            .build();
                    Request request = new Request.Builder().
                            url(Urls.UNPUBLISH_PLOT).
                            post(formBody).
                            build();
                    // Returns the raw response body, or "Nil" if any exception occurs before it is
                    // read.
                    outPut = client.newCall(request).execute().body().string();
                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            return outPut;
        }

        @Override
        protected void onPostExecute(String outPut) {
            super.onPostExecute(outPut);
            try {
                // The response is logged; a failed request is reported to the user.
                Log.e("unplublish_house", outPut);
                if ("Nil".equals(outPut)) {
                    Toast.makeText(DalaliSuggestionPlotPageActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }
    }

}
