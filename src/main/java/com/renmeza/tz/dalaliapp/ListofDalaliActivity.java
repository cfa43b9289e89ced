/*
 * Shows the dalali records for one street in a filterable RecyclerView, and lets the user call a
 * listed person or open their bio. initialize looks up the street id in the local address
 * database, using the street passed in the intent, and builds the adapter over the shared data
 * list. It then starts LoadAllDalali only when a connection is reported. The background task posts
 * the street id to the server, and onPostExecute parses the JSON "result" array into Dalaliz
 * objects, appends them to that same list and refreshes the adapter. A call goes through a
 * confirmation dialog and then a CALL_PHONE permission check, and the chosen number is kept in
 * global_phone_number so the call can be retried after the permission answer.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * The activity registers itself as the adapter's item click listener and also receives the result
 * of its own permission requests.
 */
public class ListofDalaliActivity extends AbstractActivity implements CustomDalaliOnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    RecyclerView recyclerView;
    String TAG;
    AdapterDalali adapter;
    EditText editTextFilter;
    TextView textViewTotalContacts;

    /**
     * Both values come from the intent extras "street" and "region". street_id stays 0 when the
     * database lookup throws, and 0 is then what gets posted to the server.
     */
    String street, region;
    int street_id = 0;
    /**
     * Starts as an immutable empty list. initialize replaces it with an ArrayList before the
     * adapter is built, and the background task appends to this same instance, so the adapter
     * shows the new rows once notified.
     */
    private List<Dalaliz> data = Collections.emptyList();
    /**
     * Request code matched in onRequestPermissionsResult; any other code is handed to the
     * superclass.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};

    /**
     * Holds the number picked in the dialog, because the permission answer arrives later in a
     * separate callback that has no other way to know whom to call.
     */
    String global_phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_specific_orders_reply);
        // Runs after setContentView so every findViewById in initialize can resolve against the
        // inflated layout.
        initialize();

    }

    private void initialize() {

        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        textViewTotalContacts = (TextView) findViewById(R.id.text_view_contant);

        // Keeps the keyboard hidden when the screen opens, even though the filter field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //EditText text filter stuff
        editTextFilter = (EditText) findViewById(R.id.input_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The outer try keeps a missing action bar from stopping setup. The title is region, a
        // comma and a space, then street, so "A" and "B" give "A, B", and absent extras give
        // "null, null".
        try {

            street = getIntent().getStringExtra("street");
            region = getIntent().getStringExtra("region");

            // A failure anywhere in open, lookup or close is only logged, and street_id keeps its
            // default of 0.
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(ListofDalaliActivity.this);
                databaseAddress.open();

                street_id = databaseAddress.getStreetID(street);
                databaseAddress.close();
            } catch (Exception e) {
                Log.e("TAG", e.toString());
            }

            getSupportActionBar().setTitle(region + ", " + street);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception f) {
            f.printStackTrace();
        }

        // Must run before the adapter is created so that the adapter and the background task share
        // one list object.
        data = new ArrayList<>();

        adapter = new AdapterDalali(this, data);
        // Registers this activity so taps on rows and on the call icon reach onItemClick.
        adapter.CustomDalaliOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The fetch starts only when a connection is reported. Otherwise a toast is shown and the
        // list stays empty, with no retry in this class.
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isInternetConnected()) {

            try {
                new LoadAllDalali(ListofDalaliActivity.this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }

        //Adding TextChangeLisitener to call a callback once the text is changed.
        editTextFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Here you can use the charSequence to perform filtration.
                try {
                    // Each keystroke passes the full current text to the adapter's filter, then
                    // the count label is set from the adapter's item count after filtering.
                    adapter.filter(charSequence);
                    adapter.notifyDataSetChanged();
                    textViewTotalContacts.setText(Integer.toString(adapter.getItemCount()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
//end of Edittext Filter
    }

    //Code for getting back to the previous activity
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is the Up arrow enabled in initialize; finishing the activity returns to
        // the previous screen.
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
    //end of code for getting back to the previous activity

    @Override
    public void onItemClick(View v, int position, List<Dalaliz> data) {

        // Dispatches on the id of the tapped view: the call icon opens the call confirmation, and
        // the row container opens BioActivity. Position indexes into the list passed in by the
        // adapter, not into the data field.
        switch (v.getId()) {
            case R.id.image_view_call_dalali:

                CallAlertDialog(data.get(position));

                break;
            case R.id.line1:

                //open the bio of the selected dalali
                Intent i = new Intent(ListofDalaliActivity.this, BioActivity.class);
                // Passes the user id, username, phone number and street of the tapped entry under
                // these four keys.
                Bundle bb = new Bundle();
                bb.putString("user_id", data.get(position).getUser_id());
                bb.putString("username", data.get(position).getUsername());
                bb.putString("phone_number", data.get(position).getPhone_number());
                bb.putString("dalali_location", data.get(position).getStreet());


                i.putExtras(bb);
                startActivity(i);

                break;
        }
    }

    @Override
    public void onItemLongClick(View v, int position, List<Dalaliz> data) {

    }


    /**
     * Builds a two-button dialog titled with the to_call string, a space and the username; Cancel
     * does nothing beyond closing it.
     */
    private void CallAlertDialog(final Dalaliz data) {

        String username = data.getUsername();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.to_call) + " " + username);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The number is saved to the field before calling, so that a permission prompt
                // triggered inside Call can later retry with the same number.
                global_phone_number = data.getPhone_number();

                Call(global_phone_number);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds an ACTION_CALL intent with a tel: URI, so "0123" becomes "tel:0123". The intent is
     * started only when CALL_PHONE is already granted. Otherwise a request is made and the call is
     * retried from onRequestPermissionsResult.
     */
    private void Call(String phone_number) {

        //Perform the operation requiring the permission:
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone_number));

        //Before you perform the actual call, check whether your app
        //already has the permission.

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);

        } else {

            //You do not have permission to call, you have to request it
            requestContactsPermissions();

        }

    }

    private void requestContactsPermissions() {
        // When the platform says a rationale should be shown, an indefinite Snackbar explains why
        // and requests the permission only when its action is tapped. Otherwise the request goes
        // out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            //Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ActivityCompat
                                    .requestPermissions(ListofDalaliActivity.this, PERMISSIONS_CONTACT,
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the call permission request code is handled here. Granted results retry the call
        // with the stored number, and a refusal is just logged with no message to the user.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");

            //All requested permissions need to be checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                //Permission have been granted
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");

                //Take the actual action
                Call(global_phone_number);


            } else {

                Log.i(TAG, "Contacts permissions were NOT granted.");


            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Loads image_link with Picasso into the given view, cropped to a 150 by 150 circle, using the
     * same landlord image as both placeholder and error image. It returns the same view it was
     * given, and position plays no part in the body.
     */
    private ImageView setHouseImage(int position, ImageView imageView, String image_link) {

        Picasso.with(imageView.getContext()).
                load(Uri.parse(image_link))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(150, 150)
                .centerCrop()
                .into(imageView);

        return imageView;
    }

    /**
     * Shows a progress dialog, posts the street id off the main thread, then parses the reply and
     * fills the list on the main thread in onPostExecute.
     */
    public class LoadAllDalali extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;
        /**
         * Cleared both by onCancelled and after the first attempt inside doInBackground.
         */
        private boolean running = true;

        public LoadAllDalali(Context c) {

            progressDialog = new ProgressDialog(c);
            // Cancelling the dialog cancels the task with interruption, so onCancelled runs
            // instead of onPostExecute and the dialog is not dismissed by the task.
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    LoadAllDalali.this.cancel(true);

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

        @Override
        protected String doInBackground(Void... arg0) {
            // Fetch the list of dalali for the selected street

            String text = null;

            // Both the success path and the catch clear running, so the body runs at most once per
            // execution. Any exception leaves text as null, which onPostExecute treats as failure.
            while (running) {


                try {

                    String type = "json";

                    // Post your request to the server
                    OkHttpClient client = new OkHttpClient();


                    // The form carries type=json and the street id as a decimal string, so id 12
                    // is sent as "12".
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", type)
                            .add("street_id", Integer.toString(street_id))
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_SELECT_USER_BY_STREET)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();


                    // The whole body is read as a string whatever the HTTP status, so an error
                    // page also reaches onPostExecute as text.
                    text = response.body().string();

                    running = false;

                } catch (Exception e) {

                    running = false;
                }

            }

            return text;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            // A null result means the request threw. The dialog is dismissed and the jaribu_ten
            // message is shown instead of parsing.
            if (strFromDoInBg == null) {

                progressDialog.dismiss();
                Toast.makeText(ListofDalaliActivity.this, getString(R.string.jaribu_ten), Toast.LENGTH_SHORT).show();

            } else {

                try {
                    Log.e("response_dalali", strFromDoInBg);

                } catch (Exception r) {
                    r.printStackTrace();
                }

                progressDialog.dismiss();

                try {

                    // An empty body is skipped without a message. A non-empty body must be an
                    // object with a "result" array, otherwise the JSONException is caught and
                    // logged below.
                    if (strFromDoInBg.isEmpty() != true) {

                        JSONObject jObj = new JSONObject(strFromDoInBg);
                        JSONArray jsonArray = jObj.getJSONArray("result");

                        if (jsonArray == null || jsonArray.length() <= 0) {

                            Toast.makeText(ListofDalaliActivity.this, getString(R.string.no_dalali_found), Toast.LENGTH_SHORT).show();

                        } else {
                            // Each element is parsed on its own, so one bad element is logged and
                            // skipped while the rest are still added.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {


                                    Dalaliz dalaliz = new Dalaliz();

                                    JSONObject childObject = jsonArray.getJSONObject(i);

                                    // Defaults apply when a key is absent or JSON null: "0" for
                                    // user_id, no_of_house and image_id, and "" for the text
                                    // fields. getString also turns numeric values into strings, so
                                    // 5 becomes "5".
                                    String user_id = "0", fname = "", mname = "", lname = "", email = "", phone_number = "";
                                    String latitude = "", longitude = "", street1 = "", no_of_house = "0", district_name = "", region_name = "", username = "", image_id = "0";

                                    if (childObject.has("fname")) {
                                        if (!childObject.isNull("fname")) {
                                            fname = childObject.getString("fname");
                                        }
                                    }

                                    if (childObject.has("mname")) {
                                        if (!childObject.isNull("mname")) {
                                            mname = childObject.getString("mname");
                                        }
                                    }

                                    if (childObject.has("phone_number")) {
                                        if (!childObject.isNull("phone_number")) {
                                            phone_number = childObject.getString("phone_number");
                                        }
                                    }

                                    if (childObject.has("lname")) {
                                        if (!childObject.isNull("lname")) {
                                            lname = childObject.getString("lname");
                                        }
                                    }

                                    if (childObject.has("email")) {
                                        if (!childObject.isNull("email")) {
                                            email = childObject.getString("email");
                                        }
                                    }

                                    if (childObject.has("latitude")) {
                                        if (!childObject.isNull("latitude")) {
                                            latitude = childObject.getString("latitude");
                                        }
                                    }

                                    if (childObject.has("longitude")) {
                                        if (!childObject.isNull("longitude")) {
                                            longitude = childObject.getString("longitude");
                                        }
                                    }

                                    if (childObject.has("street_name")) {
                                        if (!childObject.isNull("street_name")) {
                                            street1 = childObject.getString("street_name");
                                        }
                                    }

                                    if (childObject.has("district_name")) {
                                        if (!childObject.isNull("district_name")) {
                                            district_name = childObject.getString("district_name");
                                        }
                                    }

                                    if (childObject.has("region_name")) {
                                        if (!childObject.isNull("region_name")) {
                                            region_name = childObject.getString("region_name");
                                        }
                                    }

                                    if (childObject.has("username")) {
                                        if (!childObject.isNull("username")) {
                                            username = childObject.getString("username");
                                        }
                                    }

                                    if (childObject.has("no_of_houses")) {
                                        if (!childObject.isNull("no_of_houses")) {
                                            no_of_house = childObject.getString("no_of_houses");
                                        }
                                    }

                                    if (childObject.has("image_id")) {
                                        if (!childObject.isNull("image_id")) {
                                            image_id = childObject.getString("image_id");
                                        }
                                    }

                                    if (childObject.has("user_id")) {
                                        if (!childObject.isNull("user_id")) {
                                            user_id = childObject.getString("user_id");
                                        }
                                    }

                                    dalaliz.setUser_id(user_id);
                                    dalaliz.setFname(fname);
                                    dalaliz.setLname(lname);
                                    dalaliz.setMname(mname);

                                    dalaliz.setEmail(email);
                                    dalaliz.setPhone_number(phone_number);
                                    dalaliz.setLatitude(latitude);
                                    dalaliz.setLongitude(longitude);

                                    dalaliz.setStreet(street1);
                                    dalaliz.setDistrict_name(district_name);
                                    dalaliz.setRegion_name(region_name);
                                    dalaliz.setUsername(username);

                                    dalaliz.setNo_of_house(no_of_house);
                                    dalaliz.setImage_id(image_id);

                                    // Rows are appended to the shared list, which is never cleared
                                    // here, so every run of this task adds to what is already
                                    // there.
                                    data.add(dalaliz);

                                } catch (JSONException m) {

                                    Log.e(TAG, m.toString());

                                }
                            }

                            // The adapter is notified once after the whole array is processed, and
                            // the count label then shows the item count the adapter reports.
                            adapter.notifyDataSetChanged();
                            textViewTotalContacts.setText(Integer.toString(adapter.getItemCount()));
                        }
                    }
                } catch (JSONException r) {

                    Log.e(TAG, r.toString());
                }

            }
        }
    }


}
