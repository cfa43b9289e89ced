/*
 * Shows the plot entries the server returns for one plot order, which arrives as the "object"
 * intent extra, and lets the user open or remove each entry. onCreate wires the views, attaches an
 * empty list and starts GetMySpecificOrder, whose onPostExecute parses the JSON "result" array
 * into the shared data list and attaches a new adapter; the refresh icon repeats that request. A
 * delete tap stores the row's plot_id, plot_order_id and position in fields, which
 * confirmationDialog and then RemoveOrder read later, so those fields must be set before the
 * dialog opens. While the activity is resumed, a local broadcast receiver turns
 * "pust_notification" intents into a custom snackbar that can open another activity named in the
 * broadcast.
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

public class DalaliSpecificOfferPlotActivity extends AbstractActivity implements CustomeOnItemClickListener, View.OnClickListener {


    private static String[] PERMISSIONS_CONTACT = {android.Manifest.permission.CALL_PHONE};
    private static final int REQUEST_CALL_PERMISSION = 1;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String global_phone_number;
    String TAG;
    String order_id;
    int count=0;
    View view=null;
    Toolbar toolbar;
    BroadcastReceiver mBroadcastReceiver;
    private String country_ISO;
    /**
     * Adapter position of the row picked for deletion; RemoveOrder removes this same index from
     * data after a positive server reply.
     */
    int post_position;
    /**
     * Static, so all instances share it: onCreate sets it true and onDestroy sets it false, and
     * the last of those calls decides its value.
     */
    public static boolean isAppRunning;
    private LinearLayout linearLayoutToast;
    /**
     * Rows behind the adapter; onCreate and every onPostExecute of GetMySpecificOrder point it at
     * a new ArrayList, and RemoveOrder removes from it by post_position.
     */
    private List<PlotInformation> data = Collections.emptyList();
    private String global_house_order_id="0";
    private AdapterRepliesPlot adapter_orders;
    private int row_position=0;
    TextView textViewCaption;
    RecyclerView recyclerView;
    private ProgressBar recyclerProgressBar;
    private ImageView imageViewRefresh;
    /**
     * Ids of the row picked for deletion, set in onItemClick and posted by RemoveOrder as
     * kiwanja_id and kiwanja_order_id; both start as "0".
     */
    String plot_id="0";
    String plot_order_id="0";
    LinearLayout ToastLayout;
    LinearLayout linearLayout;

    /**
     * Order handed in by the launching intent; its plot order id becomes order_id, the value sent
     * with every list request.
     */
    private PlotInformation information;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_specific_order);


        toolbar=(Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        isAppRunning = true;

        // If the "object" extra is missing or not a PlotInformation, the exception is only
        // printed, and order_id and TAG stay null because their lines are never reached.
        try {
            information=(PlotInformation) getIntent().getSerializableExtra("object");

            getSupportActionBar().setTitle("Majibu:"+"Order Na."+information.getOrder_number());

            order_id =information.getPlotOrder_id();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The log tag is the simple name of this activity.
            TAG = getClass().getSimpleName();
        }catch (Exception e){
            e.printStackTrace();
        }


        recyclerProgressBar=(ProgressBar) findViewById(R.id.progressBar);
        recyclerView=(RecyclerView) findViewById(R.id.recyler_view);
        linearLayout=(LinearLayout) findViewById(R.id.linearLayout);
        linearLayoutToast=(LinearLayout) findViewById(R.id.linear_token);
        textViewCaption=(TextView) findViewById(R.id.idCaption);
        imageViewRefresh=(ImageView) findViewById(R.id.idRefresh);
        ToastLayout=(LinearLayout) findViewById(R.id.activity_profile);


        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // The upper-cased network country code is handed to each adapter this class builds.
        country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();


        data=new ArrayList<>();

        // This first adapter gets no item click listener; only the one built in onPostExecute is
        // given the activity as its listener.
        adapter_orders = new AdapterRepliesPlot(this, data,country_ISO);

        recyclerView.setAdapter(adapter_orders);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        imageViewRefresh.setOnClickListener(this);

        // Loading state: spinner shown, list and caption panel hidden until onPostExecute picks
        // one of them.
        recyclerProgressBar.setVisibility(View.VISIBLE);

        linearLayoutToast.setVisibility(View.GONE);

        recyclerView.setVisibility(View.GONE);



        // Offline, no request starts, so the spinner set above stays visible and only a toast
        // appears; the refresh icon is the way to retry.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:

                // The toolbar up arrow just finishes this activity and returns to whatever started
                // it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tapped view's id picks the action; the house list is not read here, and ids other than
     * the two below do nothing.
     */
    @Override
    public void onItemClick(View view, final int position, List<HouseInformation> houseInformationList, List<PlotInformation> plotInformationList, int type_click) {


        switch (view.getId()) {

            case R.id.idDeletePost:

                // The row's ids and position go into fields because the dialog's Yes button and
                // RemoveOrder run later and read them from there.
                plot_id=plotInformationList.get(position).getPlot_id();

                plot_order_id=plotInformationList.get(position).getPlotOrder_id();

                post_position=position;

                confirmationDialog();


                break;

            case R.id.idLinear:

                // Opens the suggestion page with the tapped PlotInformation under the same
                // "object" key this activity reads.
                Intent intent=new Intent(this, DalaliSuggestionPlotPageActivity.class);
                intent.putExtra("object", plotInformationList.get(position));
                startActivity(intent);


                break;

        }

    }



    /**
     * Long clicks are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> houseInformationList, int type_click) {

    }

    @Override
    public void onClick(View view) {

        int product_id=view.getId();

        // Only the refresh icon is given this listener in the code shown, so this is the one
        // branch that acts.
        if(product_id==R.id.idRefresh){
            if (new ConnectionDetector(this).isInternetConnected()) {
                // Back to the loading state before fetching again, as in onCreate; offline, only a
                // toast appears and the views stay as they were.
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
     * Posts the cached user id and order_id off the main thread and returns the raw body, which
     * onPostExecute turns into rows and view states.
     */
    public class GetMySpecificOrder extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;
        /**
         * Loop guard for doInBackground, cleared after one attempt whether it succeeds or throws,
         * and by onCancelled.
         */
        private boolean running = true;


        public GetMySpecificOrder(Context context) {


            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog cancels the task, and onCancelled then clears running.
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
        protected String doInBackground(Void... voids) {

            String response = null;

            // The loop runs at most once, since both the success path and the catch set running to
            // false, so a failed request is not retried.
            while (running) {

                try {

                    OkHttpClient client = new OkHttpClient();

                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id", new CacheUserProfile(DalaliSpecificOfferPlotActivity.this).getUser_id())
                            .add("kiwanja_order_id",order_id).build();

                    Request request = new Request.Builder().url(Urls.GET_DALALI_RESPONSE_FOR_ORDER_PLOT).post(requestBody).build();

                    Log.e("Url",Urls.GET_MY_SPECIFIC_ORDER_FOR_PLOT);
                    // A blocking call, which is allowed here because doInBackground runs on a
                    // worker thread.
                    Response responses = client.newCall(request).execute();

                    response = responses.body().string();

                    running = false;

                }catch (Exception e){
                    running=false;
                    Log.e(TAG,e.toString());
                }
            }
            // Stays null if the request or the body read throws, and onPostExecute then shows the
            // try-later caption.
            return response;


        }

        @Override
        protected void onPostExecute(String serviceResponse) {
            super.onPostExecute(serviceResponse);
            // data now refers to a new empty list, which is why a new adapter is built over it
            // further down instead of notifying the old one.
            data=new ArrayList<>();

            try {

                // Log.e throws on a null message, so this try keeps a null reply from escaping
                // before the null check below.
                Log.e("response_replies", serviceResponse);

            }catch (Exception e){
                e.printStackTrace();
            }
            // A null or empty reply hides the progress bar and shows the try-later caption, so the
            // user can tap refresh.
            if (serviceResponse != null && !serviceResponse.isEmpty()) {

                try {

                    JSONObject jsonObject = new JSONObject(serviceResponse);
                    // getJSONArray throws JSONException when "result" is absent or not an array,
                    // which leads to the try-later caption in the catch below.
                    JSONArray jsonArray=jsonObject.getJSONArray("result");

                    // An empty array is the no-replies case, which shows a different caption from
                    // the try-later one used for errors.
                    if(jsonArray!=null && jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PlotInformation plotInformation=new PlotInformation();
                            // Each element is parsed in its own try, so a bad element is skipped
                            // and the others are still shown.
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);

                                // Every field follows the same pattern: a missing or JSON-null key
                                // falls back to a default, "0" for ids and counts, "" for text,
                                // "Sample" or "Nil" for names. For example {"price": null} gives
                                // plot_price "0", and {"price": 2500} gives "2500".
                                String plot_id = object.has("kiwanja_id") && !object.isNull("kiwanja_id")
                                        ? object.getString("kiwanja_id") : "0";

                                // description is read twice: here with "" as default for the image
                                // description, and again below with "Nil" as default for
                                // setDescription.
                                String plot_img_desc = object.has("description") && !object.isNull("description")
                                        ? object.getString("description") : "";

                                String plot_img_id = object.has("k_image_id") && !object.isNull("k_image_id")
                                        ? object.getString("k_image_id") : "0";

                                String plot_number = object.has("plot_number") && !object.isNull("plot_number")
                                        ? object.getString("plot_number") : "";

                                String plot_measured = object.has("kimepimwa") && !object.isNull("kimepimwa")
                                        ? object.getString("kimepimwa") : "0";

                                String plot_document = object.has("documents") && !object.isNull("documents")
                                        ? object.getString("documents") : "0";
                                String plot_hati = object.has("hati") && !object.isNull("hati")
                                        ? object.getString("hati") : "0";

                                String plot_sqm = object.has("square_meter") && !object.isNull("square_meter")
                                        ? object.getString("square_meter") : "0";

                                String plot_block_number = object.has("block_number") && !object.isNull("block_number")
                                        ? object.getString("block_number") : "";

                                String plot_price = object.has("price") && !object.isNull("price")
                                        ? object.getString("price") : "0";

                                String plot_landmark = object.has("landmark") && !object.isNull("landmark")
                                        ? object.getString("landmark") : "";

                                String regionName = object.has("region_name") && !object.isNull("region_name")
                                        ? object.getString("region_name") : "0";

                                String street = object.has("street_name") && !object.isNull("street_name")
                                        ? object.getString("street_name") : "";

                                String numberViwer = object.has("no_of_views") && !object.isNull("no_of_views")
                                        ? object.getString("no_of_views") : "0";

                                String username = object.has("username") && !object.isNull("username")
                                        ? object.getString("username") : "Sample";
                                String phone_number = object.has("phone_number") && !object.isNull("phone_number")
                                        ? object.getString("phone_number") : "Sample";
                                String time_stamp = object.has("time_added") && !object.isNull("time_added")
                                        ? object.getString("time_added") : "0";
                                // This local order_id shadows the activity field only inside this
                                // block; the field sent with requests is unchanged.
                                String order_id = object.has("kiwanja_order_id") && !object.isNull("kiwanja_order_id")
                                        ? object.getString("kiwanja_order_id") : "0";

                                String order_number= object.has("order_number") && !object.isNull("order_number")
                                        ? object.getString("order_number") : "0";

                                String replied_dalali= object.has("no_of_response") && !object.isNull("no_of_response")
                                        ? object.getString("no_of_response") : "0";

                                String token= object.has("token") && !object.isNull("token")
                                        ? object.getString("token") : "0";

                                String description= object.has("description") && !object.isNull("description")
                                        ? object.getString("description") : "Nil";

                                String fname= object.has("fname") && !object.isNull("fname")
                                        ? object.getString("fname") : "Nil";

                                String lname= object.has("lname") && !object.isNull("lname")
                                        ? object.getString("lname") : "Nil";

                                // profile reads the same k_image_id key with the same default as
                                // plot_img_id, so the second setPlot_img_id call below stores the
                                // same value.
                                String profile= object.has("k_image_id") && !object.isNull("k_image_id")
                                        ? object.getString("k_image_id") : "0";

                                plotInformation.setPlot_id(plot_id);
                                plotInformation.setNo_of_viwers(numberViwer);
                                plotInformation.setPlot_block_number(plot_block_number);
                                plotInformation.setPlot_document(plot_document);
                                plotInformation.setPlot_hati(plot_hati);
                                plotInformation.setPlot_img_desc(plot_img_desc);
                                plotInformation.setPlot_landmark(plot_landmark);
                                plotInformation.setPlot_number(plot_number);
                                plotInformation.setPlot_sqm(plot_sqm);
                                plotInformation.setPlot_price(plot_price);
                                plotInformation.setRegion_name(regionName);
                                plotInformation.setStreet_name(street);
                                plotInformation.setPlot_img_id(plot_img_id);
                                plotInformation.setPlot_measured(plot_measured);
                                plotInformation.setUsername(username);
                                plotInformation.setPhone_number(phone_number);
                                plotInformation.setTime_stamp(time_stamp);
                                plotInformation.setOrder_id(order_id);
                                plotInformation.setOrder_number(order_number);
                                plotInformation.setNo_of_response(replied_dalali);
                                plotInformation.setDescription(description);
                                plotInformation.setToken(token);
                                plotInformation.setFname(fname);
                                plotInformation.setLname(lname);
                                plotInformation.setPlot_img_id(profile);

                                data.add(plotInformation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Success state: spinner and caption hidden, list shown.
                        recyclerProgressBar.setVisibility(View.GONE);

                        recyclerView.setVisibility(View.VISIBLE);

                        linearLayoutToast.setVisibility(View.GONE);

                        adapter_orders  = new AdapterRepliesPlot(DalaliSpecificOfferPlotActivity.this, data,country_ISO);

                        adapter_orders.notifyDataSetChanged();

                        // Registering the activity here is what makes the delete and open actions
                        // in onItemClick reachable from this list.
                        adapter_orders.setCustomeOnItemClickListener(DalaliSpecificOfferPlotActivity.this);

                        recyclerView.setAdapter(adapter_orders);

                        recyclerView.setLayoutManager(new LinearLayoutManager(DalaliSpecificOfferPlotActivity.this));

                        recyclerView.setItemAnimator(new DefaultItemAnimator());


                    }else{

                        recyclerProgressBar.setVisibility(View.GONE);

                        recyclerView.setVisibility(View.GONE);

                        linearLayoutToast.setVisibility(View.VISIBLE);

                        textViewCaption.setText(getString(R.string.no_replies));

                    }



                } catch (JSONException e) {
                    // Malformed JSON or a missing "result" array ends here with the try-later
                    // caption.
                    recyclerProgressBar.setVisibility(View.GONE);

                    recyclerView.setVisibility(View.GONE);

                    linearLayoutToast.setVisibility(View.VISIBLE);

                    textViewCaption.setText(getString(R.string.try_leter));


                }
            } else {
                // Null comes from a request or body read that threw, empty from an empty body;
                // both show the try-later caption.
                recyclerProgressBar.setVisibility(View.GONE);

                recyclerView.setVisibility(View.GONE);

                linearLayoutToast.setVisibility(View.VISIBLE);

                textViewCaption.setText(getString(R.string.try_leter));
            }
        }

    }

    /**
     * Asks the user to confirm removal of the row stored by onItemClick; No just closes the
     * dialog, Yes starts RemoveOrder when a connection is present.
     */
    private void confirmationDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.alert_delete_offer));

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (new ConnectionDetector(DalaliSpecificOfferPlotActivity.this).isInternetConnected()) {

                    try {
                        // RemoveOrder reads plot_id, plot_order_id and post_position from the
                        // fields when it runs, so it acts on the last row whose delete icon was
                        // tapped.
                        new RemoveOrder(DalaliSpecificOfferPlotActivity.this).execute();

                    } catch (Exception e) {

                        Log.e(TAG,e.toString());
                        Toast.makeText(DalaliSpecificOfferPlotActivity.this, e.toString(),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DalaliSpecificOfferPlotActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

            }
        });

        AlertDialog alert = builder.create();

        alert.show();

    }





    /**
     * Posts the stored plot and order ids to the unpublish URL behind a cancellable dialog, and on
     * a positive numeric reply drops the row at post_position.
     */
    public class RemoveOrder extends AsyncTask<Void, Void, String> {

        private boolean running = true;
        private final ProgressDialog progressDialog;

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

            // If the user cancels this dialog, the task is cancelled and onPostExecute is skipped,
            // so no row is removed.
            progressDialog.show();

        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Starts as "Nil" rather than null, so after a failed request new JSONObject("Nil")
            // throws in onPostExecute and the try-later toast appears.
            String response = "Nil";

            while (running) {

                try {

                    CacheUserProfile cacheUserProfile=new CacheUserProfile(DalaliSpecificOfferPlotActivity.this);

                    OkHttpClient client = new OkHttpClient();

                    Log.e("Parameter","user_id=:"+cacheUserProfile.getUser_id()+": plot_id="+plot_id);

                    // Both ids come from the fields set in onItemClick, so they belong to the same
                    // row as post_position.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("user_id", cacheUserProfile.getUser_id())
                            .add("kiwanja_id",plot_id)
                            .add("kiwanja_order_id", plot_order_id).build();

                    Request request = new Request.Builder().url(Urls.UNPUBLISH_PLOT).post(requestBody).build();

                    Response responses = client.newCall(request).execute();

                    response = responses.body().string();

                    running = false;

                }catch (Exception e){
                    // The error is dropped and the loop ends; response keeps "Nil".
                    running=false;
                }
            }
            return response;


        }

        @Override
        protected void onPostExecute(String serviceResponse) {
            super.onPostExecute(serviceResponse);


            try {

                Log.e("unplublish_house", serviceResponse);

            }catch (Exception e){
                e.printStackTrace();
            }

            // Dismissed before parsing so the dialog closes on every outcome that reaches
            // onPostExecute.
            progressDialog.dismiss();

            try {

                JSONObject jsonObject = new JSONObject(serviceResponse);

                String messageResult = jsonObject.getString("message");


                // The server's "message" field must be an integer string. A non-numeric value
                // throws NumberFormatException, which the catch below handles.
                int intResult = Integer.parseInt(messageResult);

                // Only a value above zero counts as success: "1" removes the row, while "0" leaves
                // the list as it is and shows no toast.
                if (intResult > 0) {

                    // post_position indexes the list as it was when the row was tapped, so data
                    // must not have been replaced by a refresh in between.
                    data.remove(post_position);
                    adapter_orders.notifyDataSetChanged();
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(DalaliSpecificOfferPlotActivity.this, R.string.try_leter, Toast.LENGTH_SHORT).show();
            }
        }

    }




    /**
     * Loads the image at the given URL into the view with Picasso, resized to 50 by 50 and
     * centre-cropped, passed through CircleTransform, with the landlord profile drawable shown
     * while loading and on error; returns the same view.
     */
    private ImageView setImage(ImageView imageView, String profileImage) {

        Picasso.with(imageView.getContext())
                .load(Uri.parse(profileImage))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(imageView);

        return imageView;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // A new receiver is built on every resume and unregistered in onPause, so it only gets
        // broadcasts while this activity is in the foreground.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent outerIntent) {


                // checking for type intent filter
                if (outerIntent.getAction().equals("pust_notification")) {


                    // The same JSON extra is parsed both as a house and as a plot; the "service"
                    // extra later decides which one is passed on.
                    HouseInformation information_house=new Gson().fromJson(outerIntent.getStringExtra("object"),HouseInformation.class);
                    PlotInformation information_plot=new Gson().fromJson(outerIntent.getStringExtra("object"),PlotInformation.class);
                    // Indefinite, so the snackbar stays until the Next button dismisses it; its
                    // own text view is hidden and the inflated my_snackbar view is inserted at
                    // index 0 instead.
                    final Snackbar snackbar = Snackbar
                            .make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);

                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(DalaliSpecificOfferPlotActivity.this,
                            R.color.near_white));
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setVisibility(View.INVISIBLE);

                    LayoutInflater inflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);
                    ImageView image1 = (ImageView) snackView.findViewById(R.id.image);

                    TextView btnNext=(TextView) snackView.findViewById(R.id.next);

                    String imageUrl=outerIntent.getStringExtra("image-url");

                    // The image is loaded only when the broadcast carries an "image-url" extra.
                    if (imageUrl != null) image1 = setImage(image1,imageUrl);

                    TextView textView1 = (TextView) snackView.findViewById(R.id.text);

                    textView1.setText(outerIntent.getStringExtra("message"));
                    textView1.setTextColor(ContextCompat.
                            getColor(DalaliSpecificOfferPlotActivity.this, R.color.colorPrimary));
                    final String activityName=outerIntent.getStringExtra("activity_type");
                    Class myClass = null;

                    Object myActivity = null;

                    try {

                        // The class name is built as getPackageName() + "." + activity_type.
                        // myClass is assigned before newInstance, so a class that is found but
                        // cannot be instantiated is still used for the intent.
                        myClass = Class.forName(DalaliSpecificOfferPlotActivity.this.getPackageName() + "." + activityName);
                        myActivity = (Activity) myClass.newInstance();
                        Log.e("myActivity", myClass.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    final Class finalMyClass = myClass;

                    // A broadcast without a "service" extra is logged as "null".
                    Log.e("service", String.valueOf(outerIntent.getStringExtra("service")));
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When no class was found, the button only dismisses the snackbar.
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intent = new Intent(DalaliSpecificOfferPlotActivity.this, finalMyClass);


                            // Only the exact value "Kiwanja" sends the plot object; any other
                            // value, including a missing extra, sends the house object.
                            if("Kiwanja".equals(outerIntent.getStringExtra("service"))){

                                intent.putExtra("object", information_plot);

                            }else{

                                intent.putExtra("object", information_house);
                            }

                            startActivity(intent);
                            snackbar.dismiss();

                        }
                    });

                    // Padding is removed so the custom view fills the snackbar.
                    layout.setPadding(0, 0, 0, 0);

                    layout.addView(snackView, 0);

                    snackbar.show();

                }
            }
        };

        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
        // this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));


    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume and removes the receiver built there, so each
        // pause and resume swaps in a new receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG,"Unregister Broadcast");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counterpart of the true set in onCreate.
        isAppRunning = false;
    }


}
