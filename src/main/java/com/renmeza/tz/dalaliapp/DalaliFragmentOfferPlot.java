/*
 * Loads a list of plot records for a cached user id from a server endpoint and shows them in a
 * RecyclerView, with a spinner while loading and an empty-state layout when nothing arrives.
 * onCreate starts LoadUsersOrders, whose onPostExecute parses the JSON reply into PlotInformation
 * rows and attaches a new adapter over them. Row taps come back through onItemClick and open a
 * detail screen, a share dialog or a call dialog. The call path stores the order id, phone number
 * and row position in fields. Call, onRequestPermissionsResult and the AddCall task then read
 * those fields, because a permission prompt can split the call into two steps.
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
 * Registers as the adapter's item-click callback, the refresh icon's click listener and the
 * permission-result callback, so all three kinds of events arrive at this one instance.
 */
public class DalaliFragmentOfferPlot extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    RecyclerView recyclerView;
    private ProgressBar recyclerProgressBar;
    /**
     * Starts as an immutable empty list. onCreateView and each finished load replace it with a
     * fresh ArrayList, and the adapter is built on that same list object, so rows added to it are
     * the rows shown.
     */
    private List<PlotInformation> data = Collections.emptyList();
    private AdapterOrderPlot adapter_orders;
    LinearLayout linearLayout;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;
    private String country_ISO;
    /**
     * Order id sent by AddCall. Only the confirm button of CallAlertDialog sets it, so a call
     * started through CallAlertDialog2 sends whatever value was last set, or "0" if none was.
     */
    private String global_plot_order_id = "0";
    /**
     * Request code matched in onRequestPermissionsResult to pick out this fragment's
     * call-permission result.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String TAG;
    /**
     * Number to dial after a permission prompt. onRequestPermissionsResult receives no number, so
     * it reads the number from this field.
     */
    String global_phone_number;
    /**
     * Position of the row whose call button was tapped. AddCall's result handler reads the row at
     * this index from data.
     */
    private int row_position = 0;
    /**
     * Holds only CALL_PHONE and is passed whole to requestPermissions.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    int count = 0;
    View view = null;
    /**
     * True from the moment onCreate starts a load until that load's onPostExecute runs.
     * onCreateView uses it to choose between the spinner and the empty-state layout.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());

        //check for an internet connection
        if (connectionDetector.isInternetConnected()) {
            try {
                new LoadUsersOrders().execute();
                // Set only after execute returns. If starting the task throws, the flag stays
                // false and onCreateView shows the empty-state layout instead of a spinner.
                loading = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // When offline, nothing loads and loading stays false, so onCreateView shows the
            // empty-state layout.
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_offers, container, false);
        view.setBackgroundColor(Color.WHITE);

        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) view.findViewById(R.id.linear_token);

        //get ISO of country
        String counntrysim = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        // getNetworkCountryIso gives a lowercase code such as "tz", which becomes "TZ" here. The
        // adapter receives the uppercase form.
        country_ISO = counntrysim.toUpperCase();

        // The adapter is built on this new empty list. Rows appear only once LoadUsersOrders
        // attaches an adapter over the parsed list.
        data = new ArrayList<>();
        adapter_orders = new AdapterOrderPlot(getActivity(), data, country_ISO);
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Chooses the first visible state. A load in flight shows the spinner and hides the list.
        // Otherwise, when offline or when the task failed to start, the empty-state layout is
        // shown.
        if (loading) {
            recyclerProgressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }

        //refresh icon reloads the list
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        imageViewRefresh.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(View view, int p, List<HouseInformation> dataBase, List<PlotInformation> dataBase1, int per_row) {
        // Dispatches on the id of the tapped child view. Only dataBase1, the plot list, is used,
        // and p indexes into it. Ids other than the three handled here are ignored.
        int id = view.getId();

        if (id != R.id.call) {

            if (id != R.id.idLinear) {

                if (id == R.id.more_dots_icons) {
                    ShareListOrderPlotDialog dialog = new ShareListOrderPlotDialog();
                    dialog.setContext(getActivity(), p, dataBase1);
                    dialog.show(getActivity().getSupportFragmentManager(), "shareDialog");


                }
            } else {

                Intent intent = new Intent(getActivity(), DalaliSpecificOfferPlotActivity.class);
                // Passes the whole PlotInformation object as the "object" extra for the detail
                // activity to read.
                intent.putExtra("object", dataBase1.get(p));
                startActivity(intent);
            }

        } else {

            // Kept so that AddCall's result handler can find the same row later.
            row_position = p;
            CallAlertDialog(dataBase1.get(p));
        }

    }

    /**
     * Long presses are accepted but do nothing.
     */
    @Override
    public void onItemLongClick(View v, int p, List<HouseInformation> dataBase, int per_row) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());

                //check for an internet connection
                if (connectionDetector.isInternetConnected()) {
                    // Refresh hides the list and the empty-state layout and shows the spinner
                    // until the new load's onPostExecute restores them. Unlike onCreate, it does
                    // not set loading. When offline, the views stay as they are and only a toast
                    // appears.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try {
                        new LoadUsersOrders().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {

                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    //alert dialog on call details
    private void CallAlertDialog(final PlotInformation data) {
        // The number in the title is the one dialed. The order id and number are copied into the
        // fields only when the user confirms; cancel does nothing.
        final String phonenumber = data.getPhonenumber();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " " + phonenumber);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Must be set before Call runs, because AddCall reads this field when it executes.
                global_plot_order_id = data.getPlotOrder_id();
                Log.e("global_plot_order_id", global_plot_order_id);
                Log.e("User_d", new CacheLandLordHouse(getActivity()).getUser_id());
                global_phone_number = data.getPhonenumber();
                Call(global_phone_number);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //place a call, asking for the call permission first if needed
    private void Call(String phoneNumber) {

        // Without CALL_PHONE, this method only asks for the permission and returns. The call is
        // then placed by onRequestPermissionsResult using global_phone_number. With the
        // permission, the count report starts in the background only when online, and the dialer
        // opens at once without waiting for it. Any exception from the connection check is
        // swallowed, so the call still starts.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            try {
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                //check for an internet connection
                if (connectionDetector.isInternetConnected()) {
                    try {
                        new AddCall().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {

            }

            // Reached whether or not the report was sent, so calling still works offline.
            startActivity(callIntent);

        }
    }

    //alert dialog on call details
    private void CallAlertDialog2(final String phone_number) {
        // Same dialog as CallAlertDialog, but it takes a bare number and leaves
        // global_plot_order_id unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " " + phone_number);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                global_phone_number = phone_number;
                Call2(global_phone_number);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //place a call, asking for the call permission first if needed
    private void Call2(String phoneNumber) {

        // Follows the same flow as Call: a permission request when the permission is missing,
        // otherwise a background report when online followed by an immediate call.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            try {
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                //check for an internet connection
                if (connectionDetector.isInternetConnected()) {
                    try {
                        new AddCall().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {

            }

            startActivity(callIntent);

        }
    }


    private void requestContactsPermissions() {
        // Uses the fragment's own requestPermissions so the result comes to this fragment's
        // onRequestPermissionsResult. When the system says a rationale should be shown, an
        // indefinite Snackbar stays up until the user taps its action, and only then is the
        // permission requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again"

            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

    /**
     * The lint warning is suppressed because this method starts ACTION_CALL only after
     * verifyPermissions accepts the grant results.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // Received permission result for the call permission.
            Log.i(TAG, "Received response for contact permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Call permission has been granted. Place the call.
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                // Rebuilds the call intent from the stored number, since the intent built in Call
                // was not kept. It reports the call when online, then dials.
                Intent intent2 = new Intent(Intent.ACTION_CALL);
                intent2.setData(Uri.parse("tel:" + global_phone_number));

                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(intent2);

            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            // Other request codes get the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //class to load user customized list of offers from a specific users
    public class LoadUsersOrders extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays "Nil" on any failure. That value is not null but is not JSON, so onPostExecute
            // takes the JSONException branch and shows the empty-state layout.
            String results = "Nil";

            try {
                OkHttpClient client = new OkHttpClient();
                // The user id comes from CacheUserProfile, while AddCall reads its user id from
                // CacheLandLordHouse.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", new CacheUserProfile(getActivity()).getUser_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.GET_MY_PLOT_REPLIES)
                        .post(formBody)
                        .build();
                Response responses = null;

                // execute blocks, which is acceptable here because doInBackground runs off the
                // main thread. string() reads the whole response body.
                responses = client.newCall(request).execute();
                results = responses.body().string();


            } catch (Exception ex) {

            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logging is wrapped so that a problem with the logged value cannot stop the view
            // updates below.
            try {
                Log.e("response_my_order_plot", result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            // Clears the list and attaches a fresh empty adapter before parsing, so old rows
            // vanish even when the new response fails to parse.
            data = new ArrayList<>();
            loading = false;
            adapter_orders = new AdapterOrderPlot(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(DalaliFragmentOfferPlot.this);
            recyclerView.setAdapter(adapter_orders);

            if (result != null) {
                linearLayoutToast.setVisibility(View.INVISIBLE);
                try {
                    // Expects an object with a "result" array. A missing key or a non-array value
                    // throws JSONException, which shows the empty-state layout.
                    JSONObject jsonObject = new JSONObject(result);
                    // Getting JSON Array from URL
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int ji = 0; ji < jsonArray.length(); ji++) {

                            // Each element is parsed in its own try block, so one malformed
                            // element is skipped and the others are still added.
                            try {

                                JSONObject jsonObject1 = jsonArray.getJSONObject(ji);
                                PlotInformation listInformation1 = new PlotInformation();

                                // Each field falls back to a default when its key is missing or
                                // JSON null. For example, {"kiwanja_id":"7","price":null} yields
                                // plot_id "7", plot_price "0" and username "Sample". getString
                                // also turns numeric values into their string form.
                                String plot_id = jsonObject1.has("kiwanja_id") && !jsonObject1.isNull("kiwanja_id") ? jsonObject1.getString("kiwanja_id") : "0";
                                String plot_img_desc = jsonObject1.has("description") && !jsonObject1.isNull("description") ? jsonObject1.getString("description") : "";
                                String plot_img_id = jsonObject1.has("k_image_id") && !jsonObject1.isNull("k_image_id") ? jsonObject1.getString("k_image_id") : "0";
                                String plot_number = jsonObject1.has("plot_number") && !jsonObject1.isNull("plot_number") ? jsonObject1.getString("plot_number") : "";
                                String plot_measured = jsonObject1.has("kimepimwa") && !jsonObject1.isNull("kimepimwa") ? jsonObject1.getString("kimepimwa") : "0";
                                String plot_document = jsonObject1.has("documents") && !jsonObject1.isNull("documents") ? jsonObject1.getString("documents") : "0";
                                String plot_hati = jsonObject1.has("hati") && !jsonObject1.isNull("hati") ? jsonObject1.getString("hati") : "0";
                                String plot_sqm = jsonObject1.has("square_meter") && !jsonObject1.isNull("square_meter") ? jsonObject1.getString("square_meter") : "0";
                                String plot_block_number = jsonObject1.has("block_number") && !jsonObject1.isNull("block_number") ? jsonObject1.getString("block_number") : "";
                                String plot_price = jsonObject1.has("price") && !jsonObject1.isNull("price") ? jsonObject1.getString("price") : "0";
                                String plot_landmark = jsonObject1.has("landmark") && !jsonObject1.isNull("landmark") ? jsonObject1.getString("landmark") : "";

                                String region_name1 = jsonObject1.has("region_name") && !jsonObject1.isNull("region_name") ? jsonObject1.getString("region_name") : "0";
                                String street_name1 = jsonObject1.has("street_name") && !jsonObject1.isNull("street_name") ? jsonObject1.getString("street_name") : "";
                                String number_of_views = jsonObject1.has("no_of_views") && !jsonObject1.isNull("no_of_views") ? jsonObject1.getString("no_of_views") : "0";

                                String username = jsonObject1.has("username") && !jsonObject1.isNull("username") ? jsonObject1.getString("username") : "Sample";
                                String phone_number = jsonObject1.has("phone_number") && !jsonObject1.isNull("phone_number") ? jsonObject1.getString("phone_number") : "Sample";
                                String date_added = jsonObject1.has("time_added") && !jsonObject1.isNull("time_added") ? jsonObject1.getString("time_added") : "0";

                                String order_id = jsonObject1.has("kiwanja_order_id") && !jsonObject1.isNull("kiwanja_order_id") ? jsonObject1.getString("kiwanja_order_id") : "0";
                                String order_number = jsonObject1.has("order_number") && !jsonObject1.isNull("order_number") ? jsonObject1.getString("order_number") : "0";
                                String no_of_response = jsonObject1.has("no_of_response") && !jsonObject1.isNull("no_of_response") ? jsonObject1.getString("no_of_response") : "0";
                                // Reads the same "description" key as plot_img_desc but with a
                                // different fallback: a missing value gives "" there and "Nil"
                                // here.
                                String description = jsonObject1.has("description") && !jsonObject1.isNull("description") ? jsonObject1.getString("description") : "Nil";
                                String order_price = jsonObject1.has("kiwanja_order_price") && !jsonObject1.isNull("kiwanja_order_price") ? jsonObject1.getString("kiwanja_order_price") : "Nil";
                                Log.e("price", plot_price);
                                listInformation1.setPlot_id(plot_id);
                                listInformation1.setNo_of_viwers(number_of_views);
                                listInformation1.setPlot_block_number(plot_block_number);
                                listInformation1.setPlot_document(plot_document);
                                listInformation1.setPlot_hati(plot_hati);
                                listInformation1.setPlot_img_desc(plot_img_desc);
                                listInformation1.setPlot_landmark(plot_landmark);
                                listInformation1.setPlot_number(plot_number);
                                listInformation1.setPlot_sqm(plot_sqm);
                                listInformation1.setPlot_price(plot_price);
                                listInformation1.setRegion_name(region_name1);
                                listInformation1.setStreet_name(street_name1);
                                listInformation1.setPlot_img_id(plot_img_id);
                                listInformation1.setPlot_measured(plot_measured);

                                listInformation1.setUsername(username);
                                listInformation1.setPhone_number(phone_number);
                                listInformation1.setTime_stamp(date_added);

                                listInformation1.setOrder_id(order_id);
                                listInformation1.setOrder_number(order_number);
                                listInformation1.setNo_of_response(no_of_response);
                                listInformation1.setDescription(description);
                                listInformation1.setOrder_price(order_price);

                                data.add(listInformation1);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is set so that the rows parsed into data are shown.
                        adapter_orders = new AdapterOrderPlot(getActivity(), data, country_ISO);
                        // This notify runs before the adapter is attached, so nothing observes it.
                        // The setAdapter call below is what makes the rows appear.
                        adapter_orders.notifyDataSetChanged();
                        adapter_orders.setCustomeOnItemClickListener(DalaliFragmentOfferPlot.this);
                        recyclerView.setAdapter(adapter_orders);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                    } else {
                        // An empty array leaves the list empty and shows the empty-state layout.
                        linearLayoutToast.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }
            } else {
                linearLayoutToast.setVisibility(View.VISIBLE);
            }
        }
    }

    //class to increase the total call count
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays null on any failure, and onPostExecute then skips parsing.
            String result = null;

            try {
                OkHttpClient client = new OkHttpClient();
                Log.e("Call to", global_plot_order_id + ":" + new CacheLandLordHouse(getActivity()).getUser_id());
                // Sends the order id stored by CallAlertDialog together with the user id from
                // CacheLandLordHouse.
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("kiwanja_order_id", global_plot_order_id)
                        .add("user_id", new CacheLandLordHouse(getActivity()).getUser_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST_PLOT)
                        .post(formBody)
                        .build();
                Response responses = null;

                responses = client.newCall(request).execute();
                result = responses.body().string();


            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            int my_res = 0;
            try {
                Log.e("result_call_plot_order", result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Handling the reply changes no view. It parses "connection", and when both that value
            // and "kiwanja_order_id" parse to positive ints, it reads the call count of the row at
            // row_position and logs it. For example, {"connection":"1","kiwanja_order_id":"12"}
            // reaches the lookup, while "0" in either field skips it. Any parse or lookup
            // exception is swallowed.
            if (result != null) {

                try {

                    JSONObject jsonObject2 = new JSONObject(result);
                    my_res = Integer.parseInt(jsonObject2.getString("connection"));

                    if (my_res > 0 && Integer.parseInt(jsonObject2.getString("kiwanja_order_id")) > 0) {
                        int previous_count = Integer.parseInt(data.get(row_position).getNo_of_calls());
                        Log.e("Previous Call", Integer.toString(previous_count));
                    }


                } catch (Exception ex) {
                }


            }


        }
    }
}
