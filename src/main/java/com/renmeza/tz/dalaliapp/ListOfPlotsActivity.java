/*
 * Lists the plots on sale in one street and lets the user view a plot's photos, share it, place an
 * order, or call its owner. onCreate turns the street name from the Intent into a local street id.
 * downloadUserPlots then posts that id to the server, parses the JSON array into PlotInformation
 * rows and binds them to the RecyclerView through AdapterListPlot, which reports row taps back to
 * onItemClick. A call tap stores the row and plot id in fields, asks for confirmation, then Call
 * checks the CALL_PHONE permission; if it must be requested, onRequestPermissionsResult retries
 * Call with the stored number. Before dialing, AddCall posts the stored plot id to the server.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Serves as its own row click listener for the adapter and as the click listener for the order
 * button.
 */
public class ListOfPlotsActivity extends AbstractActivity implements CustomeOnItemClickListener, View.OnClickListener {
    /**
     * Both come from the starting Intent's "street" and "region" extras and are forwarded
     * unchanged to AddPlotOrderActivity.
     */
    String region, street;
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    ImageView imageViewBtnOrder;
    private AdapterListPlot adapterPlot;
    /**
     * Starts as the shared immutable empty list and is replaced by a fresh ArrayList on every
     * completed download; the adapter and AddCall both read whichever list is current.
     */
    private List<PlotInformation> data_plot = Collections.emptyList();
    /**
     * Stays 0 when the local lookup fails, and 0 is then the id sent to the server.
     */
    int street_id = 0;
    /**
     * Upper-cased network country code, e.g. "tz" becomes "TZ", handed to the adapter for pricing
     * by location.
     */
    private String country_ISO;
    String TAG;
    /**
     * Set when the user confirms a call, so the number survives a permission request and can be
     * dialed again from onRequestPermissionsResult.
     */
    String global_phone_number;
    /**
     * Plot id of the row whose call button was last tapped; AddCall posts it as "kiwanja_id".
     */
    private String global_plot_id = "0";
    /**
     * Index of that same row, used by AddCall to look up the call count in data_plot.
     */
    private int row_position = 0;
    // Permission Code
    private static final int REQUEST_CALL_PERMISSION = 1;
    // Permission for placing phone calls
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_plots);
        Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        recyclerView = findViewById(R.id.recyler_view);
        imageViewBtnOrder = findViewById(R.id.text_view_order);
        //Get Phone Country Detail for price on user location
        // Getting TelephonyManager object from the Context.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Get Current Country ISO
        country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();
        // Extras and the toolbar title sit inside a try so a missing action bar cannot stop the
        // download below; the street lookup has its own inner try.
        try {
            street = getIntent().getStringExtra("street");
            region = getIntent().getStringExtra("region");
            //GET Street ID
            try {
                // The database is opened only for this one lookup; any exception is only logged
                // and leaves street_id at 0.
                DatabaseAddress databaseHelper = new DatabaseAddress(this);
                databaseHelper.open();
                street_id = databaseHelper.getStreetID(street);
                databaseHelper.close();
            } catch (Exception e) {
                Log.e("TAG", e.toString());
            }
            //Set Label on Toolbar
            getSupportActionBar().setTitle(region + ", " + street);
            //Set Home Button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The download starts only when a connection is reported; otherwise the list stays empty
        // and only a toast is shown.
        ConnectionDetector cd = new ConnectionDetector(this);
        if (cd.isInternetConnected()) {
            try {
                downloadUserPlots download_list = new downloadUserPlots(this);
                download_list.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        // The order button is matched by its view id in onClick.
        imageViewBtnOrder.setOnClickListener(this);
    }

    /**
     * Fetches the plot list for street_id on a background thread while a cancelable progress
     * dialog is shown, then builds the list on the UI thread.
     */
    public class downloadUserPlots extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;
        private boolean running = true;

        public downloadUserPlots(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            // Cancelling the dialog cancels the task with interruption; AsyncTask then calls
            // onCancelled instead of onPostExecute, so no list is built.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadUserPlots.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            // Clears the loop flag once the task has been cancelled.
            running = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Stays null on any network or read error, which onPostExecute treats as no data.
            String result = null;
            // POST PARAMS ID
            while (running) {
                try {
                    // execute() blocks until the response arrives, which this background thread
                    // allows.
                    OkHttpClient client = new OkHttpClient();
                    Log.e("STREEE_ID", Integer.toString(street_id));
                    // Form-encoded POST with type=json and the street id, e.g. street_id=0 when
                    // the lookup failed.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("street_id", Integer.toString(street_id))
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_PLOT_STREET)
                            .post(formBody)
                            .build();
                    okhttp3.Response response = client.newCall(request).execute();
                    // The body is read fully as a string; any exception here is swallowed and
                    // result stays null.
                    result = response.body().string();
                    running = false;
                } catch (Exception e) {
                    Log.e("result_plot_list", e.toString());
                    running = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String string_result) {
            super.onPostExecute(string_result);
            // Dismissed before parsing, so the dialog also closes when the result is null or not
            // JSON.
            progressDialog.dismiss();
            try {
                // Kept in a try so a logging failure, such as on a null result, does not skip the
                // parsing below.
                Log.e("result_plot_list", string_result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always replaces the list, even when the request failed; an adapter built earlier
            // still holds the previous list.
            data_plot = new ArrayList<>();
            if (string_result != null) {
                try {
                    // The response must be a top-level JSON array; an object or non-JSON text
                    // throws JSONException, which is logged, and no rows are shown.
                    JSONArray jArray = new JSONArray(string_result);
                    // An empty array sets no new adapter, so the RecyclerView keeps whatever it
                    // showed before.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // Per-item try: a malformed element is skipped while the others are
                            // still added.
                            try {
                                JSONObject json_data = jArray.getJSONObject(i);
                                PlotInformation information = new PlotInformation();
                                // Defaults apply when a key is missing or JSON null: ids and
                                // counts default to "0", free text to "", and the owner's name and
                                // number to "Sample".
                                String address_id = "0";
                                String img_description = "";
                                String img_id = "0";
                                String plot_number = "0";
                                String plot_measured = "0";
                                String plot_documents = "0";
                                String plot_hati = "0";
                                String plot_sqm = "";
                                String plot_block_number = "0";
                                String plot_price = "0";
                                String plot_landmark = "";
                                String region_name = "";
                                String street_name = "";
                                String no_of_viewers = "0";
                                String username = "Sample", phone_number = "Sample";
                                String description = "0";
                                //Time String
                                String time_stamp = "0";
                                // Checking isNull as well as has keeps a JSON null from being read
                                // as the text "null", which org.json's getString would return.
                                if (json_data.has("kiwanja_id") && !json_data.isNull("kiwanja_id")) {
                                    address_id = json_data.getString("kiwanja_id");
                                }
                                if (json_data.has("description") && !json_data.isNull("description")) {
                                    img_description = json_data.getString("description");
                                }
                                if (json_data.has("k_image_id") && !json_data.isNull("k_image_id")) {
                                    img_id = json_data.getString("k_image_id");
                                }
                                if (json_data.has("plot_number") && !json_data.isNull("plot_number")) {
                                    plot_number = json_data.getString("plot_number");
                                }
                                if (json_data.has("kimepimwa") && !json_data.isNull("kimepimwa")) {
                                    plot_measured = json_data.getString("kimepimwa");
                                }
                                if (json_data.has("documents") && !json_data.isNull("documents")) {
                                    plot_documents = json_data.getString("documents");
                                }
                                if (json_data.has("hati") && !json_data.isNull("hati")) {
                                    plot_hati = json_data.getString("hati");
                                }
                                if (json_data.has("square_meter") && !json_data.isNull("square_meter")) {
                                    plot_sqm = json_data.getString("square_meter");
                                }
                                if (json_data.has("block_number") && !json_data.isNull("block_number")) {
                                    plot_block_number = json_data.getString("block_number");
                                }
                                if (json_data.has("price") && !json_data.isNull("price")) {
                                    plot_price = json_data.getString("price");
                                }
                                if (json_data.has("landmark") && !json_data.isNull("landmark")) {
                                    plot_landmark = json_data.getString("landmark");
                                }
                                if (json_data.has("region_name") && !json_data.isNull("region_name")) {
                                    region_name = json_data.getString("region_name");
                                }
                                if (json_data.has("street_name") && !json_data.isNull("street_name")) {
                                    street_name = json_data.getString("street_name");
                                }
                                //No of Viewers
                                if (json_data.has("no_of_views") && !json_data.isNull("no_of_views")) {
                                    no_of_viewers = json_data.getString("no_of_views");
                                }
                                //Username
                                if (json_data.has("username") && !json_data.isNull("username")) {
                                    username = json_data.getString("username");
                                }
                                //Phone Number
                                if (json_data.has("phone_number") && !json_data.isNull("phone_number")) {
                                    phone_number = json_data.getString("phone_number");
                                }
                                //Time Stamp
                                if (json_data.has("time_added") && !json_data.isNull("time_added")) {
                                    time_stamp = json_data.getString("time_added");
                                }
                                // Reads the same "description" key as img_description above, so
                                // both get the server text, but a missing key gives "0" here and
                                // "" there.
                                if (json_data.has("description") && !json_data.isNull("description")) {
                                    description = json_data.getString("description");
                                }
                                information.setPlot_id(address_id);
                                information.setNo_of_viwers(no_of_viewers);
                                information.setPlot_block_number(plot_block_number);
                                information.setPlot_document(plot_documents);
                                information.setPlot_hati(plot_hati);
                                information.setPlot_img_desc(img_description);
                                information.setPlot_landmark(plot_landmark);
                                information.setPlot_number(plot_number);
                                information.setPlot_sqm(plot_sqm);
                                information.setPlot_price(plot_price);
                                information.setRegion_name(region_name);
                                information.setStreet_name(street_name);
                                information.setPlot_img_id(img_id);
                                information.setPlot_measured(plot_measured);
                                information.setUsername(username);
                                information.setPhone_number(phone_number);
                                information.setTime_stamp(time_stamp);
                                information.setDescription(description);
                                data_plot.add(information);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is rebuilt for each download with the new list and country
                        // code; the activity is its click listener, so row taps come back to
                        // onItemClick.
                        adapterPlot = new AdapterListPlot(ListOfPlotsActivity.this, data_plot, country_ISO);
                        adapterPlot.setCustomeOnItemClickListener(ListOfPlotsActivity.this);
                        adapterPlot.notifyDataSetChanged();
                        recyclerView.setAdapter(adapterPlot);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ListOfPlotsActivity.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                } catch (JSONException e) {
                    Log.e("Cnt read", e.toString());
                }
            } else {
                Toast.makeText(ListOfPlotsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Records a call made to the owner of the selected plot
    public class AddCall extends AsyncTask<Void, Void, String> {

        public AddCall() {
        }

        /**
         * Posts global_plot_id as kiwanja_id; the field is read when the task runs, so it holds
         * the plot of the last confirmed call. Any failure is swallowed and null returned.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            String resut_plot = null;
            //POST PARAMETERS
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("kiwanja_id", global_plot_id)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST_PLOT_2)
                        .post(formBody)
                        .build();
                okhttp3.Response response = client.newCall(request).execute();
                resut_plot = response.body().string();
            } catch (Exception e) {
            }
            return resut_plot;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("result_call_plot", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Expects an object such as {"connection":"1","update_calls":"true"}; both values are
            // read as strings and then parsed.
            if (result != null) {
                try {
                    JSONObject json_data = new JSONObject(result);
                    int responce = Integer.parseInt(json_data.getString("connection"));
                    // connection must parse to a positive int; "0" ends handling, and a non-number
                    // throws and is caught silently.
                    if (responce > 0) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case, so
                        // any other text skips the count read.
                        boolean update_no_of_calls = Boolean.parseBoolean(json_data.getString("update_calls"));
                        if (update_no_of_calls) {
                            // Reads the current call count of the row at row_position in
                            // data_plot; a non-numeric count throws and is ignored by the catch
                            // below.
                            int no_of_call = Integer.parseInt(data_plot.get(row_position).getNo_of_calls());
                            Log.e("Previous Call", Integer.toString(no_of_call));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Dispatches on the id of the tapped child view; position indexes plot_list as passed by the
     * adapter, and house_list and index are not used here.
     */
    @Override
    public void onItemClick(View view, final int position, List<HouseInformation> house_list, List<PlotInformation> plot_list, int index) {

        switch (view.getId()) {
            case R.id.ivProfile:
                // Opens the photo preview with the plot id and its image id, e.g. image_id "0"
                // when the server sent no k_image_id.
                Intent image_slider = new Intent(ListOfPlotsActivity.this, PreviewPlotPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("plot_id", plot_list.get(position).getPlot_id());
                bundle.putString("image_id", plot_list.get(position).getPlot_img_id());
                image_slider.putExtras(bundle);
                startActivity(image_slider);
                break;
            case R.id.call:
                //Ask before calling the plot owner
                row_position = position;
                // Both fields must be set before the dialog, because AddCall reads them from the
                // activity rather than from the row.
                global_plot_id = plot_list.get(position).getPlot_id();
                // The dialog captures the PlotInformation object itself, so the phone number is
                // taken from it only when the call is confirmed.
                CallAlertDialog(plot_list.get(position));
                break;
            case R.id.more_dots_icons:
                //Show Share Dialog
                ShareListDialogPlot dialog = new ShareListDialogPlot();
                // Gives the share dialog the position and the whole list so it can pick out the
                // row itself.
                dialog.setContext(this, position,plot_list);
                dialog.show(getSupportFragmentManager(), "shareDialog");
                break;
        }

    }

    /**
     * Long clicks are accepted from the adapter but do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> rent_info_list, int position_for_viewpager) {

    }

    /**
     * Handles the order button and a refresh id by matching the clicked view's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_refresh:
                ConnectionDetector cd = new ConnectionDetector(this);
                if (cd.isInternetConnected()) {
                    try {
                        // The list is emptied and the adapter notified so old rows disappear
                        // before the new download replaces data_plot.
                        data_plot.clear();
                        adapterPlot.notifyDataSetChanged();
                        downloadUserPlots download_list_2 = new downloadUserPlots(this);
                        download_list_2.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_view_order:
                // Forwards the region, street and street id this list was opened with, so the order
                // screen starts at the same location.
                Intent intent = new Intent(this, AddPlotOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("street", street);
                bundle.putString("region", region);
                bundle.putString("street_id", Integer.toString(street_id));
                bundle.putString("service", "Kiwanja");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //----Home-----
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up arrow enabled in onCreate simply closes this screen and returns to whichever
        // activity started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is the call label followed by the username, which is "Sample" when the server sent
     * none; Cancel does nothing.
     */
    private void CallAlertDialog(final PlotInformation plotInformation) {
        String user_name_call = plotInformation.getUsername();
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setTitle(getString(R.string.call) + " " + user_name_call);
        alertdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertdialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The number is stored in the field before calling, so a permission request can
                // dial it later.
                global_phone_number = plotInformation.getPhonenumber();
                Call(global_phone_number);
            }
        });
        // Showing Alert Message
        alertdialog.create().show();
    }

    /**
     * Builds an ACTION_CALL intent with a tel: URI, e.g. number "123" gives "tel:123". Without
     * CALL_PHONE it only requests the permission and returns, so both the dial and the server
     * record wait for onRequestPermissionsResult.
     */
    private void Call(String phone_number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone_number));
        // Check if the Call permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Call permission has not been granted.
            requestContactsPermissions();
        } else {
            try {
                //Calling
                ConnectionDetector cd = new ConnectionDetector(this);
                //Check for if connection available
                if (cd.isInternetConnected()) {
                    // Record the call on the server
                    try {
                        // Call recording runs in the background and is not awaited, so dialing
                        // starts right away whether or not the post succeeds.
                        AddCall add_call = new AddCall();
                        add_call.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }

            // The dial starts even without a connection; only the server record is skipped.
            startActivity(callIntent);
        }
    }

    /**
     * If the user denied the permission before, an indefinite Snackbar asks again through its
     * action; otherwise the request is made at once. Either way the answer arrives in
     * onRequestPermissionsResult with REQUEST_CALL_PERMISSION.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ListOfPlotsActivity.this, PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();
        } else {
            // Call permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only this activity's call request code is handled here; other codes go to the
        // superclass.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");
            // Every requested permission must have been granted.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permission granted, place the call.
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                // Retries Call with the number saved when the user confirmed; this time the
                // permission check passes, so the call is recorded and dialed.
                Call(global_phone_number);
            } else {
                // When denied, no call is placed and the user is shown nothing.
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
