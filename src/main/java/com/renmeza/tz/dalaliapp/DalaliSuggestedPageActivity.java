/*
 * Shows the details of one house passed in through the launching intent and lets the user
 * unpublish it on the server. onCreate reads a serialized HouseInformation from the "object" extra
 * and copies its string flags into int fields. It then fills the text views, title, price wording,
 * checkboxes and a two-stage image load from those values. The button runs RemoveOrder, which
 * posts the house id and the cached user id and logs the reply. Between onResume and onPause a
 * local broadcast receiver turns "pust_notification" broadcasts into a custom Snackbar that can
 * open another activity with the pushed object.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ocpsoft.prettytime.PrettyTime;

public class DalaliSuggestedPageActivity extends AppCompatActivity {
    TextView textViewRooms, textViewTime, textViewRentPrice,
            textViewAddress, textViewTimePrice,
            textViewDescription;
    private CheckBox checkBoxWater, checkBoxParking, checkBoxMeterLook,
            checkBoxDinningRoom,checkBoxKitchen,checkBoxGate,
            checkBoxInsideToilet,checkBoxSittingRoom;
    /**
     * Country code given to PrettyTime, with Swahili as the language, so the relative time text
     * uses that locale.
     */
    private String country_ISO = "TZ";
    String user_id, username, phone_number, image_id, description,house_id;
    String TAG;
    /**
     * Zero or less selects one title and price wording and above zero the other; see getService
     * and getPriceTerms.
     */
    int house_type;
    int street_id = 0;
    /**
     * Amenity flags parsed from the HouseInformation strings. PopulateCheckBox checks a box only
     * for the value 1, and a flag stays 0 when parsing fails before reaching it.
     */
    int water = 0;
    int electricity= 0;
    int parking= 0;
    int meter_luku= 0;
    int dinning_room= 0;
    int sitting_room= 0;
    int store= 0;
    int inside_toilet= 0;
    int kitchen= 0;
    int gate= 0;
    ImageView imageViewProduct;
    CollapsingToolbarLayout collapsingToolbar;
    Button button;
    CoordinatorLayout ToastLayout;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Set from the launching intent's "object" extra and read again after the parsing block for
     * rooms, rent, address and image ids.
     */
    HouseInformation information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalali_suggested_page);
        // Marks the screen as live in the static flag that onDestroy clears.
        isAppRunning=true;
        button=(Button)findViewById(R.id.idButton);
        ToastLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout_recent);
        textViewRooms = (TextView) findViewById(R.id.idRooms);
        textViewRentPrice = (TextView) findViewById(R.id.idPrice);
        textViewTime = (TextView) findViewById(R.id.idTime);
        textViewAddress = (TextView) findViewById(R.id.idAddress);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewTimePrice = (TextView) findViewById(R.id.idTimePrice);
        checkBoxWater = (CheckBox) findViewById(R.id.check_box_water);
        checkBoxMeterLook = (CheckBox) findViewById(R.id.check_box_meter_look);
        checkBoxInsideToilet= (CheckBox) findViewById(R.id.check_box_inside_toilet);
        checkBoxParking = (CheckBox) findViewById(R.id.check_box_parking);
        checkBoxSittingRoom= (CheckBox) findViewById(R.id.check_box_sitting_room);
        checkBoxGate= (CheckBox) findViewById(R.id.check_box_gate);
        checkBoxDinningRoom= (CheckBox) findViewById(R.id.check_box_dinning_room);
        checkBoxKitchen= (CheckBox) findViewById(R.id.check_box_kichten);
        textViewDescription = (TextView) findViewById(R.id.idDescription);
        collapsingToolbar=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar) ;
        // Any exception here, such as a non-numeric flag, skips the remaining assignments, so the
        // later fields keep their defaults of 0 or null.
        try {
            Intent intent = getIntent();
            // The extra must hold a Serializable HouseInformation; otherwise the cast throws and
            // the catch below absorbs it.
            TAG = getClass().getSimpleName();
            information = (HouseInformation) intent.getSerializableExtra("object");
            username = information.getUsername();
            phone_number = information.getPhonenumber();
            house_id = Integer.toString(information.getHouse_id());
            image_id = information.getImage_id();
            user_id = Integer.toString(information.getUser_id());
            description = information.getDescription();
            house_type = Integer.parseInt(information.getHouse_type());
            meter_luku=Integer.parseInt(information.getElectricity());
            dinning_room=Integer.parseInt(information.getDinning_room());
            gate=Integer.parseInt(information.getGate());
            inside_toilet=Integer.parseInt(information.getToilet());
            parking=Integer.parseInt(information.getParking());
            water=Integer.parseInt(information.getWater());
            sitting_room=Integer.parseInt(information.getSitting_room());
            kitchen=Integer.parseInt(information.getKitchen());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only NumberFormatException is caught, so a malformed timestamp leaves the time view
        // unset while the rest of the screen still fills in.
        try {
            PrettyTime prettyTime = new PrettyTime(new Locale("sw", country_ISO));
            String time_stamp = information.getTime_stamp();
            long time_ago = Long.parseLong(time_stamp);
            // The stored value counts seconds while Date expects milliseconds; for example
            // 1500000000 becomes 1500000000000 ms before PrettyTime renders it relative to now.
            String ago = prettyTime.format(new Date(time_ago * 1000L));
            textViewTime.setText(ago);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        textViewRooms.setText(information.getRooms());
        // The rent goes through putCommer, so it is shown with a "Tsh " prefix and thousands
        // separators.
        textViewRentPrice.setText(putCommer(information.getRent()));
        // "Nil" or "Nan" marks an empty description, and in that case the view keeps its layout
        // text.
        if (description != null && !description.equals("Nil") && !description.equals("Nan")) {
            textViewDescription.setText(description);
        }
        collapsingToolbar.setTitle(getService(house_type));
        textViewTimePrice.setText(getPriceTerms(house_type));
        textViewAddress.setText(information.getStreet_name() + ", " + information.getRegion_name());
        // Both URLs use the path house id, then image id, with a .JPG suffix, and differ only in
        // base, so the thumbnail and the large image always refer to the same picture.
        String url_large = Urls.DEFAULT_LARGE_IMAGE_GALLARY__URL + "/" + information.getHouse_id() + "/" + information.getImage_id() + ".JPG";
        String url_thumbnail = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + information.getHouse_id() + "/" + information.getImage_id() + ".JPG";
        setImageView(imageViewProduct, url_large, url_thumbnail);
        PopulateCheckBox();
        // Checks connectivity before starting the task; a failure to start is logged and shown as
        // a toast with the exception text.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConnectionDetector connection = new ConnectionDetector(DalaliSuggestedPageActivity.this);
                if (connection.isInternetConnected()) {
                    try {
                        new RemoveOrder(DalaliSuggestedPageActivity.this).execute();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(DalaliSuggestedPageActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DalaliSuggestedPageActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the image opens the photo preview with house_id and image_id as string extras.
        imageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DalaliSuggestedPageActivity.this, PreviewHousePhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("house_id", house_id);
                bundle.putString("image_id", image_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps each int flag onto its checkbox: exactly 1 checks it, and any other value (0, 2, or a
     * missed parse left at 0) unchecks it.
     */
    private void PopulateCheckBox() {

        if (meter_luku == 1) {
            checkBoxMeterLook.setChecked(true);
        } else {

            checkBoxMeterLook.setChecked(false);
        }
        if (dinning_room == 1) {
            checkBoxDinningRoom.setChecked(true);
        } else {

            checkBoxDinningRoom.setChecked(false);
        }
        if (gate== 1) {
            checkBoxGate.setChecked(true);
        } else {

            checkBoxGate.setChecked(false);
        }
        if (inside_toilet== 1) {
            checkBoxInsideToilet.setChecked(true);
        } else {

            checkBoxInsideToilet.setChecked(false);
        }
        if (parking== 1) {
            checkBoxParking.setChecked(true);
        } else {
            checkBoxParking.setChecked(false);
        }
        if (water== 1) {
            checkBoxWater.setChecked(true);
        } else {

            checkBoxWater.setChecked(false);
        }
        if (sitting_room== 1) {
            checkBoxSittingRoom.setChecked(true);
        } else {
            checkBoxSittingRoom.setChecked(false);
        }
        if (kitchen== 1) {
            checkBoxKitchen.setChecked(true);
        } else {
            checkBoxKitchen.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        switch (mItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(mItem);
    }

    /**
     * Formats an amount by reversing the digits, inserting a comma after every third one,
     * reversing back and prefixing "Tsh ". Example: "1500000" reverses to "0000051", gains commas
     * after positions 3 and 6 as "000,005,1", and reverses to "Tsh 1,500,000".
     */
    private String putCommer(String st) {
        String result = "";

        try {
            // Existing commas are removed first so an already formatted input such as "1,500" is
            // not separated twice.
            st = st.toString().replace(",", "");

            st = new StringBuilder(st).reverse().toString();

            StringBuilder builder = new StringBuilder();

            for (int i = 1; i <= st.length(); i++) {

                builder.append(st.charAt(i - 1));

                // The i != length test stops a leading comma when the length is a multiple of
                // three: "150000" gives "150,000", not ",150,000".
                if (i % 3 == 0 && i != st.length() && i > 0) {

                    builder.append(",");

                }

            }

            result = builder.reverse().toString();

        } catch (Exception e) {
        }
        // A null input throws inside the try and leaves result empty, so the method then returns
        // just "Tsh ".
        result = "Tsh " + result;
        return result;
    }

    /**
     * Loads a blurred thumbnail first, then the full image with the view's current drawable as
     * placeholder, so the blurred picture stays visible until the large one arrives. It returns
     * the same view it was given.
     */
    private ImageView setImageView(final ImageView view, final String url, String thumbnail_url) {
        Transformation blurTransformation = new Transformation() {



            @SuppressWarnings("unused")
            @Override
            public Bitmap transform(Bitmap source) {

                // Blur the thumbnail while the full image loads
                Bitmap bitmap = Blur.fastblur(getApplication(), source, 10);

                // Picasso requires a transformation that returns a new bitmap to recycle the
                // source it was handed.
                source.recycle();

                return bitmap;
            }

            @Override
            public String key() {
                // Picasso uses this key to tell transformed results apart in its cache, so it must
                // differ from the keys of other transformations.
                return "blur()";
            }
        };
        Picasso.with(DalaliSuggestedPageActivity.this)
                .load(thumbnail_url)
                .placeholder(R.drawable.unavailable_house_image)
                .fit()
                .transform(blurTransformation)
                .into(view, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Starts only after the thumbnail succeeds; if the thumbnail fails,
                        // onError does nothing, the large image is never requested and the
                        // placeholder remains.
                        Picasso.with(getApplication())
                                .load(url)
                                .fit()
                                .placeholder(view.getDrawable())
                                .into(view);
                    }

                    @Override
                    public void onError() {

                    }
                });
        return view;
    }

    /**
     * Loads a circular 50 by 50 avatar for the notification Snackbar, showing the default profile
     * image while loading and on error.
     */
    private ImageView setImage(final ImageView view, String url) {
        Picasso.with(view.getContext())
                .load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(view);

        return view;
    }

    /**
     * Posts the unpublish request off the main thread behind a cancelable progress dialog and logs
     * the server's reply.
     */
    public class RemoveOrder extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

       public RemoveOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            // Cancelling the dialog cancels the task with interruption, which also clears running
            // through onCancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RemoveOrder.this.cancel(true);
                }
            });
        }
        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // After cancellation AsyncTask calls this instead of onPostExecute, so the reply is
            // not logged.
            running=false;
        }

        @Override
        protected String doInBackground(Void... arg0) {
           // Returned unchanged when the request throws, so "Nil" means no reply was read.
           String result ="Nil";
            // Both the success path and the catch clear running, so the loop body sends at most
            // one request.
            while (running) {
                try {
                    CacheUserProfile cache = new CacheUserProfile(DalaliSuggestedPageActivity.this);
                    OkHttpClient client = new OkHttpClient();
                    Log.e("Parameter","user_id=:"+cache.getUser_id()+": house_id="+house_id);
                    FormBody formBody;
                    // The user id comes from the locally cached profile, not from the house's user
                    // id read in onCreate.
                    formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id",cache.getUser_id() )
                            .add("house_id", house_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.UNPUBLISH_HOUSE)
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    running = false;
                } catch (Exception exx) {
                    running = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("unplublish_house",result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if ("Nil".equals(result)) {
                Toast.makeText(DalaliSuggestedPageActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed here whether or not a reply arrived; a cancelled task ends
            // with the dialog already closed by the user.
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created on every resume and kept in mBroadcastReceiver, so onPause
        // unregisters that exact instance. Notifications therefore appear only while the screen is
        // in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver((mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent.getAction().equals("pust_notification")) {
                    // The same JSON extra is parsed into both types because the one the target
                    // screen gets is chosen only when the user taps, from the "service" extra.
                    HouseInformation information = new Gson().fromJson(intent.getStringExtra("object"), HouseInformation.class);
                    PlotInformation _information = new Gson().fromJson(intent.getStringExtra("object"), PlotInformation.class);
                    // LENGTH_INDEFINITE keeps the bar up until the navigate text dismisses it.
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(DalaliSuggestedPageActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout layout1 = (Snackbar.SnackbarLayout) snackbar.getView();
                    TextView tvSnack = (TextView) layout1.findViewById(R.id.snackbar_text);
                    // The built-in Snackbar text is hidden, and the custom layout is later
                    // inserted at index 0 with zero padding, so only the custom view fills the
                    // bar.
                    tvSnack.setVisibility(View.INVISIBLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);
                    ImageView imageForLike = (ImageView) snackView.findViewById(R.id.image);
                    TextView textViewForNavigate = (TextView) snackView.findViewById(R.id.next);
                    String url_string = intent.getStringExtra("image-url");
                    if (url_string != null) setImage(imageForLike, url_string);
                    TextView TextViewFortext = (TextView) snackView.findViewById(R.id.text);
                    TextViewFortext.setText(intent.getStringExtra("message"));
                    TextViewFortext.setTextColor(ContextCompat.getColor(DalaliSuggestedPageActivity.this, R.color.colorPrimary));
                    String class_name = intent.getStringExtra("activity_type");
                    Class myClass = null;
                    try {
                        // The target class name from the "activity_type" extra is joined to the
                        // app package; a failed lookup leaves myClass null.
                        myClass = Class.forName(getPackageName() + "." + class_name);
                        Activity meinAktivity = (Activity) myClass.newInstance();
                        Log.e("myActivity", myClass.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.e("service", String.valueOf(intent.getStringExtra("service")));
                    final Class finalMyClass = myClass;
                    textViewForNavigate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intentForActivity = new Intent(DalaliSuggestedPageActivity.this, finalMyClass);
                            // "Kiwanja" selects the PlotInformation copy; any other service sends
                            // the HouseInformation copy.
                            if ("Kiwanja".equals(intent.getStringExtra("service"))) {
                                intentForActivity.putExtra("object", _information);
                            } else {
                                intentForActivity.putExtra("object", information);
                            }
                            startActivity(intentForActivity);
                            snackbar.dismiss();
                        }
                    });
                    layout1.setPadding(0, 0, 0, 0);
                    layout1.addView(snackView, 0);
                    snackbar.show();
                }
            }
        }), new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    /**
     * Shared by all instances: set true in onCreate and false in onDestroy, so it reflects
     * whichever of those calls ran last.
     */
    public static boolean isAppRunning;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning=false;
    }

    /**
     * Any house_type above 0 picks the nyumba_kununua string, and 0 or a negative value picks
     * nyumba_kupanga. A failed parse leaves 0, so it gives the latter.
     */
    private String getService(int house_type) {
        String service = getString(R.string.nyumba_kupanga);
        if (house_type > 0) {
            service = getString(R.string.nyumba_kununua);
        } else {
            service = getString(R.string.nyumba_kupanga);
        }
        return service;
    }

    /**
     * Uses the same threshold as getService, so the title and the price wording always agree.
     */
    private String getPriceTerms(int house_type) {
        String terms = "Bei ya Nyumba";
        if (house_type > 0) {
            terms = "Bei ya Nyumba";
        } else {
            terms = "Kodi Kwa Mwezi ";
        }
        return terms;
    }
}
