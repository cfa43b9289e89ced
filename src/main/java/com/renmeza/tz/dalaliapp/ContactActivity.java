/*
 * Shows one contact's name, phone number and round profile picture taken from the launching
 * Intent's extras, and lets the user phone that person and rate them. Call checks for CALL_PHONE
 * first and asks for it if missing. Once the call screen returns, onActivityResult opens the
 * star-rating dialog. Submitting that dialog stores the stars and comment in fields that the
 * AddRating task posts, and GetRating then fetches the average again and redraws the bar. The
 * background tasks read the activity's fields directly, so onCreate must fill them before any task
 * starts. While resumed, the activity also listens for local "pust_notification" broadcasts and
 * shows each one as a custom Snackbar.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.util.Arrays;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity implements RatingDialogListener, View.OnClickListener {
    /**
     * Static, so every instance of this activity shares it; onCreate sets it true and onDestroy
     * sets it false.
     */
    public static boolean isAppRunning;
    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult matches it to recognise
     * that answer.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Passed to startActivityForResult for the call screen; onActivityResult opens the rating
     * dialog only when this code comes back.
     */
    private static final int REQUEST_CALL_RESULT = 101;
    /**
     * Both requestPermissions calls in requestContactsPermissions pass this array.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    ImageButton buttonCall;
    /**
     * Only rate_comment gets an initial value; the others start null. onPositiveButtonClicked
     * fills rate_star and rate_comment, and AddRating reads them on its worker thread.
     */
    String username, phone_number, rate_star, rate_comment = "Nil";
    ImageView imageViewProfile;
    TextView textViewUsername, textViewRate;
    TextView textViewPhoneNumber;
    ColorRatingBar ratingBar;
    /**
     * user_id names the person shown here; it goes into the profile image path and into both
     * rating requests. AddCall posts house_id.
     */
    String user_id, image_id, profile_image_id, house_id, fullname, fname, lname;
    String TAG;
    TextView textViewRateAvaerage;
    RelativeLayout ToastLayout;
    RelativeLayout relativeLayout;
    /**
     * Provides the client_id that AddRating sends with each rating.
     */
    CacheUserProfile cache;
    /**
     * onResume builds a new receiver each time and onPause unregisters it, so only the current one
     * is registered.
     */
    BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        isAppRunning = true;
        cache = new CacheUserProfile(ContactActivity.this);
        ToastLayout = (RelativeLayout) findViewById(R.id.idRelativeLayout);
        textViewUsername = (TextView)findViewById(R.id.idUsername);
        textViewPhoneNumber = (TextView)findViewById(R.id.idPhoneNumber);
        buttonCall = (ImageButton)findViewById(R.id.idButtonCall);
        relativeLayout = (RelativeLayout)findViewById(R.id.idRelativeLayout);
        imageViewProfile = (ImageView)findViewById(R.id.idImage);
        textViewRate = (TextView)findViewById(R.id.idRate);
        textViewRateAvaerage = (TextView)findViewById(R.id.idRateAverage);
        ratingBar = (ColorRatingBar) findViewById(R.id.rating_1);

        // getStringExtra returns null for a missing key, so an absent extra leaves its field null
        // rather than throwing.
        try {
            username = getIntent().getStringExtra("username");
            // The stored number always starts with "+". For example, an extra of "123" becomes
            // "+123", and a missing extra becomes "+null" through string concatenation.
            phone_number = "+" + getIntent().getStringExtra("phone_number");
            house_id = getIntent().getStringExtra("house_id");
            image_id = getIntent().getStringExtra("image_id");
            user_id = getIntent().getStringExtra("user_id");
            fname = getIntent().getStringExtra("fname");
            lname = getIntent().getStringExtra("lname");
            profile_image_id = getIntent().getStringExtra("profile_image_id");
            // The log tag is the simple name of this activity.
            TAG = getClass().getSimpleName();
        }catch (Exception e){
            e.printStackTrace();
        }

        // to capitalize first character of every word
        fullname =  capitailizeWord(fname);

        textViewUsername.setText(fullname);
        textViewPhoneNumber.setText(phone_number);

        // Build profile image url
        String url = Urls.IMAGE_PROFILE_THUMBNAIL_URL +"/" + user_id + "/" + profile_image_id + ".JPG";
        // With user_id 7 and profile_image_id 42, the URL ends in "/7/42.JPG". The extension stays
        // upper-case as built here.
        Log.e("Picha yako",url);

        // Load Profile Image
        setProfile(imageViewProfile, url);

        textViewRate.setText("Rate " + fullname);

        // Both views share this activity as their click listener, and onClick tells them apart by
        // view id.
        textViewRate.setOnClickListener(this);
        buttonCall.setOnClickListener(this);

        // The average is fetched only when ConnectionDetector reports a connection. When offline,
        // the bar and the average text keep their layout values until a rating submission fetches
        // them again.
        try {
            if ( new ConnectionDetector(ContactActivity.this).isInternetConnected()){
                try {
                    // execute background process
                    new GetRating().execute();
                }catch (Exception e){
                    Log.e(TAG, e.toString());
                }
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }

    }


    // to capitalize first character of every word
    static String capitailizeWord(String str){
        // Walks the string once and upper-cases a character whenever the previous one was a space.
        // ch starts as ' ', so the first non-space character is capitalised too. For "john  doe "
        // the loop builds "John  Doe ", and trim() returns "John  Doe". Only the space character
        // counts as a word break, so a tab or hyphen does not start a new word.
        StringBuffer s = new StringBuffer();
        char ch =' ';
        for (int i=0; i< str.length(); i++){
            if (ch==' ' && str.charAt(i)!=' ')
                s.append(Character.toUpperCase(str.charAt(i)));
            else
                s.append(str.charAt(i));
            ch = str.charAt(i);
        }
        return s.toString().trim();
    }


    /**
     * Builds a confirmation dialog titled with the call string and the username. The positive
     * button runs Call, and the negative button only closes the dialog.
     */
    private void  CallAlertDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.call) + " " + username);
        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Setting Positive "Call" Button
        alertDialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Call();
            }
        });
        AlertDialog alertDialogx = alertDialog.create();
        // Showing Alert Message
        alertDialogx.show();
    }


    /**
     * The intent is built before the permission check. Without CALL_PHONE the method only starts
     * the request and returns, and onRequestPermissionsResult calls Call again once permission is
     * granted.
     */
    private void Call(){

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));

        if (ActivityCompat.checkSelfPermission(ContactActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // CALL_PHONE permission has not been granted.
            requestContactsPermissions();
            return;
        }
        // The call is counted on the server when online, as the other call screens do.
        if ( new ConnectionDetector(ContactActivity.this).isInternetConnected()) new AddCall().execute();
        // Starting for a result with REQUEST_CALL_RESULT is what makes onActivityResult show the
        // rating dialog when the call screen returns.
        startActivityForResult(intent, REQUEST_CALL_RESULT);
    }


    private void requestContactsPermissions() {
        // Both branches use REQUEST_CALL_PERMISSION, so either answer arrives in
        // onRequestPermissionsResult. In the rationale branch, nothing is requested until the user
        // taps the Snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ContactActivity.this, Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(relativeLayout, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Request the permission when the snackbar action is clicked.
                            ActivityCompat.requestPermissions(ContactActivity.this, PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    }).show();

        } else {

            // Call permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes go to the superclass. A grant runs Call again, which now passes the
        // permission check; a denial only logs, and the call is dropped.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission has been granted, place the call.
                    Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                    Call();


            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onClick(View v) {
        // The call button goes straight to Call without the confirmation dialog, and the Rate
        // label opens the rating dialog without a call first. Any other id does nothing.
        switch (v.getId()) {

            case R.id.idButtonCall:
                Call();
                break;
            case R.id.idRate:
                showDialog();
                break;
        }

    }

    // Loading profile picture
    private  ImageView setProfile(ImageView imageView, String url){
        // Picasso loads asynchronously. The placeholder shows until the download ends and is also
        // used on error. The image is resized to 150×150, centre-cropped and passed through
        // CircleTransform before it is set. The returned view is the one passed in.
        Picasso.with(imageView.getContext()).load(Uri.parse(url)).placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform()).error(R.mipmap.profile_image_landlord_xxhdpi).resize(150, 150).centerCrop().into(imageView);
        return imageView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancelled call screen, leads to the rating dialog.
        if (requestCode == REQUEST_CALL_RESULT) {
            showDialog();// show dialog
        } else {super.onActivityResult(requestCode, resultCode, data);}
    }

    private void showDialog() {
        // The dialog is created with this activity, which implements RatingDialogListener, so its
        // three buttons call back into the listener methods below. The five note descriptions pair
        // with one to five stars, and the default is 2 stars. Because the dialog can't be
        // cancelled by back or an outside touch, the user leaves it only through a button.
        new AppRatingDialog.Builder()
                .setPositiveButtonText("Submit")
                .setNegativeButtonText("Cancel")
                .setNeutralButtonText("Later")
                .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"))
                .setDefaultRating(2)
                .setTitle("Rate "+ fullname)
                .setDescription("Please select some stars and give your feedback")
                .setCommentInputEnabled(true)
                .setDefaultComment("Any comment")
                .setStarColor(R.color.starColor)
                .setNoteDescriptionTextColor(R.color.noteDescriptionTextColor)
                .setTitleTextColor(R.color.titleTextColor)
                .setDescriptionTextColor(R.color.mid_gray)
                .setHint("Please write your comment here ...")
                .setHintTextColor(R.color.near_white)
                .setCommentTextColor(R.color.commentTextColor)
                .setCommentBackgroundColor(R.color.near_white)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create(ContactActivity.this)
                .show();
    }

    /**
     * Cancel and Later send nothing, and the stored rating fields keep their earlier values.
     */
    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    @Override
    public void onPositiveButtonClicked(int rating, String comment) {
        // The star count becomes a string for the form body, so 4 becomes "4", and the comment
        // replaces the previous one. AddRating reads both fields when it runs, so they are set
        // before it is executed.
        rate_star = Integer.toString(rating);
        rate_comment = comment;
        try {
            // When offline, the submission is dropped without any message to the user.
            if ( new ConnectionDetector(ContactActivity.this).isInternetConnected()){
                try {
                    // execute background process
                    new AddRating().execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){

        }
    }

    // add rate to database
    public class AddRating extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {

            // Runs on a worker thread. results stays null if building, sending or reading the
            // request throws, so onPostExecute then receives null.
            String results = null;

            try {

                OkHttpClient client = new OkHttpClient();

                // building key-value pair for data to be posted to  the server
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", user_id)
                        .add("client_id", cache.getClient_id())
                        .add("rate", rate_star)
                        .add("comment", rate_comment)
                        .build();

                // Posts the rated user's id, the client_id from cache, the star string and the
                // comment as form fields.
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_RATE)
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                // read response into a string variable
                results = response.body().string();

            }catch (Exception e){
            }

            return results;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // s is null when the request failed, and Android's Log throws on a null message, so
            // the try keeps that from crashing the UI thread.
            try {
                Log.e("result_add_rate", s);
            } catch (Exception e) { e.printStackTrace(); }

            // Whether the post succeeded or not, the average is fetched again so the bar can show
            // the new rating.
            try {
                if ( new ConnectionDetector(ContactActivity.this).isInternetConnected()){
                    try {
                        // execute background process
                        new GetRating().execute();
                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                }
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }

        }

    }

    // fetch rating from the server
    public class GetRating extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {

            // Posts only user_id to the rating endpoint; results stays null on any failure.
            String results = null;

            try {

                OkHttpClient client = new OkHttpClient();

                // building key-value pair for data to be posted to  the server
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", user_id)
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_GET_RATE)
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                // read response into a string variable
                results = response.body().string();

            }catch (Exception e){
            }

            return results;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                Log.e("result_get_rate", s);
            } catch (Exception e) { Log.e(TAG, e.toString()); }

            try {
                // Expects a "result" object whose fields are read as strings. A null s, any
                // missing key or a non-numeric user_rating throws, is logged, and leaves the UI as
                // it was.
                JSONObject jsonObject = new JSONObject(s);
                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                String user_rating = jsonObjectResult.getString("user_rating");
                String houses_posted = jsonObjectResult.getString("houses_posted");
                String viwanja_posted = jsonObjectResult.getString("viwanja_posted");
                String viwanja_responded = jsonObjectResult.getString("viwanja_order_responded");
                String houses_responded = jsonObjectResult.getString("houses_order_responded");

                // Rounds the average to one decimal using Locale.US, so the separator is always
                // '.', which Float.parseFloat needs. For example, "3.666" becomes "3.7", and that
                // value both sets the bar and is shown as text.
                String x =String.format(Locale.US, "%.1f", Float.parseFloat(user_rating));

                // update rates in UI
                ratingBar.setRating(Float.parseFloat(x));
                textViewRateAvaerage.setText(x);

            }catch (Exception e){
                Log.e(TAG, e.toString());
            }

        }

    }

   // Update Calls
   public class AddCall extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {

            // Runs when a permitted call is placed while online, and posts house_id to the
            // call-list endpoint. Errors are logged and null is returned.
            String results = null;

            try {

                OkHttpClient client = new OkHttpClient();

// building key-value pair for data to be posted to  the server
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", house_id)
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST)
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                // read response into a string variable
                results = response.body().string();

            }catch (Exception e){
                Log.e(TAG, e.toString());;
            }

            return results;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                Log.e("result_call", s);
            } catch (Exception e) { e.printStackTrace(); }


            // The reply is parsed only when it is non-null, and nothing from it reaches the UI. A
            // "connection" value that is not an integer string throws, and the exception is
            // swallowed.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    if (Integer.parseInt(jsonObject.getString("connection")) > 0) {
                        Boolean update_calls = Boolean.parseBoolean(jsonObject.getString("update_calls"));
                    }

                } catch (Exception e) {
                }
            }

        }
    }


    /**
     * Same loading chain as setProfile but at 50×50, for the small image inside the notification
     * Snackbar.
     */
    private  ImageView setImage(ImageView imageView, String url){
        Picasso.with(imageView.getContext()).load(Uri.parse(url)).placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform()).error(R.mipmap.profile_image_landlord_xxhdpi).resize(50, 50).centerCrop().into(imageView);
        return imageView;
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Registered below only for the "pust_notification" action through LocalBroadcastManager,
        // so it receives only in-process broadcasts, and only between onResume and onPause.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent_bloadcast) {
                if (intent_bloadcast.getAction().equals("pust_notification")) {

                    // convert json string to object
                    HouseInformation houseInformationObject = new Gson().fromJson(intent_bloadcast.getStringExtra("object"), HouseInformation.class);
                    PlotInformation plotInformationObject = new Gson().fromJson(intent_bloadcast.getStringExtra("object"), PlotInformation.class);

                    int duration = Snackbar.LENGTH_INDEFINITE;
                    // The Snackbar's own text is hidden, and the inflated my_snackbar view is
                    // inserted at index 0. That custom view carries the image, the message and the
                    // "next" link.
                    final Snackbar snackbar = Snackbar.make(relativeLayout, "", duration);

                    // Get snackbar layout view
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ContactActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                    // hide default snackbar text view
                    TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setVisibility(View.INVISIBLE);

                    // inflate custom snackbar view
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);

                    ImageView imageViewSnackBar = (ImageView) snackView.findViewById(R.id.image);
                    TextView textViewNext = (TextView) snackView.findViewById(R.id.next);

                    String image_url = intent_bloadcast.getStringExtra("image-url");
                    // The image loads only when an "image-url" extra is present; otherwise the
                    // layout's own image stays.
                    if (image_url != null) setImage(imageViewSnackBar, image_url);

                    TextView textViewSnackBar = (TextView) snackView.findViewById(R.id.text);
                    textViewSnackBar.setText(intent_bloadcast.getStringExtra("message"));
                    textViewSnackBar.setTextColor(ContextCompat.getColor(ContactActivity.this, R.color.colorPrimary));

                    // To call an activity dynamically use the following statements:
                    String activity_type = intent_bloadcast.getStringExtra("activity_type");
                    Class myClass = null;
                    try {
                        // activity_type must be a simple class name inside this package. On
                        // failure myClass stays null, and tapping "next" then only dismisses the
                        // Snackbar.
                        myClass = Class.forName(getPackageName() + "." + activity_type);
                        Activity myActivity = (Activity) myClass.newInstance();
                        Log.e("myActivity", myClass.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A broadcast without a "service" extra is logged as "null".
                    Log.e("service", String.valueOf(intent_bloadcast.getStringExtra("service")));

                    // Copied into a final local so the anonymous listener can capture it.
                    final Class finalMyClass = myClass;
                    textViewNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intent = new Intent(ContactActivity.this, finalMyClass);
                            // A "service" extra of "Kiwanja" forwards the plot object; any other
                            // value, or none, forwards the house object.
                            if ("Kiwanja".equals(intent_bloadcast.getStringExtra("service"))) {
                                intent.putExtra("object", plotInformationObject);
                            } else {
                                intent.putExtra("object", houseInformationObject);
                            }
                            startActivity(intent);
                            snackbar.dismiss();
                        }
                    });

                    // remove any padding from the Snackbar's layout
                    layout.setPadding(0, 0, 0, 0);
                    layout.addView(snackView, 0);
                    // Show the Snackbar
                    snackbar.show();


                }
            }
        };
        // Pairs with the unregister call in onPause, so registration and removal follow the
        // activity's foreground period.
        LocalBroadcastManager.getInstance(ContactActivity.this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the BroadcastReceiver when the app is paused
        LocalBroadcastManager.getInstance(ContactActivity.this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }

}
