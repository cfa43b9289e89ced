/*
 * Shows the current user's house orders in a list and lets the user share an order, open its
 * detail screen or phone its contact. LoadUsersOrders posts the user id to the server and turns
 * each item of the reply's "result" array into a HouseInformation row. It then rebuilds the
 * adapter around a fresh list. A call goes CallAlertDialog, then Call, then the dialer, with the
 * CALL_PHONE permission request and onRequestPermissionsResult in between when needed. The phone
 * number, order id and row position are kept in fields across those steps, so AddCall can record
 * the call and add one to that row's call count.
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
import android.support.v4.content.ContextCompat;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item clicks reach this fragment from AdapterOrderHouse through CustomeOnItemClickListener, and
 * the refresh image's clicks come through View.OnClickListener. The CALL_PHONE permission result
 * comes back through onRequestPermissionsResult.
 */
public class DalaliFragmentOfferHouse extends Fragment implements CustomeOnItemClickListener, View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Replaced by a new adapter on every load, so code holding an older reference would notify an
     * adapter no longer attached.
     */
    private AdapterOrderHouse adapter_orders;
    /**
     * The list the current adapter shows, rebuilt by each LoadUsersOrders result; AddCall indexes
     * into it with row_position.
     */
    private List<HouseInformation> data = Collections.emptyList();

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    RecyclerView recyclerView;
    LinearLayout linearLayout;
    private ProgressBar recyclerProgressBar;
    /**
     * Order id of the last confirmed call, sent by AddCall; it stays "0" until a call is confirmed
     * in CallAlertDialog.
     */
    private String global_house_order_id = "0";


    /**
     * Upper-cased network country code read in onCreateView and passed to every adapter this
     * fragment builds.
     */
    private String country_ISO;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * carrying this value.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Kept in a field because, when permission must first be requested, the call is placed later
     * from onRequestPermissionsResult, which has no other way to get the number.
     */
    String global_phone_number;


    //For floating action button
    private ImageView imageViewRefresh;

    //For toast
    private LinearLayout linearLayoutToast;
    /**
     * Index of the row whose call button was pressed; AddCall adds one to that row's call count
     * when the server confirms.
     */
    private int row_position=0;
    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, so this is the first load; onCreateView starts
        // later loads when the view is rebuilt.
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        //check if phone is connected to the internet
        if (connectionDetector.isInternetConnected()) {
            try {
                new LoadUsersOrders().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection no load starts here, and the list stays empty until the refresh
            // button is used.
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Survives view teardown, so onCreateView can tell a first inflation from a rebuild of the
     * same instance.
     */
    View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null on the first call, so onCreate's load is relied on; on a later call the old view
        // exists and a new load is started below.
        boolean recreated = view != null;
        view = inflater.inflate(R.layout.activity_offers, container, false);


        view.setBackgroundColor(Color.WHITE);

        //initialized progress start
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        //initializing widgets on the layout
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);


        //For toast
        linearLayoutToast = (LinearLayout) view.findViewById(R.id.linear_token);
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The network's country code, upper-cased, for example "tz" becomes "TZ"; it is empty when
        // no network country is known.
        country_ISO = manager.getNetworkCountryIso().toUpperCase();

        // create an empty list to fill data
        data = new ArrayList<>();

        //create instance of adapter
        adapter_orders = new AdapterOrderHouse(getActivity(), data, country_ISO);
        // Routes row clicks back to onItemClick; each adapter built later in LoadUsersOrders must
        // be given this listener again.
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list stays hidden behind the spinner until LoadUsersOrders.onPostExecute swaps their
        // visibility.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }
        // onCreate does not run again for a rebuilt view, so the new widgets would otherwise stay
        // on the spinner.
        if (recreated) {
            new LoadUsersOrders().execute();
        }

        //For ImageView floating action button
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        // Hooks the refresh image to onClick, which restarts the load.
        imageViewRefresh.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(View view, int subPosition, List<HouseInformation> data, List<PlotInformation> data_plot, int selected_position) {
        // The data parameter is the list passed by the adapter and hides the field of the same
        // name, so each case below reads rows from it.
        switch (view.getId()) {


            case R.id.more_dots_icons://Share this order
                ShareListOrderHouseDialog  shareListOrderHouseDialog = new ShareListOrderHouseDialog();
                // The share dialog gets the row index and the whole list, not a single row.
                shareListOrderHouseDialog.setContext(getActivity(),subPosition,data);
                shareListOrderHouseDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");

                break;
            case R.id.call:
                // Stored before the dialog shows, because the count update in AddCall runs only
                // after the call is confirmed and the server replies.
                row_position = subPosition;
                CallAlertDialog(data.get(subPosition));
                break;
            case R.id.idLinear:
                Intent intent = new Intent(getActivity(), DalaliSpecificOfferHouseActivity.class);
                // The whole HouseInformation object goes to the detail screen as the "object"
                // extra.
                intent.putExtra("object",data.get(subPosition));
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onItemLongClick(View view, int subPosition, List<HouseInformation> data, int selected_position) {

    }

    @Override
    public void onClick(View v) {
        // Only the refresh image is handled; clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                //check if phone is connected to the internet
                if (connectionDetector.isInternetConnected()) {
                    // Hides the list and shows the spinner, the reverse of what
                    // LoadUsersOrders.onPostExecute does when the reply arrives.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try {
                        new DalaliFragmentOfferHouse.LoadUsersOrders().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline, the current list and views are left as they are and only a short
                    // message is shown.
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    private void CallAlertDialog(final HouseInformation data)

    {
        String phone_number = data.getPhonenumber();
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());
        // The title is the localized call string, a space and the number exactly as stored on the
        // row.
        dialog_builder.setTitle(getString(R.string.call) + " " + phone_number);
        dialog_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancel

            }
        });

        dialog_builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read only when the user confirms, so cancelling leaves the order id of the
                // previous call in place.
                global_house_order_id = data.getHouse_order_id();
                Log.e("global_house_order_id",global_house_order_id);
                CacheLandLordHouse cacheUserProfile = new CacheLandLordHouse(getActivity());
                // The landlord cache's user id is read here only to be logged; AddCall reads the
                // same cache again on its own.
                String user_id = cacheUserProfile.getUser_id();
                Log.e("User_d",user_id);
                // Stored in the field before dialling, so a permission grant that arrives later
                // can still dial the same number.
                global_phone_number = data.getPhonenumber();
                Call(global_phone_number);

            }
        });

        AlertDialog dialog = dialog_builder.create();
        dialog.show();

    }

    private void Call(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is appended to "tel:" unchanged, so any spaces or symbols stored on the row
        // go into the URI as they are.
        intent.setData(Uri.parse("tel:" + phoneNumber));

        final int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        // Without CALL_PHONE the request is sent instead of dialling; the call is then placed and
        // logged from onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Returns at once; no call is placed and nothing is recorded on this path until the
            // permission result comes back.
            requestContactsPermissions();

        } else {
            // The outer catch swallows any failure of the connection check, so the dialer below
            // still opens.
            try {
                //Run this if only there is internet
                //We only record calls that was made while there is internet otherwise we leave it as it is
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                //check if phone is connected to the internet
                if (connectionDetector.isInternetConnected()) {
                    try {
                        // Runs alongside the call and posts global_house_order_id; offline calls
                        // are never recorded and the row count does not change.
                        new DalaliFragmentOfferHouse.AddCall().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

            }//do nothing
            // The dialer starts whether or not AddCall was launched or succeeds.
            startActivity(intent);
        }

    }

    /**
     * Like CallAlertDialog but takes only a number; it changes neither global_house_order_id nor
     * row_position, so a recorded call uses whatever order and row were stored last.
     */
    private void CallAlertDialog2(final String phone_number)

    {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());
        dialog_builder.setTitle(getString(R.string.call) + " " + phone_number);
        dialog_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancel

            }
        });

        dialog_builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                global_phone_number = phone_number;
                Call2(global_phone_number);
            }
        });

        AlertDialog dialog = dialog_builder.create();
        dialog.show();

    }

    /**
     * Same steps as Call: request permission if missing, otherwise record the call when online and
     * then dial.
     */
    private void Call2(final String phoneNumber)

    {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));

        final int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();

        } else {
            try {
                //Run this if only there is internet
                //We only record calls that was made while there is internet otherwise we leave it as it is
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                //check if phone is connected to the internet
                if (connectionDetector.isInternetConnected()) {
                    try {
                        new DalaliFragmentOfferHouse.AddCall().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

            }//do nothing
            startActivity(intent);
        }

    }


    /**
     * The only permission requested; its result comes back to this fragment because
     * Fragment.requestPermissions is used, not the activity's.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    private void requestContactsPermissions() {
        // True when the user denied once before without blocking further prompts; the request is
        // then put off until the user taps the snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CALL_PHONE)) {

            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            // The snackbar is anchored to the list view and stays until its action is tapped, and
            // only that tap sends the request.
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Request the permission
                            requestPermissions(
                                    PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();
        } else {


            // Call permission has not been granted yet. Request it directly.
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    String TAG;
    /**
     * Lint's missing-permission check is silenced for the ACTION_CALL start below, which is
     * reached only after the grant check passes.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Results for any other request code go to the superclass untouched.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            // All requested permissions need to be checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission has been granted, place the call.
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");


                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + global_phone_number));
                // Same order as in Call: record the call only when online, then dial
                // global_phone_number whatever the recording does.
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(intent);
            } else {
                // On denial no call is placed, nothing is recorded and no message is shown.
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            // Lets results for other request codes reach the Fragment default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Records one call on the server for global_house_order_id and the landlord-cached user id,
     * then raises the count shown on the row at row_position.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the request or body read throws; onPostExecute then skips the
            // update.
            String responseString = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // Reads global_house_order_id on the background thread, so the value is the one
                // stored when the task was started, unless another confirm changed it first.
                Log.e("Call to",global_house_order_id+":"+new CacheLandLordHouse(getActivity()).getUser_id());

                // Form fields are "type" set to "json", the order id and the user id, posted to
                // Urls.DEFAULT_ADD_CALL.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_order_id", global_house_order_id)
                        .add("user_id", new CacheLandLordHouse(getActivity()).getUser_id())
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL)
                        .post(formBody)
                        .build();

                // Any network, HTTP body or getActivity failure ends in the empty catch below and
                // yields null.
                responseString = client.newCall(request).execute().body().string();

            } catch (Exception ex) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Logging a null body can throw, so it is wrapped to keep the method running to the
            // null check.
            try {
                Log.e("result_call", s);
            } catch (Exception e) {
                e.printStackTrace();

            }

            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Both "connection" and "house_order_id" must be present and parse as
                    // integers; otherwise the catch below leaves the count as it was.
                    String response_ = jsonObject.getString("connection");
                    int response_int_ = Integer.parseInt(response_);

                    String house_order_id = jsonObject.getString("house_order_id");
                    int house_order_id_int_ = Integer.parseInt(house_order_id);

                    // Only a reply with both values above zero counts as recorded; for example
                    // connection "1" and order "7" pass, while connection "0" leaves the row
                    // unchanged.
                    if(response_int_>0&&house_order_id_int_>0) {

                        //Update on the view
                        int count = Integer.parseInt(data.get(row_position).getNo_of_calls());
                        Log.e("Previous Call", Integer.toString(count));
                        // The row's call count is stored as a string, so "4" is parsed, increased
                        // to 5 and written back as "5"; a count that does not parse, or a
                        // row_position past the end of a list reloaded since the click, throws and
                        // the catch leaves the row as it was.
                        int new_count = count + 1;
                        data.get(row_position).setNo_of_calls(Integer.toString(new_count));
                        // Redraws every row; the change is on the list object held in the field
                        // data.
                        adapter_orders.notifyDataSetChanged();
                    }


                } catch (Exception e) {
                }

            }
        }
    }


    /**
     * Fetches the user's house orders from Urls.GET_MY_HOUSE_REPLIES and rebuilds the list and
     * adapter from the reply; both onCreate and the refresh button start it.
     */
    public class LoadUsersOrders extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays "Nil" on any failure, which is not valid JSON, so onPostExecute ends in the
            // JSONException branch and shows the toast layout.
            String responseString = "Nil";
            try {
                OkHttpClient client = new OkHttpClient();

                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", new CacheUserProfile(getActivity()).getUser_id())
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.GET_MY_HOUSE_REPLIES)
                        .post(formBody)
                        .build();

                // The user id comes from CacheUserProfile, not the landlord cache AddCall uses.
                responseString = client.newCall(request).execute().body().string();

            } catch (Exception ex) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Log.e("response_my_order_house", s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These run on every result, so the spinner always goes away even when the reply
            // cannot be parsed.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);


            // Every load rebuilds the list from scratch, so a refresh never keeps stale rows; an
            // adapter over the new empty list is set at once, so a null body or a failed parse
            // shows no rows.
            data = new ArrayList<>();
            adapter_orders = new AdapterOrderHouse(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(DalaliFragmentOfferHouse.this);
            recyclerView.setAdapter(adapter_orders);


            // With the "Nil" fallback the body is still non-null here, so failures are handled by
            // the JSON branches below.
            if (s != null) {
                //For toast
                linearLayoutToast.setVisibility(View.INVISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A reply without a "result" array throws JSONException and shows the toast
                    // layout.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // An empty array is treated like a failure: no rows are added and the toast
                    // layout is shown.
                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each row has its own try, so one bad item is logged and skipped
                            // while the rest are still added.
                            try {
                                JSONObject item = jsonArray.getJSONObject(i);
                                HouseInformation houseInformation = new HouseInformation();
                                // These starting values are replaced by the ternaries below;
                                // house_type, order_number and no_of_response end up "0", not
                                // empty, when absent.
                                String rooms = "0";
                                String electricity;
                                String water;
                                String latitude;
                                String longitude;
                                String distance;
                                String gate;
                                String price;
                                String description;
                                String inside_toilet;
                                String dinning_room;
                                String kitchen;
                                String parking;
                                String sitting_room;
                                String place_id = "0";
                                String house_id = "0";
                                String suggestion_location = "NULL";
                                String house_address = "NULL";
                                String gid = "0";
                                String sold = "0";
                                String region_name = "";
                                String street_name = "";
                                String no_of_views = "0";
                                String phone_number = "";
                                String house_order_id = "0";
                                String no_of_calls = "0";
                                String time_added = "0";
                                String house_type = "";
                                String order_number = "";
                                String no_of_response = "";

                                // A missing key and a JSON null both leave rooms at "0", the same
                                // result the one-line form gives the other fields.
                                if (item.has("rooms")) {
                                    rooms = (!item.isNull("rooms")) ? item.getString("rooms") : "0";
                                }

                                // Each field uses its fallback when the key is absent or holds
                                // JSON null; any other value is taken through getString, so
                                // numbers arrive as text.
                                electricity = (item.has("electricity") && !item.isNull("electricity")) ? item.getString("electricity") : "0";
                                water = (item.has("water") && !item.isNull("water")) ? item.getString("water") : "0";
                                latitude = (item.has("latitude") && !item.isNull("latitude")) ? item.getString("latitude") : "0";
                                longitude = (item.has("longitude") && !item.isNull("longitude")) ? item.getString("longitude") : "0";
                                distance = (item.has("sitting_room") && !item.isNull("sitting_room")) ? item.getString("sitting_room") : "0";

                                gate = (item.has("gate") && !item.isNull("gate")) ? item.getString("gate") : "0";
                                // The price comes from the "rent" key, and a missing rent shows as
                                // "0".
                                price = (item.has("rent") && !item.isNull("rent")) ? item.getString("rent") : "0";

                                // A missing description becomes "Nan", unlike the numeric fields,
                                // which become "0".
                                description = (item.has("description") && !item.isNull("description")) ? item.getString("description") : "Nan";

                                dinning_room = (item.has("dinning_room") && !item.isNull("dinning_room")) ? item.getString("dinning_room") : "0";
                                place_id = (item.has("place_id") && !item.isNull("place_id")) ? item.getString("place_id") : "0";
                                inside_toilet = (item.has("inside_toilet") && !item.isNull("inside_toilet")) ? item.getString("inside_toilet") : "0";
                                parking = (item.has("parking") && !item.isNull("parking")) ? item.getString("parking") : "0";

                                suggestion_location = (item.has("suggestion_location") && !item.isNull("suggestion_location")) ? item.getString("suggestion_location") : "NULL";
                                sitting_room = (item.has("sitting_room") && !item.isNull("sitting_room")) ? item.getString("sitting_room") : "0";
                                house_id = (item.has("house_id") && !item.isNull("house_id")) ? item.getString("house_id") : "0";
                                house_address = (item.has("house_address") && !item.isNull("house_address")) ? item.getString("house_address") : "NULL";
                                gid = (item.has("gid") && !item.isNull("gid")) ? item.getString("gid") : "0";
                                sold = (item.has("sold") && !item.isNull("sold")) ? item.getString("sold") : "0";
                                kitchen = (item.has("kitchen") && !item.isNull("kitchen")) ? item.getString("kitchen") : "0";
                                region_name = (item.has("region_name") && !item.isNull("region_name")) ? item.getString("region_name") : "";
                                street_name = (item.has("street_name") && !item.isNull("street_name")) ? item.getString("street_name") : "";

                                no_of_views = (item.has("no_of_views") && !item.isNull("no_of_views")) ? item.getString("no_of_views") : "0";
                                phone_number = (item.has("phone_number") && !item.isNull("phone_number")) ? item.getString("phone_number") : "";
                                house_order_id = (item.has("house_order_id") && !item.isNull("house_order_id")) ? item.getString("house_order_id") : "0";
                                no_of_calls = (item.has("no_of_calls") && !item.isNull("no_of_calls")) ? item.getString("no_of_calls") : "0";
                                time_added = (item.has("time_added") && !item.isNull("time_added")) ? item.getString("time_added") : "0";
                                house_type = (item.has("house_type") && !item.isNull("house_type")) ? item.getString("house_type") : "0";
                                order_number = (item.has("order_number") && !item.isNull("order_number")) ? item.getString("order_number") : "0";
                                no_of_response = (item.has("no_of_response") && !item.isNull("no_of_response")) ? item.getString("no_of_response") : "0";


                                // The only numeric parse in the row: a house_id such as "12a"
                                // throws NumberFormatException and that row is skipped by the
                                // catch.
                                houseInformation.setHouse_id(Integer.parseInt(house_id));
                                houseInformation.setWater(water);
                                houseInformation.setLatitude(latitude);
                                houseInformation.setLongitude(longitude);
                                houseInformation.setDistance(distance);
                                houseInformation.setToilet(inside_toilet);
                                houseInformation.setElectricity(electricity);
                                houseInformation.setDinning_room(dinning_room);
                                houseInformation.setParking(parking);

                                houseInformation.setRent_duration("0");//rent type is not set
                                houseInformation.setRent(price);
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
                                houseInformation.setNo_of_calls(no_of_calls);
                                houseInformation.setTime_stamp(time_added);
                                // Rows from this reply always start as not shared and not new; the
                                // server sends neither flag.
                                houseInformation.setShare_to_customer(0);
                                houseInformation.setNew_order(0);
                                houseInformation.setHouse_type(house_type);
                                houseInformation.setOrder_number(order_number);
                                houseInformation.setNo_of_response(no_of_response);


                                // Rows keep the server's order in the array.
                                data.add(houseInformation);

                            } catch (Exception e) {
                                // A skipped row only prints its stack trace; the user sees no
                                // error and the other rows still show.
                                e.printStackTrace();
                            }


                        }

                        //create instance of adapter
                        adapter_orders = new AdapterOrderHouse(getActivity(), data, country_ISO);
                        // Builds the final adapter over the filled list, replacing the empty one
                        // set before parsing.
                        adapter_orders.notifyDataSetChanged();
                        adapter_orders.setCustomeOnItemClickListener(DalaliFragmentOfferHouse.this);
                        // Attaching the new adapter makes the list draw its rows; the click
                        // listener has to be set on it first, or taps on rows would not reach
                        // onItemClick.
                        recyclerView.setAdapter(adapter_orders);
                        // A new layout manager and animator are installed on every successful
                        // load, replacing the ones set in onCreateView.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        //For toast
                        linearLayoutToast.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    //For toast
                    linearLayoutToast.setVisibility(View.VISIBLE);

                }

            } else {
                //For toast
                linearLayoutToast.setVisibility(View.VISIBLE);

            }

        }
    }

}
