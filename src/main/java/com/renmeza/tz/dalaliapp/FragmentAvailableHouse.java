/*
 * Shows a landlord's houses in a list fetched from a server, and lets each row open photo upload,
 * exploration, sharing or deletion. onCreate reads the user id from a cache and starts
 * downloadUserHouses. Its onPostExecute turns the JSON array into HouseInformation objects and
 * builds a fresh AdapterHouse on the views that onCreateView looked up. Row clicks come back
 * through onItemClick. For a delete, the position and house id go into fields, a confirmation
 * dialog is shown, and then DeletePost copies those fields, removes the row at once and shows a
 * toast if the server reply is not a success. The refresh icon runs the download again.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's row click listener (onItemClick) and as the plain click listener for the
 * refresh icon (onClick). Both routes start the AsyncTasks below, which write to the views and
 * fields held here.
 */
public class FragmentAvailableHouse extends Fragment implements CustomeOnItemClickListener, View.OnClickListener {

    /**
     * Starts as an immutable empty list. Each finished download replaces it with a new ArrayList,
     * so rows from an earlier load are never mixed into a new one.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every non-empty download. DeletePost uses whichever instance is current, so a
     * delete must come after at least one non-empty load has attached an adapter.
     */
    private AdapterHouse adapterHouses;
    private FloatingActionButton float_button;
    private String username;
    private ProgressBar recyclerProgressBar;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;
    /**
     * Upper-cased network country code, set in onCreateView and handed to each new AdapterHouse.
     */
    private String country_ISO;

    /**
     * Stays "0" until onCreate overwrites it with the cached id. Both tasks send this value as the
     * user_id form field.
     */
    private String user_id = "0";
    /**
     * Set by the add_tenant row click just before the confirmation dialog. DeletePost copies it
     * when the task is constructed.
     */
    private String house_id = "0";
    private String sold = "0";
    /**
     * Set to "2" by the Yes button or "1" by the No button, then copied into DeletePost as the
     * status form field.
     */
    private String DELETE_STATUS = "0";

    private View view = null;

    Spinner spinner_service;
    /**
     * Adapter row index of the house picked for deletion. DeletePost.onPreExecute removes the row
     * at this index from the adapter.
     */
    private int adapter_position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id has to be read before the download starts, because doInBackground reads the
        // user_id field on a worker thread.
        CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(getActivity());
        user_id = cacheLandLordHouse.getUser_id();


        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        // The load starts here, before onCreateView. The task's onPostExecute uses views assigned
        // in onCreateView, so the reply is expected to arrive after the view exists.
        if (connectionDetector.isInternetConnected()) {
            try {
                new downloadUserHouses().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field as well as returned.
        view = inflater.inflate(R.layout.fragment_holder, container, false);
        view.setBackgroundColor(Color.WHITE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        float_button = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        linearLayoutToast = (LinearLayout) view.findViewById(R.id.linear_token);
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);

        // The list spinner is shown by default to match the load that onCreate started when the
        // device is online.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }
        // The fragment itself handles the refresh icon, through onClick below.
        imageViewRefresh.setOnClickListener(this);
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
        // getNetworkCountryIso returns a lower-case ISO code such as "ke", so this stores "KE". An
        // empty code stays empty.
        country_ISO = manager.getNetworkCountryIso().toUpperCase();
        return view;
    }

    @Override
    public void onItemClick(View p_View, int p_Position, List<HouseInformation> ourHouseInformation, List<PlotInformation> ourPlotInformation, int viewId) {

        // Dispatches on the id of the tapped child view inside the row. p_Position indexes the
        // list the adapter passes in, not the data field directly.
        switch (p_View.getId()) {
            case R.id.add_tenant:
                // The position and house id must be stored before the dialog opens, because the
                // dialog buttons start DeletePost and that task reads these fields when it is
                // created.
                adapter_position = p_Position;
                house_id = Integer.toString(ourHouseInformation.get(p_Position).getHouse_id());
                ShowConfirmationDialog();
                break;
            case R.id.ivLayout1:
                // The photo screen gets the house id as a decimal string under "house_id". For
                // example, id 42 is sent as "42".
                Intent myIntent = new Intent(getActivity(), UploadHousePhotoActivity.class);
                Bundle myData = new Bundle();
                myData.putString("house_id", Integer.toString(ourHouseInformation.get(p_Position).getHouse_id()));
                myIntent.putExtras(myData);
                startActivity(myIntent);
                break;
            case R.id.ivProfile:
                // Same as the ivLayout1 case: tapping the profile image also opens photo upload
                // for this house.
                Intent myIntent2 = new Intent(getActivity(), UploadHousePhotoActivity.class);
                Bundle myData2 = new Bundle();
                myData2.putString("house_id", Integer.toString(ourHouseInformation.get(p_Position).getHouse_id()));
                myIntent2.putExtras(myData2);
                startActivity(myIntent2);
                break;
            case R.id.text_view_location_address:

                Intent exploreIntent = new Intent(getActivity(), ExploreActivity.class);
                Bundle exploreData = new Bundle();
                // The label joins region and street with a comma. For example, region "Arusha" and
                // street "Njiro" give "Arusha, Njiro". The street alone goes under
                // explore_address.
                exploreData.putString("explore_item", ourHouseInformation.get(p_Position).getRegion_name() + ", " + ourHouseInformation.get(p_Position).getStreet_name());
                exploreData.putString("explore_address", ourHouseInformation.get(p_Position).getStreet_name());
                // Each explore branch sends its own explore_code together with a matching extra
                // key: explore_address, explore_price or explore_room.
                exploreData.putString("explore_code", "3");
                exploreIntent.putExtras(exploreData);
                startActivity(exploreIntent);

                break;
            case R.id.price:
                Intent exploreIntent2 = new Intent(getActivity(), ExploreActivity.class);
                Bundle exploreData2 = new Bundle();
                // The rent string from the house is used both as the label and as the
                // explore_price value.
                exploreData2.putString("explore_item", ourHouseInformation.get(p_Position).getRent());
                exploreData2.putString("explore_price", ourHouseInformation.get(p_Position).getRent());
                exploreData2.putString("explore_code", "1");
                exploreIntent2.putExtras(exploreData2);
                startActivity(exploreIntent2);
                break;
            case R.id.room:
                Intent exploreIntent3 = new Intent(getActivity(), ExploreActivity.class);
                Bundle exploreData3 = new Bundle();
                // The label is the literal prefix "Vyumba " followed by the rooms string. For
                // example, rooms "3" gives "Vyumba 3". The raw rooms string goes under
                // explore_room.
                exploreData3.putString("explore_item", "Vyumba " + ourHouseInformation.get(p_Position).getRooms());
                exploreData3.putString("explore_room", ourHouseInformation.get(p_Position).getRooms());
                exploreData3.putString("explore_code", "2");
                exploreIntent3.putExtras(exploreData3);
                startActivity(exploreIntent3);
                break;
            case R.id.more_dots_icons:
                ShareListDialog dialogFragment = new ShareListDialog();
                // The dialog gets the row position and the adapter's list, so it can read the
                // chosen house itself.
                dialogFragment.setContext(getActivity(), p_Position, ourHouseInformation);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
        }

    }

    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> data, int viewId) {

    }

    /**
     * Both buttons delete the house. They differ only in the status value sent to the server ("2"
     * for Yes, "1" for No). Closing the dialog any other way starts no task.
     */
    private void ShowConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.ondoa_y));

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The status must be set before DeletePost is constructed, because the task copies
                // DELETE_STATUS in its field initializer.
                DELETE_STATUS = "2";
                new DeletePost().execute();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                DELETE_STATUS = "1";
                new DeletePost().execute();
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Handles only the refresh icon. Any other view id falls through the switch and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if (connectionDetector.isInternetConnected()) {
                    // The list is hidden and the spinner shown while reloading.
                    // downloadUserHouses.onPostExecute reverses both whatever the outcome.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);

                    try {
                        new downloadUserHouses().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline, the current list and empty-state layout are left as they are and
                    // only a toast is shown.
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Fetches all houses for user_id with one form POST and rebuilds the list from the JSON array
     * it returns. A null result stands for any network or read failure.
     */
    public class downloadUserHouses extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            OkHttpClient okHttpClient = null;
            String response = null;


            try {
                okHttpClient = new OkHttpClient();
                // Form fields: type=json and the user id copied from the fragment field at the
                // time the background thread runs.
                FormBody formBody = new FormBody.Builder().add("type", "json").add("user_id", user_id).build();
                Request request = new Request.Builder().url(Urls.DEFAULT_SELECT_USER_HOUSES_URL).post(formBody).build();
                Response r = okHttpClient.newCall(request).execute();
                // Any exception, such as no connection, an HTTP failure or a body that cannot be
                // read, is swallowed, and response stays null.
                response = r.body().string();
            } catch (Exception l) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                // Logging is inside a try block, so a failure to log a null response cannot stop
                // the view updates below.
                Log.e("result_profile_house", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The spinner is hidden and the list shown before parsing, so every branch below ends
            // with the spinner gone.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The list is replaced before parsing, so the adapter built below holds only this
            // reply's houses.
            data = new ArrayList<>();

            HouseInformation houseInformation;
            if (response != null) {

                // This layout is hidden only after a non-null reply. Each failure branch below
                // makes it visible again.
                linearLayoutToast.setVisibility(View.INVISIBLE);
                try {
                    // A reply that is not a JSON array throws JSONException here and shows the
                    // empty-state layout. Any adapter from an earlier load stays attached.
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array shows the "nothing here" layout and detaches the old adapter,
                    // if there was one, from the RecyclerView.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The try is per element, so a malformed house is skipped and the rest
                            // still load. For example, a house_id of "abc" makes parseInt throw,
                            // and only that house is dropped.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                houseInformation = new HouseInformation();

                                // Each field keeps this default when its key is missing or JSON
                                // null. For example, {"rooms":null} leaves rooms as "0".
                                String rooms = "0";
                                String electricity = "0";
                                String water = "0";
                                String latitude = "0";
                                String longitude = "0";
                                String parking = "0";
                                String dinning_room = "0";
                                String rent = "0";
                                String description = "Nan";
                                String place_id = "0";
                                String inside_toilet = "0";
                                String rent_duration = "0";
                                String gate = "0";
                                String suggestion_location = "NULL";
                                String sitting_room = "0";
                                String distance = "0";

                                String gid = "0";
                                String sold = "0";
                                String no_of_calls = "0";

                                String kitchen = "0";
                                String house_address = "NULL";
                                String region_name = "";
                                String street_name = "";
                                String no_of_views = "0";
                                String image_id = "0";
                                String house_id = "0";

                                String house_type = "0";
                                String hati = "0";
                                String documents = "0";
                                String square_meter = "";
                                String plot_number = "";
                                String block_number = "";
                                String surveyed = "0";
                                String time_added = "0";
                                String more_description = "";

                                // Every lookup below follows the same rule. A present, non-null
                                // value replaces the default, and getString turns numbers into
                                // text, so 3 becomes "3".
                                if (jsonObject.has("rooms")) {
                                    if (!jsonObject.isNull("rooms")) {
                                        rooms = jsonObject.getString("rooms");
                                    }
                                }
                                if (jsonObject.has("electricity")) {
                                    if (!jsonObject.isNull("electricity")) {
                                        electricity = jsonObject.getString("electricity");
                                    }
                                }
                                if (jsonObject.has("water")) {
                                    if (!jsonObject.isNull("water")) {
                                        water = jsonObject.getString("water");
                                    }
                                }
                                if (jsonObject.has("latitude")) {
                                    if (!jsonObject.isNull("latitude")) {
                                        latitude = jsonObject.getString("latitude");
                                    }
                                }
                                if (jsonObject.has("longitude")) {
                                    if (!jsonObject.isNull("longitude")) {
                                        longitude = jsonObject.getString("longitude");
                                    }
                                }
                                if (jsonObject.has("distance")) {
                                    if (!jsonObject.isNull("distance")) {
                                        distance = jsonObject.getString("distance");
                                    }
                                }

                                if (jsonObject.has("gate")) {
                                    if (!jsonObject.isNull("gate")) {
                                        gate = jsonObject.getString("gate");
                                    }
                                }
                                if (jsonObject.has("rent")) {
                                    if (!jsonObject.isNull("rent")) {
                                        rent = jsonObject.getString("rent");
                                    }
                                }
                                if (jsonObject.has("description")) {
                                    if (!jsonObject.isNull("description")) {
                                        description = jsonObject.getString("description");
                                    }
                                }

                                if (jsonObject.has("dinning_room")) {
                                    if (!jsonObject.isNull("dinning_room")) {
                                        dinning_room = jsonObject.getString("dinning_room");
                                    }
                                }
                                if (jsonObject.has("place_id")) {
                                    if (!jsonObject.isNull("place_id")) {
                                        place_id = jsonObject.getString("place_id");
                                    }
                                }

                                if (jsonObject.has("inside_toilet")) {
                                    if (!jsonObject.isNull("inside_toilet")) {
                                        inside_toilet = jsonObject.getString("inside_toilet");
                                    }
                                }

                                if (jsonObject.has("parking")) {
                                    if (!jsonObject.isNull("parking")) {
                                        parking = jsonObject.getString("parking");
                                    }
                                }


                                if (jsonObject.has("suggestion_location")) {
                                    if (!jsonObject.isNull("suggestion_location")) {
                                        suggestion_location = jsonObject.getString("suggestion_location");
                                    }
                                }

                                if (jsonObject.has("sitting_room")) {
                                    if (!jsonObject.isNull("sitting_room")) {
                                        sitting_room = jsonObject.getString("sitting_room");
                                    }
                                }

                                if (jsonObject.has("house_id")) {
                                    if (!jsonObject.isNull("house_id")) {
                                        house_id = jsonObject.getString("house_id");
                                    }
                                }

                                if (jsonObject.has("house_address")) {
                                    if (!jsonObject.isNull("house_address")) {
                                        house_address = jsonObject.getString("house_address");
                                    }
                                }

                                if (jsonObject.has("gid")) {
                                    if (!jsonObject.isNull("gid")) {
                                        gid = jsonObject.getString("gid");
                                    }
                                }

                                if (jsonObject.has("sold")) {
                                    if (!jsonObject.isNull("sold")) {
                                        sold = jsonObject.getString("sold");
                                    }
                                }
                                if (jsonObject.has("kitchen")) {
                                    if (!jsonObject.isNull("kitchen")) {
                                        kitchen = jsonObject.getString("kitchen");
                                    }
                                }

                                if (jsonObject.has("region_name")) {
                                    if (!jsonObject.isNull("region_name")) {
                                        region_name = jsonObject.getString("region_name");
                                    }
                                }

                                if (jsonObject.has("street_name")) {
                                    if (!jsonObject.isNull("street_name")) {
                                        street_name = jsonObject.getString("street_name");
                                    }
                                }

                                if (jsonObject.has("no_of_views")) {
                                    if (!jsonObject.isNull("no_of_views")) {
                                        no_of_views = jsonObject.getString("no_of_views");
                                    }
                                }


                                if (jsonObject.has("image_id")) {
                                    if (!jsonObject.isNull("image_id")) {
                                        image_id = jsonObject.getString("image_id");
                                    }
                                }

                                if (jsonObject.has("house_type")) {
                                    if (!jsonObject.isNull("house_type")) {
                                        house_type = jsonObject.getString("house_type");
                                    }
                                }

                                if (jsonObject.has("hati")) {
                                    if (!jsonObject.isNull("hati")) {
                                        hati = jsonObject.getString("hati");
                                    }
                                }
                                if (jsonObject.has("documents")) {
                                    if (!jsonObject.isNull("documents")) {
                                        documents = jsonObject.getString("documents");
                                    }
                                }

                                if (jsonObject.has("surveyed")) {
                                    if (!jsonObject.isNull("surveyed")) {
                                        surveyed = jsonObject.getString("surveyed");
                                    }
                                }

                                if (jsonObject.has("plot_number")) {
                                    if (!jsonObject.isNull("plot_number")) {
                                        plot_number = jsonObject.getString("plot_number");
                                    }
                                }

                                if (jsonObject.has("block_number")) {
                                    if (!jsonObject.isNull("block_number")) {
                                        block_number = jsonObject.getString("block_number");
                                    }
                                }

                                if (jsonObject.has("square_meter")) {
                                    if (!jsonObject.isNull("square_meter")) {
                                        square_meter = jsonObject.getString("square_meter");
                                    }
                                }


                                if (jsonObject.has("time_added")) {
                                    if (!jsonObject.isNull("time_added")) {
                                        time_added = jsonObject.getString("time_added");
                                    }
                                }

                                // The same "description" key is read again into more_description.
                                // A house with no description ends with description "Nan" and
                                // more_description "".
                                if (jsonObject.has("description")) {
                                    if (!jsonObject.isNull("description")) {
                                        more_description = jsonObject.getString("description");
                                    }
                                }


                                // house_id must parse as an int. With the key absent it stays "0"
                                // and the house gets id 0.
                                houseInformation.setHouse_id(Integer.parseInt(house_id));
                                houseInformation.setWater(water);
                                houseInformation.setLatitude(latitude);
                                houseInformation.setLongitude(longitude);
                                houseInformation.setDistance(distance);
                                houseInformation.setToilet(inside_toilet);
                                houseInformation.setElectricity(electricity);
                                houseInformation.setDinning_room(dinning_room);
                                houseInformation.setParking(parking);
                                // Rent duration, number of calls and the share flag are fixed
                                // values here, not read from the reply.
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
                                houseInformation.setImage_id(image_id);
                                houseInformation.setShare_to_customer(1);


                                houseInformation.setHouse_type(house_type);
                                houseInformation.setHati(hati);
                                houseInformation.setDocuments(documents);
                                houseInformation.setSurveyed(surveyed);
                                houseInformation.setPlot_number(plot_number);
                                houseInformation.setBlock_number(block_number);
                                houseInformation.setSquare_meter(square_meter);
                                houseInformation.setTime_stamp(time_added);
                                houseInformation.setNo_of_calls("0");
                                houseInformation.setMore_description(more_description);


                                // Only houses that reached this line without an exception are
                                // shown. A reply where every element fails still attaches an empty
                                // adapter instead of showing the empty-state layout.
                                data.add(houseInformation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is made on each load and given the fragment as its click
                        // listener, so row clicks reach onItemClick with this load's list.
                        adapterHouses = new AdapterHouse(getActivity(), data, country_ISO);
                        adapterHouses.setCustomeOnItemClickListener(FragmentAvailableHouse.this);
                        adapterHouses.notifyDataSetChanged();
                        recyclerView.setAdapter(adapterHouses);
                        // A new LinearLayoutManager and item animator are set on every load,
                        // replacing the ones from the previous load.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        recyclerView.setAdapter(null);
                        linearLayoutToast.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }

            } else {
                // A null response means the request or read failed in doInBackground.
                linearLayoutToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes one house. The row is removed from the adapter before the POST is sent, and on
     * failure the row is not put back; only a retry toast is shown.
     */
    public class DeletePost extends AsyncTask<Void, Void, String> {

        /**
         * Field initializers run when the task is constructed on the main thread, so later changes
         * to the fragment fields do not affect a task already created.
         */
        private final String postHouseId = house_id;
        private final String postStatus = DELETE_STATUS;
        private final String postUserId = user_id;

        @Override
        protected void onPreExecute() {

            // Removes the row immediately, using the position stored by the add_tenant click. This
            // needs adapterHouses to be non-null, which holds whenever that click came from an
            // attached adapter.
            adapterHouses.delete(adapter_position);
            adapterHouses.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            OkHttpClient okHttpClient = null;
            String result = null;
            try {

                okHttpClient = new OkHttpClient();
                // house_id, DELETE_STATUS and user_id are copied from the fragment's fields when the
                // task is created, not when the background thread runs.
                FormBody formBody = new FormBody.Builder().add("type", "json").add("house_id", postHouseId).add("status", postStatus).add("user_id", postUserId).build();
                Request request = new Request.Builder().url(Urls.DEFAULT_DELETE_POST_URL).post(formBody).build();
                Response response = okHttpClient.newCall(request).execute();
                // Any exception leaves result null. onPostExecute then fails to build a JSONObject
                // and shows the retry toast.
                result = response.body().string();

            } catch (Exception ee) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Logging is wrapped so a null result cannot break out before the reply is checked
                // below.
                Log.e("Response_delete", result);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            try {
                // A null or non-object result throws here and goes to the catch block, which shows
                // the retry toast.
                JSONObject jsonObject = new JSONObject(result);
                // The post_deleted count is checked only when "connection" is non-zero. A zero
                // count or less shows the retry toast. Parse failures and a null result also
                // show the retry toast.
                if (Integer.parseInt(jsonObject.get("connection").toString()) != 0) {

                    // For example, {"connection":1,"post_deleted":0} shows the toast,
                    // {"connection":1,"post_deleted":1} shows nothing, and {"connection":0} is not
                    // checked further. Reading connection with get().toString() accepts it either
                    // as a JSON number or as a string.
                    if (Integer.parseInt(jsonObject.getString("post_deleted")) <= 0) {
                        Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Every failure ends here, including a missing key or a non-numeric value. The row
                // removed in onPreExecute stays removed.
                Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
