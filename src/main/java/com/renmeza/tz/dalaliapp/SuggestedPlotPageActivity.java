/*
 * Shows the details of one plot and lets the user contact its owner or open its photo. The plot
 * arrives in the launching Intent as a serialized PlotInformation under "object". onCreate binds
 * the views and copies the plot's fields into string fields. It then fills the header image,
 * relative time, size, block and plot numbers, formatted price, address, description and the two
 * status checkboxes from those fields, and the click listeners later read the same fields. While
 * the activity is resumed, a local broadcast receiver turns "pust_notification" broadcasts into an
 * indefinite snackbar whose button opens the activity class named in the broadcast.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Suggested plot details page
 */
public class SuggestedPlotPageActivity extends AppCompatActivity {
    /**
     * Parent view for the notification snackbar built in onResume.
     */
    CoordinatorLayout ToastLayout;
    Button button;
    TextView textViewTime, textViewAddress,textViewPlotSize,textViewDescription,textViewPrice;
    TextView textViewHati,textViewMeasured,textViewOrder,textViewBlokNumber,textViewPlotNumber;
    EditText inputBlockNumber,inputPlotNumber,inputPrice;
    ImageView imageViewProduct;
    /**
     * Created in onCreate but not read anywhere in this class.
     */
    CacheUserProfile cache;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    /**
     * TAG is the simple name of this activity.
     */
    String TAG,username,rooms,phone_number,house_id,price,plot_id;
    String user_id,image_id,street_id="0",square_meter,client_id;
    String order_number,address,service,house_order_id,plot_order_id;
    String fname,lname,region,street_name,viewers, profile_image_id;

    /**
     * The two status checkboxes are only changed by PopulateCheckBox; a flag other than 1 leaves
     * the box checkable by the user.
     */
    private CheckBox checkBoxHati;
    private CheckBox checkBoxMeasured;
    /**
     * Plot status flags parsed from the Intent; they stay 0 if parsing fails, which leaves both
     * checkboxes unchecked.
     */
    int hati=0,measured=0;
    /**
     * Country part of the Locale that PrettyTime formats the posting time with.
     */
    private String country_ISO = "TZ";
    /**
     * Static, so it is shared by every instance: set true in onCreate and false in onDestroy of
     * any instance.
     */
    public static boolean isAppRunning = false;
    //plot information
    String plot_number = "Nil",block_number = "Nil", description;
    //Receiver for push notification broadcasts
    BroadcastReceiver mBroadcastReceiver;

    /**
     * Source of every plot field; it stays null when the "object" extra is missing or not a
     * PlotInformation, and onCreate then finishes.
     */
    PlotInformation information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_plot);
        // The log tag is the simple name of this activity.
        TAG = getClass().getSimpleName();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isAppRunning = true;

        ToastLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout_recent);
        //Display Toolbar Arrow Up Icon
        try {
            // getSupportActionBar() can return null; the catch keeps onCreate going without the Up
            // arrow in that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Casting
        button = (Button)findViewById(R.id.idButton);
        cache = new CacheUserProfile(this);
        textViewHati = (TextView) findViewById(R.id.idTxtHati);
        textViewMeasured = (TextView) findViewById(R.id.idTxtMeasured);
        textViewAddress = (TextView) findViewById(R.id.idAddress);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewPlotSize = (TextView) findViewById(R.id.idSize);
        textViewTime = (TextView) findViewById(R.id.idTime);
        inputBlockNumber = (EditText) findViewById(R.id.idInputBlockNumber);
        inputPlotNumber = (EditText) findViewById(R.id.idInputPlotNumber);
        textViewDescription = (TextView) findViewById(R.id.idDescription);
        textViewPrice = (TextView) findViewById(R.id.idTxtPrice);
        textViewBlokNumber = (TextView) findViewById(R.id.idTxtBlockNumber);
        textViewPlotNumber = (TextView) findViewById(R.id.idTxtPlotNumber);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        checkBoxHati = (CheckBox) findViewById(R.id.check_box_hati);
        checkBoxMeasured = (CheckBox) findViewById(R.id.check_box_measure);
        inputPrice = (EditText) findViewById(R.id.idTxtEditPrice);

        //Retriving data from Intent
        try {

            // Logs the extra before the cast; if "object" is absent, toString() throws and the
            // activity finishes.
            Log.e("Object", getIntent().getSerializableExtra("object").toString());
            // The cast throws ClassCastException if the extra is some other Serializable, which
            // the catch below handles like a missing extra.
            information = (PlotInformation) getIntent().getSerializableExtra("object");
            username = information.getUsername();
            phone_number = information.getPhonenumber();
            plot_id = information.getPlot_id();
            image_id = information.getPlot_img_id();
            user_id = information.getUser_id();
            square_meter =  information.getPlot_sqm();
            // Example: street "Sinza" and region "Dar" give "Sinza, Dar".
            address = information.getStreet_name()+", "+information.getRegion_name();
            viewers = information.getNo_of_viwers();
            street_id = information.getStreet_id();
            plot_order_id = information.getPlotOrder_id();
            fname = information.getFname();
            lname = information.getLname();
            price = information.getPlot_price();
            block_number =  information.getPlot_block_number();
            plot_number =  information.getPlot_number();
            description =  information.getDescription();
            profile_image_id = information.getProfile_image_id();
            // Integer.parseInt throws on a null or non-numeric flag, leaving the flags at 0.
            hati = Integer.parseInt(information.getPlot_hati());
            measured = Integer.parseInt(information.getPlot_measured());
        }catch (Exception e){
            e.printStackTrace();
            // The activity only closes when nothing was read. If a later step fails, such as
            // parsing the hati or measured flag, it goes on with the fields copied before the
            // failure and the defaults for the rest.
            if (information == null) {
                finish();
                return;
            }
        }

        //Setup Images
        String imagePosition_0 = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + plot_id + "/" + image_id + ".JPG";
        String imagePosition_1 = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + plot_id + "/" + image_id + ".JPG";
        setImageView(imageViewProduct, imagePosition_0, imagePosition_1);

        //Time
        try{
            // PrettyTime needs a Locale for its wording: the device language paired with country
            // TZ, e.g. "en_TZ".
            PrettyTime p = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
            // The timestamp is in seconds, so it is multiplied by 1000 for Date. For example,
            // "1500000000" becomes Date(1500000000000L) and is shown as a relative phrase such as
            // "x years ago". Only NumberFormatException is caught here, so a non-numeric value
            // just leaves the time text empty.
            long date = Long.parseLong(information.getTime_stamp());
            String ago = p.format(new Date(date * 1000));
            textViewTime.setText(ago);
        }catch (NumberFormatException nx){
            Log.e(TAG, nx.toString());
        }

        //Set Values
        textViewPlotSize.setText("Sqm " + square_meter);
        textViewPlotNumber.setText(plot_number);
        textViewBlokNumber.setText(block_number);
        // putCommer groups the digits; for example, "250000" is shown as "250,000", and a null
        // price shows an empty string.
        textViewPrice.setText(putCommer(price));
        textViewAddress.setText(address);

        // "Nil" marks a plot without a description, so the layout's default text stays in place.
        if(!description.equals("Nil")){
            textViewDescription.setText(description);
        }

        collapsingToolbar.setTitle(getString(R.string.kiwanja));
        // Must run after hati and measured are parsed above, because it reads those fields.
        PopulateCheckBox();

        //Listeners
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the owner's contact and profile fields to ContactActivity; the values
                // come from the fields filled in onCreate.
                Intent intent = new Intent(SuggestedPlotPageActivity.this,ContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("phone_number", phone_number);
                bundle.putString("house_id", house_id);
                bundle.putString("image_id", image_id);
                bundle.putString("user_id", user_id);
                bundle.putString("fname", fname);
                bundle.putString("lname", lname);
                bundle.putString("profile_image_id", profile_image_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        imageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo preview for this plot, identified by plot_id and image_id.
                Intent intent = new Intent(SuggestedPlotPageActivity.this,
                                                                    PreviewPlotPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("plot_id", plot_id);
                bundle.putString("image_id", image_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Inserts a comma every three digits, counting from the right. It strips existing commas,
     * reverses the string, appends a comma after each third character unless it is the last, then
     * reverses back. For "1500000", the reversed "0000051" becomes "000,005,1", which reverses to
     * "1,500,000". Any exception, such as a null price, returns "" because int_text is still empty
     * at that point.
     */
    private String putCommer(String price){
        String int_text = "";
        try{
            int_text = price.toString().replace(",","");
            String reverse = new StringBuilder(int_text).reverse().toString();
            StringBuilder commer_value = new StringBuilder();

            for(int i = 1; i <= reverse.length(); i++){
                commer_value.append(reverse.charAt(i - 1));
                if(i % 3 == 0){
                    // Skipping the comma at the last position stops a leading comma; for example,
                    // "250000" gives "250,000", not ",250,000".
                    if(i != reverse.length() && i > 0){
                        commer_value.append(",");
                    }
                }
            }
            int_text = commer_value.reverse().toString();
        }catch (Exception ex){
        }
        return int_text;
    }

    /**
     * Checks, greys out and disables the hati and measured checkboxes that apply to the plot
     */
    private void PopulateCheckBox(){

        //Hati Text
        if(hati == 1){
            checkBoxHati.setChecked(true);
            textViewHati.setTypeface(null, Typeface.BOLD);
            // setButtonTintList exists on CompoundButton only from API 21, so older devices tint
            // through CompoundButtonCompat instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //Lower than API 21
                CompoundButtonCompat.setButtonTintList(checkBoxHati, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else { //API 21 and higher
                checkBoxHati.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            // Disabling the box after checking it stops the user from unticking a status that
            // comes from the plot data.
            checkBoxHati.setEnabled(false);
        }

        //Measured Text
        if(measured == 1){
            checkBoxMeasured.setChecked(true);
            textViewMeasured.setTypeface(null, Typeface.BOLD);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //Lower than API 21
                CompoundButtonCompat.setButtonTintList(checkBoxMeasured, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else { //API 21 and higher
                checkBoxMeasured.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxMeasured.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled; other items fall through to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a blurred image first, then loads the sharp one over it. The first request blurs
     * imagePosition_1 with radius 10. When that succeeds, imagePosition_0 is loaded without blur,
     * with the current blurred drawable as its placeholder, so the view does not flash back to the
     * unavailable-image placeholder. If the first load fails, the placeholder stays and no second
     * load is made. Returns the same ImageView it was given.
     */
    private ImageView setImageView(final ImageView imageView, final String imagePosition_0, String imagePosition_1) {
        Transformation blurTransform = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {

                Bitmap blurred = Blur.fastblur(getApplication(), source, 10);
                // Picasso requires the source bitmap to be recycled when a transform returns a
                // different bitmap.
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                // Picasso uses the key to tell transformed results apart in its cache, so a
                // different blur would need a different key.
                return "blur()";
            }
        };

        Picasso.with(this).load(imagePosition_1).placeholder(R.drawable.unavailable_plot_image).fit().transform(blurTransform).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                Picasso.with(getApplication())
                        .load(imagePosition_0).fit()
                        .placeholder(imageView.getDrawable())
                        .into(imageView);
            }

            @Override
            public void onError() {
            }
        });

        return imageView;
    }

    //Remove all unwanted chars from price
    private String removeCommer(String price){
        // The character class removes every '.', '$', '|', ',', ';' and apostrophe, then trims
        // spaces; for example, "1,500.00" becomes "150000".
        return price.replaceAll("[\\.$|,|;|']", "").trim();
    }

    /**
     * Loads a circular 50x50 profile picture; the same image stands in while it loads and when the
     * load fails.
     */
    private ImageView setImage(final ImageView view, String imagePosition) {

        Picasso.with(view.getContext())
                .load(Uri.parse(imagePosition))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(view);
        return view;
    }

    /**
     * NOTIFICATION SETTINGS
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Register receiver for push notification messages.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent outerIntent) {

                // The action string must match the IntentFilter registered below exactly.
                if(outerIntent.getAction().equals("pust_notification")){
                    //Particular house
                    HouseInformation house_information = new Gson().
                            fromJson(outerIntent.getStringExtra("object"), HouseInformation.class);
                    // The same "object" JSON is parsed both as a house and as a plot; the
                    // "service" extra decides later which one is passed on.
                    PlotInformation plot_information = new Gson().
                            fromJson(outerIntent.getStringExtra("object"), PlotInformation.class);

                    /** Snackbar */
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SuggestedPlotPageActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                    TextView txt_text = (TextView) layout.findViewById(R.id.snackbar_text);
                    // The built-in text is hidden because the custom layout added below carries
                    // the message.
                    txt_text.setVisibility(View.INVISIBLE); // Hide text when shows view

                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    Class mClass = null;
                    View v = inflater.inflate(R.layout.my_snackbar, null);
                    final ImageView image_view = (ImageView) v.findViewById(R.id.image);
                    final TextView next = (TextView) v.findViewById(R.id.next);
                    String profile_image_url = outerIntent.getStringExtra("image-url");
                    // The profile picture is only loaded when the broadcast carries an "image-url"
                    // extra.
                    if (profile_image_url != null) setImage(image_view, profile_image_url);

                    TextView txt_msg = (TextView) v.findViewById(R.id.text);
                    txt_msg.setText(outerIntent.getStringExtra("message"));
                    txt_msg.setTextColor(ContextCompat.getColor(SuggestedPlotPageActivity.this, R.color.colorPrimary));
                    //Get Class name
                    String class_name = outerIntent.getStringExtra("activity_type");

                    try{
                        // Resolves the target activity by simple name inside the app package; for
                        // example, "HomeActivity" becomes package + ".HomeActivity". mClass stays
                        // null only if forName fails; if newInstance throws after a successful
                        // lookup, mClass is still set.
                        mClass = Class.forName(getPackageName() + "." + class_name);
                        Activity myActivity = ((Activity)mClass.newInstance());
                        Log.e("myActivity", mClass.toString());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // A broadcast without a "service" extra is logged as "null".
                    Log.e("service", String.valueOf(outerIntent.getStringExtra("service")));

                    // Copy held in a final local so the anonymous click listener can read it.
                    final Class finalMyClass = mClass;
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no resolved class, the button only closes the snackbar.
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intent = new Intent(SuggestedPlotPageActivity.this, finalMyClass);

                            // Calling equals on the constant handles a missing "service" extra,
                            // which falls to the house branch.
                            if ("Kiwanja".equals(outerIntent.getStringExtra("service"))){
                                intent.putExtra("object", plot_information);
                            }else {
                                intent.putExtra("object", house_information);
                            }
                            startActivity(intent);
                            snackbar.dismiss();
                        }
                    });

                    // Removes the snackbar's own padding and puts the custom view first, so it
                    // fills the bar.
                    layout.setPadding(0, 0, 0, 0);
                    layout.addView(v, 0);
                    snackbar.show();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        //Unregister
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowers the static flag set in onCreate.
        isAppRunning = false;
    }
}
