/*
 * Shows one house listing that arrives as a serialized HouseInformation extra named "object".
 * onCreate copies the listing's flags and text into fields, fills the views and checkboxes, and
 * loads a blurred thumbnail that is then replaced by the full image. The contact button and the
 * image open other activities, passing ids and owner details taken from those fields. Between
 * onResume and onPause, a local broadcast receiver turns each "pust_notification" into an
 * indefinite snackbar; its "next" view opens a new instance of this activity for the pushed
 * listing.
 */
package com.renmeza.tz.dalaliapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class SuggestedPageActivity extends AppCompatActivity {

    private CheckBox checkBoxWater;
    private CheckBox checkBoxMeterLook;
    private CheckBox checkBoxParking;
    private CheckBox checkBoxInsideToilet;
    private CheckBox checkBoxSittingRoom;
    private CheckBox checkBoxGate;
    private CheckBox checkBoxDinningRoom;
    private CheckBox checkBoxKitchen;
    TextView textViewRooms, textViewTime, textViewRentPrice, textViewAddress,textViewTimePrice,textViewDescription;
    Button button;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView imageViewProduct;
    /**
     * house_type selects the toolbar title and price label: 0 or a negative value gives the rental
     * strings, and any positive value gives the purchase strings.
     */
    int street_id,house_type=0;
    /**
     * Each feature flag is 1 when the listing has that feature; PopulateCheckBox treats every
     * other value as absent.
     */
    int water=0;
    int electricity=0;
    int parking=0;
    int meter_luku=0;
    int dinning_room=0;
    int sitting_room=0;
    int store=0;
    int inside_toilet=0;
    int kitchen=0;
    int gate=0;
    String house_id ,image_id, user_id, fname, lname, profile_image_id, desription;

    String TAG;
    BroadcastReceiver mBroadcastReceiver;
    CoordinatorLayout ToastLayout;
    private String country_ISO = "TZ"; //Tanzania Country ISO

    HouseInformation information;
    String username;
    String phone_number;
    /**
     * Static, so every instance shares one value: it is set true by the latest onCreate and false
     * by any onDestroy.
     */
    public static boolean isAppRunning;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_page);
        isAppRunning = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The call sits in a try so that a failure to enable the up arrow is only logged and the
        // screen still builds.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();

        }
        button = (Button) findViewById(R.id.idButton);
        ToastLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout_recent);
        textViewRooms = (TextView) findViewById(R.id.idRooms);
        textViewRentPrice = (TextView) findViewById(R.id.idPrice);
        textViewTime = (TextView) findViewById(R.id.idTime);
        textViewAddress = (TextView) findViewById(R.id.idAddress);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewTimePrice = (TextView) findViewById(R.id.idTimePrice);

        //Properties
        checkBoxWater = (CheckBox) findViewById(R.id.check_box_water);
        checkBoxMeterLook = (CheckBox) findViewById(R.id.check_box_meter_look);
        checkBoxInsideToilet = (CheckBox) findViewById(R.id.check_box_inside_toilet);
        checkBoxParking = (CheckBox) findViewById(R.id.check_box_parking);
        checkBoxSittingRoom = (CheckBox) findViewById(R.id.check_box_sitting_room);
        checkBoxGate = (CheckBox) findViewById(R.id.check_box_gate);
        checkBoxDinningRoom = (CheckBox) findViewById(R.id.check_box_dinning_room);
        checkBoxKitchen= (CheckBox) findViewById(R.id.check_box_kichten);
        //Description
        textViewDescription = (TextView) findViewById(R.id.idDescription);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // All extraction shares one try, so an exception part way leaves the remaining fields at
        // their defaults (null strings and 0 flags), and TAG, assigned last, stays null as well.
        try {
            Intent i  = getIntent();
            information = (HouseInformation) i.getSerializableExtra("object");

            // meter_luku is read from the electricity value and drives the meter checkbox;
            // parseFlag turns null or non-numeric text into 0.
            meter_luku = parseFlag(information.getElectricity());
            dinning_room = parseFlag(information.getDinning_room());
            gate = parseFlag(information.getGate());
            inside_toilet= parseFlag(information.getToilet());
            parking = parseFlag(information.getParking());
            water = parseFlag(information.getWater());
            sitting_room = parseFlag(information.getSitting_room());
            kitchen= parseFlag(information.getKitchen());



            username = information.getUsername();
            phone_number = information.getPhonenumber();


            // The numeric ids are turned into strings here because the click handlers pass them on
            // as string extras.
            house_id = Integer.toString(information.getHouse_id());
            image_id = information.getImage_id();
            user_id = Integer.toString(information.getUser_id());
            fname = information.getFname();
            lname = information.getLname();
            profile_image_id =information.getProfile_image_id();
            desription =information.getDescription();
            // Unlike the flags, this goes through Integer.parseInt directly, so non-numeric text
            // throws, and TAG is then left unset.
            house_type =Integer.parseInt(information.getHouse_type());
            TAG = getClass().getSimpleName();
        }catch (Exception e){
            e.printStackTrace();
        }


        PrettyTime prettyTime = null;
        try {
            prettyTime = new PrettyTime(new Locale("sw", country_ISO));
            // The timestamp is in seconds and Date expects milliseconds, so it is multiplied by
            // 1000; for example "60" becomes 60000 ms, which PrettyTime formats as a relative
            // phrase in the Swahili locale.
            long time = Long.parseLong(information.getTime_stamp());
            textViewTime.setText(prettyTime.format(new Date((long) time * 1000)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        textViewRooms.setText(information.getRooms());
        // putCommer groups the rent digits in threes and prefixes the currency.
        textViewRentPrice.setText(putCommer(information.getRent()));
        // "Nil" or "Nan" marks an empty description, and in that case the layout's default text is kept.
        if (desription != null && !desription.equals("Nil") && !desription.equals("Nan")){
            textViewDescription.setText(desription);
        }
        collapsingToolbar.setTitle(getService(house_type));
        textViewTimePrice.setText(getPriceTerms(house_type));
        textViewAddress.setText(information.getStreet_name()+", "+information.getRegion_name());
        // The large image and the thumbnail share the same houseId/imageId.JPG path under two
        // different base URLs.
        final String url = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL+"/"+information.getHouse_id()+"/"+information.getImage_id()+".JPG";
        String thumurl = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+"/"+information.getHouse_id()+"/"+information.getImage_id()+".JPG";
        Log.e("HouseID",Integer.toString(information.getHouse_id()));
        setImageView(imageViewProduct, url, thumurl);
        PopulateCheckBox();
        // The handler reads the fields when it is clicked, so ContactActivity receives whatever
        // onCreate managed to copy, including null values.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuggestedPageActivity.this, ContactActivity.class);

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
        // Tapping the photo passes only the two ids that the preview needs to locate the image.
        imageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuggestedPageActivity .this, PreviewHousePhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("house_id", house_id);
                bundle.putString("image_id", image_id);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }
    /**
     * Must run after the flags are parsed in onCreate. Each box is checked only when its flag
     * equals 1 exactly, so 0, 2 or a parse failure all leave it unchecked.
     */
    private void PopulateCheckBox() {

        if (meter_luku == 1) {
            checkBoxMeterLook.setChecked(true);
        }else
            checkBoxMeterLook.setChecked(false);

        if (dinning_room==1){
            checkBoxDinningRoom.setChecked(true);
        }else
            checkBoxDinningRoom.setChecked(false);
        if (gate==1){
            checkBoxGate.setChecked(true);
        }else
            checkBoxGate.setChecked(false);
        if (inside_toilet==1){
            checkBoxInsideToilet.setChecked(true);
        }else
            checkBoxInsideToilet.setChecked(false);
        if (parking==1){
            checkBoxParking.setChecked(true);
        }else
            checkBoxParking.setChecked(false);
        if (water==1){
            checkBoxWater.setChecked(true);
        }else
            checkBoxWater.setChecked(false);
        if (sitting_room==1){
            checkBoxSittingRoom.setChecked(true);
        }else
            checkBoxSittingRoom.setChecked(false);
        if (kitchen==1){
            checkBoxKitchen.setChecked(true);
        }else
            checkBoxKitchen.setChecked(false);

    }
    /**
     * Integer.parseInt throws NumberFormatException for both null and non-numeric text, so each of
     * these cases returns 0 ("no feature") instead of crashing.
     */
    private int parseFlag(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * The up arrow finishes this activity and returns to whatever screen lies below it in the back
     * stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The digits are reversed, a comma is added after every third character except the last, and
     * the result is reversed back. For example, "1500000" reverses to "0000051", becomes
     * "000,000,51", and ends as "15,000,000"; "150000" gives "150,000", with no leading comma. A
     * null input throws, is caught, and yields just "Tsh ".
     */
    private String putCommer(String number){
        String res = "";
        try {
            // Existing commas are stripped first so that already formatted input is not grouped
            // twice.
            String formattedString = number.toString().replace(",", "");  //remove the commas
            StringBuilder input1 = new StringBuilder(formattedString);
            StringBuilder output = input1.reverse();

            StringBuilder sbTemp = new StringBuilder();
            for (int i = 1; i <= output.length(); i++) {
                sbTemp.append(output.charAt(i - 1));
                if (i % 3 == 0) {
                    if (i != output.length() && i > 0) {
                        sbTemp.append(",");
                    }
                }
            }
            res = sbTemp.reverse().toString();

        } catch (Exception e) {
            // do nothing
        }
        return "Tsh "+res;
    }
    /**
     * Two-stage load: the thumbnail is blurred into the view, and only after it succeeds is the
     * full image requested. The blurred drawable serves as that request's placeholder, so it stays
     * visible until the sharp image arrives. On error nothing else happens, and the view keeps its
     * placeholder.
     */
    private ImageView setImageView(final ImageView imageView, final String url, String thumburl) {
        final Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Picasso's Transformation contract expects the input bitmap to be recycled when a
                // different bitmap is returned.
                Bitmap blurred = Blur.fastblur(getApplication(), source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                // Picasso uses this key to cache transformed results apart from untransformed
                // ones, so it must stay stable for the same blur.
                return "blur()";
            }
        };

        Picasso.with(SuggestedPageActivity.this)
                .load(thumburl).placeholder(R.drawable.unavailable_house_image).fit().transform(transformation)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The application context is used here, so this second request is not tied
                        // to the activity context that started the first.
                        Picasso.with(getApplication())
                                .load(url)
                                .fit()
                                .placeholder(imageView.getDrawable())
                                .into(imageView);
                    }

                    @Override
                    public void onError() {

                    }
                });
        return imageView;
    }
    /**
     * Loads the pushed listing's thumbnail as a 50x50 centre-cropped circle, showing the landlord
     * drawable both while loading and on error.
     */
    private ImageView setImage(ImageView imageView, String url) {
        Picasso.with(imageView.getContext())
                .load(Uri.parse(url)).placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(imageView);
        return imageView;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is built on every resume and is unregistered in onPause, so the field
        // always holds the instance that is currently registered.
        mBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals("pust_notification")) {
                            Gson gson = new Gson();
                            String json = intent.getStringExtra("object");
                            // Here the listing arrives as a JSON string and is parsed with Gson,
                            // whereas onCreate expects a Serializable object. The listing is
                            // therefore re-sent as Serializable when a new screen is opened.
                            final HouseInformation information = gson.fromJson(json, HouseInformation.class);
                            final Snackbar snackbar = Snackbar.make(ToastLayout, "",
                                    Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SuggestedPageActivity.this, R.color.near_white));
                            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                            TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
                            // The default snackbar text is hidden, and the custom view is inserted
                            // at index 0 with zero padding, so the inflated layout takes up the
                            // whole bar.
                            textView.setVisibility(View.INVISIBLE);
                            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                            View snackView = mInflater.inflate(R.layout.my_snackbar, null);
                            ImageView image = (ImageView) snackView.findViewById(R.id.image);

                            TextView next = (TextView) snackView.findViewById(R.id.next);
                            String url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+"/"+information.getHouse_id()+"/"+information.getImage_id()+".JPG";
                            setImage(image, url);
                            TextView textViewTop = (TextView) snackView.findViewById(R.id.text);
                            textViewTop.setText(intent.getStringExtra("message"));
                            textViewTop.setTextColor(ContextCompat.getColor(SuggestedPageActivity.this, R.color.colorPrimary));
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This starts another instance of the same activity on top of
                                    // the current one rather than reusing it.
                                    Intent intent = new Intent(SuggestedPageActivity.this, SuggestedPageActivity.class);
                                    intent.putExtra("object", information);
                                    startActivity(intent);
                                    snackbar.dismiss();
                                }
                            });
                            layout.setPadding(0,0,0,0);
                            layout.addView(snackView, 0);
                            snackbar.show();
                        }
                    }
                };
        LocalBroadcastManager.getInstance(SuggestedPageActivity.this).registerReceiver(
                mBroadcastReceiver, new IntentFilter("pust_notification")
        );
    }
    @Override
    protected void onPause() {
        super.onPause();
        // This mirrors the registration in onResume; the receiver built there is the one removed
        // here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }

    /**
     * Only a positive value selects the purchase title; 0, as set by the field default or a failed
     * parse, keeps the rental title.
     */
    private String getService(int sevice){
        String res = getString(R.string.nyumba_kupanga);
        if (sevice > 0){
            res = getString(R.string.nyumba_kununua);
        }
        return res;
    }
    /**
     * The price label follows the same rule as getService: rent per month for 0 or below, and the
     * house price for any positive value.
     */
    private String getPriceTerms(int price){
        String res = "Kodi Kwa Mwezi ";
        if (price > 0){
            res = "Bei ya Nyumba";
        }
        return res;
    }

}
