/*
 * Lets a signed-in agent answer a customer's plot order: it shows the order, collects a price,
 * plot and block numbers, a description, the two status flags and photos, and posts the reply to
 * the server. onCreate reads the order from the launching intent and fills the fields and views.
 * The submit button runs AddPlot, which posts the form and the Base64 photo array. On a successful
 * reply AddPlot updates the shared PlotInformation and then starts PostNotification, which pushes
 * that object to the customer's device through Firebase Cloud Messaging. While the screen is
 * resumed, a local broadcast receiver turns incoming push broadcasts into a clickable Snackbar
 * that opens the activity named in the payload.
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
 * The activity is its own click listener for the checkboxes, the add-photo button and the submit
 * button, and its own item listener for the photo strip adapter.
 */
public class ReplyPlotOrderPageActivity extends AppCompatActivity implements
        View.OnClickListener, CustomeOnItemClickListener {

    Toolbar toolbar;
    Button button;
    EditText inputPrice;
    EditText inputBlockNumber;
    EditText inputPlotNumber;
    EditText inputDescription;
    TextView textViewHati;
    TextView textViewPriceTitle;
    TextView textViewPrice;
    TextView textViewDescription;
    TextView textViewAddress;
    TextView textViewPlotSize;
    TextView textViewMeasured;
    TextView textViewOrder;
    TextView textViewTime;
    ImageView imageViewProduct;
    FloatingActionButton addButton;
    String region;
    String viewers;
    String square_meter;
    String phone_number;
    String address;
    String image_id;
    String plot_order_id;
    /**
     * Starts as "0" and is replaced in onCreate by the order's street id; AddPlot posts it as
     * "street_id".
     */
    String street_id = "0";
    String house_order_id;
    String username;
    String user_id;
    String time_stamp;
    String price;
    String plot_number;
    String block_number;
    String description;
    String house_id;
    String street_name;
    String client_phone_number;
    String plot_id;
    String order_number;
    String order_price;
    /**
     * Both are 0/1 flags seeded from the order in onCreate and flipped by the checkboxes in
     * onClick; AddPlot posts hati as "hati" and measured as "kimepimwa".
     */
    int hati = 0;
    int measured = 0;
    CacheUserProfile cache;
    /**
     * Filled by AddPlot on its background thread from imagesList just before the form is built, so
     * it always matches the photos present at send time.
     */
    JSONArray encodeImgaesArray = null;

    private CheckBox checkBoxHati;
    private CheckBox checkBoxMeasured;
    private RecyclerView imagesRecyclerView;
    /**
     * The adapter holds this same list instance, so every add or remove here must be followed by
     * notifyDataSetChanged for the strip to redraw.
     */
    private List<HouseInformation> imagesList = new ArrayList<>();
    private AdapterAddPhotos imagesAdapter;
    /**
     * Passed to ActivityCompat.requestPermissions; it holds only CALL_PHONE, which Call() checks
     * before dialing.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    PlotInformation information;
    /**
     * Request code for the ACTION_CALL activity started in Call(); onActivityResult does not act
     * on it.
     */
    private static final int REQUEST_CALL_RESULT = 101;
    /**
     * Request code matched in onRequestPermissionsResult so that a granted CALL_PHONE permission
     * retries Call().
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    private String country_ISO = "TZ";
    RelativeLayout ToastLayout;
    String TAG;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Static flag set true in onCreate and false in onDestroy, so any class can test whether an
     * instance of this screen is alive.
     */
    public static boolean isAppRunning;
    String client_id;

    /**
     * The "Nil" defaults are the same placeholder that onClick substitutes for empty optional
     * inputs, so the server always receives a value for these fields.
     */
    public ReplyPlotOrderPageActivity() {
        price = null;
        plot_number = null;
        block_number = null;
        description = null;
        house_id = null;

        plot_number = "Nil";
        block_number = "Nil";
        description = "Nil";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check actual user, if not show login
        cache = new CacheUserProfile(this);
        try {
            // A cached user id below 1 means nobody is signed in; the activity sends the user to
            // LoginActivity and returns before any layout is inflated. A non-numeric id is caught
            // below.
            if (Integer.parseInt(cache.getUser_id()) < 1) {
                Toast.makeText(this,getString(R.string.prompt_login),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            finish();
        }

        setContentView(R.layout.activity_order_reply_plot);

        TAG = getClass().getSimpleName();
        // Initialise Views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isAppRunning = true;

        ToastLayout = (RelativeLayout) findViewById(R.id.activity_main);
        button = (Button) findViewById(R.id.idButton);
        textViewHati = (TextView) findViewById(R.id.idTxtHati);
        textViewMeasured = (TextView) findViewById(R.id.idTxtMeasured);
        textViewAddress = (TextView) findViewById(R.id.idAddress);
        imageViewProduct = (ImageView) findViewById(R.id.idProductImage);
        textViewPlotSize = (TextView) findViewById(R.id.idSize);
        textViewTime = (TextView) findViewById(R.id.idTime);
        inputBlockNumber = (EditText) findViewById(R.id.idInputBlockNumber);
        inputPlotNumber = (EditText) findViewById(R.id.idInputPlotNumber);
        inputDescription = (EditText) findViewById(R.id.idDescription);
        textViewPriceTitle = (TextView) findViewById(R.id.idTxtViewPriceTitle);
        textViewPrice = (TextView) findViewById(R.id.idTxtViewPrice);
        checkBoxHati = (CheckBox) findViewById(R.id.check_box_hati);
        checkBoxMeasured = (CheckBox) findViewById(R.id.check_box_measure);
        inputPrice = (EditText) findViewById(R.id.idTxtEditPrice);
        addButton = (FloatingActionButton) findViewById(R.id.idFabAddPhoto);

        // Set listeners
        checkBoxHati.setOnClickListener(this);
        checkBoxMeasured.setOnClickListener(this);
        addButton.setOnClickListener(this);
        button.setOnClickListener(this);

        // get Intent
        try {
            // The order arrives as a Serializable PlotInformation under the "object" key. Its hati
            // and measured strings seed the 0/1 flags and are read last, so a non-integer flag
            // leaves only the flags unset; any failure here is only logged.
            information = (PlotInformation) getIntent().getSerializableExtra("object");
            username = information.getUsername();
            phone_number = information.getPhonenumber();
            image_id = information.getImage_id();
            user_id = information.getUser_id();
            square_meter = information.getPlot_sqm();
            address = information.getStreet_name() + ", " + information.getRegion_name();
            viewers = information.getNo_of_viwers();
            street_id = information.getStreet_id();
            plot_order_id = information.getPlotOrder_id();
            region = information.getRegion_name();
            street_name = information.getStreet_name();
            order_price = information.getOrder_price();
            // A leading "+" is added so the stored number can be dialed as an international number
            // in Call().
            client_phone_number = "+" + information.getPhone_number();

            // The title carries the order number so the agent can see which order is being
            // answered.
            getSupportActionBar().setTitle("Jibu Order Na." + information.getOrder_number());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            hati = Integer.parseInt(information.getPlot_hati());
            measured = Integer.parseInt(information.getPlot_measured());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // display Pretty Times
            PrettyTime prettyTime = new PrettyTime(new Locale(Locale.getDefault().getLanguage(), country_ISO));
            // The timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds
            // Date expects; for example 1500000000 becomes 1500000000000 and PrettyTime renders it
            // relative to now.
            long milliseconds = Long.parseLong(information.getTime_stamp());
            textViewTime.setText(prettyTime.format(new Date(milliseconds * 1000)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        textViewPlotSize.setText("Sqm " + square_meter);
        textViewAddress.setText(address);
        textViewPriceTitle.setText(getString(R.string.add_price) + " " + getString(R.string.tzs));
        // Shows the customer's requested price with thousands separators, e.g. "2500000" becomes
        // "2,500,000".
        textViewPrice.setText(putCommer(order_price));
        // check checkbox
        PopulateCheckBox();
        //RecyclerView
        imagesRecyclerView = (RecyclerView) findViewById(R.id.idRecyclerViewHorizontalList);
        // The adapter shares imagesList, so photos added in onActivityResult and removed in
        // removeImage appear without copying.
        imagesAdapter = new AdapterAddPhotos(imagesList, getApplicationContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ReplyPlotOrderPageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(mLayoutManager);
        // Taps on a photo come back to onItemClick, which asks whether to remove it.
        imagesAdapter.setCustomeOnItemClickListener(this);
        imagesRecyclerView.setAdapter(imagesAdapter);

        //TextWatcher to put comma on Price Field
        inputPrice.addTextChangedListener(new TextWatcher() {
            boolean isManualChange = false;

            public void afterTextChanged(final Editable s) {
            }

            public void beforeTextChanged(final CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this callback again; the flag makes that nested call return
                // at once, otherwise every reformat would trigger another reformat without end.
                if (isManualChange) {
                    isManualChange = false;
                    return;
                }

                try {
                    // Commas are stripped and the digits reversed, and a comma is added after
                    // every third character unless it is the last one. For "12345" the reverse is
                    // "54321", which becomes "543,21" and reverses back to "12,345".
                    String str = s.toString().replace(",", "");
                    String reverse = new StringBuilder(str).reverse().toString();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 1; i <= reverse.length(); i++) {
                        stringBuilder.append(reverse.charAt(i - 1));
                        if (i % 3 == 0 && i != reverse.length() && i > 0) {
                            stringBuilder.append(",");
                        }
                    }

                    // The flag must be set before setText so the callback that setText triggers is
                    // the one that gets skipped.
                    isManualChange = true;
                    inputPrice.setText(stringBuilder.reverse());
                    // Replacing the text resets the cursor, so it is moved to the end, where
                    // typing continues.
                    inputPrice.setSelection(stringBuilder.length());
                    // Once the agent starts typing a price, the customer's original price is shown
                    // struck through.
                    multiLineStrikeThrough(textViewPrice,putCommer(order_price));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Displays str_price in textViewPrice as spannable text and applies a strikethrough to the
     * spannable text of the passed view.
     */
    private void multiLineStrikeThrough(TextView view, String str_price) {
        textViewPrice.setText(str_price, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable)view.getText();
        // The span runs from 0 to the string's length, so every character, across any line wraps,
        // is struck through.
        spannable.setSpan(new StrikethroughSpan(), 0, str_price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * A flag that is already 1 on the order is shown checked, in bold, grey-tinted and disabled,
     * so the agent cannot clear it; flags that are 0 remain editable.
     */
    private void PopulateCheckBox() {
        // check kutii
        if (hati == 1) {
            checkBoxHati.setChecked(true);
            textViewHati.setTypeface(null, Typeface.BOLD);
            // setButtonTintList exists on CompoundButton only from Lollipop, so older versions go
            // through CompoundButtonCompat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(checkBoxHati, ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            } else {
                checkBoxHati.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            }
            checkBoxHati.setEnabled(false);
        }
        // check pima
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * Sends the reply to the customer as a Firebase Cloud Messaging data message. It must run only
     * after AddPlot has written the new plot id, image id, order number and price into information
     * and the fields, because it reads them all.
     */
    public class PostNotification extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        /**
         * Cleared by onCancelled or after the first pass, so the loop in doInBackground runs at
         * most once.
         */
        private boolean running = true;

        public PostNotification(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task, which sets running to false through
                    // onCancelled.
                    PostNotification.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(final Void... params) {
            String response = null;

            // Both the success path and the catch clear running, so a failed send is not retried
            // and the method returns null.
            while (running) {
                try {

                    // The thumbnail path is the gallery base URL, then the plot id, then the image
                    // id with a ".JPG" extension, using ids that AddPlot just set on information.
                    String thumbnail_image_url = Urls.PLOT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + information.getPlot_id() + "/" + information.getPlot_img_id() + ".JPG";
                    Log.e("url_adapter", thumbnail_image_url);
                    OkHttpClient client = new OkHttpClient();
                    JSONObject json = new JSONObject();
                    // price still holds the comma-formatted text from the input; putCommer strips
                    // and regroups it, so "1500000" and "1,500,000" both give "1,500,000" after
                    // the currency prefix.
                    String priceWithTZS = getString(R.string.tz) + putCommer(price);
                    String message = "Umejibiwa Order Na." + order_number + " Kodi " + priceWithTZS + " Eneo " + address;

                    // Gson serialises the whole updated PlotInformation into a JSON string that
                    // travels as the "object" data field; the receiver in onResume turns it back
                    // into an object.
                    Object obj = new Gson().toJson(information);
                    String aJsonString = (String) obj;

                    try {
                        // "to" targets the customer's device token taken from the order. The
                        // "data" block carries the display text, the image URL and two routing
                        // keys: activity_type names the screen the receiver opens, and service
                        // "Kiwanja" tells it to forward the payload as a PlotInformation.
                        json.put("to", information.getToken()) //put recipients token key here
                                .put("data", new JSONObject()
                                        .put("title", "Dalali App")
                                        .put("message", message)
                                        .put("image-url", thumbnail_image_url)
                                        .put("price", putCommer(price))
                                        .put("address", address)
                                        .put("order_number", order_number)
                                        .put("activity_type", SuggestedPlotPageActivity.class.getSimpleName())
                                        .put("service", "Kiwanja")
                                        .put("object", aJsonString)
                                );
                    } catch (JSONException je) {
                        Log.e(getString(R.string.invalid_json), je.toString());
                    }

                    // The body is sent as UTF-8 JSON, the format the FCM send endpoint accepts.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                    Log.e("Parameter", json.toString());
                    // The Authorization header carries the server key that FCM requires for this
                    // endpoint.
                    Request request = new Request.Builder()
                            .header("Authorization", "key=YOUR_FCM_SERVER_KEY")
                            .addHeader("Content-Type", "application/json")
                            .post(requestBody)
                            .url("https://fcm.googleapis.com/fcm/send")
                            .build();
                    Response res = client.newCall(request).execute();
                    // The raw response body is returned to onPostExecute, which only logs it.
                    response = res.body().string();

                    running = false;
                    return response;
                } catch (Exception e) {
                    // On any failure the loop ends and null is returned; the reply itself has
                    // already been saved by AddPlot.
                    running = false;
                    Log.e(TAG, e.toString());
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The log call sits in a try block because the response can be null when the send
                // failed.
                Log.e("Result:", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Regroups a numeric string into comma-separated thousands in the same way the price watcher
     * does; for example "123456" reverses to "654321", becomes "654,321" and reverses to
     * "123,456". Any exception, such as a null input, is swallowed and "" is returned.
     */
    private String putCommer(String str) {
        String s = "";
        try {
            String pString = str.toString().replace(",", "");
            String reverse = new StringBuilder(pString).reverse().toString();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 1; i <= reverse.length(); i++) {
                stringBuilder.append(reverse.charAt(i - 1));
                if (i % 3 == 0 && i != reverse.length() && i > 0) {
                    stringBuilder.append(",");
                }
            }
            s = stringBuilder.reverse().toString();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Loads a small blurred thumbnail first and, once that succeeds, loads the full image with the
     * blurred one as its placeholder, so the view sharpens in place.
     */
    private ImageView setImage(final ImageView imageView, final String imageUrl, String thumbnail_image_url) {

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Blur.fastblur returns a new bitmap, so Picasso requires the source to be
                // recycled here; the radius of 10 sets how strong the blur is.
                Bitmap blurred = Blur.fastblur(ReplyPlotOrderPageActivity.this.getApplication(), source, 10);
                source.recycle();
                return blurred;
            }

            @Override
            public String key() {
                // Picasso caches transformed images by this key, so a change to the blur must also
                // change the key or stale blurred images are reused.
                return "blur()";
            }
        };

        Picasso.with(this).load(thumbnail_image_url)
                .placeholder(R.drawable.grid_bg)
                .resize(200, 200)
                .transform(transformation)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Using the current blurred drawable as the placeholder avoids a flash
                        // back to the grid background while the 400x400 image loads.
                        Picasso.with(ReplyPlotOrderPageActivity.this.getApplication())
                                .load(imageUrl).resize(400, 400)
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
     * Request code for OpenOneCameraActivity; onActivityResult accepts photos only when it comes
     * back with this code.
     */
    int CAMERA_LUNCH = 105;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK from the camera screen adds a photo; a cancelled capture leaves the
        // list unchanged.
        if (requestCode == CAMERA_LUNCH) {
            // if we are here, everything processed successfully.
            if (resultCode == RESULT_OK) {
                try {

                    String who = data.getStringExtra("who");
                    // The camera screen returns the saved file as a URI string under "path";
                    // encodeImage turns it into a file path.
                    String ImgPath = data.getStringExtra("path");
                    String ThumbnailImg = data.getStringExtra("thumb");
                    Log.e("ImgPath", ImgPath);

                    encodeImage(ImgPath);
                    HouseInformation houseInformation = new HouseInformation();
                    houseInformation.setImageUrl(ImgPath);
                    // The photo is encoded when it is captured, so AddPlot only collects the
                    // stored strings.
                    houseInformation.setEncoded_image(encodeImage(ImgPath));
                    // The order of the list is the order of the photos in the posted JSON array.
                    imagesList.add(houseInformation);
                    imagesAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ImageUtils.compressImage reads and compresses the file into bytes, which are returned as
     * Base64. Base64.DEFAULT inserts line breaks about every 76 characters.
     */
    private String encodeImage(final String ImgPath) {
        // reading bitmap into memory
        byte[] des_img = ImageUtils.compressImage(Uri.parse(ImgPath).getPath());
        String encoded_image_string = Base64.encodeToString(des_img, Base64.DEFAULT);
        return encoded_image_string;
    }

    @Override
    public void onClick(final View v) {
        // One handler serves every view registered in onCreate, and the view id selects the
        // action.
        switch (v.getId()) {

            case R.id.idFabAddPhoto:
                // The result arrives in onActivityResult under CAMERA_LUNCH.
                startActivityForResult(new Intent(ReplyPlotOrderPageActivity.this, OpenOneCameraActivity.class), CAMERA_LUNCH);
                break;

            case R.id.check_box_hati:

                // The flag mirrors the box after the click; boxes locked by PopulateCheckBox are
                // disabled and never reach this case.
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

            case R.id.idButton:
                // The inputs are copied into fields here because AddPlot reads them on its
                // background thread and again in onPostExecute.
                price = inputPrice.getText().toString();
                plot_number = inputPlotNumber.getText().toString();
                block_number = inputBlockNumber.getText().toString();
                description = inputDescription.getText().toString();

                // Optional inputs left empty become "Nil", so the server always receives a value.
                if (plot_number.isEmpty())
                    plot_number = "Nil";
                if (block_number.isEmpty())
                    block_number = "Nil";
                if (description.isEmpty())
                    description = "Nil";

                // Price is the only required input. With no network the request is skipped without
                // any message.
                if (!price.isEmpty()) {
                    try {
                        // Check for internet connection
                        if (new ConnectionDetector(this).isInternetConnected()) {
                            try {
                                AddPlot addPlot = new AddPlot(ReplyPlotOrderPageActivity.this);
                                addPlot.execute();
                            } catch (final Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(this, "Tafadhali weka bei ya Nyumba", Toast.LENGTH_SHORT).show();
                }

            default:

        }
    }

    @Override
    public void onItemClick(View v, int index, List<HouseInformation> images, List<PlotInformation> documents, int is_doc) {
        // A tap on any photo asks to remove it; the adapter passes its own list, which is
        // imagesList.
        removeImage(images, index);
    }

    /**
     * Returns a JSON array of the stored Base64 strings in list order; an empty list gives "[]",
     * which is still posted.
     */
    public JSONArray listOfEncodedImg(final List<HouseInformation> images) {
        JSONArray jsonArray = new JSONArray();
        String[] strings = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            jsonArray.put(images.get(i).getEncoded_image());
        }
        return jsonArray;
    }

    @Override
    public void onItemLongClick(View v, int index, List<HouseInformation> listOfDocuments, int is_doc) {

    }

    /**
     * Removal happens only on the positive button. The index is taken at tap time, so it must
     * still be in range when the dialog is confirmed.
     */
    private void removeImage(final List<HouseInformation> list, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReplyPlotOrderPageActivity.this);
        builder.setTitle("Ondoa Picha");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // cancel
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Do nothing
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() { // ok
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Removing from the adapter's list and then notifying redraws the strip without
                // the photo.
                list.remove(index);
                imagesAdapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
    }

    /**
     * Posts the reply and its photos to the plot-reply endpoint. On success it updates the order
     * object and starts PostNotification, and shows feedback to the agent.
     */
    public class AddPlot extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public AddPlot(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AddPlot.this.cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, and cancelling it cancels this task.
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(final Void... params) {
            String response = null;
            try {
                // running is cleared after the first request, so the body runs once unless the
                // task was cancelled before it began.
                while (running) {
                    OkHttpClient client = new OkHttpClient();
                    // The photos are collected at send time, so any photo removed while the dialog
                    // is up is no longer in the list.
                    encodeImgaesArray = listOfEncodedImg(imagesList);

                    Log.e("Addplot", street_id + ":" + hati + ":" + square_meter + ":" + price + ":"
                            + measured + ":" + plot_number + ":" + plot_order_id + ":" + cache.getUser_id());

                    CacheUserProfile cache = new CacheUserProfile(ReplyPlotOrderPageActivity.this);

                    // removeCommer strips the separators added by the price watcher, so
                    // "1,500,000" is posted as "1500000". "kiwanja_order_id" links this reply to
                    // the order being answered, and the cached token authenticates the request.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("street_id", street_id)
                            .add("user_id", cache.getUser_id())
                            .add("hati", Integer.toString(hati))
                            .add("documents", "0")
                            .add("square_meter", square_meter)
                            .add("price", removeCommer(price))
                            .add("landmark", "0".toString())
                            .add("kimepimwa", Integer.toString(measured))
                            .add("plot_number", plot_number)
                            .add("block_number", block_number)
                            .add("description", description)
                            .add("status", "0")
                            .add("kiwanja_order_id", plot_order_id)
                            .add("encoded_image_string", encodeImgaesArray.toString())
                            .add("image_description", "Nil")
                            .add("token", cache.getToken())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.ADD_PLOT_REPLY)
                            .post(requestBody)
                            .build();
                    // A network failure jumps to the catch below and leaves response null, so
                    // onPostExecute dismisses the dialog and asks the agent to try later.
                    Response res = client.newCall(request).execute();
                    response = res.body().string();
                    running = false;
                }
                return response;
            } catch (Exception e) {
                running = false;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed before parsing, so it closes whether or not the response is
            // valid.
            progressDialog.dismiss();
            try {
                Log.e("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);

                    // A "connection" of 0 means the server refused the request, and its "conn_msg"
                    // is shown to the agent.
                    if (Integer.parseInt(json.get("connection").toString()) == 0) {
                        Toast.makeText(ReplyPlotOrderPageActivity.this, json.get("conn_msg").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a positive "variable_set" means the reply was stored; other values
                        // end here with no message.
                        if (Integer.parseInt(json.get("variable_set").toString()) > 0) {
                            image_id =   json.getString("image_id");
                            Log.e("post_info", json.get("post_info").toString());
                            // "post_info" holds a nested JSON object, so its string is parsed
                            // again to read the new plot's fields.
                            JSONObject post_info_json = new JSONObject(json.get("post_info").toString());
                            // A kiwanja_id of 0 or below means no plot was created, and the agent
                            // is asked to try later.
                            if (Integer.parseInt(post_info_json.getString("kiwanja_id")) > 0) {
                                Log.e("innerJson", post_info_json.getString("kiwanja_id"));
                                plot_id = post_info_json.getString("kiwanja_id");
                                order_number=post_info_json.getString("order_number");
                                time_stamp = post_info_json.getString("time_added");

                                // The feedback Snackbar stays until dismissed and lets the agent
                                // call the customer or return to the main screen.
                                feedBackToast(null, null, null);

                                // information must be fully updated before PostNotification runs,
                                // because that task serialises it and builds the thumbnail URL
                                // from its plot and image ids.
                                information.setPlot_id(plot_id);
                                information.setPlot_img_id(image_id);
                                information.setOrder_number(order_number);
                                information.setNo_of_viwers("0");
                                information.setPlot_block_number(block_number);
                                information.setPlot_number(plot_number);
                                information.setPlot_document("0");
                                information.setPlot_hati(Integer.toString(hati));
                                information.setPlot_img_desc("Nil");
                                information.setPlot_landmark("0");
                                information.setPlot_sqm(square_meter);
                                information.setPlot_price(price);
                                information.setRegion_name(region);
                                information.setStreet_name(street_name);
                                information.setPlot_measured(Integer.toString(measured));
                                information.setUsername(cache.getUsername());
                                information.setPhone_number(cache.getPhonenumber());
                                information.setProfile_image_id(cache.getImg_local());
                                information.setUser_id(cache.getUser_id());
                                information.setOrder_id(plot_order_id);
                                information.setOrder_number(order_number);
                                information.setNo_of_response("0");
                                information.setDescription(description);
                                information.setFname(cache.getFname());
                                information.setLname(cache.getLname());
                                // The timestamp is stored in seconds, the unit onCreate multiplies
                                // by 1000 when showing times.
                                final String currentTimeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                                information.setTime_stamp(currentTimeStamp);
                                // SEND NOTIFICATION
                                if (new ConnectionDetector(ReplyPlotOrderPageActivity.this).isInternetConnected()) {
                                    PostNotification pn = new PostNotification(ReplyPlotOrderPageActivity.this);
                                    pn.execute();
                                } else {
                                    Toast.makeText(ReplyPlotOrderPageActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                Toast.makeText(ReplyPlotOrderPageActivity.this, getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The character class removes every '.', '$', '|', ',', ';' and '\'' and then trims, e.g.
     * "1,500,000 " becomes "1500000".
     */
    private String removeCommer(final String str) {
        String stringWithoutComma = str.replaceAll("[\\.$|,|;|']", "").trim();
        return stringWithoutComma;
    }

    /**
     * Confirmation before dialing; only the positive button calls Call().
     */
    private void CallAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReplyPlotOrderPageActivity.this);
        builder.setTitle(getString(R.string.call) + " Customer");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // cancel
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Do nothing
            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() { // Call
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Call();
            }
        });
        builder.create().show();
    }

    /**
     * Dials the customer's number once CALL_PHONE is granted. Without it, Call() only requests the
     * permission, and onRequestPermissionsResult calls it again when granted.
     */
    private void Call() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + client_phone_number));
        // Check if we have Call permission
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {

            try {
                // Check for internet connection
                if (new ConnectionDetector(this).isInternetConnected()) {
                    try {
                        AddCall addCall = new AddCall();
                        addCall.execute();
                    } catch (final Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            // ACTION_CALL dials at once without the dialer screen, which is why CALL_PHONE is
            // checked first.
            startActivityForResult(callIntent, REQUEST_CALL_RESULT);

        }

    }

    /**
     * If the user has declined before, an indefinite Snackbar explains the need and requests again
     * only when its action is tapped; otherwise the request is made at once.
     */
    private void requestContactsPermissions() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(ReplyPlotOrderPageActivity.this, Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a Snackbar with a button to request the missing permission.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            Snackbar.make(ToastLayout, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(ReplyPlotOrderPageActivity.this,
                                    PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();
        } else {
            // Call permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // Received permission result for the call permission request.
            Log.i(TAG, "Received response for contact permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // CALL_PHONE permission has been granted, the call can be placed
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                // Placing the call right after the grant completes the action the user began.
                Call();
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads a 50x50 centre-cropped circular image from the URL, with the default profile drawable
     * shown while loading and on error.
     */
    private ImageView setImage(ImageView imageView, String driverImg) {
        Picasso.with(imageView.getContext()).load(Uri.parse(driverImg))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(imageView);
        return imageView;
    }

    /**
     * Reports to the plot-order call endpoint that a call was placed; it runs once, with no dialog and
     * no cancel handling.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(final Void... params) {
            String response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // A failure leaves response null.
                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("kiwanja_order_id", plot_order_id)
                        .add("user_id", cache.getUser_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST_PLOT)
                        .post(requestBody)
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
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
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A positive "connection" means the server accepted the request; the parsed
                    // "update_calls" value is not stored.
                    if (Integer.parseInt(json.getString("connection")) > 0) {
                        Boolean.parseBoolean(json.getString("update_calls"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is created on every resume and stored in the field, so onPause
        // unregisters the same instance that was registered.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                // Only the "pust_notification" action is acted on, the same action the receiver is
                // registered for below.
                if (intent.getAction().equals("pust_notification")) {
                    // The payload is decoded as both types because the "service" extra decides
                    // later which one is forwarded.
                    final HouseInformation houseInformation = new Gson().fromJson(intent.getStringExtra("object"), HouseInformation.class);
                    final PlotInformation plotInformation = new Gson().fromJson(intent.getStringExtra("object"), PlotInformation.class);

                    // An empty indefinite Snackbar is used as a frame and filled with a custom
                    // layout.
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ReplyPlotOrderPageActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                    TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
                    // The built-in text view is hidden so that only the inflated layout shows.
                    textView.setVisibility(View.INVISIBLE);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);

                    ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
                    TextView next = (TextView) snackView.findViewById(R.id.next);

                    // The push's "image-url" extra is shown as a round avatar in the Snackbar.
                    final String my_bidder_id = intent.getStringExtra("image-url");

                    if (my_bidder_id != null) setImage(imageView, my_bidder_id);

                    final TextView textViewMsg = (TextView) snackView.findViewById(R.id.text);
                    textViewMsg.setText(intent.getStringExtra("message"));
                    textViewMsg.setTextColor(ContextCompat.getColor(ReplyPlotOrderPageActivity.this, R.color.colorPrimary));

                    String activity_type = intent.getStringExtra("activity_type");
                    Activity myActivity = null;
                    Class<?> myClass = null;
                    try {
                        // The target screen is resolved by name: the app package plus the
                        // activity_type extra. For payloads sent by PostNotification that name is
                        // SuggestedPlotPageActivity. If the lookup fails, myClass stays null.
                        myClass = Class.forName(ReplyPlotOrderPageActivity.this.getPackageName() + "." + activity_type);
                        myActivity = (Activity) myClass.newInstance();
                        Log.e("myActivity", myClass.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("service", String.valueOf(intent.getStringExtra("service")));
                    final Class<?> finalMyClass = myClass;
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent myIntent = new Intent(ReplyPlotOrderPageActivity.this, finalMyClass);
                            // "Kiwanja" forwards the PlotInformation decoding, and any other
                            // service forwards the HouseInformation decoding, under the same
                            // "object" key.
                            if ("Kiwanja".equals(intent.getStringExtra("service"))) {
                                myIntent.putExtra("object", plotInformation);
                            } else {
                                myIntent.putExtra("object", houseInformation);
                            }
                            ReplyPlotOrderPageActivity.this.startActivity(myIntent);
                            snackbar.dismiss();
                        }
                    });

                    // Zero padding and inserting at index 0 let the custom view fill the whole
                    // Snackbar.
                    layout.setPadding(0, 0, 0, 0);
                    layout.addView(snackView, 0);
                    snackbar.show();

                }
            }
        };

        // The LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver((mBroadcastReceiver),
                new IntentFilter("pust_notification")
        );

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means pushes arrive as Snackbars only while this screen is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only on destroy, so the flag stays true while the activity is merely paused.
        isAppRunning = false;
    }

    /**
     * Shows an indefinite success Snackbar after the reply is saved. Its three parameters are not
     * used.
     */
    private void feedBackToast(final String response, final String posterName, final String posterPhone) {

        final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ReplyPlotOrderPageActivity.this, R.color.near_white));
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater) ReplyPlotOrderPageActivity.this.
                getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
        View snackView = layoutInflater.inflate(R.layout.my_snackbar_feedback, null);

        TextView next = (TextView) snackView.findViewById(R.id.next);

        TextView tvOrderNumber = (TextView) snackView.findViewById(R.id.idOrderNumber);
        TextView tvOrderDate = (TextView) snackView.findViewById(R.id.idOrderDate);
        TextView tvDescription = (TextView) snackView.findViewById(R.id.idDescription);
        TextView idImgCall = (TextView) snackView.findViewById(R.id.idImgCall);
        tvOrderNumber.setText( "Majibu");
        tvOrderDate.setText("yamefanikiwa kutumwa kwa Mteja");
        tvDescription.setText("Wasiliana na Mteja ");

        tvDescription.setTextColor(ContextCompat.getColor(ReplyPlotOrderPageActivity.this,R.color.colorPrimary));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                Intent intent = new Intent(ReplyPlotOrderPageActivity.this, DalaliMainOfferActivity.class);
                // CLEAR_TASK with NEW_TASK replaces the whole back stack with the main offer
                // screen, so Back cannot return to this reply form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                {
                    startActivity(intent);
                    finish();
                }
            }
        });
        idImgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the call confirmation, which dials client_phone_number after the
                // permission checks in Call().
                CallAlertDialog();
            }
        });

        layout.setPadding(0, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();

    }
}
