/*
 * Shows a broker's profile: the name, phone and location passed in the starting intent, a round
 * profile photo, and the list of houses posted under that user id. When a connection is found at
 * start, two AsyncTasks POST the user id to the server: one returns the image id used to build a
 * Picasso thumbnail URL, and the other returns a JSON array of houses that is parsed into
 * HouseInformation objects for BioAdapter. Row clicks open ExploreActivity or
 * PreviewHousePhotoActivity with string extras, and the call button dials the number once
 * CALL_PHONE is granted. The shared data list and ViewTracker link loading to teardown: onDestroy
 * maps tracked positions back to house ids in data and posts the de-duplicated ids with a third
 * task.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the refresh and call icons (View.OnClickListener) and for the
 * adapter's row widgets (CustomeOnItemClickListener), so each click arrives here and is told apart
 * by view id.
 */
public class BioActivity extends AppCompatActivity implements View.OnClickListener, CustomeOnItemClickListener {
    private BioAdapter landLordAdapter;
    private RecyclerView recyclerView;
    private ImageView ProfileImage;
    private TextView usernameTextView, phoneNumberTextView, textViewCount, locationTextView;
    /**
     * Starts as an immutable empty list and is replaced by a fresh ArrayList on every house
     * download; onDestroy indexes into whichever list was parsed last, so the tracker and this
     * list must always come from the same download.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private ProgressBar recyclerProgressBar, progressBar;
    private ImageView imageViewCall, imageViewRefresh, btnAddPost;
    /**
     * Holds the single permission passed to requestPermissions, both from the Snackbar action and
     * from the direct request.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    /**
     * Request code matched in onRequestPermissionsResult to tell the call-permission answer apart
     * from any other request, which goes to super.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Filled from intent extras in onCreate; user_id is the key sent to every server request, and
     * phone_number is the number dialled after permission is granted.
     */
    String username, phone_number, user_id, dalali_location;
    /**
     * Upper-cased network country code, handed to BioAdapter when the list is built.
     */
    private String country_ISO;
    private String TAG;
    ProgressBar progressBarProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);
        //connecting views
        ProfileImage = (ImageView) findViewById(R.id.profile_user_image);
        usernameTextView = (TextView) findViewById(R.id.profile_txtview_username);
        phoneNumberTextView = (TextView) findViewById(R.id.profile_txtview_phonenumber);
        recyclerView = (RecyclerView) findViewById(R.id.profile_recyler_view_posts);
        textViewCount = (TextView) findViewById(R.id.text_view_matokeo);
        imageViewRefresh = (ImageView) findViewById(R.id.image_view_refresh);
        locationTextView = (TextView) findViewById(R.id.profile_txtview_address);
        imageViewCall = (ImageView) findViewById(R.id.image_view_call_dalali);
        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarProfile = (ProgressBar) findViewById(R.id.progress_profile);
        // The log tag is the simple name of this activity.
        TAG = getClass().getSimpleName();

        //OnClick Listener
        imageViewCall.setOnClickListener(this);
        imageViewRefresh.setOnClickListener(this);

        // getStringExtra returns null for a missing key, and setText(null) shows an empty field,
        // so a missing extra leaves that header line blank rather than failing.
        try {
            //getting username,phonenumber and userid
            user_id = getIntent().getStringExtra("user_id");
            username = getIntent().getStringExtra("username");
            phone_number = getIntent().getStringExtra("phone_number");
            dalali_location = getIntent().getStringExtra("dalali_location");
            //setting up the headerbar
            usernameTextView.setText(username);
            phoneNumberTextView.setText(phone_number);
            locationTextView.setText(dalali_location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //setting up progressbar which is loding UI
        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until downloadUserHouses finishes; when there is no
        // connection, neither task runs and the spinner remains until a refresh succeeds.
        recyclerProgressBar.setVisibility(View.VISIBLE);

        //progress
        if (new ConnectionDetector(BioActivity.this).isInternetConnected()) {
            //getting landloard profile image
            try {
                new DownloadImageProfile(BioActivity.this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //downloading lanlord propety (ajira yangu)
            try {
                new downloadUserHouses().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(BioActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

        //retriviing country iso
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getNetworkCountryIso gives a lowercase two-letter code, so "tz" becomes "TZ" here.
        country_ISO = manager.getNetworkCountryIso().toUpperCase();
    }

    @Override
    public void onClick(View v) {
        // Refresh hides the list and shows the spinner before running a new download;
        // onPostExecute reverses both, whatever the result.
        switch (v.getId()) {
            case R.id.image_view_refresh:
                if (new ConnectionDetector(BioActivity.this).isInternetConnected()) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    //downloading lanlord propety
                    try {
                        new downloadUserHouses().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BioActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.image_view_call_dalali:
                // Dials the phone_number extra from the intent, not a number taken from any row.
                Call(phone_number);
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> houseArrayList, int isGetting) {
    }

    //getting onclick value of recycle view
    @Override
    public void onItemClick(View v, int position, List<HouseInformation> houseArrayList, List<PlotInformation> plotArrayList, int isGetting) {
        Intent explore_activity = null;
        Bundle explore_bundle = null;
        switch (v.getId()) {
            case R.id.text_view_location_address:
                explore_activity = new Intent(BioActivity.this, ExploreActivity.class);
                explore_bundle = new Bundle();
                // Joins region and street with a comma, so region "R" and street "S" give the
                // label "R, S", while the street alone goes in explore_address.
                explore_bundle.putString("explore_item", houseArrayList.get(position).getRegion_name() + ", " + houseArrayList.get(position).getStreet_name());
                explore_bundle.putString("explore_address", houseArrayList.get(position).getStreet_name());
                // explore_code tells ExploreActivity which kind of filter this bundle carries: "1"
                // for the price click, "2" for rooms, and "3" for the location click.
                explore_bundle.putString("explore_code", "3");
                explore_activity.putExtras(explore_bundle);
                startActivity(explore_activity);
                break;
            case R.id.more_dots_icons:
                ShareListDialog moreDialog = new ShareListDialog();
                moreDialog.setContext(BioActivity.this, position, houseArrayList);
                moreDialog.show(getSupportFragmentManager(), "shareDialog");
                break;
            case R.id.ivLayout1:
                //button 1
                Intent intent = new Intent(BioActivity.this, PreviewHousePhotoActivity.class);
                Bundle bundle = new Bundle();
                // house_id is kept as an int in HouseInformation and turned into a string extra
                // here, so id 42 is sent as "42".
                bundle.putString("house_id", Integer.toString(houseArrayList.get(position).getHouse_id()));
                bundle.putString("image_id", houseArrayList.get(position).getImage_id());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Does the same as the ivLayout1 branch, so both images of a row open the photo
            // preview with the same extras.
            case R.id.ivProfile:
                //button 2
                Intent preview = new Intent(BioActivity.this, PreviewHousePhotoActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("house_id", Integer.toString(houseArrayList.get(position).getHouse_id()));
                bundle2.putString("image_id", houseArrayList.get(position).getImage_id());
                preview.putExtras(bundle2);
                startActivity(preview);
                break;
            case R.id.price:
                explore_activity = new Intent(BioActivity.this, ExploreActivity.class);
                explore_bundle = new Bundle();
                explore_bundle.putString("explore_item", houseArrayList.get(position).getRent());
                explore_bundle.putString("explore_price", houseArrayList.get(position).getRent());
                explore_bundle.putString("explore_code", "1");
                explore_activity.putExtras(explore_bundle);
                startActivity(explore_activity);
                break;
            case R.id.room:
                explore_activity = new Intent(BioActivity.this, ExploreActivity.class);
                explore_bundle = new Bundle();
                // Prefixes the room count for the label, so rooms "3" gives "Vyumba 3", while the
                // raw count goes in explore_room.
                explore_bundle.putString("explore_item", "Vyumba " + houseArrayList.get(position).getRooms());
                explore_bundle.putString("explore_room", houseArrayList.get(position).getRooms());
                explore_bundle.putString("explore_code", "2");
                explore_activity.putExtras(explore_bundle);
                startActivity(explore_activity);
                break;

        }
    }

    //DIRECT CALL FUNCTION
    private void Call(String dallalinumber) {
        // ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE must be
        // granted before startActivity; the intent is built first but used only in the granted
        // branch.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + dallalinumber));
        int permission = ActivityCompat.checkSelfPermission(BioActivity.this, Manifest.permission.CALL_PHONE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            startActivity(intent);
        }
    }

    //permission
    private void requestContactsPermissions() {
        // The rationale check returns true after an earlier denial that did not block further
        // prompts; the Snackbar then waits with no timeout until its action sends the same request
        // as the else branch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.okay, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(BioActivity.this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
                }
            }).show();

        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The answer arrives asynchronously after Call has returned, so the call intent is rebuilt
        // here from the phone_number field instead of from the one built in Call.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");
            // all requested permissions need to be granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // permissions were granted, place the call
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone_number));
                startActivity(intent);
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }
        } else {
            // Any other request code is handed on so the system and fragments can still process
            // their own permission results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    //downloading saved houses from web server
    public class downloadUserHouses extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the request or body read throws; onPostExecute treats null as a
            // network failure and shows the no_network toast.
            String fetchResponse = null;
            try {
                OkHttpClient client = new OkHttpClient();
                FormBody body = new FormBody.Builder().add("type", "json").add("user_id", user_id)
                        .build();
                Request request = new Request.Builder().url(Urls.DEFAULT_SELECT_USER_HOUSES_URL)
                        .post(body).build();
                Response response = client.newCall(request).execute();
                fetchResponse = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return fetchResponse;
        }

        @Override
        protected void onPostExecute(String fetchResponse) {
            super.onPostExecute(fetchResponse);
            try {
                Log.e("result", fetchResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //result returned
            //Sending data to adpter class
            //setting progress bar invisible
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            //getting arraylist
            data = new ArrayList<>();
            // The previous tracker is stopped and cleared before parsing, so if this response
            // turns out empty or invalid, no tracker is left and onDestroy sends no view update.
            if (viewTracker != null) viewTracker.stopTracking();
            viewTracker = null;
            if (fetchResponse != null) {
                try {
                    JSONArray parentArray = new JSONArray(fetchResponse);
                    // An empty array skips the rebuild entirely: the previous adapter, count text
                    // and rows stay on screen even though data is now an empty list.
                    if (parentArray.length() > 0) {
                        for (int i = 0; i < parentArray.length(); i++) {
                            String rooms, electricity, water, latitude, longitude, distance, description,
                                    gate, rent, place_id, toilet, parking,
                                    suggestion_location, sitting_room, dinning_room, kitchen,
                                    house_id = null, house_address, gid, sold, region_name = "", street_name = "",
                                    no_of_views, timeAdded, image_id;
                            // Each element is parsed in its own try, so one bad house is skipped
                            // and the rest of the array still loads.
                            try {
                                JSONObject finalObject = parentArray.getJSONObject(i);
                                HouseInformation information = new HouseInformation();

                                //ckecking
                                rooms = finalObject.has("rooms") ? finalObject.isNull("rooms") ? "0" : finalObject.getString("rooms") : "0";
                                electricity = finalObject.has("electricity") ? finalObject.isNull("electricity") ? "0" : finalObject.getString("electricity") : "0";
                                water = finalObject.has("water") ? finalObject.isNull("water") ? "0" : finalObject.getString("water") : "0";
                                latitude = finalObject.has("latitude") ? finalObject.isNull("latitude") ? "0" : finalObject.getString("latitude") : "0";
                                longitude = finalObject.has("longitude") ? finalObject.isNull("longitude") ? "0" : finalObject.getString("longitude") : "0";
                                // Distance is read from the distance key.
                                distance = finalObject.has("distance") ? finalObject.isNull("distance") ? "0" : finalObject.getString("distance") : "0";
                                gate = finalObject.has("gate") ? finalObject.isNull("gate") ? "0" : finalObject.getString("gate") : "0";
                                rent = finalObject.has("rent") ? finalObject.isNull("rent") ? "0" : finalObject.getString("rent") : "0";
                                // Text fields use different defaults from the numeric ones:
                                // description falls back to "Nan", suggestion_location and
                                // house_address to "NULL", and region_name and street_name to an
                                // empty string.
                                description = finalObject.has("description") ? finalObject.isNull("description") ? "Nan" : finalObject.getString("description") : "Nan";
                                dinning_room = finalObject.has("dinning_room") ? finalObject.isNull("dinning_room") ? "0" : finalObject.getString("dinning_room") : "0";
                                place_id = finalObject.has("place_id") ? finalObject.isNull("place_id") ? "0" : finalObject.getString("place_id") : "0";
                                // The JSON key inside_toilet is stored under the toilet setter.
                                toilet = finalObject.has("inside_toilet") ? finalObject.isNull("inside_toilet") ? "0" : finalObject.getString("inside_toilet") : "0";
                                parking = finalObject.has("parking") ? finalObject.isNull("parking") ? "0" : finalObject.getString("parking") : "0";
                                suggestion_location = finalObject.has("suggestion_location") ? finalObject.isNull("suggestion_location") ? "NULL" : finalObject.getString("suggestion_location") : "NULL";
                                sitting_room = finalObject.has("sitting_room") ? finalObject.isNull("sitting_room") ? "0" : finalObject.getString("sitting_room") : "0";
                                house_id = finalObject.has("house_id") ? finalObject.isNull("house_id") ? "0" : finalObject.getString("house_id") : "0";
                                house_address = finalObject.has("house_address") ? finalObject.isNull("house_address") ? "NULL" : finalObject.getString("house_address") : "NULL";
                                gid = finalObject.has("gid") ? finalObject.isNull("gid") ? "0" : finalObject.getString("gid") : "0";
                                sold = finalObject.has("sold") ? finalObject.isNull("sold") ? "0" : finalObject.getString("sold") : "0";
                                kitchen = finalObject.has("kitchen") ? finalObject.isNull("kitchen") ? "0" : finalObject.getString("kitchen") : "0";
                                region_name = finalObject.has("region_name") ? finalObject.isNull("region_name") ? "" : finalObject.getString("region_name") : "";
                                street_name = finalObject.has("street_name") ? finalObject.isNull("street_name") ? "" : finalObject.getString("street_name") : "";
                                no_of_views = finalObject.has("no_of_views") ? finalObject.isNull("no_of_views") ? "0" : finalObject.getString("no_of_views") : "0";
                                timeAdded = finalObject.has("time_added") ? finalObject.isNull("time_added") ? "0" : finalObject.getString("time_added") : "0";
                                image_id = finalObject.has("image_id") ? finalObject.isNull("image_id") ? "0" : finalObject.getString("image_id") : "0";

                                ///lets set data to information object
                                information.setHouse_id(Integer.parseInt(house_id));
                                information.setWater(water);
                                information.setLatitude(latitude);
                                information.setLongitude(longitude);
                                information.setDistance(distance);
                                information.setToilet(toilet);
                                information.setElectricity(electricity);
                                information.setDinning_room(dinning_room);
                                information.setParking(parking);//item number 9
                                // Rent duration is not read from the response and is always set to
                                // "0" for these rows.
                                information.setRent_duration("0");
                                information.setRent(rent);
                                information.setPlace_id(place_id);
                                information.setRooms(rooms);
                                information.setDescription(description);
                                information.setSitting_room(sitting_room);
                                information.setSuggestion_location(suggestion_location);
                                information.setGate(gate);
                                information.setHouse_address(house_address);
                                information.setGid(gid);
                                information.setSold(sold);
                                information.setKitchen(kitchen);
                                information.setRegion_name(region_name);
                                information.setStreet_name(street_name);
                                information.setNo_of_viwers(no_of_views);
                                information.setTime_stamp(timeAdded);
                                information.setImage_id(image_id);
                                // Every house loaded here is marked with share_to_customer 1.
                                information.setShare_to_customer(1);
                                // Only houses whose fields all parsed are added, so a position in
                                // data can differ from the element's index in the JSON array once
                                // any element is skipped.
                                data.add(information);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        //sending data to adapter
                        landLordAdapter = new BioAdapter(BioActivity.this, data, country_ISO);
                        landLordAdapter.notifyDataSetChanged();

                        //setting the on click listener
                        landLordAdapter.setCustomeOnItemClickListener(BioActivity.this);
                        ProfileImage.setOnClickListener(BioActivity.this);

                        recyclerView.setAdapter(landLordAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(BioActivity.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        //setting number of count in textViewCount
                        textViewCount.setText(Integer.toString(landLordAdapter.getItemCount()));
                        // The tracker watches the RecyclerView against this same data list;
                        // onDestroy later treats each tracked view id as an index into data.
                        viewTracker = new ViewTracker(recyclerView, data);
                        viewTracker.startTracking();
                    }
                } catch (JSONException e) {
                }
            } else {
                Toast.makeText(BioActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }

        }
    }


    //downloading landlard profile image from server
    public class DownloadImageProfile extends AsyncTask<Void, Void, String> {

        /**
         * Guards the request loop; it is cleared after the first attempt or when the task is
         * cancelled, so at most one request is made.
         */
        private boolean running = true;

        public DownloadImageProfile(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String fetchResponse = null;
            // The body runs once in practice, since both the success path and the catch set
            // running to false; any failure leaves fetchResponse null.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody body = new FormBody.Builder().add("type", "json").add("user_id", user_id)
                            .build();
                    Request request = new Request.Builder().url(Urls.LOAD_IMAGE_PROFILE)
                            .post(body).build();
                    Response response = client.newCall(request).execute();
                    fetchResponse = response.body().string();
                    running = false;
                } catch (Exception ex) {
                    running = false;
                }
            }
            return fetchResponse;
        }

        @Override
        protected void onPostExecute(String fetchResponse) {
            super.onPostExecute(fetchResponse);
            try {
                Log.e("profile_result", fetchResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //result returned
            if (fetchResponse != null) {
                try {
                    // The response must be an object whose connection field parses to an integer
                    // above zero and whose result holds a JSON array; any parse error is swallowed
                    // and the placeholder image stays.
                    JSONObject object = new JSONObject(fetchResponse);
                    if (Integer.parseInt(object.get("connection").toString()) > 0) {
                        // getString returns the array's JSON text when result is an array, and the
                        // raw text when it is a string, so new JSONArray accepts either form.
                        JSONArray objectData = new JSONArray(object.getString("result"));
                        JSONObject finalObject = objectData.getJSONObject(0);
                        String image_id = finalObject.getString("image_id");
                        // An image id of 0 or less means no photo, so the placeholder stays; for
                        // example, user "12" with image "4" gives IMAGE_PROFILE_THUMBNAIL_URL +
                        // "/12/4.JPG".
                        if (Integer.parseInt(image_id) > 0) {
                            String imageUrl = Urls.IMAGE_PROFILE_THUMBNAIL_URL + "/" + user_id + "/" + image_id + ".JPG";
                            //lets call function to set profile image
                            ShowLandLordProfile(Uri.parse(imageUrl));
                        }
                    }
                } catch (Exception e) {
                }
            }

        }
    }


    //ShowLandLordProfile
    private void ShowLandLordProfile(Uri url) {
        Log.e("Image_p", url.toString());
        // The small profile spinner is shown before the load and hidden in both Picasso callbacks,
        // so it clears on success and on error alike.
        progressBarProfile.setVisibility(View.VISIBLE);
        new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Blurs with radius argument 10 and recycles the source bitmap, so the source must
                // not be touched once transform returns.
                Bitmap targetBitmap;
                targetBitmap = Blur.fastblur(getApplicationContext(), source, 10);
                source.recycle();
                return targetBitmap;
            }

            @Override
            public String key() {
                // Picasso uses a transformation's key as part of its cache key, so this string
                // identifies the blurred variant.
                return "blur()";
            }
        };

        // Loads asynchronously into ProfileImage, showing the placeholder until done;
        // CircleTransform makes the image round, then Picasso resizes it to 100 by 100 and
        // centre-crops it.
        Picasso.with(ProfileImage.getContext())
                .load(url)
                .placeholder((R.mipmap.profile_image_landlord_xxhdpi))
                .transform(new CircleTransform())
                .resize(100, 100)
                .centerCrop()
                .into(ProfileImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBarProfile.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBarProfile.setVisibility(View.INVISIBLE);
                    }
                });
    }

    //visibility contoller
    ViewTracker viewTracker;//viewTracker
    /**
     * Receives the ids of seen houses in onDestroy and is de-duplicated there before
     * UpdateViewInArray sends it.
     */
    ArrayList<String> array_of_house_id = new ArrayList<>();

    //ondestroy
    @Override
    protected void onDestroy() {
        // Nothing is reported when no tracker exists, for example when the list never loaded or
        // came back empty.
        super.onDestroy();
        try {
            if (viewTracker != null) {
                //collecting ids of houses that were seen
                List<TrackingData> results = viewTracker.UpdateViewers();
                for (final TrackingData item : results) {
                    // Each tracked view id is parsed as an integer position into data, and the
                    // house id at that position is recorded, so "0" maps to the first parsed
                    // house.
                    HouseInformation information = (data.get(Integer.parseInt(item.getViewId())));
                    int hourseID = information.getHouse_id();
                    array_of_house_id.add(Integer.toString(hourseID));
                }
                // Passing the list through a HashSet removes repeats, so ids 5, 7, 5 become 5 and
                // 7, but the original order is not kept.
                Set<String> hs = new HashSet<>();
                hs.addAll(array_of_house_id);
                array_of_house_id.clear();
                array_of_house_id.addAll(hs);
                Log.e("ArrayOfHouse_id", array_of_house_id.toString());
            } else {
                return;
            }
            //lets update only if internet are connected
            if (new ConnectionDetector(this).isInternetConnected()) {
                try {
                    //calling a background asynk
                    new UpdateViewInArray(this).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

    }

    /**
     * Sends the de-duplicated house ids collected in onDestroy to the update-viewers URL in a
     * single POST.
     */
    public class UpdateViewInArray extends AsyncTask<Void, Void, String> {

        private boolean running = true;

        public UpdateViewInArray(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String fetchResponse = null;
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // house_array is the list's toString form, so ids 5 and 7 are sent as the text
                    // "[5, 7]" and not as separate form fields.
                    FormBody body = new FormBody.Builder().add("type", "json").add("house_array", array_of_house_id.toString()).build();
                    Request request = new Request.Builder().url(Urls.UPDATE_VIEWERS_IN_ARRAY).post(body).build();
                    Response response = client.newCall(request).execute();
                    fetchResponse = response.body().string();
                    running = false;
                } catch (Exception ex) {
                    running = false;
                }
            }
            return fetchResponse;
        }

        @Override
        protected void onPostExecute(String fetchResponse) {
            super.onPostExecute(fetchResponse);
            try {
                Log.e("array_result", fetchResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //result returned
            if (fetchResponse != null) {
                try {
                    JSONObject object = new JSONObject(fetchResponse);
                    if (Integer.parseInt(object.get("connection").toString()) > 0) {
                        JSONArray objectData = new JSONArray(object.getString("result"));
                        JSONObject finalObject = objectData.getJSONObject(0);
                        String image_id = finalObject.getString("image_id");
                    }
                } catch (Exception e) {
                }
            }

        }
    }
}
