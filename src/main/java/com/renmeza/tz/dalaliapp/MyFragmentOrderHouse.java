/*
 * Lists the current user's house orders in a RecyclerView and lets the user open, share, delete or
 * phone about each one. Three AsyncTasks post form requests with OkHttp. LoadUsersOrders fetches
 * the orders and parses them into the shared data list. RemoveOrder unpublishes the order picked
 * for deletion and drops its row. AddCall records a call and raises that row's call count. Row
 * clicks arrive through onItemClick, which stores the chosen position and order id in fields; the
 * dialogs and tasks read those fields later, so a click must set them before its task runs.
 * Phoning needs the CALL_PHONE permission, and the phone number is kept so
 * onRequestPermissionsResult can dial once it is granted.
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
 *
 * Shows the house orders made by the current user
 */
public class MyFragmentOrderHouse extends Fragment implements CustomeOnItemClickListener,View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds the order rows and also anchors the permission rationale Snackbar.
     */
    RecyclerView recyclerView;

    /**
     * List shared with the current adapter. LoadUsersOrders fills it, RemoveOrder removes from it
     * by index and AddCall edits a row's call count. Click positions index this list, so it must
     * match what the adapter shows. It starts as an immutable empty list until onCreateView
     * replaces it.
     */
    private List<HouseInformation> data = Collections.emptyList();
    /**
     * Order id that AddCall posts. The call button in CallAlertDialog sets it; it stays "0" until
     * then.
     */
    private String global_house_order_id = "0";
    private ProgressBar recyclerProgressBar;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;
    /**
     * Rebuilt each time LoadUsersOrders finishes. RemoveOrder and AddCall notify whichever adapter
     * is current when they complete.
     */
    private AdapterOrderHouseClient adapter_orders;
    /**
     * Network country code, upper-cased, handed to every adapter built here.
     */
    private String country_ISO;
    LinearLayout linearLayout;
    /**
     * Number to dial. Kept as a field so it survives the permission request and
     * onRequestPermissionsResult can dial it.
     */
    String global_phone_number;

    /**
     * Row whose call count AddCall raises. Only the call button click sets it.
     */
    private int row_position = 0;
    int count =0;
    String TAG;
    View view = null;
    /**
     * Order id that RemoveOrder sends. The delete click sets it together with order_position.
     */
    String house_order_id = "0";
    /**
     * Index in data that RemoveOrder removes when the server confirms the unpublish.
     */
    int order_position;
    // Call permission request code
    private static final int REQUEST_CALL_PERMISSION = 1;
    // Call permissions
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load starts here, before onCreateView has built the views. Its result is
        // applied later in onPostExecute on the main thread.
        if(new ConnectionDetector(getActivity()).isInternetConnected()){
            try{
                new LoadUsersOrders().execute();
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show the list of house orders
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return View
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_orders, container, false);
        view.setBackgroundColor(Color.WHITE);

        recyclerProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyler_view);//house orders

        linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);

        linearLayoutToast = (LinearLayout)view.findViewById(R.id.linear_token);//for error message


        //To get Country iso code
        final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Read once per view creation and passed to each adapter built here and in
        // LoadUsersOrders.
        country_ISO = tm.getNetworkCountryIso().toUpperCase();

        // adapter for the house orders
        data = new ArrayList<>();
        // An adapter over an empty list is attached at once, so the RecyclerView has one before
        // any data arrives.
        adapter_orders = new AdapterOrderHouseClient(getActivity(), data,country_ISO);
        adapter_orders.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The spinner stays up and the list hidden until LoadUsersOrders.onPostExecute swaps them
        // back.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }

        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        imageViewRefresh.setOnClickListener(this);


        return view;
    }


    @Override
    public void onItemClick(View v, final int position,List<HouseInformation> mydata,List<PlotInformation> plotData,int countMe) {
        // Dispatches on the id of the child view that was clicked. mydata is the adapter's list,
        // so position indexes it directly.
        switch (v.getId()){
            case R.id.idDeleteOrder:{
                // Both values go into fields because the confirmation dialog and RemoveOrder read
                // them after this method has returned.
                house_order_id = mydata.get(position).getHouse_order_id();
                order_position = position;
                confirmationDialog();
                break;
            }
            // The share dialog gets the whole list plus the position and picks the row itself.
            case R.id.more_dots_icons:{
                ShareListOrderHouseDialog shareDialog = new ShareListOrderHouseDialog();
                shareDialog.setContext(getActivity(),position, mydata);
                shareDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
            }
            case R.id.call:{
                // Saved so AddCall, which may finish much later, knows which row's call count to
                // raise.
                row_position = position;
                CallAlertDialog(mydata.get(position));
                break;
            }
            // Tapping the row body opens the replies screen. The selected HouseInformation is
            // passed under the extra key "object".
            case R.id.idLinear:
                Intent intent = new Intent(getActivity(), MySpecificOrdersHouseReplyActivity.class);
                intent.putExtra("object", mydata.get(position));
                startActivity(intent);
                break;
        }

    }


    @Override
    public void onItemLongClick(View v, final int position, List<HouseInformation> mydata,int count) {

    }

    @Override
    public void onClick(View view){
        // On refresh the list is hidden, the spinner shown and the error view hidden before
        // reloading. Without a connection only a toast appears and the views keep their state.
        switch (view.getId()) {
            case R.id.image_view_refresh:{
                if(new ConnectionDetector(getActivity()).isInternetConnected()){
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try{
                        new LoadUsersOrders().execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(getActivity(), R.string.no_network,Toast.LENGTH_SHORT).show();
                }

            }//case end
            // The break sits outside the case braces but still ends the refresh case.
            break;
        }//switch
    }

    //To show alert dialog
    private void CallAlertDialog(final HouseInformation data) {
        // Builds a confirm dialog titled with the call label and the number. Cancel just closes
        // it.
        final String phonenumber = data.getPhonenumber();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " " + phonenumber);

        //if user presses cancel button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        //if user prees call button
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stored before Call so AddCall posts this order's id, even when the call is held
                // back for a permission request.
                global_house_order_id = data.getHouse_order_id();
                Log.e("global_house_order_id",global_house_order_id);
                String user_id = new CacheLandLordHouse(getActivity()).getUser_id();
                Log.e("User_d",user_id);
                // Kept in a field so the permission path can dial the same number later.
                global_phone_number = data.getPhonenumber();

                Call(global_phone_number);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //to call using intent
    private void Call(String phone_number) {
        // ACTION_CALL with a tel: URI places the call directly instead of opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));
        // Without the CALL_PHONE permission the call is neither logged nor started here.
        // onRequestPermissionsResult then dials global_phone_number and sends AddCall once
        // permission is granted.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }
        // AddCall runs only when a connection is found, but the call starts either way. AddCall is
        // asynchronous, so dialing does not wait for the server.
        try{
            if(new ConnectionDetector(getActivity()).isInternetConnected()){
                try{
                    new AddCall().execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
        }
        startActivity(intent);
    }
    //Asks the user to confirm deleting an order
    private void confirmationDialog() {
        // Yes runs RemoveOrder with the house_order_id and order_position stored by the delete
        // click. No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alert_delete_order));
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a connection nothing is sent and the row stays.
                if(new ConnectionDetector(getActivity()).isInternetConnected()){
                    try{
                        new RemoveOrder(getActivity()).execute();
                    }catch (Exception e){
                        Log.e(TAG,e.toString());
                        Toast.makeText(getActivity(),e.toString(),Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getActivity(), R.string.no_network,Toast.LENGTH_SHORT).show();
                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    //To show alert dialog
    private void CallAlertDialog2(final String phone_number) {

        // Same dialog as CallAlertDialog but takes a bare number. It does not touch
        // global_house_order_id, so AddCall posts whatever order id was stored last.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.call) + " " + phone_number);

        //if user presses cancel button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        //if user prees call button
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                global_phone_number = phone_number;

                // Call2 follows the same path as Call: check permission, log the call if
                // connected, then dial.
                Call2(global_phone_number);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //to call using intent
    private void Call2(String phone_number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));
        // Without the permission nothing is logged or dialed here. onRequestPermissionsResult
        // takes over if the user grants it.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
            return;
        }
        try{
            if(new ConnectionDetector(getActivity()).isInternetConnected()){
                try{
                    new AddCall().execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
        }
        startActivity(intent);
    }

    /**
     * Requests the call phone permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestContactsPermissions() {
        // Uses the fragment's own requestPermissions, so the answer comes back to this fragment's
        // onRequestPermissionsResult with REQUEST_CALL_PERMISSION.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            Log.i(TAG,
                    "Displaying contacts permission rationale to provide additional context.");

            // The Snackbar stays until the user acts, and the request is made only if they press
            // OK.
            Snackbar.make(recyclerView,R.string.ruhusa,Snackbar.LENGTH_INDEFINITE).setAction(R.string.okay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions(PERMISSIONS_CONTACT,
                            REQUEST_CALL_PERMISSION);
                }
            }).show();

        } else {
            // Call permission has not been granted yet. Request it directly.
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }
    /**
     * The ACTION_CALL below runs only after the permission check passes, which is why the lint
     * warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1 is handled here; any other code goes to the superclass.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");

                // Dials global_phone_number, the number saved by the dialog that triggered the
                // request. AddCall is sent first when a connection exists.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + global_phone_number));
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(callIntent);

            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Send request to server to unpublish the selected house order.
     * User should be logged in for access
     */
    public class RemoveOrder extends AsyncTask<Void, Void, String> {
        /**
         * Modal spinner shown for the whole unpublish request.
         */
        private final ProgressDialog progressDialog;
        /**
         * Loop flag for doInBackground. Cleared on success, on failure and in onCancelled.
         */
        private boolean running = true;
        /**
         * The context is used only to build the progress dialog.
         */
        public RemoveOrder(Context context) {
            // Create a progress dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            // It can be cancelled by pressing the back button
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Backing out cancels the task. onCancelled then runs instead of
                    // onPostExecute, so the row stays.
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Display the progress dialog
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // onPostExecute is not called if the AsyncTask gets cancelled!
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Returned as-is if the request fails. onPostExecute cannot parse it as JSON and keeps
            // the row.
            String result = "Nil";
            // Both the success and the failure paths clear running, so the body runs at most once.
            // It does not run at all if the task was cancelled before starting.
            while( running) {
                try {
                    CacheUserProfile userProfile = new CacheUserProfile(getActivity());
                    OkHttpClient client = new OkHttpClient();

                    // Logs the two values posted to the server.
                    Log.e("Parameter","client_id=:" + userProfile.getClient_id()+": house_order_id="+house_order_id);

                    // Posts client_id from the cached profile and the house_order_id stored by the
                    // delete click.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("client_id", userProfile.getClient_id())
                            .add("house_order_id", house_order_id)
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.UNPUBLISH_HOUSE_ORDER)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    // Reads the whole response body as text for onPostExecute to parse.
                    result = response.body().string();

                    running = false;

                } catch (Exception e) {
                    // Do nothing
                    running = false;
                }
            }
            return result;
        }//doInBackground

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try{
                // Log.e throws on a null message, so the logging is guarded.
                Log.e("unplublish_house_order",result);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Dismissed before parsing, so the dialog closes even when the response cannot be
            // read.
            progressDialog.dismiss();

            //remove the order from the list when the server confirms
            try{
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");

                // A "message" that is not a number is caught below and keeps the row.
                int message_result = Integer.parseInt(message.toString());
                // Any positive count removes the row. For example {"message":"1"} removes the row
                // at order_position, while "0" keeps it.
                if(message_result > 0){
                    // Removes by index from the list the adapter shares. The index is the position
                    // captured when delete was tapped.
                    data.remove(order_position);
                    adapter_orders.notifyDataSetChanged();
                }

            }catch (Exception j){
                j.printStackTrace();
            }

        }//onpostexecute
    }//RemoveOrder


    /**
     *
     * Loads the house orders made by the current user
     */
    public class LoadUsersOrders extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params){

            // Stays null on any exception, and onPostExecute treats null as a failed load.
            String response = null;
            try {

                // The cached client id scopes the request to the current user's orders.
                CacheUserProfile cacheUserProfile = new CacheUserProfile(getActivity());
                String client_id = cacheUserProfile.getClient_id();
                Log.e("Client",client_id);
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("client_id",client_id)
                        .build();

                Request request = new Request.Builder()
                        .url(Urls.GET_MY_HOUSE_ORDER)
                        .post(formBody)
                        .build();
                Response response_call = client.newCall(request).execute();
                //get result from server a message of success or failure
                response = response_call.body().string();
            } catch (Exception e) {
            }

            return response;
        }
        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            try{
                // Logging a null response throws, and that is caught here so processing continues.
                Log.e("response_my_order_house", response);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The spinner is hidden on every outcome. The error view is hidden first, then shown
            // again below if the load failed or returned no orders.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            // The list is replaced rather than cleared, so an adapter over the new empty list is
            // set at once. The rows show only once a new adapter is built over this list further
            // down. An empty, null or unparsable response leaves the list showing nothing.
            data = new ArrayList<>();
            adapter_orders = new AdapterOrderHouseClient(recyclerView.getContext(), data, country_ISO);
            adapter_orders.setCustomeOnItemClickListener(MyFragmentOrderHouse.this);
            recyclerView.setAdapter(adapter_orders);

            // request failed, nothing to parse
            if (response == null) {
                linearLayoutToast.setVisibility(View.VISIBLE);
                return;
            }

            try {
                // Expects an object with a "result" array. A missing key or a non-JSON body throws
                // JSONException and shows the error view.
                JSONObject result = new JSONObject(response);
                JSONArray result_orders = result.getJSONArray("result");
                // An empty array means no orders, and the message view is shown.
                if((result_orders != null) && (result_orders.length() > 0) ){
                    for (int i = 0; i < result_orders.length(); i++) {

                        try {
                            // Each order has its own try, so one bad entry is skipped while the
                            // rest are still added.
                            JSONObject order_houses = result_orders.getJSONObject(i);
                            HouseInformation info = new HouseInformation();
                            // Every field falls back to a default when it is absent or JSON null.
                            // For example, a missing or null "rooms" gives "0", and a missing
                            // "description" gives "Nan".
                            String rooms = "0";
                            if (order_houses.has("rooms")) {
                                if (!order_houses.isNull("rooms")) {
                                    rooms = order_houses.getString("rooms");
                                }
                            }

                            String electricity = "0";
                            if (order_houses.has("electricity") && !order_houses.isNull("electricity")) {
                                electricity = order_houses.getString("electricity");
                            }

                            String water = "0";
                            if (order_houses.has("water") && !order_houses.isNull("water")) {
                                water = order_houses.getString("water");
                            }

                            String latitude = "0";
                            if (order_houses.has("latitude") && !order_houses.isNull("latitude")) {
                                latitude = order_houses.getString("latitude");
                            }

                            String longitude = "0";
                            if (order_houses.has("longitude") && !order_houses.isNull("longitude")) {
                                longitude = order_houses.getString("longitude");
                            }

                            String gate = "0";
                            if (order_houses.has("gate") && !order_houses.isNull("gate")) {
                                gate = order_houses.getString("gate");
                            }

                            String rent = "0";
                            if (order_houses.has("rent") && !order_houses.isNull("rent")) {
                                rent = order_houses.getString("rent");
                            }

                            String description = "Nan";
                            if (order_houses.has("description") && !order_houses.isNull("description")) {
                                description = order_houses.getString("description");
                            }

                            String dining_room = "0";
                            // The server key is spelled "dinning_room" and is stored as
                            // dining_room.
                            if (order_houses.has("dinning_room") && !order_houses.isNull("dinning_room")) {
                                dining_room = order_houses.getString("dinning_room");
                            }

                            String place_id = "0";
                            if (order_houses.has("place_id") && !order_houses.isNull("place_id")) {
                                place_id = order_houses.getString("place_id");
                            }
                            String toilet = "0";
                            if (order_houses.has("inside_toilet") && !order_houses.isNull("inside_toilet")) {
                                toilet = order_houses.getString("inside_toilet");
                            }

                            String parking = "0";
                            if (order_houses.has("parking") && !order_houses.isNull("parking")) {
                                parking = order_houses.getString("parking");
                            }

                            String suggestion_location = "NULL";
                            if (order_houses.has("suggestion_location") && !order_houses.isNull("suggestion_location")) {
                                suggestion_location = order_houses.getString("suggestion_location");
                            }

                            String sitting_room = "0";
                            if (order_houses.has("sitting_room") && !order_houses.isNull("sitting_room")) {
                                sitting_room = order_houses.getString("sitting_room");
                            }
                            String house_id = "0";
                            if (order_houses.has("house_id") && !order_houses.isNull("house_id")) {
                                house_id = order_houses.getString("house_id");
                            }

                            String house_address = "NULL";
                            if (order_houses.has("house_address") && !order_houses.isNull("house_address")) {
                                house_address = order_houses.getString("house_address");
                            }

                            String gid = "0";
                            if (order_houses.has("gid") && !order_houses.isNull("gid")) {
                                gid = order_houses.getString("gid");
                            }

                            String sold = "0";
                            if (order_houses.has("sold") && !order_houses.isNull("sold")) {
                                sold = order_houses.getString("sold");
                            }

                            String kitchen = "0";
                            if (order_houses.has("kitchen") && !order_houses.isNull("kitchen")) {
                                kitchen = order_houses.getString("kitchen");
                            }

                            String region_name = "";
                            if (order_houses.has("region_name") && !order_houses.isNull("region_name")) {
                                region_name = order_houses.getString("region_name");
                            }

                            String street_name = "";
                            if (order_houses.has("street_name") && !order_houses.isNull("street_name")) {
                                street_name = order_houses.getString("street_name");
                            }

                            String no_of_viwers = "0";
                            if (order_houses.has("no_of_views") && !order_houses.isNull("no_of_views")) {
                                no_of_viwers = order_houses.getString("no_of_views");
                            }

                            String phone_number = "";
                            if (order_houses.has("phone_number") && !order_houses.isNull("phone_number")) {
                                phone_number = order_houses.getString("phone_number");
                            }

                            String house_order_id = "0";
                            if (order_houses.has("house_order_id") && !order_houses.isNull("house_order_id")) {
                                house_order_id = order_houses.getString("house_order_id");
                            }

                            String no_of_calls = "0";
                            if (order_houses.has("no_of_calls") && !order_houses.isNull("no_of_calls")) {
                                no_of_calls = order_houses.getString("no_of_calls");
                            }
                            String time_added = "0";
                            if (order_houses.has("time_added") && !order_houses.isNull("time_added")) {
                                time_added = order_houses.getString("time_added");
                            }

                            String house_type = "0";
                            if (order_houses.has("house_type") && !order_houses.isNull("house_type")) {
                                house_type = order_houses.getString("house_type");
                            }

                            String order_number = "0";
                            if (order_houses.has("order_number") && !order_houses.isNull("order_number")) {
                                order_number = order_houses.getString("order_number");
                            }

                            String no_of_response = "0";
                            if (order_houses.has("no_of_response") && !order_houses.isNull("no_of_response")) {
                                no_of_response = order_houses.getString("no_of_response");
                            }
                            String token = "0";
                            if (order_houses.has("token") && !order_houses.isNull("token")) {
                                token = order_houses.getString("token");
                            }

                            String fname = "";
                            if (order_houses.has("fname") && !order_houses.isNull("fname")) {
                                fname = order_houses.getString("fname");
                            }
                            String lname = "";
                            if (order_houses.has("lname") && !order_houses.isNull("lname")) {
                                lname = order_houses.getString("lname");
                            }

                            String profile_image_id = "0";
                            if (order_houses.has("profile_image_id") && !order_houses.isNull("profile_image_id")) {
                                profile_image_id = order_houses.getString("profile_image_id");
                            }

                            // house_id must be numeric. For example "abc" throws
                            // NumberFormatException, which is caught below, so that order is
                            // skipped and not added.
                            info.setHouse_id(Integer.parseInt(house_id));
                            info.setWater(water);
                            info.setLatitude(latitude);
                            info.setLongitude(longitude);
                            info.setDistance(sitting_room);
                            info.setToilet(toilet);
                            info.setElectricity(electricity);
                            info.setDinning_room(dining_room);
                            info.setParking(parking);
                            // Rent duration, share_to_customer and new_order are not read from the
                            // server; they are fixed at zero.
                            info.setRent_duration("0");
                            info.setRent(rent);
                            info.setPlace_id(place_id);
                            info.setRooms(rooms);
                            info.setDescription(description);
                            info.setSitting_room(sitting_room);
                            info.setSuggestion_location(suggestion_location);
                            info.setGate(gate);
                            info.setHouse_address(house_address);
                            info.setGid(gid);
                            info.setSold(sold);
                            info.setKitchen(kitchen);
                            info.setRegion_name(region_name);
                            info.setStreet_name(street_name);
                            info.setNo_of_viwers(no_of_viwers);
                            info.setPhonenumber(phone_number);
                            info.setHouse_order_id(house_order_id);
                            info.setNo_of_calls(no_of_calls);
                            info.setTime_stamp(time_added);
                            info.setShare_to_customer(0);
                            info.setNew_order(0);
                            info.setHouse_type(house_type);
                            info.setOrder_number(order_number);
                            info.setNo_of_response(no_of_response);
                            info.setToken(token);
                            info.setFname(fname);
                            info.setLname(lname);
                            info.setProfile_image_id(profile_image_id);

                            // Added to the new data list, which the adapter built below shows.
                            data.add(info);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //adapter
                    adapter_orders = new AdapterOrderHouseClient(getActivity(),data, country_ISO);
                    adapter_orders.notifyDataSetChanged();
                    adapter_orders.setCustomeOnItemClickListener(MyFragmentOrderHouse.this);
                    recyclerView.setAdapter(adapter_orders);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                }else{
                    //no orders to show
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }
            }catch (JSONException j){
                // A malformed response or a missing "result" key leaves the list empty and shows
                // the error view.
                linearLayoutToast.setVisibility(View.VISIBLE);
            }

        }//onpostexecute
    }//LoadUsersOrders

    /**
     *
     *  Records a call on the selected order and increments its call count
     */
    public class AddCall extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Stays null if the request throws, and onPostExecute then skips parsing.
            String result = null;
            try {

                OkHttpClient client = new OkHttpClient();

                Log.e("Call to",global_house_order_id+":"+ new CacheLandLordHouse(getActivity()).getUser_id());

                // Posts global_house_order_id and the user id from CacheLandLordHouse. When the
                // call came through CallAlertDialog2, the id is whatever was stored last.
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
                result = response.body().string();

            } catch (Exception e) {
                // Do nothing
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            try{
                // Guarded because Log.e throws on a null response.
                Log.e("result_call",response);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(response != null){
                try {
                    JSONObject object = new JSONObject(response);

                    // Both values must parse as positive ints. For example connection "1" with
                    // house_order_id "12" raises the count, while either value at "0" leaves it
                    // unchanged.
                    int connection = Integer.parseInt(object.getString("connection"));
                    int house_order = Integer.parseInt(object.getString("house_order_id"));

                    if( (connection > 0 ) && (house_order > 0)){
                        // The count at row_position is stored as text. For example "4" is parsed,
                        // incremented and written back as "5". A non-numeric count, a missing key
                        // or an out-of-range position throws, the exception is ignored, and
                        // nothing changes.
                        int no_of_calls =  Integer.parseInt(data.get(row_position).getNo_of_calls());

                        Log.e("Previous Call",Integer.toString(no_of_calls));

                        data.get(row_position).setNo_of_calls(Integer.toString(no_of_calls + 1));//increment the call
                        adapter_orders.notifyDataSetChanged();
                    }

                } catch (Exception ignored) {

                }
            }

        }//onpostexecute

    }//AddCall


}//class end
