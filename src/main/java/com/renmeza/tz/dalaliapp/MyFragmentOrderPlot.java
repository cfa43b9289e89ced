/*
 * Shows the signed-in client's plot orders as a list loaded from a server, and lets the user open,
 * share, delete or phone about each order. onCreate and the refresh icon start LoadUsersOrders,
 * whose onPostExecute turns the JSON "result" array into PlotInformation rows and installs a new
 * adapter around them. Row clicks come back from the adapter through onItemClick, which hands off
 * to dialogs, RemoveOrder, AddCall or another screen. Fields such as plot_order_id,
 * order_position, row_position, global_plot_order_id and global_phone_number carry state from a
 * click to the dialog, background task or permission callback that reads it, so each must be set
 * before that later step runs.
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
import android.support.annotation.Nullable;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener, the refresh icon's click handler and the receiver of the
 * call-permission result, so all user actions for this list come through this one object.
 */
public class MyFragmentOrderPlot extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * The list behind the current adapter. It is replaced by a new ArrayList in onCreateView and
     * on every load, and RemoveOrder removes rows from it by order_position, so indexes only hold
     * until the next reload.
     */
    private List<PlotInformation> data = Collections.emptyList();
    /**
     * Rebuilt whenever data is replaced, so it always wraps the latest list.
     */
    private AdapterOrderPlotClient adapter_orders;
    RecyclerView recyclerView;
    private ProgressBar recyclerProgressBar;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;
    /**
     * Upper-cased network country code from TelephonyManager, for example "tz" becomes "TZ". It is
     * passed to every adapter built here.
     */
    private String country_ISO;
    /**
     * Order id sent by AddCall as kiwanja_order_id. It stays "0" until the Call button in
     * CallAlertDialog stores a row's id.
     */
    private String global_plot_order_id = "0";
    String TAG;
    /**
     * Row index of the last call click, read by AddCall's onPostExecute to look up that row in
     * data.
     */
    private int row_position = 0;
    LinearLayout linearLayout;
    int count = 0;
    /**
     * Last root view inflated. A non-null value at the next onCreateView means the view is being
     * built again.
     */
    View v;
    /**
     * Order id of the row picked for deletion, read by RemoveOrder when it builds its request.
     */
    String plot_order_id = "0";
    /**
     * Row index that RemoveOrder removes from data after the server confirms.
     */
    int order_position;

    /**
     * Starts the first load once per fragment instance, and only when a connection is reported.
     * Offline, only a toast is shown, and the list stays empty until the refresh icon is used.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ConnectionDetector c = new ConnectionDetector(getActivity());

        // Check if Internet present
        if (c.isInternetConnected()) {
            try {
                new LoadUsersOrders().execute();
            } catch (Exception e) {
                // Any failure to start the task is printed and the fragment carries on with an
                // empty list.
                e.printStackTrace();
            }

        } else {
            // Internet connection is not present
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds the list screen in its loading state. A reload is started here only when the view is
     * being recreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_orders, container, false);
        // Worked out before v is overwritten. The first onCreateView sees v as null, so it is
        // false. Later calls see the earlier view and get true.
        boolean recreated = v != null;
        v = rootView;
        rootView.setBackgroundColor(Color.WHITE);

        recyclerProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) rootView.findViewById(R.id.linear_token);

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso can return an empty string, which would make the adapters get an
        // empty code here.
        country_ISO = tm.getNetworkCountryIso().toUpperCase();

        // setup our adapter
        data = new ArrayList<>();
        adapter_orders = new AdapterOrderPlotClient(getActivity(), data, country_ISO);
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // show loading
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        imageViewRefresh = (ImageView) rootView.findViewById(R.id.image_view_refresh);
        imageViewRefresh.setOnClickListener(this);
        // onCreate runs only once per fragment instance, so a recreated view would otherwise never
        // load again. Calling the refresh handler starts that load.
        if (recreated) {
            onClick(imageViewRefresh);
        }

        return rootView;
    }

    /**
     * Posts type=json and the cached client_id to the plot-order URL and hands the raw response
     * text to onPostExecute on the main thread.
     */
    public class LoadUsersOrders extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            // "Nil" is not valid JSON, so any network or read failure ends in the JSONException
            // branch of onPostExecute, which shows the empty-state layout.
            String result = "Nil";
            try {
                OkHttpClient client = new OkHttpClient();

                CacheUserProfile cacheUserProfile = new CacheUserProfile(getActivity());
                Log.e("Client_id", cacheUserProfile.getClient_id());

                FormBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("client_id", cacheUserProfile.getClient_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.GET_MY_PLOT_ORDER)
                        .post(formBody)
                        .build();

                // Runs the request synchronously on the background thread. Any exception,
                // including a missing body, is swallowed and leaves result as "Nil".
                result = client.newCall(request).execute().body().string();
            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A logging failure is printed and does not stop the list from being updated.
            try {
                Log.e("response_my_order_plot", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Leaves the loading state whatever the outcome. The empty-state layout is hidden here
            // and shown again below only if nothing usable came back.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            // A new list each time means a reload replaces the rows instead of adding to them. The
            // adapter holding the previous list must therefore be replaced too, which happens
            // here.
            data = new ArrayList<>();
            adapter_orders = new AdapterOrderPlotClient(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(MyFragmentOrderPlot.this);
            recyclerView.setAdapter(adapter_orders);
            try {
                // Expects an object with a "result" array. If the key is missing or the text is
                // not JSON, a JSONException is thrown, which leads to the empty-state branch.
                JSONObject jsonparent = new JSONObject(result);
                JSONArray jsonarray = jsonparent.getJSONArray("result");
                if (jsonarray != null && jsonarray.length() > 0)
                {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // Username and phone default to "Sample" when the row lacks them or holds
                        // null, so those rows still get a value.
                        String phone_number_list = "Sample", username = "Sample";
                        // Each row has its own try, so one malformed row is skipped and the rest
                        // are still added.
                        try {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            PlotInformation dg = new PlotInformation();

                            // Defaults used when a key is absent or null: "0" for counts, prices,
                            // sizes and flags, and "" for text fields.
                            String plot_id, plot_number = "", region_name = "", plot_sqm = "0", plot_price = "0", street_name = "", plot_img_desc = "",
                                    no_of_viwers = "0", plot_landmark = "", plot_hati = "0", plot_document = "0",
                                    plot_block_number = "", plot_img_id, plot_measured = "0";

                            String time_stamp = "0", order_id = "0", order_number = "0", no_of_response = "0", token = "0", fname =
                                    "", lname = "", profile_image_id = "0";

                            // Every field below follows the same rule: it is read only when the
                            // key exists and is not JSON null, and otherwise keeps its default.
                            // For example, {"kiwanja_id":null} gives plot_id "0".
                            if (jsonobject.has("kiwanja_id") && !jsonobject.isNull("kiwanja_id"))
                                plot_id = jsonobject.getString("kiwanja_id");
                            else plot_id = "0";

                            if (jsonobject.has("description") && !jsonobject.isNull("description"))
                                plot_img_desc = jsonobject.getString("description");
                            else plot_img_desc = "";

                            if (jsonobject.has("k_image_id") && !jsonobject.isNull("k_image_id"))
                                plot_img_id = jsonobject.getString("k_image_id");
                            else plot_img_id = "0";

                            if (jsonobject.has("plot_number") && !jsonobject.isNull("plot_number"))
                                plot_number = jsonobject.getString("plot_number");


                            if (jsonobject.has("kimepimwa") && !jsonobject.isNull("kimepimwa"))
                                plot_measured = jsonobject.getString("kimepimwa");
                            else plot_measured = "0";

                            if (jsonobject.has("documents") && !jsonobject.isNull("documents"))
                                plot_document = jsonobject.getString("documents");


                            if (jsonobject.has("hati") && !jsonobject.isNull("hati"))
                                plot_hati = jsonobject.getString("hati");

                            if (jsonobject.has("square_meter") && !jsonobject.isNull("square_meter"))
                                plot_sqm = jsonobject.getString("square_meter");

                            if (jsonobject.has("block_number") && !jsonobject.isNull("block_number"))
                                plot_block_number = jsonobject.getString("block_number");


                            if (jsonobject.has("price") && !jsonobject.isNull("price"))
                                plot_price = jsonobject.getString("price");

                            if (jsonobject.has("landmark") && !jsonobject.isNull("landmark"))
                                plot_landmark = jsonobject.getString("landmark");

                            if (jsonobject.has("region_name") && !jsonobject.isNull("region_name"))
                                region_name = jsonobject.getString("region_name");

                            if (jsonobject.has("street_name") && !jsonobject.isNull("street_name"))
                                street_name = jsonobject.getString("street_name");

                            // The server key "no_of_views" fills the no_of_viwers field.
                            if (jsonobject.has("no_of_views") && !jsonobject.isNull("no_of_views"))
                                no_of_viwers = jsonobject.getString("no_of_views");

                            if (jsonobject.has("username") && !jsonobject.isNull("username"))
                                username = jsonobject.getString("username");

                            if (jsonobject.has("phone_number") && !jsonobject.isNull("phone_number"))
                                phone_number_list = jsonobject.getString("phone_number");


                            if (jsonobject.has("time_added") && !jsonobject.isNull("time_added"))
                                time_stamp = jsonobject.getString("time_added");

                            // The server's "kiwanja_order_id" becomes the row's order id.
                            if (jsonobject.has("kiwanja_order_id") && !jsonobject.isNull("kiwanja_order_id"))
                                order_id = jsonobject.getString("kiwanja_order_id");

                            if (jsonobject.has("order_number") && !jsonobject.isNull("order_number"))
                                order_number = jsonobject.getString("order_number");

                            if (jsonobject.has("no_of_response") && !jsonobject.isNull("no_of_response"))
                                no_of_response = jsonobject.getString("no_of_response");

                            if (jsonobject.has("token") && !jsonobject.isNull("token"))
                                token = jsonobject.getString("token");

                            if (jsonobject.has("fname") && !jsonobject.isNull("fname"))
                                fname = jsonobject.getString("fname");

                            if (jsonobject.has("lname") && !jsonobject.isNull("lname"))
                                lname = jsonobject.getString("lname");

                            if (jsonobject.has("profile_image_id") && !jsonobject.isNull("profile_image_id"))
                                profile_image_id = jsonobject.getString("profile_image_id");

                            // Copies every parsed value into the row object, so the adapter and
                            // later screens only read PlotInformation, never the JSON.
                            dg.setPlot_id(plot_id);
                            dg.setNo_of_viwers(no_of_viwers);
                            dg.setPlot_block_number(plot_block_number);
                            dg.setPlot_document(plot_document);
                            dg.setPlot_hati(plot_hati);
                            dg.setPlot_img_desc(plot_img_desc);
                            dg.setPlot_landmark(plot_landmark);
                            dg.setPlot_number(plot_number);
                            dg.setPlot_sqm(plot_sqm);
                            dg.setPlot_price(plot_price);
                            dg.setRegion_name(region_name);
                            dg.setStreet_name(street_name);
                            dg.setPlot_img_id(plot_img_id);
                            dg.setPlot_measured(plot_measured);
                            dg.setUsername(username);
                            dg.setPhone_number(phone_number_list);
                            dg.setTime_stamp(time_stamp);
                            dg.setOrder_id(order_id);
                            dg.setOrder_number(order_number);
                            dg.setNo_of_response(no_of_response);
                            dg.setToken(token);
                            dg.setFname(fname);
                            dg.setLname(lname);
                            dg.setProfile_image_id(profile_image_id);
                            // Rows are appended in the order the server sent them, so list
                            // positions match array indexes, minus any rows skipped above.
                            data.add(dg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A new adapter is built around the filled list so it starts from the loaded
                    // rows. The listener and layout manager are attached again for the same reason.
                    adapter_orders = new AdapterOrderPlotClient(getActivity(), data, country_ISO);
                    adapter_orders.notifyDataSetChanged();
                    adapter_orders.setCustomeOnItemClickListener(MyFragmentOrderPlot.this);
                    recyclerView.setAdapter(adapter_orders);
                    RecyclerView.LayoutManager mLayoutManager;
                    mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());


                } else {
                    // An empty "result" array leaves the list empty and shows the empty-state
                    // layout instead.
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Covers the "Nil" failure value as well as malformed responses.
                linearLayoutToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches on the id of the clicked child view. p indexes the plot list passed in by the
     * adapter, and only that list is read here.
     */
    @Override
    public void onItemClick(View v, int p, List<HouseInformation> myOrdersDataHouseInformations, List<PlotInformation> myOrdersDataPlotInformations, int n) {
        switch (v.getId()) {
            case R.id.idLinear:

                // Opens the reply screen for the clicked order, passing the whole PlotInformation
                // under the extra key "object".
                Intent intent_plot_order = new Intent(getActivity(), MySpecificOrdersPlotReplyActivity.class);
                intent_plot_order.putExtra("object", myOrdersDataPlotInformations.get(p));
                startActivity(intent_plot_order);
                break;
            case R.id.call:
                // Stored so that AddCall's result handler can find this row again.
                row_position = p;
                CallAlertDialog(myOrdersDataPlotInformations.get(p));
                break;
            case R.id.more_dots_icons:

                // The share dialog gets the activity, the position and the whole list so it can
                // pick out the row itself.
                ShareListOrderPlotDialog newFragment = new ShareListOrderPlotDialog();
                newFragment.setContext(getActivity(), p, myOrdersDataPlotInformations);
                newFragment.show(getActivity().getSupportFragmentManager(), "shareDialog");

                break;
            case R.id.idDeleteOrder:
                // Id and position are stored before the confirmation dialog because the Yes button
                // and RemoveOrder read these fields later. A second delete click before confirming
                // replaces them.
                plot_order_id = myOrdersDataPlotInformations.get(p).getPlotOrder_id();
                order_position = p;
                confirmationDialog();
                break;
            default:
                break;

        }

    }

    /**
     * Handles the refresh icon, and is also called directly from onCreateView for a recreated
     * view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector c = new ConnectionDetector(getActivity());

                // Check if Internet present
                if (c.isInternetConnected()) {

                    // Goes back to the loading state before starting a fresh LoadUsersOrders,
                    // which replaces the list when it finishes.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try {
                        new LoadUsersOrders().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Internet connection is not present
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks before deleting. No does nothing. Yes starts RemoveOrder only when a connection is
     * reported, and otherwise shows the no-network toast.
     */
    private void confirmationDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.alert_delete_order));

        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ConnectionDetector c = new ConnectionDetector(getActivity());
                if (c.isInternetConnected()) {
                    try {
                        // RemoveOrder reads plot_order_id and order_position, which were set in
                        // onItemClick before this dialog was shown.
                        new RemoveOrder(getActivity()).execute();
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }

            }
        });
        alertDialog.create().show();
    }

    /**
     * Sends a request to unpublish the order stored in plot_order_id, with a cancelable progress
     * dialog, and removes the row locally once the server confirms.
     */
    public class RemoveOrder extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        /**
         * Loop flag for doInBackground. It is cleared after the single attempt and also in
         * onCancelled.
         */
        private boolean running = true;

        /**
         * Cancelling the progress dialog, by back press or outside touch, cancels the task with
         * interruption. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
         * row is not removed.
         */
        public RemoveOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    RemoveOrder.this.cancel(true);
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
        protected String doInBackground(Void... params) {

            String result = "Nil";
            // Both the success path and the failure path set running to false, so the body makes
            // at most one request. On failure, "Nil" is returned.
            while (running) {
                try {

                    CacheUserProfile cacheUserProfile = new CacheUserProfile(getActivity());

                    OkHttpClient client = new OkHttpClient();
                    Log.e("Parameter", "client_id=:" + cacheUserProfile.getClient_id() + ": " + "kiwanja_order_id=" + plot_order_id);

                    // Same client_id as the load request, plus the stored order id, so the server
                    // can match the order to its owner.
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("client_id", cacheUserProfile.getClient_id())
                            .add("kiwanja_order_id", plot_order_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.UNPUBLISH_PLOT_ORDER)
                            .post(formBody)
                            .build();

                    result = client.newCall(request).execute().body().string();
                    running = false;

                } catch (Exception ex) {
                    running = false;
                }
            }
            return result;
        }

        /**
         * Runs on the main thread. The progress dialog is dismissed before parsing, so it closes
         * even when the response is unusable.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("unplublish_plot_order", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            try {
                JSONObject jsonobject = new JSONObject(result);
                // "message" must be a numeric string. For example, {"message":"1"} removes the row
                // and {"message":"0"} leaves the list unchanged. A missing key, non-numeric text
                // or "Nil" throws and is caught below, leaving the list as it was.
                int message = Integer.parseInt(jsonobject.getString("message"));
                if (message > 0) {
                    // order_position must still point at the chosen row. A reload between the
                    // click and this response builds a new data list in the same order.
                    data.remove(order_position);
                    adapter_orders.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Confirms a call to the row's phone number. On Call, the row's order id and number go into
     * shared fields before Call is invoked, because AddCall and the permission callback read them
     * from there.
     */
    private void CallAlertDialog(final PlotInformation dataPlot) {
        final String phone_number = dataPlot.getPhonenumber();

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.call) + " " + phone_number);

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set before Call so that AddCall, whether started now or after the permission
                // grant, reports this order.
                global_plot_order_id = dataPlot.getPlotOrder_id();

                Log.e("global_plot_order_id", global_plot_order_id);
                Log.e("User_d", new CacheLandLordHouse(getActivity()).getUser_id());

                // Kept in a field because onRequestPermissionsResult only receives the request
                // code and results, and needs the number to place the call after a grant.
                global_phone_number = dataPlot.getPhonenumber();
                Call(global_phone_number);
            }
        });
        alertDialog.create().show();
    }

    String global_phone_number;

    /**
     * Places a direct call to the given number and logs it with AddCall.
     */
    private void Call(String phone_number_list) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number_list));

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        // On this path AddCall is not started here. If permission is granted, the call is placed
        // and counted later from onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }

        // AddCall runs only when a connection is reported, and any failure here is swallowed, so
        // the call itself still goes ahead offline.
        try {
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            if (cd.isInternetConnected()) {
                try {
                    new AddCall().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {

        }

        // Launched right after AddCall is queued. The two do not wait for each other.
        startActivity(intent);

    }

    /**
     * Same confirmation as CallAlertDialog but for a bare number. It sets only
     * global_phone_number, so any AddCall it triggers sends whatever order id was stored last.
     */
    private void CallAlertDialog2(final String phone_number) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.call) + " " + phone_number);

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                global_phone_number = phone_number;
                Call2(global_phone_number);
            }
        });
        alertDialog.create().show();
    }

    /**
     * Same flow as Call: request permission and return if it is not held, otherwise start AddCall
     * when online and place the call.
     */
    private void Call2(String phone_number_list) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number_list));

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }

        try {
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            if (cd.isInternetConnected()) {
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

    /**
     * Reports a placed call: posts global_plot_order_id and the cached user id to the call-list
     * URL and logs the result.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // null, not "Nil", marks failure here, and onPostExecute checks for null before
            // parsing.
            String response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Log.e("Call to", global_plot_order_id + ":" + new CacheLandLordHouse(getActivity()).getUser_id());

                FormBody requestBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("kiwanja_order_id", global_plot_order_id)
                        .add("user_id", new CacheLandLordHouse(getActivity()).getUser_id())
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST_PLOT)
                        .post(requestBody)
                        .build();

                response = client.newCall(request).execute().body().string();
            } catch (Exception ex) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("result_call_plot_order", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both "connection" and "kiwanja_order_id" must parse as positive integers,
                    // for example "1" and "12". Only then is the stored call count of the row at
                    // row_position logged. Parse errors, missing keys and a stale index are all
                    // swallowed.
                    if (
                            Integer.parseInt(jsonObject.getString("connection")) > 0
                                    && Integer.parseInt(jsonObject.getString("kiwanja_order_id")) > 0
                            ) {
                        Log.e("Previous Call", Integer.toString(Integer.parseInt(data.get(row_position).getNo_of_calls())));
                    }
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to tell its own call-permission result
     * apart.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * The only permission requested: CALL_PHONE.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    /**
     * Uses the fragment's requestPermissions in both branches, so the result is delivered to this
     * fragment's onRequestPermissionsResult and not only to the activity.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(recyclerView, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyFragmentOrderPlot.this.requestPermissions(PERMISSIONS_CONTACT,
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
     * On a grant, does what Call does once it holds the permission, using the number stored by the
     * dialog. Results for other request codes go to the superclass.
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

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + global_phone_number));
                // As in Call, only the logging request depends on connectivity, and the call is
                // started either way.
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(intent);
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Long presses are ignored in this list.
     */
    @Override
    public void onItemLongClick(View v, int p, List<HouseInformation> myOrdersDataHouseInformations, int n) {

    }
}
