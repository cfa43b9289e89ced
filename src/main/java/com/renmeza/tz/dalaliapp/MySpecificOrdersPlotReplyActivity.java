/*
 * Shows the listings received as replies to one plot order, where the order arrives as a
 * serialized PlotInformation in the launching intent. onCreate reads that order, binds an empty
 * list to the RecyclerView and, if a connection is available, starts GetMySpecificOrder. That task
 * POSTs the cached client id and the order id, parses the server's "result" array into
 * PlotInformation items, and then either binds a new adapter or shows a caption in place of the
 * list. Tapping a row opens SuggestedPlotPageActivity for that row, and the refresh icon runs the
 * same fetch again. While the screen is resumed, a local broadcast receiver turns
 * "pust_notification" broadcasts into a snackbar whose action opens a screen named by the
 * notification.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
 * Acts as the click listener for both the adapter rows and the refresh icon, and as the owner of
 * the list state that the fetch task rewrites.
 */
public class MySpecificOrdersPlotReplyActivity extends AbstractActivity implements CustomeOnItemClickListener, View.OnClickListener{
    int count = 0;
    private static String[] PERMISSIONS_CONTACT = {android.Manifest.permission.CALL_PHONE};
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * Starts as an immutable empty list; onCreate and every completed fetch replace it with a
     * fresh ArrayList.
     */
    private List<PlotInformation> data = Collections.emptyList();
    private AdapterRepliesPlot adapter_orders;
    private String country_ISO;
    private String global_house_order_id= "0";
    private ProgressBar recyclerProgressBar;
    LinearLayout linearLayout;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;
    TextView textViewCaption;
    private int row_position = 0;
    String global_phone_number,order_id;
    RecyclerView recyclerView;
    String TAG;
    View view = null;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Static, so every instance shares it; onCreate sets it true and onDestroy sets it false.
     */
    public static boolean isAppRunning;
    private PlotInformation information;
    Toolbar toolbar;
    /**
     * Used as the anchor view for the notification snackbar built in onResume.
     */
    LinearLayout ToastLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_specific_order);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isAppRunning = true;
        try {

            // The intent must carry a PlotInformation under "object". If it is missing, the title
            // line throws, the catch swallows the exception, and order_id and TAG stay null.
            information = (PlotInformation) getIntent().getSerializableExtra("object");
            getSupportActionBar().setTitle("Majibu:Order Na." + information.getOrder_number());
            order_id = information.getPlotOrder_id();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The log tag is the simple name of this activity.
            TAG = getClass().getSimpleName();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) findViewById(R.id.linear_token);
        textViewCaption = (TextView) findViewById(R.id.idCaption);
        imageViewRefresh = (ImageView) findViewById(R.id.idRefresh);
        ToastLayout=(LinearLayout)findViewById(R.id.activity_profile);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code is upper-cased and passed to every adapter this class builds.
        country_ISO =tm.getNetworkCountryIso().toUpperCase();
        data = new ArrayList<>();
        // This first adapter holds an empty list and gets no item click listener; only the adapter
        // built after a fetch receives one.
        adapter_orders = new AdapterRepliesPlot(this, data,country_ISO);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        imageViewRefresh.setOnClickListener(this);
        // Until the fetch finishes, only the progress bar is visible; onPostExecute then chooses
        // between the list and the caption.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        linearLayoutToast.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // When offline, the progress bar stays visible and only a toast appears; the refresh icon
        // can start the fetch later.
        if(new ConnectionDetector(this).isInternetConnected()) {
            try {
                new GetMySpecificOrder(this).execute();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View p_view, int p_position, List<HouseInformation> information, List<PlotInformation> information_2, int caller_function_id) {


        // p_position indexes the plot list passed in by the adapter; the house list and the caller
        // id are ignored here.
        Intent intent = new Intent(this, SuggestedPlotPageActivity.class);
        intent.putExtra("object", information_2.get(p_position));
        startActivity(intent);



    }


    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> information, int caller_function_id) {

    }



    /**
     * Fetches the replies off the main thread and rebuilds the list on the UI thread.
     * onPostExecute writes the outer activity's fields and views directly, so it depends on
     * AsyncTask running it on the main thread.
     */
    public class GetMySpecificOrder extends AsyncTask <Void,Void,String>{
        private final ProgressDialog progressDialog;
        private boolean running = true;
        /**
         * The dialog is made cancelable, and cancelling it cancels this task through the listener
         * below.
         */
        public GetMySpecificOrder(Context context){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) leads to onCancelled, which clears running; AsyncTask then
                    // skips onPostExecute for this run.
                    GetMySpecificOrder.this.cancel(true);
                }
            });
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {
            running = false;
        }


        @Override
        protected String doInBackground(Void... string) {
            String return_result = null;
            // The body clears running on both success and failure, so each execution makes at most
            // one request. If the task is cancelled before the loop starts, the request is skipped
            // and null is returned.
            while (running){
                try {
                    OkHttpClient client = new OkHttpClient();

                    // The form carries the response type, the client id from the cached profile,
                    // and the order id read from the launching intent.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("client_id",new CacheUserProfile(MySpecificOrdersPlotReplyActivity.this).getClient_id())
                            .add("kiwanja_order_id",order_id)
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.GET_MY_SPECIFIC_ORDER_FOR_PLOT)
                            .post(formBody)
                            .build();
                    Log.e("Url", Urls.GET_MY_SPECIFIC_ORDER_FOR_PLOT);

                    // execute blocks this background thread until the server answers, and the raw
                    // body becomes the task's result.
                    Response response = client.newCall(request).execute();
                    return_result = response.body().string();
                    running = false;
                }
                catch (Exception e) {
                    // Any network or IO error ends the loop with return_result still null;
                    // onPostExecute shows the try_leter caption for that.
                    running = false;
                    Log.e(TAG, e.toString());
                }
            }
            return return_result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fresh list is built on every run, so a refresh replaces the earlier rows instead
            // of appending to them.
            data = new ArrayList<>();
            try {
                // The try keeps a null result from stopping the parse below.
                Log.e("response_replies", result);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                // a failed request yields no body; treat it as an unreadable response
                JSONArray jsonarray = new JSONObject(result == null ? "" : result).getJSONArray("result");
                // For example, a body of {"result":[]} reaches the else branch and shows
                // no_replies. A body with no result key, or an empty body, throws JSONException
                // and shows try_leter instead.
                if (jsonarray!=null && jsonarray.length() > 0) {
                    for(int i =0; i<jsonarray.length(); i++){
                        PlotInformation order_information = new PlotInformation();
                        String plot_id,block_number,document,hati,description,plot_number
                                ,measured,square_meter,price,landmark,image_id,region_name,
                                street_name,views
                                ,img_desc,username,phone_number,
                                time_added, order_id,order_number,no_of_responses,token,fname,lname,image_id_user;
                        try {
                            JSONObject jsonObject = jsonarray.getJSONObject(i);
                            // Every field follows the same pattern: a missing key or a JSON null
                            // falls back to a default. So {"kiwanja_id":"7","price":null} yields
                            // plot_id "7" and price "0".
                            plot_id = jsonObject.has("kiwanja_id") && !jsonObject.isNull("kiwanja_id")?
                                    jsonObject.getString("kiwanja_id") : "0";

                            // the description also serves as the plot image description, empty by default
                            img_desc = jsonObject.has("description") && !jsonObject.isNull("description")?
                                    jsonObject.getString("description") : "";

                            image_id = jsonObject.has("k_image_id") && !jsonObject.isNull("k_image_id")?
                                    jsonObject.getString("k_image_id") : "0";
                            plot_number = jsonObject.has("plot_number") && !jsonObject.isNull("plot_number")?
                                    jsonObject.getString("plot_number") : "";
                            measured  = jsonObject.has("kimepimwa") && !jsonObject.isNull("kimepimwa")?
                                    jsonObject.getString("kimepimwa") : "0";
                            document = jsonObject.has("documents") && !jsonObject.isNull("documents")?
                                    jsonObject.getString("documents") : "0";
                            hati = jsonObject.has("hati") && !jsonObject.isNull("hati")?
                                    jsonObject.getString("hati") : "0";
                            square_meter = jsonObject.has("square_meter") && !jsonObject.isNull("square_meter")?
                                    jsonObject.getString("square_meter") : "0";
                            block_number = jsonObject.has("block_number") && !jsonObject.isNull("block_number")?
                                    jsonObject.getString("block_number") : "";
                            price = jsonObject.has("price") && !jsonObject.isNull("price")?
                                    jsonObject.getString("price") : "0";
                            landmark = jsonObject.has("landmark") && !jsonObject.isNull("landmark")?
                                    jsonObject.getString("landmark") : "";
                            region_name = jsonObject.has("region_name") && !jsonObject.isNull("region_name")?
                                    jsonObject.getString("region_name") : "0";
                            street_name = jsonObject.has("street_name") && !jsonObject.isNull("street_name")?
                                    jsonObject.getString("street_name") : "";
                            views = jsonObject.has("no_of_views") && !jsonObject.isNull("no_of_views")?
                                    jsonObject.getString("no_of_views") : "0";
                            // username and phone_number fall back to the literal Sample rather
                            // than to an empty string.
                            username = jsonObject.has("username") && !jsonObject.isNull("username")?
                                    jsonObject.getString("username") : "Sample";
                            phone_number = jsonObject.has("phone_number") && !jsonObject.isNull("phone_number")?
                                    jsonObject.getString("phone_number") : "Sample";
                            time_added = jsonObject.has("time_added") && !jsonObject.isNull("time_added")?
                                    jsonObject.getString("time_added") : "0";
                            // This local order_id shadows the activity field, so parsing replies
                            // never changes the id that a later refresh sends.
                            order_id = jsonObject.has("kiwanja_order_id") && !jsonObject.isNull("kiwanja_order_id")?
                                    jsonObject.getString("kiwanja_order_id") : "0";

                            order_number = jsonObject.has("order_number") && !jsonObject.isNull("order_number")?
                                    jsonObject.getString("order_number") : "0";

                            no_of_responses = jsonObject.has("no_of_response") && !jsonObject.isNull("no_of_response")?
                                    jsonObject.getString("no_of_response") : "0";
                            token = jsonObject.has("token") && !jsonObject.isNull("token")?
                                    jsonObject.getString("token") : "0";
                            // It reads the same description key as img_desc, but a missing value
                            // becomes Nil here instead of an empty string.
                            description = jsonObject.has("description") && !jsonObject.isNull("description")?
                                    jsonObject.getString("description") : "Nil";
                            fname = jsonObject.has("fname") && !jsonObject.isNull("fname")?
                                    jsonObject.getString("fname") : "Nil";
                            lname = jsonObject.has("lname") && !jsonObject.isNull("lname")?
                                    jsonObject.getString("lname") : "Nil";
                            // The image_id key is kept apart from k_image_id, which went into
                            // setPlot_img_id above.
                            image_id_user = jsonObject.has("image_id") && !jsonObject.isNull("image_id")?
                                    jsonObject.getString("image_id") : "0";

                            order_information.setPlot_id(plot_id);
                            order_information.setNo_of_viwers(views);
                            order_information.setPlot_block_number(block_number);
                            order_information.setPlot_document(document);
                            order_information.setPlot_hati(hati);
                            order_information.setPlot_img_desc(img_desc);
                            order_information.setPlot_landmark(landmark);
                            order_information.setPlot_number(plot_number);
                            order_information.setPlot_sqm(square_meter);
                            order_information.setPlot_price(price);
                            order_information.setRegion_name(region_name);
                            order_information.setStreet_name(street_name);
                            order_information.setPlot_img_id(image_id);
                            order_information.setPlot_measured(measured);
                            order_information.setUsername(username);
                            order_information.setPhone_number(phone_number);
                            order_information.setTime_stamp(time_added);
                            order_information.setOrder_id(order_id);
                            order_information.setOrder_number(order_number);
                            order_information.setNo_of_response(no_of_responses);
                            order_information.setDescription(description);
                            order_information.setToken(token);
                            order_information.setFname(fname);
                            order_information.setLname(lname);
                            order_information.setImage_id(image_id_user);
                            // user_id and profile_image_id are read inline with the same
                            // defaulting rule, "0" when absent or null.
                            order_information.setUser_id(jsonObject.has("user_id") && !jsonObject.isNull("user_id")?
                                    jsonObject.getString("user_id") : "0");
                            order_information.setProfile_image_id(jsonObject.has("profile_image_id") && !jsonObject.isNull("profile_image_id")?
                                    jsonObject.getString("profile_image_id") : "0");
                            // An element that is not a JSON object makes getJSONObject throw, and
                            // the catch below skips it. The loop goes on, so the list can end up
                            // shorter than the array.
                            data.add(order_information);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                    // Reached whenever the array had at least one element; the list replaces the
                    // progress bar.
                    recyclerProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.GONE);
                    // A new adapter is built on each fetch so that it carries the item click
                    // listener. notifyDataSetChanged runs before binding, and setAdapter triggers
                    // the first layout itself.
                    adapter_orders = new AdapterRepliesPlot(MySpecificOrdersPlotReplyActivity.this, data,country_ISO);
                    adapter_orders.notifyDataSetChanged();
                    adapter_orders.setCustomeOnItemClickListener(MySpecificOrdersPlotReplyActivity.this);
                    recyclerView.setAdapter(adapter_orders);
                    recyclerView.setLayoutManager(new LinearLayoutManager(MySpecificOrdersPlotReplyActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                }
                else {

                    // An empty result array shows the no_replies caption in place of the list.
                    recyclerProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    linearLayoutToast.setVisibility(View.VISIBLE);
                    textViewCaption.setText(getString(R.string.no_replies));
                }
            } catch (JSONException e) {
                // Also reached for a null result, because it is replaced by an empty string that
                // JSONObject cannot parse.
                recyclerProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                linearLayoutToast.setVisibility(View.VISIBLE);
                textViewCaption.setText(getString(R.string.try_leter));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the refresh icon registers this listener, in onCreate.
        switch (v.getId()){
            case R.id.idRefresh:
                if(new ConnectionDetector(this).isInternetConnected()) {
                    // Restores the loading state from onCreate before the new fetch. Each tap
                    // starts its own task, even if an earlier one is still running.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.GONE);
                    try {
                        new GetMySpecificOrder(this).execute();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Loads the image at the given URL into the view as a 50 by 50 centre-cropped circle. The
     * landlord placeholder shows both while loading and on error, and the same view is returned.
     */
    private android.widget.ImageView setImage(android.widget.ImageView imageView, String embedded_image) {
        Picasso.with(imageView.getContext()).load(Uri.parse(embedded_image)).placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform()).error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop().into(imageView);
        return imageView;

    }


    @Override
    protected void onResume() {
        super.onResume();

        // registering the receiver for new notification

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {


                // This repeats the action the filter below already limits delivery to.
                if (intent.getAction().equals("pust_notification")) {
                    Gson gson = new Gson();
                    // The same JSON extra is decoded twice, once per model; the tap handler later
                    // chooses which one to forward.
                    HouseInformation information = gson.fromJson(intent.getStringExtra("object"), HouseInformation.class);
                    PlotInformation information_plot = gson.fromJson(intent.getStringExtra("object"), PlotInformation.class);

                    // LENGTH_INDEFINITE keeps the snackbar on screen until the tap handler
                    // dismisses it.
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MySpecificOrdersPlotReplyActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                    TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
                    // The stock snackbar text is hidden, and the inflated my_snackbar view is
                    // placed at index 0 of the snackbar layout further down.
                    tv.setVisibility(View.INVISIBLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);
                    android.widget.ImageView img = (android.widget.ImageView) snackView.findViewById(R.id.image);

                    TextView nextAction = (TextView) snackView.findViewById(R.id.next);

                    // setting the contents
                    String embedded_image = intent.getStringExtra("image-url");
                    // Without an image-url extra, the image view keeps whatever my_snackbar
                    // declares.
                    if (embedded_image != null) setImage(img, embedded_image);
                    TextView textViewTop = (TextView) snackView.findViewById(R.id.text);
                    textViewTop.setText(intent.getStringExtra("message"));
                    textViewTop.setTextColor(ContextCompat.getColor(MySpecificOrdersPlotReplyActivity.this, R.color.colorPrimary));
                    //get the name of the activity to be trigger
                    final String activity_type = intent.getStringExtra("activity_type");

                    Class<?> myClass = null;
                    try {
                        // The target screen is named by the notification as a simple class name
                        // under the app package; if it cannot be resolved, myClass stays null and
                        // the tap action then only dismisses the snackbar.
                        myClass = Class.forName(getPackageName()+"."+activity_type);
                        Activity activity =(Activity) myClass.newInstance();
                        Log.e("myActivity",myClass.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Log.e throws on a null message, so the extra is logged through String.valueOf.
                    Log.e("service",String.valueOf(intent.getStringExtra("service")));
                    // Copied into a final local so the anonymous listener can capture it.
                    final Class finalMyClass = myClass;
                    nextAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intent_next = new Intent(MySpecificOrdersPlotReplyActivity.this, finalMyClass);

                            // A service extra equal to Kiwanja forwards the PlotInformation
                            // decoding; any other value, null included, forwards the
                            // HouseInformation one.
                            if("Kiwanja".equals(intent.getStringExtra("service"))) {
                                intent_next.putExtra("object", information_plot);
                            }
                            else {
                                intent_next.putExtra("object", information);
                            }
                            startActivity(intent_next);
                            snackbar.dismiss();

                        }
                    });


                    // Padding is cleared so the custom view fills the whole snackbar.
                    layout.setPadding(0, 0, 0, 0);
                    layout.addView(snackView , 0);
                    snackbar.show();


                }

            }
        };

        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which builds a new receiver on every resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag set in onCreate.
        isAppRunning = false;

    }
}
