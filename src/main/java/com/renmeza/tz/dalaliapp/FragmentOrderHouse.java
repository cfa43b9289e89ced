/*
 * Shows the house orders fetched from a server in a RecyclerView, and lets the user open, share or
 * phone each one. onCreate starts LoadUsersOrders when a connection exists, and onCreateView
 * builds an empty list behind a spinner; the refresh icon runs the same task again. The task's
 * onPostExecute parses the JSON "result" array into HouseInformation objects, stores them in the
 * shared data list and binds a fresh adapter. The call control opens a confirmation dialog that
 * saves the order id and phone number in fields, then dials with ACTION_CALL while AddCall reports
 * the call and, on success, raises that order's call count in data. When CALL_PHONE is not yet
 * granted, the dial waits for the permission result handler, which reads the same saved fields to
 * post AddCall and place the call.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so that adapter row clicks, the refresh icon's click and
 * runtime permission results all arrive at this fragment and share its fields.
 */
public class FragmentOrderHouse extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    RecyclerView recyclerView;
    /**
     * Starts as an immutable empty list and is replaced by a new ArrayList in onCreateView and on
     * every LoadUsersOrders result. AddCall later searches whatever list is current, so the rows
     * it can update are those of the most recent load.
     */
    private List<HouseInformation> data = Collections.emptyList();
    /**
     * Replaced on every load; AddCall calls notifyDataSetChanged on whichever adapter is current
     * at the time its result arrives.
     */
    private AdapterOrderHouseDalali adapter_orders;

    /**
     * Set in the confirm dialog before dialing, and read again by onRequestPermissionsResult to
     * place the deferred call once CALL_PHONE is granted.
     */
    String global_phone_number;
    /**
     * Holds the order id of the most recently confirmed call. AddCall posts it to the server, so
     * it must be assigned before AddCall is executed, as the positive button of CallAlertDialog
     * does.
     */
    private String global_house_order_id = "0";

    LinearLayout linearLayout;
    /**
     * Uppercased network country code, filled in onCreateView and handed to every adapter this
     * fragment builds.
     */
    private String country_ISO;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    int count = 0;
    private ProgressBar recyclerProgressBar;
    private ImageView imageViewRefresh;
    private LinearLayout linearLayoutToast;
    View view = null;

    String TAG;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise this fragment's own request.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;

    /**
     * Holds the single permission requested before dialing; it is passed as the array argument of
     * requestPermissions.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The load starts here, before onCreateView has run, so the views the task touches may not
        // exist yet when it finishes; onPostExecute checks for that.
        super.onCreate(savedInstanceState);

        //Check connection
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isInternetConnected();
        // Without a connection only a short toast is shown; onCreateView then makes the same check
        // to hide the spinner and show the notice layout.
        if (isInternetPresent) {
            try {
                // execute runs doInBackground on a worker thread and onPostExecute back on the
                // main thread, so this call returns at once.
                new LoadUsersOrders().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_orders, container, false);
        view.setBackgroundColor(Color.WHITE);

        recyclerProgressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyler_view);
        linearLayout = view.findViewById(R.id.linearLayout);
        linearLayoutToast = view.findViewById(R.id.linear_token);

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code is uppercased before use, so a value such as "tz" reaches the
        // adapter as "TZ".
        country_ISO = tm.getNetworkCountryIso().toUpperCase();

        // A fresh mutable list gives the first adapter zero rows, so nothing appears until a load
        // result replaces it.
        data = new ArrayList<>();
        adapter_orders = new AdapterOrderHouseDalali(getActivity(), data, country_ISO);
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Spinner shown and list hidden until LoadUsersOrders.onPostExecute swaps them back.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }

        imageViewRefresh = view.findViewById(R.id.image_view_refresh);
        // The fragment itself is the listener; onClick dispatches on the view id.
        imageViewRefresh.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(View view, int position, List<HouseInformation> list,List<PlotInformation> plotList, int flag) {
        // The id of the clicked child view inside the row picks the action; clicks on views with
        // any other id fall through and do nothing.
        switch (view.getId()) {
            case R.id.idLinear:
                Intent intent = new Intent(getActivity(), ReplyHouseOrderPageActivity.class);
                // The row's HouseInformation travels as the extra "object" for
                // ReplyHouseOrderPageActivity to read.
                intent.putExtra("object", list.get(position));
                startActivity(intent);
                break;
            case R.id.more_dots_icons:
                ShareListOrderHouseDialog dialog = new ShareListOrderHouseDialog();
                // The dialog receives the whole list plus the position rather than a single item,
                // and is shown through the activity's fragment manager under the tag
                // "shareDialog".
                dialog.setContext(getActivity(), position, list);
                dialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
            case R.id.call:
                // Opens the confirm dialog first; nothing is dialed until the user accepts it.
                CallAlertDialog(list.get(position));
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> list, int flag) {

    }

    @Override
    public void onClick(View v) {
        // Only the refresh icon is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                Boolean isInternetPresent = cd.isInternetConnected();
                if (isInternetPresent) {
                    // Before reloading, the list is hidden, the spinner shown and the notice
                    // layout hidden, so the user sees a loading state until onPostExecute runs.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try {
                        new LoadUsersOrders().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a connection the current rows stay on screen and only a toast
                    // appears.
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Downloads the order list with a form POST and rebuilds the list and adapter from the JSON
     * reply on the main thread.
     */
    public class LoadUsersOrders extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if any step throws, such as a network failure; onPostExecute treats null
            // as "no data" and shows the notice layout.
            String result = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // The only form field is type=json; no user id is sent with this request.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_SELECT_USER_ORDERS)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // The HTTP status is not checked, so any body the server returns is passed on; a
                // body that is not JSON fails in the parse below and shows the notice layout.
                result = response.body().string();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String dalali_result) {
            super.onPostExecute(dalali_result);
            // The task can outlive the fragment's view or its activity; returning here avoids
            // touching views that were never created or have already been destroyed.
            if (getView() == null || getActivity() == null) {
                return;
            }
            try {
                // Any exception from logging is caught so that logging can never stop the list
                // from being rebuilt.
                Log.e("result", dalali_result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The result has arrived, so the spinner hides and the list shows whether or not the
            // parse succeeds.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            // The old rows are discarded before parsing; if this result turns out empty or
            // invalid, the list is left empty rather than keeping the earlier load.
            data = new ArrayList<>();
            adapter_orders = new AdapterOrderHouseDalali(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(FragmentOrderHouse.this);
            recyclerView.setAdapter(adapter_orders);
            // A null result means doInBackground failed, and goes to the else branch that shows
            // the notice layout.
            if (dalali_result != null) {
                linearLayoutToast.setVisibility(View.INVISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(dalali_result);
                    // getJSONArray throws JSONException when "result" is missing or is not an
                    // array, which lands in the catch that shows the notice layout.
                    JSONArray json_info = jsonObject.getJSONArray("result");
                    // An empty array skips the loop and shows the notice layout, just as a failed
                    // load does.
                    if (json_info != null && json_info.length() > 0) {
                        for (int i = 0; i < json_info.length(); i++) {
                            // Defaults are declared inside the loop, so each item starts from
                            // fresh values and nothing carries over from the item before it.
                            String dis_str = "0";
                            String lati = "0";
                            String longi = "0";
                            String electricity = "0";
                            String water = "0";
                            String rooms = "0";
                            String sittingrooms = "0";
                            String Dinningrooms = "0";
                            String gate = "0";
                            String rent = "0";
                            String toilet = "0";
                            String parking = "0";
                            String description = "Nan";
                            String placeid = "0";
                            String suggestion_location = "NULL";
                            String house_address = "NULL";
                            String gid = "0";
                            String sold = "0";
                            String kitchen = "0";
                            String regionName = "";
                            String streetName = "";
                            String views = "0";
                            String phonenumber = "";
                            String house_order_id = "0";
                            String no_of_calls = "0";
                            String time_added = "0";
                            String house_type = "0";
                            String order_number = "0";
                            String order_price = "Nil";
                            String total_replys = "0";
                            String street_id = "0";
                            String user_id = "0";
                            String dalali_id = "0";
                            String client_id = "0";
                            String token = "0";
                            String look = "0";
                            try {
                                // Each item has its own try, so an item that is not an object or
                                // whose id will not parse is logged and skipped while the rest
                                // still load.
                                JSONObject jsonObject1 = json_info.getJSONObject(i);
                                HouseInformation information = new HouseInformation();

                                // Every field below follows this pattern: a key that is missing
                                // and a key whose value is JSON null both keep the default, and
                                // getString turns numbers into text, so 3 becomes "3".
                                if (jsonObject1.has("rooms")) {
                                    if (!jsonObject1.isNull("rooms")) {
                                        rooms = jsonObject1.getString("rooms");
                                    }
                                }
                                if (jsonObject1.has("electricity")) {
                                    if (!jsonObject1.isNull("electricity")) {
                                        electricity = jsonObject1.getString("electricity");
                                    }
                                }
                                if (jsonObject1.has("water")) {
                                    if (!jsonObject1.isNull("water")) {
                                        water = jsonObject1.getString("water");
                                    }
                                }
                                if (jsonObject1.has("latitude")) {
                                    if (!jsonObject1.isNull("latitude")) {
                                        lati = jsonObject1.getString("latitude");
                                    }
                                }
                                if (jsonObject1.has("longitude")) {
                                    if (!jsonObject1.isNull("longitude")) {
                                        longi = jsonObject1.getString("longitude");
                                    }
                                }
                                if (jsonObject1.has("sitting_room")) {
                                    if (!jsonObject1.isNull("sitting_room")) {
                                        dis_str = jsonObject1.getString("sitting_room");
                                    }
                                }

                                if (jsonObject1.has("gate")) {
                                    if (!jsonObject1.isNull("gate")) {
                                        gate = jsonObject1.getString("gate");
                                    }
                                }
                                if (jsonObject1.has("rent")) {
                                    if (!jsonObject1.isNull("rent")) {
                                        rent = jsonObject1.getString("rent");
                                    }
                                }
                                if (jsonObject1.has("description")) {
                                    if (!jsonObject1.isNull("description")) {
                                        description = jsonObject1.getString("description");
                                    }
                                }
                                if (jsonObject1.has("dinning_room")) {
                                    if (!jsonObject1.isNull("dinning_room")) {
                                        Dinningrooms = jsonObject1.getString("dinning_room");
                                    }
                                }
                                if (jsonObject1.has("place_id")) {
                                    if (!jsonObject1.isNull("place_id")) {
                                        placeid = jsonObject1.getString("place_id");
                                    }
                                }

                                if (jsonObject1.has("inside_toilet")) {
                                    if (!jsonObject1.isNull("inside_toilet")) {
                                        toilet = jsonObject1.getString("inside_toilet");
                                    }
                                }
                                if (jsonObject1.has("parking")) {
                                    if (!jsonObject1.isNull("parking")) {
                                        parking = jsonObject1.getString("parking");
                                    }
                                }

                                if (jsonObject1.has("suggestion_location")) {
                                    if (!jsonObject1.isNull("suggestion_location")) {
                                        suggestion_location = jsonObject1.getString("suggestion_location");
                                    }
                                }
                                if (jsonObject1.has("sitting_room")) {
                                    if (!jsonObject1.isNull("sitting_room")) {
                                        sittingrooms = jsonObject1.getString("sitting_room");
                                    }
                                }

                                // The server's house_id is kept as text here and converted to an
                                // int when the object is filled in.
                                if (jsonObject1.has("house_id")) {
                                    if (!jsonObject1.isNull("house_id")) {
                                        dalali_id = jsonObject1.getString("house_id");
                                    }
                                }

                                if (jsonObject1.has("house_address")) {
                                    if (!jsonObject1.isNull("house_address")) {
                                        house_address = jsonObject1.getString("house_address");
                                    }
                                }

                                if (jsonObject1.has("gid")) {
                                    if (!jsonObject1.isNull("gid")) {
                                        gid = jsonObject1.getString("gid");
                                    }
                                }

                                if (jsonObject1.has("sold")) {
                                    if (!jsonObject1.isNull("sold")) {
                                        sold = jsonObject1.getString("sold");
                                    }
                                }

                                if (jsonObject1.has("kitchen")) {
                                    if (!jsonObject1.isNull("kitchen")) {
                                        kitchen = jsonObject1.getString("kitchen");
                                    }
                                }


                                if (jsonObject1.has("region_name")) {
                                    if (!jsonObject1.isNull("region_name")) {
                                        regionName = jsonObject1.getString("region_name");
                                    }
                                }

                                if (jsonObject1.has("street_name")) {
                                    if (!jsonObject1.isNull("street_name")) {
                                        streetName = jsonObject1.getString("street_name");
                                    }
                                }

                                if (jsonObject1.has("no_of_views")) {
                                    if (!jsonObject1.isNull("no_of_views")) {
                                        views = jsonObject1.getString("no_of_views");
                                    }
                                }

                                if (jsonObject1.has("phone_number")) {
                                    if (!jsonObject1.isNull("phone_number")) {
                                        phonenumber = jsonObject1.getString("phone_number");
                                    }
                                }

                                if (jsonObject1.has("house_order_id")) {
                                    if (!jsonObject1.isNull("house_order_id")) {
                                        house_order_id = jsonObject1.getString("house_order_id");
                                    }
                                }

                                if (jsonObject1.has("no_of_calls")) {
                                    if (!jsonObject1.isNull("no_of_calls")) {
                                        no_of_calls = jsonObject1.getString("no_of_calls");
                                    }
                                }

                                if (jsonObject1.has("time_added")) {
                                    if (!jsonObject1.isNull("time_added")) {
                                        time_added = jsonObject1.getString("time_added");
                                    }
                                }

                                if (jsonObject1.has("house_type")) {
                                    if (!jsonObject1.isNull("house_type")) {
                                        house_type = jsonObject1.getString("house_type");
                                    }
                                }

                                if (jsonObject1.has("order_number")) {
                                    if (!jsonObject1.isNull("order_number")) {
                                        order_number = jsonObject1.getString("order_number");
                                    }
                                }

                                if (jsonObject1.has("street_id")) {
                                    if (!jsonObject1.isNull("street_id")) {
                                        street_id = jsonObject1.getString("street_id");
                                    }
                                }

                                if (jsonObject1.has("user_id")) {
                                    if (!jsonObject1.isNull("user_id")) {
                                        user_id = jsonObject1.getString("user_id");
                                    }
                                }

                                if (jsonObject1.has("client_id")) {
                                    if (!jsonObject1.isNull("client_id")) {
                                        client_id = jsonObject1.getString("client_id");
                                    }
                                }

                                // The server key meter_luku is stored in the variable look and
                                // passed to setLook.
                                if (jsonObject1.has("meter_luku")) {
                                    if (!jsonObject1.isNull("meter_luku")) {
                                        look = jsonObject1.getString("meter_luku");
                                    }
                                }

                                if (jsonObject1.has("token")) {
                                    if (!jsonObject1.isNull("token")) {
                                        token = jsonObject1.getString("token");
                                    }
                                }

                                // house_order_price falls back to "Nil" when absent, unlike most
                                // numeric fields, which fall back to "0".
                                if (jsonObject1.has("house_order_price")) {
                                    if (!jsonObject1.isNull("house_order_price")) {
                                        order_price = jsonObject1.getString("house_order_price");
                                    }
                                }

                                // The server key nums supplies the reply count that is passed to
                                // setTotal_reply.
                                if (jsonObject1.has("nums")) {
                                    if (!jsonObject1.isNull("nums")) {
                                        total_replys = jsonObject1.getString("nums");
                                    }
                                }

                                // With no house_id the default "0" parses to 0; a non-numeric
                                // value such as "12a" throws NumberFormatException, and the catch
                                // below skips the whole item.
                                information.setHouse_id(Integer.parseInt(dalali_id));
                                information.setWater(water);
                                information.setLatitude(lati);
                                information.setLongitude(longi);
                                information.setDistance(dis_str);
                                information.setToilet(toilet);
                                information.setElectricity(electricity);
                                information.setDinning_room(Dinningrooms);
                                information.setParking(parking);
                                // Rent duration, share-to-customer and new-order flags are fixed
                                // values here rather than taken from the server reply.
                                information.setRent_duration("0");
                                information.setRent(rent);
                                information.setPlace_id(placeid);
                                information.setRooms(rooms);
                                information.setDescription(description);
                                information.setSitting_room(sittingrooms);
                                information.setSuggestion_location(suggestion_location);
                                information.setGate(gate);
                                information.setHouse_address(house_address);
                                information.setGid(gid);
                                information.setSold(sold);
                                information.setKitchen(kitchen);
                                information.setRegion_name(regionName);
                                information.setStreet_name(streetName);
                                information.setNo_of_viwers(views);
                                information.setPhonenumber(phonenumber);
                                information.setHouse_order_id(house_order_id);
                                information.setNo_of_calls(no_of_calls);
                                information.setTime_stamp(time_added);
                                information.setShare_to_customer(0);
                                information.setNew_order(0);
                                information.setHouse_type(house_type);
                                information.setOrder_number(order_number);
                                information.setStreet_id(street_id);
                                // Parsed like house_id: the default gives 0, and text that is not
                                // a number drops the item.
                                information.setUser_id(Integer.parseInt(user_id));
                                information.setClient_id(client_id);
                                information.setLook(look);
                                information.setToken(token);
                                information.setOrder_price(order_price);
                                information.setTotal_reply(total_replys);
                                // The item is appended only after every setter has succeeded, so a
                                // partly filled object never enters the list.
                                data.add(information);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is built around the freshly filled list and set on the
                        // RecyclerView.
                        adapter_orders = new AdapterOrderHouseDalali(getActivity(), data, country_ISO);
                        adapter_orders.notifyDataSetChanged();
                        adapter_orders.setCustomeOnItemClickListener(FragmentOrderHouse.this);
                        recyclerView.setAdapter(adapter_orders);
                        // The layout manager and item animator are set again along with the new
                        // adapter.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        // Reached when the array is empty; the list stays empty and the notice
                        // layout tells the user.
                        linearLayoutToast.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing "result" key, leaves the emptied list in place
                    // and shows the notice layout.
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }
            } else {
                // doInBackground returned null, for example because the request threw.
                linearLayoutToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the user to confirm before dialing; the title joins the localized "call" text with the
     * number, for example "Call 0712345678".
     */
    private void CallAlertDialog(final HouseInformation data) {
        final String phonenumber = data.getPhonenumber();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " " + phonenumber);
        // The negative button has an empty listener; the dialog simply closes and no fields
        // change.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // The order id must be stored before Call runs, because AddCall reads this field
                // rather than taking a parameter.
                global_house_order_id = data.getHouse_order_id();
                Log.e("global_house_order_id", global_house_order_id);
                Log.e("User_d", new CacheLandLordHouse(getActivity()).getUser_id());


                // Stored in the field so a call deferred by the permission request can still find
                // the number.
                global_phone_number = data.getPhonenumber();
                Call(global_phone_number);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void Call(String phonenumber_dalali) {
        // The intent is built first but only started after the permission check passes.
        Intent data = new Intent(Intent.ACTION_CALL);
        data.setData(Uri.parse("tel:" + phonenumber_dalali));
        // Without CALL_PHONE, starting ACTION_CALL is not allowed, so the call is deferred:
        // onRequestPermissionsResult dials with global_phone_number if the user grants it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // No call permission yet: ask for it instead of calling
            requestContactsPermissions();
            return;
        }
        try {
            //Check connection
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isInternetConnected();
            // The call is reported to the server only when a connection exists; the dial itself
            // happens either way.
            if (isInternetPresent) {
                try {
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        // The dialer starts at once and does not wait for AddCall, whose result arrives later and
        // updates the count on screen.
        startActivity(data);
    }

    /**
     * Reports a placed call to the server and, if the server confirms it, adds one to the matching
     * order's call count in data.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String result = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // Reads global_house_order_id at the moment the task runs, so it reports whichever
                // order was confirmed last.
                Log.e("Call to", global_house_order_id + ":" + new CacheLandLordHouse(getActivity()).getUser_id());

                // The form sends type=json, the stored order id and the user id kept by
                // CacheLandLordHouse.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_order_id", global_house_order_id)
                        .add("user_id", new CacheLandLordHouse(getActivity()).getUser_id())
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();

                // Any failure leaves result null, and onPostExecute then changes nothing.
                result = response.body().string();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String dalali_result) {
            super.onPostExecute(dalali_result);

            try {
                // Logging sits in its own try so a failure there cannot stop the count update
                // below.
                Log.e("result_call", dalali_result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (dalali_result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(dalali_result);
                    // getString throws when either key is missing; that exception, like a failed
                    // parseInt below, is swallowed by the empty catch and the count is left as it
                    // was.
                    String connectionResult = jsonObject.getString("connection");
                    String order_id = jsonObject.getString("house_order_id");
                    // Both values must parse as positive integers: connection "1" with id "57"
                    // goes on to update the count, while connection "0" leaves the list untouched.
                    if ((Integer.parseInt(connectionResult) > 0) && (Integer.parseInt(order_id) > 0)) {
                        // The row is found by the order id the server returned, so the count that
                        // is raised belongs to the called order even if the user tapped others
                        // while the request was running.
                        int call_row = -1;
                        // With duplicate order ids the loop keeps the last matching index.
                        for (int i = 0; i < data.size(); i++) {
                            if (order_id.equals(data.get(i).getHouse_order_id())) {
                                call_row = i;
                            }
                        }
                        // When no row matches, call_row stays -1, data.get throws, and the empty
                        // catch leaves the list unchanged. Otherwise a stored count of "3" is
                        // rewritten as "4".
                        int cuurent_call = Integer.parseInt(data.get(call_row).getNo_of_calls());
                        Log.e("Previous Call", Integer.toString(cuurent_call));
                        data.get(call_row).setNo_of_calls(Integer.toString(cuurent_call + 1));
                        // Refreshes every row of the current adapter so the new count is
                        // displayed.
                        adapter_orders.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private void CallAlertDialog2(final String phonenumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " " + phonenumber);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                global_phone_number = phonenumber;
                Call2(global_phone_number);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void Call2(String phonenumber_dalali) {

        Intent data = new Intent(Intent.ACTION_CALL);
        data.setData(Uri.parse("tel:" + phonenumber_dalali));

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // No call permission yet: ask for it instead of calling
            requestContactsPermissions();
            return;
        }
        try {

            //Check connection
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isInternetConnected();
            if (isInternetPresent) {
                try {
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        startActivity(data);
    }

    /**
     * Asks for CALL_PHONE, first showing an explanation when Android reports that one should be
     * shown, which is typically after an earlier refusal.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            // The snackbar is anchored on the list view and stays until its button is pressed; the
            // request is made only after that tap.
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The fragment's own requestPermissions is used, so the result is
                            // delivered to this fragment's onRequestPermissionsResult rather than
                            // only to the activity.
                            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();
        } else {
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // REQUEST_CALL_PERMISSION is the only request code this fragment asks with.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");
            // The deferred call continues here using the fields saved when the user confirmed the
            // dialog.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                // As in Call, the server is told of the call only when a connection exists;
                // AddCall reads global_house_order_id.
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                Intent data = new Intent(Intent.ACTION_CALL);
                data.setData(Uri.parse("tel:" + global_phone_number));
                // The dial uses the number saved before the permission prompt; the
                // MissingPermission suppression covers this start, which follows the verified
                // grant.
                startActivity(data);
            } else {
                // Nothing is dialed when the grant fails; the user must tap call again to be asked
                // once more.
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }
        } else {
            // Request codes not sent by this fragment are handed back to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
