/*
 * Lets the user place a plot order for the street handed over in the launching Intent, and shows
 * plots already listed on that street as horizontal suggestions. onCreate reads the region,
 * service, street and street_id extras, wires the checkboxes and submit button, and starts
 * DowloadPlots to fill suggestionList. Submitting checks the square meters and runs PutOrder. On a
 * positive order id, PutOrder fills the shared globalInfo and starts GetsDalalisTokens, which
 * fills TokenList and then starts PostNotification to push an order message built from both. While
 * the screen is resumed, a local broadcast receiver shows incoming "pust_notification" messages as
 * a snackbar that can open the activity they name.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlotOrderActivity extends AbstractActivity implements View.OnClickListener,CustomeOnItemClickListener {

    TextView textViewCount;
    /**
     * Parsed from the "street_id" extra and sent with both the plot download and the order. It
     * stays 0 when that extra is missing or not numeric, because the parse exception is caught in
     * onCreate.
     */
    int street_id = 0;
    String region, service, street, address;
    private CheckBox checkBoxHati, checkBoxMeasure;
    private TextView textViewService, textViewAddress;
    private EditText editTextPhoneNumber;
    private TextView txtViewCountryZipCode, textViewCountryName;
    private String country_ISO, country_name, ZipCode;
    private String internationalFormat;
    EditText editTextSqrMeter, editTextPriceInput;
    private Button btnSubmitOrder;
    CacheUserProfile cache;
    String TAG;
    private RecyclerView suggestionRecyclerView;
    LinearLayout ToastLayout;
    private AdapterSuggestionPlot suggestionAdapter;
    private List<PlotInformation> suggestionList = new ArrayList<>();
    private String phonenumber;
    /**
     * Read from the square meter field on submit and raised to at least 20 before PutOrder sends
     * it.
     */
    String square_meter = "0";
    /**
     * 0/1 flags mirrored from the two checkboxes in onClick. They start at 0, so a box that was
     * never touched is sent as "0".
     */
    int hati, measured;
    public static boolean isAppRunning = false;
    /**
     * Filled by GetsDalalisTokens and turned into the push recipient list by PostNotification
     * through listofTokens. Each entry holds only a token, and "0" takes the place of any excluded
     * token.
     */
    private List<PlotInformation> TokenList = new ArrayList<>();
    String price,place_name,place_id;
    String house_type,latitude,longitude,name;
    /**
     * Raw price text as typed, still holding the thousands commas added by the TextWatcher, or
     * "Nil" when blank. The commas are stripped only when PutOrder sends it.
     */
    String kiwanja_order_price;
    /**
     * Created anew in every onResume and unregistered in onPause, so at most one registration is
     * live at a time.
     */
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Shared across the order chain. PutOrder.onPostExecute fills the order fields,
     * GetsDalalisTokens adds the time stamp, and PostNotification serializes the whole object as
     * the "object" data for recipients.
     */
    PlotInformation globalInfo=new PlotInformation();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_plot_order);

        /****
         * Customize ActionBar
         *****/

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its zero start and end insets let the title sit
        // flush with the edges.
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0,0);

        cache = new CacheUserProfile(this);

        // If the "street_id" extra is missing or not numeric, parseInt throws here. The title, the
        // Up button and TAG are then never set, and street_id keeps its 0.
        try {
            region = getIntent().getStringExtra("region");
            service = getIntent().getStringExtra("service");
            street = getIntent().getStringExtra("street");
            street_id = Integer.parseInt(getIntent().getStringExtra("street_id"));
            getSupportActionBar().setTitle(service);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TAG = getClass().getSimpleName();

        } catch (Exception e) {
            e.printStackTrace();
        }

        editTextPhoneNumber = (EditText) findViewById(R.id.edit_text_phone_number);


        /*************************
         * Initialize UI Variables
         *******************************/

        textViewService = (TextView) findViewById(R.id.txtv_service);
        textViewAddress = (TextView) findViewById(R.id.txtv_address);
        ToastLayout = (LinearLayout) findViewById(R.id.linearLayout);


        editTextPriceInput = (EditText) findViewById(R.id.idTxtEditPrice);
        editTextPhoneNumber = (EditText) findViewById(R.id.edit_text_phone_number);
        editTextSqrMeter = (EditText) findViewById(R.id.input_squre_meter);
        btnSubmitOrder = (Button) findViewById(R.id.idBtnSubmit);
        checkBoxHati = (CheckBox) findViewById(R.id.check_box_hati);
        checkBoxMeasure = (CheckBox) findViewById(R.id.check_box_measure);

        /********************************
         * Linked Listener with UI Compoments
         *************************************/

        checkBoxHati.setOnClickListener(this);
        checkBoxMeasure.setOnClickListener(this);
        btnSubmitOrder.setOnClickListener(this);


        /*************
         * Determine Network Country ISO
         *************************/

        TelephonyManager tm = (TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        // Network country code, upper-cased, kept in country_ISO.
        country_ISO = tm.getNetworkCountryIso().toUpperCase();

        /** Display Address */
        textViewAddress.setText(street + ", " + region);



        /********** Initialize Recyclerviewer for display Suggestions **************/


        suggestionRecyclerView = (RecyclerView) findViewById(R.id.idRecyclerViewHorizontalList);

        // The adapter keeps the same suggestionList instance that DowloadPlots appends to. A
        // notifyDataSetChanged after appending is therefore enough to show new rows without
        // setting a new adapter.
        suggestionAdapter = new AdapterSuggestionPlot(suggestionList, getApplicationContext());
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(AddPlotOrderActivity.this, LinearLayoutManager.HORIZONTAL, false);
        suggestionRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        // Taps on a suggestion card come back to onItemClick below.
        suggestionAdapter.setCustomeOnItemClickListener(this);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        /*****************************************************************/

        final ConnectionDetector con_d = new ConnectionDetector(this);
        // Suggestions load only when a connection is detected. Otherwise the row stays empty and a
        // toast is shown once.
        if (con_d.isInternetConnected()) {
            try {
                new DowloadPlots(this).execute();
            } catch (Exception e) {
                Log.e("LoadAllHouses", e.toString());
            }
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }

        // Reformats the price field with thousands separators on every edit. For example, typing
        // "1234567" displays "1,234,567".
        editTextPriceInput.addTextChangedListener(new TextWatcher() {

            // setText inside onTextChanged fires onTextChanged again. This flag makes that nested
            // call clear itself and return, which stops the watcher from reformatting its own
            // output endlessly.
            boolean isManualChange = false;

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                if (isManualChange) {
                    isManualChange = false;
                    return;
                }
                int LENGTH = 3;
                try {
                    // Strips existing commas, reverses the digits, inserts a comma after every
                    // third character except the last, then reverses back. Trace for "1234567":
                    // reversed "7654321", grouped "765,432,1", reversed again "1,234,567".
                    String str = arg0.toString().replace(",", "");

                    String iStr = new StringBuilder(str).reverse().toString();

                    StringBuilder pStr = new StringBuilder();
                    for (int i = 1; i <= iStr.length(); i++) {

                        pStr.append(iStr.charAt(i - 1));
                        if (i % LENGTH == 0 && i != iStr.length() && i > 0)
                            pStr.append(",");
                    }

                    isManualChange = true;
                    editTextPriceInput.setText(pStr.reverse());
                    // setText moves the cursor to the start, so it is put at the end again. An
                    // edit in the middle of the number therefore leaves the cursor at the end.
                    editTextPriceInput.setSelection(pStr.length());
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Single click handler for both checkboxes and the submit button, dispatched by view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.check_box_hati:
                if (checkBoxHati.isChecked()) {
                    hati = 1;
                } else {
                    hati = 0;
                }
                break;

            case R.id.check_box_measure:
                if (checkBoxMeasure.isChecked()) {
                    measured = 1;
                } else {
                    measured = 0;
                }
                break;
            case R.id.idBtnSubmit:
                        /***************** Start Perfom Validation Check ******************************/
                        square_meter = editTextSqrMeter.getText().toString().trim();
                        // Validation: an empty or non-positive square meter value shows a prompt
                        // and breaks out of the switch without sending. A positive value under 20
                        // is raised to 20 ("5" becomes "20"), and "150" is sent as is.
                        kiwanja_order_price=editTextPriceInput.getText().toString();

                        // A blank price is sent as the literal "Nil". removeCommer leaves that
                        // text unchanged.
                        if (kiwanja_order_price.isEmpty()){
                            kiwanja_order_price="Nil";
                        }

                        if (!square_meter.isEmpty()){

                            if (Integer.parseInt(square_meter)>0){

                                if(Integer.parseInt(square_meter)<20){
                                    square_meter="20";
                                }

                            }else {
                                Toast.makeText(this, R.string.prompt_square_meter, Toast.LENGTH_SHORT).show();
                                break;
                            }

                        }else{
                            Toast.makeText(this, R.string.prompt_square_meter, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // The order is posted only when connected. PutOrder reads the fields set
                        // above when it runs.
                        try {
                            ConnectionDetector con = new ConnectionDetector(this);
                            if (con.isInternetConnected()) {
                                try {

                                    new PutOrder(this).execute();
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }


                        break;


        }
    }

    /**
     * Opens the suggested plot page for the tapped card, using the plot list the adapter passes
     * back. The house list and the order argument are not used here.
     */
    @Override
    public void onItemClick(View v, int position, List<HouseInformation> houseList,List<PlotInformation> plotList,int order) {

        Intent myActivity=new Intent(this, SuggestedPlotPageActivity.class);
        myActivity.putExtra("object",plotList.get(position));
        startActivity(myActivity);

    }

    /**
     * Long presses on suggestion cards take no action.
     */
    @Override
    public void onItemLongClick(View v, int position, List<HouseInformation> houseList, int order) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
          // The action bar Up button closes this screen. Any other item is passed to the
          // superclass.
          int id = item.getItemId();

        switch (id)
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /************** Working With The Server to Get Response ********************/

    /*********** This AsyncTask sends the plot order to the server *****************/

    public class PutOrder extends AsyncTask<Void, Void, String> {

        /**
         * Cancellable progress dialog for the order upload. Cancelling it with back also cancels
         * the task through the listener set in the constructor.
         */
        private ProgressDialog progressDialog;
        /**
         * Loop flag. Both the success path and the catch clear it, so the request body runs at
         * most once. onCancelled also clears it.
         */
        private boolean running = true;

        public PutOrder(Context context) {
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PutOrder.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays null when the request fails, and onPostExecute treats null as a failed upload.
            String response_results = null;
            while (running) {

                try {
                    // Form fields: the cached client id and token, fixed price "0" and status "0",
                    // the cached phone reduced to digits, and the price without separators
                    // ("1,500,000" is sent as "1500000").
                    CacheUserProfile cache = new CacheUserProfile(AddPlotOrderActivity.this);
                    OkHttpClient client = new OkHttpClient();

                    RequestBody form_builder = new FormBody.Builder()
                            .add("type", "json")
                            .add("client_id", cache.getClient_id())
                            .add("price", "0")
                            .add("status", "0")
                            .add("phone_number", removeSpecialChar(cache.getPhonenumber()))
                            .add("street_id", Integer.toString(street_id))
                            .add("kimepimwa", Integer.toString(measured))
                            .add("square_meter", square_meter)
                            .add("hati", Integer.toString(hati))
                            .add("kiwanja_order_price", removeCommer(kiwanja_order_price))
                            .add("token",cache.getToken())
                            .build();

                    Request build_req = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_ORDER_PLOT)
                            .post(form_builder)
                            .build();

                    // Any network or body-reading exception is caught below, leaving the result
                    // null.
                    response_results = client.newCall(build_req).execute().body().string();

                    running = false;
                } catch (Exception e) {
                    /** Set Pending Process Status to False i.e Stop the Background task running after Receiving a Response */
                    running = false;

                }
            }
            return response_results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);


            try {
                Log.e("resp_plot_order", results);
            } catch (Exception e) {
                e.printStackTrace();

            }

            /**** You can use the results value to perform action after the background task finished ****/
            progressDialog.dismiss();

            // Success needs JSON whose "connection" is non-zero and whose "kiwanja_order_id" is
            // above 0. For example {"connection":1,"kiwanja_order_id":"42"} proceeds. A
            // "connection" of 0 ends here without a message, and parse errors show fail_upload.
            if (results != null) {

                try {
                    JSONObject jsonObj = new JSONObject(results);
                    String addOrder = jsonObj.get("connection").toString();
                    int operation_results = Integer.parseInt(addOrder);

                    if (operation_results != 0) {

                        String orderid = jsonObj.getString("kiwanja_order_id");

                        if(Integer.parseInt(orderid)>0){

                            String order_number,time_ordered;

                            // Missing or null order_number and time_added both fall back to "0"
                            // before being shown and stored.
                            order_number=(jsonObj.has("order_number") && !jsonObj.isNull("order_number")) ? jsonObj.getString("order_number") : "0"  ;
                            time_ordered=(jsonObj.has("time_added") && !jsonObj.isNull("time_added")) ? jsonObj.getString("time_added") : "0" ;

                            /* present a notification */

                            try{
                                // Errors while building the snackbar, such as a non-numeric time,
                                // are only logged, so the notification chain below still runs.
                                feedBackToast(order_number,time_ordered,"Order Imetumwa. Utapokea Majibu. Ahsante!");
                            }catch(Exception e){
                                Log.e(TAG,"Feedback Fail " +e.toString());
                            }

                            /** now form object in order to be used  below to able send notification to server **/
                              globalInfo.setOrder_id(jsonObj.getString("kiwanja_order_id"));
                              // These values become the payload recipients receive through
                              // PostNotification. The profile image comes from the local cached
                              // image, and the price keeps its commas or "Nil".
                              globalInfo.setImage_id("0");
                              globalInfo.setRegion_name(region);
                              globalInfo.setStreet_name(street);
                              globalInfo.setStreet_id(Integer.toString(street_id));
                              globalInfo.setToken(cache.getToken());
                              globalInfo.setFname(cache.getFname());
                              globalInfo.setLname(cache.getLname());
                              globalInfo.setPhone_number(cache.getPhonenumber());
                              globalInfo.setProfile_image_id(cache.getImg_local());
                              globalInfo.setOrder_number(order_number);
                              globalInfo.setPlot_sqm(square_meter);
                              globalInfo.setOrder_price(kiwanja_order_price);
                              globalInfo.setPlot_hati(Integer.toString(hati));
                              globalInfo.setPlot_measured(Integer.toString(measured));

                            final ConnectionDetector con_d = new ConnectionDetector(AddPlotOrderActivity.this);
                            if (con_d.isInternetConnected()) {
                                try {
                                    // The token fetch starts only after an order id above 0, so
                                    // every pushed message refers to a stored order.
                                    new GetsDalalisTokens(AddPlotOrderActivity.this).execute();
                                } catch (Exception e) {
                                    Log.e("LoadAllTokens", e.toString());
                                }
                            } else {
                                Toast.makeText(AddPlotOrderActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Reached when the returned order id is 0 or negative.
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /*********** This AsyncTask fetches the tokens of the dalalis and then sends them the order notification *****************/

    public class GetsDalalisTokens extends AsyncTask<Void, Void, String> {

        /**
         * Its dialog is never shown, because onPreExecute is empty.
         */
        private ProgressDialog progressDialog;
        private boolean running = true;

        public GetsDalalisTokens(Context context) {
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    GetsDalalisTokens.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            String response_results = null;
            while (running) {

                try {

                    OkHttpClient client = new OkHttpClient();

                    // The request carries only type=json and fetches the tokens of all recipients
                    // in a single call.
                    RequestBody form_builder = new FormBody.Builder()
                            .add("type", "json")
                            .build();

                    Request build_req = new Request.Builder()
                            .url(Urls.GETS_DALALIS_TOKENS)
                            .post(form_builder)
                            .build();

                    response_results = client.newCall(build_req).execute().body().string();
                    running = false;
                } catch (Exception e) {
                    /** Set Pending Process Status to False i.e Stop the Background task running after Receiving a Response */
                    running = false;

                }
            }
            return response_results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);


            try {
                Log.e(TAG,"Tokens:=" + results);
            } catch (Exception e) {
                e.printStackTrace();

            }


            // A null or empty response ends the chain silently, and no notification is sent.
            if (results != null && !results.isEmpty()) {

                try {
                    // Expected shape is {"result":[{"token":"..."}, ...]}. A missing "result"
                    // throws JSONException, which the outer catch swallows.
                    JSONObject jsonObject = new JSONObject(results);

                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Cleared first, so a repeated run replaces the recipients instead of adding
                    // to them.
                    TokenList.clear();

                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            PlotInformation tk= new PlotInformation();


                            try {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                // A missing or null token also ends up as "0". Entries are
                                // replaced rather than skipped, so TokenList stays as long as the
                                // server array.
                                String token_id="0";

                                // The user's own token is replaced by "0"
                                if (obj.has("token")
                                        && !obj.isNull("token") && !obj.getString("token").equals(new CacheUserProfile(AddPlotOrderActivity.this).getToken())) {

                                    token_id=obj.getString("token");
                                   } else {
                                    token_id="0";

                                }

                                tk.setToken(token_id);

                                  // A malformed entry skips only that entry. The loop continues
                                  // with the rest.
                                  TokenList.add(tk);


                            } catch (JSONException e) {
                            }
                        }

                        /** Set up Time Stamp of the NOTIFY object **/

                        Long tsLong = System.currentTimeMillis()/1000;
                        // Seconds since the epoch, since the integer division drops the
                        // milliseconds. It is stored on globalInfo, so it travels inside the
                        // serialized payload.
                        String ts = tsLong.toString();
                        globalInfo.setTime_stamp(ts);

                        ConnectionDetector con = new ConnectionDetector(AddPlotOrderActivity.this);
                        if (con.isInternetConnected()) {

                            // The push is sent only once the token loop has finished, because
                            // PostNotification reads TokenList and globalInfo as they stand now.
                            new PostNotification(AddPlotOrderActivity.this).execute();

                        } else {
                            Toast.makeText(AddPlotOrderActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // An empty token array shows the no_suggestion message, and no push is
                        // attempted.
                        Toast.makeText(AddPlotOrderActivity.this, getString(R.string.no_suggestion), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

    }


    /***
     * Builds a JSON array of the tokens in the given list
     */
    public JSONArray listofTokens(List<PlotInformation> houseList) {
                // Copies each entry's token into a JSON array in list order, including the "0"
                // entries. An empty list gives [].
                JSONArray jsonTokens = new JSONArray();
        for (int i = 0; i < houseList.size(); i++) {
            jsonTokens.put(houseList.get(i).getToken());

        }

        return jsonTokens;

    }

    /*****  START OF ASYNTASK : FETCHING LIST OF PLOTS IN THE STREET FROM SERVER */


    public class DowloadPlots extends AsyncTask<Void, Void, String> {

        /**
         * Dialog shown while the street's plots download. Cancelling it cancels the task.
         */
        private ProgressDialog progressDialog;
        private boolean running = true;

        public DowloadPlots(Context context) {
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    DowloadPlots.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        /** Show Progress Dialog for background process occuring *** */
        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String response_results = null;

            while (running) {

                try {

                    OkHttpClient client = new OkHttpClient();

                    Log.e("STREEE_ID",Integer.toString(street_id));

                    // Posts only the street id. When the extra failed to parse, this is "0".
                    RequestBody form_builder = new FormBody.Builder()
                            .add("type", "json")
                            .add("street_id", Integer.toString(street_id))
                            .build();

                    Request build_req = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_PLOT_STREET)
                            .post(form_builder)
                            .build();

                    response_results = client.newCall(build_req).execute().body().string();

                    running = false;
                } catch (Exception e) {
                    /** Set Pending Process Status to False i.e Stop the Background task running after Receiving a Response */

                    running = false;

                }
            }

            return response_results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // The dialog is dismissed before parsing, so it closes whether or not the response is
            // usable.
            progressDialog.dismiss();
            /**** You can use the results value to perform action after the background task finished ****/
            try {
                Log.e("result_plot_list", results);
            } catch (Exception e) {
                e.printStackTrace();

            }


            // The response must be a top-level JSON array. An object or malformed body raises
            // JSONException, which is only logged, leaving the suggestions empty.
            if (results != null) {

                try {
                    JSONArray jsonArray = new JSONArray(results);

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            PlotInformation vt = new PlotInformation();
                            // These locals shadow the fields square_meter and hati, so parsing
                            // suggestions never changes the values the order form will send.
                            String plot_img_id,region_name,street_name,plot_price,square_meter,hati,documents,block_number,landmark,plot_number,kimepimwa,k_id, at_desc,description,fname,lname,tel_number,user_name,num_views,date_added;
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Every field uses the same has-and-not-null check with a
                                // fallback: "0" for ids, counts and flags, "" for free text,
                                // "Sample" for username and phone, and "Nil" for names.
                                k_id=(jsonObject.has("kiwanja_id") && !jsonObject.isNull("kiwanja_id")) ? jsonObject.getString("kiwanja_id") : "0"  ;
                                // "description" is read twice with different fallbacks. It feeds
                                // the image description with "" here and the plot description with
                                // "0" further down.
                                at_desc=(jsonObject.has("description") && !jsonObject.isNull("description")) ? jsonObject.getString("description") : ""  ;


                                plot_img_id=(jsonObject.has("k_image_id") && !jsonObject.isNull("k_image_id")) ? jsonObject.getString("k_image_id") : "0"  ;
                                plot_number=(jsonObject.has("plot_number") && !jsonObject.isNull("plot_number")) ? jsonObject.getString("plot_number") : "0" ;
                                kimepimwa=(jsonObject.has("kimepimwa") && !jsonObject.isNull("kimepimwa")) ? jsonObject.getString("kimepimwa") : "0"  ;
                                documents=(jsonObject.has("documents") && !jsonObject.isNull("documents")) ? jsonObject.getString("documents") : "0"  ;
                                hati=(jsonObject.has("hati") && !jsonObject.isNull("hati")) ? jsonObject.getString("hati") : "0"  ;
                                square_meter=(jsonObject.has("square_meter") && !jsonObject.isNull("square_meter")) ? jsonObject.getString("square_meter") : ""  ;
                                block_number=(jsonObject.has("block_number") && !jsonObject.isNull("block_number")) ? jsonObject.getString("block_number") : "0" ;
                                plot_price=(jsonObject.has("price") && !jsonObject.isNull("price")) ? jsonObject.getString("price") : "0"  ;
                                landmark=(jsonObject.has("landmark") && !jsonObject.isNull("landmark")) ? jsonObject.getString("landmark") : ""  ;
                                region_name=(jsonObject.has("region_name") && !jsonObject.isNull("region_name")) ? jsonObject.getString("region_name") : ""  ;
                                street_name=(jsonObject.has("street_name") && !jsonObject.isNull("street_name")) ? jsonObject.getString("street_name") : ""  ;
                                num_views=(jsonObject.has("no_of_views") && !jsonObject.isNull("no_of_views")) ? jsonObject.getString("no_of_views") : "0"  ;

                                user_name=(jsonObject.has("username") && !jsonObject.isNull("username")) ? jsonObject.getString("username") : "Sample"  ;
                                tel_number=(jsonObject.has("phone_number") && !jsonObject.isNull("phone_number")) ? jsonObject.getString("phone_number") : "Sample"  ;
                                date_added=(jsonObject.has("time_added") && !jsonObject.isNull("time_added")) ? jsonObject.getString("time_added") : "0" ;
                                description=(jsonObject.has("description") && !jsonObject.isNull("description")) ? jsonObject.getString("description") : "0"  ;

                                fname=(jsonObject.has("fname") && !jsonObject.isNull("fname")) ? jsonObject.getString("fname") : "Nil"  ;
                                lname=(jsonObject.has("lname") && !jsonObject.isNull("lname")) ? jsonObject.getString("lname") : "Nil"  ;

                                vt.setPlot_id(k_id);
                                vt.setNo_of_viwers(num_views);
                                vt.setPlot_block_number(block_number);
                                vt.setPlot_document(documents);
                                vt.setPlot_hati(hati);
                               vt.setPlot_img_desc(at_desc);
                                vt.setPlot_landmark(landmark);
                                vt.setPlot_number(plot_number);
                                vt.setPlot_sqm(square_meter);
                                vt.setPlot_price(plot_price);
                                vt.setRegion_name(region_name);
                                vt.setStreet_name(street_name);
                                vt.setPlot_img_id(plot_img_id);
                                vt.setPlot_measured(kimepimwa);
                                vt.setUsername(user_name);
                                vt.setPhone_number(tel_number);
                                vt.setTime_stamp(date_added);
                                vt.setDescription(description);
                              vt.setFname(fname);
                                vt.setLname(lname);
                                vt.setUser_id(jsonObject.has("user_id") && !jsonObject.isNull("user_id") ? jsonObject.getString("user_id") : "0");
                                vt.setProfile_image_id(jsonObject.has("profile_image_id") && !jsonObject.isNull("profile_image_id") ? jsonObject.getString("profile_image_id") : "0");

                                // suggestionList is only appended to here and never cleared.
                                suggestionList.add(vt);


                            } catch (Exception e) {
                                // A failure in one entry drops that plot only. The others are
                                // still added.
                                e.printStackTrace();
                            }
                        }


                        // One refresh after the whole loop redraws the horizontal list with every
                        // plot added.
                        suggestionAdapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    Log.e("Cnt read", e.toString());
                }
            }
        }

    }


    /***************** Helper Method removeSpecialChar(String) **********************
     * This Method Help to remove all special Characters from the Phone Number and return a String with numbers only **/

    private String removeSpecialChar(String oldTel) {
        // The \D class matches any non-digit, so every space, plus sign, dash or bracket is
        // removed. For example, "(+1) 23-45" becomes "12345".
        String newTel = oldTel;
        Pattern pattern = Pattern.compile("[\\D]");
        newTel = pattern.matcher(newTel).replaceAll("");
        return newTel.trim();
    }


    /******************************
     * Start Of AsyncTsk of FiredBase Cloud Messaging *
     ********************************************************/

    /***
     * This AsyncTask sends the order notification to the collected tokens
     */

    public class PostNotification extends AsyncTask<Void, Void, String> {

        /**
         * A cancel listener is attached, but with onPreExecute empty this dialog is never shown.
         */
        private ProgressDialog progressDialog;
        private boolean running = true;

        public PostNotification(Context context) {
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PostNotification.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            String response_results = null;

                // Unlike the other tasks, this one has no retry-style loop. The single request
                // runs once, and failures are logged and return null.
                try {

                    // Image link in the form base/plotId/imageId.JPG. PutOrder set the image id to
                    // "0".
                    String img_id=Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+"/" +globalInfo.getPlot_id() + "/" +  globalInfo.getImage_id() + ".JPG";
                    Log.e("url_adapter",img_id);
                    final OkHttpClient client = new OkHttpClient();
                    final JSONObject mainObj = new JSONObject();
                    String service_loc=globalInfo.getStreet_name() + " " +globalInfo.getRegion_name();
                    // Human-readable text sent with the push: the street and region, then the
                    // order number from PutOrder.
                    String message=" Natafuta Kiwanja eneo la " +  service_loc + " Order Na." + globalInfo.getOrder_number();
                    // The whole globalInfo is sent as a JSON string. Receivers rebuild it with
                    // Gson, as onReceive below does for the "object" extra.
                    String objectData=new Gson().toJson(globalInfo);
                    try {
                        // The data keys mirror what onReceive reads. "activity_type" carries only
                        // the simple class name, which the receiver turns back into a class with
                        // Class.forName on the app package plus that name.
                        mainObj.put("registration_ids", listofTokens(TokenList));
                        JSONObject mainData = new JSONObject()
                                .put("title", "Dalali App")
                                .put("message", message)
                                .put("image-url", img_id)
                                .put("price", "0")
                                .put("address",service_loc)
                                .put("order_number", globalInfo.getOrder_number())
                                .put("service",  "Kiwanja")
                                .put("activity_type", ReplyPlotOrderPageActivity.class.getSimpleName())
                                .put("object",objectData);
                        mainObj.put("data", mainData);
                    } catch (JSONException e) {
                        // A JSON error is only logged. The request is still sent with whatever
                        // mainObj already holds.
                        Log.e(getString(R.string.invalid_json), e.toString());
                    }

                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody params_resp_builder = RequestBody.create(JSON, mainObj.toString());
                    Log.e("Parameter", mainObj.toString());
                    // Posted straight to the Firebase Cloud Messaging send endpoint as JSON, with
                    // the server key in the Authorization header.
                    Request request_builder = new Request.Builder()
                            .header("Authorization", "key=YOUR_FCM_SERVER_KEY")
                            .addHeader("Content-Type", "application/json")
                            .post(params_resp_builder)
                            .url("https://fcm.googleapis.com/fcm/send").build();
                    // The response body is only logged in onPostExecute, and per-recipient results
                    // are not checked.
                    response_results = client.newCall(request_builder).execute().body().string();


                    running = false;
                } catch (Exception e) {
                    running = false;
                    Log.e(TAG, e.toString());
                }
            return response_results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);


            try {
                Log.e("Result:", results);
            } catch (Exception e) {
                e.printStackTrace();

            }

            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {

        }

    }

    /*****
     * End of AsyncTask for FirebaseCloud Messaging ****
     **/

    private String removeCommer(String oldTel) {
        // The class [\.$|,|;|'] matches one character among . $ | , ; and '. So "1,500,000"
        // becomes "1500000", "12.5" becomes "125", and "Nil" passes unchanged.
        String newTel = oldTel;
        Pattern pattern = Pattern.compile("[\\.$|,|;|']");
        newTel = pattern.matcher(newTel).replaceAll("");
        return newTel.trim();
    }


    /**
     * Same grouping as the price TextWatcher, returning "" if anything throws. For example,
     * "1500000" gives "1,500,000".
     */
    private String putCommer(String Tel) {
        String newTel = "";
        int LENGTH = 3;
        try {
            String str = Tel.toString().replace(",", "");
            String iStr = new StringBuilder(str).reverse().toString();
            StringBuilder pStr = new StringBuilder();
            for (int i = 1; i <= iStr.length(); i++) {
                pStr.append(iStr.charAt(i - 1));
                if (i % LENGTH == 0 && i != iStr.length() && i > 0)
                    pStr.append(",");
            }

            newTel = pStr.reverse().toString();
        } catch (Exception e) {
        }
        return newTel;
    }

    private void feedBackToast(String order_number,String time_ordered,String message_on_toast){

        // Indefinite snackbar anchored on ToastLayout. It stays until the user taps "next" in the
        // inflated layout.
        final Snackbar snack = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(AddPlotOrderActivity.this, R.color.near_white));
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();

        TextView text = (TextView)snackbarLayout.findViewById(R.id.snackbar_text);
        // The default snackbar text is hidden so that only the custom order summary view shows.
        text.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView = mInflater.inflate(R.layout.snackbar_feedback_order_sent, null);
        TextView button = (TextView)snackView.findViewById(R.id.next);

        /** Finding out the UI Compoments **/
        TextView orderNumberTxtV = (TextView) snackView.findViewById(R.id.idOrderNumber);
        TextView orderTimeTxtV = (TextView) snackView.findViewById(R.id.idOrderDate);
        TextView orderDescTxtV = (TextView) snackView.findViewById(R.id.idDescription);

        orderNumberTxtV.setText("Order Na:" + order_number);
        // time_ordered is taken as seconds. A non-numeric value throws NumberFormatException here,
        // which reaches the catch around the call in PutOrder.
        orderTimeTxtV.setText("Tarehe ya Order:" + getDate(Long.parseLong(time_ordered)));
        orderDescTxtV.setText(message_on_toast);

        orderDescTxtV.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack.dismiss();

                Intent myOrder_act=new Intent(AddPlotOrderActivity.this, MyMainOrderActivity.class);
                // CLEAR_TOP together with NEW_TASK reuses an existing order screen if one is in
                // the stack, and finish then removes this form.
                myOrder_act.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myOrder_act);
                finish();

            }
        });
        snackbarLayout.setPadding(0, 0, 0, 0);
        // Index 0 places the custom view before the hidden default text inside the snackbar
        // layout.
        snackbarLayout.addView(snackView, 0);
        snack.show();
    }

    private ImageView setImage(ImageView IMG, String url) {

        // Loads the image into a 50x50 center-cropped circle. The same drawable serves as
        // placeholder and error image, so a failed or blank load still shows a profile picture.
        Picasso.with(IMG.getContext()).load(Uri.parse(url)).placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(IMG);

        return IMG;

    }

    /****
     * Formats a time stamp in seconds as dd-MM-yyyy
     */
    private String getDate(long time) {

        // Server times are in seconds and Calendar expects milliseconds, hence the factor of 1000.
        // The output is day-month-year with numeric fields only.
        long timestamp = time;
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timestamp * 1000);
        String date = DateFormat.format("dd-MM-yyyy", calendar).toString();

        return date;

    }

   @Override
    protected void onResume() {
        // The receiver is built and registered here and removed in onPause, so pushes are shown
        // only while this screen is in the foreground.
        super.onResume();
        /* Create a receiver for notification */
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {

                /*** Do The Needed Processing Here */

                if (intent.getAction().equals("pust_notification")) {

                    // The same "object" JSON is parsed as both a house and a plot. The "service"
                    // extra later decides which one is forwarded.
                    final Gson gson = new Gson();
                    final HouseInformation housInfo = gson.fromJson(intent.getStringExtra("object"), HouseInformation.class);
                    final PlotInformation plotInfo = gson.fromJson(intent.getStringExtra("object"), PlotInformation.class);

                    final Snackbar snack = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    View view = snack.getView();
                    view.setBackgroundColor(ContextCompat.getColor(AddPlotOrderActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();
                    TextView text = (TextView)snackbarLayout.findViewById(R.id.snackbar_text);
                    text.setVisibility(View.INVISIBLE);
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = mInflater.inflate(R.layout.my_snackbar, null);
                    ImageView imageView = (ImageView)snackView.findViewById(R.id.image);
                    TextView button = (TextView)snackView.findViewById(R.id.next);
                    final String img_url=intent.getStringExtra("image-url");
                    // The image is loaded only when the push carries an "image-url".
                    if (img_url != null) setImage(imageView,img_url);
                    TextView textViewMess = (TextView)snackView.findViewById(R.id.text);
                    textViewMess.setText(intent.getStringExtra("message"));
                    textViewMess.setTextColor(ContextCompat.getColor(AddPlotOrderActivity.this, R.color.colorPrimary));
                    final String activity=intent.getStringExtra("activity_type");

                    final Class myActivity;
                    Class<?> act=null ;
                    try {
                        // Resolves activity_type as a class in this app package. If that fails,
                        // act stays null, and tapping "next" then only dismisses the snackbar.
                        act=Class.forName(getPackageName()+"."+activity);
                        Activity reload = (Activity) act.newInstance();
                        Log.e("myActivity",act.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.e("service", String.valueOf(intent.getStringExtra("service")));

                    myActivity=act;

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Class sendTo=myActivity;
                            if (sendTo == null) {
                                snack.dismiss();
                                return;
                            }
                            Intent myintent = new Intent(AddPlotOrderActivity.this,sendTo);
                            // "Kiwanja" forwards the plot object. Any other service value,
                            // including a missing one, forwards the house object.
                            if ("Kiwanja".equals(intent.getStringExtra("service"))){
                                myintent.putExtra("object",plotInfo);

                            }else{
                                myintent.putExtra("object",housInfo);
                            }

                            startActivity(myintent);
                            snack.dismiss();

                        }
                    });
                    snackbarLayout.setPadding(0, 0, 0, 0);
                    snackbarLayout.addView(snackView, 0);
                    snack.show();

                }
            }
        };
        // Local broadcasts stay inside the app, and only intents with the action
        // "pust_notification" reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver((mBroadcastReceiver),
                new IntentFilter("pust_notification"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver registered in the matching onResume, so the two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG,"Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isAppRunning is reset to false when the activity is destroyed.
        isAppRunning = false;
    }

}
