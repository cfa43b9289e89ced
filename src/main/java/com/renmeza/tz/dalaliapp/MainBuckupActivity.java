/*
 * Shows the streets of the chosen region from the local DatabaseAddress cache, filters them as the
 * user types, and opens a house, dalali or plot listing for a tapped street. Each street row
 * carries a count that depends on the chosen service. A selection in either spinner rebuilds
 * adapter_street, which the text filter, the item click handler, updateAddresses and AddStreet
 * then share. Refresh runs LoadAllStreets, which posts to the server, replaces the cached streets
 * and rebuilds the list. When typed text matches no street, OpenDistrictDialog collects a district
 * and AddStreet posts the new street, caches it and appends it to the list. These steps hand
 * values over through fields (searchTextSubmited from the filter, district_name and street_name
 * from the dialog spinner, distric_id from the dialog's add button), so AddStreet only runs after
 * all of them are set.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
 * Implements View.OnClickListener so that the street icon registered in onCreate sends its taps to
 * onClick below. All view fields are assigned only in onCreate's branch for a launch that is not
 * the first, so they stay null when the activity goes straight to StartActivity.
 */
public class MainBuckupActivity extends AbstractActivity implements View.OnClickListener {

    //     UI elements
    ArrayAdapter<String> adapter_street, adapter_district;
    /**
     * Shows adapter_street's rows, each in the form "street (count)". The item click handler reads
     * that text back and strips the count before passing the street on.
     */
    ListView listView;
    /**
     * The selected text of spinner_service is compared with the literals "Nyumba", "Dalali" and
     * "Kiwanja" to choose both the cache query and the target activity. spinner_district is
     * assigned only when the district dialog is built.
     */
    Spinner spinner_service, spinner_regions, spinner_district;
    /**
     * Its text drives adapter_street's filter, and an empty text shows every street. Several code
     * paths clear it with setText(""), which also fires the TextWatcher.
     */
    EditText editTextFilter;
    Button buttonHouse;
    /**
     * imageViewStreetIcon switches between a search icon and a send icon, depending on whether the
     * last filter matched any row.
     */
    ImageView imageViewStreetIcon, imageViewProfile;
    TextView textViewNO, imageViewRecent;

    //    Others
    LinearLayout linearLayoutAddStreet;
    /**
     * Null until the first filter completes, then true when at least one row matched and false
     * when none did. onClick treats only an explicit false as leave to open the district dialog.
     */
    Boolean search_word_found;
    /**
     * searchTextSubmited holds the last trimmed filter text that matched no row. district_name and
     * street_name are set by the dialog's district spinner and read by AddStreet's background
     * request.
     */
    String TAG, searchTextSubmited, district_name, street_name;
    /**
     * Starts at 0 and is set by looking up district_name when the dialog's Add button is pressed.
     * AddStreet sends it as the district_id form field.
     */
    int distric_id;
    /**
     * Starts as an immutable empty list, which would throw UnsupportedOperationException on add.
     * onCreate swaps in an ArrayList before LoadAllStreets can append parsed streets to it.
     */
    private List<Address> data = Collections.emptyList();
    /**
     * Same pattern as data, but for the district records that LoadAllDistricts parses and then
     * writes to the district cache.
     */
    private List<Address> data_district = Collections.emptyList();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        distric_id = 0;
        // Keeps the soft keyboard hidden when the activity opens, so the filter field does not
        // raise it by itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //        check if its first time lunching app
        Cache cache = new Cache(MainBuckupActivity.this);
        // When getIsFirstTimeLunch returns 0, the activity starts StartActivity and finishes
        // without inflating its layout. In that case none of the listeners below are ever
        // registered.
        if (cache.getIsFirstTimeLunch() == 0) {
            startActivity(new Intent(MainBuckupActivity.this, StartActivity.class));
            finish();
        } else {

            cache.setIsFirstTimeLunch(cache.getIsFirstTimeLunch());

            TAG = getClass().getSimpleName();
            // Every findViewById below depends on this layout being set first; without it those
            // lookups would return null.
            setContentView(R.layout.activity_main_main_layout);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Get the list view
            listView = (ListView) findViewById(R.id.list);

            // Get The Edittextview
            editTextFilter = (EditText) findViewById(R.id.input_filter);

            imageViewRecent = (TextView) findViewById(R.id.image_view_recent);
            textViewNO = (TextView) findViewById(R.id.text_no);
            linearLayoutAddStreet = (LinearLayout) findViewById(R.id.linear_add_street);
            buttonHouse = (Button) findViewById(R.id.button_house);

            imageViewStreetIcon = (ImageView) findViewById(R.id.image_icon_street);
            // Taps on the street icon reach this activity's onClick, case image_icon_street. That
            // case opens the district dialog when the last filter found nothing.
            imageViewStreetIcon.setOnClickListener(this);
            data = new ArrayList<>();
            data_district = new ArrayList<>();

            // Service spinner
            spinner_service = (Spinner) findViewById(R.id.spinner_service);

            // Spinner Drop down elements
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.service, R.layout.spinner_item_primary);
            // The closed spinner uses spinner_item_primary, while the open drop-down list uses the
            // platform's simple drop-down row.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the adapter selects position 0. The spinner reports that selection to the
            // listener registered further down after layout, and that report is what first fills
            // the street list.
            spinner_service.setAdapter(adapter);

            //      Region spinner
            spinner_regions = (Spinner) findViewById(R.id.spinner_regions);

            // Spinner Drop down elements
            ArrayAdapter<CharSequence> adapter_regions = ArrayAdapter.createFromResource(this, R.array.regions, R.layout.spinner_item_primary);
            adapter_regions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The region spinner is set up the same way. Its selected text is later passed as a
            // region name both to the cache queries and to the listing activities.
            spinner_regions.setAdapter(adapter_regions);

            // Every branch strips the trailing count from the tapped row and passes the street and
            // the selected region in the extras "street" and "region"; only the target activity
            // differs. getItemAtPosition returns rows from the currently filtered list, so the
            // position matches what the user sees.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // If the service text equals none of the three literals, the tap does nothing.
                    if (spinner_service.getSelectedItem().toString().equals("Nyumba")) {
                        String region = spinner_regions.getSelectedItem().toString();
                        // ListView Clicked item value
                        String itemValue = (String) listView.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
//                        Pass the street name and region to the list of houses activity
                        itemValue = itemValue.replaceAll(" [^ ]+$", "");
                        bundle.putString("street", itemValue);
                        bundle.putString("region", region);
                        // "Nyumba" opens ListOfHousesActivity with the extracted street and
                        // region.
                        Intent intent = new Intent(MainBuckupActivity.this, ListOfHousesActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (spinner_service.getSelectedItem().toString().equals("Dalali")) {
                        String region = spinner_regions.getSelectedItem().toString();
                        // ListView Clicked item value
                        String itemValue = (String) listView.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        itemValue = itemValue.replaceAll(" [^ ]+$", "");
                        bundle.putString("street", itemValue);
                        bundle.putString("region", region);
                        // "Dalali" opens ListofDalaliActivity with the same two extras.
                        Intent intent = new Intent(MainBuckupActivity.this, ListofDalaliActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (spinner_service.getSelectedItem().toString().equals("Kiwanja")) {
                        String region = spinner_regions.getSelectedItem().toString();
                        // ListView Clicked item value
                        String itemValue = (String) listView.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        itemValue = itemValue.replaceAll(" [^ ]+$", "");
                        bundle.putString("street", itemValue);
                        bundle.putString("region", region);
                        // "Kiwanja" opens ListOfPlotsActivity with the same two extras.
                        Intent intent = new Intent(MainBuckupActivity.this, ListOfPlotsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }

                }
            });

            // Only onTextChanged does any work; afterTextChanged and beforeTextChanged are left
            // empty.
            editTextFilter.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {

                    // adapter_street is null until a spinner selection has built it. Text changed
                    // before that makes the call below throw, and the exception is only printed.
                    try {
                        // Trailing whitespace is stripped before filtering, so "Sinza  " filters
                        // as "Sinza". ArrayAdapter's default filter runs asynchronously and keeps
                        // rows whose text, or any space-separated word in it, starts with the
                        // constraint, ignoring case. The listener then receives the resulting row
                        // count on the UI thread.
                        MainBuckupActivity.this.adapter_street.getFilter().filter(s.toString().replaceAll("\\s+$", ""), new Filter.FilterListener() {

                            @Override
                            public void onFilterComplete(int count) {
                                Drawable ic_add;
                                // A count of zero means the typed name is not among the listed
                                // streets. For example, typing "zz" against rows "Sinza (3)" and
                                // "Kariakoo (5)" gives 0, so the send icon is shown and the text
                                // is kept for adding.
                                if (count > 0) {
                                    search_word_found = true;
                                    // The getDrawable overload that takes a theme exists only from
                                    // API 21. Older versions fall back to the one-argument form.
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        ic_add = getResources().getDrawable(R.mipmap.ic_search_white_24dp, getApplicationContext().getTheme());
                                        imageViewStreetIcon.setImageDrawable(ic_add);
                                    } else {
                                        imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp));
                                    }
                                } else {
                                    // A false here is what lets the icon tap and onClick open
                                    // OpenDistrictDialog for the unmatched text.
                                    search_word_found = false;

                                    if (Build.VERSION.SDK_INT >= 21) {
                                        ic_add = getResources().getDrawable(R.mipmap.ic_send_black_24dp, getApplicationContext().getTheme());
                                        imageViewStreetIcon.setImageDrawable(ic_add);
                                    } else {
                                        imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp));
                                    }
                                    // Remember the unmatched text so it can be added as a new street
                                    searchTextSubmited = s.toString().replaceAll("\\s+$", "");

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
//            service spinner
            spinner_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Clears the filter and hides the add-street row, then rebuilds adapter_street
                // from the cache for the selected region. The region spinner's listener repeats
                // the same three branches, so a change in either spinner produces the same list.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clear the filter
                    editTextFilter.setText("");
//                    Hide the add street layout
                    linearLayoutAddStreet.setVisibility(View.GONE);
                    // Each branch opens the cache, fetches the region's streets, then runs one
                    // count query per street, so n streets cost n+1 queries. Each row reads "name
                    // (count)"; for example, street "Sinza" with 3 houses becomes "Sinza (3)". The
                    // click handler and AddStreet depend on that form.
                    if (spinner_service.getSelectedItem().toString().equals("Nyumba")) {
                        // If any cache call in this block throws, the catch ignores it and the
                        // list keeps the adapter it had before.
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
                            // The region is passed as the spinner's display text rather than as an
                            // id.
                            List<Address> addressList_layout = addressArray.getStreets(spinner_regions.getSelectedItem().toString());
                            String[] array_layout = new String[addressList_layout.size()];
                            for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                                String street_name = addressList_layout.get(i).getStreet_name();
                                // For "Nyumba" the count comes from getNumberOfHouses, queried by
                                // the street name.
                                String mnyumba = addressArray.getNumberOfHouses(street_name);

                                String nyumba = street_name + " (" + mnyumba + ")";
                                array_layout[i] = nyumba;
                            }
//                             defining my adapter with all wanted parameters and implementing it
                            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
                            // A fresh adapter is created on every selection, so any constraint
                            // applied to the previous adapter's filter is dropped, in line with
                            // the filter text cleared above.
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            // The cache is closed only after both the street list and the
                            // per-street counts have been read from it.
                            addressArray.close();
                        } catch (Exception e) {

                        }
                    } else if (spinner_service.getSelectedItem().toString().equals("Dalali")) {
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
//                            Only streets in the selected region
                            List<Address> addressList_layout = addressArray.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                            String[] array_layout = new String[addressList_layout.size()];
                            for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                                String street_name = addressList_layout.get(i).getStreet_name();
                                // The Dalali count comes from getNumberOfDalalis for each street
                                // name.
                                String mnyumba = addressArray.getNumberOfDalalis(street_name);
                                String nyumba = street_name + " (" + mnyumba + ")";
                                array_layout[i] = nyumba;
                            }
//                             defining my adapter with all wanted parameters and implementing it
                            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            addressArray.close();
                        } catch (Exception e) {

                        }
                    } else if (spinner_service.getSelectedItem().toString().equals("Kiwanja")) {
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
//                            Only streets in the selected region
                            List<Address> addressList_layout = addressArray.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                            String[] array_layout = new String[addressList_layout.size()];
                            for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                                String street_name = addressList_layout.get(i).getStreet_name();
                                String mnyumba = addressArray.getNumberOfPlots(street_name);
                                String nyumba = street_name + " (" + mnyumba + ")";
                                array_layout[i] = nyumba;
                            }
//                             defining my adapter with all wanted parameters and implementing it
                            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            addressArray.close();
                        } catch (Exception e) {

                        }
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Runs the same logic as the service listener, keyed on the current service. It fires
            // whenever the region changes, including the spinner's first reported selection.
            spinner_regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clear the filter
                    editTextFilter.setText("");
//                    Hide the add street layout
                    linearLayoutAddStreet.setVisibility(View.GONE);
                    // The branch is chosen by the service spinner's text, while the region comes
                    // from this spinner's current selection.
                    if (spinner_service.getSelectedItem().toString().equals("Nyumba")) {
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
                            List<Address> addressList_layout = addressArray.getStreets(spinner_regions.getSelectedItem().toString());
                            String[] array_layout = new String[addressList_layout.size()];
                            for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                                String street_name = addressList_layout.get(i).getStreet_name();
                                String mnyumba = addressArray.getNumberOfHouses(street_name);

                                String nyumba = street_name + " (" + mnyumba + ")";
                                array_layout[i] = nyumba;
                            }
//                             defining my adapter with all wanted parameters and implementing it
                            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            addressArray.close();
                        } catch (Exception e) {

                        }
                    } else if (spinner_service.getSelectedItem().toString().equals("Dalali")) {
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
//                            Only streets in the selected region
                            List<Address> addressList_layout = addressArray.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                            String[] array_layout = new String[addressList_layout.size()];
                            for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                                String street_name = addressList_layout.get(i).getStreet_name();
                                String mnyumba = addressArray.getNumberOfDalalis(street_name);
                                String nyumba = street_name + " (" + mnyumba + ")";
                                array_layout[i] = nyumba;
                            }
//                             defining my adapter with all wanted parameters and implementing it
                            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            addressArray.close();
                        } catch (Exception e) {

                        }
                    } else if (spinner_service.getSelectedItem().toString().equals("Kiwanja")) {
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
//                            Only streets in the selected region
                            List<Address> addressList_layout = addressArray.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                            String[] array_layout = new String[addressList_layout.size()];
                            for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                                String street_name = addressList_layout.get(i).getStreet_name();
                                String mnyumba = addressArray.getNumberOfPlots(street_name);
                                String nyumba = street_name + " (" + mnyumba + ")";
                                array_layout[i] = nyumba;
                            }
//                             defining my adapter with all wanted parameters and implementing it
                            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
                            adapter_street.notifyDataSetChanged();
                            listView.setAdapter(adapter_street);

                            addressArray.close();
                        } catch (Exception e) {

                        }
                    }

                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Tapping the add-street row opens the district dialog for the selected region, but
            // only when the filter has text, which it stores in searchTextSubmited for the dialog.
            linearLayoutAddStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String typed = editTextFilter.getText().toString().replaceAll("\\s+$", "");
                    if (typed.length() > 0) {
                        searchTextSubmited = typed;
                        OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                    }
                }
            });

            //bottom navigation
            BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
//             Hide profile in the menu
            CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(MainBuckupActivity.this);
            // parseInt throws NumberFormatException if the cached user id is not numeric, so the
            // cache has to hold a numeric string here. The profile item is shown only for an id
            // above 0.
            int user_id = Integer.parseInt(cacheLandLordHouse.getUser_id());
            if (user_id > 0)
                bottomNavigationView.getMenu().findItem(R.id.action_profile).setVisible(true);
            else
                bottomNavigationView.getMenu().findItem(R.id.action_profile).setVisible(false);
            // Requests a redraw after the profile item's visibility has changed.
            bottomNavigationView.invalidate();

            bottomNavigationView
                    .setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                            // Refresh needs a connection and runs LoadAllStreets. The other items
                            // start MainRecentPostsActivity, AddLocationActivity or
                            // MainProfileActivity.
                            switch (item.getItemId()) {

                                //refresh
                                case R.id.action_refresh:
                                    // Checking internet connection
                                    if (new ConnectionDetector(MainBuckupActivity.this).isInternetConnected()) {
                                        try {
                                            // A new task is created on every refresh, since an
                                            // AsyncTask instance can execute only once.
                                            new LoadAllStreets(MainBuckupActivity.this).execute();
                                        } catch (Exception e) {
                                            Log.e(TAG, e.toString());
                                            Toast.makeText(MainBuckupActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(MainBuckupActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                //recent
                                case R.id.action_new:
                                    Intent intent = new Intent(MainBuckupActivity.this, MainRecentPostsActivity.class);
                                    startActivity(intent);
                                    break;
                                //add
                                case R.id.action_add:
                                    Intent homeIntent = new Intent(MainBuckupActivity.this, AddLocationActivity.class);
                                    startActivity(homeIntent);
                                    break;
                                //profile
                                case R.id.action_profile:
                                    Intent profileIntent = new Intent(MainBuckupActivity.this, MainProfileActivity.class);
                                    startActivity(profileIntent);
                                    break;
                            }
                            // Returning true marks the tapped item as selected in the bar for
                            // every id, including ids the switch does not handle.
                            return true;
                        }
                    });
        }
    }

    /**
     * Builds a dialog without a title for adding searchTextSubmited as a street in the region
     * given by name. Its spinner lists that region's cached districts; choosing one fills
     * district_name and street_name, and Add resolves distric_id and then starts AddStreet.
     * searchTextSubmited must hold at least one character, because it is capitalised with
     * substring(0, 1).
     */
    private void OpenDistrictDialog(String name) {
        final Dialog dialog = new Dialog(MainBuckupActivity.this);

        LayoutInflater inflater = this.getLayoutInflater();
        // The layout is inflated without a parent. The dialog's window width is set explicitly at
        // the end of this method.
        View dialoglayout = inflater.inflate(R.layout.layout_district, null);

        spinner_district = (Spinner) dialoglayout.findViewById(R.id.spinner_district);
        TextView txtcancel = (TextView) dialoglayout.findViewById(R.id.text_view_cancel);
        TextView txtadd = (TextView) dialoglayout.findViewById(R.id.text_view_add);
        final TextView textViewAddress = (TextView) dialoglayout.findViewById(R.id.text_view_address);
        TextView textViewStreet = (TextView) dialoglayout.findViewById(R.id.text_view_selected_street);

        // Only the first letter is upper-cased; for example, "sinza road" becomes "Sinza road".
        textViewStreet.setText(searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1));

        try {
            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
            addressArray.open();
//                            Only districts in the selected region
            List<Address> district = addressArray.getDistricts(name);
            // The spinner shows one entry per cached district of the region, using only the
            // district name.
            String[] district_array = new String[district.size()];
            for (int i = 0; i < district.size(); i++) {
//                                Getting Data from cache
                String dl = district.get(i).getDistrict_name();

                district_array[i] = dl;
            }
//                             defining my adapter with all wanted parameters and implementing it
            adapter_district = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, district_array);
            // The closed spinner uses simple_list_item_1 and the open list uses the platform's
            // drop-down row.
            adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter_district.notifyDataSetChanged();

            // If any step above throws, the ignored exception leaves adapter_district holding
            // whatever it held before this call.
            addressArray.close();
        } catch (Exception e) {

        }
        // The spinner gets whatever adapter_district holds after the try block.
        spinner_district.setAdapter(adapter_district);
        // The spinner reports its first position once shown, so district_name and street_name are
        // set even if the user never opens the list. The label then reads "region, district,
        // street"; for example, region "A", district "B" and text "sinza" show "A, B, Sinza".
        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //                    Get the name of the spinner item selected
                district_name = parent.getSelectedItem().toString();
                // Capitalised the same way as the label. This is the value that AddStreet sends as
                // street_name.
                street_name = searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1);
                textViewAddress.setText(name + ", " + district_name + ", " + street_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //            Check if there is internet
                if (new ConnectionDetector(MainBuckupActivity.this).isInternetConnected()) {
                    // The district id is looked up by name at click time, so it matches the
                    // current spinner selection. If the lookup throws, distric_id keeps its
                    // previous value, which is 0 on first use.
                    try {
                        //        Open database to get distric id
                        DatabaseAddress addressArray;
                        addressArray = new DatabaseAddress(MainBuckupActivity.this);
                        addressArray.open();
                        distric_id = addressArray.getDistrictIDFromDistrictTable(district_name);
                        addressArray.close();
                    } catch (Exception ex) {

                    }

                    // AddStreet reads distric_id and street_name from the fields, so it is started
                    // only after both are set. The dialog closes at once while the upload shows
                    // its own progress dialog.
                    new MainBuckupActivity.AddStreet(MainBuckupActivity.this).execute();
                    dialog.dismiss();
                } else {
                    // Without a connection the dialog stays open and nothing is sent.
                    Toast.makeText(MainBuckupActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // A window feature has to be requested before content is added, so this call must come
        // before setContentView, which would otherwise throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        // Called after setContentView so the dialog spans the screen width while its height wraps
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps from views that use this activity as their listener, by view id.
        switch (v.getId()) {
            case R.id.button_house:
                buttonHouse.setSelected(!buttonHouse.isSelected());
                if (buttonHouse.isSelected()) {
                    buttonHouse.setSelected(false);
                } else {
                    buttonHouse.setSelected(true);
                }
                break;

            case R.id.image_icon_street:
                // Boolean.FALSE.equals is false for null, so before any filter has completed the
                // icon does nothing. It opens the dialog only after a filter matched no street.
                if (Boolean.FALSE.equals(search_word_found)) {

                    // An empty field is ignored as well, since the dialog capitalises the
                    // submitted text by its first character.
                    if (editTextFilter.getText().toString().length() > 0) {
                        OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                    }
                }

                break;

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
     * Asks for confirmation before dialling. The title joins the call label and the number, Cancel
     * lets the dialog close, and the positive button passes the number to Call.
     */
    private void CallAlertDialog(final String phone_number) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.call) + " " + phone_number);

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The number captured by the enclosing method is passed on to Call unchanged.
                Call(phone_number);
            }
        });
        //        Display the dialog
        alert.create().show();
    }

    /**
     * Starts ACTION_CALL for a "tel:" URI built from the raw number. That action places the call
     * directly instead of opening the dialer, which ties it to the CALL_PHONE permission.
     */
    private void Call(String phone_number) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + phone_number));

        //        Start Activity
        if (ActivityCompat.checkSelfPermission(MainBuckupActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            try {
                startActivity(phoneIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivity(phoneIntent);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar refresh item does the same as the bottom bar's refresh: connection check, then a
     * new LoadAllStreets. Returning true consumes the event, and other ids fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Checking internet connection
                if (new ConnectionDetector(MainBuckupActivity.this).isInternetConnected()) {
                    try {
                        new LoadAllStreets(MainBuckupActivity.this).execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(MainBuckupActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainBuckupActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                // Ids other than action_refresh are left to the superclass's handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds adapter_street after a download, using the same queries and "name (count)" rows as
     * the spinner listeners for the "Nyumba", "Dalali" and "Kiwanja" services. For any other service the
     * list is left as it is.
     */
    private void updateAddresses() {
        // Starts null and is sized once the number of streets returned for the region is known.
        String[] array_layout = null;
        if (spinner_service.getSelectedItem().toString().equals("Nyumba")) {
            try {
                DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                addressArray.open();
                List<Address> addressList_layout = addressArray.getStreets(spinner_regions.getSelectedItem().toString());
                array_layout = new String[addressList_layout.size()];
                for (int i = 0; i < addressList_layout.size(); i++) {
//                                Getting Data from cache
                    String street_name = addressList_layout.get(i).getStreet_name();
                    // Counts are read per street name from the cache that LoadAllStreets has just
                    // rewritten.
                    String mnyumba = addressArray.getNumberOfHouses(street_name);
                    String nyumba = street_name + " (" + mnyumba + ")";
                    array_layout[i] = nyumba;
                }
                addressArray.close();
            } catch (Exception e) {
                return;
            }
//                             defining my adapter with all wanted parameters and implementing it
            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
            adapter_street.notifyDataSetChanged();
            // Setting a new adapter drops any filter state of the previous one, so the list shows
            // all streets of the region.
            listView.setAdapter(adapter_street);
        } else if (spinner_service.getSelectedItem().toString().equals("Dalali")) {
            try {
                DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                addressArray.open();
                //                            Only streets in the selected region
                List<Address> addressList_layout = addressArray.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                array_layout = new String[addressList_layout.size()];
                for (int i = 0; i < addressList_layout.size(); i++) {
                    //                                Getting Data from cache
                    String street_name = addressList_layout.get(i).getStreet_name();
                    String mnyumba = addressArray.getNumberOfDalalis(street_name);
                    String nyumba = street_name + " (" + mnyumba + ")";
                    array_layout[i] = nyumba;
                }
                addressArray.close();
            } catch (Exception e) {
                return;
            }
            //                             defining my adapter with all wanted parameters and implementing it
            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
            adapter_street.notifyDataSetChanged();
            listView.setAdapter(adapter_street);
        } else if (spinner_service.getSelectedItem().toString().equals("Kiwanja")) {
            try {
                DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                addressArray.open();
                //                            Only streets in the selected region
                List<Address> addressList_layout = addressArray.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                array_layout = new String[addressList_layout.size()];
                for (int i = 0; i < addressList_layout.size(); i++) {
                    //                                Getting Data from cache
                    String street_name = addressList_layout.get(i).getStreet_name();
                    String mnyumba = addressArray.getNumberOfPlots(street_name);
                    String nyumba = street_name + " (" + mnyumba + ")";
                    array_layout[i] = nyumba;
                }
                addressArray.close();
            } catch (Exception e) {
                return;
            }
            //                             defining my adapter with all wanted parameters and implementing it
            adapter_street = new ArrayAdapter<>(MainBuckupActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array_layout)));
            adapter_street.notifyDataSetChanged();
            listView.setAdapter(adapter_street);
        }
    }


    //===============================Load all districts from the server
    public class LoadAllDistricts extends AsyncTask<Void, Void, String> {
        /**
         * Shown from onPreExecute until onPostExecute. Cancelling it by back press cancels the
         * whole task.
         */
        private final ProgressDialog progressDialog;
        /**
         * Ends doInBackground's loop. Both the success path and the failure path clear it, so the
         * loop body runs once, and onCancelled clears it as well.
         */
        private boolean running = true;

        /**
         * Takes the context only to build the progress dialog, whose message comes from
         * R.string.izinisha.
         */
        public LoadAllDistricts(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.izinisha));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the worker thread. onCancelled then runs instead of
                    // onPostExecute, so the district cache is left unchanged.
                    LoadAllDistricts.this.cancel(true);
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

            // Stays null when the request throws, and onPostExecute treats that as no data.
            String response = null;
            // loop till stopped
            while (running) {
                try {
                    //                    Request from the server
                    OkHttpClient client = new OkHttpClient();
                    // The form carries only type=json; the target is
                    // Urls.DEFAULT_LOAD_ALL_DISTRICTS.
                    final RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();
                    // the request object, which is a POST request with the url and post parameters
                    final Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ALL_DISTRICTS)
                            .post(formBody)
                            .build();
                    // execute blocks until the server answers, which is why it runs here off the
                    // UI thread. body().string() reads the whole response into memory.
                    Response responses = client.newCall(request).execute();
                    response = responses.body().string();
                    running = false;// stop the thread
                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes whether or not the response is
            // usable.
            progressDialog.dismiss();
            try {
                // Log.e throws a NullPointerException when result is null, so the call is wrapped
                // and the null case is left to the check below.
                Log.e("response_all_street", result);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Expects a JSON object with a "result" array of district records. Null, empty or
            // malformed text leaves the cache unchanged.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                Address address = new Address();
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Missing or null fields default to 0 or an empty string, so an
                                // incomplete record is still stored rather than skipped. An
                                // element that is not an object throws JSONException, and only
                                // that element is skipped.
                                int district_id = (json.has("district_id") && !json.isNull("district_id")) ? json.getInt("district_id") : 0;
                                String district_name = (json.has("district_name") && !json.isNull("district_name")) ? json.getString("district_name") : "";
                                int region_id = (json.has("region_id") && !json.isNull("region_id")) ? json.getInt("region_id") : 0;
                                String region_name = (json.has("region_name") && !json.isNull("region_name")) ? json.getString("region_name") : "";


                                address.setDistrict_id(district_id);
                                address.setDistrict_name(district_name);
                                address.setRegion_id(region_id);
                                address.setRegion_name(region_name);

                                // Records are appended to the activity-wide data_district list,
                                // and that whole list is what gets saved.
                                data_district.add(address);
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }

                        // This runs only when the array had at least one element. The district
                        // cache is cleared only if it holds rows, then refilled from
                        // data_district.
                        try {

                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
//                            Clear the cache if it is not empty
                            if (addressArray.getNumberOfRowsDistrict() > 0) {
                                addressArray.deleteCacheDistrict();
                            }
                            addressArray.saveCacheDistricts(data_district);
                            addressArray.close();
                        } catch (Exception e) {

                        }

                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, or that lacks the "result" array, is only
                    // logged.
                    Log.e(TAG, e.toString());
                }
            }

        }
    }

    /**
     * Downloads all streets, replaces the street cache with them and rebuilds the list through
     * updateAddresses. Cancelling the progress dialog cancels the task, so the cache is not
     * changed in that case.
     */
    public class LoadAllStreets extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        /**
         * Works like LoadAllDistricts' flag: it lets the request loop run once and stops it early
         * when the task is cancelled.
         */
        private boolean running = true;

        public LoadAllStreets(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) means onPostExecute is skipped, so neither the cache nor the
                    // list changes.
                    LoadAllStreets.this.cancel(true);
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

            // Stays null on any request failure; onPostExecute turns that into an empty body.
            String response = null;
            // loop till stopped
            while (running) {
                try {
                    //                    Request from the server
                    OkHttpClient client = new OkHttpClient();
                    // The same type=json form as the district download, posted to
                    // Urls.DEFAULT_LOAD_ADDRESS.
                    final RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();
                    // the request object, which is a POST request with the url and post parameters
                    final Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ADDRESS)
                            .post(formBody)
                            .build();
                    // A blocking call on the background thread; the full body text is handed to
                    // onPostExecute.
                    Response responses = client.newCall(request).execute();
                    response = responses.body().string();
                    running = false;// stop the thread
                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first, so the progress dialog closes on every outcome that reaches this
            // method.
            progressDialog.dismiss();
            String body;
            try {
                // body is assigned before the log call. For a null result, Log.e throws, and the
                // catch below resets body to an empty string: null becomes "", so nothing is
                // parsed and no toast is shown.
                body = result;
                Log.e("response_all_street", result);
            } catch (Exception e) {
                // a null result ends up here
                Log.e(TAG, e.toString());
                body = "";
            }
            // An empty body ends silently. A body with no "result" array, or with an empty one,
            // shows the hakuna_mitaa toast instead.
            if (!body.isEmpty()) {
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        data.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                Address address = new Address();
                                JSONObject json = jsonArray.getJSONObject(i);

//                                Getting Data from network
                                int street_id = (json.has("street_id") && !json.isNull("street_id")) ? json.getInt("street_id") : 0;
                                // Text fields default to an empty string, and ids default to 0
                                // when the key is absent or null.
                                String street_name = (json.has("street_name") && !json.isNull("street_name")) ? json.getString("street_name") : "";
                                String sub_street_name = (json.has("sub_street_name") && !json.isNull("sub_street_name")) ? json.getString("sub_street_name") : "";

                                int district_id = (json.has("district_id") && !json.isNull("district_id")) ? json.getInt("district_id") : 0;
                                String district_name = (json.has("district_name") && !json.isNull("district_name")) ? json.getString("district_name") : "";
                                int region_id = (json.has("region_id") && !json.isNull("region_id")) ? json.getInt("region_id") : 0;
                                String region_name = (json.has("region_name") && !json.isNull("region_name")) ? json.getString("region_name") : "";

                                // Counts arrive as strings and default to "0", the same form
                                // AddStreet uses when it caches a new street.
                                String no_of_house = (json.has("no_of_houses") && !json.isNull("no_of_houses")) ? json.getString("no_of_houses") : "0";
                                String no_of_dalalis = (json.has("no_of_dalalis") && !json.isNull("no_of_dalalis")) ? json.getString("no_of_dalalis") : "0";
                                String no_of_plots = (json.has("no_of_plots") && !json.isNull("no_of_plots")) ? json.getString("no_of_plots") : "0";

                                address.setStreet_id(street_id);
                                address.setStreet_name(street_name);
                                address.setSub_street_name(sub_street_name);
                                address.setDistrict_id(district_id);
                                address.setDistrict_name(district_name);
                                address.setRegion_id(region_id);
                                address.setRegion_name(region_name);
                                address.setNo_of_house(no_of_house);
                                address.setNo_of_dalalis(no_of_dalalis);
                                address.setNo_of_plots(no_of_plots);

                                // Each parsed street is appended to the activity-wide data list,
                                // which is then saved to the cache as a whole.
                                data.add(address);
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }

                        // If the cache write throws, the failure is ignored. The list is still
                        // rebuilt from whatever the cache then holds, and the success toast still
                        // shows.
                        try {
                            DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                            addressArray.open();
//                            Clear the cache if it is not empty
                            if (addressArray.getNumberOfRows() > 0) {
                                // The old street cache is cleared only when it has rows, so
                                // saveCache then writes into an empty table.
                                addressArray.deleteCache();
                            }
                            addressArray.saveCache(data);
                            addressArray.close();
                        } catch (Exception e) {

                        }
                        // updateAddresses reads the cache that was just written, so it has to come
                        // after saveCache.
                        updateAddresses();
                        Toast.makeText(MainBuckupActivity.this, getString(R.string.succeful), Toast.LENGTH_SHORT).show();
                        // Returning here skips the no-streets toast below, which is reached only
                        // when the array was empty.
                        return;
                    }
                    Toast.makeText(MainBuckupActivity.this, getString(R.string.hakuna_mitaa), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    // Malformed JSON shows the same toast as an empty result, so the user cannot
                    // tell the two cases apart.
                    Toast.makeText(MainBuckupActivity.this, getString(R.string.hakuna_mitaa), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    // Async Task to add a new street on the server
    public class AddStreet extends AsyncTask<Void, Void, String> {
        /**
         * Shown while the upload runs; cancelling it cancels the task, and the result is then not
         * processed.
         */
        private final ProgressDialog progressDialog;
        /**
         * Works like the other tasks' flag: the loop body runs once, and cancellation also stops
         * it.
         */
        private boolean running = true;

        public AddStreet(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    AddStreet.this.cancel(true);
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
        protected String doInBackground(Void... params) {

            // Stays null on any exception, including one thrown while the form is being built, and
            // onPostExecute then does nothing more.
            String response = null;
            // loop till stopped
            while (running) {
                try {
                    //                    Upload to the server
                    OkHttpClient client = new OkHttpClient();
                    // Sends distric_id as text, the capitalised street_name chosen in the dialog,
                    // and the cached user id and token. These fields are read when doInBackground
                    // runs, not when the task object is created.
                    final RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("district_id", Integer.toString(distric_id))
                            .add("street_name", street_name)
                            .add("user_id", new CacheLandLordHouse(MainBuckupActivity.this).getUser_id())
                            .add("token", new CacheLandLordHouse(MainBuckupActivity.this).getToken())
                            .build();
                    // the request object, which is a POST request with the url and post parameters
                    final Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_STREET)
                            .post(formBody)
                            .build();
                    // A blocking POST to Urls.DEFAULT_ADD_STREET; the whole body is read as text.
                    Response responses = client.newCall(request).execute();
                    response = responses.body().string();
                    running = false;// stop the thread
                } catch (Exception e) {
                    running = false;
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Logging a null result throws, and that exception is only printed.
                Log.e("resp_street", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();

            // A null result from a failed request ends here, with only the progress dialog
            // dismissed.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The response must carry "connection". A value of 0 ends without any message,
                    // and any parse error is swallowed by the outer catch.
                    int connection = Integer.parseInt(json.get("connection").toString());
                    if (connection != 0) {
                        // A positive street_exist means the server already has the street, so only
                        // the street_available toast is shown and nothing is cached.
                        int street_exist = Integer.parseInt(json.getString("street_exist"));
                        if (street_exist > 0) {
                            //                    the street already exists
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.street_available), Toast.LENGTH_SHORT);
                            toast.show();

                        } else {
                            // A positive street_id means the server created the street, and its
                            // stored form is read from the first entry of "street_details". A
                            // value of 0 or less shows the try_leter toast.
                            int street_id = Integer.parseInt(json.getString("street_id"));
                            if (street_id > 0) {

                                JSONArray jsonArrayResponse = json.getJSONArray("street_details");
                                JSONObject jsonObjectResponse = jsonArrayResponse.getJSONObject(0);

                                Address obj = new Address();
                                // These numbers arrive as strings and are parsed here. A
                                // non-numeric value throws, and the outer catch then drops the
                                // whole result before anything is cached or shown.
                                int district_id = Integer.parseInt(jsonObjectResponse.getString("district_id"));
                                String district_name = jsonObjectResponse.getString("district_name");
                                int region_id = Integer.parseInt(jsonObjectResponse.getString("region_id"));
                                String region_name = jsonObjectResponse.getString("region_name");
                                int street_id_i = Integer.parseInt(jsonObjectResponse.getString("street_id"));
                                String street_name = jsonObjectResponse.getString("street_name");
                                String sub_street_name = jsonObjectResponse.getString("sub_street_name");

                                obj.setDistrict_id(district_id);
                                obj.setDistrict_name(district_name);
                                obj.setRegion_id(region_id);
                                obj.setRegion_name(region_name);
                                obj.setStreet_id(street_id_i);
                                obj.setStreet_name(street_name);
                                obj.setSub_street_name(sub_street_name);
                                // A new street starts with zero houses and zero dalalis.
                                obj.setNo_of_house("0");
                                obj.setNo_of_dalalis("0");

                                //                            Saving data into cache
                                try {
                                    DatabaseAddress addressArray = new DatabaseAddress(MainBuckupActivity.this);
                                    addressArray.open();
                                    // Cached first, so a later spinner change, which rebuilds the
                                    // list from the cache, still includes the street.
                                    addressArray.addStreet(obj);
                                    addressArray.close();
                                } catch (Exception e) {
                                }
                                // Appended in the same "name (0)" form as the other rows, so the
                                // item click handler strips the count the same way. Once the
                                // adapter has been filtered, ArrayAdapter.add puts the row into
                                // the unfiltered list, which is why the list is filtered again
                                // below.
                                adapter_street.add(obj.getStreet_name() + " (" + 0 + ")");
                                adapter_street.notifyDataSetChanged();
                                linearLayoutAddStreet.setVisibility(View.GONE);
                                // Filtering by the new name brings the added row into view.
                                adapter_street.getFilter().filter(obj.getStreet_name());
                                // Clearing the text fires the TextWatcher, which filters again
                                // with an empty constraint. The list therefore ends up showing
                                // every street, the new one included.
                                editTextFilter.setText("");
                                // The thanks toast follows only a successful creation that was
                                // also added to the list.
                                Toast.makeText(MainBuckupActivity.this.getApplicationContext(), getString(R.string.thanks), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(MainBuckupActivity.this.getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        }
    }
}
