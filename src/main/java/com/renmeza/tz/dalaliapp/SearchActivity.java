/*
 * Shows a list of Dalaliz records fetched from the server in a RecyclerView, under a toolbar with
 * an up button and a search action. onCreate builds the adapter over a mutable list. When
 * ConnectionDetector reports a connection, it also starts the LoadAllDalali task. That task shows
 * a cancelable progress dialog and posts a form request on a background thread. Back on the main
 * thread, it parses the "result" array into Dalaliz objects, appends them to the shared data list
 * and tells the adapter to refresh.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class SearchActivity extends AppCompatActivity implements CustomDalaliOnItemClickListener {
    RecyclerView recyclerView;
    /**
     * Starts as the immutable empty list and is replaced in onCreate before anything appends to
     * it; LoadAllDalali.onPostExecute adds parsed records here on the main thread.
     */
    private List<Dalaliz> data = Collections.emptyList();
    AdapterDalali adapter;
    /**
     * Set in onCreate to the simple class name of the launching Intent object, and used as the log
     * tag for JSON parse errors.
     */
    String TAG;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        recyclerView = findViewById(R.id.recyler_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TAG = getClass().getSimpleName();
        // The up arrow is best effort: any exception from getting or configuring the action bar is
        // printed and onCreate carries on.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Must be a mutable list before the adapter is built, because onPostExecute calls
        // data.add, and adding to Collections.emptyList() throws UnsupportedOperationException.
        data = new ArrayList<>();
        adapter = new AdapterDalali(this,data);
        // Registers this activity as the click listener, so onItemClick and onItemLongClick
        // receive the tapped position along with the list.
        adapter.CustomDalaliOnItemClickListener(SearchActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Without a connection no request is sent and only the no_network toast appears, so the
        // list stays empty.
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if(connectionDetector.isInternetConnected()){
            // We have internet connection

            try {
                // Runs once per activity creation; this activity is passed as the context for the
                // task's progress dialog.
                new LoadAllDalali(this).execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();

        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        // Returning false on submit leaves the SearchView to its default handling; returning true
        // on every text change marks the change as handled without filtering the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and simply finishes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View caller, int position, List<Dalaliz> data) {

    }

    @Override
    public void onItemLongClick(View caller, int position, List<Dalaliz> data) {

    }
    /**
     * The progress dialog is shown in onPreExecute and dismissed in onPostExecute, and cancelling
     * the dialog cancels the task.
     */
    public class LoadAllDalali extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;


        /**
         * Loop flag for doInBackground; it is cleared by onCancelled, after a response, or after
         * any exception.
         */
        private boolean running = true;

        public LoadAllDalali(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage("Please wait...");

            // Pressing back or tapping outside cancels the dialog, which cancels the task with
            // interruption; AsyncTask then calls onCancelled instead of onPostExecute, so no
            // result is parsed.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    LoadAllDalali.this.cancel(true);

                }
            });
        }

        @Override
        protected void onPreExecute() {

            this.progressDialog.show();
        }


        @Override
        protected void onCancelled() {
            // Only clears the loop flag; since onPostExecute is skipped for a cancelled task, the
            // dialog is not dismissed from here.
            running = false;

        }

        @Override
        protected String doInBackground(Void... params) {
            String json_string = null;

            // The body runs at most once, because both the success path and the exception path
            // clear running; a failed request leaves json_string null.
            while (running){
                try{
                    OkHttpClient client = new OkHttpClient();
                    // The form always asks for JSON with street_id 35; the value is fixed here
                    // rather than taken from any input.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .add("street_id", Integer.toString(35))
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_SELECT_USER_BY_STREET)
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    // OkHttp does not throw on an error HTTP status, so a non-success response
                    // still yields its body text, which is handed to onPostExecute.
                    json_string = response.body().string(); // Catch the string

                    running = false;
                }catch (Exception e)
                {
                    running = false;
                }
            }


            // Null here means the request or body read threw, or that the loop never ran because
            // the task was already cancelled.
            return json_string;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null result shows the jaribu_ten toast. An empty string passes this check,
            // dismisses the dialog, and is then skipped without any message.
            if(s == null) {
                progressDialog.dismiss();
                Toast.makeText(SearchActivity.this, getString(R.string.jaribu_ten), Toast.LENGTH_SHORT).show();
            } else {
                try{
                    Log.e("response",s);


                }catch (Exception e){
                    e.printStackTrace();
                }

                progressDialog.dismiss();

                if ( !s.isEmpty()) {
                    try {
                        /*
                            JSON DATA
                         */
                        // get result from JSON Data
                        JSONObject jsonObject = new JSONObject(s);
                        // getJSONArray throws JSONException when "result" is missing or is not an
                        // array; the outer catch only logs it, so the list stays unchanged.
                        JSONArray result = jsonObject.getJSONArray("result");
                        // An empty array shows no_dalali_found and returns before
                        // notifyDataSetChanged, since nothing was added.
                        if (result == null || result.length() <= 0) {

                            Toast.makeText(SearchActivity.this, getString(R.string.no_dalali_found), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (int i = 0; i < result.length(); i++) {

                            // Each element is parsed in its own try, so a malformed entry is
                            // logged with TAG and skipped while the remaining ones are still
                            // added.
                            try {
                                Dalaliz dalaliz = new Dalaliz();

                                JSONObject dalalis = result.getJSONObject(i);

                                // Defaults used when a key is absent or JSON null: "0" for
                                // user_id, no_of_house and image_id, and an empty string for the
                                // rest.
                                String user_id = "0";
                                String  fname = "";
                                String mname = "";
                                String lname = "";
                                String email = "";
                                String phone_number = "";
                                String latitude = "";
                                String longitude= "";
                                String street_name = "";
                                String district_name = "";
                                String  region_name = "";
                                String username= "";
                                String no_of_house = "0";
                                String image_id = "0";

                                // Each field is read only when the key exists and is not JSON
                                // null, so missing or null values keep the defaults; e.g.
                                // {"fname":null,"lname":"A"} gives fname "" and lname "A".
                                if (dalalis.has("fname")
                                        && !dalalis.isNull("fname")) {
                                    fname = dalalis.getString("fname");

                                }if (dalalis.has("mname")
                                        && !dalalis.isNull("mname")) {
                                    mname = dalalis.getString("mname");

                                }if (dalalis.has("phone_number")
                                        && !dalalis.isNull("phone_number")) {
                                    phone_number = dalalis.getString("phone_number");

                                }if (dalalis.has("lname")
                                        && !dalalis.isNull("lname")) {
                                    lname = dalalis.getString("lname");

                                }if (dalalis.has("email")
                                        && !dalalis.isNull("email")) {
                                    email = dalalis.getString("email");

                                }if (dalalis.has("latitude")
                                        && !dalalis.isNull("latitude")) {
                                    latitude = dalalis.getString("latitude");

                                }if (dalalis.has("longitude")
                                        && !dalalis.isNull("longitude")) {
                                    longitude = dalalis.getString("longitude");

                                }if (dalalis.has("street_name")
                                        && !dalalis.isNull("street_name")) {
                                    street_name = dalalis.getString("street_name");

                                }if (dalalis.has("district_name")
                                        && !dalalis.isNull("district_name")) {
                                    district_name = dalalis.getString("district_name");

                                }if (dalalis.has("region_name")
                                        && !dalalis.isNull("region_name")) {
                                    region_name = dalalis.getString("region_name");

                                }if (dalalis.has("username")
                                        && !dalalis.isNull("username")) {
                                    username = dalalis.getString("username");

                                }if (dalalis.has("no_of_houses")
                                        && !dalalis.isNull("no_of_houses")) {
                                    // The server key is no_of_houses, while the local variable and
                                    // the setter use no_of_house.
                                    no_of_house = dalalis.getString("no_of_houses");

                                }if (dalalis.has("image_id")
                                        && !dalalis.isNull("image_id")) {
                                    image_id = dalalis.getString("image_id");

                                }

                                if (dalalis.has("user_id")
                                        && !dalalis.isNull("user_id")) {
                                    user_id = dalalis.getString("user_id");

                                }

                                dalaliz.setUser_id(user_id);
                                dalaliz.setFname(fname);
                                dalaliz.setLname(lname);
                                dalaliz.setMname(mname);
                                dalaliz.setEmail(email);
                                dalaliz.setPhone_number(phone_number);
                                dalaliz.setLatitude(latitude);
                                dalaliz.setLongitude(longitude);
                                dalaliz.setStreet(street_name);
                                dalaliz.setDistrict_name(district_name);
                                dalaliz.setRegion_name(region_name);
                                dalaliz.setUsername(username);
                                dalaliz.setNo_of_house(no_of_house);
                                dalaliz.setImage_id(image_id);

                                // Records are appended after whatever data already holds, in the
                                // order of the result array; the list is not cleared first.
                                data.add(dalaliz);

                            } catch (JSONException e) {
                                Log.e(TAG,e.toString());
                            }
                        }
                        // A single refresh after the loop redraws all new rows together, not one
                        // per item.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e(TAG,e.toString());
                    }
                }
            }
        }
    }
}
