/*
 * Shows the signed-in user's own plot posts in a RecyclerView and lets the user open, call about,
 * share or unpublish each one. LoadUsersOrders posts the cached user id to the server, parses the
 * JSON array into PlotInformation rows and swaps a fresh AdapterPostPlot into the list. Click
 * callbacks store the chosen row's values in fields (row_position, plot_id, post_position,
 * global_phone_number, global_plot_order_id) before opening a dialog, and the later task or
 * permission callback reads those fields instead of taking arguments. A call goes CallAlertDialog,
 * then Call, then AddCall plus an ACTION_CALL intent, or detours through a CALL_PHONE request that
 * onRequestPermissionsResult completes.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
 * Acts as the adapter's item listener, the refresh button's click listener and the receiver of the
 * CALL_PHONE permission result, so all three kinds of events end in this one fragment.
 */
public class DalaliFragmentPostsPlot extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is handed to the superclass there.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Holds the single CALL_PHONE permission that requestContactsPermissions asks for.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    /**
     * Replaced on every load; RemoveOrder notifies whichever adapter is current, which wraps the
     * same list as data.
     */
    private AdapterPostPlot adapter_orders;
    /**
     * Upper-cased network country ISO code read in onCreateView and handed to every adapter built
     * here.
     */
    private String country_ISO;
    /**
     * Starts as an immutable empty list and is replaced by an ArrayList in onCreateView and in
     * each onPostExecute, so that add and remove work on it.
     */
    private List<PlotInformation> data = Collections.emptyList();

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Order id of the plot whose call was last confirmed; AddCall sends it as kiwanja_order_id.
     */
    private String global_plot_order_id = "0";
    /**
     * Row of the last call click; AddCall's onPostExecute indexes data with it.
     */
    private int row_position = 0;
    int count = 0;
    private LinearLayout linearLayoutToast;
    private ProgressBar recyclerProgressBar;

    private ImageView imageViewRefresh;
    LinearLayout linearLayout;
    String TAG;
    View view = null;

    RecyclerView recyclerView;
    /**
     * Kept in a field so onRequestPermissionsResult can dial the same number once CALL_PHONE is
     * granted.
     */
    String global_phone_number;
    /**
     * Set from the row chosen for deletion and sent by RemoveOrder as kiwanja_id.
     */
    String plot_id = "0";
    /**
     * Index removed from data once the server confirms the unpublish.
     */
    int post_position;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        if (connectionDetector.isInternetConnected()) {
            try {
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
        // Every view field used by the tasks and dialogs is looked up from this inflated layout.
        view = inflater.inflate(R.layout.activity_posts, container, false);
        view.setBackgroundColor(Color.WHITE);
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) view.findViewById(R.id.linear_token);
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        // For example, a network ISO of "tz" is stored as "TZ".
        String coutryShrtName = telephonyManager.getNetworkCountryIso();
        country_ISO = coutryShrtName.toUpperCase();
        // An empty list and adapter are attached at once, so the RecyclerView has an adapter
        // before any load finishes.
        data = new ArrayList<>();
        adapter_orders = new AdapterPostPlot(getActivity(), data, country_ISO);
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spinner stays up and the list hidden until LoadUsersOrders.onPostExecute swaps them.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        // Taps on the refresh image reach onClick below.
        imageViewRefresh.setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(View parent_view, int position, List<HouseInformation> data_house, List<PlotInformation> data_plot, int config) {
        switch (parent_view.getId()) {
            case R.id.idLinear:
                Intent intent = new Intent(getActivity(), DalaliSuggestionPlotPageActivity.class);
                // The tapped PlotInformation goes to the detail activity under the extra key
                // "object".
                intent.putExtra("object", data_plot.get(position));
                startActivity(intent);
                break;
            case R.id.call:
                // Stored before the dialog opens so AddCall later reads the call count from the
                // same row.
                this.row_position = position;
                CallAlertDialog(data_plot.get(position));
                break;
            case R.id.more_dots_icons:
                ShareListOrderPlotDialog shareDialog = new ShareListOrderPlotDialog();
                // The share dialog receives the whole list plus the position, not just the single
                // row.
                shareDialog.setContext(getActivity(), position, data_plot);
                shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
            case R.id.idDeletePost:
                // plot_id and post_position are stored before the confirmation dialog because
                // RemoveOrder reads these fields rather than taking arguments.
                plot_id = data_plot.get(position).getPlot_id();
                post_position = position;
                confirmationDialog();
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> houses, int type) {

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_view_refresh) {
            ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
            if (connectionDetector.isInternetConnected()) {
                recyclerView.setVisibility(View.GONE);
                recyclerProgressBar.setVisibility(View.VISIBLE);
                linearLayoutToast.setVisibility(View.INVISIBLE);
                try {
                    new LoadUsersOrders().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background load of the user's plot posts; runs the request off the main thread and rebuilds
     * the list on it.
     */
    public class LoadUsersOrders extends AsyncTask<Void, Void, String> {

        /**
         * This returns "Nil" on any network or I/O failure, because the exception is swallowed.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String responseString = "Nil";

            try {
                OkHttpClient client = new OkHttpClient();
                // Posts type=json and the user id from CacheUserProfile.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", new CacheUserProfile(getActivity()).getUser_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_LOAD_USER_PLOT)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                // The whole body is read as one string and parsed later on the main thread.
                responseString = response.body().string();
            } catch (Exception e) {

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String cOrderResult) {
            super.onPostExecute(cOrderResult);
            try {
                // The result is "Nil" when the request failed, which is not a JSON array and
                // shows the empty-state layout below.
                Log.e("response_my_order_plot", cOrderResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlotInformation information;
            // Before parsing, the spinner is hidden, the list shown and a new empty list and
            // adapter attached, so rows from an earlier load disappear even when parsing fails.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            data = new ArrayList<>();
            adapter_orders = new AdapterPostPlot(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(DalaliFragmentPostsPlot.this);
            recyclerView.setAdapter(adapter_orders);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            try {
                // Any body that is not a JSON array, such as a JSON object, throws here and ends
                // in the catch that shows the empty-state layout.
                JSONArray array = new JSONArray(cOrderResult);
                // A valid but empty array takes the else branch: the empty-state layout shows over
                // an empty list.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each element has its own try, so one malformed entry is skipped while
                        // the rest are still added.
                        try {
                            JSONObject object = array.getJSONObject(i);
                            information = new PlotInformation();
                            // Defaults stand in for keys that are missing or null; for example, an
                            // entry without "price" gets "0" and one without "username" gets
                            // "Sample".
                            String plot_id = "0", plot_img_desc = "", plot_img_id = "0", plot_number = "", plot_measured = "0", plot_document = "0", plot_hati = "0", plot_sqm = "0", plot_block_number = "", plot_price = "0";
                            String plot_landmark = "", region_name = "0", street_name = "", no_of_views = "0", time_stamp = "0", order_id = "0", order_number = "0", description = "Nil", username = "Sample", pnhone_number = "Sample", no_of_response = "0";
                            // Checking isNull as well as has keeps the default when the key holds
                            // JSON null, instead of reading that null as text.
                            if (object.has("kiwanja_id") && !object.isNull("kiwanja_id")) {
                                plot_id = object.getString("kiwanja_id");
                            }

                            // The same "description" key fills plot_img_desc here and description
                            // further down, so both end up with the same text.
                            if (object.has("description") && !object.isNull("description")) {
                                plot_img_desc = object.getString("description");
                            }
                            if (object.has("k_image_id") && !object.isNull("k_image_id")) {
                                plot_img_id = object.getString("k_image_id");
                            }
                            if (object.has("plot_number") && !object.isNull("plot_number")) {
                                plot_number = object.getString("plot_number");
                            }
                            if (object.has("kimepimwa") && !object.isNull("kimepimwa")) {
                                plot_measured = object.getString("kimepimwa");
                            }
                            if (object.has("documents") && !object.isNull("documents")) {
                                plot_document = object.getString("documents");
                            }
                            if (object.has("hati") && !object.isNull("hati")) {
                                plot_hati = object.getString("hati");
                            }
                            if (object.has("square_meter") && !object.isNull("square_meter")) {
                                plot_sqm = object.getString("square_meter");
                            }
                            if (object.has("block_number") && !object.isNull("block_number")) {
                                plot_block_number = object.getString("block_number");
                            }
                            if (object.has("price") && !object.isNull("price")) {
                                plot_price = object.getString("price");
                            }

                            if (object.has("landmark") && !object.isNull("landmark")) {
                                plot_landmark = object.getString("landmark");
                            }
                            if (object.has("region_name") && !object.isNull("region_name")) {
                                region_name = object.getString("region_name");
                            }

                            if (object.has("street_name") && !object.isNull("street_name")) {
                                street_name = object.getString("street_name");
                            }

                            if (object.has("no_of_views") && !object.isNull("no_of_views")) {
                                no_of_views = object.getString("no_of_views");
                            }
                            if (object.has("username") && !object.isNull("username")) {
                                username = object.getString("username");
                            }
                            if (object.has("phone_number") && !object.isNull("phone_number")) {
                                pnhone_number = object.getString("phone_number");
                            }

                            if (object.has("time_added") && !object.isNull("time_added")) {
                                time_stamp = object.getString("time_added");
                            }
                            if (object.has("kiwanja_order_id") && !object.isNull("kiwanja_order_id")) {
                                order_id = object.getString("kiwanja_order_id");
                            }

                            if (object.has("order_number") && !object.isNull("order_number")) {
                                order_number = object.getString("order_number");
                            }

                            if (object.has("no_of_response") && !object.isNull("no_of_response")) {
                                no_of_response = object.getString("no_of_response");
                            }
                            if (object.has("description") && !object.isNull("description")) {
                                description = object.getString("description");
                            }


                            // Logs each row's price as it is parsed.
                            Log.e("price",plot_price);

                            // Each parsed string is copied into the PlotInformation unchanged; no
                            // numeric conversion happens here.
                            information.setPlot_id(plot_id);
                            information.setNo_of_viwers(no_of_views);
                            information.setPlot_block_number(plot_block_number);
                            information.setPlot_document(plot_document);
                            information.setPlot_hati(plot_hati);
                            information.setPlot_img_desc(plot_img_desc);
                            information.setPlot_landmark(plot_landmark);
                            information.setPlot_number(plot_number);
                            information.setPlot_sqm(plot_sqm);
                            information.setPlot_price(plot_price);
                            information.setRegion_name(region_name);
                            information.setStreet_name(street_name);

                            information.setPlot_img_id(plot_img_id);
                            information.setPlot_measured(plot_measured);
                            information.setUsername(username);
                            information.setPhone_number(pnhone_number);
                            information.setTime_stamp(time_stamp);
                            information.setOrder_id(order_id);
                            information.setOrder_number(order_number);
                            information.setNo_of_response(no_of_response);
                            information.setDescription(description);

                            // Appended to the list that the current adapter already wraps.
                            data.add(information);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter over the filled list replaces the empty one from above, and
                    // the layout manager and animator are set again with it.
                    adapter_orders = new AdapterPostPlot(getActivity(), data, country_ISO);
                    adapter_orders.notifyDataSetChanged();
                    adapter_orders.setCustomeOnItemClickListener(DalaliFragmentPostsPlot.this);
                    recyclerView.setAdapter(adapter_orders);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                } else {
                    // Reached only for a valid array of length zero.
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                linearLayoutToast.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Asks before unpublishing; "yes" starts RemoveOrder with the plot_id and post_position stored
     * by onItemClick, and "no" only closes the dialog.
     */
    private void confirmationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.alert_delete_post));
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if (connectionDetector.isInternetConnected()) {
                    try {
                        // The activity is passed so RemoveOrder can build its progress dialog.
                        new RemoveOrder(getActivity()).execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shows the row's phone number in the title; only on confirm are the order id and number
     * copied into fields and the call started.
     */
    private void CallAlertDialog(final PlotInformation plot_information) {
        final String phonenumber = plot_information.getPhonenumber();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.call) + " " + phonenumber);
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    // Both fields are set before Call so that AddCall and the permission callback
                    // see this row's values.
                    global_plot_order_id = plot_information.getPlotOrder_id();
                    Log.e("global_plot_order_id", global_plot_order_id);
                    Log.e("User_d", new CacheLandLordHouse(getActivity()).getUser_id());
                    global_phone_number = plot_information.getPhonenumber();
                    Call(global_phone_number);
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }


    /**
     * Records a call against global_plot_order_id for the user id held in CacheLandLordHouse,
     * which differs from the CacheUserProfile id used by the load and unpublish requests.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the request throws, and onPostExecute then skips parsing.
            String cPayresult = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Log.e("Call to", global_plot_order_id + ":" + new CacheLandLordHouse(getActivity()).getUser_id());
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("kiwanja_order_id", global_plot_order_id)
                        .add("user_id", new CacheLandLordHouse(getActivity()).getUser_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST_PLOT)
                        .post(formBody)
                        .build();
                // The raw body is returned unparsed; all checks happen in onPostExecute.
                cPayresult = client.newCall(request).execute().body().string();
            } catch (Exception e) {
            }
            return cPayresult;
        }

        @Override
        protected void onPostExecute(String cPayResult) {
            super.onPostExecute(cPayResult);
            try {
                Log.e("result_call_plot_order", cPayResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cPayResult != null) {
                    JSONObject jsonObject = new JSONObject(cPayResult);
                    // The code only goes on when both "connection" and "kiwanja_order_id" parse to
                    // numbers above zero; for example, {"connection":"1","kiwanja_order_id":"5"}
                    // passes both tests and logs the row's current call count. A non-numeric value
                    // throws and is swallowed by the outer catch.
                    int status = Integer.parseInt(jsonObject.getString("connection"));
                    if (status > 0) {
                        int message = Integer.parseInt(jsonObject.getString("kiwanja_order_id"));
                        if (message > 0) {
                            // Reads the count from the row saved in row_position and only logs it;
                            // nothing in the list or adapter changes here.
                            int no_of_calls = Integer.parseInt(data.get(row_position).getNo_of_calls());
                            Log.e("Previous Call", Integer.toString(no_of_calls));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same dialog as CallAlertDialog but for a bare number: it sets only global_phone_number, so
     * AddCall sends whichever order id was stored last.
     */
    private void CallAlertDialog2(final String phone_number) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.call) + " " + phone_number);
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                global_phone_number = phone_number;
                Call2(global_phone_number);
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Builds the ACTION_CALL intent for the number before checking the permission, so the same
     * intent is ready once the check passes.
     */
    private void Call(String phone_number) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse("tel:" + phone_number));
        // Without CALL_PHONE nothing is dialed or logged here; the permission request takes over.
        // If the permission is then granted, onRequestPermissionsResult dials the stored number
        // and sends AddCall.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }
        // With the permission held, the call is logged through AddCall only when online, but the
        // number is dialed either way.
        try {
            ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
            if (connectionDetector.isInternetConnected()) {
                try {
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        // ACTION_CALL places the call directly, without opening the dialer first.
        startActivity(dialIntent);
    }

    /**
     * Follows the same permission check, optional AddCall and direct dial as Call.
     */
    private void Call2(String phone_number) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse("tel:" + phone_number));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }
        try {
            ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
            if (connectionDetector.isInternetConnected()) {
                try {
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        startActivity(dialIntent);
    }

    /**
     * When the system says a rationale should be shown, the request waits until the user taps the
     * action on an indefinite snackbar over the list; otherwise the request goes out at once. Both
     * paths use the fragment's requestPermissions, so the result comes back to this fragment.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.okay, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
                }
            }).show();
        } else {
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    /**
     * The lint warning is suppressed because the call intent here is started without another
     * permission check; the grant is judged by PermissionUtil.verifyPermissions on grantResults.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                Intent dialIntent = new Intent(Intent.ACTION_CALL);
                // Dials global_phone_number, which CallAlertDialog or CallAlertDialog2 stored
                // before the request was made.
                dialIntent.setData(Uri.parse("tel:" + global_phone_number));
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(dialIntent);
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Unpublishes the plot in plot_id behind a cancelable progress dialog and removes row
     * post_position from the list when the server reports success.
     */
    public class RemoveOrder extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public RemoveOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            // Dismissing the dialog with back cancels the task through cancel(true), and
            // onCancelled then clears running.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays "Nil" when the request throws, which makes the JSON parse in onPostExecute
            // fail and show the no_network toast.
            String cpayResult = "Nil";
            // Both the success and the exception branch set running to false, so the loop body
            // runs at most once.
            while (running) {
                try {
                    CacheUserProfile cacheUserProfile = new CacheUserProfile(getActivity());
                    OkHttpClient client = new OkHttpClient();
                    Log.e("Parameter", "user_id=:" + cacheUserProfile.getUser_id() + ": plot_id=" + plot_id);
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id", cacheUserProfile.getUser_id())
                            .add("kiwanja_id", plot_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.UNPUBLISH_PLOT)
                            .post(formBody)
                            .build();
                    // The body is read as a string and judged in onPostExecute.
                    cpayResult = client.newCall(request).execute().body().string();
                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            return cpayResult;
        }

        @Override
        protected void onPostExecute(String cPayResult) {
            super.onPostExecute(cPayResult);
            try {
                Log.e("unplublish_house", cPayResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is dismissed before parsing, so it closes whether or not the response is
            // valid.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(cPayResult);
                // "message" must parse to a number above zero; for example, {"message":"1"}
                // removes the row, while {"message":"0"} leaves the list unchanged and shows
                // nothing.
                int report = Integer.parseInt(jsonObject.getString("message"));
                if (report > 0) {
                    // Removes by index from the current data list, which the current adapter wraps
                    // because both are replaced together on every load.
                    data.remove(post_position);
                    adapter_orders.notifyDataSetChanged();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // Both a non-JSON body and a non-numeric "message" end here with the no_network
                // toast.
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
