/*
 * Runs the sign-up screen. Picking a region in the spinner loads that region's street names from
 * the local address database into a filterable list. When the filter text matches nothing, the
 * add-street row and icon open a district dialog, and AddStreet posts the typed street to the
 * server, then stores it locally and adds it to the list. Tapping a street checks the username and
 * password fields, looks up the street id and opens a confirmation dialog whose Yes runs AddUser,
 * which posts the registration and opens LoginActivity on success. UI handlers write shared fields
 * (username, password, street_id, district_name, street_name, distric_id, searchTextSubmited) that
 * the background tasks read later, so those handlers must run before the tasks start.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the sign-up button and the street icon in onClick; every other listener is an
 * anonymous class set up in onCreate.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    EditText editTextFilter, editTextUsername, editTextPassword, editTextPasswordConfirmation;
    Button buttonNext, buttonSignUp;

    /**
     * Phone number passed in the "phone_number" intent extra; AddUser sends it, and the
     * duplicate-number toast shows it.
     */
    private String phone_number;
    ImageView imageViewStreetIcon;
    private String username;
    private String password;
    private String confirmation_password;
    /**
     * Whole-string match of 3 to 15 letters, digits, underscores or hyphens; for example
     * "john_doe" passes and "jo" fails for being too short.
     */
    private static final String USERNAME_PATTERN = "^[a-zA-Z0-9_-]{3,15}$";
    private static final String PASSWORD_PATTERN ="^(?=.*[0-9])(?=.*[a-z])(?=.*[!@#$%^&*+=?-]).{8,15}$";


    private Pattern pattern;
    private Matcher matcher;
    ListView listView;
    /**
     * adapter_street is rebuilt on each region selection and is shared by the filter watcher, the
     * street list and AddStreet; adapter_district is rebuilt each time the district dialog opens.
     */
    ArrayAdapter<String> adapter_street, adapter_district;
    /**
     * Written by the district spinner handler and read by AddStreet when it builds its form.
     */
    String district_name, street_name;
    TextView textViewNO;

    LinearLayout linearLayoutAddStreet;
    Spinner spinner_regions, spinner_district;
    /**
     * Server id of the tapped street, looked up by name in onItemClick and sent by AddUser; if the
     * lookup throws, it keeps its earlier value, starting at 0.
     */
    private int street_id = 0;
    /** The region and street of the last street picked in the list, for the sign-up button. */
    private String selected_region, selected_street_name;
    /**
     * District id looked up when Add is pressed in the district dialog, then posted by AddStreet.
     */
    int distric_id = 0;
    TextView textViewCountUsername;
    /**
     * Filter text with trailing whitespace removed, recorded only when a filter pass finds no
     * street; the district dialog capitalises it for display and for street_name.
     */
    String searchTextSubmited;
    /**
     * True after a filter pass that matched at least one street; onClick opens the district dialog
     * from the icon only while this is false.
     */
    Boolean search_word_found = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dalali);
        // getStringExtra gives null when the caller did not put this extra.
        phone_number = getIntent().getStringExtra("phone_number");
        editTextFilter = (EditText) findViewById(R.id.input_filter);

        editTextUsername = (EditText) findViewById(R.id.edit_text_username);
        textViewCountUsername = (TextView) findViewById(R.id.text_view_count_username);

        editTextPassword = (EditText) findViewById(R.id.edit_text_password);
        editTextPasswordConfirmation = (EditText) findViewById(R.id.edit_text_password_comfirm);

        buttonSignUp = (Button) findViewById(R.id.idBtnSignUp);

        listView = (ListView) findViewById(R.id.list);
        textViewNO = (TextView) findViewById(R.id.text_no);

        linearLayoutAddStreet = (LinearLayout) findViewById(R.id.linear_add_street);
        imageViewStreetIcon = (ImageView) findViewById(R.id.image_icon_street);

        // Both of these views route to this activity's onClick, which switches on the view id.
        imageViewStreetIcon.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);

        editTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 30 minus the current length, computed on each change; for
                // example 12 typed characters show 18, and more than 30 show a negative number.
                textViewCountUsername.setText(String.valueOf(30 - editTextUsername.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spinner_regions = (Spinner) findViewById(R.id.spinner_regions);
        // The region names come from the R.array.regions resource; the selected name is the key
        // used for the street and district queries.
        ArrayAdapter<CharSequence> adapter_regions = ArrayAdapter.createFromResource(SignUpActivity.this,
                R.array.regions, R.layout.spinner_black);
        adapter_regions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_regions.setAdapter(adapter_regions);

        spinner_regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Clearing the filter resets the search for the new region, and the add-street row
                // stays hidden until a later filter pass finds nothing.
                editTextFilter.setText("");
                linearLayoutAddStreet.setVisibility(View.GONE);

                try {
                    DatabaseAddress addressDB = new DatabaseAddress(SignUpActivity.this);
                    addressDB.open();
                    // Streets are fetched by the region's display name, and only their names go
                    // into the list.
                    List<Address> data = addressDB.getStreets(spinner_regions.getSelectedItem().toString());
                    String items[] = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        items[i] = data.get(i).getStreet_name();
                    }
                    adapter_street = new ArrayAdapter<String>(SignUpActivity.this,
                            android.R.layout.simple_list_item_1, android.R.id.text1, items);
                    adapter_street.notifyDataSetChanged();
                    // The new adapter replaces the one from the previous region; if anything here
                    // throws, the exception is swallowed and the old list stays.
                    listView.setAdapter(adapter_street);

                    addressDB.close();

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editTextFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                try {
                    Filter filtr = adapter_street.getFilter();

                    // Trailing whitespace is stripped before filtering, so "Mbezi " filters as
                    // "Mbezi". ArrayAdapter filters in the background and calls the listener back
                    // with the number of matching items.
                    filtr.filter(s.toString().replaceAll("\\s+$", ""), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // With matches, the add row is hidden and the icon becomes a search
                            // icon, so tapping it does nothing.
                            if (count > 0) {
                                search_word_found = true;
                                linearLayoutAddStreet.setVisibility(View.GONE);
                                // The theme-aware getDrawable overload exists only from Lollipop,
                                // so older releases use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp, getApplicationContext().getTheme()));
                                } else {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp));

                                }
                            } else {
                                // With no match, the add row shows and the icon turns into a send
                                // icon that offers to add the typed text as a new street.
                                search_word_found = false;
                                linearLayoutAddStreet.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp, getApplicationContext().getTheme()));

                                } else {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp));
                                }

                                // This is recorded only in the no-match branch, so the district
                                // dialog always uses text that found no street.
                                searchTextSubmited = s.toString().replaceAll("\\s+$", "");

                            }
                        }
                    });

                } catch (Exception e) {
                    // Reached, for example, when adapter_street has not been built yet, because no
                    // region has been selected.
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks run in order, and the first failure shows its toast: connectivity, then
                // all three fields non-empty, then password equals confirmation, then the username
                // pattern, then a confirmation longer than five characters.
                ConnectionDetector connectionDetector = new ConnectionDetector(SignUpActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    if (editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0 &&
                            editTextPasswordConfirmation.getText().length() > 0) {

                        password = editTextPassword.getText().toString();
                        confirmation_password = editTextPasswordConfirmation.getText().toString();

                        if (password.equals(confirmation_password)) {
                            username = editTextUsername.getText().toString();
                            // Reading from the confirmation field gives the same text as the
                            // password field, because the two were just checked as equal.
                            password = editTextPasswordConfirmation.getText().toString();
                            if (validateUsername(username)) {
                                // At least six characters are needed; for example "abc12" (5) is
                                // rejected and "abc123" (6) passes.
                                if (confirmation_password.length() > 5) {
                                    selected_region = spinner_regions.getSelectedItem().toString();
                                    // The position indexes the adapter as filtered right now, so
                                    // the name is the row the user actually saw.
                                    selected_street_name = (String) listView.getItemAtPosition(position);

                                    try {
                                        DatabaseAddress addressDB = new DatabaseAddress(SignUpActivity.this);
                                        addressDB.open();
                                        // The street id is looked up by street name alone; a
                                        // failure is only logged and street_id keeps its previous
                                        // value.
                                        street_id = addressDB.getStreetID(selected_street_name);
                                        addressDB.close();
                                    } catch (Exception ex) {
                                        Log.e("TAG", ex.toString());
                                    }

                                    // Nothing is sent yet; the network request starts only when
                                    // Yes is chosen in this confirmation dialog.
                                    AddDalali(username, selected_region, selected_street_name);

                                } else {
                                    Toast.makeText(SignUpActivity.this, R.string.password_validate, Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                Toast.makeText(SignUpActivity.this, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.prompt_user_passwrd_not_match, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(SignUpActivity.this, R.string.prompt_user_to_enter_username, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SignUpActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        linearLayoutAddStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row acts only when there is filter text, because the dialog capitalises the
                // first character of the recorded search text.
                if (editTextFilter.getText().toString().length() > 0) {
                    OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                }
            }
        });

    }

    /**
     * Shows a confirmation titled with the username, region and street. Cancel does nothing; Yes
     * checks connectivity again and starts AddUser, which reads the username, password,
     * phone_number and street_id fields rather than these arguments.
     */
    private void AddDalali(String username, String region_name, String street_name) {
        this.username = username;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sajili " + username + " Dalali wa " + region_name + ", " + street_name);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConnectionDetector connectionDetector = new ConnectionDetector(SignUpActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    try {
                        new AddUser(SignUpActivity.this).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SignUpActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds a title-less dialog listing the districts of the given region for the unmatched
     * street. Choosing a district fills district_name and street_name and previews the full
     * address; Add looks up the district id and starts AddStreet.
     */
    private void OpenDistrictDialog(final String region_name) {

        final Dialog dialog = new Dialog(SignUpActivity.this);
        LayoutInflater inflate = getLayoutInflater();
        View dialogLayout = inflate.inflate(R.layout.layout_district, null);

        spinner_district = (Spinner) dialogLayout.findViewById(R.id.spinner_district);

        TextView textViewCancel = (TextView) dialogLayout.findViewById(R.id.text_view_cancel);
        TextView textViewAddToList = (TextView) dialogLayout.findViewById(R.id.text_view_add);
        final TextView textViewAddress = (TextView) dialogLayout.findViewById(R.id.text_view_address);

        TextView textViewStreet = (TextView) dialogLayout.findViewById(R.id.text_view_selected_street);
        // Upper-cases only the first character, so "mbezi" is shown as "Mbezi"; the text must be
        // non-empty.
        textViewStreet.setText(searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1));

        try {
            DatabaseAddress addressDB = new DatabaseAddress(SignUpActivity.this);
            addressDB.open();
            List<Address> data = addressDB.getDistricts(region_name);
            String items[] = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                items[i] = data.get(i).getDistrict_name();
            }
            adapter_district = new ArrayAdapter<String>(SignUpActivity.this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, items);
            // The district list uses the standard spinner drop-down rows; if loading throws, the
            // spinner gets whatever adapter_district held before.
            adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter_district.notifyDataSetChanged();
            addressDB.close();

        } catch (Exception e) {
        }

        spinner_district.setAdapter(adapter_district);

        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // district_name and street_name are written here and read by AddStreet, so Add
                // uses the district selected most recently.
                district_name = parent.getSelectedItem().toString();
                street_name = searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1);

                // Preview in the form "region, district, street", for example "Dar es Salaam,
                // Ilala, Mbezi".
                textViewAddress.setText(region_name + ", " + district_name + ", " + street_name);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        textViewAddToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectionDetector connectionDetector = new ConnectionDetector(SignUpActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    try {
                        DatabaseAddress addressDB = new DatabaseAddress(SignUpActivity.this);
                        addressDB.open();
                        // The district id is looked up by name in the district table; a failure is
                        // swallowed and distric_id keeps its earlier value.
                        distric_id = addressDB.getDistrictIDFromDistrictTable(district_name);
                        addressDB.close();
                    } catch (Exception ex) {
                    }
                    // The task shows its own progress dialog, so this dialog can close as soon as
                    // the task starts.
                    new AddStreet(SignUpActivity.this).execute();
                    dialog.dismiss();
                } else {
                    Toast.makeText(SignUpActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectionDetector connectionDetector = new ConnectionDetector(SignUpActivity.this);
                // Cancel always closes the dialog; offline it also shows the no-network toast.
                if (connectionDetector.isInternetConnected()) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(SignUpActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                }
            }
        });

        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // The width is stretched to the screen after the content is set, and the height wraps the
        // layout.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * Posts a new street for the chosen district. On success it stores the returned address in the
     * local database, adds the name to the street list and filters the list down to it.
     */
    public class AddStreet extends AsyncTask<Void, Void, String> {
        private final ProgressDialog dialog;
        /**
         * Guards the request loop; every path through the loop body sets it false, so the request
         * is made at most once, and cancelling also clears it.
         */
        private boolean running = true;

        public AddStreet(Context context) {
            dialog = new ProgressDialog(context);
            // Cancelling the progress dialog cancels the task with interruption; AsyncTask then
            // calls onCancelled instead of onPostExecute.
            dialog.setCancelable(true);
            dialog.setMessage(getString(R.string.subiri));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String string_response = null;
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Form fields: type "json", district id, street name, and the user id and
                    // token stored by CacheLandLordHouse.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("district_id", Integer.toString(distric_id))
                            .add("street_name", street_name)
                            .add("user_id", new CacheLandLordHouse(SignUpActivity.this).getUser_id())
                            .add("token", new CacheLandLordHouse(SignUpActivity.this).getToken())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_STREET)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    // Stays null when the request throws, and onPostExecute then asks to try later.
                    string_response = response.body().string();
                    running = false;
                } catch (Exception ex) {
                    running = false;

                }
            }

            return string_response;
        }

        @Override
        protected void onPostExecute(String s_response) {
            super.onPostExecute(s_response);

            try {
                // Wrapped in try, so a logging failure cannot stop the response handling below.
                Log.e("resp_street", s_response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog.dismiss();
            if (s_response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s_response);
                    // A "connection" value of 0 only dismisses the progress dialog and shows no
                    // message.
                    int conn_status = Integer.parseInt(jsonObject.get("connection").toString());
                    if (conn_status == 0) {
                        // connection failed
                    } else {
                        // "street_exist" is checked before "street_id"; for example
                        // {"connection":1,"street_exist":0,"street_id":42,"street_details":[…]}
                        // reaches the branch that stores the street.
                        if (Integer.parseInt(jsonObject.getString("street_exist")) > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.street_available), Toast.LENGTH_SHORT).show();

                        } else if (Integer.parseInt(jsonObject.getString("street_id")) > 0) {

                            JSONArray jsonArray = jsonObject.getJSONArray("street_details");
                            // Only the first entry of "street_details" is used.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                            Address address = new Address();
                            address.setDistrict_id(Integer.parseInt(jsonObject1.getString("district_id")));
                            address.setDistrict_name(jsonObject1.getString("district_name"));
                            address.setRegion_id(Integer.parseInt(jsonObject1.getString("region_id")));
                            address.setRegion_name(jsonObject1.getString("region_name"));
                            address.setStreet_id(Integer.parseInt(jsonObject1.getString("street_id")));
                            address.setStreet_name(jsonObject1.getString("street_name"));

                            address.setSub_street_name(jsonObject1.getString("sub_street_name"));

                            // A newly added street starts with zero houses, zero plots and one
                            // dalali.
                            address.setNo_of_house("0");
                            address.setNo_of_plots("0");
                            address.setNo_of_dalalis("1");

                            try {
                                DatabaseAddress addressDB = new DatabaseAddress(SignUpActivity.this);
                                addressDB.open();
                                addressDB.addStreet(address);
                                addressDB.close();
                            } catch (Exception ex) {
                            }

                            // After adding the name, filtering by it leaves just that street
                            // visible, ready to tap for sign-up.
                            adapter_street.add(address.getStreet_name());
                            adapter_street.notifyDataSetChanged();
                            linearLayoutAddStreet.setVisibility(View.GONE);
                            adapter_street.getFilter().filter(address.getStreet_name());
                            Toast.makeText(getApplicationContext(), getString(R.string.thanks), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();

                        }

                    }
                } catch (Exception e) {
                    // Any missing key, non-numeric value or malformed JSON ends in this try-later
                    // toast.
                    Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Posts the registration using the username, phone number, password and street id held in the
     * activity's fields. A positive user id leads to the login screen, and a positive user_exist
     * reports the phone number as already in use.
     */
    public class AddUser extends AsyncTask<Void, Void, String> {
        private final ProgressDialog dialog;
        private boolean running = true;

        public AddUser(Context context) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            dialog.setMessage("Please wait...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String string_response = null;
            // Runs once, as in AddStreet: success, failure and cancellation all clear running.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Every value is read when the task runs, so they are the ones stored by the
                    // last street tap.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("username", username)
                            .add("phone_number", phone_number)
                            .add("password", password)
                            .add("street_id", Integer.toString(street_id))
                            .add("token", new CacheLandLordHouse(SignUpActivity.this).getToken())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_CLIENT_URL)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    string_response = response.body().string();
                    running = false;
                } catch (Exception ex) {
                    running = false;

                }
            }

            return string_response;
        }

        @Override
        protected void onPostExecute(String s_response) {
            super.onPostExecute(s_response);

            try {
                Log.e("result_add_dalali", s_response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog.dismiss();

            try {
                // A null response fails to parse here and lands in the catch, which shows the
                // try-later toast.
                JSONObject jsonObject = new JSONObject(s_response);
                int conn_status = Integer.parseInt(jsonObject.get("connection").toString());
                if (conn_status == 0) {
                    // With "connection" at 0, the server's own "conn_msg" text is shown.
                    Toast.makeText(SignUpActivity.this, jsonObject.get("conn_msg").toString(), Toast.LENGTH_SHORT).show();
                } else {
                    int user_id = Integer.parseInt(jsonObject.get("user_id").toString());
                    if (user_id > 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.succeful_register), Toast.LENGTH_SHORT).show();
                        // Finishing after starting LoginActivity takes this screen off the back
                        // stack.
                        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // Reached only when user_id is not positive; a positive "user_exist" means
                        // the phone number is already registered.
                        String user_exist = jsonObject.get("user_exist").toString();
                        int user_exist_int = Integer.parseInt(user_exist);
                        if (user_exist_int > 0){
                            // The toast starts with the phone number so the user can see which
                            // number was rejected.
                            Toast.makeText(getApplicationContext(), phone_number + " namba imeshatumika", Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();


                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Compiles USERNAME_PATTERN on every call and matches the whole string; for example "ab" fails
     * (too short) and "a_b-1" passes.
     */
    public boolean validateUsername(String txt_username) {
        pattern = Pattern.compile(USERNAME_PATTERN);
        matcher = pattern.matcher(txt_username);
        return matcher.matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtnSignUp:

                ConnectionDetector connectionDetector = new ConnectionDetector(SignUpActivity.this);

                // Opens the confirmation dialog again for the street last picked in the list, whose
                // tap checked the fields; before any pick it asks for one.
                if (selected_street_name != null) {
                    AddDalali(username, selected_region, selected_street_name);
                } else {
                    Toast.makeText(SignUpActivity.this, R.string.prompt_user_to_pick_street, Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.image_icon_street:

                // The icon opens the district dialog only when the last filter pass found nothing
                // and the filter holds text; while matches are shown, tapping it does nothing.
                if (!search_word_found && editTextFilter.getText().toString().length() > 0) {
                    OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                }
                break;


        }
    }
}
