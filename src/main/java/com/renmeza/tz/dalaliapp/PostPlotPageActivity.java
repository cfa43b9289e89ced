/*
 * Lets a user post a plot listing by collecting plot details from form fields and two checkboxes,
 * gathering photos from a camera activity, and uploading everything as one form POST in the
 * AddPlot background task. onCreate reads region, service, street and street_id from the launching
 * intent and wires the views. onClick is the hub for checkbox state, photo capture and submit.
 * onActivityResult appends each returned photo, with its Base64 encoding, to imagesList, which
 * backs the horizontal RecyclerView and later the upload. While the screen is resumed, a local
 * broadcast receiver turns push-notification broadcasts into a custom snackbar that can open
 * another activity, and onPause unregisters it. The inner AsyncTask classes read the activity's
 * fields on a background thread, so submit snapshots the inputs into those fields before AddPlot
 * starts.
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
import android.text.TextWatcher;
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
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own checkboxes and buttons, and as the adapter's item
 * listener, so photo taps in the list come back to onItemClick.
 */
public class PostPlotPageActivity extends AppCompatActivity implements View.OnClickListener, CustomeOnItemClickListener {
    /**
     * Request code passed with the phone-call intent in Call; onActivityResult only checks
     * CAMERA_LUNCH, so nothing reacts to this result.
     */
    private static final int REQUEST_CALL_RESULT = 101;//activity code call result
    /**
     * Static, so it is shared by every instance of the activity; onCreate sets it to true and
     * onDestroy sets it back to false.
     */
    public static boolean isAppRunning;
    String TAG;//log tag
    RelativeLayout ToastLayout;
    FloatingActionButton addButton;// button for add more image
    /**
     * price is filled on submit straight from inputPrice, grouping commas included; AddPlot strips
     * them with removeCommer and PostNotification regroups them with putCommer.
     */
    String image_id, plot_order_id, order_number, house_order_id, address, client_id, client_phone_number, time_stamp, house_id, user_id, service, price, street_name, viewers, phone_number, username, rooms, street;
    /**
     * Plot whose id, image id, push token and JSON form are read by PostNotification to build the
     * notification payload.
     */
    PlotInformation information;
    TextView textViewTime, textViewAddress, textViewOrder, textViewService, textViewHati, textViewMeasured, textViewPlotSize, textViewDescription;
    ImageView imageViewProduct;
    EditText inputBlockNumber, inputPlotNumber, inputSquareMeter, inputDescription, inputPrice;
    String region;
    Toolbar toolbar;
    /**
     * The default "0" is replaced in onCreate by the intent's "street_id" extra, which AddPlot
     * sends as the street_id form field.
     */
    String street_id = "0";
    /**
     * 0/1 flags that mirror the two checkboxes, set in onClick and sent by AddPlot as the "hati"
     * and "kimepimwa" form fields.
     */
    int hati = 0, measured = 0;
    String plot_id;
    Button button;
    private CheckBox checkBoxHati, checkBoxMeasured;
    private String country_ISO = "TZ";
    /**
     * Overwritten on submit with the raw field text, which is not swapped for "Nil" when empty,
     * unlike block number, plot number and description.
     */
    String square_meter = "Nil";
    CacheUserProfile cache;
    /**
     * Request code for the camera activity; onActivityResult handles a result only when it matches
     * this value.
     */
    int CAMERA_LUNCH = 105;
    /**
     * Each entry holds a photo's path for display and its Base64 string for upload; the adapter
     * shares this list, and submit requires at least one entry.
     */
    private List<HouseInformation> imagesList = new ArrayList<>();//list to populate horizontal recyclerview
    private RecyclerView imagesRecyclerView;//instance of recycle view
    private AdapterAddPhotos imagesAdapter;
    /**
     * Rebuilt from imagesList inside AddPlot.doInBackground just before the form body is made.
     */
    JSONArray encodeImgaesArray = null;
    /**
     * "Nil" is the value sent when the matching input is left empty; onClick restores it for the
     * three text fields below.
     */
    String plot_number = "Nil";
    String block_number = "Nil";
    String description = "Nil";
    /**
     * A new receiver is created in every onResume and unregistered in onPause.
     */
    BroadcastReceiver mBroadcastReceiver;
    //permission code
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Holds the single permission requested by both paths in requestContactsPermissions.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below needs the layout set first, since each findViewById searches the
        // inflated activity_post_plot_page.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_plot_page);
        // Get the log tag
        TAG = getClass().getSimpleName();
        // Get the view for the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isAppRunning = true;
        ToastLayout = (RelativeLayout) findViewById(R.id.activity_main);
        cache = new CacheUserProfile(this);

        // Wrapped so that a failure here, such as a missing action bar, is only printed and the
        // view setup below still runs.
        try {
            // Get the service offered
            region = getIntent().getStringExtra("region");
            // A missing extra leaves the field null; service then becomes the toolbar title.
            service = getIntent().getStringExtra("service");
            street = getIntent().getStringExtra("street");
            street_id = getIntent().getStringExtra("street_id");

            // The action bar exists because setSupportActionBar was called with the layout's
            // toolbar just above.
            getSupportActionBar().setTitle(service);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TAG = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initialize the textview service
        textViewService = (TextView) findViewById(R.id.txtv_service);
        // Instantiate the text view used to show the address of the plot
        textViewAddress = (TextView) findViewById(R.id.txtv_address);
        button = (Button) findViewById(R.id.idButton);
        textViewHati = (TextView) findViewById(R.id.idTxtHati);
        textViewMeasured = (TextView) findViewById(R.id.idTxtMeasured);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewPlotSize = (TextView) findViewById(R.id.idSize);
        textViewTime = (TextView) findViewById(R.id.idTime);
        inputBlockNumber = (EditText) findViewById(R.id.idInputBlockNumber);
        inputPlotNumber = (EditText) findViewById(R.id.idInputPlotNumber);
        inputSquareMeter = (EditText) findViewById(R.id.input_squre_meter);
        inputDescription = (EditText) findViewById(R.id.idDescription);
        checkBoxHati = (CheckBox) findViewById(R.id.check_box_hati);
        checkBoxMeasured = (CheckBox) findViewById(R.id.check_box_measure);
        inputPrice = (EditText) findViewById(R.id.idTxtEditPrice);
        addButton = (FloatingActionButton) findViewById(R.id.idFabAddPhoto);

        // All four clickable views share onClick, which tells them apart by view id.
        checkBoxHati.setOnClickListener(this);
        checkBoxMeasured.setOnClickListener(this);
        addButton.setOnClickListener(this);
        button.setOnClickListener(this);
        //populate
        textViewAddress.setText(street + ", " + region);

        imagesRecyclerView = (RecyclerView) findViewById(R.id.idRecyclerViewHorizontalList);
        // The adapter is given imagesList itself, so adding to or removing from that list followed
        // by notifyDataSetChanged updates the strip.
        imagesAdapter = new AdapterAddPhotos(imagesList, getApplicationContext());
        RecyclerView.LayoutManager houseList = new LinearLayoutManager(PostPlotPageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(houseList);
        /*Event for load more image and to remove a image*/
        imagesAdapter.setCustomeOnItemClickListener(this);
        imagesRecyclerView.setAdapter(imagesAdapter);
        // Lets add a "Watchers" to our EditText input filed
        inputPrice.addTextChangedListener(new TextWatcher() {
            // setText inside onTextChanged fires onTextChanged again; this flag makes that nested
            // call return at once instead of reformatting forever.
            boolean isManualChange = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isManualChange) {
                    isManualChange = false;
                    return;
                }

                try {
                    // Commas are stripped, the digits reversed, and a comma added after every
                    // third digit but not after the last; e.g. "1234567" reverses to "7654321",
                    // becomes "765,432,1", and reverses back to "1,234,567".
                    String userInput = s.toString().replace(",", "");
                    String reverse = new StringBuilder(userInput).reverse().toString();
                    StringBuilder buffer = new StringBuilder();
                    for (int i = 1; i <= reverse.length(); i++) {
                        buffer.append(reverse.charAt(i - 1));
                        // The i != length test stops a leading comma: "123456" gives "654,321",
                        // which reverses to "123,456" rather than ",123,456".
                        if (i % 3 == 0 && i != reverse.length() && i > 0) {
                            buffer.append(",");
                        }
                    }
                    // Set just before setText so the re-entrant callback sees it and clears it.
                    isManualChange = true;
                    inputPrice.setText(buffer.reverse());
                    // Replacing the text moves the cursor, so it is put back at the end, where the
                    // user is typing.
                    inputPrice.setSelection(buffer.length());
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /*method for populate data*/
    private void PopulateCheckBox() {

        // When a flag is 1 the box is checked, its label made bold, tinted gray and disabled, so a
        // value shown this way cannot be unchecked.
        if (hati == 1) {
            checkBoxHati.setChecked(true);
            textViewHati.setTypeface(null, Typeface.BOLD);

            // setButtonTintList on the widget exists only from API 21, so older devices go through
            // CompoundButtonCompat for the same gray tint.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //for api level bellow 21 ie in which does not provide getTint() function to return the tint Result
                CompoundButtonCompat.setButtonTintList(checkBoxHati, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxHati.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxHati.setEnabled(false);
        }

        // Same treatment as above for the measured flag, applied on its own so either box can be
        // locked without the other.
        if (measured == 1) {
            checkBoxMeasured.setChecked(true);
            textViewMeasured.setTypeface(null, Typeface.BOLD);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //for api level bellow 21 ie in which does not provide getTint() function to return the tint Result
                CompoundButtonCompat.setButtonTintList(checkBoxMeasured, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxMeasured.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxMeasured.setEnabled(false);
        }

    }

    // event back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to
            // the previous screen.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(View view, int position, List<HouseInformation> images, List<PlotInformation> plots, int item) {
        // Every item tap, whatever the item argument, goes to the removal confirmation for that
        // position in the list the adapter passes.
        removeImage(images, position);
    }

    // method for add the comer on the LD price
    private String putCommer(String inputNumber) {
        // Returns the grouped string, e.g. "2500000" becomes "2,500,000"; input that already has
        // commas is stripped first, so "2,500" stays "2,500". A null input throws inside the try
        // and yields "".
        String inputString = "";
        try {
            String userInput = inputNumber.toString().replace(",", "");
            try {
                String reverse = new StringBuilder(userInput).reverse().toString();
                StringBuilder buffer = new StringBuilder();
                for (int i = 1; i <= reverse.length(); i++) {
                    buffer.append(reverse.charAt(i - 1));
                    if (i % 3 == 0 && i != reverse.length() && i > 0) {
                        buffer.append(",");
                    }
                }
                inputString = buffer.reverse().toString();
            } catch (Exception e) {

            }

        } catch (Exception e) {

        }
        return inputString;
    }

    /**
     * Loads in two stages: a 200x200 blurred thumbnail first, then, once that succeeds, the full
     * image at 400x400 over it.
     */
    private ImageView setImage(final ImageView imageView, final String image, String thumb) {
        Transformation blurTransformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Blurs with radius 10 into a new bitmap and frees the source, since Picasso's
                // Transformation contract requires recycling the input when a different bitmap is
                // returned.
                Bitmap blurred = Blur.fastblur(getApplication(), source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                // Picasso uses this key in its cache key, so every blurred image shares the
                // "blur()" suffix and is kept apart from unblurred loads of the same URL.
                return "blur()";
            }
        };
        Picasso
                .with(this)
                .load(thumb)
                .placeholder(R.drawable.grid_bg)
                .resize(200, 200)
                .transform(blurTransformation)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The blurred drawable now in the view becomes the placeholder, so the
                        // thumbnail stays visible until the full image replaces it.
                        Picasso.with(getApplication())
                                .load(image)
                                .resize(400, 400)
                                .placeholder(imageView.getDrawable())
                                .into(imageView);
                    }

                    @Override
                    public void onError() {

                    }
                });
        return imageView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only camera results are handled; a cancelled capture returns a code other than RESULT_OK
        // and adds nothing.
        if (requestCode == CAMERA_LUNCH) {
            if (resultCode == RESULT_OK) {

                try {
                    // Any exception from a missing extra or a failed compression is caught at the
                    // end, so that photo is skipped and the list is left unchanged.
                    String who = data.getStringExtra("who");
                    String img_path = data.getStringExtra("path");
                    String thumb = data.getStringExtra("thumb");
                    Log.e("ImgPath", img_path);
                    String image_uri = img_path;
                    this.encodeImage(image_uri);
                    HouseInformation houseInformation = new HouseInformation();
                    // The path is what the adapter shows, and the encoded string is what
                    // listOfEncodedImg later collects for the upload.
                    houseInformation.setImageUrl(image_uri);
                    String encodedOne = encodeImage(image_uri);
                    houseInformation.setEncoded_image(encodedOne);
                    // The photo goes at the end of the shared list, and the refresh makes it
                    // appear in the horizontal strip.
                    imagesList.add(houseInformation);
                    imagesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    private String encodeImage(String image_uri) {
        String mediaPath = image_uri;
        // Uri.parse(...).getPath() turns a file URI, or a plain path, into a filesystem path for
        // ImageUtils.compressImage, whose bytes are then Base64-encoded.
        byte[] byteArrayImage = ImageUtils.compressImage(Uri.parse(mediaPath).getPath());
        // Base64.DEFAULT inserts line breaks into long output; the string is sent as is inside the
        // JSON array.
        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        return encodedImage;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_box_hati:
                // The click fires after the box has toggled, so isChecked gives the new state to
                // store as 1 or 0.
                if (checkBoxHati.isChecked()) {
                    hati = 1;
                } else {
                    hati = 0;
                }
                break;
            case R.id.check_box_measure:
                if (checkBoxMeasured.isChecked()) {
                    measured = 1;
                } else {
                    measured = 0;
                }
                break;
            // Submit: the inputs are copied into fields here because AddPlot reads them later on a
            // background thread.
            case R.id.idButton:
                price = inputPrice.getText().toString();
                square_meter = inputSquareMeter.getText().toString();
                description = inputDescription.getText().toString();
                block_number = inputBlockNumber.getText().toString();
                plot_number = inputPlotNumber.getText().toString();
                // Blank optional fields become "Nil"; square_meter and price are not given this
                // default.
                if (description.isEmpty()) {
                    description = "Nil";
                }
                if (block_number.isEmpty()) {
                    block_number = "Nil";
                }
                if (plot_number.isEmpty()) {
                    plot_number = "Nil";
                }
                // Checks run in order: price required, then at least one photo, then a connection;
                // when the device is offline nothing happens and no message is shown.
                if (!price.isEmpty()) {
                    try {
                        if (imagesList.size() > 0) {
                            try {
                                ConnectionDetector isOnline = new ConnectionDetector(this);
                                if (isOnline.isInternetConnected()) {
                                    try {
                                        // The activity is passed as the context for AddPlot's
                                        // progress dialog, which needs an activity window to show.
                                        new AddPlot(this).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(this, "Tafadhali weka picha ", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }

                } else {
                    // Output an error message to the user.
                    Toast.makeText(this, "Tafadhali weka bei ya Kiwanja", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.idFabAddPhoto:
                // The camera activity is expected to return the photo location in a "path" extra,
                // which onActivityResult reads.
                startActivityForResult(new Intent(this, OpenOneCameraActivity.class), CAMERA_LUNCH);
                break;
        }

    }

    public JSONArray listOfEncodedImg(List<HouseInformation> list) {
        // Collects the encoded strings in list order, so the server gets the photos in the order
        // shown; an empty list yields "[]".
        JSONArray encodedImgArray = new JSONArray();
        String[] responseStrs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            encodedImgArray.put(list.get(i).getEncoded_image());
        }
        return encodedImgArray;
    }

    /*method to remove image from list*/
    private void removeImage(final List<HouseInformation> data, final int position) {
        // Instance of a builder to build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Nothing changes unless the positive button is pressed; the negative handler is empty and
        // only closes the dialog.
        builder.setTitle("Ondoa Picha");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes by the position captured when the dialog opened, then refreshes
                // imagesAdapter to redraw the strip.
                data.remove(position);
                imagesAdapter.notifyDataSetChanged();
            }
        });

        // Create the dialog now using the builder
        AlertDialog alertDialog = builder.create();
        // Show the dialog
        alertDialog.show();
    }

    private String removeCommer(String inputNumber) {
        String inputString = null;
        // The bracket is one character class, so every '.', '$', '|', ',', ';' and apostrophe is
        // removed; e.g. "1,500,000" becomes "1500000" and "1.5" becomes "15".
        inputString = inputNumber.replaceAll("[\\.$|,|;|']", "").trim();
        return inputString;
    }

    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> list, int action) {

    }

    // Method for creating a new dialog
    private void CallAlertDialog() {
        // Instance of a builder to build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button hands off to Call, which handles permission before dialing.
        builder.setTitle(getString(R.string.call) + " Customer");
        // Add the buttons
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User clicked Cancel button
            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Call();
            }
        });
        // Create the dialog now using the builder
        AlertDialog alertDialog = builder.create();
        // Show the dialog
        alertDialog.show();
    }

    // function to call the customer
    private void Call() {
        // ACTION_CALL dials at once instead of opening the dialer, which is why the CALL_PHONE
        // permission is checked first.
        Intent phoneCall = new Intent(Intent.ACTION_CALL);
        phoneCall.setData(Uri.parse("tel:" + client_phone_number));
        // Without the permission it asks and returns; onRequestPermissionsResult calls Call again
        // once the grant comes back.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //for permitions
            requestContactsPermissions();
            return;
        } else {
            try {
                ConnectionDetector isOnline = new ConnectionDetector(this);
                // The call is logged to the server through AddCall only when online, but the call
                // itself below is placed either way.
                if (isOnline.isInternetConnected()) {
                    try {
                        new AddCall().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            // Uses REQUEST_CALL_RESULT, which onActivityResult does not handle.
            startActivityForResult(phoneCall, REQUEST_CALL_RESULT);
        }

    }

    private void requestContactsPermissions() {

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i(TAG,
                    "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(ToastLayout, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request result comes back to onRequestPermissionsResult under
                            // REQUEST_CALL_PERMISSION.
                            ActivityCompat.requestPermissions(PostPlotPageActivity.this, PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    }).show();
        } else {

            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes go to the superclass unchanged.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Call permission has been granted. Place the call.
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
     * Overload used for notification avatars: a 50x50 center-cropped circle, with the same
     * drawable as placeholder and on error.
     */
    private ImageView setImage(final ImageView img, String url) {
        Picasso.with(img.getContext())
                .load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(img);
        return img;
    }

    // register a receiver that shows incoming push notifications in a snackbar
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver each time the screen resumes, matched by the unregister in onPause so
        // only the foreground instance reacts.
        mBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, final Intent intent) {
                        // check if the broadcast message is for notificaiotn
                        if (intent.getAction().equals("pust_notification")) {
                            // The same "object" JSON is parsed as both types; which one is
                            // forwarded is chosen at tap time by the "service" extra.
                            HouseInformation houseInfo = new Gson().fromJson(intent.getStringExtra("object"), HouseInformation.class);
                            final PlotInformation plotInfo = new Gson().fromJson(intent.getStringExtra("object"), PlotInformation.class);
                            // LENGTH_INDEFINITE keeps it on screen until "next" is tapped, since
                            // every path in that handler dismisses it.
                            final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(PostPlotPageActivity.this, R.color.near_white));
                            //Get snackbar layout
                            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                            //Make inner  padding 0 because we are adding our own layout with custom layout
                            snackbarLayout.setPadding(0, 0, 0, 0);
                            //Hide original TextView
                            TextView textViewSnackbar = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                            // The built-in text view is hidden so only the custom layout's text
                            // shows.
                            textViewSnackbar.setVisibility(View.INVISIBLE);
                            //Inflate our custom view
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            Class myClass = null;
                            View snackView = inflater.inflate(R.layout.my_snackbar, null);
                            //Get our elements and initialize
                            ImageView image = (ImageView) snackView.findViewById(R.id.image);
                            TextView next = (TextView) snackView.findViewById(R.id.next);


                            //Set image loading the image with Picasso library
                            String imageUrl = intent.getStringExtra("image-url");
                            // The avatar is loaded only when the broadcast carries an "image-url"
                            // extra; otherwise the layout's own image stays.
                            if (imageUrl != null) setImage(image, imageUrl);
                            TextView textView = (TextView) snackView.findViewById(R.id.text);
                            textView.setText(intent.getStringExtra("message"));
                            textView.setTextColor(ContextCompat.getColor(PostPlotPageActivity.this, R.color.colorPrimary));

                            String message = intent.getStringExtra("activity_type");
                            try {
                                // The "activity_type" extra is a simple class name joined to the
                                // package name, e.g. the SuggestedPlotPageActivity name that
                                // PostNotification sends; false skips static initialization, and
                                // any failure leaves myClass null.
                                Class<?> candidate = Class.forName(getPackageName() + "." + message, false, getClassLoader());
                                // Only Activity subclasses are accepted, so a name that resolves
                                // to another class still leaves "next" just dismissing the
                                // snackbar.
                                if (Activity.class.isAssignableFrom(candidate)) {
                                    myClass = candidate;
                                    Log.e("myActivity", myClass.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A broadcast without a "service" extra is logged as "null".
                            Log.e("service", String.valueOf(intent.getStringExtra("service")));
                            // The anonymous listener needs a final copy of the resolved class.
                            final Class finalMyClass = myClass;
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Code to handle "next" View
                                    if (finalMyClass == null) {
                                        snackbar.dismiss();
                                        return;
                                    }
                                    Intent allOffersActivity = new Intent(PostPlotPageActivity.this, finalMyClass);
                                    // "Kiwanja" marks a plot notification, matching the service
                                    // value PostNotification sends, and forwards plotInfo; any
                                    // other value forwards houseInfo.
                                    if ("Kiwanja".equals(intent.getStringExtra("service"))) {
                                        //For Plot activity
                                        allOffersActivity.putExtra("object", plotInfo);
                                    } else {
                                        //For House Activity
                                        allOffersActivity.putExtra("object", houseInfo);
                                    }

                                    startActivity(allOffersActivity);
                                    snackbar.dismiss();
                                }
                            });
                            //Add the view to Snackbar's layout
                            snackbarLayout.addView(snackView, 0);
                            //Show the Snackbar
                            snackbar.show();
                        }
                    }
                };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast reaches this screen while it is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag that onCreate set.
        PostPlotPageActivity.isAppRunning = false;
    }


    /**
     * Sends a data push through the FCM HTTP send endpoint to information's token; the payload
     * carries activity_type, service "Kiwanja" and the plot as JSON, the fields the receiver in
     * onResume reads on the other device.
     */
    public class PostNotification extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;

        /**
         * Cancelling the dialog cancels the task; the dialog is built here but onPreExecute does
         * not show it.
         */
        public PostNotification(Context c) {
            progressDialog = new ProgressDialog(c);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.please_wait));
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    PostNotification.this.cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
        }

        // keep task alive or until complete
        private boolean running = true;

        /**
         * Runs on the main thread after cancellation and stops the loop flag.
         */
        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {

            String response = null;
            // Both the success path and the catch set running to false, so the body runs once per
            // execution.
            while (running) {
                try {
                    // Thumbnail URL from the plot id and plot image id, ending in ".JPG", sent as
                    // the notification's image-url.
                    String url = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + information.getPlot_id() + "/" + information.getPlot_img_id() + ".JPG";
                    Log.e("url_adapter", url);
                    OkHttpClient client = new OkHttpClient();
                    JSONObject jsonObject = new JSONObject();
                    // The price field is regrouped with putCommer and prefixed with the
                    // R.string.tz text, e.g. "1500000" shows as that prefix plus "1,500,000".
                    String price = getString(R.string.tz) + putCommer(PostPlotPageActivity.this.price);
                    String message = "Majibu: Order Na." + order_number + " Kodi " + price + " Eneo " + address;
                    // Serialized with Gson so the receiving side can rebuild a PlotInformation
                    // from the "object" extra.
                    String information_string = new Gson().toJson(information);
                    try {
                        jsonObject.put("to", information.getToken());
                        jsonObject.put("data", new JSONObject()
                                .put("title", "Dalali App")
                                .put("message", message)
                                .put("image-url", url)
                                .put("price", putCommer(PostPlotPageActivity.this.price))
                                .put("address", address)
                                .put("order_number", order_number)
                                .put("activity_type", SuggestedPlotPageActivity.class.getSimpleName())
                                .put("service", "Kiwanja")
                                .put("object", information_string)
                        );
                    } catch (JSONException e) {
                        // A JSON error is only logged; the request is still sent with whatever the
                        // object holds.
                        Log.e(getString(R.string.invalid_json), e.toString());
                    }
                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
                    Log.e("Parameter", jsonObject.toString());
                    Request request = new Request.Builder()
                            .header("Authorization", "key=YOUR_FCM_SERVER_KEY")
                            .addHeader("Content-Type", "application/json")
                            .post(body)
                            .url("https://fcm.googleapis.com/fcm/send")
                            .build();
                    // The response body is read as a string whatever the status code, so an error
                    // reply from the server is returned like a success.
                    response = client.newCall(request).execute().body().string();
                    running = false;

                } catch (Exception ex) {
                    running = false;
                    Log.e(TAG, ex.getMessage());
                }
            }


            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Wrapped because logging a null result throws, and result is null when the
                // request failed.
                Log.e("Result:", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    // creating a class to add call to the data
    public class AddCall extends AsyncTask<Void, Void, String> {
        /**
         * Posts type=json and house_id to the call-list URL; any failure is swallowed and yields
         * null.
         */
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formbody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", house_order_id)
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST)
                        .post(formbody)
                        .build();
                Response responses = client.newCall(request).execute();
                response = responses.body().string();

            } catch (Exception e) {
            }
            return response;

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                Log.e("result_call", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null response, or one that is not valid JSON with a numeric "connection", is
            // ignored without a message.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "update_calls" is read only when "connection" parses to a positive number.
                    if (Integer.parseInt(jsonObject.getString("connection")) > 0) {
                        boolean boolean_update_calls = Boolean.parseBoolean(jsonObject.getString("update_calls"));

                    }
                } catch (Exception e) {

                }
            }

        }
    }


    // uploads the plot details and its images
    public class AddPlot extends AsyncTask<Void, Void, String> {

        private final ProgressDialog watingDialog;

        /**
         * Cancelling the dialog cancels the task, but the HTTP call already running in
         * doInBackground is not interrupted.
         */
        public AddPlot(Context c) {
            watingDialog = new ProgressDialog(c);
            this.watingDialog.setCancelable(true);
            this.watingDialog.setMessage(getString(R.string.please_wait));
            this.watingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    AddPlot.this.cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the upload starts and dismissed in onPostExecute.
            watingDialog.show();
        }

        // keep task alive or until complete
        private boolean running = true;

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response = null;

            // As in PostNotification, both outcomes clear running, so the upload is attempted once
            // per execution.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Rebuilt from the current list so photos removed after an earlier attempt are
                    // not sent.
                    encodeImgaesArray = listOfEncodedImg(imagesList);
                    Log.e("Addplot", street_id + ":" + hati + ":" + square_meter + ":" + price + ":" + measured + ":" + plot_number + ":" + cache.getUser_id());
                    // This local shadows the activity's cache field; the user id and token sent
                    // below come from this new instance.
                    CacheUserProfile cache = new CacheUserProfile(PostPlotPageActivity.this);
                    // documents, landmark and status are fixed at "0" and image_description at
                    // "Nil"; price goes without commas, e.g. "1,500,000" is sent as "1500000".
                    RequestBody formbody = new FormBody.Builder()
                            .add("type", "json")
                            .add("street_id", street_id)
                            .add("user_id", cache.getUser_id())
                            .add("hati", Integer.toString(hati))
                            .add("documents", "0")
                            .add("square_meter", square_meter)
                            .add("price", removeCommer(price))
                            .add("landmark", "0")
                            .add("kimepimwa", Integer.toString(measured))
                            .add("plot_number", plot_number)
                            .add("block_number", block_number)
                            .add("description", description)
                            .add("status", "0")
                            .add("encoded_image_string", encodeImgaesArray.toString())
                            .add("image_description", "Nil")
                            .add("token", cache.getToken())
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_PLOT)
                            .post(formbody)
                            .build();

                    Response responses = client.newCall(request).execute();
                    response = responses.body().string();
                    // Any exception, including a missing response body, leaves response null,
                    // which onPostExecute reports with a retry toast.
                    running = false;
                } catch (Exception ex) {
                    running = false;
                }


            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed first, so the dialog closes whether or not the reply parses.
            watingDialog.dismiss();
            try {
                Log.e("response", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // "connection" 0 means the server reports a problem and its "conn_msg" is
                    // shown; any other value means the post went through.
                    int connection = Integer.parseInt(responseObject.get("connection").toString());
                    if (connection == 0) {
                        // first check connection
                        String conn_msg = responseObject.get("conn_msg").toString();
                        Toast.makeText(PostPlotPageActivity.this, conn_msg, Toast.LENGTH_SHORT).show();

                    } else {
                        // Connection is good
                        int kiwanja_id = Integer.parseInt(responseObject.get("kiwanja_id").toString());
                        // A positive "kiwanja_id" opens the user's posts screen; this activity is
                        // not finished, so back returns to the form.
                        if (kiwanja_id > 0) {
                            startActivity(new Intent(PostPlotPageActivity.this, DalaliMainMyPostsActivity.class));
                        }
                    }

                } catch (Exception e) {

                    // A reply that does not match the expected JSON is only logged; the user sees
                    // no message.
                    Log.e(TAG, e.toString());
                }

            } else {
                // A null result means the request failed or threw, so the user is asked to try
                // again.
                Toast.makeText(PostPlotPageActivity.this, "Imeshindikana kutuma, tafadhali jaribu tena", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows an indefinite custom snackbar from the my_snackbar_feedback layout; "next" dismisses
     * it and opens DalaliMainOfferActivity, and the call view opens the call confirmation.
     */
    private void feedBackToast(String order_number, String date, String image) {
        final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.near_white));
        //Get snackbar layout
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        //Make inner  padding 0 because we are adding our own layout with custom layout
        snackbarLayout.setPadding(0, 0, 0, 0);
        //Hide original TextView
        TextView textViewSnackbar = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // The built-in text is hidden so only the inflated layout shows.
        textViewSnackbar.setVisibility(View.INVISIBLE);
        //Inflate our custom view
        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.my_snackbar_feedback, null);
        //Get our elements and initialize
        TextView next = (TextView) snackView.findViewById(R.id.next);
        TextView order = (TextView) snackView.findViewById(R.id.idOrderNumber);
        TextView dateTime = (TextView) snackView.findViewById(R.id.idOrderDate);
        TextView message = (TextView) snackView.findViewById(R.id.idDescription);
        TextView call = (TextView) snackView.findViewById(R.id.idImgCall);
        order.setText("Majibu");
        dateTime.setText("yamefanikiwa kutumwa kwa Mteja");
        // Shows client_phone_number, the same field that Call dials.
        message.setText("Wasiliana na Mteja " + client_phone_number);
        message.setTextColor(ContextCompat.getColor(PostPlotPageActivity.this, R.color.colorPrimary));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Code to handle "next" View
                snackbar.dismiss();
                // The snackbar is dismissed before the new screen starts, so it does not reappear
                // on return.
                startActivity(new Intent(PostPlotPageActivity.this, DalaliMainOfferActivity.class));
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the confirmation dialog rather than dialing at once, so the user
                // can cancel before Call runs.
                CallAlertDialog();
            }
        });
        //Add the view to Snackbar's layout
        snackbarLayout.addView(snackView, 0);
        //Show the Snackbar
        snackbar.show();
    }


}
