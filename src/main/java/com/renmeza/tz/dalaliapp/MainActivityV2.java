/*
 * Lets a user pick a region and a listing mode, shows that region's streets from the local address
 * database with a per-street count in brackets, and opens the matching listing screen when a
 * street is tapped. Typing in the filter box narrows the street list. When nothing matches, the
 * typed text can be submitted as a new street: a district dialog sets district_name, street_name
 * and distric_id, and AddStreet then posts them to the server. The refresh actions download all
 * streets through LoadAllStreets, replace the local street cache and rebuild the list. Most
 * handlers read the shared mode text and the current region spinner value, so those two must be
 * set before any list is built.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Acts as its own click listener for the toolbar actions and the street icon, and as the radio
 * group listener that switches between the "Nyumba", "Dalali" and "Kiwanja" modes. The three
 * AsyncTask inner classes read and write this activity's fields directly, and their results are
 * applied on the main thread.
 */
public class MainActivityV2 extends AbstractActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Adapter behind listView, holding labels such as "Upper Hill (4)". The list is rebuilt in
     * several places and each rebuild replaces this reference, so the filter watcher and AddStreet
     * always act on the latest one.
     */
    ArrayAdapter<String> adapter_street;
    /**
     * Feeds the district spinner in the add-street dialog. It keeps its previous value if a
     * district lookup fails.
     */
    ArrayAdapter<String> adapter_district;
    EditText editTextFilter;
    /**
     * Log tag used by the refresh and load tasks. It is assigned in onCreate only on the
     * non-first-launch path.
     */
    String TAG;

    ListView listView;
    ImageView imageViewRefresh, imageViewProfile, imageViewAddItem, imageViewStreetIcon;
    TextView imageViewRecent, textViewNO, textViewNew, textViewOrder;
    LinearLayout linearLayoutAddStreet;

    RadioButton selectedRadioButton;
    /**
     * Both lists start as immutable empty lists and are replaced with ArrayLists in onCreate
     * before any task can add to them. data collects parsed streets and data_district collects
     * parsed districts, and each is then written to the local cache.
     */
    private List<Address> data = Collections.emptyList(), data_district = Collections.emptyList();
    RadioGroup radioGroup;
    /**
     * selectedRadioButtonText holds the label of the checked radio button, which picks the query,
     * the count and the target screen. searchTextSubmited holds the last filter text that matched
     * nothing. street_name is that text with its first letter capitalised, and AddStreet sends it.
     */
    String selectedRadioButtonText, searchTextSubmited, street_name;
    Spinner spinner_regions, spinner_district;
    String district_name;
    /**
     * District id looked up from the chosen district name just before AddStreet runs. It stays 0
     * if the lookup fails.
     */
    int distric_id = 0;
    /**
     * True while the current filter text matches at least one street. It decides whether tapping
     * the street icon opens the add-street dialog.
     */
    Boolean search_word_found = false;

    /**
     * On first launch this hands over to StartActivity and finishes without inflating a layout.
     * Otherwise it binds the views and listeners, loads the region spinner, and relies on the
     * spinner's first selection callback to build the street list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed on entry, even though the filter box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /**Set cache*/
        Cache cache = new Cache(this);
        // A stored value of 0 marks the first launch. Only the else branch sets a content view, so
        // every findViewById call sits inside it.
        if (cache.getIsFirstTimeLunch() == 0) {
            /**Run first lunch activity*/
            startActivity(new Intent(this, StartActivity.class));

            /**Kill current activity*/
            finish();

        } else {
            /**Set is first time for before open*/
            cache.setIsFirstTimeLunch(cache.getIsFirstTimeLunch());

            TAG = getClass().getSimpleName();
            setContentView(R.layout.activity_main_main_layout);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            /** List view for show lists of street names*/
            listView = findViewById(R.id.list);
            /** Edit test for user to set search words*/
            editTextFilter = findViewById(R.id.input_filter);

            /** View to show all recent post*/
            imageViewRecent = findViewById(R.id.image_view_recent);

            textViewNO = findViewById(R.id.text_no);

            /** Linear layout add street for add street what is not in database */
            linearLayoutAddStreet = findViewById(R.id.linear_add_street);

            /** ImageView whichh resemble a search and add or submit street name button.*/
            imageViewStreetIcon = findViewById(R.id.image_icon_street);

            /** Image View to refresh street name in case there is new street added. */
            imageViewRefresh = findViewById(R.id.action_refresh);

            /** Image profile for show information for active user. */
            imageViewProfile = findViewById(R.id.action_profile);

            /** Image View for add item eg property for sale, rent or buy. */
            imageViewAddItem = findViewById(R.id.action_add);

            textViewNew = findViewById(R.id.action_new);
            textViewOrder = findViewById(R.id.action_order);

            imageViewRefresh.setOnClickListener(this);
            imageViewProfile.setOnClickListener(this);
            imageViewAddItem.setOnClickListener(this);

            textViewNew.setOnClickListener(this);
            textViewOrder.setOnClickListener(this);

            /** User ID for active user*/
            String landlordUserId = new CacheLandLordHouse(this).getUser_id();
            // Shows the profile action only for a stored user id above 0. The id must be a numeric
            // string, because parseInt throws on anything else.
            if (Integer.parseInt(landlordUserId) > 0) {
                imageViewProfile.setVisibility(View.VISIBLE);
            } else {
                imageViewProfile.setVisibility(View.GONE);
            }

            imageViewStreetIcon.setOnClickListener(this);

            // Swaps the immutable empty lists for mutable ones before LoadAllStreets or
            // LoadAllDistricts can call add on them.
            data = new ArrayList<>();
            data_district = new ArrayList<>();

            radioGroup = findViewById(R.id.fancy_radio_group);
            radioGroup.setOnCheckedChangeListener(this);
            // Reads the radio button checked in the layout, so selectedRadioButtonText is set
            // before the region spinner's first selection builds the list.
            selectedRadioButton = findViewById(radioGroup.getCheckedRadioButtonId());
            selectedRadioButtonText = selectedRadioButton.getText().toString();

            Log.e("selectedRadioButtonText", selectedRadioButtonText);

            /** Spinner for to choic a region, eg Dar es Salaam. */
            spinner_regions = findViewById(R.id.spinner_regions);
            // Region names come from the regions array resource. The selected string is what the
            // street and district queries receive.
            ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.regions, R.layout.spinner_item_primary);

            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_regions.setAdapter(arrayAdapter);

            // Tapping a street opens the listing screen for the current mode. It passes the street
            // without its count suffix, plus the selected region, as the "street" and "region"
            // extras. A mode other than the three known labels does nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (selectedRadioButtonText.equals("Nyumba")) {
                        String selectedRegion = spinner_regions.getSelectedItem().toString();

                        String selectedStreet = (String) listView.getItemAtPosition(position);
                        // Removes the last space-separated token, which is the count label. For
                        // example, "Upper Hill (4)" becomes "Upper Hill", so multi-word names keep
                        // their inner spaces.
                        selectedStreet = selectedStreet.replaceAll(" [^ ]+$", "");

                        /** Bundle to collect selected street and region*/
                        Bundle extras = new Bundle();
                        extras.putString("street", selectedStreet);
                        extras.putString("region", selectedRegion);

                        Intent intent = new Intent(MainActivityV2.this, ListOfHousesActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);

                    } else if (selectedRadioButtonText.equals("Dalali")) {
                        String selectedRegion = spinner_regions.getSelectedItem().toString();

                        String selectedStreet = (String) listView.getItemAtPosition(position);
                        selectedStreet = selectedStreet.replaceAll(" [^ ]+$", "");

                        /** Bundle to collect selected street and region*/
                        Bundle extras = new Bundle();
                        extras.putString("street", selectedStreet);
                        extras.putString("region", selectedRegion);

                        Intent intent = new Intent(MainActivityV2.this, ListofDalaliActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else if (selectedRadioButtonText.equals("Kiwanja")) {
                        String selectedRegion = spinner_regions.getSelectedItem().toString();

                        String selectedStreet = (String) listView.getItemAtPosition(position);
                        selectedStreet = selectedStreet.replaceAll(" [^ ]+$", "");

                        /** Bundle to collect selected street and region*/
                        Bundle extras = new Bundle();
                        extras.putString("street", selectedStreet);
                        extras.putString("region", selectedRegion);

                        Intent intent = new Intent(MainActivityV2.this, ListOfPlotsActivity.class);
                        intent.putExtras(extras);

                        startActivity(intent);
                    }
                }
            });

            // Re-filters the street list on every edit. The result also drives the street icon and
            // search_word_found.
            editTextFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence searchText, int start, int before, int count) {

                    try {
                        // Trailing whitespace is trimmed before filtering, so "Upper " filters as
                        // "Upper". The filter runs asynchronously, and the listener fires on the
                        // main thread with the number of matches.
                        MainActivityV2.this.adapter_street.getFilter().filter(searchText.toString().replaceAll("\\s+$", ""), new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                // With at least one match, the icon shows search and tapping it
                                // does nothing. The getDrawable call with a theme is only
                                // available from Lollipop, which explains the version split.
                                if (count > 0) {
                                    search_word_found = true;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp, getApplicationContext().getTheme()));
                                    } else {
                                        imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp));
                                    }
                                } else {
                                    // With no match, the icon becomes a send arrow and the trimmed
                                    // text is stored as the candidate street name for
                                    // OpenDistrictDialog.
                                    search_word_found = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp, getApplicationContext().getTheme()));
                                    } else {
                                        imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp));
                                    }
                                    searchTextSubmited = searchText.toString().replaceAll("\\s+$", "");
                                }
                            }
                        });
                    } catch (Exception error1) {
                        error1.printStackTrace();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Fires on the initial layout and on every region change. It rebuilds the street list
            // for the current mode from the local database. Any database error leaves the old list
            // in place.
            spinner_regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the filter so the new list starts unfiltered. This also runs the text
                    // watcher with an empty string.
                    editTextFilter.setText("");
                    Log.e("selectedRadio Spinner", selectedRadioButtonText);
                    String[] streets;
                    if (selectedRadioButtonText.equals("Nyumba")) {
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                            databaseAddress.open();
                            List<Address> addresses = databaseAddress.getStreets(spinner_regions.getSelectedItem().toString());
                            // One label per street in the form "name (count)". The click handler's
                            // suffix strip depends on this format.
                            streets = new String[addresses.size()];
                            for (int d = 0; d < addresses.size(); d++) {
                                String name = addresses.get(d).getStreet_name();
                                streets[d] = name + " (" + databaseAddress.getNumberOfHouses(name) + ")";
                            }

                            // A new adapter replaces the old one, which resets any filter applied
                            // to the previous list.
                            adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            databaseAddress.close();
                        } catch (Exception ignored) {

                        }
                    } else if (selectedRadioButtonText.equals("Dalali")) {
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                            databaseAddress.open();
                            List<Address> addresses = databaseAddress.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                            streets = new String[addresses.size()];
                            for (int d = 0; d < addresses.size(); d++) {
                                String name = addresses.get(d).getStreet_name();
                                streets[d] = name + " (" + databaseAddress.getNumberOfDalalis(name) + ")";
                            }

                            adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            databaseAddress.close();
                        } catch (Exception ignored) {

                        }
                    } else if (selectedRadioButtonText.equals("Kiwanja")) {
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                            databaseAddress.open();
                            List<Address> addresses = databaseAddress.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                            streets = new String[addresses.size()];
                            for (int d = 0; d < addresses.size(); d++) {
                                String name = addresses.get(d).getStreet_name();
                                streets[d] = name + " (" + databaseAddress.getNumberOfPlots(name) + ")";
                            }

                            adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            databaseAddress.close();
                        } catch (Exception ignored) {

                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The add-street row opens the district dialog whenever the trimmed filter text is
            // non-empty, and stores that text as the candidate name.
            // Unlike the icon, it does not check search_word_found.
            linearLayoutAddStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String typed = editTextFilter.getText().toString().replaceAll("\\s+$", "");
                    if (typed.length() > 0) {
                        searchTextSubmited = typed;
                        OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                    }
                }
            });
        }
    }

    /**
     * Builds and shows a dialog where the user picks a district for the candidate street. It
     * requires searchTextSubmited to be non-empty, because it capitalises the first character;
     * that text is set by a filter pass that found no match or by the add-street row. Confirming looks up distric_id
     * and starts AddStreet.
     */
    private void OpenDistrictDialog(String region) {
        final Dialog dialog = new Dialog(this);

        View view = getLayoutInflater().inflate(R.layout.layout_district, null);

        spinner_district = view.findViewById(R.id.spinner_district);
        TextView textViewCanec = view.findViewById(R.id.text_view_cancel);
        TextView textViewAdd = view.findViewById(R.id.text_view_add);
        TextView textViewAddress = view.findViewById(R.id.text_view_address);
        TextView textViewSelectedStreet = view.findViewById(R.id.text_view_selected_street);

        // Capitalises only the first letter, so "upper hill" is shown as "Upper hill".
        textViewSelectedStreet.setText(searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1));
        try {
            DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
            databaseAddress.open();
            // Lists the districts belonging to the region passed in, in the order the database
            // returns them.
            List<Address> address_district = databaseAddress.getDistricts(region);
            String[] district = new String[address_district.size()];
            for (int d = 0; d < address_district.size(); d++) {
                district[d] = address_district.get(d).getDistrict_name();
            }

            adapter_district = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, district);
            adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter_district.notifyDataSetChanged();

            databaseAddress.close();
        } catch (Exception ignored) {

        }
        spinner_district.setAdapter(adapter_district);

        // The spinner fires this for its first item once it is laid out, so district_name and
        // street_name get set even if the user never changes the selection. The address line
        // reads, for example, "Region, District, Upper hill".
        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                district_name = parent.getSelectedItem().toString();
                street_name = searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1);

                textViewAddress.setText(region + ", " + district_name + ", " + street_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Adding needs a network connection. The district id is resolved from the local district
        // table before the task starts, because AddStreet reads distric_id and street_name from
        // the activity fields.
        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(MainActivityV2.this).isInternetConnected())
                {
                    try {
                        final DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                        databaseAddress.open();
                        // The lookup is by district name. If district_name was never set or the
                        // lookup fails, distric_id keeps its previous value, which starts at 0.
                        distric_id = databaseAddress.getDistrictIDFromDistrictTable(district_name);
                        databaseAddress.close();
                    } catch (Exception ignored) {

                    }

                    // The dialog closes as soon as the task starts. The task's progress dialog
                    // then covers the request.
                    new AddStreet(MainActivityV2.this).execute();
                    dialog.dismiss();

                } else {
                    Toast.makeText(MainActivityV2.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }



            }
        });

        // The cancel action always closes the dialog. Without a connection it also shows the
        // no-network toast.
        textViewCanec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(MainActivityV2.this).isInternetConnected())
                {
                    dialog.dismiss();

                } else {
                    Toast.makeText(MainActivityV2.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }



            }
        });

        // The title feature has to be requested before setContentView on a Dialog. The layout is
        // widened to full width after the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Posts the new street to the add-street URL and, on success, stores the returned address in
     * the local database and updates the list. Requests run off the main thread, while the result
     * is handled on it.
     */
    public class AddStreet extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;
        private boolean running = true;

        public AddStreet(Context context) {
            progressDialog = new ProgressDialog(context);
            // Dismissing the progress dialog by back or outside touch cancels the task with
            // interruption.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Clears the loop flag. On cancellation onPostExecute is not called, so the progress
         * dialog is only dismissed by the user's cancel.
         */
        @Override
        protected void onCancelled() {
            running = false;
        }

        /**
         * Returns the raw response body, or null if the request failed or the task was cancelled
         * before the loop began.
         */
        @Override
        protected String doInBackground(Void... params) {

            String resp = null;

            // Both paths set running to false, so the body runs at most once. This is a single
            // attempt, not a retry loop.
            while (running) {
                try {

                    OkHttpClient okHttpClient = new OkHttpClient();
                    // The form sends the district id, the capitalised street name, and the stored
                    // user id and token. All values are read at request time from the activity
                    // fields and the cache.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("district_id", Integer.toString(distric_id))
                            .add("street_name", street_name)
                            .add("user_id", new CacheLandLordHouse(MainActivityV2.this).getUser_id())
                            .add("token", new CacheLandLordHouse(MainActivityV2.this).getToken())
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_STREET)
                            .post(requestBody)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();

                    // The body is read completely as a string. A thrown exception leaves resp as
                    // null.
                    resp = response.body().string();

                    running = false;


                } catch (Exception error) {
                    running = false;
                }
            }

            return resp;
        }

        /**
         * Interprets the server reply. "connection" 0 means nothing further is done. A positive
         * "street_exist" means the street is already known. A positive "street_id" means it was
         * created. Anything else shows the try-later toast. Parse errors are swallowed.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                // Log.e throws on a null message, and the catch keeps that case from stopping the
                // dismissal below.
                Log.e("resp_street", response);
            } catch (Exception error) {
                error.printStackTrace();
            }
            progressDialog.dismiss();

            // A null response only dismisses the progress dialog and shows no message.
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // "connection" is read through toString, so either a JSON number or a numeric
                    // string works here.
                    int success = Integer.parseInt(jObj.get("connection").toString());

                    if (success != 0) {
                        /** street_exist is > 0 if the name of street you want is already in database.*/
                        int street_exist = Integer.parseInt(jObj.getString("street_exist"));

                        // The existence check comes first. When the street already exists,
                        // "street_id" is never read.
                        if (street_exist > 0) {

                            Toast.makeText(getApplicationContext(), getString(R.string.street_available), Toast.LENGTH_SHORT).show();

                        /** street_id > 0 if your have added the street successfuly */
                        } else if (Integer.parseInt(jObj.getString("street_id")) > 0) {

                            // Only the first entry of "street_details" is used. The numeric fields
                            // arrive as strings and are parsed with parseInt.
                            JSONObject the_data = jObj.getJSONArray("street_details").getJSONObject(0);

                            Address address = new Address();
                            address.setDistrict_id(Integer.parseInt(the_data.getString("district_id")));
                            address.setDistrict_name(the_data.getString("district_name"));
                            address.setRegion_id(Integer.parseInt(the_data.getString("region_id")));
                            address.setRegion_name(the_data.getString("region_name"));
                            address.setStreet_id(Integer.parseInt(the_data.getString("street_id")));
                            address.setStreet_name(the_data.getString("street_name"));
                            address.setSub_street_name(the_data.getString("sub_street_name"));
                            // A new street starts with no houses, dalalis or plots, matching the "
                            // (0)" label added to the list below.
                            address.setNo_of_house("0");
                            address.setNo_of_dalalis("0");
                            address.setNo_of_plots("0");

                            // The local insert is best-effort. If it fails, the list still changes
                            // for this session, but the street is missing after the next rebuild
                            // until a refresh loads it.
                            try {
                                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                                databaseAddress.open();
                                databaseAddress.addStreet(address);
                                databaseAddress.close();
                            } catch (Exception ignored) {

                            }

                            MainActivityV2.this.adapter_street.add(address.getStreet_name() + " (0)");
                            MainActivityV2.this.adapter_street.notifyDataSetChanged();
                            // Hides the add-street row, filters on the new name and then clears
                            // the text. The clear runs the text watcher again with an empty
                            // filter.
                            linearLayoutAddStreet.setVisibility(View.GONE);
                            adapter_street.getFilter().filter(address.getStreet_name());
                            editTextFilter.setText("");

                            Toast.makeText(getApplicationContext(), getString(R.string.thanks), Toast.LENGTH_SHORT).show();
                        } else {
                            // Shown when the server reports a connection but neither an existing
                            // street nor a positive new id.
                            Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Dispatches toolbar and street-icon taps by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_add:
                // Adding a listing needs a stored user id above 0. Otherwise the login screen
                // opens.
                if (Integer.parseInt(new CacheLandLordHouse(this).getUser_id()) > 0) {
                    startActivity(new Intent(this, AddLocationActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;

            case R.id.action_new:
                /**Open All posted post activity*/
                startActivity(new Intent(this, MainRecentPostsActivity.class));
                break;

            case R.id.action_order:
                startActivity(new Intent(this, MainOrderActivity.class));
                break;

            case R.id.action_profile:
                /**Open profile activity*/
                startActivity(new Intent(this, MainProfileActivity.class));
                break;

            // Refresh downloads all streets only when a connection is detected. An error while
            // starting the task is shown in a toast.
            case R.id.action_refresh:
                if (new ConnectionDetector(this).isInternetConnected()) {

                    try {
                        new LoadAllStreets(this).execute();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                break;

            // The icon submits a new street only when the current text matched nothing and is
            // non-empty. With a match it stays a plain search icon.
            case R.id.image_icon_street:
                if (!search_word_found) {
                    if (editTextFilter.getText().toString().length() > 0) {
                        OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                    }
                }
                break;

        }
    }

    /**
     * Downloads every street from the server and rebuilds the local street cache from the reply,
     * then refreshes the visible list for the current mode and region.
     */
    public class LoadAllStreets extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public LoadAllStreets(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;

            // Runs at most once, for the same reason as in AddStreet.
            while (running) {
                try {

                    OkHttpClient okHttpClient = new OkHttpClient();
                    // Only the "type" field is sent, so the request is not scoped to a region or a
                    // user.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ADDRESS)
                            .post(requestBody)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    resp = response.body().string();

                    running = false;


                } catch (Exception error) {
                    running = false;
                }
            }

            return resp;
        }

        /**
         * Parses the "result" array into Address objects, replaces the cached streets, and
         * rebuilds the list. An empty or missing array shows the hakuna_mitaa toast.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressDialog.dismiss();

            // A null response makes Log.e throw, and the catch turns it into an empty string, so
            // the isEmpty check below skips parsing without a NullPointerException.
            try {

                Log.e("response_all_street", response);
            } catch (Exception error) {
                Log.e(TAG, error.toString());
                response = "";
            }


            if (!response.isEmpty()) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    JSONArray jArray_addreses = jObj.getJSONArray("result");

                    if (jArray_addreses != null && jArray_addreses.length() > 0) {
                        data.clear();
                        // Each entry is parsed on its own. A malformed entry is logged and
                        // skipped, and the rest are still saved.
                        for (int a = 0; a < jArray_addreses.length(); a++) {
                            try {
                                Address address = new Address();

                                JSONObject jObj_street = jArray_addreses.getJSONObject(a);
                                int street_id = 0;
                                // A missing or JSON-null field falls back to a default: 0 for ids
                                // and "" for names.
                                if (jObj_street.has("street_id") && !jObj_street.isNull("street_id")) {
                                    street_id = jObj_street.getInt("street_id");
                                }

                                String street_name = "";
                                if (jObj_street.has("street_name") && !jObj_street.isNull("street_name")) {
                                    street_name = jObj_street.getString("street_name");
                                }

                                String sub_street_name = "";
                                if (jObj_street.has("sub_street_name") && !jObj_street.isNull("sub_street_name")) {
                                    sub_street_name = jObj_street.getString("sub_street_name");
                                }

                                int district_id = 0;
                                if (jObj_street.has("district_id") && !jObj_street.isNull("district_id")) {
                                    district_id = jObj_street.getInt("district_id");
                                }

                                String district_name = "";
                                if (jObj_street.has("district_name") && !jObj_street.isNull("district_name")) {
                                    district_name = jObj_street.getString("district_name");
                                }

                                int region_id = 0;
                                if (jObj_street.has("region_id") && !jObj_street.isNull("region_id")) {
                                    region_id = jObj_street.getInt("region_id");
                                }

                                String region_name = "";
                                if (jObj_street.has("region_name") && !jObj_street.isNull("region_name")) {
                                    region_name = jObj_street.getString("region_name");
                                }

                                // The counts are kept as strings and default to "0" when absent or
                                // null.
                                String no_of_houses = "0";
                                if (jObj_street.has("no_of_houses") && !jObj_street.isNull("no_of_houses")) {
                                    no_of_houses = jObj_street.getString("no_of_houses");
                                }

                                String no_of_dalalis = "0";
                                if (jObj_street.has("no_of_dalalis") && !jObj_street.isNull("no_of_dalalis")) {
                                    no_of_dalalis = jObj_street.getString("no_of_dalalis");
                                }

                                String no_of_plots = "0";
                                if (jObj_street.has("no_of_plots") && !jObj_street.isNull("no_of_plots")) {
                                    no_of_plots = jObj_street.getString("no_of_plots");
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

                                // Entries go into the shared data list, which is what saveCache
                                // receives below.
                                data.add(address);

                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }

                        // Clears any existing cached streets before saving the new set, so the
                        // cache holds the server's list rather than a merge. A database failure is
                        // ignored, and the list is then rebuilt from whatever the cache holds.
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                            databaseAddress.open();
                            if (databaseAddress.getNumberOfRows() > 0) {
                                databaseAddress.deleteCache();
                            }
                            databaseAddress.saveCache(data);
                            databaseAddress.close();
                        } catch (Exception ignored) {

                        }

                        // Rebuilds the list from the fresh cache for the current mode and region.
                        updateAddresses();

                        Toast.makeText(MainActivityV2.this, getString(R.string.succeful), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(MainActivityV2.this, getString(R.string.hakuna_mitaa), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(MainActivityV2.this, getString(R.string.hakuna_mitaa), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks for confirmation before dialling. The title reads the call label followed by the
     * number, and only the positive button places the call.
     */
    private void CallAlertDialog(String phone_number) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.call) + " " + phone_number);

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialogBuilder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Call(phone_number);
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Places a direct call to the number through an ACTION_CALL intent with a "tel:" URI.
     */
    private void Call(String phone_number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone_number));
        // Without the CALL_PHONE permission, starting ACTION_CALL throws a SecurityException. That
        // branch catches it and only prints the trace.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            try {
                startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        startActivity(callIntent);
    }

    /**
     * Inflates menu_refresh into the menu. Its action_refresh item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu refresh follows the same path as the toolbar refresh view: check the connection,
     * then start LoadAllStreets.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:

                if (new ConnectionDetector(this).isInternetConnected()) {

                    try {
                        new LoadAllStreets(this).execute();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the street list from the local database after a refresh for the "Nyumba",
     * "Dalali" and "Kiwanja" modes. A database error leaves the list as it was.
     */
    private void updateAddresses() {
        String[] streets = null;
        // Labels each street of the selected region with its house count, for example "Upper Hill
        // (4)".
        if (selectedRadioButtonText.equals("Nyumba")) {
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                databaseAddress.open();
                List<Address> addresses = databaseAddress.getStreets(spinner_regions.getSelectedItem().toString());
                streets = new String[addresses.size()];
                for (int d = 0; d < addresses.size(); d++) {
                    String name = addresses.get(d).getStreet_name();
                    streets[d] = name + " (" + databaseAddress.getNumberOfHouses(name) + ")";
                }

                databaseAddress.close();
            } catch (Exception ignored) {
                return;
            }
            adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));

            adapter_street.notifyDataSetChanged();
            listView.setAdapter(adapter_street);
        } else if (selectedRadioButtonText.equals("Dalali")) {
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                databaseAddress.open();
                List<Address> addresses = databaseAddress.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                streets = new String[addresses.size()];
                for (int d = 0; d < addresses.size(); d++) {
                    String name = addresses.get(d).getStreet_name();
                    streets[d] = name + " (" + databaseAddress.getNumberOfDalalis(name) + ")";
                }

                databaseAddress.close();
            } catch (Exception ignored) {
                return;
            }
            adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));

            adapter_street.notifyDataSetChanged();
            listView.setAdapter(adapter_street);
        } else if (selectedRadioButtonText.equals("Kiwanja")) {
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                databaseAddress.open();
                List<Address> addresses = databaseAddress.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                streets = new String[addresses.size()];
                for (int d = 0; d < addresses.size(); d++) {
                    String name = addresses.get(d).getStreet_name();
                    streets[d] = name + " (" + databaseAddress.getNumberOfPlots(name) + ")";
                }

                databaseAddress.close();
            } catch (Exception ignored) {
                return;
            }

            adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));

            adapter_street.notifyDataSetChanged();
            listView.setAdapter(adapter_street);
        }
    }

    /**
     * Switching mode stores the new label first, because the list click handler and the spinner
     * callback read selectedRadioButtonText. It then rebuilds the list for the current region with
     * that mode's query and count.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectedRadioButton = findViewById(checkedId);
        selectedRadioButtonText = selectedRadioButton.getText().toString();

        String[] streets;
        // Each mode pairs a street query with a count: "Nyumba" with getStreets and
        // getNumberOfHouses, "Dalali" with getStreetsOrderByDalalis and getNumberOfDalalis, and
        // "Kiwanja" with getStreetsOrderByPlots and getNumberOfPlots.
        if (selectedRadioButton.getText().toString().equals("Nyumba")) {
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                databaseAddress.open();
                List<Address> addresses = databaseAddress.getStreets(spinner_regions.getSelectedItem().toString());
                streets = new String[addresses.size()];
                for (int d = 0; d < addresses.size(); d++) {
                    String name = addresses.get(d).getStreet_name();
                    streets[d] = name + " (" + databaseAddress.getNumberOfHouses(name) + ")";
                }

                adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));

                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);

                databaseAddress.close();
            } catch (Exception ignored) {

            }
        } else if (selectedRadioButton.getText().toString().equals("Dalali")) {
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                databaseAddress.open();
                List<Address> addresses = databaseAddress.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                streets = new String[addresses.size()];
                for (int d = 0; d < addresses.size(); d++) {
                    String name = addresses.get(d).getStreet_name();
                    streets[d] = name + " (" + databaseAddress.getNumberOfDalalis(name) + ")";
                }

                adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));

                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);

                databaseAddress.close();
            } catch (Exception ignored) {

            }
        } else if (selectedRadioButton.getText().toString().equals("Kiwanja")) {
            try {
                DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                databaseAddress.open();
                List<Address> addresses = databaseAddress.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                streets = new String[addresses.size()];
                for (int d = 0; d < addresses.size(); d++) {
                    String name = addresses.get(d).getStreet_name();
                    streets[d] = name + " (" + databaseAddress.getNumberOfPlots(name) + ")";
                }

                adapter_street = new ArrayAdapter<>(MainActivityV2.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(streets)));

                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);

                databaseAddress.close();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Downloads all districts and replaces the local district cache that OpenDistrictDialog and
     * the district id lookup read. It follows the same request and parse pattern as LoadAllStreets
     * but does not touch the visible list.
     */
    public class LoadAllDistricts extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public LoadAllDistricts(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.izinisha));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;

            // Runs at most once, because both outcomes clear the flag.
            while (running) {
                try {

                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ALL_DISTRICTS)
                            .post(requestBody)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    resp = response.body().string();

                    running = false;


                } catch (Exception error) {
                    running = false;
                }
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressDialog.dismiss();

            try {

                Log.e("response_all_street", response);
            } catch (Exception error) {
                Log.e(TAG, error.toString());
            }


            // Unlike LoadAllStreets, it checks for null directly before parsing. A failure shows
            // no toast and is only logged.
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    JSONArray jArray_addreses = jObj.getJSONArray("result");

                    if (jArray_addreses != null && jArray_addreses.length() > 0) {
                        for (int a = 0; a < jArray_addreses.length(); a++) {
                            try {
                                Address address = new Address();

                                JSONObject jObj_street = jArray_addreses.getJSONObject(a);
                                // A missing or null field defaults to 0 for ids and "" for names.
                                // Street fields are never set on these Address objects.
                                int district_id = 0;
                                if (jObj_street.has("district_id") && !jObj_street.isNull("district_id")) {
                                    district_id = jObj_street.getInt("district_id");
                                }

                                String district_name = "";
                                if (jObj_street.has("district_name") && !jObj_street.isNull("district_name")) {
                                    district_name = jObj_street.getString("district_name");
                                }

                                int region_id = 0;
                                if (jObj_street.has("region_id") && !jObj_street.isNull("region_id")) {
                                    region_id = jObj_street.getInt("region_id");
                                }

                                String region_name = "";
                                if (jObj_street.has("region_name") && !jObj_street.isNull("region_name")) {
                                    region_name = jObj_street.getString("region_name");
                                }

                                address.setDistrict_id(district_id);
                                address.setDistrict_name(district_name);
                                address.setRegion_id(region_id);
                                address.setRegion_name(region_name);

                                // Entries accumulate in data_district, which saveCacheDistricts
                                // receives below.
                                data_district.add(address);

                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }

                        // Deletes the cached districts when any exist and then saves the
                        // downloaded set, so the table matches the server's list. Errors are
                        // ignored.
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(MainActivityV2.this);
                            databaseAddress.open();
                            if (databaseAddress.getNumberOfRowsDistrict() > 0) {
                                databaseAddress.deleteCacheDistrict();
                            }
                            databaseAddress.saveCacheDistricts(data_district);
                            databaseAddress.close();
                        } catch (Exception ignored) {

                        }

                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

}
