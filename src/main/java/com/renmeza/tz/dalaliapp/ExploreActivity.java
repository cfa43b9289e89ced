/*
 * Shows a list of house listings loaded from the server and filtered by price, room count or
 * street, and lets the user call the number on a listing, preview its photos or open another copy
 * of this screen with a new filter. onCreate reads the filter from the launching intent
 * (explore_code "1", "2" or "3" plus its value) and attaches an empty adapter. It then either
 * inserts one house passed in the intent or starts LoadExplore, which posts the filter fields and
 * replaces the list with the JSON reply. A local broadcast receiver, live only between onResume
 * and onPause, puts pushed houses at the top of the list and shows a snackbar for other push
 * types, some of which offer a call. When the screen is destroyed, the rows that ViewTracker
 * collected are turned into house ids and sent once by UpdateViewInArray.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for adapter row clicks (onItemClick), for the refresh icon
 * (onClick) and for the CALL_PHONE permission result, so all three entry points share the fields
 * below.
 */
public class ExploreActivity extends AppCompatActivity
        implements CustomeOnItemClickListener,
        View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * explore_code picks which filter the intent carries. action_title holds the label of the
     * current broadcast snackbar's action, and the snackbar's click handler compares it with the
     * call string to decide whether tapping should dial.
     */
    String TAG, explore_item, action_title, explore_code;
    String  street_name;
    int count;

    /**
     * Filled only in onDestroy from the tracked rows and deduplicated there. Its toString form,
     * for example "[12, 7]", is what UpdateViewInArray posts.
     */
    ArrayList<String> array_of_house_id = new ArrayList<>();

    TextView  textViewStatement;
    private ProgressBar recyclerProgressBar;
    private TextView textViewCount;
    private ImageView imageViewRefresh;
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    private ExploreAdapter adapter_explore;
    /**
     * Shared row list: the adapter built in onCreate holds this same list, so data.add followed by
     * notifyDataSetChanged shows up on screen. LoadExplore swaps in a new list and builds a new
     * adapter over it, and AddCall and onDestroy then work on that newer list.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private String global_house_order_id = "0";
    /**
     * The pending number and the path that asked for it (row dialog or broadcast snackbar) are
     * kept here so that onRequestPermissionsResult can resume the same call after the user grants
     * CALL_PHONE.
     */
    String global_phone_number;
    boolean call_from_toast;

    /**
     * Of these, only street_id reaches the server. It is looked up from the street name when
     * explore_code is "3", stays 0 otherwise, and is posted with every load.
     */
    int street_id, water, electricity, parking, meter_luku, dinning_room, sitting_room, store, inside_toilet, gate;
    /**
     * Kept as strings because they are posted as form fields. LoadExplore also parses them to
     * choose the URL, so each must hold an integer string, and onCreate starts both at "0" for
     * that reason.
     */
    String rooms, rent;
    /**
     * Created in onCreate and registered for four actions in onResume. The same instance handles
     * all of them and branches on the intent's action.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Upper-cased ISO code of the current mobile network, not of the SIM. It is handed to every
     * ExploreAdapter this screen creates.
     */
    private String country_ISO;
    /**
     * Last phone number carried by a dalali or house-order broadcast. It stays set across later
     * broadcasts that lack one, and the snackbar's call action reads it when tapped, not when the
     * snackbar is built.
     */
    String international_phone_number = null;

    /**
     * Null until the first successful load. While it is null, onDestroy reports no views.
     */
    ViewTracker viewTracker;
    /**
     * Set when a row's call button is tapped. AddCall posts it and later finds the row to update
     * by comparing ids as strings.
     */
    private String global_house_id = "0";

    /**
     * onRequestPermissionsResult acts only on this code and passes every other code to the
     * superclass.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    /**
     * Sets up the views and toolbar, reads the filter from the intent, attaches an adapter over an
     * empty list, then fills it either from the intent's house or from a server load, and finally
     * builds the broadcast receiver that onResume registers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        // Every filter starts at its "not set" value, so an intent that supplies one filter leaves
        // the others at 0 or "0", and LoadExplore's choice of URL only sees the filter that was
        // given.
        count = street_id = water = electricity = parking = meter_luku = dinning_room = sitting_room
                = store = inside_toilet = gate = 0;
        rooms =  rent =  "0";

        textViewStatement = (TextView) findViewById(R.id.text_view_order);
        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        textViewCount = (TextView) findViewById(R.id.text_view_matokeo);
        imageViewRefresh = (ImageView) findViewById(R.id.image_view_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        TAG = getClass().getSimpleName();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the toolbar's default start and end content insets so the title and up arrow sit
        // at the edges.
        toolbar.setContentInsetsAbsolute(0, 0);

        TelephonyManager telephonyManager = ((TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE));
        country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();
        // The whole intent block shares one catch. If explore_code is missing, the first equals
        // call throws, the title and up arrow are skipped, and all filters stay at zero, so
        // LoadExplore falls back to the street URL with street_id 0.
        try {
            explore_code = getIntent().getStringExtra("explore_code");
            explore_item = getIntent().getStringExtra("explore_item");

            // Price filter: the title shows the rent formatted by PutCommerInPrice, so "150000"
            // appears as "150,000 TZS".
            if (explore_code.equals("1")) {
                rent = getIntent().getStringExtra("explore_price");
                getSupportActionBar().setTitle(getString(R.string.explore) + " " +
                        PutCommerInPrice(rent));
            }
            // Room filter: only rooms is set, and the title uses the label text the caller sent in
            // explore_item.
            if (explore_code.equals("2")) {
                rooms = getIntent().getStringExtra("explore_room");
                getSupportActionBar().setTitle(getString(R.string.explore) + " " +
                        explore_item);
            }
            // Street filter: the server is given a numeric street id, so the name from the intent
            // is resolved through the local DatabaseAddress table before any load starts.
            if (explore_code.equals("3")) {
                street_name = getIntent().getStringExtra("explore_address");
                getSupportActionBar().setTitle(getString(R.string.explore) + " " +
                        explore_item);
                // A failed lookup is only logged. street_id then stays 0 and the load still runs,
                // using the street URL because rooms and rent are both "0".
                try {
                    DatabaseAddress databaseAddress = new DatabaseAddress(ExploreActivity.this);
                    databaseAddress.open();
                    street_id = databaseAddress.getStreetID(street_name);
                    databaseAddress.close();
                } catch (Exception e) {
                    Log.e("TAG", e.toString());
                }
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collections.emptyList cannot be added to, so the field is replaced with an ArrayList
        // before anything is inserted. The adapter is given this exact list object.
        data = new ArrayList<HouseInformation>();
        adapter_explore = new ExploreAdapter(ExploreActivity.this, data, country_ISO);
        adapter_explore.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_explore);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        imageViewRefresh.setOnClickListener(this);


        try {
            // A launch carrying a serialized HouseInformation shows just that house and skips the
            // first server load. The refresh icon can still start one, which replaces the list.
            if (getIntent().hasExtra("broadcast_try_new_order")) {
                HouseInformation houseInformation = (HouseInformation) getIntent().getSerializableExtra("broadcast_try_new_order");
                data.add(0, houseInformation);
                // The result count lives only in the TextView, so it is parsed, incremented and
                // written back. The layout's starting text has to parse as an integer for this to
                // run. Otherwise the outer catch ends the block after the add and before the
                // adapter is notified.
                int new_count = Integer.parseInt(textViewCount.getText().toString()) + 1;
                textViewCount.setText(Integer.toString(new_count));
                adapter_explore.notifyDataSetChanged();
            }else {
                // The spinner is turned on here and turned off only in LoadExplore's
                // onPostExecute.
                recyclerProgressBar.setVisibility(View.VISIBLE);
                ConnectionDetector connectionDetector = new ConnectionDetector(ExploreActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    try {
                        new LoadExplore().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ExploreActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For each broadcast the receiver builds a message (kept in image_url) and an action
        // label. It shows them in an indefinite snackbar. The exception is new_house_added, which
        // inserts a row instead and returns early.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // These locals are reset for every broadcast. A payload with only street_name "X"
                // therefore gives the location ", X", and a branch that does not match leaves the
                // message empty.
                String jsonData = null, image_url = "", username = "", dalali_location = "", region = "",
                        street = "";
                if (intent.getAction().equals("new_street_added")) {
                    jsonData = intent.getStringExtra("payload_json");
                    if (jsonData != null) {
                        try {
                            JSONObject object = new JSONObject(jsonData);

                            // Each key is read only when present and not JSON null, so absent keys
                            // leave the empty-string defaults in place.
                            if (object.has("region_name") && !object.isNull("region_name")) {
                                region = object.getString("region_name");
                            }

                            if (object.has("district_name") && !object.isNull("district_name")) {
                                object.getString("district_name");
                            }

                            if (object.has("street_name") && !object.isNull("street_name")) {
                                street = object.getString("street_name");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With the okay label, tapping the action does nothing but close the
                        // snackbar, because the click handler dials only when the label equals the
                        // call string.
                        action_title= getString(R.string.okay);
                        image_url = "Mtaa umeongezeka " + region + ", " + street;
                    }

                }

                // Dalali registration: the message combines the username with "region, street",
                // and the action offers a call to the payload's phone number.
                if (intent.getAction().equals("new_dalali_added")) {
                    jsonData = intent.getStringExtra("payload_json");
                    if (jsonData != null) {
                        try {
                            JSONObject object = new JSONObject(jsonData);

                            if (object.has("username") && !object.isNull("username")) {
                                username = object.getString("username");
                            }

                            if (object.has("street_id") && !object.isNull("street_id")) {
                                object.getString("street_id");
                            }

                            if (object.has("region_name") && !object.isNull("region_name")) {
                                region = object.getString("region_name");
                            }

                            if (object.has("district_name") && !object.isNull("district_name")) {
                                object.getString("district_name");
                            }

                            if (object.has("street_name") && !object.isNull("street_name")) {
                                street = object.getString("street_name");
                            }

                            if (object.has("phone_number") && !object.isNull("phone_number")) {
                                // Stored in the field rather than in a local so the number is
                                // still available when the user taps the snackbar action later.
                                international_phone_number = object.getString("phone_number");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        action_title = getString(R.string.call);
                        dalali_location = region + ", " + street;

                        image_url = username + " Dalali mpya wa "+ dalali_location + " amesajiliwa";
                    }

                }

                // House-order broadcast: same location and phone handling as the dalali branch,
                // with a different message and a call action.
                if (intent.getAction().equals("new_house_order")) {
                    jsonData = intent.getStringExtra("payload_json");
                    if (jsonData != null) {
                        try {
                            JSONObject object = new JSONObject(jsonData);

                            if (object.has("rent") && !object.isNull("rent")) {
                                object.getString("rent");
                            }

                            if (object.has("rooms") && !object.isNull("rooms")) {
                                object.getString("rooms");
                            }

                            if (object.has("street_id") && !object.isNull("street_id")) {
                                object.getString("street_id");
                            }

                            if (object.has("region_name") && !object.isNull("region_name")) {
                                region = object.getString("region_name");
                            }

                            if (object.has("district_name") && !object.isNull("district_name")) {
                                object.getString("district_name");
                            }

                            if (object.has("street_name") && !object.isNull("street_name")) {
                                street = object.getString("street_name");
                            }

                            if (object.has("phone_number") && !object.isNull("phone_number")) {
                                 international_phone_number = object.getString("phone_number");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        action_title = getString(R.string.call);
                        dalali_location = region + ", " + street;

                        image_url = "Mteja anatafuta Nyumba " + dalali_location;
                    }

                }

                 // A pushed house is parsed into a full HouseInformation using the same keys and
                 // defaults as LoadExplore, so it renders like a loaded row.
                 if (intent.getAction().equals("new_house_added")) {
                    jsonData = intent.getStringExtra("payload_json");
                    if (jsonData != null) {

                        // These locals shadow the activity fields of the same names (rooms, rent,
                        // street_name, gate and others), so a pushed house never changes the
                        // filter values that the next LoadExplore posts.
                        String description = "Nan", no_of_views = "0", region_name = "", street_name = "",
                                time_available = "0", image_id = "0", phonenumber = "", latitude = "0",
                                longitude = "0", rooms = "", dinning = "0", kitchen = "0",
                                sitting_room = "0", toilet = "0",  parking = "0",
                                electricity = "0", maji = "0", gid = "0", sold = "0", no_of_calls ="0", house_id = "0",
                                house_address = "NULL", suggestion_location = "NULL", gate = "0",
                                house_order_id = "0", rent = "", place_id = "0";

                        HouseInformation houseInformation = new HouseInformation();

                        try {
                            JSONObject json_obj = new JSONObject(jsonData);


                            if (json_obj.has("rent") && !json_obj.isNull("rent")) {
                                rent = json_obj.getString("rent");
                            }

                            if (json_obj.has("rooms") && !json_obj.isNull("rooms")) {
                                rooms = json_obj.getString("rooms");
                            }

                            if (json_obj.has("street_id") && !json_obj.isNull("street_id")) {
                                json_obj.getString("street_id");
                            }

                            if (json_obj.has("region_name") && !json_obj.isNull("region_name")) {
                                region_name = json_obj.getString("region_name");
                            }

                            if (json_obj.has("district_name") && !json_obj.isNull("district_name")) {
                                json_obj.getString("district_name");
                            }

                            if (json_obj.has("street_name") && !json_obj.isNull("street_name")) {
                                street_name = json_obj.getString("street_name");
                            }

                            if (json_obj.has("phone_number") && !json_obj.isNull("phone_number")) {
                                phonenumber = json_obj.getString("phone_number");
                            }


                            // Flags that are missing or JSON null are stored as "0", matching the
                            // defaults that LoadExplore gives loaded rows.
                            if (json_obj.has("electricity") && !json_obj.isNull("electricity")) {
                                electricity = json_obj.getString("electricity");
                            }else{
                                electricity = "0";
                            }

                            if (json_obj.has("water") && !json_obj.isNull("water")) {
                                maji = json_obj.getString("water");
                            }else{
                                maji = "0";
                            }


                            if (json_obj.has("latitude") && !json_obj.isNull("latitude")) {
                                latitude = json_obj.getString("latitude");
                            }else{
                                latitude = "0";
                            }

                            if (json_obj.has("longitude") && !json_obj.isNull("longitude")) {
                                 longitude = json_obj.getString("longitude");
                            }else{
                                 longitude = "0";
                            }

                            if (json_obj.has("sitting_room") && !json_obj.isNull("sitting_room")) {
                                sitting_room = json_obj.getString("sitting_room");
                            }else{
                                sitting_room = "0";
                            }

                            if (json_obj.has("gate") && !json_obj.isNull("gate")) {
                                gate = json_obj.getString("gate");
                            }else{
                                gate = "0";
                            }

                            // Unlike the flags, description keeps its "Nan" default when absent,
                            // and house_address and suggestion_location keep the literal string
                            // "NULL".
                            if (json_obj.has("description") && !json_obj.isNull("description")) {
                                description = json_obj.getString("description");
                            }


                            if (json_obj.has("dinning_room") && !json_obj.isNull("dinning_room")) {
                                dinning = json_obj.getString("dinning_room");
                            }else{
                                dinning = "0";
                            }

                            if (json_obj.has("place_id") && !json_obj.isNull("place_id")) {
                                place_id = json_obj.getString("place_id");
                            }else{
                                place_id = "0";
                            }

                            if (json_obj.has("inside_toilet") && !json_obj.isNull("inside_toilet")) {
                                toilet = json_obj.getString("inside_toilet");
                            }else{
                                toilet = "0";
                            }

                            if (json_obj.has("parking") && !json_obj.isNull("parking")) {
                                parking = json_obj.getString("parking");
                            }else{
                                parking = "0";
                            }

                            if (json_obj.has("suggestion_location") && !json_obj.isNull("suggestion_location")) {
                                suggestion_location = json_obj.getString("suggestion_location");
                            }

                            if (json_obj.has("house_id") && !json_obj.isNull("house_id")) {
                                house_id = json_obj.getString("house_id");
                            }else{
                                house_id = "0";
                            }

                            if (json_obj.has("house_address") && !json_obj.isNull("house_address"))
                                house_address = json_obj.getString("house_address");


                            if (json_obj.has("gid") && !json_obj.isNull("gid")) {
                                gid = json_obj.getString("gid");
                            }else{
                                gid = "0";
                            }

                            if (json_obj.has("sold") && !json_obj.isNull("sold")) {
                                sold = json_obj.getString("sold");
                            }else{
                                sold = "0";
                            }

                            if (json_obj.has("kitchen") && !json_obj.isNull("kitchen")) {
                                kitchen = json_obj.getString("kitchen");
                            }else{
                                kitchen = "0";
                            }

                            if (json_obj.has("no_of_views") && !json_obj.isNull("no_of_views")) {
                                no_of_views = json_obj.getString("no_of_views");
                            }else{
                                no_of_views = "0";
                            }

                            if (json_obj.has("no_of_views") && !json_obj.isNull("no_of_views")) {
                                no_of_views = json_obj.getString("no_of_views");
                            }else{
                                no_of_views = "0";
                            }

                            if (json_obj.has("house_order_id") && !json_obj.isNull("house_order_id")) {
                                house_order_id = json_obj.getString("house_order_id");
                            }else{
                                house_order_id = "0";
                            }

                            if (json_obj.has("calls") && !json_obj.isNull("calls")) {
                                no_of_calls = json_obj.getString("calls");
                            }else{
                                no_of_calls = "0";
                            }

                            if (json_obj.has("time_added") && !json_obj.isNull("time_added")) {
                                time_available = json_obj.getString("time_added");
                            }else{
                                time_available = "0";
                            }

                            if (json_obj.has("image_id") && !json_obj.isNull("image_id")) {
                                image_id = json_obj.getString("image_id");
                            }else{
                                image_id = "0";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // house_id defaults to "0", so a payload without an id produces a row with
                        // house id 0.
                        houseInformation.setHouse_id(Integer.parseInt(house_id));
                        houseInformation.setWater(maji);
                        houseInformation.setLatitude(latitude);
                        houseInformation.setLongitude(longitude);
                        // The sitting_room value also goes into the distance slot, the same
                        // pairing LoadExplore uses for distance.
                        houseInformation.setDistance(sitting_room);
                        houseInformation.setToilet(toilet);
                        houseInformation.setElectricity(electricity);
                        houseInformation.setDinning_room(dinning);
                        houseInformation.setParking(parking);
                        // Rent duration is always "0" for both pushed and loaded rows.
                        houseInformation.setRent_duration("0");
                        houseInformation.setRent(rent);
                        houseInformation.setPlace_id(place_id);
                        houseInformation.setRooms(rooms);
                        houseInformation.setDescription(description);
                        houseInformation.setSitting_room(sitting_room);
                        houseInformation.setSuggestion_location(suggestion_location);
                        houseInformation.setGate(gate);
                        houseInformation.setHouse_address(house_address);
                        houseInformation.setGid(gid);
                        houseInformation.setSold(sold);
                        houseInformation.setKitchen(kitchen);
                        houseInformation.setRegion_name(region_name);
                        houseInformation.setStreet_name(street_name);
                        houseInformation.setNo_of_viwers(no_of_views);
                        houseInformation.setPhonenumber(phonenumber);
                        houseInformation.setHouse_order_id(house_order_id);
                        houseInformation.setNo_of_calls(no_of_calls);
                        houseInformation.setTime_stamp(time_available);
                        houseInformation.setShare_to_customer(0);
                        // new_order is 1 only for rows that arrive by broadcast. Rows built by
                        // LoadExplore get 0.
                        houseInformation.setNew_order(1);
                        houseInformation.setImage_id(image_id);
                        // The later call wins, so pushed rows end with share_to_customer 1 while
                        // loaded rows keep 0.
                        houseInformation.setShare_to_customer(1);

                        // Inserting at index 0 shifts every existing row down by one. Tracked view
                        // ids captured before this point now point at the next row.
                        data.add(0, houseInformation);
                        // Same count handling as the intent insert in onCreate: the TextView's
                        // number goes up by one for each pushed house.
                        int new_count = Integer.parseInt(textViewCount.getText().toString()) + 1;
                        textViewCount.setText(Integer.toString(new_count));
                        adapter_explore.notifyDataSetChanged();
                        // A new house goes straight into the list without a snackbar
                        return;

                    }

                }

                // Reached for street, dalali and order broadcasts and for a null payload. For a
                // null payload the message is empty and action_title keeps the value left by the
                // previous broadcast.
                Snackbar snackbar = Snackbar
                        .make(linearLayout, image_url,  Snackbar.LENGTH_INDEFINITE)
                        .setAction(action_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Compared with the localized call string, because the label is
                                // the only record of which branch built this snackbar.
                                if(action_title.equals(getString(R.string.call))) {
                                    // The number is read when the user taps, so a broadcast that
                                    // arrives between showing and tapping can change which number
                                    // is offered.
                                    if (international_phone_number != null) {
                                        CallAlertDialogFromToast(international_phone_number);
                                    }
                                }
                            }
                        });

                snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.DKGRAY);
                // Looks up the support library's snackbar text view to set white text on the dark
                // grey background.
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        };
    }

    /**
     * The toolbar's up arrow finishes this instance, returning to whichever screen started it,
     * which may be another ExploreActivity. Other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch(menuItem.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Sends each tap by the id of the view that was clicked. position indexes the viewlist that
     * the adapter passes in, not this activity's data field.
     */
    @Override
    public void onItemClick(View view, int position, List<HouseInformation> viewlist, List<PlotInformation> viewlist1, int show_more) {
        switch (view.getId()) {
            case R.id.call:
                // The house id is remembered so that AddCall can report the call and update the
                // matching row's counter once the server replies.
                global_house_id = Integer.toString(viewlist.get(position).getHouse_id());
                CallAlertDialog(viewlist.get(position));
                break;
            // The share dialog receives the whole list plus the position, so it can read the
            // tapped house itself.
            case R.id.more_dots_icons:
                ShareListDialog dialog = new ShareListDialog();
                dialog.setContext(ExploreActivity.this, position, viewlist);
                dialog.show(getSupportFragmentManager(), "shareDialog");
                break;
            // The profile image and the first layout image both open the same photo preview with
            // the house id and image id as string extras.
            case R.id.ivProfile:
                Intent intent_preview = new Intent(this, PreviewHousePhotoActivity.class);
                Bundle bundle_preview = new Bundle();
                bundle_preview.putString("house_id", Integer.toString(viewlist.get(position).getHouse_id()));
                bundle_preview.putString("image_id", viewlist.get(position).getImage_id());
                intent_preview.putExtras(bundle_preview);
                startActivity(intent_preview);
                break;
            case R.id.ivLayout1:
                Intent intent_layout = new Intent(this, PreviewHousePhotoActivity.class);
                Bundle bundle_layout = new Bundle();
                bundle_layout.putString("house_id", Integer.toString(viewlist.get(position).getHouse_id()));
                bundle_layout.putString("image_id", viewlist.get(position).getImage_id());
                intent_layout.putExtras(bundle_layout);
                startActivity(intent_layout);
                break;
            // A tap on the room count opens a new instance filtered by that count (code "2"). Each
            // such tap adds another screen to the back stack.
            case R.id.room:
                Intent intent_room = new Intent(this, ExploreActivity.class);
                Bundle bundle_room = new Bundle();
                bundle_room.putString("explore_item", "Vyumba " + viewlist.get(position).getRooms());
                bundle_room.putString("explore_room", viewlist.get(position).getRooms());
                bundle_room.putString("explore_code", "2");
                intent_room.putExtras(bundle_room);
                startActivity(intent_room);
                break;
            // Opens the dalali's profile. user_id is sent as a string and is "0" when the loaded
            // row had none.
            case R.id.text_view_dalali:
                Intent BioIntent = new Intent(this, BioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", Integer.toString(viewlist.get(position).getUser_id()));
                bundle.putString("username", viewlist.get(position).getUsername());
                bundle.putString("phone_number", viewlist.get(position).getPhonenumber());
                bundle.putString("dalali_location", viewlist.get(position).getStreet_name());
                BioIntent.putExtras(bundle);
                startActivity(BioIntent);
                break;
            // Price filter (code "1"): the rent goes in both extras, and the new screen's title
            // formats explore_price.
            case R.id.text_view_price_tag:
                Intent intent_price = new Intent(this, ExploreActivity.class);
                Bundle bundle_price = new Bundle();
                bundle_price.putString("explore_item", viewlist.get(position).getRent());
                bundle_price.putString("explore_price", viewlist.get(position).getRent());
                bundle_price.putString("explore_code", "1");
                intent_price.putExtras(bundle_price);
                startActivity(intent_price);
                break;
            // Street filter (code "3"): the label shows "region, street", while only the street
            // name is sent, and the new instance turns it into an id through its local database.
            case R.id.text_view_house_address:
                Intent intent_address = new Intent(this, ExploreActivity.class);
                Bundle bundle_address = new Bundle();
                bundle_address.putString("explore_item", viewlist.get(position).getRegion_name() + ", " +
                        viewlist.get(position).getStreet_name());
                bundle_address.putString("explore_address", viewlist.get(position).getStreet_name());
                bundle_address.putString("explore_code", "3");
                intent_address.putExtras(bundle_address);
                startActivity(intent_address);
                break;
        }
    }

    /**
     * Long presses on rows have no action on this screen.
     */
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> mHouseList, int show_more) {

    }

    /**
     * Refresh hides the list and shows the spinner until LoadExplore's onPostExecute shows the
     * list again. When offline, only a toast appears and the current list stays hidden.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector connectionDetector = new ConnectionDetector(ExploreActivity.this);
                if(connectionDetector.isInternetConnected()) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    try {
                        new LoadExplore().execute();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(ExploreActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Confirmation dialog for a call started from a list row. Cancel just closes it, and the call
     * button hands off to Call.
     */
    private void CallAlertDialog(final HouseInformation houseInformation) {

        final String phone_number = houseInformation.getPhonenumber();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.call) + " " + phone_number);
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number and the path flag are stored before calling, so that if Call has to
                // ask for permission, the grant callback can repeat this exact call.
                global_phone_number = houseInformation.getPhonenumber();
                call_from_toast = false;
                Call(global_phone_number);
            }
        });
        alert.create().show();
    }


    /**
     * Dials the number only when CALL_PHONE is already granted. Otherwise it asks for permission
     * and returns, and onRequestPermissionsResult calls it again after a grant. When online, it
     * also starts AddCall to report the call for global_house_id.
     */
    private void Call(String phone_number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));

        int permissionContacts = ActivityCompat.checkSelfPermission(ExploreActivity.this,
                android.Manifest.permission.CALL_PHONE);
        if (permissionContacts != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        }else{
            try {
                ConnectionDetector connectionDetector = new ConnectionDetector(ExploreActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    try {
                        // AddCall runs in the background and the dial below starts right away, so
                        // the call happens whether or not the report succeeds.
                        new AddCall().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
            }
            // ACTION_CALL places the call directly without the dialer's confirmation, which is why
            // it needs CALL_PHONE while ACTION_DIAL would not.
            startActivity(intent);
        }
    }

    /**
     * The receiver is attached only while the screen is in the foreground. LocalBroadcastManager
     * does not queue broadcasts for unregistered receivers, so pushes that arrive while paused
     * never reach this list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("new_street_added"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("new_dalali_added"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("new_house_added"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("new_house_order"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // One unregister call removes the receiver from all four filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        Log.e("TAG", "Unregister Broadcast");
    }



    /**
     * Confirmation dialog for a number taken from a broadcast snackbar. It sets call_from_toast so
     * that a permission grant resumes through CallFromToast.
     */
    private void CallAlertDialogFromToast(final String phone_number) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.call) + " " + phone_number);
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                global_phone_number = phone_number;
                call_from_toast = true;
                CallFromToast(global_phone_number);
            }
        });
        alert.create().show();
    }

    /**
     * Same permission gate as Call, but it never starts AddCall, since a snackbar number has no
     * list row whose counter could be updated.
     */
    private void CallFromToast(String phone_number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));

        int permissionContacts = ActivityCompat.checkSelfPermission(ExploreActivity.this,
                Manifest.permission.CALL_PHONE);
        if (permissionContacts != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        }else{
            startActivity(intent);
        }
    }


    /**
     * When the system says the user has already refused once, the request is delayed until the
     * user taps okay on an indefinite explanation snackbar. Otherwise the system prompt opens at
     * once. Either way the answer arrives in onRequestPermissionsResult.
     */
    private void requestContactsPermissions() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(ExploreActivity.this,
                Manifest.permission.CALL_PHONE)) {

            Log.i(TAG,
                    "Displaying contacts permission rationale to provide additional context.");

            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ExploreActivity.this, PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();
        } else {

            ActivityCompat.requestPermissions(ExploreActivity.this, PERMISSIONS_CONTACT,
                    REQUEST_CALL_PERMISSION);
        }

    }

    /**
     * A grant resumes the stored call through the path that asked for it. A refusal is only
     * logged, and the user has to tap call again, which asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            // A grant goes back through the path that asked: a snackbar's dial is not counted.
            if (PermissionUtil.verifyPermissions(grantResults)) {

                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                if (call_from_toast) CallFromToast(global_phone_number); else Call(global_phone_number);

            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Formats a price with thousands commas and a " TZS" suffix. Existing commas are removed
     * first, the digits are reversed, a comma is added after every third character except the
     * last, and the result is reversed back. For example, "1500000" reversed is "0000051", which
     * becomes "000,005,1", and reversing gives "1,500,000 TZS".
     */
    private  String PutCommerInPrice(String p_price) {

        String price = "";
        try {
            p_price = p_price.toString().replace(",", "");
            StringBuilder mInput = new StringBuilder(p_price);

            String reverse = mInput.reverse().toString();
            StringBuilder output = new StringBuilder();
            int mLen = reverse.length();

            for (int i = 1; i <= mLen; i++) {
                output.append(reverse.charAt(i - 1));
                // The i != length test stops a leading comma when the digit count is a multiple of
                // three, so "150000" gives "150,000" rather than ",150,000".
                if ((i % 3) == 0 && i != reverse.length() && i > 0) {
                    output.append(",");
                }
            }
            mInput = output.reverse();
            price = mInput.toString();


        } catch (Exception e) {

        }

        // If p_price is null, the toString call throws, the catch leaves price empty, and the
        // method returns just " TZS".
        return price + " TZS";
    }


    /**
     * Sends view statistics once as the screen closes. Each id reported by the tracker is parsed
     * as a row index into the current data, mapped to that row's house id, deduplicated, and
     * posted by UpdateViewInArray when online. Nothing is sent if no load ever succeeded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (viewTracker != null) {
                List<TrackingData> trackingDatas = viewTracker.UpdateViewers();
                for (TrackingData trackingData : trackingDatas) {
                    int house_id = data.get(Integer.parseInt(trackingData.getViewId())).getHouse_id();
                    array_of_house_id.add(Integer.toString(house_id));
                }

                // Duplicates go through a HashSet, so rows 2 and 5 both holding house 12 produce a
                // single "12". The resulting order follows the set, not the list.
                Set<String> listSet = new HashSet<String>();
                listSet.addAll(array_of_house_id);
                array_of_house_id.clear();
                array_of_house_id.addAll(listSet);

                Log.e("ArrayOfHouse_id", array_of_house_id.toString());

                ConnectionDetector connectionDetector = new ConnectionDetector(ExploreActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    try {
                        // The task still runs after the activity is gone. It reads only
                        // array_of_house_id and never touches views.
                        new UpdateViewInArray(ExploreActivity.this).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the houses for the current filter and, on a non-empty reply, replaces the list, the
     * adapter and the view tracker in one step.
     */
    public class LoadExplore extends AsyncTask<Void, Void, String> {

        /**
         * Returns the raw reply body, or null when anything fails, including a rooms or rent
         * string that does not parse as an integer.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {


                String load_url;
                // Rooms takes priority over rent. For example, rooms "2" uses the common-rooms URL
                // even when rent is set, rooms "0" with rent "200000" uses the rent URL, and both
                // "0" use the street URL.
                if (Integer.parseInt(rooms) > 0) {
                    load_url = Urls.SELECT_COMMON_ROOMS;
                } else if (Integer.parseInt(rent) > 0) {
                    load_url = Urls.SELECT_COMMON_RENT;
                } else {
                    load_url = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_ALL;
                }

                // A new OkHttpClient is built for each request. The call runs synchronously on the
                // AsyncTask's background thread.
                OkHttpClient client = new OkHttpClient();
                // Create request for remote resource.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("street_id", Integer.toString(street_id))
                        .add("rooms", rooms)
                        .add("rent", rent)
                        .build();
                Request request = new Request.Builder()
                        .url(load_url)
                        .post(formBody)
                        .build();


                Response response = client.newCall(request).execute();
                // Any network or parse failure returns null. onPostExecute then keeps the previous
                // list and count and shows the network message.
                result = response.body().string();
            }catch (Exception e) {

            }
            return  result;
        }


        /**
         * Runs on the UI thread. It restores the list's visibility in every case and parses the
         * reply only when one came back.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The try stops a null result, from a failed request, from ending the method at
                // the log call, so the spinner is still hidden below.
                Log.e("result", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);


            String  house_id = "0";
            // On a successful load the new list replaces the old one, so rows from the broadcast
            // or the intent are dropped on reload.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a "result" array throws here. The catch below swallows it,
                    // so the old list stays and no toast is shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // An empty result array leaves the old list, the old adapter and the old count
                    // in place.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // A new list is built instead of clearing the old one. The previous
                        // adapter keeps the old list, which is why a new adapter is created once
                        // parsing finishes.
                        data = new ArrayList<HouseInformation>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_obj = null;
                            // Each row is parsed in its own try, so one bad row, for example with
                            // a non-numeric house_id or user_id, is skipped and the remaining rows
                            // still load.
                            try {
                                json_obj = jsonArray.getJSONObject(i);
                                HouseInformation houseInformation = new HouseInformation();
                                // Defaults used when a key is missing or JSON null: "0" for counts
                                // and flags, empty text for names, "Nan" for the description.
                                String latutude = "", longitude = "", rented = "", description = "Nan",
                                        rooms = "0", region_name = "", street_name = "", water="0",
                                        otherNearPlaces = "0",
                                        toilet = "0", distance = "0", dinning = "0",
                                        electricity = "0", place_id = "0", username= "", imageId= "0",
                                        user_id = "0";



                                if (json_obj.has("rooms") && !json_obj.isNull("rooms")) {
                                    rooms = json_obj.getString("rooms");
                                }


                                if (json_obj.has("electricity") && !json_obj.isNull("electricity")) {
                                    electricity = json_obj.getString("electricity");
                                }else{
                                    electricity = "0";
                                }
                                 if (json_obj.has("water") && !json_obj.isNull("water")) {
                                        water = json_obj.getString("water");
                                    }else{
                                    water = "0";
                                }

                                if (json_obj.has("latitude") && !json_obj.isNull("latitude")) {
                                    latutude = json_obj.getString("latitude");
                                }else{
                                    latutude = "0";
                                }

                                if (json_obj.has("longitude") && !json_obj.isNull("longitude")) {
                                    longitude = json_obj.getString("longitude");
                                }else{
                                    longitude = "0";
                                }

                                if (json_obj.has("sitting_room") && !json_obj.isNull("sitting_room")) {
                                    distance = json_obj.getString("sitting_room");
                                }else{
                                    distance = "0";
                                }

                                if (json_obj.has("gate") && !json_obj.isNull("gate")) {
                                     otherNearPlaces = json_obj.getString("gate");
                                }else{
                                    otherNearPlaces = "0";
                                }

                                if (json_obj.has("rent") && !json_obj.isNull("rent")) {
                                    rented = json_obj.getString("rent");
                                }else{
                                    rented = "0";
                                }

                                if (json_obj.has("description") && !json_obj.isNull("description")) {
                                    description = json_obj.getString("description");
                                }

                                if (json_obj.has("dinning_room") && !json_obj.isNull("dinning_room")) {
                                      dinning = json_obj.getString("dinning_room");
                                }else{
                                    dinning = "0";
                                }
                                if (json_obj.has("place_id") && !json_obj.isNull("place_id")) {
                                    place_id = json_obj.getString("place_id");
                                }else{
                                    place_id = "0";
                                }

                                if (json_obj.has("inside_toilet") && !json_obj.isNull("inside_toilet")) {
                                    toilet = json_obj.getString("inside_toilet");
                                }else{
                                    toilet = "0";
                                }

                                 // The second group of defaults includes the literal string "NULL"
                                 // for house_address and suggestion_location, matching the
                                 // broadcast path.
                                 String parking = "0", suggestion_location = "NULL", gid = "0", sold = "0", kitchen = "0",
                                        no_of_views = "0", phone_number = "", house_order_id = "0",
                                        time_added = "0", sitting_room = "0",
                                        house_address = "NULL", no_of_calls = "0";

                                if (json_obj.has("parking") && !json_obj.isNull("parking")) {
                                    parking = json_obj.getString("parking");
                                }else{
                                    parking = "0";
                                }

                                if (json_obj.has("suggestion_location") && !json_obj.isNull("suggestion_location")) {
                                    suggestion_location = json_obj.getString("suggestion_location");
                                }

                                if (json_obj.has("sitting_room") && !json_obj.isNull("sitting_room")) {
                                     sitting_room = json_obj.getString("sitting_room");
                                }else{
                                    sitting_room = "0";
                                }

                                if (json_obj.has("house_id") && !json_obj.isNull("house_id")) {
                                    house_id = json_obj.getString("house_id");
                                }else{
                                    house_id = "0";
                                }

                                if (json_obj.has("house_address") && !json_obj.isNull("house_address"))
                                    house_address = json_obj.getString("house_address");

                                if (json_obj.has("gid") && !json_obj.isNull("gid")) {
                                    gid = json_obj.getString("gid");
                                }else{
                                    gid = "0";
                                }

                                if (json_obj.has("sold") && !json_obj.isNull("sold")) {
                                    sold = json_obj.getString("sold");
                                }else{
                                    sold = "0";
                                }

                                if (json_obj.has("kitchen") && !json_obj.isNull("kitchen")) {
                                    kitchen = json_obj.getString("kitchen");
                                }else{
                                    kitchen = "0";
                                }

                                if (json_obj.has("region_name") && !json_obj.isNull("region_name"))
                                    region_name = json_obj.getString("region_name");


                                if (json_obj.has("street_name") && !json_obj.isNull("street_name"))
                                    street_name = json_obj.getString("street_name");


                                if (json_obj.has("no_of_views") && !json_obj.isNull("no_of_views")) {
                                    no_of_views = json_obj.getString("no_of_views");
                                }else{
                                    no_of_views = "0";
                                }

                                if (json_obj.has("calls") && !json_obj.isNull("calls")) {
                                    no_of_calls = json_obj.getString("calls");
                                }else{
                                    no_of_calls = "0";
                                }

                                if (json_obj.has("phone_number") && !json_obj.isNull("phone_number"))
                                    phone_number = json_obj.getString("phone_number");



                                if (json_obj.has("house_order_id") && !json_obj.isNull("house_order_id")) {
                                    house_order_id = json_obj.getString("house_order_id");
                                }else{
                                    house_order_id = "0";
                                }

                                if (json_obj.has("time_added") && !json_obj.isNull("time_added")) {
                                    time_added = json_obj.getString("time_added");
                                }else{
                                    time_added = "0";
                                }

                                if (json_obj.has("username") && !json_obj.isNull("username"))
                                    username = json_obj.getString("username");


                                // A row without user_id keeps "0", so it gets user id 0 and the
                                // bio screen receives "0".
                                if (json_obj.has("user_id") && !json_obj.isNull("user_id"))
                                    user_id = json_obj.getString("user_id");


                                if (json_obj.has("image_id") && !json_obj.isNull("image_id")) {
                                    imageId = json_obj.getString("image_id");
                                }else{
                                    imageId = "0";
                                }



                                houseInformation.setHouse_id(Integer.parseInt(house_id));
                                houseInformation.setWater(water);
                                houseInformation.setLatitude(latutude);
                                houseInformation.setLongitude(longitude);
                                houseInformation.setDistance(distance);
                                houseInformation.setToilet(toilet);
                                houseInformation.setElectricity(electricity);
                                houseInformation.setDinning_room(dinning);
                                houseInformation.setParking(parking);
                                houseInformation.setRent_duration("0");
                                houseInformation.setRent(rented);
                                houseInformation.setPlace_id(place_id);
                                houseInformation.setRooms(rooms);
                                houseInformation.setDescription(description);
                                houseInformation.setSitting_room(sitting_room);
                                houseInformation.setSuggestion_location(suggestion_location);
                                houseInformation.setGate(otherNearPlaces);
                                houseInformation.setHouse_address(house_address);
                                houseInformation.setGid(gid);
                                houseInformation.setSold(sold);
                                houseInformation.setKitchen(kitchen);
                                houseInformation.setRegion_name(region_name);
                                houseInformation.setStreet_name(street_name);
                                houseInformation.setNo_of_viwers(no_of_views);
                                houseInformation.setPhonenumber(phone_number);
                                houseInformation.setHouse_order_id(house_order_id);
                                houseInformation.setNo_of_calls(no_of_calls);
                                houseInformation.setTime_stamp(time_added);
                                houseInformation.setShare_to_customer(0);
                                houseInformation.setNew_order(0);
                                houseInformation.setUsername(username);
                                houseInformation.setUser_id(Integer.parseInt(user_id));
                                houseInformation.setImage_id(imageId);

                                // Rows are added in the order the server returned them.
                                data.add(houseInformation);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                         // A new adapter is needed because the old one still holds the list that
                         // was replaced. Its click listener has to be attached again, and the new
                         // layout manager starts the list at the top.
                         adapter_explore = new ExploreAdapter(
                                ExploreActivity.this, data, country_ISO);
                        adapter_explore.notifyDataSetChanged();
                        adapter_explore.setCustomeOnItemClickListener(ExploreActivity.this);
                        recyclerView.setAdapter(adapter_explore);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ExploreActivity.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The count is the number of rows actually parsed, which can be less than
                        // the array length when some rows were skipped.
                        textViewCount.setText(Integer.toString(adapter_explore.getItemCount()));

                        // The old tracker is stopped before a new one starts over the new list, so
                        // the indexes it later reports refer to the same data list that onDestroy
                        // reads.
                        if (viewTracker != null) viewTracker.stopTracking();
                        viewTracker  = new ViewTracker(recyclerView, data);
                        viewTracker.startTracking();

                    }
                }catch (JSONException e) {

                }
            } else {
                Toast.makeText(ExploreActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Posts the collected house ids to the viewers endpoint once. The reply is parsed but does not
     * change anything on screen.
     */
    public class UpdateViewInArray extends AsyncTask<Void, Void, String> {

        /**
         * Cleared by onCancelled and by both outcomes of the request inside the loop.
         */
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
        /**
         * Both the success and the failure branch clear running, so the loop body runs at most
         * once and the method returns either the body or null.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            while (running)
            {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Create request for remote resource.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("house_array", array_of_house_id.toString())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.UPDATE_VIEWERS_IN_ARRAY)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    running = false;
                }catch(Exception e){
                    running = false;
                }
            }
            return result;
        }


        /**
         * Only a reply whose "connection" value parses above 0 is read further. Any parse failure
         * is ignored, and nothing on screen changes in either case.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("array_result", result);
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    int send_code = Integer.parseInt(object.get("connection").toString());
                    if (send_code > 0) {
                        JSONArray jsonArray = new JSONArray(object.getString("result"));
                        JSONObject json_obj = jsonArray.getJSONObject(0);
                        json_obj.getString("image_id");
                    }
                }catch (Exception e){

                }
            }
        }
    }





    /**
     * Reports one call for global_house_id and, on success, adds one to the call counter of the
     * row with that house id.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {

        /**
         * Posts the house id stored at tap time. It returns null on any network failure, and
         * onPostExecute then leaves every counter unchanged.
         */
        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // Create request for remote resource.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", global_house_id)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                result = response.body().string();
            } catch (Exception e) {

            }
            return result;
        }

        /**
         * Adds one to the matching row's call counter only when "connection" parses above 0 and
         * "update_calls" reads as true. Boolean.parseBoolean accepts "true" in any case, so a
         * value of "1" counts as false and nothing changes.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("result_call", result);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(result != null) {
                try {
                    JSONObject mainobject = new JSONObject(result);

                    // A missing "connection" key or a non-numeric value throws, and the empty
                    // catch ends the update without a visible effect.
                    int connection = Integer.parseInt(mainobject.getString("connection"));

                    if (connection > 0) {
                        boolean calls =  Boolean.parseBoolean(mainobject.getString("update_calls"));
                        if (calls) {
                            // The row is found by the reported house id, so a reload or a
                            // broadcast insert in the meantime does not move it. A house no longer
                            // in the list is not updated.
                            for (HouseInformation house : data) {
                                if (Integer.toString(house.getHouse_id()).equals(global_house_id)) {
                                    // A row's call count defaults to "0" when the server leaves it
                                    // out, so such a row shows 1 after its first reported call.
                                    int calls_no = Integer.parseInt(house.getNo_of_calls());
                                    Log.e("Previous Call", Integer.toString(calls_no));
                                    house.setNo_of_calls(Integer.toString(calls_no+1));
                                    break;
                                }
                            }
                            // Notifies whichever adapter is current. After a reload that adapter
                            // holds the same list this loop just searched, so the new count is
                            // redrawn.
                            adapter_explore.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){

                }
            }
        }

    }
}
