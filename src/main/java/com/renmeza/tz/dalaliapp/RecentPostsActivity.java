/*
 * Shows a list of recently posted houses and keeps it in one shared field, data, which every part
 * of the screen reads and changes. LoadRecentPosts fills the list from the server and shows it
 * through RecentPostsAdapter. A single local BroadcastReceiver, active only between onResume and
 * onPause, turns four kinds of push payloads into either a new row at the top of the list or an
 * indefinite snackbar. Calls go through a confirmation dialog and a CALL_PHONE permission check.
 * When the device is online, AddCall then raises the call count of the row with that house id.
 * On destroy, the rows that ViewTracker recorded become house ids, duplicates are removed, and
 * UpdateViewInArray posts them to the server.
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
 * The activity is its own adapter item-click listener and its own permission-result callback, so
 * row taps and permission answers both come back to methods of this class.
 */
public class RecentPostsActivity extends AppCompatActivity implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    //progress bar
    private ProgressBar recyclerProgressBar;

    //recycler view and adapter
    RecyclerView recyclerView;
    /**
     * Anchor view for the notification snackbars that the broadcast receiver builds.
     */
    LinearLayout linearLayout;
    /**
     * Built once in onCreate and built again in LoadRecentPosts.onPostExecute; AddCall and the
     * receiver always notify whichever instance this field holds at that moment.
     */
    private RecentPostsAdapter adapter_recent;
    /**
     * Starts as the immutable Collections.emptyList(), which rejects add. onCreate swaps it for an
     * ArrayList before anything inserts into it. The view ids returned by ViewTracker are plain
     * indices into this list.
     */
    private List<HouseInformation> data = Collections.emptyList();

    //house order id of the selected house
    private String global_house_order_id = "0";

    //get instance of a viewTrackers
    ViewTracker viewTracker;

    /**
     * Binds the views and sets up the toolbar, then builds the adapter over an empty list. Next it
     * either seeds the list from an intent extra or starts the download, and last it creates the
     * receiver that onResume registers. The adapter must exist before the intent branch runs,
     * because that branch adds to data and notifies the adapter.
     */
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_recent_posts);

        textViewStatement = (TextView)findViewById(R.id.text_view_order);
        recyclerProgressBar =(ProgressBar)findViewById(R.id.progressBar);
        recyclerView = (RecyclerView)findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout);

        // TAG is the log tag for the permission methods below, so it must be set before any of
        // them run.
        TAG = getClass().getSimpleName();


        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the toolbar's default start and end content insets, so its content begins at the
        // edges.
        toolbar.setContentInsetsAbsolute(0,0);

        // Read once here and passed to every adapter this activity builds, both here and after
        // each download.
        country_ISO = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();

        // getSupportActionBar() can return null, and the resulting exception is only printed. The
        // up arrow enabled here is handled by onOptionsItemSelected, which finishes the activity.
        try{
            getSupportActionBar().setTitle(getString(R.string.recent_post));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A mutable list must replace the emptyList default before it reaches the adapter, because
        // the intent branch and the receiver insert with add(0, ...).
        data = new ArrayList<>();
        adapter_recent = new RecentPostsAdapter(this, data, country_ISO);
        adapter_recent.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_recent);
        // A vertical LinearLayoutManager lays the rows out as a single scrolling column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        //check for new house order added
        try{
            // When the activity is started with a HouseInformation under
            // "broadcast_try_new_order" (or the tray's "broadcast_try_new_street"), that single house is shown at the top and nothing is
            // downloaded. Without the extra, the list is fetched from the server instead.
            if(getIntent().hasExtra("broadcast_try_new_order") || getIntent().hasExtra("broadcast_try_new_street")){
                HouseInformation data_house = (HouseInformation)getIntent().getSerializableExtra(getIntent().hasExtra("broadcast_try_new_order") ? "broadcast_try_new_order" : "broadcast_try_new_street");
                data.add(0, withDefaults(data_house));
                adapter_recent.notifyDataSetChanged();

            }
            else{
                //check if internet available
                recyclerProgressBar.setVisibility(View.VISIBLE);
                // Checks connectivity first so the request is not started offline; when offline, a
                // toast is shown in its place.
                boolean connection = new ConnectionDetector(RecentPostsActivity.this).isInternetConnected();
                if(connection){
                    try{
                        // AsyncTask runs doInBackground off the UI thread and delivers the body
                        // string to onPostExecute on the UI thread, where the list is rebuilt.
                        new LoadRecentPosts().execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    recyclerProgressBar.setVisibility(View.GONE);
                    Toast.makeText(RecentPostsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        //for Broadcast receiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            // Handles the four actions that onResume registers, reading a JSON string from the
            // "payload_json" extra. A "new_house_added" payload becomes a list row and returns
            // early. Every other action ends in an indefinite snackbar whose message and action
            // title were set by its branch.
            @Override
            public void onReceive(Context context, Intent intent) {

                // Stays empty when the action's payload is missing, and the snackbar below is
                // still built with this empty message.
                String message = "";
                // Each action gets its own if, not an else-if chain. An intent carries one action,
                // so at most one branch fills the message.
                if(intent.getAction().equals("new_street_added")) {

                    // Every field is read only when the key is present and not JSON null, so
                    // missing keys keep the defaults declared below. A malformed payload throws at
                    // construction and leaves all of them empty.
                    String payload_new_street_added = intent.getStringExtra("payload_json");
                    if(payload_new_street_added != null){


                        String region_name = "";
                        String district_name = "";
                        String street_name  = "";
                        try
                        {
                            // A JSONException raised partway through keeps the fields already read
                            // and leaves the rest at their defaults.
                            JSONObject jsonObject = new JSONObject(payload_new_street_added);

                            if(jsonObject.has("region_name") && !jsonObject.isNull("region_name")){
                                region_name = jsonObject.getString("region_name");
                            }

                            if(jsonObject.has("district_name") && !jsonObject.isNull("district_name")){
                                district_name = jsonObject.getString("district_name");
                            }

                            if(jsonObject.has("street_name") && !jsonObject.isNull("street_name")){
                                street_name = jsonObject.getString("street_name");
                            }
                        }
                        catch (JSONException a)
                        {
                            a.printStackTrace();
                        }


                        //for snackbar item
                        action_title = getString(R.string.okay);
                        // The message is a fixed prefix followed by "region, street". The action
                        // title for this notification is the "okay" string, and the snackbar's
                        // click listener does nothing for that title.
                        message = "Mtaa umeongezeka "+region_name + ", " + street_name;
                    }

                }


                //for add Dalali
                if(intent.getAction().equals("new_dalali_added")) {

                    // A newly registered dalali notification: the fields are read the same way,
                    // and the phone number goes into a shared field for the snackbar's call
                    // action.
                    String payload_new_dalali_added = intent.getStringExtra("payload_json");
                    if(payload_new_dalali_added != null){

                        String dalali_name = "";
                        // Defaults to "-1" when the payload has no street id.
                        String dalali_street_id ="-1";
                        String dalali_region_name = "";
                        String dalali_disrict_name = "";
                        String dalali_street_name = "";
                        try
                        {
                            JSONObject jsonObject = new JSONObject(payload_new_dalali_added);

                            // The payload's "username" key supplies the dalali's display name used
                            // in the message.
                            if(jsonObject.has("username") && !jsonObject.isNull("username")){
                                dalali_name = jsonObject.getString("username");
                            }

                            if(jsonObject.has("street_id") && !jsonObject.isNull("street_id")){
                                dalali_street_id = jsonObject.getString("street_id");
                            }

                            if(jsonObject.has("region_name") && !jsonObject.isNull("region_name")){
                                dalali_region_name = jsonObject.getString("region_name");
                            }

                            if(jsonObject.has("district_name") && !jsonObject.isNull("district_name")){
                                dalali_disrict_name = jsonObject.getString("district_name");
                            }

                            if(jsonObject.has("street_name") && !jsonObject.isNull("street_name")){
                                dalali_street_name = jsonObject.getString("street_name");
                            }


                            if(jsonObject.has("phone_number") && !jsonObject.isNull("phone_number")){
                                // Written to the activity field, not a local. The snackbar's click
                                // listener reads it later, and a payload without "phone_number"
                                // leaves the number from the previous notification in place.
                                international_phone_number = jsonObject.getString("phone_number");
                            }
                        }
                        catch (JSONException a)
                        {
                            a.printStackTrace();
                        }


                        // Setting the call title is what makes the snackbar button open the call
                        // dialog, because the click listener compares against this same string.
                        action_title = getString(R.string.call);
                        String location = dalali_region_name + ", " + dalali_street_name;
                        // Example: username "Asha", region "Dar", street "Kijitonyama" give "Asha"
                        // + fixed text + "Dar, Kijitonyama" + fixed text.
                        message = dalali_name + " Dalali mpya wa "+location+" amesajiliwa";

                    }
                }


                //for add order
                if(intent.getAction().equals("new_house_order")) {

                    // A customer house-order notification: it is parsed like the dalali one and
                    // also offers a call to the phone number in the payload.
                    String payload_new_house_order = intent.getStringExtra("payload_json");
                    if(payload_new_house_order != null){

                        // Unlike the list download, where missing rent and rooms default to "0",
                        // here they default to empty strings.
                        String house_order_rent_price = "";
                        String house_order_rooms = "";
                        String house_order_street_id ="-1";
                        String house_order_region_name = "";
                        String house_order_disrict_name = "";
                        String house_order_street_name = "";
                        try
                        {
                            JSONObject jsonObject = new JSONObject(payload_new_house_order);

                            if(jsonObject.has("rent") && !jsonObject.isNull("rent")){
                                house_order_rent_price = jsonObject.getString("rent");
                            }

                            if(jsonObject.has("rooms") && !jsonObject.isNull("rooms")){
                                house_order_rooms = jsonObject.getString("rooms");
                            }

                            if(jsonObject.has("street_id") && !jsonObject.isNull("street_id")){
                                house_order_street_id = jsonObject.getString("street_id");
                            }

                            if(jsonObject.has("region_name") && !jsonObject.isNull("region_name")){
                                house_order_region_name = jsonObject.getString("region_name");
                            }

                            if(jsonObject.has("district_name") && !jsonObject.isNull("district_name")){
                                house_order_disrict_name = jsonObject.getString("district_name");
                            }

                            if(jsonObject.has("street_name") && !jsonObject.isNull("street_name")){
                                house_order_street_name = jsonObject.getString("street_name");
                            }

                            if(jsonObject.has("phone_number") && !jsonObject.isNull("phone_number")){
                                // This also overwrites the shared number that the call action of
                                // any snackbar currently on screen will use.
                                international_phone_number = jsonObject.getString("phone_number");
                            }
                        }
                        catch (JSONException a)
                        {
                            a.printStackTrace();
                        }

                        // Gives this snackbar a call button, which works only once
                        // international_phone_number is non-null.
                        action_title = getString(R.string.call);
                        String location = house_order_region_name + ", " + house_order_street_name;
                        // The message is a fixed prefix followed by "region, street".
                        message = "Mteja anatafuta Nyumba "+location;
                    }
                }


                //for add house
                 if(intent.getAction().equals("new_house_added")) {

                     // A new-house notification is turned into a complete HouseInformation row and
                     // shown at the top of the list. It never produces a snackbar.
                     String payload_new_house_added = intent.getStringExtra("payload_json");
                     if(payload_new_house_added != null){


                         // The placeholder defaults ("0", "NULL", "Nan") match those
                         // LoadRecentPosts uses for a server row, except that rent, rooms and
                         // phone number default to empty strings here.
                         String new_house_rent_price = "";
                         String new_house_rooms = "";
                         String new_house_street_id ="-1";
                         String new_house_region_name = "";
                         String new_house_disrict_name = "";
                         String new_house_street_name = "";
                         String new_house_water = "0";
                         String new_house_electricity = "0";
                         String new_house_latitude = "0";
                         String new_house_longitude = "0";
                         String new_house_distance = "0";
                         String new_house_toilet = "0";
                         String new_house_dinning_room = "0";
                         String new_house_house_id = "0";
                         String new_house_place_id = "0";
                         // "Nan" is the text stored as the description when the payload has none.
                         String new_house_description = "Nan";
                         String new_house_parking = "0";
                         String new_house_suggestion_location = "NULL";
                         String new_house_gate = "0";
                         String new_house_address = "NULL";
                         String new_house_id = "0";
                         String new_house_sold = "0";
                         String new_house_kitchen = "0";
                         String new_house_no_of_views = "0";
                         String new_house_phonenumber = "";
                         String new_house_order_id = "0";
                         String new_house_calls = "0";
                         String new_house_time_stamp = "0";

                         try
                         {
                             JSONObject jsonObject = new JSONObject(payload_new_house_added);

                             // Every optional key follows the same pattern: present and not JSON
                             // null overwrites the default, otherwise the default stays.
                             if(jsonObject.has("rent") && !jsonObject.isNull("rent")){
                                 new_house_rent_price = jsonObject.getString("rent");
                             }

                             if(jsonObject.has("rooms") && !jsonObject.isNull("rooms")){
                                 new_house_rooms = jsonObject.getString("rooms");
                             }

                             if(jsonObject.has("street_id") && !jsonObject.isNull("street_id")){
                                 new_house_street_id = jsonObject.getString("street_id");
                             }

                             if(jsonObject.has("region_name") && !jsonObject.isNull("region_name")){
                                 new_house_region_name = jsonObject.getString("region_name");
                             }

                             if(jsonObject.has("district_name") && !jsonObject.isNull("district_name")){
                                 new_house_disrict_name = jsonObject.getString("district_name");
                             }

                             if(jsonObject.has("street_name") && !jsonObject.isNull("street_name")){
                                 new_house_street_name = jsonObject.getString("street_name");
                             }

                             if(jsonObject.has("phone_number") && !jsonObject.isNull("phone_number")){
                                 new_house_phonenumber = jsonObject.getString("phone_number");
                             }


                             if(jsonObject.has("electricity") && !jsonObject.isNull("electricity")){
                                 new_house_electricity = jsonObject.getString("electricity");
                             }


                             if(jsonObject.has("water") && !jsonObject.isNull("water")){
                                 new_house_water = jsonObject.getString("water");
                             }


                             if(jsonObject.has("latitude") && !jsonObject.isNull("latitude")){
                                 new_house_latitude = jsonObject.getString("latitude");
                             }


                             if(jsonObject.has("longitude") && !jsonObject.isNull("longitude")){
                                 new_house_longitude = jsonObject.getString("longitude");
                             }


                             if(jsonObject.has("sitting_room") && !jsonObject.isNull("sitting_room")){
                                 // The "sitting_room" key fills the distance variable, exactly as
                                 // in LoadRecentPosts; the row's own sitting-room value is set to
                                 // "0" further down.
                                 new_house_distance = jsonObject.getString("sitting_room");
                             }


                             if(jsonObject.has("gate") && !jsonObject.isNull("gate")){
                                 new_house_gate = jsonObject.getString("gate");
                             }


                             if(jsonObject.has("description") && !jsonObject.isNull("description")){
                                 new_house_description = jsonObject.getString("description");
                             }


                             if(jsonObject.has("dinning_room") && !jsonObject.isNull("dinning_room")){
                                 new_house_dinning_room = jsonObject.getString("dinning_room");
                             }


                             if(jsonObject.has("place_id") && !jsonObject.isNull("place_id")){
                                 new_house_place_id = jsonObject.getString("place_id");
                             }


                             if(jsonObject.has("inside_toilet") && !jsonObject.isNull("inside_toilet")){
                                 new_house_toilet = jsonObject.getString("inside_toilet");
                             }


                             if(jsonObject.has("parking") && !jsonObject.isNull("parking")){
                                 new_house_parking = jsonObject.getString("parking");
                             }


                             if(jsonObject.has("suggestion_location") && !jsonObject.isNull("suggestion_location")){
                                 new_house_suggestion_location = jsonObject.getString("suggestion_location");
                             }


                             if(jsonObject.has("house_id") && !jsonObject.isNull("house_id")){
                                 new_house_house_id = jsonObject.getString("house_id");
                             }


                             if(jsonObject.has("house_address") && !jsonObject.isNull("house_address")){
                                 new_house_address = jsonObject.getString("house_address");
                             }


                             if(jsonObject.has("gid") && !jsonObject.isNull("gid")){
                                 // The payload key "gid" supplies the value later passed to
                                 // setGid.
                                 new_house_id = jsonObject.getString("gid");
                             }


                             if(jsonObject.has("sold") && !jsonObject.isNull("sold")){
                                 new_house_sold = jsonObject.getString("sold");
                             }


                             if(jsonObject.has("kitchen") && !jsonObject.isNull("kitchen")){
                                 new_house_kitchen = jsonObject.getString("kitchen");
                             }


                             if(jsonObject.has("no_of_views") && !jsonObject.isNull("no_of_views")){
                                 new_house_no_of_views = jsonObject.getString("no_of_views");
                             }



                             if(jsonObject.has("no_of_views") && !jsonObject.isNull("no_of_views")){
                                 new_house_no_of_views = jsonObject.getString("no_of_views");
                             }

                             if(jsonObject.has("house_order_id") && !jsonObject.isNull("house_order_id")){
                                 // Stored on the row so that the positive button of
                                 // CallAlertDialog can copy it into global_house_order_id.
                                 new_house_order_id = jsonObject.getString("house_order_id");
                             }


                             if(jsonObject.has("calls") && !jsonObject.isNull("calls")){
                                 new_house_calls = jsonObject.getString("calls");
                             }

                             if(jsonObject.has("time_added") && !jsonObject.isNull("time_added")){
                                 // The payload key "time_added" becomes the row's time stamp.
                                 new_house_time_stamp = jsonObject.getString("time_added");
                             }
                         }
                         catch (JSONException a)
                         {
                             // The row is still built and inserted after a parse error, using
                             // whatever fields were read before it plus the defaults.
                             a.printStackTrace();
                         }

                         HouseInformation houseInformation = new HouseInformation();
                         // "0" parses to 0. A non-numeric house_id throws NumberFormatException
                         // here, and nothing in onReceive catches it.
                         houseInformation.setHouse_id(Integer.parseInt(new_house_house_id));
                         houseInformation.setWater(new_house_water);
                         houseInformation.setLatitude(new_house_latitude);
                         houseInformation.setLongitude(new_house_longitude);
                         houseInformation.setDistance(new_house_distance);
                         houseInformation.setToilet(new_house_toilet);
                         houseInformation.setElectricity(new_house_electricity);
                         houseInformation.setDinning_room(new_house_dinning_room);
                         houseInformation.setParking(new_house_parking);
                         // The payload carries no rent duration or separate sitting-room value, so
                         // both are fixed at "0".
                         houseInformation.setRent_duration("0");
                         houseInformation.setRent(new_house_rent_price);
                         houseInformation.setPlace_id(new_house_place_id);
                         houseInformation.setRooms(new_house_rooms);
                         houseInformation.setDescription(new_house_description);
                         houseInformation.setSitting_room("0");
                         houseInformation.setSuggestion_location(new_house_suggestion_location);
                         houseInformation.setGate(new_house_gate);
                         houseInformation.setHouse_address(new_house_address);
                         houseInformation.setGid(new_house_id);
                         houseInformation.setSold(new_house_sold);
                         houseInformation.setKitchen(new_house_kitchen);
                         houseInformation.setRegion_name(new_house_region_name);
                         houseInformation.setStreet_name(new_house_street_name);
                         houseInformation.setNo_of_viwers(new_house_no_of_views);
                         houseInformation.setPhonenumber(new_house_phonenumber);
                         houseInformation.setHouse_order_id(new_house_order_id);
                         houseInformation.setNo_of_calls(new_house_calls);
                         houseInformation.setTime_stamp(new_house_time_stamp);
                         // Pushed rows get new_order 1, while rows built in LoadRecentPosts get 0,
                         // so the two sources can be told apart on the row.
                         houseInformation.setShare_to_customer(1);
                         houseInformation.setNew_order(1);


                         // Inserted at index 0 so the newest house appears first;
                         // notifyDataSetChanged rebinds every visible row.
                         data.add(0, withDefaults(houseInformation));
                         adapter_recent.notifyDataSetChanged();
                         // Returns here to skip the snackbar code below, so this action updates
                         // only the list.
                         return;
                     }
                 }

                //display snackbar with the notification message
                final Snackbar snackbar = Snackbar
                        .make(linearLayout, message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(action_title, new View.OnClickListener() {
                            // The button reads action_title when it is clicked, not when the
                            // snackbar was built. Only the call title leads anywhere, and only
                            // after some notification has supplied a phone number.
                            @Override
                            public void onClick(View view) {

                                if(action_title.equals(getString(R.string.call))){
                                    if(international_phone_number != null)
                                        CallAlertDialogFromToast(international_phone_number);
                                }
                            }
                        });

                // Accent-coloured action text on a dark grey background with white message text.
                // The message view is looked up by the design library's own snackbar_text id.
                snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.DKGRAY);
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        };
    }

    /**
     * The home id is the toolbar's up arrow that onCreate enabled; it simply finishes this
     * activity. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Required by View.OnClickListener; taps on list rows arrive through onItemClick instead.
     */
    @Override
    public void onClick(View v) {

    }


    //onclick layout for house information using custome listener
    @Override
    public void onItemClick(View v, int position, List<HouseInformation> data, List<PlotInformation> data_house_plot, int planType) {
        // Dispatches on the id of the child view that was tapped. position indexes the list the
        // adapter passes in, which shadows the data field. The explore_code values this method
        // sends are "3" for address, "1" for price and "2" for rooms, and each comes with its own
        // extra.
        Intent intent;
        Bundle bundle;
        switch (v.getId()){
            case R.id.text_view_house_address:
                intent = new Intent(this, ExploreActivity.class);
                bundle = new Bundle();
                // explore_item carries a "region, street" label, while explore_address carries the
                // street alone.
                bundle.putString("explore_item", data.get(position).getRegion_name() + ", " +data.get(position).getStreet_name());
                bundle.putString("explore_address", data.get(position).getStreet_name());
                bundle.putString("explore_code", "3");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.price:
                intent = new Intent(this, ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", data.get(position).getRent());
                bundle.putString("explore_price", data.get(position).getRent());
                bundle.putString("explore_code", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Both the layout image and the profile image open the same photo preview, passing the
            // house id as a string together with the image id.
            case R.id.ivLayout1:
                intent = new Intent(this, PreviewHousePhotoActivity.class);
                bundle = new Bundle();
                bundle.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                bundle.putString("image_id",  data.get(position).getImage_id());
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            case R.id.ivProfile:
                intent = new Intent(this, PreviewHousePhotoActivity.class);
                bundle = new Bundle();
                bundle.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                bundle.putString("image_id",  data.get(position).getImage_id());
                intent.putExtras(bundle);
                startActivity(intent);



                break;
            // Saves the house id in a field before the dialog opens, because AddCall runs later,
            // after the user confirms. AddCall posts that house id and increments its row. A second
            // tap before AddCall finishes overwrites the field.
            case R.id.call:
                global_house_id = Integer.toString(data.get(position).getHouse_id());
                CallAlertDialog(data.get(position));
                break;
            case R.id.room:
                intent = new Intent(this, ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", "Vyumba " +data.get(position).getRooms());
                bundle.putString("explore_room", data.get(position).getRooms());
                bundle.putString("explore_code", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The share dialog receives the position and the whole list, so it can read the tapped
            // row itself.
            case R.id.more_dots_icons:
                ShareListDialog shareListDialog = new ShareListDialog();
                shareListDialog.setContext(this, position, data);
                shareListDialog.show(getSupportFragmentManager(), "shareDialog");
                break;
            // Opens the poster's profile with their user id, name, phone number and street name.
            case R.id.username_txtView:
                intent = new Intent(this, BioActivity.class);
                bundle = new Bundle();
                bundle.putString("user_id", Integer.toString(data.get(position).getUser_id()));
                bundle.putString("username", data.get(position).getUsername());
                bundle.putString("phone_number", data.get(position).getPhonenumber());
                bundle.putString("dalali_location", data.get(position).getStreet_name());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Long presses are accepted but do nothing on this screen.
     */
    @Override
    public void onItemLongClick(View v, int position, List<HouseInformation> data, int planType) {

    }


    /**
     * Asks the user to confirm before calling the number stored on the tapped row. Cancel does
     * nothing. Call stores the row's order id and number in fields, then hands over to Call.
     */
    private void CallAlertDialog(final HouseInformation data) {

        String phone_number = data.getPhonenumber();
        //dialog pop from the centre
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.call) +" "+phone_number);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                global_house_order_id = data.getHouse_order_id();
                Log.e("global_house_order_id", global_house_order_id);
                // Logs the user id that CacheLandLordHouse reads, alongside the order id just
                // stored.
                Log.e("User_d", new CacheLandLordHouse(RecentPostsActivity.this).getUser_id());

                // Kept in a field so that onRequestPermissionsResult can retry the same number
                // once permission is granted.
                call_from_toast = false;
                global_phone_number = data.getPhonenumber();
                Call(global_phone_number);

            }
        });

        // display dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    //update call
    private void Call(String phone_number) {
        //call a phone
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // A "tel:" URI with ACTION_CALL dials straight away instead of opening the dialer.
        callIntent.setData(Uri.parse("tel:" + phone_number));


        // Without CALL_PHONE, this only asks for the permission and places no call. If the user
        // grants it, onRequestPermissionsResult calls this method again with global_phone_number.
        if (ActivityCompat.checkSelfPermission(RecentPostsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();

        }
        else{
            //check for the internet connection
            try{
                // The call counter is updated only when the device is online. AddCall runs
                // asynchronously, so the call below starts without waiting for it.
                boolean connection = new ConnectionDetector(RecentPostsActivity.this).isInternetConnected();
                if(connection){
                    try{
                        new AddCall().execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){

            }

            // Dialing happens whether or not the call count could be sent.
            startActivity(callIntent);
        }
    }

    //Broadcast
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * The same receiver is registered once for each of the four actions. LocalBroadcastManager
     * delivers only broadcasts sent through it inside this process.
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
        // A single unregisterReceiver removes all four registrations made in onResume, so
        // notifications reach this screen only while it is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        Log.e( "TAG", "Unregister Broadcast" );
    }


    //dialog pop from the snackbar
    private void CallAlertDialogFromToast(final String phone_number) {


        //dialog pop from the centre
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The same confirmation dialog as CallAlertDialog, but for a number that came from a
        // notification rather than from a list row.
        builder.setTitle(getString(R.string.call) + " "+phone_number);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in the field so that a permission grant can retry this number.
                call_from_toast = true;
                global_phone_number = phone_number;
                CallFromToast(global_phone_number);
            }
        });

        // display dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Like Call, but it never starts AddCall, because a number from a notification has no row in
     * the list. The parameter has the same name as the field it was copied from.
     */
    private void CallFromToast(String global_phone_number) {

        //call a phone
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + global_phone_number));

        // Without CALL_PHONE, this only requests the permission; the call is not placed here.
        if (ActivityCompat.checkSelfPermission(RecentPostsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();

        }else{
            startActivity(callIntent);
        }
    }

    /**
     * Log tag for the permission methods, assigned in onCreate.
     */
    String TAG;
    /**
     * Upper-cased network country code, handed to each RecentPostsAdapter.
     */
    private String country_ISO;

    TextView textViewStatement;
    /**
     * Shared between the receiver, which sets it for each notification, and the snackbar click
     * listener, which compares it with the call string at click time.
     */
    String action_title;


    //The request code used in ActivityCompat.requestPermissions()
    //and returned in the Activity's onRequestPermissionsResult()
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * The last number the user chose to call from either dialog; the permission callback reuses
     * it.
     */
    String global_phone_number;
    /**
     * True when the last call was chosen from a notification snackbar rather than a list row.
     */
    private boolean call_from_toast = false;


    //permission for making phone calls
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};




    /**
     * If Android says a rationale should be shown, a snackbar explains the request, and its "okay"
     * button asks for the permission. Otherwise the permission is requested at once. Either way,
     * the answer arrives in onRequestPermissionsResult with REQUEST_CALL_PERMISSION.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(RecentPostsActivity.this, Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            // Anchored to the list view; the snackbar stays until the user acts on it or it is
            // dismissed.
            Snackbar.make(recyclerView,  R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.okay,  new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(RecentPostsActivity.this, PERMISSIONS_CONTACT,
                            REQUEST_CALL_PERMISSION);
                }
            }).show();

        } else {
            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    /**
     * Handles only REQUEST_CALL_PERMISSION and passes any other request code to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the value of REQUEST_CALL_PERMISSION that both request calls use.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // Received permission result for CALL_PHONE permission.
            Log.i(TAG, "Received response for contact permissions request.");
            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Call permission has been granted, the call can be made
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                // Retries through Call or CallFromToast, whichever asked, with the stored number;
                // Call again checks the permission, may start AddCall, and dials.
                if (call_from_toast) CallFromToast(global_phone_number);
                else Call(global_phone_number);
            } else {
                // On denial nothing else happens; the user has to tap call again.
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Downloads the recent-posts JSON and rebuilds the whole list from it on the UI thread.
     */
    public class LoadRecentPosts extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try{
                // A new OkHttpClient is created for each request; the form sends only type=json.
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "json")
                        .build();

                Request request_new = new Request.Builder().url(Urls.DEFAULT_SELECT_RECENT_HOUSE).post(requestBody).build();
                //handling response from server
                Response response = okHttpClient.newCall(request_new).execute();
                // Reads the whole body as text without checking the HTTP status. Any exception,
                // such as a network failure, leaves result null, and onPostExecute then skips
                // parsing.
                result =  response.body().string();

            }catch (Exception e){
                //do nothing
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner is hidden and the list shown whatever the outcome, including a null
            // result.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // data is never null at this point, so every fetch parses into the emptied list.
            if(data != null){
                data.clear();
                adapter_recent.notifyDataSetChanged();
            }

            if (s != null) {
                try {
                    // The body must be an object with a "result" array. If it is not valid JSON,
                    // or "result" is missing or not an array, a JSONException goes to the outer
                    // catch and nothing is displayed.
                    JSONObject jsonObject = new JSONObject(s);


                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    if (jsonArray != null) {

                        // With an empty array, neither the adapter nor the ViewTracker is
                        // replaced.
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each item has its own try, so a bad item, such as one whose
                                // house_id or user_id is not numeric, is skipped and the remaining
                                // items are still added.
                                try {

                                    // The defaults here are what a row shows for any key the
                                    // server omits or sends as JSON null.
                                    String house_id = "0";
                                    String rooms = "0";
                                    String water = "0";
                                    String latitude = "0";
                                    String longitude = "0";
                                    String distance = "0";
                                    String toilet = "0";
                                    String electricity = "0";
                                    String dinning_room = "0";
                                    String parking = "0";
                                    String rent = "0";
                                    String place_id = "0";
                                    String description = "Nan";
                                    String sitting_room = "0";
                                    String suggestion_location = "NULL";
                                    String gate = "0";
                                    String house_address = "NULL";
                                    String gid = "0";
                                    String sold = "0";
                                    String kitchen = "0";
                                    String region_name = "";
                                    String street_name = "";
                                    String no_of_views = "0";
                                    String phone_number = "";
                                    String data_calls = "0";
                                    String house_order_id = "0";
                                    String time_stamp = "0";
                                    String user_id = "0";
                                    String username = "";
                                    String image_id = "0";


                                    // getJSONObject throws if element i is not an object, and the
                                    // per-item catch then drops only that item.
                                    JSONObject explrObject = jsonArray.getJSONObject(i);
                                    HouseInformation houseInformation = new HouseInformation();


                                    // Each field is overwritten only when the key exists and is
                                    // not JSON null; otherwise the default stays.
                                    if(explrObject.has("rooms")){
                                        if(!explrObject.isNull("rooms"))
                                            rooms = explrObject.getString("rooms");
                                    }

                                    if(explrObject.has("electricity")){
                                        if(!explrObject.isNull("electricity"))
                                            electricity = explrObject.getString("electricity");
                                    }

                                    if(explrObject.has("water")){
                                        if(!explrObject.isNull("water"))
                                            water = explrObject.getString("water");
                                    }

                                    if(explrObject.has("latitude")){
                                        if(!explrObject.isNull("latitude"))
                                            latitude = explrObject.getString("latitude");
                                    }

                                    if(explrObject.has("longitude")){
                                        if(!explrObject.isNull("longitude"))
                                            longitude = explrObject.getString("longitude");
                                    }

                                    // As in the receiver, "sitting_room" fills the distance
                                    // variable; it is read again below for the sitting-room field.
                                    if(explrObject.has("sitting_room")){
                                        if(!explrObject.isNull("sitting_room"))
                                            distance = explrObject.getString("sitting_room");
                                    }

                                    if(explrObject.has("gate")){
                                        if(!explrObject.isNull("gate"))
                                            gate = explrObject.getString("gate");
                                    }

                                    if(explrObject.has("rent")){
                                        if(!explrObject.isNull("rent"))
                                            rent = explrObject.getString("rent");
                                    }

                                    if(explrObject.has("description")){
                                        if(!explrObject.isNull("description"))
                                            description = explrObject.getString("description");
                                    }

                                    if(explrObject.has("dinning_room")){
                                        if(!explrObject.isNull("dinning_room"))
                                            dinning_room = explrObject.getString("dinning_room");
                                    }

                                    if(explrObject.has("place_id")){
                                        if(!explrObject.isNull("place_id"))
                                            place_id = explrObject.getString("place_id");
                                    }

                                    if(explrObject.has("inside_toilet")){
                                        if(!explrObject.isNull("inside_toilet"))
                                            toilet = explrObject.getString("inside_toilet");
                                    }

                                    if(explrObject.has("parking")){
                                        if(!explrObject.isNull("parking"))
                                            parking = explrObject.getString("parking");
                                    }


                                    if(explrObject.has("suggestion_location")){
                                        if(!explrObject.isNull("suggestion_location"))
                                            suggestion_location = explrObject.getString("suggestion_location");
                                    }

                                    if(explrObject.has("sitting_room")){
                                        if(!explrObject.isNull("sitting_room"))
                                            sitting_room = explrObject.getString("sitting_room");
                                    }

                                    if(explrObject.has("house_id")){
                                        if(!explrObject.isNull("house_id"))
                                            house_id = explrObject.getString("house_id");
                                    }

                                    if(explrObject.has("house_address")){
                                        if(!explrObject.isNull("house_address"))
                                            house_address = explrObject.getString("house_address");
                                    }

                                    if(explrObject.has("gid")){
                                        if(!explrObject.isNull("gid"))
                                            gid = explrObject.getString("gid");
                                    }

                                    if(explrObject.has("sold")){
                                        if(!explrObject.isNull("sold"))
                                            sold = explrObject.getString("sold");
                                    }

                                    if(explrObject.has("kitchen")){
                                        if(!explrObject.isNull("kitchen"))
                                            kitchen = explrObject.getString("kitchen");
                                    }

                                    if(explrObject.has("region_name")){
                                        if(!explrObject.isNull("region_name"))
                                            region_name = explrObject.getString("region_name");
                                    }

                                    if(explrObject.has("street_name")){
                                        if(!explrObject.isNull("street_name"))
                                            street_name = explrObject.getString("street_name");
                                    }

                                    if(explrObject.has("no_of_views")){
                                        if(!explrObject.isNull("no_of_views"))
                                            no_of_views = explrObject.getString("no_of_views");
                                    }

                                    if(explrObject.has("phone_number")){
                                        if(!explrObject.isNull("phone_number"))
                                            phone_number = explrObject.getString("phone_number");
                                    }


                                    if(explrObject.has("house_order_id")){
                                        if(!explrObject.isNull("house_order_id"))
                                            house_order_id = explrObject.getString("house_order_id");
                                    }


                                    if(explrObject.has("time_added")){
                                        if(!explrObject.isNull("time_added"))
                                            time_stamp = explrObject.getString("time_added");
                                    }


                                    if(explrObject.has("username")){
                                        if(!explrObject.isNull("username"))
                                            username = explrObject.getString("username");
                                    }


                                    if(explrObject.has("user_id")){
                                        if(!explrObject.isNull("user_id"))
                                            user_id = explrObject.getString("user_id");
                                    }


                                    if(explrObject.has("image_id")){
                                        if(!explrObject.isNull("image_id"))
                                            image_id = explrObject.getString("image_id");
                                    }

                                    if(explrObject.has("calls")){
                                        if(!explrObject.isNull("calls"))
                                            data_calls = explrObject.getString("calls");
                                    }

                                    //set information from the server response
                                    houseInformation.setHouse_id(Integer.parseInt(house_id));
                                    // The setters copy the parsed or default strings onto the row
                                    // in the same order as the receiver's new-house branch.
                                    houseInformation.setWater(water);
                                    houseInformation.setLatitude(latitude);
                                    houseInformation.setLongitude(longitude);
                                    houseInformation.setDistance(distance);
                                    houseInformation.setToilet(toilet);
                                    houseInformation.setElectricity(electricity);
                                    houseInformation.setDinning_room(dinning_room);
                                    houseInformation.setParking(parking);
                                    // The server data does not supply a rent duration, so it is
                                    // always "0".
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
                                    houseInformation.setPhonenumber(phone_number);
                                    houseInformation.setHouse_order_id(house_order_id);
                                    houseInformation.setNo_of_calls(data_calls);
                                    houseInformation.setTime_stamp(time_stamp);
                                    houseInformation.setShare_to_customer(1);
                                    // Marks rows that came from the server, as opposed to pushed
                                    // rows, which set new_order to 1.
                                    houseInformation.setNew_order(0);
                                    houseInformation.setUsername(username);
                                    // Like house_id, user_id must be an integer string. "0" is the
                                    // default; a non-numeric value throws and the item is skipped.
                                    houseInformation.setUser_id(Integer.parseInt(user_id));
                                    houseInformation.setImage_id(image_id);
                                    houseInformation.setHouse_type(explrObject.has("house_type") && !explrObject.isNull("house_type") ? explrObject.getString("house_type") : "0");
                                    houseInformation.setHati(explrObject.has("hati") && !explrObject.isNull("hati") ? explrObject.getString("hati") : "0");
                                    houseInformation.setDocuments(explrObject.has("documents") && !explrObject.isNull("documents") ? explrObject.getString("documents") : "0");
                                    houseInformation.setSurveyed(explrObject.has("surveyed") && !explrObject.isNull("surveyed") ? explrObject.getString("surveyed") : "0");
                                    houseInformation.setPlot_number(explrObject.has("plot_number") && !explrObject.isNull("plot_number") ? explrObject.getString("plot_number") : "");
                                    houseInformation.setBlock_number(explrObject.has("block_number") && !explrObject.isNull("block_number") ? explrObject.getString("block_number") : "");
                                    houseInformation.setSquare_meter(explrObject.has("square_meter") && !explrObject.isNull("square_meter") ? explrObject.getString("square_meter") : "");
                                    houseInformation.setMore_description(explrObject.has("description") && !explrObject.isNull("description") ? explrObject.getString("description") : "");

                                    // Rows are appended in the order the server returned them.
                                    data.add(houseInformation);



                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            // A new adapter is built over the new list. The item-click listener
                            // has to be attached again because the adapter from onCreate is
                            // replaced, and the layout manager and animator are set again as well.
                            adapter_recent = new RecentPostsAdapter(RecentPostsActivity.this, data, country_ISO);
                            adapter_recent.notifyDataSetChanged();
                            adapter_recent.setCustomeOnItemClickListener(RecentPostsActivity.this);
                            recyclerView.setAdapter(adapter_recent);
                            recyclerView.setLayoutManager(new LinearLayoutManager(RecentPostsActivity.this));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());


                            //Initialize viewtracker And Start Tracking
                            if (viewTracker != null) viewTracker.stopTracking();
                            viewTracker =  new ViewTracker(recyclerView, data);
                            viewTracker.startTracking();

                        }


                    }

                } catch (JSONException e) {
                    //nothing
                }
            }
        }
    }

    //register a new call for the house on the server
    public class AddCall extends AsyncTask<Void, Void, String> {
        /**
         * Posts type=json together with global_house_id, which is read from the field when the
         * task runs, to the add-call URL. The body comes back as text, or null on any exception.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try{
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", global_house_id)
                        .build();

                Request request_new = new Request.Builder().url(Urls.DEFAULT_ADD_CALL_LIST).post(requestBody).build();
                //handling response from server
                Response response = okHttpClient.newCall(request_new).execute();
                result =  response.body().string();

            }catch (Exception e){
                //do nothing
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                // The try is there so that logging a null result cannot stop the handler.
                Log.e("result_call", s);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (s != null) {
                try {
                    // Expects "connection" as an integer string and "update_calls" as a string
                    // that Boolean.parseBoolean reads as true only for "true" in any case. A
                    // missing key or a bad number is swallowed, and the count stays as it was.
                    JSONObject jsonObject = new JSONObject(s);
                    int connection = Integer.parseInt(jsonObject.getString("connection"));
                    if (connection > 0) {
                        boolean update_call = Boolean.parseBoolean(jsonObject.getString("update_calls"));
                        if(update_call){
                            // Example: a row showing "4" calls becomes "5" when connection is
                            // above 0 and update_calls is "true".
                            // The row is found by the house id, so a broadcast insert in the
                            // meantime does not move it.
                            for (HouseInformation house : data) {
                                if (Integer.toString(house.getHouse_id()).equals(global_house_id)) {
                                    int callz = Integer.parseInt(house.getNo_of_calls());
                                    Log.e("Previous Call", Integer.toString(callz));
                                    house.setNo_of_calls(Integer.toString(callz+1));
                                    break;
                                }
                            }
                            adapter_recent.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    //nothing..
                }
            }

        }
    }

    /**
     * Turns the rows the tracker saw into house ids and sends them as one batch when the device is
     * online. Each TrackingData view id is parsed as an index into data. Example: view ids "0",
     * "2", "0" become the house ids of rows 0, 2 and 0, which dedupe to two ids. Only
     * NumberFormatException is caught.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (viewTracker != null) {
                //get tracking View
                List<TrackingData> trackingDataList = viewTracker.UpdateViewers();

                //let's loop through data
                for (TrackingData trackingData : trackingDataList) {
                    int menuIndex = Integer.parseInt(trackingData.getViewId());
                    // The index must still point to a row in data, so it relies on the list
                    // keeping the positions the tracker saw.
                    String house_id = Integer.toString(data.get(menuIndex).getHouse_id());
                    array_of_house_id.add(house_id);
                }

                //remove duplicates and log data
                Set<String> set = new HashSet<>();
                set.addAll(array_of_house_id);
                array_of_house_id.clear();
                array_of_house_id.addAll(set);
                // List.toString gives the bracketed, comma-and-space form that UpdateViewInArray
                // posts unchanged as house_array. Example: ids 12 and 7 become "[12, 7]", in
                // either order.
                Log.e("ArrayOfHouse_id", array_of_house_id.toString());


                //then update data to the server;

                    boolean connection = new ConnectionDetector(RecentPostsActivity.this).isInternetConnected();
                    // Without a connection the collected ids are not sent; they stay in the field.
                    if(connection){
                        try{
                            new UpdateViewInArray(RecentPostsActivity.this).execute();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    int count = 0;
    /**
     * Stays null until a dalali or order notification carries a phone number. The snackbar's call
     * button checks for null before opening the dialog.
     */
    String international_phone_number = null;
    /**
     * Filled in onDestroy and read on UpdateViewInArray's background thread after onDestroy has
     * returned.
     */
    ArrayList<String> array_of_house_id = new ArrayList<>();
    /**
     * The string form of the house id of the last call-button row; AddCall posts it, and it stays
     * "0" until a row is tapped.
     */
    private String global_house_id = "0";
    /**
     * Sends the collected house ids to the viewers-update URL, at most once per run.
     */
    public class UpdateViewInArray extends AsyncTask<Void, Void, String> {
        /**
         * Set to false by onCancelled and by both exits of the loop body. The while loop therefore
         * makes at most one request, and none if the task was cancelled before it started.
         */
        private boolean running = true;

        public UpdateViewInArray(Context context) {
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            while (running){
                try{
                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("house_array", array_of_house_id.toString())
                            .build();

                    Request request_new = new Request.Builder().url(Urls.UPDATE_VIEWERS_IN_ARRAY).post(requestBody).build();
                    //handling response from server
                    Response response = okHttpClient.newCall(request_new).execute();
                    // The body is read without checking the HTTP status; after that, running is
                    // cleared and the loop ends.
                    result =  response.body().string();

                    //no need to do other thing just stop the thread
                    running = false;

                }catch (Exception e){
                    //stop the loop on failure
                    running = false;
                }
            }


            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                // The try is there so that logging a null result cannot stop the handler.
                Log.e("array_result", s);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Going through toString lets "connection" be either a JSON number or a
                    // numeric string.
                    int connection = Integer.parseInt(jsonObject.get("connection").toString());
                    if (connection > 0) {
                        // "result" is read as text and parsed again as an array, so it may be
                        // either a JSON array or a string holding one. Any error, such as an empty
                        // array at index 0, falls into the catch below.
                        JSONArray array = new JSONArray(jsonObject.getString("result"));

                        JSONObject object = array.getJSONObject(0);
                        String image_id = object.getString("image_id");
                    }

                } catch (Exception e) {
                    //nothing..
                }
            }

        }
    }



    // A pushed house carries no type, papers or plot details; RecentPostsAdapter parses them.
    private static HouseInformation withDefaults(HouseInformation h) {
        if (h.getHouse_type() == null) h.setHouse_type("0");
        if (h.getHati() == null) h.setHati("0");
        if (h.getDocuments() == null) h.setDocuments("0");
        if (h.getSurveyed() == null) h.setSurveyed("0");
        if (h.getPlot_number() == null) h.setPlot_number("");
        if (h.getBlock_number() == null) h.setBlock_number("");
        if (h.getSquare_meter() == null) h.setSquare_meter("");
        if (h.getMore_description() == null) h.setMore_description("");
        return h;
    }
}
