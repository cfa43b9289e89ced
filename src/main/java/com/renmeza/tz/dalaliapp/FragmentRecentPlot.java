/*
 * Fetches the recent plot listings from the server, turns each JSON record into a PlotInformation
 * row and shows the rows in a RecyclerView through AdapterRecentPlot. The load starts in onCreate
 * on a background task, and its result is applied to the views built in onCreateView. Tapping a
 * part of a row opens a confirm-and-call dialog, a bio screen, a photo preview or a share dialog.
 * A call first passes a CALL_PHONE permission check, and a call from a list row may also be
 * reported to the server through AddCall. A ViewTrackerPlot records which rows were seen; when the
 * view is destroyed, their plot ids are de-duplicated and sent to the server, and they are kept
 * for a later send if that send fails.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
 * Serves as the item click listener for its own adapter and as the receiver of the CALL_PHONE
 * permission result, so both row taps and the permission dialog lead back into this class.
 */
public class FragmentRecentPlot extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Rebuilt on every successful load, so the click listener has to be set again on each new
     * instance or row taps would reach no handler.
     */
    private AdapterRecentPlot adapter_recent;
    /**
     * Starts as an immutable empty list and is replaced by a fresh ArrayList in onCreateView and
     * again in each load. Code that reads it by index, such as AddCall and getViewTracker,
     * therefore sees the rows of the latest load.
     */
    private List<PlotInformation> data = Collections.emptyList();
    TextView textViewStatement;
    RecyclerView recyclerView;
    private ProgressBar recyclerProgressBar;
    LinearLayout linearLayout;
    /**
     * Upper-cased network country code that is handed to every adapter instance; it is set in
     * onCreateView before any adapter is built.
     */
    private String country_ISO;
    private String global_house_order_id = "0";
    /**
     * Index of the row whose call button was tapped; AddCall reads that row's call count from data
     * after the server replies.
     */
    private int row_position = 0;

    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Only CALL_PHONE is requested, under REQUEST_CALL_PERMISSION, so onRequestPermissionsResult
     * can tell this request apart from others.
     */
    private static String[] PERMISSIONS_CONTACT = new String[]{Manifest.permission.CALL_PHONE};
    String TAG;
    /**
     * The number is kept across the permission request so the call can be placed again once the
     * permission is granted.
     */
    String global_phone_number;
    /** True when the last call was chosen from a notification snackbar rather than a list row. */
    private boolean call_from_toast = false;
    //tracker
    ViewTrackerPlot viewTracker;
    int count =0;
    /**
     * Plot id of the row whose call button was tapped; AddCall sends this value, so it must be set
     * before Call runs.
     */
    private String global_plot_id = "0";
    //store array plotid_array for server
    ArrayList<String> array_of_plot_id = new ArrayList<>();
    View view = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network is checked before the load starts. Without a connection the user only gets a
        // toast, and the list stays empty until the fragment is created again.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if (cd.isInternetConnected()) {
            try {
                // Runs the fetch off the main thread; its onPostExecute later fills the views that
                // onCreateView creates.
                new LoadRecentPosts().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_recent_house, container, false);
        // -1 as an ARGB int is 0xFFFFFFFF, which gives an opaque white background.
        view.setBackgroundColor(-1);

        textViewStatement = (TextView) view.findViewById(R.id.text_view_order);
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
        // The country code comes from the current mobile network rather than the device locale,
        // and it is upper-cased before use.
        String countryCodeValue = manager.getNetworkCountryIso().toUpperCase();
        country_ISO = countryCodeValue;

        if (getActivity() != null) {
            // An empty adapter is attached at once so the RecyclerView has one before the load
            // finishes. The list stays hidden and the spinner visible until onPostExecute swaps
            // them.
            data = new ArrayList<>();
            adapter_recent = new AdapterRecentPlot(getActivity(), data, country_ISO);
            adapter_recent.setCustomeOnItemClickListener(this);
            recyclerView.setAdapter(adapter_recent);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerProgressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // Without a connection onCreate starts no load, so the spinner is hidden at once.
            if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
                recyclerProgressBar.setVisibility(View.GONE);
            }

        }
        return view;

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(View view, int position, List<HouseInformation> dataHouse, List<PlotInformation> dataPlot, int cat_position) {
        // Dispatches on the id of the tapped child view inside a row; only dataPlot and position
        // are used here, while dataHouse and cat_position are ignored.
        switch (view.getId()) {

            case R.id.call:
                // Both values are saved before the dialog opens, because AddCall reads them later,
                // after the user confirms the call.
                row_position = position;
                global_plot_id = dataPlot.get(position).getPlot_id();
                //alert dialog
                CallAlertDialog(dataPlot.get(position));
                break;

            case R.id.text_view_dalali:
                //start new bio activity
                Intent intent = new Intent(getActivity(), BioActivity.class);
                Bundle bundle = new Bundle();
                // The bio screen receives the row's user id, username, phone number and street
                // name as string extras under these keys.
                bundle.putString("user_id", dataPlot.get(position).getUser_id());
                bundle.putString("username", dataPlot.get(position).getUsername());
                bundle.putString("phone_number", dataPlot.get(position).getPhonenumber());
                bundle.putString("dalali_location", dataPlot.get(position).getStreet_name());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.ivProfile:
                //start the new Activity
                Intent intentNew = new Intent(getActivity(), PreviewPlotPhotoActivity.class);
                Bundle bundleNew = new Bundle();
                // The preview screen receives the plot id and the image id so it can load the
                // photo for this row.
                bundleNew.putString("plot_id", dataPlot.get(position).getPlot_id());
                bundleNew.putString("image_id",dataPlot.get(position).getPlot_img_id());
                intentNew.putExtras(bundleNew);
                startActivity(intentNew);
                break;

            case R.id.more_dots_icons:
                //start the share list on item dialog
                ShareListDialogPlot shareListDialogHouse = new ShareListDialogPlot();
                // The share dialog receives the whole list together with the position, not a
                // single row.
                shareListDialogHouse.setContext(getActivity(), position, dataPlot);
                shareListDialogHouse.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position,List<HouseInformation> data, int cat_position) {

    }

    /*
    Shows a dialog asking to confirm calling
    the plot's dalali
    **/
    private void CallAlertDialog(final PlotInformation data) {
        // The number is read once for the dialog title; the positive button reads it again from
        // the same PlotInformation.
        final String phone_number = data.getPhonenumber();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " "+ phone_number);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Log.e("global_plot_id",global_plot_id);
                CacheLandLordHouse cacheRegisterDetails = new CacheLandLordHouse(getActivity());
                Log.e("User_id", cacheRegisterDetails.getUser_id());
                // Marks the pending call as coming from a list row. If the permission has to be
                // requested, a grant then retries Call, which reports the call, rather than
                // CallFromToast.
                call_from_toast = false;
                global_phone_number = data.getPhonenumber();
                Call(global_phone_number);

            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();


    }


    /**
     * Posts type=json to the recent-plot URL and returns the raw body. Any network or I/O failure
     * is swallowed and yields null, which onPostExecute treats as no data.
     */
    public class LoadRecentPosts extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_SELECT_RECENT_PLOT)
                        .post(body)
                        .build();
                // execute() blocks the worker thread until the response arrives, which is why the
                // request runs inside doInBackground.
                Response response = client.newCall(request).execute();
                result = response.body().string();

            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The log call sits in a try because Log.e throws on a null message, and that must
                // not stop the UI update below.
                Log.e("result_plot", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The spinner is hidden and the list shown whatever the outcome, so a failed load ends
            // with an empty list rather than an endless spinner.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new list is made here, so the adapter from onCreateView still holds the old list;
            // the rows only appear once a new adapter is built below.
            data = new ArrayList<>();

            if (result != null) {
                try {

                    JSONObject jobj = new JSONObject(result);
                    // The body must be a top-level object with a "result" array. A missing key or
                    // a malformed body throws JSONException, which is caught at the end and leaves
                    // the list empty.
                    JSONArray result_object = jobj.getJSONArray("result");
                    // An empty array builds neither an adapter nor a tracker, so the earlier empty
                    // adapter stays on screen.
                    if (result_object != null && result_object.length() > 0) {
                        for (int i = 0; i < result_object.length(); i++) {
                            // Each record has its own try, so a bad record is skipped and the
                            // remaining records still load.
                            try {
                                JSONObject jsonObjNew = result_object.getJSONObject(i);
                                PlotInformation plotInformation = new PlotInformation();
                                //post details
                                String plot_id = jsonObjNew.has("kiwanja_id") && !jsonObjNew.isNull("kiwanja_id") ? jsonObjNew.getString("kiwanja_id") : "0";
                                // "description" is read here for the image description and read
                                // again below for the general description, so both fields hold the
                                // same text.
                                String img_description = jsonObjNew.has("description") && !jsonObjNew.isNull("description") ? jsonObjNew.getString("description") : "";
                                String img_url = jsonObjNew.has("k_image_id") && !jsonObjNew.isNull("k_image_id") ? jsonObjNew.getString("k_image_id") : "0";
                                String plot_number = jsonObjNew.has("plot_number") && !jsonObjNew.isNull("plot_number") ? jsonObjNew.getString("plot_number") : "0";
                                String plot_measured = jsonObjNew.has("kimepimwa") && !jsonObjNew.isNull("kimepimwa") ? jsonObjNew.getString("kimepimwa") : "0";
                                String documents = jsonObjNew.has("documents") && !jsonObjNew.isNull("documents") ? jsonObjNew.getString("documents") : "0";
                                String hati = jsonObjNew.has("hati") && !jsonObjNew.isNull("hati") ? jsonObjNew.getString("hati") : "0";

                                String sqm = jsonObjNew.has("square_meter") && !jsonObjNew.isNull("square_meter") ? jsonObjNew.getString("square_meter") : "";
                                String block_number = jsonObjNew.has("block_number") && !jsonObjNew.isNull("block_number") ? jsonObjNew.getString("block_number") : "0";
                                String price = jsonObjNew.has("price") && !jsonObjNew.isNull("price") ? jsonObjNew.getString("price") : "0";
                                String landmark = jsonObjNew.has("landmark") && !jsonObjNew.isNull("landmark") ? jsonObjNew.getString("landmark") : "";
                                String region_name = jsonObjNew.has("region_name") && !jsonObjNew.isNull("region_name") ? jsonObjNew.getString("region_name") : "";
                                String street_number = jsonObjNew.has("street_name") && !jsonObjNew.isNull("street_name") ? jsonObjNew.getString("street_name") : "";
                                String plot_views = jsonObjNew.has("no_of_views") && !jsonObjNew.isNull("no_of_views") ? jsonObjNew.getString("no_of_views") : "0";

                                String username = jsonObjNew.has("username") && !jsonObjNew.isNull("username") ? jsonObjNew.getString("username") : "Sample";
                                String phonenumber = jsonObjNew.has("phone_number") && !jsonObjNew.isNull("phone_number") ? jsonObjNew.getString("phone_number") : "Sample";
                                String plot_calls = jsonObjNew.has("no_of_calls") && !jsonObjNew.isNull("no_of_calls") ? jsonObjNew.getString("no_of_calls") : "0";
                                String dalali_id = jsonObjNew.has("user_id") && !jsonObjNew.isNull("user_id") ? jsonObjNew.getString("user_id") : "0";
                                String time_added = jsonObjNew.has("time_added") && !jsonObjNew.isNull("time_added") ? jsonObjNew.getString("time_added") : "0";
                                //additional
                                String description = jsonObjNew.has("description") && !jsonObjNew.isNull("description") ? jsonObjNew.getString("description") : "";
                                /*
                                SET CONTENTS TO THE PLOT ITEM
                                 */
                                plotInformation.setPlot_id(plot_id);
                                plotInformation.setNo_of_viwers(plot_views);
                                plotInformation.setPlot_block_number(block_number);
                                plotInformation.setPlot_document(documents);
                                plotInformation.setPlot_hati(hati);
                                plotInformation.setPlot_img_desc(img_description);
                                plotInformation.setPlot_landmark(landmark);
                                plotInformation.setPlot_number(plot_number);
                                plotInformation.setPlot_sqm(sqm);
                                plotInformation.setPlot_price(price);
                                plotInformation.setRegion_name(region_name);
                                plotInformation.setStreet_name(street_number);
                                // The value read from k_image_id is stored as the image id; the
                                // preview screen later receives it as image_id.
                                plotInformation.setPlot_img_id(img_url);
                                plotInformation.setPlot_measured(plot_measured);
                                /*SETTING DALALI PART*/
                                plotInformation.setUsername(username);
                                plotInformation.setPhone_number(phonenumber);
                                plotInformation.setNo_of_calls(plot_calls);
                                plotInformation.setUser_id(dalali_id);
                                plotInformation.setTime_stamp(time_added);
                                plotInformation.setDescription(description);
                                // Rows keep the server's order, and a row's position in data is
                                // the index that the tracker and AddCall use later.
                                data.add(plotInformation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (getActivity() != null) {
                            // Each load gets a fresh adapter with this fragment as its listener,
                            // replacing whatever adapter was attached. This step is skipped if the
                            // fragment is detached by the time the load ends.
                            adapter_recent = new AdapterRecentPlot(getActivity(), data, country_ISO);
                            adapter_recent.setCustomeOnItemClickListener(FragmentRecentPlot.this);
                            adapter_recent.notifyDataSetChanged();
                            recyclerView.setAdapter(adapter_recent);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            adapter_recent.setOnBottomReachedListener(new OnBottomReachedListener() {
                                @Override
                                public void onBottomReached(int position) {

                                }
                            });
                        }

                        //initialize tracker
                        if (viewTracker != null) viewTracker.stopTracking();
                        // Any earlier tracker is stopped first so that only one tracker watches
                        // the list. The new tracker is bound to this load's rows, and
                        // getViewTracker uses its view ids as indexes into data.
                        viewTracker = new ViewTrackerPlot(recyclerView, data);
                        viewTracker.startTracking();


                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; the spinner is already hidden, so the user
                    // sees an empty list.
                    Log.e("Cnt read", e.toString());
                }
            }

        }
    }




    /**
     * Posts global_plot_id for the tapped plot to the call-list URL; the server's reply says
     * whether the call count was updated.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("kiwanja_id", global_plot_id)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST_PLOT_2)
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                result = response.body().string();

            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("result_call_plot", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // The reply must carry "connection" as a number and "update_calls" as a
                    // boolean string. A positive connection together with a true update_calls
                    // leads to reading the row's previous call count. A parse error, or a
                    // row_position outside data, is swallowed by the catch below.
                    int connection = Integer.parseInt(jobj.getString("connection"));
                    if (connection > 0) {
                        boolean update_calls = Boolean.parseBoolean(jobj.getString("update_calls"));
                        if (update_calls) {
                            // The count is taken from the row saved in row_position and is only
                            // logged; the displayed row does not change.
                            int val = Integer.parseInt(data.get(row_position).getNo_of_calls());
                            Log.e("Previous Call", Integer.toString(val));
                        }
                    }

                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Builds an ACTION_CALL intent for the number. Without CALL_PHONE it asks for the permission
     * and returns, and onRequestPermissionsResult places the call again once the permission is
     * granted.
     */
    private void Call(final String phone_number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phone_number));
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            try{
                ConnectionDetector cn = new ConnectionDetector(getActivity());
                // The call is reported to the server only when a connection is available, but the
                // phone call is placed either way.
                if(cn.isInternetConnected()){
                    try{
                        Log.e("AddCall","start call");
                        // AddCall runs in the background while the dialer starts, so the call does
                        // not wait for the server's reply.
                        new AddCall().execute();
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e("AddCall",e.getLocalizedMessage());
                    }

                }
            }catch (Exception e){}

            // ACTION_CALL dials without a further confirm screen, which is why CALL_PHONE is
            // required; the confirm step is the dialog shown earlier.
            startActivity(intent);
        }
    }

    /**
     * Same confirm dialog as CallAlertDialog, but for a bare number with no list row, so no plot
     * id is saved and no call is reported.
     */
    private void CallAlertDialogFromToast(final String phone_number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " "+ phone_number);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                //remember the number and place the call
                call_from_toast = true;
                // call_from_toast is set first so that, if the permission has to be requested, the
                // retry goes back through CallFromToast.
                global_phone_number = phone_number;
                CallFromToast(global_phone_number);

            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }





    /**
     * Works like Call but never starts AddCall, because no row or plot id is tied to this number.
     */
    private void CallFromToast(final String phone_number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phone_number));
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            startActivity(intent);
        }
    }



    /**
     * Uses the fragment's requestPermissions rather than the activity's, so the answer is
     * delivered to this fragment's onRequestPermissionsResult.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CALL_PHONE)) {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.okay, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission. The result will be received in onRequestPermissionsResult().
                    requestPermissions(
                            PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
                }
            }).show();
        } else {
            // Call permission has not been granted yet. Request it directly.
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {
            // Received permission result for call permission.
            // Check if the only required permission has been granted
            Log.i(TAG, "Received response for contact permissions request.");

            // On a grant, the stored number is dialled again through the same path that asked,
            // chosen by call_from_toast. On a denial nothing is retried and the number stays
            // stored.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG,
                        "Contacts permission has now been granted. Showing preview.");
                //perform call
                if (call_from_toast) CallFromToast(global_phone_number);
                else Call(global_phone_number);
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            // Other request codes are passed on to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views collected while the list was on screen are flushed each time the view is
        // destroyed, not only when the whole fragment is.
        getViewTracker();
    }



    /**
     * Turns the tracked rows into plot ids, adds them to array_of_plot_id, removes duplicates and,
     * when online, starts UpdateViewInArray. Ids left over from a failed earlier send are still in
     * the list, so they are merged with the new ones and sent again.
     */
    private void getViewTracker() {
        //get the tracking plot id
        try {
            if (viewTracker != null) {

                List<TrackingData> data = viewTracker.UpdateViewers();
                for (int i = 0; i < data.size(); i++) {
                    TrackingData trackingData = data.get(i);
                    // The tracker's view id is a row index into data. The plot id at that row is
                    // parsed to an int and back, so "007" becomes "7". A non-numeric value throws
                    // NumberFormatException, which ends the whole method: ids already added stay
                    // in the list, the tracker is kept and nothing is sent.
                    int view_id = Integer.parseInt(trackingData.getViewId());
                    int plot_id = Integer.parseInt(this.data.get(view_id).getPlot_id());
                    //add to a given list
                    array_of_plot_id.add(Integer.toString(plot_id));

                }
                // Its views are now in array_of_plot_id; the next load starts a new tracker.
                viewTracker = null;

            /*
            EMPTY AND REMOVE DOUBLES IN ARRAYLIST
             */

                Set<String> tmp_list = new HashSet<>();
                // Passing the ids through a HashSet drops repeats but also loses their order; for
                // example, ["12","5","12"] may come back as ["5","12"]. The server then gets each
                // plot once per send.
                tmp_list.addAll(array_of_plot_id);
                array_of_plot_id.clear();
                array_of_plot_id.addAll(tmp_list);

                ConnectionDetector cn = new ConnectionDetector(getActivity());
                if (cn.isInternetConnected()) {
                    try {
                        // The task reads array_of_plot_id on its worker thread, and the list is
                        // cleared only after the server has replied.
                        new UpdateViewInArray(getActivity()).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MRPA", "X0");
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends all collected plot ids in one form field and clears them only when a reply arrives, so
     * ids from a failed send are kept for the next flush.
     */
    public class UpdateViewInArray extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        public UpdateViewInArray(Context context) {
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {
            // Cancelling stops the loop before a new attempt begins; a request already in flight
            // is not interrupted by this flag.
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            // The loop body runs at most once, because both success and failure set running to
            // false, so this task never retries.
            while (running) {
                try {
                    Log.e("ArrayOfPlot_idNew", array_of_plot_id.toString());
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("kiwanja_array",array_of_plot_id.toString())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.UPDATE_VIEWERS_IN_ARRAY_PLOT)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    running = false;

                } catch (Exception e) {
                    running = false;
                }

            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The log call is in a try for the same reason as in the other tasks: a null
                // result would throw here.
                Log.e("array_view_plot", result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                // Any received reply clears the ids; its content is not parsed, so any body counts
                // as a completed send.
                array_of_plot_id.clear();
            }
        }

    }
}
