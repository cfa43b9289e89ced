/*
 * Shows a list of plot orders fetched from the server and lets the user call the person behind an
 * order, open a reply page for it, or open a share dialog. Loading runs in LoadUsersOrders, which
 * posts a form to the orders URL off the main thread, then parses the JSON array reply into
 * PlotInformation rows on the main thread and attaches a new adapter over them. A call goes from
 * the item click through a confirm dialog to Call, which checks the CALL_PHONE permission, asks
 * for it when needed, and otherwise starts the dial intent and an AddCall task. AddCall reports
 * the call to the server and, on a positive reply, raises the call count of the matching row in
 * the shared data list. The fields global_phone_number and global_plot_order_id carry the chosen
 * number and order id across the permission request and into AddCall.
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
 * The fragment is the adapter's item click listener, the refresh icon's click listener and the
 * receiver of the CALL_PHONE permission result. The fields data and adapter_orders are replaced
 * together on each load, and AddCall later reads data on the main thread to update a row.
 */
public class FragmentOrderPlot extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    RecyclerView recyclerView;
    /**
     * Starts as an immutable empty list. onCreateView and every load assign a new ArrayList before
     * any row is added, so add is never called on this empty list, while iterating it is harmless.
     */
    private List<PlotInformation> data = Collections.emptyList();
    private AdapterOrderPlotDalali adapter_orders;
    private ProgressBar recyclerProgressBar;
    /**
     * Number from the last confirmed call dialog. onRequestPermissionsResult reads it again to
     * place the call once the permission is granted.
     */
    String global_phone_number;
    String TAG;
    /**
     * Order id that each new AddCall copies and sends. It stays "0" until the call button of the
     * plot dialog is pressed for the first time.
     */
    private String global_plot_order_id = "0";

    LinearLayout linearLayout;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;

    int count = 0;
    View view = null;

    /**
     * Upper-cased network country code from TelephonyManager, handed to every adapter built in
     * this class.
     */
    private String country_ISO;

    /**
     * Request code that onRequestPermissionsResult matches; results for any other code go to the
     * superclass.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;

    /**
     * The permission request asks for one permission only, CALL_PHONE.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * The first load starts here, before onCreateView. onPostExecute touches views created there,
     * so it skips the reply when no view exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConnectionDetector cd = new ConnectionDetector(getActivity());

        final boolean isInternetPresent = cd.isInternetConnected();
        // Connectivity is checked once here. When offline only a toast appears and no task runs,
        // so the list stays empty until the refresh icon is tapped.
        if (isInternetPresent) {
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

        // The layout is inflated without attaching it to container, because the fragment manager
        // attaches the returned view itself.
        view = inflater.inflate(R.layout.activity_orders, container, false);
        view.setBackgroundColor(Color.WHITE);

        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) view.findViewById(R.id.linear_token);

        //get the network iso2 code
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The country code comes from the network the device is registered on, not from the SIM;
        // toUpperCase turns a code such as "tz" into "TZ" before it reaches the adapter.
        String countryCodeValue = tm.getNetworkCountryIso().toUpperCase();

        country_ISO = new String(countryCodeValue);

        // An empty adapter is attached at once, so the RecyclerView has an adapter and a layout
        // manager before the first load returns.
        data = new ArrayList<>();
        adapter_orders = new AdapterOrderPlotDalali(getActivity(), data, country_ISO);
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spinner shown and list hidden until onPostExecute switches them the other way round.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }

        //refresh button
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        // The refresh icon is routed to onClick, which starts a new load when online.
        imageViewRefresh.setOnClickListener(this);

        return view;
    }


    @Override
    public void onItemClick(View view, int row_position, List<HouseInformation> listHouse, List<PlotInformation> listPlot, int position) {
        // row_position indexes listPlot, the list the adapter passed in; listHouse and position
        // are not used by any branch here.
        int id = view.getId();
        switch (id) {
            case R.id.call:

                // Shows a confirm dialog first; nothing is dialed until its call button is
                // pressed.
                CallAlertDialog(listPlot.get(row_position));
                break;
            case R.id.idLinear:
                Intent i = new Intent(getActivity(), ReplyPlotOrderPageActivity.class);
                // Passing the PlotInformation object as an extra requires it to be Serializable or
                // Parcelable, as the putExtra overloads demand.
                i.putExtra("object", listPlot.get(row_position));
                startActivity(i);
                break;

            case R.id.more_dots_icons:

                // The share dialog receives the whole list plus the row index and picks the row
                // itself.
                ShareListOrderPlotDialog dialog = new ShareListOrderPlotDialog();
                dialog.setContext(getActivity(), row_position, listPlot);
                dialog.show(getActivity().getSupportFragmentManager(), "shareDialog");

                break;

        }


    }

    public void onClick(View view) {
        // Only the refresh icon id is handled; clicks from other views fall through the switch and
        // do nothing.
        int id = view.getId();
        switch (id) {
            case R.id.image_view_refresh:

                final ConnectionDetector cd = new ConnectionDetector(getActivity());
                final boolean isInternetPresent = cd.isInternetConnected();
                if (isInternetPresent) {
                    // List hidden, spinner shown and empty message hidden before the task starts;
                    // onPostExecute restores them when the reply arrives.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try {
                        new LoadUsersOrders().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When offline, visibility is left as it was, so the list or empty message
                    // already shown stays on screen.
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> list, int position2) {

    }


    private void CallAlertDialog(final PlotInformation object) {
        // The same number appears in the dialog title and is read again when the call button is
        // pressed.
        final String phone_number = object.getPhonenumber();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.call) + " " + phone_number);

        // Cancel only closes the dialog; neither the stored order id nor the stored number
        // changes.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order id is stored in a field before Call runs because AddCall takes no
                // arguments and copies this field when it is created.
                global_plot_order_id = object.getPlotOrder_id();
                Log.e("global_plot_order_id", global_plot_order_id);
                Log.e("User_d", new CacheLandLordHouse(getActivity()).getUser_id());
                global_phone_number = object.getPhonenumber();
                // Call receives the number that was just stored in global_phone_number, so a later
                // permission grant dials the same number.
                Call(global_phone_number);
            }
        });

        builder.create().show();
    }

    private void Call(String phone_number) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is appended to the tel scheme as is, so "123" becomes the URI "tel:123".
        intent.setData(Uri.parse("tel:" + phone_number));
        // Without the permission the method asks for it and returns, so neither AddCall nor the
        // intent runs here; after a grant, onRequestPermissionsResult places the call and counts
        // it instead.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }
        //Add the call count here
        try {
            final ConnectionDetector cd = new ConnectionDetector(getActivity());
            final boolean isInternetPresent = cd.isInternetConnected();
            // The call is counted on the server only when online, but the dial intent below runs
            // in both cases.
            if (isInternetPresent) {
                try {
                    // The task copies global_plot_order_id when it is constructed, which happens
                    // here after the dialog has stored the tapped row's order id.
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }


        // ACTION_CALL dials at once without going through the dialer's own confirmation, which is
        // why the CALL_PHONE check above is required first.
        startActivity(intent);
    }

    private void CallAlertDialog2(final String phone_number) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.call) + " " + phone_number);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                global_phone_number = phone_number;
                Call2(global_phone_number);
            }
        });

        builder.create().show();
    }

    private void Call2(String phone_number) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }
        //Add the call count here
        try {
            final ConnectionDetector cd = new ConnectionDetector(getActivity());
            final boolean isInternetPresent = cd.isInternetConnected();
            if (isInternetPresent) {
                try {
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }

        startActivity(intent);

    }


    private void requestContactsPermissions() {
        // The rationale path applies when the platform reports that an explanation should be
        // shown; the permission is then requested only after the user presses the Snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");



            // The Snackbar is anchored to recyclerView, which exists only after onCreateView has
            // run. LENGTH_INDEFINITE keeps it visible until the user acts on it or it is
            // dismissed.
            Snackbar.make(recyclerView, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Fragment.requestPermissions sends the result back to this
                                    // fragment's onRequestPermissionsResult rather than to the
                                    // activity's.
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

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            // The call goes ahead only when verifyPermissions accepts the grant results for this
            // request.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission granted, place the pending call
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The pending call uses global_phone_number, set just before Call or Call2 asked
                // for permission. After a grant the call is placed and counted with AddCall.
                intent.setData(Uri.parse("tel:" + global_phone_number));
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(intent);


            } else {
                // On a denial nothing more happens: the pending call is dropped and the stored
                // number is kept for the next attempt.
                Log.i(TAG, "Contacts permissions were NOT granted.");

            }

        } else {
            // Request codes other than REQUEST_CALL_PERMISSION are passed on unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Inner, non-static task, so it reads and replaces the fragment's fields directly;
     * onPostExecute runs on the main thread, where those fields are safe to touch.
     */
    public class LoadUsersOrders extends AsyncTask<Void, Void, String> {

        @Override

        protected String doInBackground(Void... arg0) {

            String json = null;

            try {
                // A new OkHttp client is built for every load; execute below blocks, which is
                // allowed here because doInBackground runs on a worker thread.
                OkHttpClient client = new OkHttpClient();

                // The form carries a single field, type=json, and the POST goes to the orders URL.
                RequestBody formBody = new FormBody.Builder().add("type", "json").build();

                Request request = new Request.Builder().url(Urls.GET_ORDERS_PLOT).post(formBody).build();
                Response response = client.newCall(request).execute();
                // The body is read whatever the status code. Any exception, for example a network
                // failure, leaves json null, and onPostExecute then shows the empty message.
                json = response.body().string().toString();

            } catch (Exception e) {
                json = null;
            }

            return json;
        }

        @Override

        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            if (getView() == null || getActivity() == null) {
                return;
            }

            try {
                Log.e("result_order_plot", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Spinner hidden and list shown whatever the outcome; the branches below decide
            // whether the empty message reappears.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);

            // A new list replaces the old one on every load, and an adapter over it is set at once,
            // so an empty or failed load shows no rows from the previous one.
            data = new ArrayList<>();
            adapter_orders = new AdapterOrderPlotDalali(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(FragmentOrderPlot.this);
            recyclerView.setAdapter(adapter_orders);

            if (json != null) {
                linearLayoutToast.setVisibility(View.INVISIBLE);

                try {

                    // The reply must be a JSON array of order objects. A JSON object or malformed
                    // text throws JSONException, which shows the empty message over a list that
                    // has no rows.
                    JSONArray jAjson_array = new JSONArray(json);
                    // An empty array counts as no orders: the empty message is shown and the empty
                    // adapter set above stays in place.
                    if (jAjson_array.length() > 0) {
                        // looping through All products
                        for (int i = 0; i < jAjson_array.length(); i++) {

                            // Defaults for each field, used when the key is absent or holds JSON
                            // null; the has and isNull test in each lookup below chooses between
                            // the value and the default.
                            String kiwanja_id = "0";
                            String imagedesc = "";
                            String imageid = "0";
                            String plot_number = "";
                            String hati = "0";
                            String documents = "0";
                            String square_meters = "0";
                            String block_number = "";
                            String price = "0";
                            String kimepimwa = "0";
                            String landmark = "";
                            String location_name = "";
                            String street_name = "";
                            String number_of_viwers = "0";
                            String user_name = "Sample";
                            String phone_number = "Sample";
                            String time_added = "0";
                            String k_order_id = "0";

                            String order_number = "0";
                            String token = "0";
                            String street_id = "0";
                            String no_of_response = "0";
                            String order_price = "Nil";
                            String total_reply = "0";

                            try {
                                // Each row has its own try, so a bad element is skipped with a
                                // printed stack trace and the loop moves on to the next index.
                                JSONObject jsonobject = jAjson_array.getJSONObject(i);
                                PlotInformation current = new PlotInformation();

                                // getString also converts numbers, so {"kiwanja_id":17} gives
                                // "17", while {"kiwanja_id":null} or no such key gives "0".
                                kiwanja_id = jsonobject.has("kiwanja_id") && !jsonobject.isNull("kiwanja_id") ? jsonobject.getString("kiwanja_id") : "0";
                                imagedesc = jsonobject.has("description") && !jsonobject.isNull("description") ? jsonobject.getString("description") : "";
                                imageid = jsonobject.has("k_image_id") && !jsonobject.isNull("k_image_id") ? jsonobject.getString("k_image_id") : "0";
                                plot_number = jsonobject.has("plot_number") && !jsonobject.isNull("plot_number") ? jsonobject.getString("plot_number") : "";
                                kimepimwa = jsonobject.has("kimepimwa") && !jsonobject.isNull("kimepimwa") ? jsonobject.getString("kimepimwa") : "0";
                                documents = jsonobject.has("documents") && !jsonobject.isNull("documents") ? jsonobject.getString("documents") : "0";
                                hati = jsonobject.has("hati") && !jsonobject.isNull("hati") ? jsonobject.getString("hati") : "0";
                                // The server key is square_meter, stored through setPlot_sqm.
                                square_meters = jsonobject.has("square_meter") && !jsonobject.isNull("square_meter") ? jsonobject.getString("square_meter") : "0";
                                block_number = jsonobject.has("block_number") && !jsonobject.isNull("block_number") ? jsonobject.getString("block_number") : "";
                                price = jsonobject.has("price") && !jsonobject.isNull("price") ? jsonobject.getString("price") : "0";
                                landmark = jsonobject.has("landmark") && !jsonobject.isNull("landmark") ? jsonobject.getString("landmark") : "";
                                location_name = jsonobject.has("region_name") && !jsonobject.isNull("region_name") ? jsonobject.getString("region_name") : "";
                                street_name = jsonobject.has("street_name") && !jsonobject.isNull("street_name") ? jsonobject.getString("street_name") : "";
                                number_of_viwers = jsonobject.has("no_of_views") && !jsonobject.isNull("no_of_views") ? jsonobject.getString("no_of_views") : "0";
                                user_name = jsonobject.has("username") && !jsonobject.isNull("username") ? jsonobject.getString("username") : "Sample";
                                phone_number = jsonobject.has("phone_number") && !jsonobject.isNull("phone_number") ? jsonobject.getString("phone_number") : "Sample";
                                time_added = jsonobject.has("time_added") && !jsonobject.isNull("time_added") ? jsonobject.getString("time_added") : "0";

                                // The server's kiwanja_order_id becomes the row's order id,
                                // alongside the order number, response count, token and street id.
                                k_order_id = jsonobject.has("kiwanja_order_id") && !jsonobject.isNull("kiwanja_order_id") ? jsonobject.getString("kiwanja_order_id") : "0";
                                order_number = jsonobject.has("order_number") && !jsonobject.isNull("order_number") ? jsonobject.getString("order_number") : "0";
                                no_of_response = jsonobject.has("no_of_response") && !jsonobject.isNull("no_of_response") ? jsonobject.getString("no_of_response") : "0";
                                token = jsonobject.has("token") && !jsonobject.isNull("token") ? jsonobject.getString("token") : "0";
                                street_id = jsonobject.has("street_id") && !jsonobject.isNull("street_id") ? jsonobject.getString("street_id") : "0";
                                order_price = jsonobject.has("kiwanja_order_price") && !jsonobject.isNull("kiwanja_order_price") ? jsonobject.getString("kiwanja_order_price") : "Nil";
                                // The server key nums supplies the total reply count, defaulting
                                // to "0".
                                total_reply = jsonobject.has("nums") && !jsonobject.isNull("nums") ? jsonobject.getString("nums") : "0";

                                current.setPlot_id(kiwanja_id);
                                current.setNo_of_viwers(number_of_viwers);
                                current.setPlot_block_number(block_number);
                                current.setPlot_document(documents);
                                current.setPlot_hati(hati);
                                current.setPlot_img_desc(imagedesc);
                                current.setPlot_landmark(landmark);
                                current.setPlot_number(plot_number);
                                current.setPlot_sqm(square_meters);
                                current.setPlot_price(price);
                                current.setRegion_name(location_name);
                                current.setStreet_name(street_name);
                                current.setPlot_img_id(imageid);
                                current.setPlot_measured(kimepimwa);
                                //User info
                                current.setUsername(user_name);
                                current.setPhone_number(phone_number);
                                current.setTime_stamp(time_added);

                                current.setOrder_id(k_order_id);
                                current.setOrder_number(order_number);
                                current.setNo_of_response(no_of_response);
                                current.setToken(token);
                                current.setStreet_id(street_id);
                                current.setOrder_price(order_price);
                                current.setTotal_reply(total_reply);
                                // no_of_calls defaults to "0", so a row without the key still
                                // gives AddCall a number to parse and increment.
                                current.setNo_of_calls(jsonobject.has("no_of_calls") && !jsonobject.isNull("no_of_calls") ? jsonobject.getString("no_of_calls") : "0");

                                // The row is added only after every field is set, so a row that
                                // throws partway through is never added.
                                data.add(current);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // A second adapter, built over the filled list, replaces the empty one
                        // attached before parsing.
                        adapter_orders = new AdapterOrderPlotDalali(getActivity(), data, country_ISO);
                        adapter_orders.notifyDataSetChanged();
                        adapter_orders.setCustomeOnItemClickListener(FragmentOrderPlot.this);
                        recyclerView.setAdapter(adapter_orders);

                        // A fresh layout manager and animator are set each time the list is
                        // filled.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());


                    } else {
                        // The array had no elements, so the empty message is shown in place of
                        // rows.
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

    /**
     * Reports one placed call for the order id it captured, then on a positive reply raises that
     * row's call count by one.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {

        /**
         * Because the id is captured at construction, a dialog confirmed before this task runs
         * does not change the id it sends.
         */
        private final String plot_order_id = global_plot_order_id;

        @Override

        protected String doInBackground(Void... arg0) {

            String json = null;

            try {
                OkHttpClient client = new OkHttpClient();

                // plot_order_id is copied from global_plot_order_id when the task is created. It
                // holds whatever the last confirmed call dialog stored, or "0" if no plot call was
                // confirmed, as happens on the Call2 path.
                Log.e("Call to", plot_order_id + ":" + new CacheLandLordHouse(getActivity()).getUser_id());

                // The form sends type=json, the captured order id and the user id read from
                // CacheLandLordHouse.
                RequestBody formBody = new FormBody.Builder().add("type", "json")
                        .add("kiwanja_order_id", plot_order_id)
                        .add("user_id", new CacheLandLordHouse(getActivity()).getUser_id()).build();

                Request request = new Request.Builder().url(Urls.DEFAULT_ADD_CALL_LIST_PLOT).post(formBody).build();
                Response response = client.newCall(request).execute();
                // A network or read failure leaves json null, and onPostExecute then changes
                // nothing.
                json = response.body().string().toString();

            } catch (Exception e) {
                json = null;
            }
            return json;
        }

        @Override

        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            try {
                Log.e("result_call_plot_order", json);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (json != null) {


                try {

                    // The reply must be a JSON object whose connection and kiwanja_order_id values
                    // parse as int; getString also accepts numbers. An absent key or non-integer
                    // text throws, the catch swallows it and no count changes.
                    JSONObject jsonObject = new JSONObject(json);
                    int connection = Integer.parseInt(jsonObject.getString("connection"));
                    int kiwanja_order_id = Integer.parseInt(jsonObject.getString("kiwanja_order_id"));

                    // For example, {"connection":"1","kiwanja_order_id":"42"} passes this test,
                    // while a connection or id of 0 leaves every row untouched.
                    if (connection > 0 && kiwanja_order_id > 0) {
                        // The row is found by the order id the server returned, so a refresh
                        // since the tap does not move it.
                        for (PlotInformation plotInformation : data) {
                            // The id is turned back into text for the comparison, so a reply id of
                            // 42 matches a row whose order id is the string "42".
                            if (Integer.toString(kiwanja_order_id).equals(plotInformation.getPlotOrder_id())) {
                                // A count of "0" from the load becomes "1". A non-numeric count
                                // throws out of the loop, and the adapter is then not notified.
                                int counts = Integer.parseInt(plotInformation.getNo_of_calls());
                                Log.e("Previous Call", Integer.toString(counts));
                                plotInformation.setNo_of_calls(Integer.toString(counts + 1));
                            }
                        }
                        // adapter_orders and data are replaced together on each load, so the
                        // adapter notified here is the one currently showing these rows.
                        adapter_orders.notifyDataSetChanged();
                    }

                } catch (Exception e) {

                }

            }

        }

    }


}
