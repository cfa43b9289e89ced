/*
 * Shows the replies posted for one house order and lets the user open a reply, remove one, or
 * place a phone call. onCreate takes the order from the "object" extra, keeps its house_order_id,
 * and starts GetMySpecificOrder. That task posts to the server, turns each element of the JSON
 * "result" array into a HouseInformation row, and installs a fresh adapter with this activity as
 * click listener. A delete click stores house_id and post_position in fields, asks for
 * confirmation, and runs RemoveOrder, which drops that row when the server reports success.
 * Between onResume and onPause a local broadcast receiver shows incoming notifications as a custom
 * Snackbar that can open another activity.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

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
 * Acts both as the adapter's item-click listener, through onItemClick, and as the click listener
 * for the refresh icon, through onClick.
 */
public class DalaliSpecificOfferHouseActivity extends AbstractActivity implements CustomeOnItemClickListener, View.OnClickListener {
    /**
     * Log tag for this screen. It is set to the simple class name inside the try block in
     * onCreate.
     */
    String TAG;
    RecyclerView recyclerView;
    Toolbar toolbar;
    int count = 0;
    /**
     * Static flag, so it is shared by every instance. onCreate sets it to true and onDestroy
     * clears it.
     */
    public static boolean isAppRunning;
    /**
     * linearLayout anchors the permission-rationale Snackbar. ToastLayout anchors the notification
     * Snackbar built in onResume.
     */
    LinearLayout linearLayout, ToastLayout;
    View view = null;
    String global_phone_number;
    private ProgressBar recyclerProgressBar;
    /**
     * Rows shown in the list. onCreate and every GetMySpecificOrder.onPostExecute replace it with
     * a new ArrayList, and RemoveOrder removes from it by post_position.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private String global_house_order_id = "0";

    /**
     * Request code for the CALL_PHONE permission. onRequestPermissionsResult matches against it to
     * decide whether to retry the call.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Request code passed with the ACTION_CALL intent in Call.
     */
    private static final int REQUEST_CALL_RESULT = 101;
    /**
     * Order this screen was opened for. Its order number goes into the toolbar title and its
     * house_order_id is copied into the house_order_id field.
     */
    private HouseInformation information;
    /**
     * Replaced by a new instance after each non-empty load, so RemoveOrder notifies whichever
     * adapter was set most recently.
     */
    private AdapterOfferHouse adapter_orders;
    /**
     * Panel that holds textViewCaption. It is shown instead of the list for the "no replies" and
     * "try later" states.
     */
    private LinearLayout linearLayoutToast;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Tapping this icon re-runs GetMySpecificOrder through onClick.
     */
    private ImageView imageViewRefresh;
    TextView textViewCaption;
    private int row_position = 0;
    /**
     * Upper-case network country code that is handed to every AdapterOfferHouse this screen
     * creates.
     */
    private String country_ISO;

    /**
     * Builds the screen in loading state and starts the first load. The order must arrive as a
     * serialized HouseInformation under "object". Without a connection only a toast is shown, and
     * the views keep their loading state until the refresh icon is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_specific_order);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        isAppRunning = true;
        try {
            // The cast, the title and the copy of house_order_id all sit in one try block. If the
            // extra is missing, the failing call is printed and house_order_id keeps its default
            // "0", which the later requests then send.
            information = (HouseInformation) getIntent().getSerializableExtra("object");
            getSupportActionBar().setTitle("Majibu:Order Na." + information.getOrder_number());
            // GetMySpecificOrder and RemoveOrder post this value as "house_order_id". AddCall
            // posts it under the "house_id" key.
            house_order_id = information.getHouse_order_id();

            // display back button in our appbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            TAG = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Finding Views
        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) findViewById(R.id.linear_token);
        textViewCaption = (TextView) findViewById(R.id.idCaption);
        imageViewRefresh = (ImageView) findViewById(R.id.idRefresh);
        ToastLayout = (LinearLayout) findViewById(R.id.activity_profile);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getNetworkCountryIso gives a lower-case ISO code, so, for example, "tz" becomes "TZ"
        // before it reaches the adapter.
        country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();

        // An empty list and adapter are attached right away, so the RecyclerView has an adapter
        // before the first load returns.
        data = new ArrayList<>();
        // setCustomeOnItemClickListener is not called on this first adapter. The call is made on
        // the adapter that GetMySpecificOrder builds.
        adapter_orders = new AdapterOfferHouse(this, data, country_ISO);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //Setting OnClickListener
        imageViewRefresh.setOnClickListener(this);

        // Records Loading Progress
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // Loading state: the progress bar is visible while the list and the message panel are
        // hidden. GetMySpecificOrder.onPostExecute switches these for its three outcomes.
        linearLayoutToast.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // The connection check runs before the task starts. An offline start makes no request at
        // all.
        if (new ConnectionDetector(this).isInternetConnected()) {

            try {
                new GetMySpecificOrder(this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The home arrow, enabled in onCreate, closes this screen. Every other menu id goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the id of the tapped view inside a row. Position indexes into clickedData, the
     * list the adapter hands back.
     */
    @Override
    public void onItemClick(View v, int position, List<HouseInformation> clickedData, List<PlotInformation> plotInformations, int id) {

        int viewId = v.getId();

        switch (viewId) {
            // Tapping the row body opens DalaliSuggestedPageActivity with that row's
            // HouseInformation as the "object" extra.
            case R.id.idLinear:
                Intent intent = new Intent(this, DalaliSuggestedPageActivity.class);
                intent.putExtra("object", (clickedData.get(position)));
                startActivity(intent);
                break;

            case R.id.idDeletePost:

                // These two fields hold a single pending removal. RemoveOrder.doInBackground sends
                // house_id and RemoveOrder.onPostExecute removes index post_position. Another
                // delete click before the task ends replaces both values.
                house_id = Integer.toString(clickedData.get(position).getHouse_id());
                post_position = position;

                // Nothing is sent until the user confirms in this dialog.
                confirmationDialog();
                break;

        }
    }

    /**
     * Long presses on rows have no effect on this screen.
     */
    @Override
    public void onItemLongClick(View v, int position, List<HouseInformation> clickedData, int id) {

    }

    /**
     * The refresh icon resets the views to loading state and starts a new load, but only when a
     * connection is present.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.idRefresh:

                // Checking Internet Connection
                if (new ConnectionDetector(this).isInternetConnected()) {
                    //Records Loading Progress
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.GONE);

                    try {
                        // Each tap starts a new task instance, because an AsyncTask can be
                        // executed only once.
                        new GetMySpecificOrder(this).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Asks before removing a reply. "No" just closes the dialog. "Yes" checks the connection and
     * then runs RemoveOrder with the house_id and post_position stored by onItemClick.
     */
    private void confirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_delete_offer));

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Remove Houseorder
                if (new ConnectionDetector(DalaliSpecificOfferHouseActivity.this).isInternetConnected()) {
                    // If execute throws, the error goes to the log and is also shown as the toast
                    // text.
                    try {
                        new RemoveOrder(DalaliSpecificOfferHouseActivity.this).execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(DalaliSpecificOfferHouseActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DalaliSpecificOfferHouseActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Index into data of the row chosen for removal. onItemClick sets it.
     */
    int post_position;
    /**
     * Order id sent to the server. It stays "0" unless onCreate copies it from the intent's
     * HouseInformation.
     */
    String house_order_id = "0";
    /**
     * House id of the row chosen for removal, stored as a string because it goes straight into the
     * form body.
     */
    String house_id = "0";

    /**
     * Asks for confirmation before dialing international_phone. The title joins the "call" string
     * and the number with one space, and the positive button runs Call.
     */
    private void CallAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.call) + " " + international_phone);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Call();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Number that Call dials, with "tel:" put in front of it.
     */
    String international_phone;

    /**
     * Places a phone call to international_phone. Without CALL_PHONE it requests the permission
     * and returns, and onRequestPermissionsResult calls this method again once the permission is
     * granted. With the permission, it logs the call through AddCall when a connection exists and
     * then starts the dialer.
     */
    private void Call() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + international_phone));

        // ACTION_CALL needs CALL_PHONE granted at run time, so this check comes before
        // startActivityForResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            requestContactsPermissions();
            return;
        }

        try {

            // Checking Internet Connection
            if (new ConnectionDetector(this).isInternetConnected()) {

                //Record the call
                try {
                    // AddCall runs in the background, so the call below starts without waiting for
                    // the server to record it.
                    new AddCall().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {

        }
        // Runs whether or not the connection check passed. Only the recording of the call depends
        // on the network.
        startActivityForResult(intent, REQUEST_CALL_RESULT);
    }

    /*
    Requests the Contacts permissions.
    If the permission has been denied previously, a SnackBar will prompt the user to grant the
    permission, otherwise it is requested directly.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    /**
     * Requests the one permission in PERMISSIONS_CONTACT, which is CALL_PHONE.
     * shouldShowRequestPermissionRationale is true after an earlier denial, and in that case an
     * indefinite Snackbar explains the need and requests again only when its action is tapped.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            Snackbar.make(linearLayout, R.string.ruhusa, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the same request code as the direct branch, so both paths end
                            // in the same branch of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(DalaliSpecificOfferHouseActivity.this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
                        }
                    }).show();
        } else {

            // Contact permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }

    /**
     * Handles only REQUEST_CALL_PERMISSION; any other code goes to the superclass. A grant re-runs
     * Call, which now passes its permission check and dials, while a refusal is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PERMISSION) {

            Log.i(TAG, "Received response for contact permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Call permission has been granted, place the call
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                // Call is re-entered from the beginning, so the connection check and AddCall
                // happen on this path as well.
                Call();
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Loads image_path into the given view through Picasso and returns the same view. The same
     * mipmap serves as placeholder and error image, and CircleTransform is applied to the loaded
     * bitmap.
     */
    private ImageView setImage(ImageView imageview, String image_path) {

        Context context = imageview.getContext();
        // resize(50, 50) has to come before centerCrop, because Picasso needs a target size to
        // crop to.
        Picasso.with(context).load(Uri.parse(image_path)).placeholder(R.mipmap.profile_image_landlord_xxhdpi).transform(new CircleTransform()).error(R.mipmap.profile_image_landlord_xxhdpi).resize(50, 50).centerCrop().into(imageview);
        return imageview;
    }

    /**
     * Keeps the receiver that onResume registered, so onPause can unregister that exact instance.
     * Each onResume creates a new one.
     */
    BroadcastReceiver mBroadcastReceiver;

    /**
     * Registers the notification receiver for the "pust_notification" action with
     * LocalBroadcastManager. Because onPause unregisters it, notifications show on this screen
     * only while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                // Matches the filter action. A broadcast with any other action does nothing.
                if (intent.getAction().equals("pust_notification")) {

                    // The same "object" JSON is parsed twice, as a house and as a plot. The
                    // "service" extra decides later which of the two is sent on.
                    final HouseInformation info = new Gson().fromJson(intent.getStringExtra("object"), HouseInformation.class);
                    final PlotInformation info_plot = new Gson().fromJson(intent.getStringExtra("object"), PlotInformation.class);

                    // Empty text and LENGTH_INDEFINITE: the Snackbar stays until its action view
                    // dismisses it, and the visible content comes from the inflated my_snackbar
                    // layout.
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);

                    Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                    snackbarLayout.setBackgroundColor(ContextCompat.getColor(DalaliSpecificOfferHouseActivity.this, R.color.near_white));
                    TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                    // The built-in message view is hidden so that only the custom layout is seen.
                    textView.setVisibility(View.INVISIBLE);
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //Inflate the Layout
                    View snackView = mInflater.inflate(R.layout.my_snackbar, null);

                    //Getting Views
                    ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
                    TextView textViewCode = (TextView) snackView.findViewById(R.id.next);

                    //Setting  Image
                    String image_path = intent.getStringExtra("image-url");
                    // The picture is loaded only when the broadcast carries "image-url". Otherwise
                    // the layout's own image stays.
                    if (image_path != null) setImage(imageView, image_path);

                    TextView textViewMain = (TextView) snackView.findViewById(R.id.text);
                    textViewMain.setText(intent.getStringExtra("message"));
                    textViewMain.setTextColor(ContextCompat.getColor(DalaliSpecificOfferHouseActivity.this, R.color.colorPrimary));

                    // "activity_type" holds a class name relative to the app package. For example,
                    // if getPackageName() is com.renmeza.tz.dalaliapp,
                    // "DalaliSuggestedPageActivity" resolves to
                    // com.renmeza.tz.dalaliapp.DalaliSuggestedPageActivity.
                    String activity = intent.getStringExtra("activity_type");

                    Class c = null;

                    try {
                        // c is assigned before newInstance and the cast run, so a failure in
                        // either still leaves c set. Only a failed class lookup leaves c null.
                        c = Class.forName(getPackageName() + "." + activity);
                        Activity myActivity = (Activity) c.newInstance();

                        Log.e("myActivity", c.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.e("service", String.valueOf(intent.getStringExtra("service")));
                    // Copied into a final local so the anonymous listener below can capture it.
                    final Class finalMyClass = c;
                    textViewCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When no class could be found, tapping the action just closes the
                            // Snackbar.
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent i = new Intent(DalaliSpecificOfferHouseActivity.this, finalMyClass);

                            // For the "Kiwanja" service the plot parse is passed on; for any other
                            // value, including a missing extra, the house parse is passed on.
                            if ("Kiwanja".equals(intent.getStringExtra("service"))) {

                                i.putExtra("object", info_plot);
                            } else {
                                i.putExtra("object", info);
                            }
                            startActivity(i);
                            snackbar.dismiss();
                        }
                    });
                    // Padding is cleared so the custom view fills the Snackbar, and index 0 puts
                    // it ahead of the built-in content.
                    snackbarLayout.setPadding(0, 0, 0, 0);
                    snackbarLayout.addView(snackView, 0);
                    snackbar.show();
                }
            }
        }, new IntentFilter("pust_notification"));
    }

    /**
     * Unregisters the receiver from the last onResume. Because registration and removal are paired
     * this way, at most one receiver is active at a time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    /**
     * Clears the static flag that onCreate set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }


    /*Removes the offered house from this order*/
    public class RemoveOrder extends AsyncTask<Void, Void, String> {
        /**
         * Cancelable wait dialog. Cancelling it calls cancel(true) on this task, and AsyncTask
         * then skips onPostExecute, so the list is left unchanged.
         */
        private final ProgressDialog progressDialog;

        /**
         * Loop flag. The try and the catch both set it to false, so the loop body runs once per
         * task.
         */
        private boolean running = true;

        /**
         * Builds the wait dialog from the given context. onPreExecute shows it and onPostExecute
         * dismisses it.
         */
        public RemoveOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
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

        /**
         * Posts type=json, the cached user id, house_id and house_order_id to UNPUBLISH_HOUSE, and
         * returns the response body. Any exception leaves the result as "Nil".
         */
        @Override
        protected String doInBackground(Void... params) {
            // "Nil" is not JSON, so a failed request ends in the JSONException branch of
            // onPostExecute.
            String result = "Nil";

            while (running) {
                try {

                    CacheUserProfile cacheUserProfile = new CacheUserProfile(DalaliSpecificOfferHouseActivity.this);
                    OkHttpClient postRequest = new OkHttpClient();

                    Log.e("Parameter", "user_id=:" + cacheUserProfile.getUser_id()
                            + ": house_id=" + house_id + " house_order_id" + house_order_id);

                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id", cacheUserProfile.getUser_id())
                            .add("house_id", house_id)
                            .add("house_order_id", house_order_id)
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.UNPUBLISH_HOUSE)
                            .post(formBody)
                            .build();

                    // OkHttp's execute blocks until the response arrives, which is why it runs in
                    // doInBackground rather than on the main thread.
                    Response response = postRequest.newCall(request).execute();
                    result = response.body().string();
                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            return result;
        }

        /**
         * Reads "message" as an integer string. For example, {"message":"1"} removes the row at
         * post_position, while "0" leaves the list as it is. "Nil", a missing key or a non-numeric
         * message shows the no_network toast instead.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                Log.e("unplublish_house", s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be read.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (Integer.parseInt(jsonObject.getString("message")) > 0) {
                    // post_position came from the adapter position in onItemClick, and data is the
                    // list handed to the last adapter built, so removing the entry and notifying
                    // refreshes the rows.
                    data.remove(post_position);
                    adapter_orders.notifyDataSetChanged();
                }


            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(DalaliSpecificOfferHouseActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /*Loads the replies to this house order*/
    public class GetMySpecificOrder extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;

        /**
         * Same one-pass loop flag as in RemoveOrder.
         */
        private boolean running = true;

        /**
         * Prepares a cancelable dialog whose cancel cancels this task. onPreExecute is empty, and
         * the screen's own progress bar shows that the load is running.
         */
        public GetMySpecificOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GetMySpecificOrder.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        /**
         * Posts type=json, the cached user id and house_order_id to
         * GET_DALALI_RESPONSE_FOR_ORDER_HOUSE, and returns the response body.
         */
        @Override
        protected String doInBackground(Void... params) {
            // A failed request leaves "Nil", which is not JSON, so onPostExecute shows try_leter.
            String result = "Nil";

            while (running) {
                try {


                    OkHttpClient postRequest = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id", new CacheUserProfile(DalaliSpecificOfferHouseActivity.this).getUser_id())
                            .add("house_order_id", house_order_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.GET_DALALI_RESPONSE_FOR_ORDER_HOUSE)
                            .post(formBody)
                            .build();

                    Log.e("Url", Urls.GET_MY_SPECIFIC_ORDER_FOR_HOUSE);

                    // Blocking call on the background thread. A network error moves to the catch
                    // block, which logs it and leaves "Nil".
                    Response response = postRequest.newCall(request).execute();
                    result = response.body().string();

                    running = false;
                } catch (Exception e) {
                    running = false;
                    Log.e(TAG, e.toString());
                }
            }
            return result;
        }

        /**
         * Turns the response into the list. A non-empty "result" array fills data and installs a
         * new adapter. An empty array shows the no_replies caption. Unparseable JSON, or a
         * response without a "result" array, shows try_leter.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // data is replaced before parsing, so rows from an earlier load never carry over into
            // this one.
            data = new ArrayList<>();
            try {
                Log.e("response_replies", s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONObject jsonObject = new JSONObject(s);
                // getJSONArray throws when "result" is missing or is not an array, which sends the
                // flow to the try_leter branch.
                JSONArray jsonArray = jsonObject.getJSONArray("result");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HouseInformation information = new HouseInformation();
                        // Per-element try: a JSONException in one element logs it and skips only
                        // that row, and the loop goes on with the next element.
                        try {

                            JSONObject jsonObject_house_info = jsonArray.getJSONObject(i);


                            // Defaults used when a key is absent or JSON null. For example, an
                            // element without "username" gets "NULL", one without "rooms" gets
                            // "0", and one without "description" gets "Nan".
                            String house_id = "0";
                            String username = "NULL";
                            String phone_number = "0000000000";
                            String water = "0";
                            String rooms = "0", rent = "0";
                            String electricity = "0";
                            String gallary_url = "0";
                            String profile_url = "0";
                            String latitude = "0";
                            String longitude = "0";
                            String dinning_room = "0";
                            String sitting_room = "0";
                            String parking = "0";
                            String gate = "0";
                            String toilet = "0", rent_duration = "0", suggestion_loc = "NULL";
                            String place_id = "0";
                            int user_id = 0;
                            String house_address = "NULL";
                            String distance = "", no_of_calls = "0", no_of_viewers = "0";
                            String description = "Nan", gid = "0", more_description = "", kitchen = "0", region_name = "", streetName = "", image_id = "0", timeAdded = "0";
                            String house_type = "0", hati = "0", documents = "0", surveyed = "0", plot_number = "", block_number = "", square_meter = "";

                            // Each field is read only when the key exists and is not JSON null,
                            // because org.json's getString returns the text "null" for a null
                            // value, which would replace the default.
                            if (jsonObject_house_info.has("rooms") && !jsonObject_house_info.isNull("rooms")) {
                                rooms = jsonObject_house_info.getString("rooms");
                            }
                            if (jsonObject_house_info.has("username") && !jsonObject_house_info.isNull("username")) {
                                username = jsonObject_house_info.getString("username");
                            }

                            if (jsonObject_house_info.has("phone_number") && !jsonObject_house_info.isNull("phone_number")) {
                                phone_number = jsonObject_house_info.getString("phone_number");
                            }

                            if (jsonObject_house_info.has("electricity") && !jsonObject_house_info.isNull("electricity")) {
                                electricity = jsonObject_house_info.getString("electricity");
                            }

                            if (jsonObject_house_info.has("water") && !jsonObject_house_info.isNull("water")) {
                                water = jsonObject_house_info.getString("water");
                            }

                            if (jsonObject_house_info.has("latitude") && !jsonObject_house_info.isNull("latitude")) {
                                latitude = jsonObject_house_info.getString("latitude");
                            }


                            if (jsonObject_house_info.has("longitude") && !jsonObject_house_info.isNull("longitude")) {
                                longitude = jsonObject_house_info.getString("longitude");
                            }

                            if (jsonObject_house_info.has("sitting_room") && !jsonObject_house_info.isNull("sitting_room")) {
                                sitting_room = jsonObject_house_info.getString("sitting_room");
                            }

                            // The "profile_id" key fills the profile URL field.
                            if (jsonObject_house_info.has("profile_id") && !jsonObject_house_info.isNull("profile_id")) {
                                profile_url = jsonObject_house_info.getString("profile_id");
                            }

                            // The "image_gallary_url" key, spelled as the server sends it, fills
                            // the gallery URL.
                            if (jsonObject_house_info.has("image_gallary_url") && !jsonObject_house_info.isNull("image_gallary_url")) {
                                gallary_url = jsonObject_house_info.getString("image_gallary_url");
                            }

                            if (jsonObject_house_info.has("gate") && !jsonObject_house_info.isNull("gate")) {
                                gate = jsonObject_house_info.getString("gate");
                            }

                            if (jsonObject_house_info.has("rent") && !jsonObject_house_info.isNull("rent")) {
                                rent = jsonObject_house_info.getString("rent");
                            }

                            if (jsonObject_house_info.has("rent_duration") && !jsonObject_house_info.isNull("rent_duration")) {
                                rent_duration = jsonObject_house_info.getString("rent_duration");
                            }

                            if (jsonObject_house_info.has("description") && !jsonObject_house_info.isNull("description")) {
                                description = jsonObject_house_info.getString("description");
                            }
                            if (jsonObject_house_info.has("dinning_room") && !jsonObject_house_info.isNull("dinning_room")) {
                                dinning_room = jsonObject_house_info.getString("dinning_room");
                            }
                            if (jsonObject_house_info.has("place_id") && !jsonObject_house_info.isNull("place_id")) {
                                place_id = jsonObject_house_info.getString("place_id");
                            }

                            // The "inside_toilet" key feeds the toilet field.
                            if (jsonObject_house_info.has("inside_toilet") && !jsonObject_house_info.isNull("inside_toilet")) {
                                toilet = jsonObject_house_info.getString("inside_toilet");
                            }

                            if (jsonObject_house_info.has("parking") && !jsonObject_house_info.isNull("parking")) {
                                parking = jsonObject_house_info.getString("parking");
                            }

                            // The "suggestion_location" key feeds the suggestion location, which
                            // defaults to "NULL".
                            if (jsonObject_house_info.has("suggestion_location") && !jsonObject_house_info.isNull("suggestion_location")) {
                                suggestion_loc = jsonObject_house_info.getString("suggestion_location");
                            }

                            if (jsonObject_house_info.has("sitting_room") && !jsonObject_house_info.isNull("sitting_room")) {
                                sitting_room = jsonObject_house_info.getString("sitting_room");
                            }
                            if (jsonObject_house_info.has("house_id") && !jsonObject_house_info.isNull("house_id")) {
                                house_id = jsonObject_house_info.getString("house_id");
                            }
                            if (jsonObject_house_info.has("house_address") && !jsonObject_house_info.isNull("house_address")) {
                                house_address = jsonObject_house_info.getString("house_address");
                            }
                            // For example, an element with "sitting_room":"2" and no "distance"
                            // key ends up with distance "2".
                            if (jsonObject_house_info.has("distance") && !jsonObject_house_info.isNull("distance")) {
                                distance = jsonObject_house_info.getString("distance");
                            } else {
                                // Without a distance, the sitting room value is used
                                distance = sitting_room;
                            }

                            if (jsonObject_house_info.has("gid") && !jsonObject_house_info.isNull("gid")) {
                                gid = jsonObject_house_info.getString("gid");
                            }
                            // getInt accepts a JSON number or a numeric string, so "12" and 12
                            // both give 12. A non-numeric string throws a JSONException, which
                            // drops this element.
                            if (jsonObject_house_info.has("user_id") && !jsonObject_house_info.isNull("user_id")) {
                                user_id = jsonObject_house_info.getInt("user_id");
                            }
                            if (jsonObject_house_info.has("kitchen") && !jsonObject_house_info.isNull("kitchen")) {
                                kitchen = jsonObject_house_info.getString("kitchen");
                            }

                            if (jsonObject_house_info.has("region_name") && !jsonObject_house_info.isNull("region_name")) {
                                region_name = jsonObject_house_info.getString("region_name");
                            }
                            if (jsonObject_house_info.has("street_name") && !jsonObject_house_info.isNull("street_name")) {
                                streetName = jsonObject_house_info.getString("street_name");
                            }
                            // The "no_of_views" key fills the viewer count and "calls" fills the
                            // call count; both default to "0".
                            if (jsonObject_house_info.has("no_of_views") && !jsonObject_house_info.isNull("no_of_views")) {
                                no_of_viewers = jsonObject_house_info.getString("no_of_views");
                            }
                            if (jsonObject_house_info.has("image_id") && !jsonObject_house_info.isNull("image_id")) {
                                image_id = jsonObject_house_info.getString("image_id");
                            }
                            if (jsonObject_house_info.has("time_added") && !jsonObject_house_info.isNull("time_added")) {
                                timeAdded = jsonObject_house_info.getString("time_added");
                            }
                            if (jsonObject_house_info.has("calls") && !jsonObject_house_info.isNull("calls")) {
                                no_of_calls = jsonObject_house_info.getString("calls");
                            }
                            if (jsonObject_house_info.has("house_type") && !jsonObject_house_info.isNull("house_type")) {
                                house_type = jsonObject_house_info.getString("house_type");
                            }
                            if (jsonObject_house_info.has("hati") && !jsonObject_house_info.isNull("hati")) {
                                hati = jsonObject_house_info.getString("hati");
                            }
                            if (jsonObject_house_info.has("documents") && !jsonObject_house_info.isNull("documents")) {
                                documents = jsonObject_house_info.getString("documents");
                            }
                            if (jsonObject_house_info.has("surveyed") && !jsonObject_house_info.isNull("surveyed")) {
                                surveyed = jsonObject_house_info.getString("surveyed");
                            }
                            if (jsonObject_house_info.has("plot_number") && !jsonObject_house_info.isNull("plot_number")) {
                                plot_number = jsonObject_house_info.getString("plot_number");
                            }
                            if (jsonObject_house_info.has("block_number") && !jsonObject_house_info.isNull("block_number")) {
                                block_number = jsonObject_house_info.getString("block_number");
                            }
                            if (jsonObject_house_info.has("square_meter") && !jsonObject_house_info.isNull("square_meter")) {
                                square_meter = jsonObject_house_info.getString("square_meter");
                            }

                            // The same "description" key also fills more_description. When the key
                            // is absent, description stays "Nan" while more_description stays "".
                            if (jsonObject_house_info.has("description") && !jsonObject_house_info.isNull("description")) {
                                more_description = jsonObject_house_info.getString("description");
                            }

                            information.setTime_stamp(timeAdded);
                            // house_id is kept as a string while parsing and converted here. The
                            // default "0" becomes 0, and "15" becomes 15.
                            information.setHouse_id(Integer.parseInt(house_id));
                            information.setUsername(username);
                            information.setWater(water);
                            information.setPhonenumber(phone_number);
                            information.setLatitude(latitude);
                            information.setLongitude(longitude);
                            information.setDistance(distance);
                            information.setToilet(toilet);
                            information.setElectricity(electricity);
                            information.setGallary_url(gallary_url);
                            information.setProfile_url(profile_url);
                            information.setDinning_room(dinning_room);
                            information.setParking(parking);
                            information.setRent_duration(rent_duration);
                            information.setRent(rent);
                            information.setPlace_id(place_id);
                            information.setRooms(rooms);
                            information.setDescription(description);
                            information.setSitting_room(sitting_room);
                            information.setSuggestion_location(suggestion_loc);
                            information.setGate(gate);
                            information.setHouse_address(house_address);
                            information.setGid(gid);
                            information.setUser_id(user_id);
                            information.setKitchen(kitchen);
                            information.setRegion_name(region_name);
                            information.setStreet_name(streetName);
                            information.setNo_of_viwers(no_of_viewers);
                            // Every row built by this load is marked with share_to_customer 1.
                            information.setShare_to_customer(1);
                            information.setImage_id(image_id);
                            information.setNo_of_calls(no_of_calls);
                            information.setHouse_type(house_type);
                            information.setHati(hati);
                            information.setDocuments(documents);
                            information.setSurveyed(surveyed);
                            information.setPlot_number(plot_number);
                            information.setBlock_number(block_number);
                            information.setSquare_meter(square_meter);
                            information.setMore_description(more_description);

                            // A row is added only after all of its setters have run.
                            data.add(information);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    // Shows the list and hides both the progress bar and the message panel for a
                    // non-empty result.
                    recyclerProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.GONE);


                    // A new adapter is built on the freshly filled data, and this activity is
                    // registered as its click listener, so delete and open clicks reach
                    // onItemClick.
                    adapter_orders = new AdapterOfferHouse(DalaliSpecificOfferHouseActivity.this, data, country_ISO);
                    adapter_orders.notifyDataSetChanged();
                    adapter_orders.setCustomeOnItemClickListener(DalaliSpecificOfferHouseActivity.this);
                    recyclerView.setAdapter(adapter_orders);


                    // A new layout manager and animator are attached along with each new adapter.
                    recyclerView.setLayoutManager(new LinearLayoutManager(DalaliSpecificOfferHouseActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }

                else {
                    // An empty "result" array shows the message panel with the no_replies text in
                    // place of the list.
                    recyclerProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    linearLayoutToast.setVisibility(View.VISIBLE);
                    textViewCaption.setText(getString(R.string.no_replies));
                }

            } catch (JSONException e) {
                // Reached by "Nil" from a failed request as well as by a malformed or incomplete
                // response. The panel shows try_leter, and the refresh icon can start a new load.
                recyclerProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                linearLayoutToast.setVisibility(View.VISIBLE);
                textViewCaption.setText(getString(R.string.try_leter));
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Records an outgoing call on the server in the background. Call starts it without waiting,
     * and neither outcome changes what the screen shows.
     */
    public class AddCall extends AsyncTask<Void, Void, String> {

        /**
         * Posts type=json and house_order_id, under the "house_id" key, to DEFAULT_ADD_CALL_LIST.
         */
        @Override
        protected String doInBackground(Void... voids) {

            // Stays null when any step throws, and onPostExecute checks for that.
            String results = null;
            try {


                OkHttpClient okHttpClient = new OkHttpClient();

                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", house_order_id)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST)
                        .post(requestBody)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                // The body is read here on the background thread, because reading it can block.
                results = response.body().string();

            } catch (Exception e) {


            }
            return results;
        }

        /**
         * Reads "connection" as an integer and, when it is above zero, reads "update_calls" as a
         * boolean. For example, {"connection":"1","update_calls":"true"} passes both steps.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Logging sits in its own try because s is null after a failed request.
            try {
                Log.e("result_call", s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (s != null) {

                // Parse errors, such as a missing "connection" key or a non-numeric value, are
                // swallowed, so a bad response never affects the call already placed.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int count = Integer.parseInt(jsonObject.getString("connection"));
                    if (count > 0) {
                        Boolean.parseBoolean(jsonObject.getString("update_calls"));
                    }

                } catch (Exception e) {

                }

            }
        }
    }
}
