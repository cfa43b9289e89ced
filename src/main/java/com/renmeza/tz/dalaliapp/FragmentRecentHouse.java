/*
 * Shows a list of recently posted houses fetched from a server, opens related screens or places a
 * call from each row, and reports calls and viewed houses back to the server. onCreate starts
 * LoadRecentPosts; its result replaces the empty adapter built in onCreateView and starts a
 * ViewTracker over the rows. A tap on a row's call button stores that row and house id, then a
 * confirmation dialog leads to Call, which checks CALL_PHONE, posts AddCall and dials. If the
 * permission is missing, it is requested and the stored number is redialed in
 * onRequestPermissionsResult. When the view is destroyed, getViewTracker turns tracked row
 * positions into house ids and UpdateViewInArray posts them. Shared fields such as
 * global_phone_number, call_from_toast, row_position, global_house_id and array_of_house_id carry
 * state between these steps, so each must be set before the step that reads it.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Serves as its own adapter click listener and permission-result callback; the
 * View.OnClickListener and long-click methods have empty bodies, so only onItemClick reacts to row
 * taps.
 */
public class FragmentRecentHouse extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    //Call permission request code
    private static final int REQUEST_CALL_PERMISSION = 1;
    //Call permission request variables
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    /**
     * Starts as an immutable empty list; onCreateView and each LoadRecentPosts result replace it
     * with a fresh ArrayList, and AddCall and getViewTracker index into it by row position, so it
     * must be the same list the current adapter was built on.
     */
    private List<HouseInformation> data = Collections.emptyList();
    /**
     * The instance made in onCreateView only ever shows an empty list; every non-empty load builds
     * a new adapter and sets it on the RecyclerView.
     */
    private RecentPostsAdapter adapter_recent;
    /**
     * Network country code read in onCreateView and uppercased, e.g. "tz" becomes "TZ", then
     * handed to every adapter instance this fragment creates.
     */
    private String country_ISO;

    TextView textViewStatement;
    /**
     * Visible from onCreateView until LoadRecentPosts reaches onPostExecute, while the
     * RecyclerView is hidden.
     */
    private ProgressBar recyclerProgressBar;

    /**
     * Set from the chosen row when a call is confirmed in CallAlertDialog; in this class it is
     * only logged afterwards.
     */
    private String global_house_order_id = "0";
    /**
     * Number last confirmed for dialing; kept in a field so onRequestPermissionsResult can redial
     * it after the user grants CALL_PHONE.
     */
    String global_phone_number;
    /** True when the last call was chosen from a notification snackbar rather than a list row. */
    private boolean call_from_toast = false;
    /**
     * Row index of the last call tap; AddCall reads data at this index after the server answers,
     * so it has to stay valid for the list that is current at that moment.
     */
    private int row_position = 0;
    String international_phone_number = null;

    int count = 0;
    /**
     * House id of the last call tap, as text, sent as house_id by AddCall; it stays "0" until a
     * call button has been tapped.
     */
    private String global_house_id = "0";
    /**
     * House ids gathered from tracked rows, made unique in getViewTracker and posted by
     * UpdateViewInArray; the list is cleared only after a non-null server reply, so ids from a
     * failed post are sent again with the next pass.
     */
    ArrayList<String> array_of_house_id = new ArrayList<>();
    /**
     * Null until the first non-empty load; getViewTracker sets it back to null after reading it,
     * so each loaded list's views are collected once.
     */
    ViewTracker viewTracker;

    String action_title;


    //Initialize views
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    String TAG;
    View view = null;

    public FragmentRecentHouse() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check if internet available or not
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        boolean checkInternet = cd.isInternetConnected();
        // The load is started here, before onCreateView runs; its onPostExecute uses
        // recyclerProgressBar and recyclerView, which are assigned in onCreateView, so it relies
        // on the view existing by the time the reply arrives.
        if (checkInternet) {

            //Execute recent posts async
            try {
                // execute runs doInBackground on AsyncTask's background executor and onPostExecute
                // back on the main thread.
                new LoadRecentPosts().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline no request is made, so nothing ever hides the progress bar that onCreateView
            // shows and the list stays empty.
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Set resource view for the particular fragment
        view = inflater.inflate(R.layout.fragment_recent_house, container, false);
        view.setBackgroundColor(Color.WHITE);

        //Views initialization
        textViewStatement = (TextView) view.findViewById(R.id.text_view_order);
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);


        //Get network iso code
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        country_ISO = tm.getNetworkCountryIso().toUpperCase();

        //Initialize adapter
        data = new ArrayList<>();
        // An adapter over an empty list is attached right away, so the RecyclerView has one before
        // LoadRecentPosts replaces it.
        adapter_recent = new RecentPostsAdapter(getActivity(), data, country_ISO);
        // Taps on a row's child views come back to onItemClick on this fragment; the listener is
        // tied to this adapter instance and is set again on every replacement.
        adapter_recent.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_recent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Make progress bar visible
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the progress bar
        // shows; onPostExecute swaps the two.
        recyclerView.setVisibility(View.INVISIBLE);

        return view;

    }//End of on create view

    /**
     * No view in this fragment registers this listener in the shown code; row clicks arrive
     * through onItemClick instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Dispatches on the id of the tapped child view; position indexes the list handed in by the
     * adapter, which shadows the data field inside this method, while data_plot and
     * nearData_position are not read.
     */
    @Override
    public void onItemClick(View view, int position, final List<HouseInformation> data, List<PlotInformation> data_plot, int nearData_position) {

        switch (view.getId()) {

            // The photo area and the profile image both open PreviewHousePhotoActivity with
            // identical house_id and image_id extras.
            case R.id.ivLayout1:

                Intent intent = new Intent(getActivity(), PreviewHousePhotoActivity.class);
                Bundle extras = new Bundle();
                // The numeric house id travels as text, e.g. house id 42 is put as "42".
                extras.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                extras.putString("image_id", data.get(position).getImage_id());
                intent.putExtras(extras);
                startActivity(intent);
                break;

            case R.id.ivProfile:

                Intent intent_view_house_pic = new Intent(getActivity(), PreviewHousePhotoActivity.class);
                Bundle extras_view_house_pic = new Bundle();
                extras_view_house_pic.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                extras_view_house_pic.putString("image_id", data.get(position).getImage_id());
                intent_view_house_pic.putExtras(extras_view_house_pic);
                startActivity(intent_view_house_pic);
                break;

            case R.id.text_view_house_address:

                Intent intent_address = new Intent(getActivity(), ExploreActivity.class);
                Bundle extras_for_address = new Bundle();
                // The label joins region and street with a comma, e.g. region "A" and street "B"
                // give "A, B"; each explore case pairs an explore_code with its own key: "3" with
                // explore_address, "1" with explore_price and "2" with explore_room.
                extras_for_address.putString("explore_item", data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name());
                extras_for_address.putString("explore_address", data.get(position).getStreet_name());
                extras_for_address.putString("explore_code", "3");
                intent_address.putExtras(extras_for_address);
                startActivity(intent_address);
                break;

            case R.id.price:

                Intent intent_price = new Intent(getActivity(), ExploreActivity.class);
                Bundle extras_for_price = new Bundle();
                // The rent text serves both as the displayed item and as the explore_price value.
                extras_for_price.putString("explore_item", data.get(position).getRent());
                extras_for_price.putString("explore_price", data.get(position).getRent());
                extras_for_price.putString("explore_code", "1");
                intent_price.putExtras(extras_for_price);
                startActivity(intent_price);
                break;

            case R.id.username_txtView:

                Intent intent_view_bio = new Intent(getActivity(), BioActivity.class);
                Bundle extras_bio = new Bundle();
                // The poster's user id, converted from int to text, goes to BioActivity together
                // with the name, phone number and the row's street.
                extras_bio.putString("user_id", Integer.toString(data.get(position).getUser_id()));
                extras_bio.putString("username", data.get(position).getUsername());
                extras_bio.putString("phone_number", data.get(position).getPhonenumber());
                extras_bio.putString("dalali_location", data.get(position).getStreet_name());
                intent_view_bio.putExtras(extras_bio);
                startActivity(intent_view_bio);
                break;

            case R.id.more_dots_icons:

                // ShareListDialog receives the activity, the row position and the whole list, and
                // is shown through the activity's fragment manager under the tag "shareDialog".
                ShareListDialog shareListDialog = new ShareListDialog();
                shareListDialog.setContext(getActivity(), position,data);
                shareListDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;

            case R.id.call:

                //Update row position
                row_position = position;
                // row_position and global_house_id are stored before the dialog opens because
                // AddCall, which runs only after the call is confirmed, reads both fields rather
                // than taking arguments.
                global_house_id = Integer.toString(data.get(position).getHouse_id());

                //Show the call confirmation dialog
                CallAlertDialog(data.get(position));
                break;

            case R.id.room:

                Intent intent_room = new Intent(getActivity(), ExploreActivity.class);
                Bundle extras_for_room = new Bundle();
                // The label is the fixed prefix plus the rooms text, e.g. rooms "3" gives "Vyumba
                // 3".
                extras_for_room.putString("explore_item", "Vyumba " + data.get(position).getRooms());
                extras_for_room.putString("explore_room", data.get(position).getRooms());
                extras_for_room.putString("explore_code", "2");
                intent_room.putExtras(extras_for_room);
                startActivity(intent_room);
                break;

        }

    }

    /**
     * Long presses on rows have no effect.
     */
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> information, int nearData_position) {

    }

    /**
     * Async Start
     */

    //Load Recent Posts ASync start
    public class LoadRecentPosts extends AsyncTask<Void, Void, String> {

        /**
         * Posts type=json to the recent-house endpoint and returns the body text; any exception,
         * such as a network failure, is swallowed and yields null, which onPostExecute treats as
         * no data.
         */
        @Override
        protected String doInBackground(Void... voids) {

            String stringResponse = null;
            try {

                // A new OkHttpClient is built for this single request.
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .build();
                Request request = new Request.Builder().url(Urls.DEFAULT_SELECT_RECENT_HOUSE).post(formBody).build();
                Response response = client.newCall(request).execute();

                // HTTP status is not checked, so an error page still comes back as text and only
                // fails later when parsed as JSON.
                stringResponse = response.body().string();

            } catch (Exception ex) {
            }
            return stringResponse;
        }

        /**
         * Runs on the main thread: shows the list, parses the "result" array into HouseInformation
         * rows, then swaps in a new adapter and a new ViewTracker.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //Show Response in Log
            try {
                // Logging is wrapped in a try so that a null reply, which Log.e does not accept as
                // a message, cannot stop the method before the null check below.
                Log.e("result_house", s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Get responses and set adapter data
            recyclerProgressBar.setVisibility(View.GONE);
            // The progress bar is hidden and the list shown whatever the outcome, so a failed or
            // empty load ends as an empty visible list.
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh list on every load; the adapter currently attached still holds its own older
            // list, so new rows only appear once the new adapter is set below.
            data = new ArrayList<>();

            //Check is the response is not Null
            if (s != null) {
                try {
                    //Parse the response
                    JSONObject jsonObject = new JSONObject(s);
                    // getJSONArray throws when "result" is missing or not an array; the outer
                    // catch then ends the method with no rows added and no adapter change.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // An empty array skips the adapter swap and the ViewTracker setup, so
                    // viewTracker keeps whatever it held before.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Per-row try: a row that fails anywhere below is skipped and the loop
                            // continues with the next one.
                            try {

                                JSONObject nearPlaceObject = jsonArray.getJSONObject(i);
                                HouseInformation nearPlaceConstructor = new HouseInformation();

                                //Get data from json object
                                String rooms = "0";
                                // Every field follows one pattern: start from a default and
                                // overwrite only when the key exists and is not JSON null, e.g.
                                // {"rooms": null} or a missing key both keep "0".
                                if (nearPlaceObject.has("rooms")) {
                                    if (!nearPlaceObject.isNull("rooms")) {

                                        rooms = nearPlaceObject.getString("rooms");
                                    } else {
                                        rooms = "0";
                                    }
                                }
                                String electricity = "0";
                                if (nearPlaceObject.has("electricity")) {
                                    if (!nearPlaceObject.isNull("electricity")) {

                                        electricity = nearPlaceObject.getString("electricity");
                                    }
                                }
                                String water = "0";
                                if (nearPlaceObject.has("water")) {
                                    if (!nearPlaceObject.isNull("water")) {

                                        water = nearPlaceObject.getString("water");
                                    }
                                }
                                String latitude = "0";
                                if (nearPlaceObject.has("latitude")) {
                                    if (!nearPlaceObject.isNull("latitude")) {

                                        latitude = nearPlaceObject.getString("latitude");
                                    }
                                }
                                String longitude = "0";
                                if (nearPlaceObject.has("longitude")) {
                                    if (!nearPlaceObject.isNull("longitude")) {

                                        longitude = nearPlaceObject.getString("longitude");
                                    }
                                }
                                // distance is filled from the sitting_room key, which is read a
                                // second time further down into sitting_room.
                                String distance = "0";
                                if (nearPlaceObject.has("sitting_room")) {
                                    if (!nearPlaceObject.isNull("sitting_room")) {

                                        distance = nearPlaceObject.getString("sitting_room");
                                    }
                                }
                                // The variable toilet holds the gate key and is passed to setGate;
                                // gate, below, holds the inside_toilet key and is passed to
                                // setToilet.
                                String toilet = "0";
                                if (nearPlaceObject.has("gate")) {
                                    if (!nearPlaceObject.isNull("gate")) {

                                        toilet = nearPlaceObject.getString("gate");
                                    }
                                }
                                String rent = "0";
                                if (nearPlaceObject.has("rent")) {
                                    if (!nearPlaceObject.isNull("rent")) {

                                        rent = nearPlaceObject.getString("rent");
                                    }
                                }
                                // Defaults to "Nan" when absent; the same key is read again into
                                // more_description, which defaults to an empty string instead.
                                String description = "Nan";
                                if (nearPlaceObject.has("description")) {
                                    if (!nearPlaceObject.isNull("description")) {

                                        description = nearPlaceObject.getString("description");
                                    }
                                }
                                String dinning_room = "0";
                                if (nearPlaceObject.has("dinning_room")) {
                                    if (!nearPlaceObject.isNull("dinning_room")) {

                                        dinning_room = nearPlaceObject.getString("dinning_room");
                                    }
                                }
                                String place_id = "0";
                                if (nearPlaceObject.has("place_id")) {
                                    if (!nearPlaceObject.isNull("place_id")) {

                                        place_id = nearPlaceObject.getString("place_id");
                                    }
                                }
                                String gate = "0";
                                if (nearPlaceObject.has("inside_toilet")) {
                                    if (!nearPlaceObject.isNull("inside_toilet")) {

                                        gate = nearPlaceObject.getString("inside_toilet");
                                    }
                                }
                                // ivProfile holds the parking key and is passed to setParking.
                                String ivProfile = "0";
                                if (nearPlaceObject.has("parking")) {
                                    if (!nearPlaceObject.isNull("parking")) {

                                        ivProfile = nearPlaceObject.getString("parking");
                                    }
                                }
                                // The default is the four-letter text "NULL", not a Java null, and
                                // the same holds for house_address below.
                                String suggestion_location = "NULL";
                                if (nearPlaceObject.has("suggestion_location")) {
                                    if (!nearPlaceObject.isNull("suggestion_location")) {
                                        suggestion_location = nearPlaceObject.getString("suggestion_location");
                                    }
                                }
                                String sitting_room = "0";
                                if (nearPlaceObject.has("sitting_room")) {
                                    if (!nearPlaceObject.isNull("sitting_room")) {

                                        sitting_room = nearPlaceObject.getString("sitting_room");
                                    }
                                }
                                String house_id = "0";
                                if (nearPlaceObject.has("house_id")) {
                                    if (!nearPlaceObject.isNull("house_id")) {

                                        house_id = nearPlaceObject.getString("house_id");
                                    }
                                }
                                String house_address = "NULL";
                                if (nearPlaceObject.has("house_address")) {
                                    if (!nearPlaceObject.isNull("house_address")) {

                                        house_address = nearPlaceObject.getString("house_address");
                                    }
                                }
                                String gid = "0";
                                if (nearPlaceObject.has("gid")) {
                                    if (!nearPlaceObject.isNull("gid")) {

                                        gid = nearPlaceObject.getString("gid");
                                    }
                                }
                                String sold = "0";
                                if (nearPlaceObject.has("sold")) {
                                    if (!nearPlaceObject.isNull("sold")) {

                                        sold = nearPlaceObject.getString("sold");
                                    }
                                }
                                String kitchen = "0";
                                if (nearPlaceObject.has("kitchen")) {
                                    if (!nearPlaceObject.isNull("kitchen")) {

                                        kitchen = nearPlaceObject.getString("kitchen");
                                    }
                                }
                                // Region and street default to empty text, so the address label
                                // built in onItemClick for a row with only street "B" becomes ",
                                // B".
                                String region_name = "";
                                if (nearPlaceObject.has("region_name")) {
                                    if (!nearPlaceObject.isNull("region_name")) {

                                        region_name = nearPlaceObject.getString("region_name");
                                    }
                                }
                                String street_name = "";
                                if (nearPlaceObject.has("street_name")) {
                                    if (!nearPlaceObject.isNull("street_name")) {

                                        street_name = nearPlaceObject.getString("street_name");
                                    }
                                }
                                // The no_of_views key is stored through setNo_of_viwers.
                                String no_of_viwers = "0";
                                if (nearPlaceObject.has("no_of_views")) {
                                    if (!nearPlaceObject.isNull("no_of_views")) {

                                        no_of_viwers = nearPlaceObject.getString("no_of_views");
                                    }
                                }
                                // Used unchanged as the number CallAlertDialog shows and Call
                                // dials.
                                String phonenumber = "";
                                if (nearPlaceObject.has("phone_number")) {
                                    if (!nearPlaceObject.isNull("phone_number")) {

                                        phonenumber = nearPlaceObject.getString("phone_number");
                                    }
                                }
                                // Becomes global_house_order_id when a call from this row is
                                // confirmed.
                                String house_order_id = "0";
                                if (nearPlaceObject.has("house_order_id")) {
                                    if (!nearPlaceObject.isNull("house_order_id")) {

                                        house_order_id = nearPlaceObject.getString("house_order_id");
                                    }
                                }

                                // The time_added value is stored as text, without conversion.
                                String time_stamp = "0";
                                if (nearPlaceObject.has("time_added")) {
                                    if (!nearPlaceObject.isNull("time_added")) {

                                        time_stamp = nearPlaceObject.getString("time_added");
                                    }
                                }
                                String username = "";
                                if (nearPlaceObject.has("username")) {
                                    if (!nearPlaceObject.isNull("username")) {

                                        username = nearPlaceObject.getString("username");
                                    }
                                }

                                String user_id = "0";
                                if (nearPlaceObject.has("user_id")) {
                                    if (!nearPlaceObject.isNull("user_id")) {

                                        user_id = nearPlaceObject.getString("user_id");
                                    }
                                }
                                String image_id = "0";
                                if (nearPlaceObject.has("image_id")) {
                                    if (!nearPlaceObject.isNull("image_id")) {

                                        image_id = nearPlaceObject.getString("image_id");
                                    }
                                }
                                // Kept as text here; AddCall later runs Integer.parseInt on it for
                                // the tapped row.
                                String calls = "0";
                                if (nearPlaceObject.has("calls")) {
                                    if (!nearPlaceObject.isNull("calls")) {

                                        calls = nearPlaceObject.getString("calls");
                                    }
                                }
                                String house_type = "0";
                                if (nearPlaceObject.has("house_type")) {
                                    if (!nearPlaceObject.isNull("house_type")) {

                                        house_type = nearPlaceObject.getString("house_type");
                                    }
                                }
                                String hati = "0";
                                if (nearPlaceObject.has("hati")) {
                                    if (!nearPlaceObject.isNull("hati")) {

                                        hati = nearPlaceObject.getString("hati");
                                    }
                                }
                                String documents = "0";
                                if (nearPlaceObject.has("documents")) {
                                    if (!nearPlaceObject.isNull("documents")) {

                                        documents = nearPlaceObject.getString("documents");
                                    }
                                }
                                String surveyed = "0";
                                if (nearPlaceObject.has("surveyed")) {
                                    if (!nearPlaceObject.isNull("surveyed")) {

                                        surveyed = nearPlaceObject.getString("surveyed");
                                    }
                                }

                                String plot_number = "";
                                if (nearPlaceObject.has("plot_number")) {
                                    if (!nearPlaceObject.isNull("plot_number")) {

                                        plot_number = nearPlaceObject.getString("plot_number");
                                    }
                                }
                                String block_number = "";
                                if (nearPlaceObject.has("block_number")) {
                                    if (!nearPlaceObject.isNull("block_number")) {

                                        block_number = nearPlaceObject.getString("block_number");
                                    }
                                }
                                String square_meter = "";
                                if (nearPlaceObject.has("square_meter")) {
                                    if (!nearPlaceObject.isNull("square_meter")) {

                                        square_meter = nearPlaceObject.getString("square_meter");
                                    }
                                }
                                String more_description = "";
                                if (nearPlaceObject.has("description")) {
                                    if (!nearPlaceObject.isNull("description")) {

                                        more_description = nearPlaceObject.getString("description");
                                    }
                                }

                                //Add data to the model
                                nearPlaceConstructor.setHouse_id(Integer.parseInt(house_id));
                                // The house_id parse just above throws for text that is not a
                                // whole number, which drops the row through the per-row catch; the
                                // default "0" parses to 0.
                                nearPlaceConstructor.setWater(water);
                                nearPlaceConstructor.setLatitude(latitude);
                                nearPlaceConstructor.setLongitude(longitude);
                                nearPlaceConstructor.setDistance(distance);
                                nearPlaceConstructor.setToilet(gate);
                                nearPlaceConstructor.setElectricity(electricity);
                                nearPlaceConstructor.setDinning_room(dinning_room);
                                nearPlaceConstructor.setParking(ivProfile);
                                // The rent duration is fixed to "0" for every row instead of being
                                // read from the reply.
                                nearPlaceConstructor.setRent_duration("0");
                                nearPlaceConstructor.setRent(rent);
                                nearPlaceConstructor.setPlace_id(place_id);
                                nearPlaceConstructor.setRooms(rooms);
                                nearPlaceConstructor.setDescription(description);
                                nearPlaceConstructor.setSitting_room(sitting_room);
                                nearPlaceConstructor.setSuggestion_location(suggestion_location);
                                nearPlaceConstructor.setGate(toilet);
                                nearPlaceConstructor.setHouse_address(house_address);
                                nearPlaceConstructor.setGid(gid);
                                nearPlaceConstructor.setSold(sold);
                                nearPlaceConstructor.setKitchen(kitchen);
                                nearPlaceConstructor.setRegion_name(region_name);
                                nearPlaceConstructor.setStreet_name(street_name);
                                nearPlaceConstructor.setNo_of_viwers(no_of_viwers);
                                nearPlaceConstructor.setPhonenumber(phonenumber);
                                nearPlaceConstructor.setHouse_order_id(house_order_id);
                                nearPlaceConstructor.setNo_of_calls(calls);
                                nearPlaceConstructor.setTime_stamp(time_stamp);
                                //Post details
                                nearPlaceConstructor.setShare_to_customer(1);
                                // Every row of this list is marked with share_to_customer 1 and
                                // new_order 0.
                                nearPlaceConstructor.setNew_order(0);
                                //Dalali details
                                nearPlaceConstructor.setUsername(username);
                                // Same parse rule as house_id: e.g. user_id "12a" throws and skips
                                // the row, while a missing user_id becomes 0.
                                nearPlaceConstructor.setUser_id(Integer.parseInt(user_id));
                                nearPlaceConstructor.setImage_id(image_id);
                                //House details
                                nearPlaceConstructor.setHouse_type(house_type);
                                nearPlaceConstructor.setHati(hati);
                                nearPlaceConstructor.setDocuments(documents);
                                nearPlaceConstructor.setSurveyed(surveyed);
                                nearPlaceConstructor.setPlot_number(plot_number);
                                nearPlaceConstructor.setBlock_number(block_number);
                                nearPlaceConstructor.setSquare_meter(square_meter);
                                nearPlaceConstructor.setMore_description(more_description);

                                //Add models to lists
                                data.add(nearPlaceConstructor);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }//End of looping

                        //Initialize adapter
                        adapter_recent = new RecentPostsAdapter(getActivity(), data, country_ISO);
                        adapter_recent.notifyDataSetChanged();
                        // The listener belongs to the adapter instance, so it has to be set again
                        // on each new adapter or row taps would stop reaching onItemClick.
                        adapter_recent.setCustomeOnItemClickListener(FragmentRecentHouse.this);
                        recyclerView.setAdapter(adapter_recent);
                        // The layout manager and item animator are replaced together with the
                        // adapter on every load.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        //Start to track view
                        if (viewTracker != null) viewTracker.stopTracking();
                        // The previous tracker is stopped before a new one is created over the
                        // same RecyclerView and this load's list, so only one tracker observes the
                        // rows at a time.
                        viewTracker = new ViewTracker(recyclerView, data);
                        viewTracker.startTracking();

                    }

                } catch (JSONException e) {
                }
            }
        }
    }
    //Load Recent Posts ASync End


    //Add call Async Start
    public class AddCall extends AsyncTask<Void, Void, String> {

        /**
         * Posts the current global_house_id to the add-call endpoint; the field is read when this
         * runs, so it reports whichever house was tapped last, and any failure returns null.
         */
        @Override
        protected String doInBackground(Void... voids) {

            String stringResponse = null;
            try {

                OkHttpClient client = new OkHttpClient();

                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", global_house_id)
                        .build();
                Request request = new Request.Builder().url(Urls.DEFAULT_ADD_CALL_LIST).post(formBody).build();

                Response response = client.newCall(request).execute();

                stringResponse = response.body().string();

            } catch (Exception ex) {
            }
            return stringResponse;
        }


        /**
         * Expects "connection" and "update_calls"; when connection parses above 0 and update_calls
         * parses to true, it reads the call count of row row_position and logs it, e.g.
         * {"connection":"1","update_calls":"true"} with a row count of "5" logs 5.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //Show Response in Log
            try {
                // Same guard as in LoadRecentPosts: a null reply would otherwise stop the method
                // at the log call.
                Log.e("result_call", s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Check the call update response
            if (s != null) {
                try {
                    //Parse the response
                    JSONObject jsonObject = new JSONObject(s);
                    String connection = jsonObject.getString("connection");
                    String update_calls = jsonObject.getString("update_calls");

                    if (Integer.parseInt(connection) > 0) {
                        // Boolean.parseBoolean ignores case and gives false for anything other
                        // than "true", e.g. "TRUE" passes while "yes" or "1" skip the block.
                        if (Boolean.parseBoolean(update_calls)) {
                            int max_calls = Integer.parseInt(data.get(row_position).getNo_of_calls());
                            // Converting through a string and back leaves the value unchanged, so
                            // current_call always equals max_calls.
                            int current_call = Integer.parseInt(Integer.toString(max_calls));

                            Log.e("Previous Call", Integer.toString(current_call));
                        }

                    }

                } catch (Exception e) {
                }
            }
        }
    }
    //Add call Async Ends

    /**
     * Async Ends
     */


    //Call listing dialog
    private void CallAlertDialog(final HouseInformation data) {

        // The parameter is a single row and shadows the fragment's data list inside this method.
        String phone_number = data.getPhonenumber();

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity());

        //Show the number etc here
        builder.setTitle(getString(R.string.call) + " " + phone_number);
        //Set negative button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; row_position and global_house_id keep the values set
            // by the tap.
            @Override
            public void onClick(DialogInterface dialog, int i) {
                //Do nothing
            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {


                // The order id is stored and logged but does not take part in the call below.
                global_house_order_id = data.getHouse_order_id();
                Log.e("global_house_order_id", global_house_order_id);

                //Retrieve user_id
                CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(getActivity());
                // A CacheLandLordHouse is built from the activity only to log its user id.
                Log.e("User_d", cacheLandLordHouse.getUser_id());

                //Update global data of the phone number
                global_phone_number = data.getPhonenumber();
                //Place the call
                call_from_toast = false;
                // call_from_toast is cleared first so that, if the permission prompt interrupts,
                // onRequestPermissionsResult retries through Call, which reports to the server,
                // rather than through CallFromToast.
                Call(global_phone_number);
            }
        });

        builder.create().show();

    }//End of call listing

    //Call confirmation dialog for a given number
    private void CallAlertDialogFromToast(final String phone_number) {

        // A confirmation for a bare number that has no row behind it, so row_position and
        // global_house_id are left untouched.
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity());

        //Show the number etc here
        builder.setTitle(getString(R.string.call) + " " + phone_number);
        //Set negative button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                //Do nothing
            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                //Update global data of the phone number
                call_from_toast = true;
                // call_from_toast is set so that a retry after a granted permission goes back
                // through CallFromToast.
                global_phone_number = phone_number;
                // CallFromToast builds the same tel: intent and permission check as Call, but on
                // success it only starts the dial and never posts AddCall.
                CallFromToast(global_phone_number);


            }
        });

        builder.create().show();

    }//End of call confirmation dialog

    //Place a call and report it to the server
    private void Call(String phone_number) {

        //Trigger an intent to call
        Intent intent = new Intent(Intent.ACTION_CALL);
        //Parse pnone number
        intent.setData(Uri.parse("tel:" + phone_number));
        //Check for permissions
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //Permission denied ask for permission
            requestContactsPermissions();

        } else {
            //Check if internet available or not
            try {
                // Reached only with CALL_PHONE granted: the server report is tried only when
                // online, and the dial intent starts afterwards either way, since both steps sit
                // inside try blocks whose exceptions are caught.
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                // The intent is ACTION_CALL with data "tel:" plus the raw number, e.g. number
                // "123" gives tel:123.
                boolean checkInternet = cd.isInternetConnected();
                if (checkInternet) {

                    //Send call details to server
                    try {
                        // AddCall runs in the background while the dialer opens, and reads
                        // global_house_id and row_position when it actually runs.
                        new AddCall().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            //Start intent
            startActivity(intent);
        }
    }

    //Call from dialog only
    private void CallFromToast(String phone_number) {
        //Trigger an intent ti call
        Intent intent = new Intent(Intent.ACTION_CALL);
        //Parse pnone number
        intent.setData(Uri.parse("tel:" + phone_number));
        //Check for permissions
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //Permission denied ask for permission
            requestContactsPermissions();

        } else {
            //Start intent
            startActivity(intent);
        }
    }

    //Call permission
    private void requestContactsPermissions() {
        // True when the user has declined CALL_PHONE before without choosing never to be asked
        // again; then an indefinite snackbar anchored on recyclerView explains the need first,
        // otherwise the request goes straight out.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(recyclerView, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        // Fragment.requestPermissions sends the answer to this fragment's
                        // onRequestPermissionsResult with REQUEST_CALL_PERMISSION.
                        @Override
                        public void onClick(View view) {

                            //Send request
                            requestPermissions(PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();

        } else {

            // Call permission has not been granted yet. Request it directly.
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    //Permission request
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Check if there is a request to grant the CALL_PHONE permission
        if (requestCode == REQUEST_CALL_PERMISSION) {

            // When PermissionUtil.verifyPermissions accepts grantResults, the number stored before
            // the prompt is redialed through the path chosen by call_from_toast; otherwise the
            // call is dropped.
            Log.i(TAG, "Received response for contact permissions request.");

            // Check if the permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission has been granted.
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                //Retry the call
                if (call_from_toast) CallFromToast(global_phone_number);
                else Call(global_phone_number);


            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * The fragment is still attached here, so getViewTracker can use getActivity for its
     * connection check and for starting UpdateViewInArray.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //View tracker
        //Get visible views
        getViewTracker();
    }

    //GetViewTracker
    private void getViewTracker() {
        // Only NumberFormatException is caught here; it comes from a view id that is not a number,
        // and ids added before it stay in array_of_house_id.
        try {
            if(viewTracker != null){

                // Each returned entry's view id is treated as a row position in the current data
                // list.
                List<TrackingData> trackingDatas = viewTracker.UpdateViewers();
                //Get ids and parse them to the array
                for (TrackingData trackingData: trackingDatas) {

                    String view_id = trackingData.getViewId();
                    int position = Integer.parseInt(view_id);
                    // E.g. view id "2" reads data.get(2), and if that row's house id is 57 the
                    // text "57" is added.
                    int house_id = data.get(position).getHouse_id();

                    //Add ids to an array
                    array_of_house_id.add(Integer.toString(house_id));
                }
                // Its views are now in array_of_house_id; the next load starts a new tracker.
                viewTracker = null;

                //Remove duplicate data
                Set<String> set = new HashSet<>();
                // Passing through a HashSet removes repeats but not in a fixed order, e.g. ["57",
                // "12", "57"] becomes two ids that may post as [12, 57] or [57, 12].
                set.addAll(array_of_house_id);
                array_of_house_id.clear();
                array_of_house_id.addAll(set);

                Log.e("ArrayOfHouse_id", array_of_house_id.toString());
                //Check if internet connection available
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                boolean checkInternet = cd.isInternetConnected();
                // Offline the ids simply remain in array_of_house_id and go out with the next pass
                // that finds a connection.
                if (checkInternet) {

                    //Update the number of viewers in an array
                    try {
                        // The context argument is not kept by the constructor.
                        new UpdateViewInArray(getActivity()).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /*
     * Update an array of the houses with number of viewers.
     */
    public class UpdateViewInArray extends AsyncTask<Void, Void, String> {

        /**
         * Loop flag; every path through the loop body sets it to false, so the request is made at
         * most once, and onCancelled clears it as well.
         */
        private boolean running = true;

        public UpdateViewInArray(Context context) {
        }

        @Override
        protected void onCancelled() {

            //Execution will be cancelled by this value
            running = false;

        }

        /**
         * Posts array_of_house_id as its toString text under house_array, e.g. "[12, 57]"; the
         * list is read on the background thread at the moment this runs.
         */
        @Override
        protected String doInBackground(Void... voids) {

            String stringResponse = null;
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("house_array", array_of_house_id.toString())
                            .build();
                    Request request = new Request.Builder().url(Urls.UPDATE_VIEWERS_IN_ARRAY).post(formBody).build();

                    Response response = client.newCall(request).execute();

                    stringResponse = response.body().string();
                    running = false;

                } catch (Exception ex) {
                    //If something happen then end the running so as not to repeat the loop
                    running = false;
                }

            }
            return stringResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Any non-null reply clears array_of_house_id before parsing, whatever the reply says; a
         * null reply keeps the ids so the next pass sends them again.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //Show Response in Log
            try {
                // Same guard as the other tasks: a null reply cannot stop the method at the log
                // call.
                Log.e("array_view_house", s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Check the response
            if (s != null) {
                // These ids are reported now, so the next pass sends only newer ones.
                array_of_house_id.clear();
                try {
                    //Parse the response
                    JSONObject jsonObject = new JSONObject(s);
                    // Reading with get().toString() lets connection arrive either as a JSON number
                    // or as text such as "1".
                    int connection = Integer.parseInt(jsonObject.get("connection").toString());

                    if (connection > 0) {

                        // "result" is fetched as a string and parsed again, so it has to be JSON
                        // array text; an empty array makes getJSONObject(0) throw, which the catch
                        // below swallows.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                        JSONObject jsonObject_response = jsonArray.getJSONObject(0);
                        // The image_id value is read and discarded; a missing key only ends in the
                        // empty catch.
                        jsonObject_response.getString("image_id");
                    }

                } catch (Exception e) {
                }//End of catch
            }
        }
    }

}//End of class
