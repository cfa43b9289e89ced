/*
 * Lets a logged-in user answer a house order. The order arrives as a serialized HouseInformation
 * in the "object" extra. The screen shows its details, lets the user tick amenities, type a price
 * and description, and attach photos returned by a camera activity. Submitting posts a form to the
 * reply URL in AddHouse. If the JSON response has a positive house_id, the shared information
 * object is updated, a feedback snackbar is shown, and PostNotification sends a push message to
 * the order's token. The amenity ints are shared state: onCreate loads them, onClick toggles them
 * and both background tasks read them. Between onResume and onPause, local "pust_notification"
 * broadcasts are shown as a custom snackbar.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Handles clicks itself: checkboxes, the submit button and the add-photo button all go to onClick.
 * CustomeOnItemClickListener callbacks come from the photo adapter.
 */
public class ReplyHouseOrderPageActivity extends AppCompatActivity
        implements View.OnClickListener, CustomeOnItemClickListener {

    /**
     * inputPrice holds the comma-grouped price typed by the user. The grouping is added by the
     * text watcher in onCreate and removed again by removeCommer before upload.
     */
    EditText inputPrice, inputDescription;
    TextView textViewRooms, textViewPrice, textViewViews, textViewTime, textViewAddress, textViewPriceTitle, textViewRentPrice,
            textViewWater, textViewElectricity, textViewInsidoilet, textViewParking, textViewSitting,
            textViewDinningRoom, textViewKitchen, textViewGate, textViewMeterLook, textViewOrder;
    ImageView imageViewProduct;
    RelativeLayout ToastLayout;
    private CheckBox checkBoxWater, checkBoxElectricity, checkBoxParking, checkBoxGate, checkBoxInsideToilet,
             checkBoxKitchen, checkBoxMeterLook, checkBoxDinningRoom, checkBoxSittingRoom;
    Toolbar toolbar;
    Button button;
    FloatingActionButton addButton;
    /**
     * Order received in the intent. After a successful reply it is overwritten with the reply's
     * data and serialized into the push payload.
     */
    HouseInformation information;
    /**
     * Cached profile of the logged-in user: the login check, user_id and token for requests, and
     * name and phone copied into the reply.
     */
    CacheUserProfile cache;
    /**
     * Created anew in each onResume and unregistered in onPause, so it only receives while the
     * screen is in front.
     */
    BroadcastReceiver mBroadcastReceiver;

    /**
     * Text state copied from the order in onCreate and later sent as form fields; house_order_id
     * also identifies the order in AddCall.
     */
    String rooms, address, viewers, house_type, user_id, phone_number, house_order_id;
    /**
     * street_id defaults to "0" and description to "Nil" so the form has a value even if the order
     * lacks one or the user types none. house_id, image_id and order_number are replaced by the
     * server's response after a successful reply.
     */
    String username, house_id, street_id = "0", image_id, order_number, order_price,
            price, client_id, TAG, client_phone_number, description = "Nil";
    /**
     * Amenity flags that hold 0 or 1. They are filled from the order, mirror the checkbox state in
     * onClick and are sent as the strings "0" or "1".
     */
    int water = 0, electricity = 0, parking = 0, meter_luku = 0, dinning_room = 0,
        sitting_room = 0, store = 0, inside_toilet = 0, kitchen = 0, gate = 0;
    /**
     * Country part of the locale given to PrettyTime; the language comes from the device default.
     */
    private String  country_ISO = "TZ";
    /**
     * Request code for the photo activity; onActivityResult only acts on this code.
     */
    int CAMERA_LUNCH = 105;

    /**
     * Set true once onCreate has passed the login check, and false in onDestroy.
     */
    public static boolean isAppRunning;
    /**
     * Request code that links requestPermissions with onRequestPermissionsResult for the call
     * permission.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * The single permission asked for before placing a phone call.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    /**
     * Request code given to the ACTION_CALL activity.
     */
    private static final int REQUEST_CALL_RESULT = 101;

    private RecyclerView imagesRecyclerView;
    private AdapterAddPhotos imagesAdapter;

    /**
     * Photos attached to the reply. The adapter is built over this same list instance, so add or
     * remove followed by notifyDataSetChanged updates the strip. Each entry carries a file path
     * for display and a Base64 string for upload.
     */
    private List<HouseInformation> imagesList = new ArrayList<>();
    /**
     * Rebuilt from imagesList on each AddHouse run and sent as the JSON text of an array of Base64
     * strings.
     */
    JSONArray encodeImgaesArray  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cache = new CacheUserProfile(this);
        // Login gate: a cached user_id below 1, or one that is not a number, sends the user to
        // LoginActivity. The return comes before setContentView, so no views are bound for a
        // finished activity.
        try {
            if (Integer.parseInt(cache.getUser_id()) <1){
                Toast.makeText(this, getString(R.string.prompt_login), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_order_reply);
        // The log tag is the simple name of this activity.
        TAG = getClass().getSimpleName();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Marked running only after the login check, so a redirected launch does not set it.
        isAppRunning = true;

        // Root layout used as the anchor for every Snackbar on this screen.
        ToastLayout = (RelativeLayout) findViewById(R.id.activity_main);

        button = (Button) findViewById(R.id.idButton);
        textViewRooms = (TextView) findViewById(R.id.idRooms);
        textViewRentPrice = (TextView) findViewById(R.id.idPrice);
        textViewViews = (TextView) findViewById(R.id.idView);
        textViewTime = (TextView) findViewById(R.id.idTime);
        textViewAddress = (TextView) findViewById(R.id.idAddress);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewPriceTitle = (TextView) findViewById(R.id.idTxtViewPriceTitle);
        textViewPrice = (TextView) findViewById(R.id.idTxtViewPrice);


        textViewWater = (TextView) findViewById(R.id.idTxtWater);
        textViewElectricity = (TextView) findViewById(R.id.idTxtElectricity);
        textViewMeterLook = (TextView) findViewById(R.id.idTxtMeterlook);
        textViewInsidoilet = (TextView) findViewById(R.id.idTxtToilet);
        textViewParking = (TextView) findViewById(R.id.idTxtParking);
        textViewSitting = (TextView) findViewById(R.id.idTxtSitting);
        textViewGate = (TextView) findViewById(R.id.idTxtGate);
        textViewDinningRoom = (TextView) findViewById(R.id.idTxtDining);
        textViewKitchen = (TextView) findViewById(R.id.idTxtKitchen);
        inputDescription = (EditText) findViewById(R.id.idDescription);

        checkBoxWater = (CheckBox) findViewById(R.id.check_box_water);
        checkBoxElectricity = (CheckBox) findViewById(R.id.check_box_electricity);
        checkBoxMeterLook = (CheckBox) findViewById(R.id.check_box_meter_look);
        checkBoxInsideToilet = (CheckBox) findViewById(R.id.check_box_inside_toilet);
        checkBoxParking = (CheckBox) findViewById(R.id.check_box_parking);
        checkBoxSittingRoom = (CheckBox) findViewById(R.id.check_box_sitting_room);
        checkBoxGate = (CheckBox) findViewById(R.id.check_box_gate);
        checkBoxDinningRoom = (CheckBox) findViewById(R.id.check_box_dinning_room);
        checkBoxKitchen = (CheckBox) findViewById(R.id.check_box_kichten);
        inputPrice = (EditText) findViewById(R.id.idTxtEditPrice);
        addButton = (FloatingActionButton) findViewById(R.id.idFabAddPhoto);

        // Each checkbox reports to onClick, which copies its checked state into the matching int
        // flag.
        checkBoxWater.setOnClickListener(this);
        checkBoxElectricity.setOnClickListener(this);
        checkBoxInsideToilet.setOnClickListener(this);
        checkBoxParking.setOnClickListener(this);
        checkBoxSittingRoom.setOnClickListener(this);
        checkBoxGate.setOnClickListener(this);
        checkBoxDinningRoom.setOnClickListener(this);
        checkBoxKitchen.setOnClickListener(this);
        checkBoxMeterLook.setOnClickListener(this);
        addButton.setOnClickListener(this);
        button.setOnClickListener(this);
        // Everything read from the order is inside one try. A failure part way leaves the
        // remaining fields at their defaults.
        try {
            information = (HouseInformation)getIntent().getSerializableExtra("object");

            // parseFlag turns each amenity string into 0 or 1. For example, "1" becomes 1, and
            // null or "" becomes 0 because parseInt throws NumberFormatException for both.
            electricity = parseFlag(information.getElectricity());
            meter_luku = parseFlag(information.getLook());
            dinning_room = parseFlag(information.getDinning_room());
            gate = parseFlag(information.getGate());
            inside_toilet = parseFlag(information.getToilet());
            parking = parseFlag(information.getParking());
            water = parseFlag(information.getWater());
            sitting_room = parseFlag(information.getSitting_room());
            kitchen = parseFlag(information.getKitchen());

            username = information.getUsername();
            phone_number = information.getPhonenumber();
            house_id = Integer.toString(information.getHouse_id());
            image_id = information.getImage_id();
            user_id = Integer.toString(information.getUser_id());
            rooms = information.getRooms();
            // Address shown and sent in the push message, built as "street, region".
            address = information.getStreet_name() + ", " + information.getRegion_name();
            viewers = information.getNo_of_viwers();
            street_id = information.getStreet_id();
            house_type = information.getHouse_type();
            order_price = information.getOrder_price();
            house_order_id = information.getHouse_order_id();
            // Dial target for Call, made by prefixing "+" to the order's phone number.
            client_phone_number = "+"+ information.getPhonenumber();

            getSupportActionBar().setTitle("Jibu Order Na."+information.getOrder_number());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A house_type above 0 uses the plain price hint and title; 0 or below uses the
            // per-month wording. In both cases the order's price is displayed comma-grouped.
            if(Integer.parseInt(house_type)>0) {
                inputPrice.setHint(getString(R.string.add_price));
                textViewPriceTitle.setText(getString(R.string.add_price) +" "+ getString(R.string.tzs));
                textViewPrice.setText(putCommer(order_price));
            }else {
                inputPrice.setHint(getString(R.string.add_price_per_month));
                textViewPriceTitle.setText(getString(R.string.add_price_per_month) +" "+ getString(R.string.tzs));
                textViewPrice.setText(putCommer(order_price));
            }
        }catch (Exception e){e.printStackTrace();}

        PrettyTime time = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));

        // The order's time stamp is in seconds, while Date takes milliseconds. For example,
        // 1500000000 becomes 1500000000000 ms, which PrettyTime then formats relative to now.
        Long timeStamp = Long.parseLong(information.getTime_stamp());
        textViewTime.setText(time.format(new Date(timeStamp * 1000)));
        textViewRooms.setText(rooms);
        textViewViews.setText(viewers);
        textViewAddress.setText(address);

        // Must run after the flags are parsed, because it reads them to pre-tick and lock the
        // boxes.
        PopulateCheckBox();

        imagesRecyclerView = (RecyclerView)findViewById(R.id.idRecyclerViewHorizontalList);
        // The adapter receives imagesList itself, not a copy made here, which is why later list
        // edits only need notifyDataSetChanged.
        imagesAdapter = new AdapterAddPhotos(imagesList, getApplicationContext());

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(ReplyHouseOrderPageActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(horizontalLayoutManager);
        // Taps on a thumbnail come back to onItemClick, which offers to remove that photo.
        imagesAdapter.setCustomeOnItemClickListener(this);
        imagesRecyclerView.setAdapter(imagesAdapter);

        // Groups the typed price in thousands and strikes through the order price
        inputPrice.addTextChangedListener(new TextWatcher(){
            // Calling setText inside this callback fires it again. isManualChange is set just
            // before setText and consumed here, so the nested call returns without reformatting.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(isManualChange) {
                    isManualChange = false;
                    return;
                }
                try {
                    // Existing commas are stripped, then the digits are reversed so grouping can
                    // count from the right.
                    String str = s.toString().replace(",", "");

                    String reverse = new StringBuilder(str).reverse().toString();

                    StringBuilder output = new StringBuilder();

                    // A comma is added after every third character unless it is the last one. For
                    // example, "1234567" reversed is "7654321", which becomes "765,432,1" and then
                    // "1,234,567" after the reverse below.
                    for(int i=1;i<=reverse.length();i++){
                        output.append(reverse.charAt(i-1));
                        if(i % 3 == 0 && i!=reverse.length() && i>0){
                            output.append(",");
                        }
                    }
                    isManualChange=true;
                    inputPrice.setText(output.reverse());
                    // Moves the cursor to the end, since replacing the text would otherwise reset
                    // its position.
                    inputPrice.setSelection(output.length());
                    // Once the user types a price, the order's price is shown struck through.
                    multiLineStrikeThrough(textViewPrice, putCommer(order_price));
                } catch (Exception e) {}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            // State for one watcher instance; it is true only between the programmatic setText and
            // the callback it triggers.
            boolean isManualChange = false;
        });
    }

    /**
     * Setting the text with BufferType.SPANNABLE is what lets getText be cast to Spannable. The
     * span runs from 0 to text.length(), so the whole string is struck through. The only caller
     * passes textViewPrice, so the view written and the view read are the same.
     */
    private void multiLineStrikeThrough(TextView txtView, String text) {
        textViewPrice.setText(text,
                TextView.BufferType.SPANNABLE);

        Spannable spannable = (Spannable) txtView.getText();

        // Add  strikethrough
        spannable.setSpan(
                new StrikethroughSpan(),
                0,
                text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * For each flag equal to 1, the box is ticked, its label bolded, its tint grayed and the box
     * disabled, so amenities already in the order cannot be unticked. A disabled box sends no
     * click, so its flag stays 1. Flags equal to 0 leave the box editable.
     */
    private void PopulateCheckBox(){

        if(electricity==1){
            checkBoxElectricity.setChecked(true);
            textViewElectricity.setTypeface(null, Typeface.BOLD);
            // Below API 21, tinting goes through CompoundButtonCompat, because
            // CompoundButton.setButtonTintList only exists from API 21.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxElectricity, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxElectricity.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }

            checkBoxElectricity.setEnabled(false);
        }
        if(meter_luku==1){
            checkBoxMeterLook.setChecked(true);
            textViewMeterLook.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxMeterLook, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxMeterLook.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }

            checkBoxMeterLook.setEnabled(false);
        }

        if(dinning_room==1){
            checkBoxDinningRoom.setChecked(true);
            textViewDinningRoom.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxDinningRoom, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxDinningRoom.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxDinningRoom.setEnabled(false);
        }
        if(gate==1){
            checkBoxGate.setChecked(true);
            textViewGate.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxGate, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxGate.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxGate.setEnabled(false);
        }
        if(inside_toilet==1){
            checkBoxInsideToilet.setChecked(true);
            textViewInsidoilet.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxInsideToilet, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxInsideToilet.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxInsideToilet.setEnabled(false);
        }
        if(parking==1){
            checkBoxParking.setChecked(true);
            textViewParking.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxParking, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxParking.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxParking.setEnabled(false);
        }
        if(water ==1){
            checkBoxWater.setChecked(true);
            textViewWater.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxWater, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxWater.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxWater.setEnabled(false);
        }

        if(sitting_room==1){
            checkBoxSittingRoom.setChecked(true);
            textViewSitting.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxSittingRoom, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxSittingRoom.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxSittingRoom.setEnabled(false);
        }

        if(kitchen==1){
            checkBoxKitchen.setChecked(true);
            textViewKitchen.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBoxKitchen, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxKitchen.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxKitchen.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        int id = menuItem.getItemId();

        // The toolbar's up arrow closes this screen and returns to the previous one.
        if(id ==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Groups a number string in threes with commas, using the same reverse-and-insert loop as the
     * price watcher. For example, "250000" gives "250,000" and "1,000" is regrouped to "1,000".
     * Any exception, such as a null value, makes it return "".
     */
    private String putCommer(String value) {
        String output = "";
        try {
            String str = value.toString().replace(",", "");

            String reverse = new StringBuilder(str).reverse().toString();

            StringBuilder builder = new StringBuilder();

            for(int i=1;i<=reverse.length();i++){
                builder.append(reverse.charAt(i-1));
                if(i % 3 == 0 && i!=reverse.length() && i>0){
                    builder.append(",");
                }
            }

            output = builder.reverse().toString();
        } catch (Exception e) {}
        return output;
    }

    /**
     * Shows a quick preview first: imageUrl is loaded at 200x200 and blurred. Only after that
     * succeeds is url loaded at 400x400, with the preview as placeholder so the view never goes
     * blank between loads. If the preview fails, the placeholder drawable stays.
     */
    private ImageView setImage(final ImageView imageView, final String url, String imageUrl){
        Transformation blurr = new Transformation() { // these are temporary:
            @Override
            public Bitmap transform(Bitmap source) {
                // Picasso's Transformation contract requires recycling the source when a new
                // bitmap is returned, which is why recycle follows the blur.
                Bitmap blurred = Blur.fastblur(ReplyHouseOrderPageActivity.this.getApplication(), source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                // Picasso uses this key to tell transformed cache entries apart, so it must differ
                // from other transformations' keys.
                return "blur()";
            }
        };

        Picasso.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.grid_bg)
                .resize(200, 200)
                .transform(blurr)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(ReplyHouseOrderPageActivity.this.getApplication())
                                .load(url)
                                .resize(400, 400)
                                .placeholder(imageView.getDrawable())
                                .into(imageView);
                    }

                    @Override
                    public void onError() {
                        // leave just temp image
                    }
                });
        return  imageView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the photo activity with RESULT_OK are handled; other codes, including
        // REQUEST_CALL_RESULT, are ignored.
        if(requestCode == CAMERA_LUNCH && resultCode == RESULT_OK){
            try {
                String who = data.getStringExtra("who");
                HouseInformation ob = new HouseInformation();
                // The photo activity returns the captured file location in the "path" extra; a
                // missing extra makes the log or encode call throw, which the catch below absorbs.
                String mPath = data.getStringExtra("path");
                String thumb  = data.getStringExtra("thumb");
                Log.e("ImgPath", mPath);

                encodeImage(mPath);

                // Each new entry keeps the path for the thumbnail strip and the Base64 bytes for
                // the upload, so the file is not read again on submit.
                ob.setImageUrl(mPath);
                ob.setEncoded_image(encodeImage(mPath));
                imagesList.add(ob);
                imagesAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String encodeImage(String imagePath) {
        Uri path = Uri.parse(imagePath);
        String image_path = path.getPath();
        return Base64.encodeToString(ImageUtils.compressImage(image_path), Base64.DEFAULT);
    }

    @Override
    public void onClick(View view) {
        switch ((view.getId())){

            // Each amenity case writes 1 when the box is now checked and 0 otherwise, so the flags
            // match what will be posted.
            case R.id.check_box_dinning_room:
                if(checkBoxDinningRoom.isChecked()){
                    dinning_room = 1;
                }else {
                    dinning_room = 0;
                }
                break;
            case R.id.check_box_electricity:
                if(checkBoxElectricity.isChecked()){
                    electricity = 1;
                }else {
                    electricity = 0;
                }
                break;
            case R.id.check_box_gate:
                if(checkBoxGate.isChecked()){
                    gate = 1;
                }else {
                    gate = 0;
                }
                break;
            case R.id.check_box_inside_toilet:
                if(checkBoxInsideToilet.isChecked()){
                    inside_toilet = 1;
                }else {
                    inside_toilet = 0;
                }
                break;
            case R.id.check_box_kichten:
                if(checkBoxKitchen.isChecked()){
                    kitchen = 1;
                }else {
                    kitchen = 0;
                }
                break;
            case R.id.check_box_meter_look:
                if(checkBoxMeterLook.isChecked()){
                    meter_luku = 1;
                }else {
                    meter_luku = 0;
                }
                break;
            case R.id.check_box_parking:
                if(checkBoxParking.isChecked()){
                    parking = 1;
                }else {
                    parking = 0;
                }
                break;
            case R.id.check_box_sitting_room:
                if(checkBoxSittingRoom.isChecked()){
                    sitting_room = 1;
                }else {
                    sitting_room = 0;
                }
                break;
            case R.id.check_box_water:
                if(checkBoxWater.isChecked()){
                    water = 1;
                }else {
                    water = 0;
                }
                break;
            case R.id.idButton:
                // The price is read with its display commas; removeCommer strips them only when
                // the form is built.
                price = inputPrice.getText().toString();
                description = inputDescription.getText().toString();
                // The server always receives a description, with "Nil" standing for an empty one.
                if(description.isEmpty()){
                    description = "Nil";
                }

                // An empty price shows a toast and sends nothing. With no connection, nothing is
                // sent and no message is shown.
                if(!price.isEmpty()){
                    try {
                        ConnectionDetector conn = new ConnectionDetector(this);
                        if(conn.isInternetConnected()) {
                            try {
                                 // The activity is passed as the Context, because the task's
                                 // ProgressDialog needs a window.
                                 AddHouse addHouse = new AddHouse(this);
                                 addHouse.execute();
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }catch (Exception e){}
                }
                else {
                    Toast.makeText(this, "Tafadhali weka bei ya Nyumba", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.idFabAddPhoto:

                // The photo activity's result comes back in onActivityResult under CAMERA_LUNCH.
                Intent mIntent = new Intent(this, OpenOneCameraActivity.class);
                startActivityForResult(mIntent, CAMERA_LUNCH);
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position, List<HouseInformation> images, List<PlotInformation> plots, int id) {
        // Any tap on a thumbnail asks whether to remove it; images is the adapter's list, which is
        // imagesList.
        removeImage(images, position);
    }

    /**
     * Collects each photo's Base64 string into a JSON array in list order; an empty list yields
     * "[]".
     */
    public JSONArray listOfEncodedImg(List<HouseInformation> pics) {
        JSONArray  t = new JSONArray();
        String[] images = new String[pics.size()];
        for (int i = 0; i < pics.size(); i++) {
            t.put(pics.get(i).getEncoded_image());
        }
        return t;
    }

    /**
     * Asks for confirmation first. Yes removes the item at that position from the given list and
     * refreshes the adapter; cancel does nothing.
     */
    private void removeImage(final List<HouseInformation>data, final int postion){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ondoa Picha");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                data.remove(postion);
                imagesAdapter.notifyDataSetChanged();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Posts the reply form and handles the server's answer on the UI thread. As an inner class it
     * reads the activity's current field values when doInBackground runs.
     */
    public class AddHouse extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        private final ProgressDialog progressDialog;

        public AddHouse(Context context){

            progressDialog = new ProgressDialog(context);
            // Cancelling the dialog cancels the task; onCancelled then clears running.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    AddHouse.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {

            progressDialog.show();
        }

        @Override
        protected void onCancelled(){
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            // Both the success path and the catch set running to false, so the body runs at most
            // once. A cancel before the loop starts skips it and leaves response null.
            while(running) {
                try {

                    OkHttpClient client = new OkHttpClient();

                    // Rebuilt from the current photo list on each submission, so photos removed
                    // before submitting are not sent.
                    encodeImgaesArray = listOfEncodedImg(imagesList);
                    Log.e("AddHouse", (house_order_id + ":" + street_id + ":" + meter_luku + ":" + water + ":" + electricity + ":" + parking + ":"
                            + dinning_room + ":" + gate + ":" + inside_toilet + ":" + sitting_room + ":" + rooms + ":" + price + ":" + kitchen));

                    // Amenity flags, the order's identifiers and the user's token are sent. Fields
                    // that do not apply to a house reply are sent as fixed zeros: store,
                    // coordinates, document and plot fields. Both prices lose their commas, so for
                    // example "1,250,000" is sent as "1250000".
                    RequestBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("water", Integer.toString(water))
                            .add("electricity", Integer.toString(electricity))
                            .add("parking", Integer.toString(parking))
                            .add("dinning_room", Integer.toString(dinning_room))
                            .add("gate", Integer.toString(gate))
                            .add("inside_toilet", Integer.toString(inside_toilet))
                            .add("sitting_room", Integer.toString(sitting_room))
                            .add("meter_luku", Integer.toString(meter_luku))
                            .add("kitchen", Integer.toString(kitchen))
                            .add("rooms", rooms)
                            .add("store", "0")
                            .add("user_id", cache.getUser_id())
                            .add("house_order_id", house_order_id)
                            .add("street_id", street_id)
                            .add("latitude", "0.0")
                            .add("longitude", "0.0")
                            .add("rent", removeCommer(price))
                            .add("house_type", house_type)
                            .add("encoded_image_string", encodeImgaesArray.toString())
                            .add("description", description)
                            .add("token", cache.getToken())
                            .add("house_order_price", removeCommer(order_price))
                            .add("hati", "0")
                            .add("documents", "0")
                            .add("surveyed", "0")
                            .add("plot_number", "0")
                            .add("block_number", "0")
                            .add("square_meter", "0")
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.ADD_HOUSE_REPLY)
                            .post(body)
                            .build();
                    // Runs synchronously on the background thread; any network or HTTP body error
                    // ends in the catch with a null response.
                    Response call = client.newCall(request).execute();
                    response = call.body().string();

                    Log.d(TAG, "response: "+call.body().string());
                    running = false;
                }catch (Exception e){
                    running = false;
                    Log.d(TAG, "response_error: "+e.toString());

                }
            }

            return  response;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // The dialog is dismissed before any parsing, so it closes on every outcome.
            progressDialog.dismiss();
            try {
                // Wrapped in a try because logging a null result throws.
                Log.e("response", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result means the request failed; the dialog is closed and a retry is asked for.
            if (result != null) {
                try {
                    JSONObject jsonResponseObj = new JSONObject(result);
                    // A "connection" value of 0 shows the server's own "conn_msg". A positive
                    // house_id means success. Anything else gets the try-later toast. Missing keys
                    // or bad JSON are only logged.
                    if (Integer.parseInt(jsonResponseObj.get("connection").toString()) == 0) {

                        Toast.makeText(ReplyHouseOrderPageActivity.this, jsonResponseObj.get("conn_msg").toString(), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(jsonResponseObj.get("house_id").toString()) > 0) {
                        // The ids come back as server values and are kept on the activity, because
                        // PostNotification builds the image URL and message from them.
                        house_id = jsonResponseObj.get("house_id").toString();
                        image_id = jsonResponseObj.get("image_id").toString();
                        order_number = jsonResponseObj.get("order_number").toString();
                        feedBackToast(null, null, null);

                        // Copies the submitted form and the replying user's profile into the order
                        // object, which PostNotification serializes. Its token is not touched, so
                        // the push still goes to the order's token.
                        information.setElectricity(Integer.toString(electricity));
                        information.setLook(Integer.toString(meter_luku));
                        information.setDinning_room(Integer.toString(dinning_room));
                        information.setGate(Integer.toString(gate));
                        information.setToilet(Integer.toString(inside_toilet));
                        information.setParking(Integer.toString(parking));
                        information.setWater(Integer.toString(water));
                        information.setSitting_room(Integer.toString(sitting_room));
                        information.setKitchen(Integer.toString(kitchen));
                        information.setHouse_address(address);
                        information.setRent(price);
                        information.setFname(cache.getFname());
                        information.setLname(cache.getLname());
                        information.setProfile_image_id(cache.getImg_local());
                        information.setPhonenumber(cache.getPhonenumber());
                        information.setUser_id(Integer.parseInt(cache.getUser_id()));
                        information.setDescription(description);
                        information.setHouse_id(Integer.parseInt(house_id));
                        information.setImage_id(image_id);
                        information.setOrder_number(order_number);

                        // Stored in seconds, the same unit onCreate multiplies by 1000 when
                        // reading time stamps.
                        Long tStamp = System.currentTimeMillis()/1000;
                        String timeStamp = tStamp.toString();

                        information.setTime_stamp(timeStamp);

                        // The push is only sent when a connection is detected; otherwise the reply
                        // is saved but no message goes out.
                        ConnectionDetector conn = new ConnectionDetector(ReplyHouseOrderPageActivity.this);
                        if(conn.isInternetConnected()) {
                            PostNotification notification = new PostNotification(ReplyHouseOrderPageActivity.this);
                            notification.execute();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),getString(R.string.try_leter) ,
                                Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){Log.e(TAG, e.toString());}

            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.try_leter) ,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a push message about the reply to the order's device token. It runs after AddHouse has
     * updated information and the house, image and order ids.
     */
    public class PostNotification extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        private final ProgressDialog progressDialog;

        public PostNotification(Context context) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    PostNotification.this.cancel(true);
                }
            });
        }

        /**
         * Unlike AddHouse, the progress dialog is not shown here; onPostExecute still dismisses
         * it.
         */
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;

            // Same single-pass loop as AddHouse: every path through the try ends by clearing
            // running.
            while (running) {
                try {
                    // Thumbnail URL: gallery base, then house_id, then image_id, then ".JPG",
                    // using the ids the server just returned.
                    String image_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/"
                            + information.getHouse_id() + "/" + information.getImage_id() + ".JPG";

                    Log.e("url_adapter", image_url);

                    OkHttpClient client = new OkHttpClient();

                    JSONObject mJsonObj = new JSONObject();

                    String currency = ReplyHouseOrderPageActivity.this.getString(R.string.tz);

                    // Currency prefix plus the comma-grouped price, for example the currency
                    // string followed by "250,000".
                    String amount = currency + putCommer(price);
                    String message = "Umejibiwa Order Na."+ order_number+" Kodi "+ amount +" Eneo "+address;
                    // The whole updated order is embedded as JSON so the receiving side can
                    // rebuild the HouseInformation.
                    String mObject = new Gson().toJson(information);


                    try {
                        // Target device is the order's own token, which the success path in
                        // AddHouse leaves unchanged.
                        mJsonObj .put("to", information.getToken());

                        // These keys match what the broadcast receiver in onResume reads.
                        // "activity_type" names the screen to open by simple class name, and
                        // "service" decides between house and plot objects.
                        JSONObject informationJsonObj = new JSONObject()
                                .put("title", "Dalali App")
                                .put("message", message)
                                .put("image-url", image_url)
                                .put("price", putCommer(price))
                                .put("address", address)
                                .put("order_number", order_number)
                                .put("activity_type", SuggestedPageActivity.class.getSimpleName())
                                .put("service", "Nyumba")
                                .put("object", mObject);
                        mJsonObj.put("data", informationJsonObj);
                    }catch (JSONException e){
                        Log.e(getString(R.string.invalid_json), e.toString());
                    }

                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, mJsonObj.toString());
                    Log.e("Parameter", mJsonObj.toString());


                    // A JSON POST to the FCM send endpoint, with the server key in the
                    // Authorization header.
                    Request request = new Request.Builder()
                            .header("Authorization", "key=YOUR_FCM_SERVER_KEY")
                            .addHeader("Content-Type", "application/json")
                            .post(body)
                            .url("https://fcm.googleapis.com/fcm/send")
                            .build();
                    Response response = client.newCall(request).execute();
                    result = response.body().string();

                    running = false;
                }catch (Exception e){
                    running = false;
                    Log.e(TAG, e.toString());
                }

            }
            return result;
        }
        /**
         * The try keeps a null result from breaking the log call before the dialog is dismissed.
         */
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            try {
                Log.e("Result:", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Reads a 0/1 flag leniently. For example, "0" gives 0 and "abc" gives 0. Integer.parseInt
     * throws NumberFormatException for null too, so a missing flag also gives 0.
     */
    private int parseFlag(String value){
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The character class drops every '.', '$', '|', ',', ';' and apostrophe, then trims. For
     * example, "1,250,000" becomes "1250000". A null amount throws, which AddHouse's catch turns
     * into a null response.
     */
    private String removeCommer(String amount){
        amount = amount.replaceAll("[\\.$|,|;|']", "").trim();
        return amount;
    }

    /**
     * Confirms before dialing; only the positive button calls Call.
     */
    private void CallAlertDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.call)+" Customer");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Call();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Needs CALL_PHONE. Without it, permission is requested and the method returns;
     * onRequestPermissionsResult calls it again once granted. With it, the call is recorded on the
     * server when online, then ACTION_CALL dials client_phone_number.
     */
    private void Call(){
        String uri = "tel:"+client_phone_number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            requestContactsPermissions();
            return;
        }else {
            try {
                ConnectionDetector conn = new ConnectionDetector(this);
                if(conn.isInternetConnected()) {
                    try {
                        AddCall personalData = new AddCall();
                        personalData.execute();
                    }catch (Exception e){e.printStackTrace();}
                }
            }catch (Exception e){}
        }
        // Only reached with permission granted, since the other branch returns first.
        startActivityForResult(intent, REQUEST_CALL_RESULT);
    }

    /**
     * Records that the user called about this order by posting house_order_id and user_id. Any
     * exception gives a null response.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {

                OkHttpClient client = new OkHttpClient();

                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_order_id",house_order_id)
                        .add("user_id", cache.getUser_id())
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL)
                        .post(body)
                        .build();
                Response call = client.newCall(request).execute();

                 response = call.body().string();
            }catch (Exception e){}
            return  response;
        }

        /**
         * The response is parsed, but nothing on screen changes, and parse errors are ignored.
         */
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            try {
                Log.e("result_call", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                try {
                    JSONObject jsonResponseObj = new JSONObject(result);
                    if (Integer.parseInt(jsonResponseObj.getString("connection")) > 0) {
                        Boolean update_likes = Boolean.parseBoolean(jsonResponseObj.getString("update_calls"));
                    }
                } catch (Exception e) {}
            }
        }
    }

    private void requestContactsPermissions() {
        // When Android says a rationale should be shown, an indefinite snackbar explains the
        // request and its action asks. Otherwise the request goes out at once. Both paths use
        // REQUEST_CALL_PERMISSION.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {

            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            Snackbar.make(ToastLayout, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(ReplyHouseOrderPageActivity.this, PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION  );
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT,
                    REQUEST_CALL_PERMISSION );

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the call-permission request is handled here; other codes go to the superclass.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            // If PermissionUtil.verifyPermissions accepts the results, Call runs again and now
            // passes its permission check. Otherwise the call is dropped after logging.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                Call();
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Loads a 50x50 circular, center-cropped image. The landlord profile image is used both while
     * loading and on error.
     */
    private ImageView setImage(ImageView imageView, String url){

        Picasso.with(imageView.getContext())
                .load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(imageView);
        return imageView;
    }

    /**
     * Long presses on photos have no effect on this screen.
     */
    @Override
    public void onItemLongClick(View v, int position, List<HouseInformation> items, int id) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver is made on each resume and unregistered in onPause, so broadcasts only
        // reach this screen while it is in front.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent mIntent) {

                String action = mIntent.getAction();
                if (action.equals("pust_notification")) {

                    // The same payload is parsed both as a house and as a plot; the next button
                    // picks one based on "service".
                    final HouseInformation mInformation = new Gson().fromJson(mIntent.getStringExtra("object"), HouseInformation.class);
                    final PlotInformation information_plot = new Gson().fromJson(mIntent.getStringExtra("object"), PlotInformation.class);

                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ReplyHouseOrderPageActivity.this, R.color.near_white));

                    Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
                    // The default snackbar text is hidden, and a custom layout is inserted at
                    // index 0 in its place.
                    snackBarView.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);
                    ImageView messageImage = (ImageView)snackView.findViewById(R.id.image);
                    final TextView next = (TextView)snackView.findViewById(R.id.next);
                    String image_url = mIntent.getStringExtra("image-url");

                    // The image is only loaded when the broadcast carries an "image-url" extra.
                    if (image_url != null) setImage(messageImage, image_url);

                    TextView messageText = (TextView)snackView.findViewById(R.id.text);
                    messageText.setText(mIntent.getStringExtra("message"));
                    messageText.setTextColor(ContextCompat.getColor(ReplyHouseOrderPageActivity.this, R.color.colorPrimary));

                    String activity_name = mIntent.getStringExtra("activity_type");
                    Class<?> myClass = null;
                    try {
                        // The target screen is resolved by simple name inside the app package. If
                        // the name does not resolve, myClass stays null and the next button only
                        // dismisses the snackbar.
                        myClass = Class.forName(getPackageName() + "." + activity_name);
                        Activity myActivity = (Activity) myClass.newInstance();
                        Log.e("myActivity", myClass.toString());

                    }catch (Exception e){e.printStackTrace();}

                    Log.e("service", String.valueOf(mIntent.getStringExtra("service")));
                    final Class<?> finalMyClass = myClass;
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intent = new Intent(ReplyHouseOrderPageActivity.this, finalMyClass);
                            // "Kiwanja" payloads pass the plot object; any other service value, or
                            // none, passes the house object.
                            if("Kiwanja".equals(mIntent.getStringExtra("service"))) {
                                intent.putExtra("object", information_plot);
                            }else {
                                intent.putExtra("object", mInformation);
                            }
                            startActivity(intent);
                            snackbar.dismiss();
                        }
                    });

                    // Zero padding lets the custom view fill the snackbar.
                    snackBarView.setPadding(0, 0, 0, 0);
                    snackBarView.addView(snackView, 0);

                    snackbar.show();
                }
            }
        };
        LocalBroadcastManager.getInstance(ReplyHouseOrderPageActivity.this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isAppRunning = false;
    }

    /**
     * Shows an indefinite success snackbar with fixed text. Next clears the task and opens
     * DalaliMainOfferActivity. The phone item opens the call confirmation for the order's client.
     */
    private void feedBackToast( String name, String description, String image_url){

        final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.near_white));

        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackBarView.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.my_snackbar_feedback, null);

        final TextView nextButton = (TextView)snackView.findViewById(R.id.next);
        final TextView txtViewOrderNumber = (TextView)snackView.findViewById(R.id.idOrderNumber);
        final TextView txtViewOrderDate = (TextView)snackView.findViewById(R.id.idOrderDate);
        final TextView txtViewOrderDescription = (TextView)snackView.findViewById(R.id.idDescription);
        final TextView imageViewPhone = (TextView)snackView.findViewById(R.id.idImgCall);


        txtViewOrderNumber.setText("Majibu");
        txtViewOrderDate.setText("yamefanikiwa kutumwa kwa Mteja");
        txtViewOrderDescription.setText("Wasiliana na Mteja ");
        txtViewOrderDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();

                Intent mIntent = new Intent(ReplyHouseOrderPageActivity.this, DalaliMainOfferActivity.class);
                // CLEAR_TASK with NEW_TASK starts the main offer screen as the root of a fresh
                // task, so back does not return to this reply.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);

               finish();
            }
        });

        imageViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallAlertDialog();
            }
        });

        snackBarView.setPadding(0, 0, 0, 0);
        snackBarView.addView(snackView, 0);

        snackbar.show();

    }
}
