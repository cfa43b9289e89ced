/*
 * Downloads the street list from the server into the local address cache, then chains a district
 * download into the district cache, and only then unlocks the way forward. Each download is an
 * AsyncTask whose constructor puts a progress message on textViewClientOption and whose
 * onPostExecute parses the JSON on the main thread. The shared int response records the outcome: 1
 * after districts parse, -1 after any failure, 0 while idle or loading. The label's click listener
 * reads that flag: 1 moves on to phone validation and -1 restarts from streets. Parsed addresses
 * are kept in the data and data_district lists before being written to DatabaseAddress.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup screen that downloads streets, then districts, into the local address cache before the
 * phone number is verified. The label textViewClientOption doubles as status text and as the
 * continue or retry button.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the class's simple name and used as the log tag when the tasks hit JSON
     * errors.
     */
    String TAG;
    private TextView textViewClientOption;
    /**
     * Collections.emptyList() is immutable, so clear() or add() on it would throw
     * UnsupportedOperationException; onCreate swaps in an ArrayList before any task can touch it.
     */
    private List<Address> data = Collections.emptyList();
    /**
     * Filled by LoadAllDistricts and handed whole to saveCacheDistricts.
     */
    private List<Address> data_district = Collections.emptyList();
    /**
     * Download state read by the click listener: 0 means idle or loading and taps do nothing, 1
     * means districts parsed and a tap continues, -1 means a failure and a tap retries; tasks
     * write it as StartActivity.this.response.
     */
    int response = 0;
    TextView textView_total_dalali;
    TextView textView_total_houses;
    TextView textView_streets;
    TextView textView_total_street;
    /**
     * Index shared by updateUI and myRunnable; the runnable reads data at whatever value i has
     * when it actually runs on the main thread.
     */
    int i = 0;

    /**
     * Created during construction on the main thread, so runnables posted to it run where
     * TextViews may be changed.
     */
    final Handler myHandler = new Handler();
    /**
     * Cancelled in onDestroy and again by updateUI once i reaches data.size().
     */
    final Timer myTimer = new Timer();
    final Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the main thread via myHandler and shows the street name stored at index i.
            textView_streets.setText(data.get(i).getStreet_name());
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_start);

        //get class name
        TAG = getClass().getSimpleName();

        // This label carries both the progress messages and the click listener attached further
        // down.
        textViewClientOption = (TextView) findViewById(R.id.text_view_client_option);
        textView_total_houses = (TextView) findViewById(R.id.text_view_total_house);
        textView_streets = (TextView) findViewById(R.id.text_view_street);

        // Replaces the immutable empty lists with mutable ones before the first task starts.
        data = new ArrayList<>();
        data_district = new ArrayList<>();

        // Without a connection only a toast appears and response stays 0, so tapping the label
        // does nothing until the activity is opened again.
        ConnectionDetector internetDetector = new ConnectionDetector(StartActivity.this);
        if(internetDetector.isInternetConnected()){
            try {
                LoadAllStreets street = new LoadAllStreets(StartActivity.this);
                // The task constructor has already set the "downloading streets" label on the main
                // thread; execute runs doInBackground off it.
                street.execute((Void) null);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else {
            Toast.makeText(StartActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }

        textViewClientOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only after LoadAllDistricts parsed at least one district; the Cache flag
                // is set first, and finish removes this screen from the back stack.
                if(response == 1){
                    new Cache(StartActivity.this).setIsFirstTimeLunch(1);
                    Intent intent = new Intent(StartActivity.this, ValidatePhonenumberActivity.class);
                    startActivity(intent);
                    finish();
                }
                // Retry starts again from streets.
                if (response == -1){
                    ConnectionDetector internetDetector = new ConnectionDetector(StartActivity.this);
                    if(internetDetector.isInternetConnected()){
                        try {
                            // Resetting to 0 before starting means further taps do nothing until
                            // this chain sets 1 or -1 again.
                            response = 0;
                            LoadAllStreets street = new LoadAllStreets(StartActivity.this);
                            street.execute((Void) null);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }else {
                        Toast.makeText(StartActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the timer before the activity is torn down so no further ticks run against
        // destroyed views.
        myTimer.cancel();
        super.onDestroy();
    }

    /**
     * Advances i while it is below the list size and posts myRunnable; at the end of the list it
     * cancels the timer instead.
     */
    private void updateUI(){
        if (i < data.size()){
            i++;
            myHandler.post(myRunnable);
        }
        else {
            myTimer.cancel();
        }
    }

    /**
     * First link of the chain: fetches streets, rewrites the street cache and then starts
     * LoadAllDistricts.
     */
    public class LoadAllStreets extends AsyncTask<Void, Void, String> {

        /**
         * Set false after the first attempt whether it succeeds or throws, so the loop in
         * doInBackground makes a single request.
         */
        private boolean running = true;

        /**
         * Runs on the thread that creates the task, here the main thread, so it may set the label
         * text directly.
         */
        public LoadAllStreets(Context context) {
            textViewClientOption.setText(getString(R.string.pakua_mitaa));
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null if the request throws, which onPostExecute treats as a failed download.
            String res = null;

            while (running){
                try{
                    OkHttpClient client = new OkHttpClient();

                    // The server is asked for JSON through a form field type=json sent in a POST.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ADDRESS)
                            .post(formBody)
                            .build();

                    // Blocking call, allowed here because doInBackground runs on a worker thread;
                    // the body is read whatever the HTTP status, and a body that is not JSON ends
                    // in the JSONException branch below.
                    Response response = client.newCall(request).execute();

                    // string() reads the whole body into memory and closes it.
                    res = response.body().string();
                    running = false;

                }catch (Exception ex){
                    running = false;
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A null (failed request), a parse error or an empty result enables retry.
            if (response == null || response.isEmpty()){
                // The parameter named response shadows the field, so the outer instance must be
                // named to set the flag.
                StartActivity.this.response = -1;
                textViewClientOption.setText(getString(R.string.imeshindikana));
            }
            else if (!response.isEmpty()){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a body shaped like {"result":[...]}; a missing or non-array "result"
                    // throws and lands in the outer catch.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Cleared so a retry replaces the earlier street list instead of adding to it.
                    data.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // A malformed element is logged and skipped by the inner catch; the other
                        // elements are still kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                Address address = new Address();
                                JSONObject jsObj = jsonArray.getJSONObject(i);

                                int street_id = 0;
                                // Absent or JSON-null fields keep their defaults, e.g.
                                // {"street_id":null} yields 0 and a missing street_name yields "";
                                // getInt also accepts a numeric string such as "12", while a
                                // non-numeric one throws and drops the element.
                                if (jsObj.has("street_id") && !jsObj.isNull("street_id")) {
                                    street_id = jsObj.getInt("street_id");
                                }

                                String street_name = "";
                                if (jsObj.has("street_name") && !jsObj.isNull("street_name")) {
                                    street_name = jsObj.getString("street_name");
                                }

                                String sub_street_name = "";
                                if (jsObj.has("sub_street_name") && !jsObj.isNull("sub_street_name")) {
                                    sub_street_name = jsObj.getString("sub_street_name");
                                }

                                int district_id = 0;
                                if (jsObj.has("district_id") && !jsObj.isNull("district_id")) {
                                    district_id = jsObj.getInt("district_id");
                                }

                                String district_name = "";
                                if (jsObj.has("district_name") && !jsObj.isNull("district_name")) {
                                    district_name = jsObj.getString("district_name");
                                }

                                int region_id = 0;
                                if (jsObj.has("region_id") && !jsObj.isNull("region_id")) {
                                    region_id = jsObj.getInt("region_id");
                                }

                                String region_name = "";
                                if (jsObj.has("region_name") && !jsObj.isNull("region_name")) {
                                    region_name = jsObj.getString("region_name");
                                }
                                // Counts are kept as strings with "0" as default; getString turns
                                // a JSON number such as 5 into "5".
                                String no_of_houses = "0";
                                if (jsObj.has("no_of_houses") && !jsObj.isNull("no_of_houses")) {
                                    no_of_houses = jsObj.getString("no_of_houses");
                                }

                                String no_of_dalalis = "0";
                                if (jsObj.has("no_of_dalalis") && !jsObj.isNull("no_of_dalalis")) {
                                    no_of_dalalis = jsObj.getString("no_of_dalalis");
                                }

                                String no_of_plots = "0";
                                if (jsObj.has("no_of_plots") && !jsObj.isNull("no_of_plots")) {
                                    no_of_plots = jsObj.getString("no_of_plots");
                                }

                                address.setStreet_id(street_id);
                                address.setStreet_name(street_name);
                                address.setSub_street_name(sub_street_name);
                                address.setDistrict_id(district_id);
                                address.setDistrict_name(district_name);
                                address.setRegion_id(region_id);
                                address.setRegion_name(region_name);
                                address.setNo_of_house(no_of_houses);
                                address.setNo_of_dalalis(no_of_dalalis);
                                address.setNo_of_plots(no_of_plots);
                                // Only elements that parsed without a JSONException reach the
                                // list.
                                data.add(address);

                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }

                        }

                        // Rewrites the street cache; any database exception is swallowed, so the
                        // chain continues to districts even if the save failed.
                        try{
                            DatabaseAddress dbObject = new DatabaseAddress(StartActivity.this);
                            dbObject.open();

                            // Old rows are deleted only when some exist, then every parsed street
                            // is saved; if every element failed to parse, data is empty and the
                            // cache ends up empty.
                            if (dbObject.getNumberOfRows() > 0){
                                dbObject.deleteCache();
                            }
                            //save to database of street
                            dbObject.saveCache(data);

                            dbObject.close();

                        }catch (Exception ex){

                        }

                        try {
                            // Districts start only after the street save has run, so the two cache
                            // writes never overlap, and response stays 0 until districts finish.
                            LoadAllDistricts districts = new LoadAllDistricts(StartActivity.this);
                            districts.execute((Void) null);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }else {
                        // An empty "result" array counts as a failure and enables retry.
                        StartActivity.this.response = -1;
                        textViewClientOption.setText(getString(R.string.hakuna_mitaa));
                    }
                } catch (JSONException err) {
                    // Malformed JSON is logged and also enables retry.
                    Log.e(TAG, err.toString());
                    StartActivity.this.response = -1;
                    textViewClientOption.setText(getString(R.string.hakuna_mitaa));
                }
            }
        }

        @Override
        protected void onPreExecute() {}

    }

    /**
     * Loads the plot streets, clears the street cache and then loads the districts.
     * */
    public class LoadAllStreetsPlot extends AsyncTask<Void, Void, String> {

        /**
         * Same single-attempt flag as in LoadAllStreets.
         */
        private boolean running = true;

        /**
         * Shows the "downloading plot streets" status as soon as the task is built.
         */
        public LoadAllStreetsPlot(Context context) {
            textViewClientOption.setText(getString(R.string.pakua_mitaa_ya_viwanja));
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = null;

            while (running){
                try{
                    OkHttpClient client = new OkHttpClient();

                    RequestBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .build();

                    // Same POST form as for streets, sent to the plot-street address.
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_PLOT_STREET)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    res = response.body().string();
                    running = false;

                }catch (Exception ex){
                    running = false;
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Only a null body is treated as failure here; an empty string skips parsing and
            // leaves the label and response as they were.
            if (response == null){
                StartActivity.this.response = -1;
                textViewClientOption.setText(getString(R.string.imeshindikana));
            }else {
                try {
                    // Writes the raw body to the error log under its own tag.
                    Log.e("response_viwanja", response);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                if (!response.isEmpty()){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Parsed plot streets are appended to data without clearing it first.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    Address address = new Address();
                                    JSONObject jsObj = jsonArray.getJSONObject(i);

                                    int street_id = 0;
                                    if (jsObj.has("street_id") && !jsObj.isNull("street_id")) {
                                        street_id = jsObj.getInt("street_id");
                                    }

                                    String street_name = "";
                                    if (jsObj.has("street_name") && !jsObj.isNull("street_name")) {
                                        street_name = jsObj.getString("street_name");
                                    }

                                    String sub_street_name = "";
                                    if (jsObj.has("sub_street_name") && !jsObj.isNull("sub_street_name")) {
                                        sub_street_name = jsObj.getString("sub_street_name");
                                    }

                                    int district_id = 0;
                                    if (jsObj.has("district_id") && !jsObj.isNull("district_id")) {
                                        district_id = jsObj.getInt("district_id");
                                    }

                                    String district_name = "";
                                    if (jsObj.has("district_name") && !jsObj.isNull("district_name")) {
                                        district_name = jsObj.getString("district_name");
                                    }

                                    int region_id = 0;
                                    if (jsObj.has("region_id") && !jsObj.isNull("region_id")) {
                                        region_id = jsObj.getInt("region_id");
                                    }

                                    String region_name = "";
                                    if (jsObj.has("region_name") && !jsObj.isNull("region_name")) {
                                        region_name = jsObj.getString("region_name");
                                    }
                                    String no_of_houses = "0";
                                    if (jsObj.has("no_of_houses") && !jsObj.isNull("no_of_houses")) {
                                        no_of_houses = jsObj.getString("no_of_houses");
                                    }

                                    String no_of_dalalis = "0";
                                    if (jsObj.has("no_of_dalalis") && !jsObj.isNull("no_of_dalalis")) {
                                        no_of_dalalis = jsObj.getString("no_of_dalalis");
                                    }

                                    String no_of_plots = "0";
                                    if (jsObj.has("no_of_plots") && !jsObj.isNull("no_of_plots")) {
                                        no_of_plots = jsObj.getString("no_of_plots");
                                    }

                                    address.setStreet_id(street_id);
                                    address.setStreet_name(street_name);
                                    address.setSub_street_name(sub_street_name);
                                    address.setDistrict_id(district_id);
                                    address.setDistrict_name(district_name);
                                    address.setRegion_id(region_id);
                                    address.setRegion_name(region_name);
                                    address.setNo_of_house(no_of_houses);
                                    address.setNo_of_dalalis(no_of_dalalis);
                                    data.add(address);

                                } catch (JSONException e) {
                                    Log.e(TAG, e.toString());
                                }

                            }

                            // Deletes the existing street cache rows and saves nothing in their
                            // place before districts are requested.
                            try{
                                DatabaseAddress dbObject = new DatabaseAddress(StartActivity.this);
                                dbObject.open();

                                if (dbObject.getNumberOfRows() > 0){
                                    dbObject.deleteCache();
                                }

                                dbObject.close();

                            }catch (Exception ex){

                            }

                            try {
                                LoadAllDistricts districts = new LoadAllDistricts(StartActivity.this);
                                districts.execute((Void) null);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                        }else {
                            // On an empty array or bad JSON only the label changes; response is
                            // not set to -1, so a tap does not retry.
                            textViewClientOption.setText(getString(R.string.hakuna_mitaa));
                        }
                    } catch (JSONException err) {
                        Log.e(TAG, err.toString());
                        textViewClientOption.setText(getString(R.string.hakuna_mitaa));
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {}

    }

    /**
     * Last link of the chain: fetches districts, unlocks the continue tap and rewrites the
     * district cache.
     */
    public class LoadAllDistricts extends AsyncTask<Void, Void, String> {

        /**
         * Same single-attempt flag as the other tasks.
         */
        private boolean running = true;

        /**
         * Shows the "downloading districts" status as soon as the task is built.
         */
        public LoadAllDistricts(Context context) {
            textViewClientOption.setText(getString(R.string.pakua_wilaya));
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = null;

            while (running){
                try{
                    OkHttpClient client = new OkHttpClient();

                    RequestBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ALL_DISTRICTS)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    res = response.body().string();
                    running = false;

                }catch (Exception ex){
                    running = false;
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A null body from a failed request or an empty body both enable retry.
            if (response == null || response.isEmpty()){
                StartActivity.this.response = -1;
                textViewClientOption.setText(getString(R.string.imeshindikana));
            }else {
                try {
                    // Writes the raw body to the error log under the tag "response".
                    Log.e("response", response);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if (!response.isEmpty()){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // District entries carry only district and region fields; street fields on
                        // these Address objects are left unset.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    Address address = new Address();
                                    JSONObject jsObj = jsonArray.getJSONObject(i);

                                    int district_id = 0;
                                    if (jsObj.has("district_id") && !jsObj.isNull("district_id")) {
                                        district_id = jsObj.getInt("district_id");
                                    }

                                    String district_name = "";
                                    if (jsObj.has("district_name") && !jsObj.isNull("district_name")) {
                                        district_name = jsObj.getString("district_name");
                                    }

                                    int region_id = 0;
                                    if (jsObj.has("region_id") && !jsObj.isNull("region_id")) {
                                        region_id = jsObj.getInt("region_id");
                                    }

                                    String region_name = "";
                                    if (jsObj.has("region_name") && !jsObj.isNull("region_name")) {
                                        region_name = jsObj.getString("region_name");
                                    }

                                    address.setDistrict_id(district_id);
                                    address.setDistrict_name(district_name);
                                    address.setRegion_id(region_id);
                                    address.setRegion_name(region_name);

                                    data_district.add(address);

                                } catch (JSONException e) {
                                    Log.e(TAG, e.toString());
                                }

                            }

                            // Set before the cache write, and the write's exceptions are
                            // swallowed, so continuing is allowed even if saving districts failed.
                            StartActivity.this.response = 1;
                            textViewClientOption.setText(getString(R.string.endelea));

                            try{
                                DatabaseAddress dbObject = new DatabaseAddress(StartActivity.this);
                                dbObject.open();

                                // Existing district rows are deleted only when present, then every
                                // parsed district is saved.
                                if (dbObject.getNumberOfRowsDistrict() > 0){
                                    dbObject.deleteCacheDistrict();
                                }
                                //save to database of district
                                dbObject.saveCacheDistricts(data_district);

                                dbObject.close();

                            }catch (Exception ex){

                            }


                        }else {
                            // An empty district array or bad JSON counts as a failure, and a tap
                            // restarts the whole chain from streets.
                            StartActivity.this.response = -1;
                            textViewClientOption.setText(getString(R.string.hakuna_mitaa));
                        }
                    } catch (JSONException err) {
                        Log.e(TAG, err.toString());
                        StartActivity.this.response = -1;
                        textViewClientOption.setText(getString(R.string.hakuna_mitaa));
                    }
                }
            }
        }

        /**
         * No setup is needed before the background work starts.
         */
        @Override
        protected void onPreExecute() {}

    }


}
