/*
 * Shows the replies to one of the user's house orders and lets the user open any reply. onCreate
 * reads the order from the intent "object" extra, sets the title, builds an empty list and starts
 * GetMySpecificOrder. That task posts the order id and client id to the server and turns each
 * element of the JSON "result" array into a HouseInformation. It then swaps in a new
 * AdapterOfferHouse, or shows a "no replies" or "try later" caption. Between onResume and onPause
 * a local broadcast receiver shows incoming push messages as a custom Snackbar whose button opens
 * a named activity.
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
 * Acts as its own item-click listener for the reply adapter and its own click listener for the
 * refresh image. The inner task reads and replaces the activity's data and adapter_orders fields
 * and switches the progress bar, list and caption views.
 */
public class MySpecificOrdersHouseReplyActivity extends AbstractActivity implements CustomeOnItemClickListener, View.OnClickListener {

    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    private static final int REQUEST_CALL_PERMISSION = 1;

    private ProgressBar recyclerProgressBar;
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    private LinearLayout linearLayoutToast;
    TextView textViewCaption;
    int count = 0;
    View view = null;
    LinearLayout ToastLayout;
    /**
     * Upper-case network country code from TelephonyManager, handed to every AdapterOfferHouse
     * this activity builds.
     */
    private String country_ISO;
    private ImageView imageViewRefresh;
    private AdapterOfferHouse adapter_orders;
    /**
     * The order this screen answers, taken from the launching intent; only its order number and
     * house_order_id are read.
     */
    private HouseInformation information;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String global_phone_number;
    public static boolean isAppRunning;
    Toolbar toolbar;
    /**
     * Replaced with a fresh ArrayList in onCreate and again at the start of each onPostExecute, so
     * entries from an earlier fetch never carry over.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private String global_house_order_id = "0";
    String order_id;
    String TAG;
    BroadcastReceiver mBroadcastReceiver;
    private int row_position = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_specific_order);

        toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Static, so one flag serves every instance of this activity: set here and cleared in
        // onDestroy.
        isAppRunning = true;
        try{
            // Any failure in this block, such as a missing "object" extra, is caught and printed,
            // leaving order_id and TAG null.
            information = (HouseInformation) getIntent().getSerializableExtra("object");
            // The title is a fixed prefix plus the order number from the passed order.
            getSupportActionBar().setTitle("Majibu:Order Na."+information.getOrder_number());
            // This id is later sent as house_order_id in the request form.
            order_id = information.getHouse_order_id();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The log tag is the simple name of this activity.
            TAG = getClass().getSimpleName();
        }catch (Exception e){
            e.printStackTrace();
        }


        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout) findViewById(R.id.linear_token);
        textViewCaption = (TextView) findViewById(R.id.idCaption);
        imageViewRefresh = (ImageView) findViewById(R.id.idRefresh);
        ToastLayout = (LinearLayout)findViewById(R.id.activity_profile);




        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Network country codes are lower case, so "tz" becomes "TZ" here.
        country_ISO = manager.getNetworkCountryIso().toUpperCase();


        // The first adapter gets an empty list and no click listener; the list only fills when
        // onPostExecute replaces this adapter.
        data = new ArrayList<>();
        adapter_orders = new AdapterOfferHouse(this, data, country_ISO);
        recyclerView.setAdapter(adapter_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        imageViewRefresh.setOnClickListener(this);
        // Loading state: spinner shown, list and caption hidden until the task settles on one of
        // them.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        linearLayoutToast.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // The fetch starts only when a connection is reported; otherwise a toast is shown and the
        // loading state is left as it is.
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isInternetConnected()) {
            try {
                new GetMySpecificOrder(this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; every other item goes to the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Inner class, so it reads order_id and TAG and writes data, adapter_orders and the views of
     * the enclosing activity. It does the network call on a worker thread and all view changes in
     * onPostExecute on the main thread.
     */
    public class GetMySpecificOrder extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;
        private boolean running = true;

        /**
         * Builds a cancellable ProgressDialog whose cancel listener cancels this task with thread
         * interruption.
         */
        public GetMySpecificOrder(final Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.please_wait));

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GetMySpecificOrder.this.cancel(true);
                }
            });
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the views keep whatever
         * state they had when the task was cancelled.
         */
        @Override
        protected void onCancelled() {
            this.running = false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String myResult = null;
            // Both the success path and the catch clear running, so the body runs once and the
            // loop never repeats.
            while (this.running) {
                try {
                    // A new OkHttpClient is created for each request.
                    OkHttpClient client = new OkHttpClient();


                    // Form fields: type=json, the cached client id, and the house_order_id read
                    // from the order in onCreate.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("client_id", new CacheUserProfile(MySpecificOrdersHouseReplyActivity.this).getClient_id())
                            .add("house_order_id", order_id)
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.GET_MY_SPECIFIC_ORDER_FOR_HOUSE)
                            .post(formBody)
                            .build();

                    Log.e("Url", Urls.GET_MY_SPECIFIC_ORDER_FOR_HOUSE);

                    // A synchronous call, which is allowed here only because doInBackground runs
                    // off the main thread.
                    Response response = client.newCall(request).execute();
                    // The body is read whatever the HTTP status. An error page that is not JSON
                    // therefore fails in onPostExecute's parse and shows the try-later caption.
                    myResult = response.body().string();
                    this.running = false;
                } catch (Exception e) {
                    // Any failure, whether network or form building, is logged and leaves myResult
                    // null.
                    this.running = false;
                    Log.e(TAG, e.toString());
                }

            }
            // Null when the request threw, otherwise the raw response text.
            return myResult;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Starting a fresh list keeps a refresh from appending the same replies a second time.
            data = new ArrayList<>();

            try {
                // Logging sits in its own try so that a failure here cannot stop the parsing that
                // follows.
                Log.e("response_replies", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null or empty body (a failed request) shows the try-later message, as in the plot twin.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONArray jsonArray = null;

                    // Expects an object shaped like {"result":[...]}. Text that is not a JSON
                    // object, or lacks a "result" array, throws JSONException and lands in the
                    // try-later branch below.
                    jsonArray = new JSONObject(result).getJSONArray("result");
                    // org.json's getJSONArray throws rather than returning null, so in practice
                    // only the length decides; an empty array shows the no-replies caption.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // This local hides the activity's information field, so the order
                                // passed in the intent is not touched while replies are built.
                                HouseInformation information = new HouseInformation();
                                // These defaults stand in for keys that are absent or JSON null;
                                // for example, a reply without phone_number keeps "0000000000" and
                                // one without description keeps "Nan".
                                String rent = "0", rent_duration = "0", house_description = "Nan";
                                String place_id = "0", dinning_room = "0", inside_toilet = "0",
                                        gate = "0", suggestion_location = "NULL", parking = "0";
                                String no_of_viewers = "0", region_name = "", street_name = "", rooms = "0";
                                String sittingRoom = "0", house_id = "0", distance = "0", gid = "0",
                                        house_address = "NULL", profile_id = "0", phone_number = "0000000000";
                                String longitude = "0", latitude = "0", kitchen = "0", electricity = "0",
                                        water = "0", gallary_url = "0";
                                String images = "0", time_added = "0", calls = "0", house_type = "0";
                                String hati = "0", documents = "0", surveyed = "0";
                                String plot_number = "", block_number = "", square_meter = "";


                                String firstname = "", lastname = "";
                                String profile_image_id = "0";
                                int user_id = 0;


                                JSONObject object = null;
                                object = jsonArray.getJSONObject(i);

                                // Each field follows the same guard: has() and !isNull() must both
                                // pass. getString also turns numbers into text, so {"rooms":3}
                                // gives "3".
                                if (object.has("rooms") && !object.isNull("rooms")) {
                                    rooms = object.getString("rooms");
                                }
                                String username;
                                // A missing or null username becomes the literal text "NULL".
                                if (object.has("username") && !object.isNull("username")) {
                                    username = object.getString("username");
                                } else {
                                    username = "NULL";
                                }

                                if (object.has("phone_number") && !object.isNull("phone_number")) {
                                    phone_number = object.getString("phone_number");
                                }

                                if (object.has("electricity") && !object.isNull("electricity")) {
                                    electricity = object.getString("electricity");
                                }

                                if (object.has("water") && !object.isNull("water")) {
                                    water = object.getString("water");
                                }


                                if (object.has("latitude") && !object.isNull("latitude")) {
                                    latitude = object.getString("latitude");
                                }
                                if (object.has("longitude") && !object.isNull("longitude")) {
                                    longitude = object.getString("longitude");
                                }
                                // distance first takes the sitting_room value and is overwritten
                                // only if a "distance" key exists. So {"sitting_room":"2"} with no
                                // distance leaves distance as "2".
                                if (object.has("sitting_room") && !object.isNull("sitting_room")) {
                                    distance = object.getString("sitting_room");
                                }
                                if (object.has("profile_id") && !object.isNull("profile_id")) {
                                    profile_id = object.getString("profile_id");
                                }
                                if (object.has("image_gallary_url") && !object.isNull("image_gallary_url")) {
                                    gallary_url = object.getString("image_gallary_url");
                                }

                                if (object.has("gate") && !object.isNull("gate")) {
                                    gate = object.getString("gate");
                                }
                                if (object.has("rent") && !object.isNull("rent")) {
                                    rent = object.getString("rent");
                                }
                                if (object.has("rent_duration") && !object.isNull("rent_duration")) {
                                    rent_duration = object.getString("rent_duration");
                                }
                                if (object.has("description") && !object.isNull("description")) {
                                    house_description = object.getString("description");
                                }

                                if (object.has("dinning_room") && !object.isNull("dinning_room")) {
                                    dinning_room = object.getString("dinning_room");
                                }
                                if (object.has("place_id") && !object.isNull("place_id")) {
                                    place_id = object.getString("place_id");
                                }

                                if (object.has("inside_toilet") && !object.isNull("inside_toilet")) {
                                    inside_toilet = object.getString("inside_toilet");
                                }

                                if (object.has("parking") && !object.isNull("parking")) {
                                    parking = object.getString("parking");
                                }
                                if (object.has("suggestion_location") && !object.isNull("suggestion_location")) {
                                    suggestion_location = object.getString("suggestion_location");
                                }


                                if (object.has("sitting_room") && !object.isNull("sitting_room")) {
                                    sittingRoom = object.getString("sitting_room");
                                }

                                if (object.has("house_id") && !object.isNull("house_id")) {
                                    house_id = object.getString("house_id");
                                }

                                if (object.has("house_address") && !object.isNull("house_address")) {
                                    house_address = object.getString("house_address");
                                }

                                if (object.has("distance") && !object.isNull("distance")) {
                                    distance = object.getString("distance");
                                }

                                if (object.has("gid") && !object.isNull("gid")) {
                                    gid = object.getString("gid");
                                }


                                // org.json's getInt also accepts numeric strings, so "15" gives
                                // 15. A non-numeric value throws JSONException, and that one reply
                                // is skipped.
                                if (object.has("user_id") && !object.isNull("user_id")) {
                                    user_id = object.getInt("user_id");
                                }

                                if (object.has("kitchen") && !object.isNull("kitchen")) {
                                    kitchen = object.getString("kitchen");
                                }

                                if (object.has("region_name") && !object.isNull("region_name")) {
                                    region_name = object.getString("region_name");
                                }

                                if (object.has("street_name") && !object.isNull("street_name")) {
                                    street_name = object.getString("street_name");
                                }


                                if (object.has("no_of_views") && !object.isNull("no_of_views")) {
                                    no_of_viewers = object.getString("no_of_views");
                                }


                                if (object.has("image_id") && !object.isNull("image_id")) {
                                    images = object.getString("image_id");
                                }

                                if (object.has("time_added") && !object.isNull("time_added")) {
                                    time_added = object.getString("time_added");
                                }

                                if (object.has("calls") && !object.isNull("calls")) {
                                    calls = object.getString("calls");
                                }

                                if (object.has("house_type") && !object.isNull("house_type")) {
                                    house_type = object.getString("house_type");
                                }
                                if (object.has("hati") && !object.isNull("hati")) {
                                    hati = object.getString("hati");
                                }
                                if (object.has("documents") && !object.isNull("documents")) {
                                    documents = object.getString("documents");
                                }
                                if (object.has("surveyed") && !object.isNull("surveyed")) {
                                    surveyed = object.getString("surveyed");
                                }
                                if (object.has("plot_number") && !object.isNull("plot_number")) {
                                    plot_number = object.getString("plot_number");
                                }
                                if (object.has("block_number") && !object.isNull("block_number")) {
                                    block_number = object.getString("block_number");
                                }
                                if (object.has("square_meter") && !object.isNull("square_meter")) {
                                    square_meter = object.getString("square_meter");
                                }

                                if (object.has("fname") && !object.isNull("fname")) {
                                    firstname = object.getString("fname");
                                }
                                if (object.has("lname") && !object.isNull("lname")) {
                                    lastname = object.getString("lname");
                                }


                                if (object.has("profile_image_id") && !object.isNull("profile_image_id")) {
                                    profile_image_id = object.getString("profile_image_id");
                                }


                                information.setTime_stamp(time_added);
                                // A missing house_id keeps its default "0" and parses to 0.
                                information.setHouse_id(Integer.parseInt(house_id));
                                information.setUsername(username);
                                information.setWater(water);
                                information.setPhonenumber(phone_number);
                                information.setLatitude(latitude);
                                information.setLongitude(longitude);
                                information.setDistance(distance);
                                information.setToilet(inside_toilet);
                                information.setElectricity(electricity);
                                information.setGallary_url(gallary_url);
                                // The profile_id value is what gets stored through setProfile_url.
                                information.setProfile_url(profile_id);
                                information.setDinning_room(dinning_room);
                                information.setParking(parking);
                                information.setRent_duration(rent_duration);

                                information.setRent(rent);

                                information.setPlace_id(place_id);
                                information.setRooms(rooms);
                                information.setDescription(house_description);
                                information.setSitting_room(sittingRoom);

                                information.setSuggestion_location(suggestion_location);
                                information.setGate(gate);


                                information.setHouse_address(house_address);
                                information.setGid(gid);

                                information.setUser_id(user_id);
                                information.setKitchen(kitchen);

                                information.setRegion_name(region_name);
                                information.setStreet_name(street_name);

                                information.setNo_of_viwers(no_of_viewers);

                                // Every reply built here is marked with share_to_customer 1,
                                // whatever the server sent.
                                information.setShare_to_customer(1);

                                information.setImage_id(images);
                                information.setNo_of_calls(calls);
                                information.setHouse_type(house_type);
                                information.setHati(hati);
                                information.setDocuments(documents);
                                information.setSurveyed(surveyed);
                                information.setPlot_number(plot_number);
                                information.setBlock_number(block_number);
                                information.setSquare_meter(square_meter);
                                // The single description field fills both description and
                                // more_description.
                                information.setMore_description(house_description);

                                information.setFname(firstname);
                                information.setLname(lastname);
                                information.setProfile_image_id(profile_image_id);

                                data.add(information);

                            } catch (JSONException e) {
                                // Only the failing element is dropped; the loop goes on with the
                                // next index and the others are still shown.
                                Log.e(TAG, e.toString());
                            }
                        }

                        // Success state: spinner and caption hidden, list shown.
                        recyclerProgressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        linearLayoutToast.setVisibility(View.GONE);
                        // A new adapter is built over the freshly filled list. It is the only one
                        // given this activity as its click listener, so taps reach onItemClick
                        // only after a successful fetch.
                        adapter_orders = new AdapterOfferHouse(MySpecificOrdersHouseReplyActivity.this, data, country_ISO);
                        adapter_orders.notifyDataSetChanged();
                        adapter_orders.setCustomeOnItemClickListener(MySpecificOrdersHouseReplyActivity.this);
                        recyclerView.setAdapter(adapter_orders);
                        recyclerView.setLayoutManager(new LinearLayoutManager(MySpecificOrdersHouseReplyActivity.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                    } else {
                        // The empty-array case shows the no-replies caption and returns straight
                        // away.
                        recyclerProgressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        linearLayoutToast.setVisibility(View.VISIBLE);
                        textViewCaption.setText(getString(R.string.no_replies));
                        return;
                    }

                } catch (JSONException e) {
                    // Reached when the body isn't a JSON object or has no "result" array; the user
                    // sees the try-later caption.
                    recyclerProgressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    linearLayoutToast.setVisibility(View.VISIBLE);
                    textViewCaption.setText(getString(R.string.try_leter));

                }

            } else {
                // A null or empty body, which is what a failed request in doInBackground produces.
                recyclerProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                linearLayoutToast.setVisibility(View.VISIBLE);
                textViewCaption.setText(getString(R.string.try_leter));
            }

        }

    }

    /**
     * Opens SuggestedPageActivity with the tapped reply under the same "object" key this screen
     * reads. The plot list and the flag are ignored.
     */
    @Override
    public void onItemClick(View view, int position, List<HouseInformation> information, List<PlotInformation> plotInformationList, int flag) {
        Intent intent = new Intent(MySpecificOrdersHouseReplyActivity.this, SuggestedPageActivity.class);
        intent.putExtra("object", information.get(position));
        startActivity(intent);

    }

    /**
     * Long presses on a reply do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> information, int flag) {

    }

    /**
     * Only the refresh image is handled. It repeats onCreate's connection check and resets the
     * views to the loading state before starting a new task. Each finishing task replaces data and
     * the adapter, so the last one to finish decides what is shown.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.idRefresh) {
            ConnectionDetector connectionDetector = new ConnectionDetector(this);
            if (connectionDetector.isInternetConnected()) {
                recyclerView.setVisibility(View.GONE);
                recyclerProgressBar.setVisibility(View.VISIBLE);
                linearLayoutToast.setVisibility(View.GONE);
                try {
                    new GetMySpecificOrder(this).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Loads the URL with Picasso into a 50x50 centre-cropped circle, with the landlord profile
     * image shown while loading and on error. It returns the same ImageView it was given.
     */
    private ImageView setImage(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).
                load(Uri.parse(url)).
                placeholder(R.mipmap.profile_image_landlord_xxhdpi).
                transform(new CircleTransform()).
                error(R.mipmap.profile_image_landlord_xxhdpi).
                resize(50, 50).
                centerCrop().
                into(imageView);
        return imageView;
    }


    /**
     * A new receiver is created on every resume and registered at the end of this method. onPause
     * unregisters that same instance, so only one is active while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Only the "pust_notification" action, spelled exactly this way, is handled; it
                // has to match the action sent and the one in the IntentFilter below.
                if (intent.getAction().equals("pust_notification")) {

                    Gson gson = new Gson();


                    // The same "object" JSON is parsed twice, once as a house and once as a plot.
                    // Gson fills whichever fields match by name in each type, and the service
                    // extra later picks which one is passed on.
                    HouseInformation info = gson.fromJson(intent.getStringExtra("object"), HouseInformation.class);
                    final PlotInformation info_plot = gson.fromJson(intent.getStringExtra("object"), PlotInformation.class);

                    // An indefinite Snackbar anchored to the activity_profile layout, so it stays
                    // up until its button is tapped.
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MySpecificOrdersHouseReplyActivity.this, R.color.near_white));
                    // The stock snackbar text is hidden, and the inflated my_snackbar layout is
                    // added at index 0 further down with the padding cleared.
                    final Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
                    ((TextView) snackBarView.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    Class myActivity = null;
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);
                    ImageView image = (ImageView) snackView.findViewById(R.id.image);
                    final TextView next_activity = (TextView) snackView.findViewById(R.id.next);
                    // The image-url extra is optional; without it the image view keeps whatever
                    // the layout gives it.
                    String url = intent.getStringExtra("image-url");
                    if (url != null) setImage(image, url);

                    TextView textViewMessage = (TextView) snackView.findViewById(R.id.text);
                    textViewMessage.setText(intent.getStringExtra("message"));
                    textViewMessage.setTextColor(ContextCompat.getColor(MySpecificOrdersHouseReplyActivity.this, R.color.colorPrimary));
                    // activity_type is a class name relative to the app package.
                    // "SuggestedPageActivity", for example, resolves to the package name plus
                    // ".SuggestedPageActivity".
                    String class_name = intent.getStringExtra("activity_type");
                    try {
                        // If the class can't be found, myActivity stays null and the button only
                        // dismisses the Snackbar. myActivity is assigned before newInstance runs,
                        // so a class that loads but can't be instantiated still becomes the
                        // target.
                        myActivity = Class.forName(getPackageName() + "." + class_name);
                        Activity an_actvitvity = (Activity) myActivity.newInstance();
                        Log.e("myActivity", myActivity.toString());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("service", String.valueOf(intent.getStringExtra("service")));

                    // A final copy, because the anonymous click listener can only capture final or
                    // effectively final locals.
                    final Class finalMtActivity = myActivity;
                    next_activity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (finalMtActivity == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent myIntent = new Intent(MySpecificOrdersHouseReplyActivity.this, finalMtActivity);
                            // A "Kiwanja" service sends the plot object and anything else, null
                            // included, sends the house object; equals on the literal keeps a null
                            // extra from throwing.
                            if ("Kiwanja".equals(intent.getStringExtra("service"))) {
                                myIntent.putExtra("object", info_plot);
                            } else {
                                myIntent.putExtra("object", info);
                            }

                            startActivity(myIntent);
                            snackbar.dismiss();
                        }
                    });

                    // Cleared padding lets the custom layout fill the whole Snackbar.
                    snackBarView.setPadding(0, 0, 0, 0);
                    snackBarView.addView(snackView, 0);
                    snackbar.show();
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, and only
        // while this registration lasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the exact receiver created in the last onResume; without this, every resume
        // would leave one more receiver registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared when this activity is destroyed, the counterpart of the assignment in onCreate.
        isAppRunning = false;
    }
}
