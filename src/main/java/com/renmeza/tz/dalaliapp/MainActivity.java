/*
 * Runs the home screen for a client-only session. It shows a horizontal row of service types, a
 * list of streets with counts for the chosen service and region, and a search box whose
 * suggestions come from those streets. onCreate first sends the user to StartActivity when both
 * cached ids are 0, or to MainOrderActivity when the user id is positive. Choosing a service
 * (onItemClick on radio_service) or a region (onActivityResult with 220) sets mURL,
 * global_service_type and global_region_id, clears data and runs GetHouseForRent, which posts to
 * mURL, fills data and then runs QuickTask to refresh the region's street cache and the
 * suggestions. Picking a street opens an order or listing screen with street, street_id, region
 * and service extras, and a search that matches nothing lets the user add the street through
 * OpenDistrictDialog and AddStreet. onResume registers a local receiver that turns notification
 * broadcasts into a Snackbar, and onPause unregisters it.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mauker.materialsearchview.MaterialSearchView;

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
 * Listens to clicks on its own views, to service and street row taps through
 * CustomMultClickListener, and to navigation drawer items.
 */
public class MainActivity extends AbstractActivity implements View.OnClickListener, CustomMultClickListener, NavigationView.OnNavigationItemSelectedListener {

    LinearLayout linearLayoutAddStreet, footerLayout, layoutBox, layoutRegions;
    Toolbar toolbar;
    RecyclerView recylerView;
    TextView imageViewRecent, textViewNO, textViewRegion;
    TextView textViewUsername;
    ImageView imageViewProfile;
    TextView textViewNotification;
    EditText editTextFilter;
    String TAG;
    Spinner spinner_district;
    ArrayAdapter<String> adapter_street;
    ArrayAdapter<String> adapter_district;
    AdapterAddress adapterAddress;
    ImageView imageViewRefresh;
    String searchTextSubmited;
    private MaterialSearchView searchView;
    String mURL;
    String street_name;
    String district_name;
    /**
     * District id that the add-street dialog looks up by district name when Add is pressed.
     * AddStreet sends it, so it must be set before that task runs.
     */
    int distric_id = 0;
    /**
     * Street rows shown by adapterAddress. onCreate replaces the immutable empty list with an
     * ArrayList, GetHouseForRent appends to it, and service or region changes clear it in place so
     * that the adapter keeps pointing at the same list.
     */
    private List<Address> data = Collections.emptyList();
    /**
     * Last list passed to onItemClick, kept with temp_position so the line1 branch can read the
     * tapped street.
     */
    List<Address> temp_data_address = Collections.emptyList();
    /**
     * Set by the search filter callback: true when the typed text matched at least one suggestion.
     * The image_icon_street click opens the district dialog only while it is false.
     */
    Boolean search_word_found = false;
    int temp_position;
    CacheUserProfile cache;
    /**
     * Passed to OpenDistrictDialog and compared by updateAddresses; it starts as "Nyumba".
     */
    String selectedRadioButtonText = "Nyumba";
    private RecyclerView serviceRecyclerView;
    private List<Services> serviceList = new ArrayList<>();
    private ProgressBar recyclerProgressBar;
    private AdapterServices serviceAdapter;
    /**
     * Title of the current service. It picks the endpoint, the activity opened for a picked
     * street, the count shown in each suggestion, and which row populategroceryList marks as
     * selected.
     */
    String global_service_type;
    /**
     * Default region name, shown in the district dialog and used to query districts.
     * onActivityResult replaces it together with global_region_id.
     */
    String global_region_name = "Dar es Salaam";
    /**
     * Region id posted as region_id by GetHouseForRent and used by QuickTask to decide which
     * cached streets to replace.
     */
    String global_region_id = "2";
    /**
     * Static flag: true once onCreate passes the routing checks, false again in onDestroy.
     */
    public static boolean isAppRunning;
    BroadcastReceiver mBroadcastReceiver;
    RelativeLayout relativeLayout;
    /**
     * The GetHouseForRent that started most recently. onPostExecute of any older task returns
     * early, so a slow response for an earlier service or region cannot append its rows after a
     * newer load has begun.
     */
    private GetHouseForRent latestHouseTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise cache
        cache = new CacheUserProfile(MainActivity.this);

        // Routing on cached ids. Both 0 means there is no session, so StartActivity opens. A
        // positive user id goes to MainOrderActivity. The screen stays only otherwise, for example
        // user_id "0" with client_id "5". Integer.parseInt throws if either cached id is not a
        // number.
        if (Integer.parseInt(cache.getUser_id()) ==0 && Integer.parseInt(cache.getClient_id())==0){
            startActivity(new Intent(MainActivity.this, StartActivity.class));
            finish();
            // Returning here skips setContentView and the initial request for an activity that is
            // already finishing.
            return;
        }
        else if (Integer.parseInt(cache.getUser_id()) >0){
            startActivity(new Intent(MainActivity.this, MainOrderActivity.class));
            finish();
            return;
        }
        // Set only after the redirects, so a launch that leaves at once does not mark the screen
        // as running.
        isAppRunning=true;

        // The log tag is the simple name of this activity.
        TAG = getClass().getSimpleName();

        setContentView(R.layout.activity_nav_layout_main);
        // Initialise toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialise drawer layout and toggle action
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Initialise nav view
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Initialise views of the navigation view header

        View headerLayout = navigationView.getHeaderView(0);
        LinearLayout linearLayoutHeader = (LinearLayout)headerLayout.findViewById(R.id.idHeader);
        textViewUsername = (TextView) headerLayout.findViewById(R.id.idTxtViewUsername);

        recylerView = (RecyclerView) this.findViewById(R.id.recyler_view);
        editTextFilter = (EditText) findViewById(R.id.input_filter);
        imageViewRecent = (TextView) findViewById(R.id.image_view_recent);
        textViewNO = (TextView) findViewById(R.id.text_no);
        linearLayoutAddStreet = (LinearLayout) findViewById(R.id.linear_add_street);
        layoutBox = (LinearLayout) findViewById(R.id.input_box);
        layoutRegions = (LinearLayout) findViewById(R.id.regions);
        textViewRegion = (TextView) findViewById(R.id.txtv_region);
        footerLayout=(LinearLayout) findViewById(R.id.idSignUp);
        textViewNotification=(TextView) findViewById(R.id.idNotification);
        imageViewRefresh = (ImageView) findViewById(R.id.action_refresh);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        relativeLayout=(RelativeLayout)findViewById(R.id.activity_main);
        recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Set on click listeners
        layoutRegions.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        textViewNotification.setOnClickListener(this);
        layoutBox.setOnClickListener(this);
        linearLayoutHeader.setOnClickListener(this);

        // Initialise horizontal services recycler view
        serviceRecyclerView =(RecyclerView)findViewById(R.id.idRecyclerViewHorizontalList);
        serviceAdapter = new AdapterServices(serviceList, getApplicationContext());

        // Horizontal linear layout manager configuration
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        serviceRecyclerView.setLayoutManager(linearLayoutManager);
        // Registers this activity with the service adapter, so taps on a service row arrive in
        // onItemClick with the radio_service id.
        serviceAdapter.CustomRadioButton(MainActivity.this);
        serviceRecyclerView.setAdapter(serviceAdapter);


        // Fresh mutable lists. The adapter below holds the same data list, so later clear() and
        // add() on data show up once the adapter is notified.
        temp_data_address = new ArrayList<Address>();
        data = new ArrayList<Address>();
        adapterAddress = new AdapterAddress(this, data);
        recylerView.setAdapter(adapterAddress);
        recylerView.setLayoutManager(new LinearLayoutManager(this));
        recylerView.setItemAnimator(new DefaultItemAnimator());
        // Initial endpoint and service title agree with each other, so the first load lists
        // streets for the service named here.
        mURL = Urls.GET_HOUSE_FOR_RENT;
        global_service_type="Nyumba ya Kupanga";

        // The add-street strip reacts only when the search has text. The filter callback makes it
        // visible only when no suggestion matched.
        linearLayoutAddStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchView.getCurrentQuery().length() > 0){
                    OpenDistrictDialog(selectedRadioButtonText);
                }
            }
        });

        // Load the streets for the default service
        if (new ConnectionDetector(MainActivity.this).isInternetConnected()) {
            try {
                new GetHouseForRent(MainActivity.this).execute();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();

        // The cached phone number is shown with a leading "+".
        textViewUsername.setText("+"+cache.getPhonenumber());
        // Search view item click listener
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Strip the trailing count from the suggestion
                String selectedInputText = searchView.getSuggestionAtPosition(position).replaceAll(" [^ ]+$","");
                // Stays 0 if the database lookup throws, since the exception is swallowed; the
                // street name is still passed on.
                int my_street_id = 0;
                try {
                    DatabaseAddress databaseAddress = new DatabaseAddress(MainActivity.this);
                    databaseAddress.open();
                    my_street_id = databaseAddress.getStreetID(selectedInputText);
                    databaseAddress.close();
                }catch (Exception e){

                }

                // Every branch passes the same four extras; only the target activity differs by
                // service. A service title matching none of the four opens nothing.
                if (global_service_type.equals("Nyumba ya Kupanga")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", selectedInputText);
                    intentBundle.putString("street_id", Integer.toString(my_street_id));
                    intentBundle.putString("region", my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, AddHouseOrderActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                else if (global_service_type.equals("Nyumba ya Kununua")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", selectedInputText);
                    intentBundle.putString("street_id", Integer.toString(my_street_id));
                    intentBundle.putString("region", my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, AddHouseOrderActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                else if (global_service_type.equals("Dalali")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", selectedInputText);
                    intentBundle.putString("street_id", Integer.toString(my_street_id));
                    intentBundle.putString("region",my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, ListofDalaliActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                else if (global_service_type.equals("Kiwanja")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", selectedInputText);
                    intentBundle.putString("street_id", Integer.toString(my_street_id));
                    intentBundle.putString("region",my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, AddPlotOrderActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                // The search closes after any pick, including one where no branch started an
                // activity.
                searchView.closeSearch();
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit handling to the search view itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                try {
                    // Trailing whitespace is stripped first, so "Main " filters like "Main". The
                    // adapter filter runs asynchronously and reports the match count through
                    // onFilterComplete.
                    searchView.getAdapter().getFilter().filter(newText.replaceAll("\\s+$",""), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // A match hides the add-street strip. No match shows it with the typed
                            // text and stores the trimmed text in searchTextSubmited for
                            // OpenDistrictDialog.
                            if (count > 0){
                                linearLayoutAddStreet.setVisibility(View.GONE);
                                search_word_found = true;
                                Log.e("search_word_found","found");
                            }else {
                                // No match: offer to add the street
                                search_word_found = false;
                                linearLayoutAddStreet.setVisibility(View.VISIBLE);
                                textViewNO.setText(newText);
                                searchTextSubmited = newText.replaceAll("\\s+$","");
                                Log.e("search_word_found","not found");
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });

    }

    // Populate the list of service types
        private void populategroceryList() {

        // The list is rebuilt on every resume, with the service in use shown as selected.
        serviceList.clear();

        // Three rows in a fixed order. setSelected marks the one whose title equals
        // global_service_type, or none if the current title is another value.
        Services service_apartment = new Services();
            service_apartment.setService_title("Nyumba ya Kupanga");
            service_apartment.setSelected(global_service_type.equals("Nyumba ya Kupanga"));

        Services service_boda_boda = new Services();
            service_boda_boda.setService_title("Nyumba ya Kununua");
            service_boda_boda.setSelected(global_service_type.equals("Nyumba ya Kununua"));

            Services service_bajaji = new Services();
            service_bajaji.setService_title("Kiwanja");
            service_bajaji.setSelected(global_service_type.equals("Kiwanja"));

        serviceList.add(service_apartment);
        serviceList.add(service_boda_boda);
        serviceList.add(service_bajaji);


        // The adapter holds serviceList itself, so it must be notified after the clear and the
        // adds.
        serviceAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a dialog for adding searchTextSubmited as a new street in one district of
     * global_region_name. The spinner lists district names from the local database. Choosing one
     * stores district_name and the capitalised street_name, and Add resolves the district id and
     * runs AddStreet.
     */
    private void OpenDistrictDialog(final String service) {
        final Dialog dialog = new Dialog(this);
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_district, null);

        spinner_district = (Spinner) view.findViewById(R.id.spinner_district);
        TextView textviewCancel = (TextView) view.findViewById(R.id.text_view_cancel);
        TextView textViewAdd = (TextView) view.findViewById(R.id.text_view_add);
        final TextView textViewAddress = (TextView) view.findViewById(R.id.text_view_address);
        TextView textViewStreet = (TextView) view.findViewById(R.id.text_view_selected_street);
        // Upper-cases only the first character, so "main road" shows as "Main road". It needs a
        // non-empty searchTextSubmited, since substring(0, 1) throws on an empty string.
        textViewStreet.setText(searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1));
        DatabaseAddress databaseAddress;
        try {
            databaseAddress = new DatabaseAddress(MainActivity.this);
            databaseAddress.open();
            Log.e(TAG, " Pass this region" + global_region_name);
            // Districts come from the local database by region name. The spinner array keeps the
            // order the database returns them in.
            List<Address> addresses = databaseAddress.getDistricts(global_region_name);
            String[] streete_array = new String[addresses.size()];
            for (int i = 0; i < addresses.size(); i++) {
                streete_array[i] = addresses.get(i).getDistrict_name();
            }
            adapter_district = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, streete_array);
            adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter_district.notifyDataSetChanged();
            databaseAddress.close();
        } catch (Exception e) {

        }
        spinner_district.setAdapter(adapter_district);
        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection, so district_name and street_name
                // are filled as soon as the dialog shows with at least one district. For example
                // "main road" in "Ilala" shows "Main road, Ilala, Dar es Salaam".
                district_name = parent.getSelectedItem().toString();
                street_name = searchTextSubmited.substring(0, 1).toUpperCase() + searchTextSubmited.substring(1);
                textViewAddress.setText(street_name + ", " + district_name + ", " + global_region_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(MainActivity.this).isInternetConnected()) {
                    try {
                        DatabaseAddress databaseAddress = new DatabaseAddress(MainActivity.this);
                        databaseAddress.open();
                        // The district is found by the name chosen in the spinner. If the lookup
                        // throws, distric_id keeps its previous value.
                        distric_id = databaseAddress.getDistrictIDFromDistrictTable(district_name);
                        databaseAddress.close();
                    } catch (Exception e) {

                    }
                    // AddStreet reads the distric_id and street_name fields, so they must be set
                    // before it runs. The dialog closes at once while the task shows its own
                    // progress dialog.
                    new AddStreet(MainActivity.this).execute();
                    dialog.dismiss();
                } else Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();

            }
        });

        textviewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The no-title feature must be requested before setContentView. The window is then widened
        // to full width and wrapped to its content height.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id for the views registered with this listener. idHeader opens
        // UserProfilepActivity whatever the cached user id is.
        switch (v.getId()) {
            case R.id.image_icon_street:
                // Offers to add a street only when the last search matched nothing and the filter
                // box has text.
                if (search_word_found == false) {
                    if (editTextFilter.getText().toString().length() > 0) {
                        OpenDistrictDialog(selectedRadioButtonText);
                    }
                }
                break;
            case R.id.logout:
                confirmationDialog();
                break;
            case R.id.regions:
                // Request code 220 comes back to onActivityResult with the chosen region name in
                // the "result" extra.
                startActivityForResult(new Intent(MainActivity.this, SearchRegionsActivity.class),220);
                break;
            case R.id.idHeader:
                CacheUserProfile cacheUserProfile = new CacheUserProfile(MainActivity.this);
                if (Integer.parseInt(cacheUserProfile.getUser_id()) > 0){
                    startActivity(new Intent(MainActivity.this, UserProfilepActivity.class));
                }else {
                    startActivity(new Intent(MainActivity.this, UserProfilepActivity.class));
                }
                break;
            case R.id.idNotification:
                startActivity(new Intent(MainActivity.this, MyMainOrderActivity.class));
                break;

            case R.id.input_box:
                searchView.openSearch();
                break;
            case R.id.idSignUp:
                startActivity(new Intent(MainActivity.this, LoginActivity.class));

                break;


        }
    }

    /**
     * Shared callback for both adapters. A service row passes its service list, and a street row
     * passes the street list. The arguments are kept in temp fields, and then the tapped view's id
     * decides what happens.
     */
    @Override
    public void onItemClick(View v, int position, List<Services> list, List<Address> data) {
            temp_data_address = data;
            temp_position = position;
        switch (v.getId()) {
            case R.id.radio_service:
                // The shared list is cleared before the reload, so the previous service's rows
                // disappear at once; GetHouseForRent appends the new ones.
                this.data.clear();
                adapterAddress.notifyDataSetChanged();
                if (list.get(temp_position).getService_title().equals("Nyumba ya Kupanga")) {
                    mURL = Urls.GET_HOUSE_FOR_RENT;
                    global_service_type = "Nyumba ya Kupanga";
                } else if (list.get(temp_position).getService_title().equals("Nyumba ya Kununua")) {
                    mURL = Urls.GET_HOUSE_FOR_SELL;
                    global_service_type = "Nyumba ya Kununua";
                } else if (list.get(temp_position).getService_title().equals("Kiwanja")) {
                    mURL = Urls.GET_PLOT_FOR_SELL;
                    global_service_type = "Kiwanja";
                }
                else return;


                if (new ConnectionDetector(MainActivity.this).isInternetConnected()) {
                    try {
                        new GetHouseForRent(MainActivity.this).execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;

            // A street row tap: the row's name and id from temp_data_address, with the current
            // region text and service, go to the activity chosen by service.
            case R.id.line1:
                if (global_service_type.equals("Nyumba ya Kupanga")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", temp_data_address.get(temp_position).getStreet_name());
                    intentBundle.putString("street_id", Integer.toString(temp_data_address.get(temp_position).getStreet_id()));
                    intentBundle.putString("region", my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, AddHouseOrderActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                else if (global_service_type.equals("Nyumba ya Kununua")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", temp_data_address.get(temp_position).getStreet_name());
                    intentBundle.putString("street_id", Integer.toString(temp_data_address.get(temp_position).getStreet_id()));
                    intentBundle.putString("region", my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, AddHouseOrderActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                else if (global_service_type.equals("Dalali")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", temp_data_address.get(temp_position).getStreet_name());
                    intentBundle.putString("street_id", Integer.toString(temp_data_address.get(temp_position).getStreet_id()));
                    intentBundle.putString("region",my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, ListofDalaliActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                else if (global_service_type.equals("Kiwanja")){
                    String my_region  = textViewRegion.getText().toString();
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("street", temp_data_address.get(temp_position).getStreet_name());
                    intentBundle.putString("street_id", Integer.toString(temp_data_address.get(temp_position).getStreet_id()));
                    intentBundle.putString("region",my_region);
                    intentBundle.putString("service", global_service_type);
                    Intent mainIntent = new Intent(MainActivity.this, AddPlotOrderActivity.class);
                    mainIntent.putExtras(intentBundle);
                    startActivity(mainIntent);
                }
                break;
        }
    }

    @Override
    public void onItemLongClick(View v, int position, List<Services> list, List<Address> data) {
    }

    /**
     * Case-insensitive match on the street name or the house count text. Query "MA" matches "Main
     * Road", and query "3" matches a count of "13". It returns a new list and leaves the input
     * list as it was.
     */
    private static List<Address> filter(List<Address> address, String query) {

        query = query.toLowerCase();
        final List<Address> filteredModelList = new ArrayList<>();
        for (Address model : address) {
            final String text = model.getStreet_name().toLowerCase();
            final String text1 = String.valueOf(model.getNo_of_house());
            if (text.contains(query) || text1.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Both branches start the same load with whatever mURL is current. Any other value of
     * selectedRadioButtonText does nothing.
     */
    private void updateAddresses() {
        if (selectedRadioButtonText.equals("Nyumba")) {
            if (new ConnectionDetector(MainActivity.this).isInternetConnected()) {
                try {
                    new GetHouseForRent(MainActivity.this).execute();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else if (selectedRadioButtonText.equals("Kiwanja")) {
            if (new ConnectionDetector(MainActivity.this).isInternetConnected()) {
                try {
                    new GetHouseForRent(MainActivity.this).execute();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads streets for the current service and region. It posts type=json and region_id to mURL,
     * turns each element of the "result" array into an Address appended to data, rebinds the list,
     * and then starts QuickTask. Loading progress is shown with recyclerProgressBar instead of the
     * list.
     */
    public class GetHouseForRent extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        /**
         * Guards the request loop. Both the success and failure paths clear it, and onCancelled
         * clears it too.
         */
        private boolean running = true;

        public GetHouseForRent(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    GetHouseForRent.this.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the task started last is the
            // one recorded here.
            latestHouseTask = this;
            recyclerProgressBar.setVisibility(View.VISIBLE);
            recylerView.setVisibility(View.INVISIBLE);
        }


        @Override
        protected String doInBackground(Void... voids) {
            // "Nil" is returned when the request throws. JSONObject then fails to parse it, and
            // the catch in onPostExecute just hides the progress bar.
            String response = "Nil";
            // Every path in the body sets running to false, so the request is made at most once.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("region_id", global_region_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(mURL)
                            .post(requestBody)
                            .build();
                    Response responses = client.newCall(request).execute();
                    response = responses.body().string();
                    running = false;

                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Stale responses are dropped without touching data or the views, and the progress bar
            // is left to the newer task.
            if (this != latestHouseTask) return;
            try {
                Log.e("response_all_street", response);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray array = jsonObject.getJSONArray("result");
                // Parse the streets into the address list
                if (array != null && array.length() > 0) {
                    for (int count = 0; count < array.length(); count++) {
                        try {
                        JSONObject jsonObject1 = array.getJSONObject(count);
                        Address address = new Address();
                        // Each field falls back when it is absent or JSON null: ids to 0, names
                        // and the house count to "", and the dalali and plot counts to "0".
                        int district_id = jsonObject1.has("district_id") && !jsonObject1.isNull("district_id") ? jsonObject1.getInt("district_id") : 0;
                        String district_name = jsonObject1.has("district_name") && !jsonObject1.isNull("district_name") ? jsonObject1.getString("district_name") : "";
                        int region_id = jsonObject1.has("region_id") && !jsonObject1.isNull("region_id") ? jsonObject1.getInt("region_id") : 0;
                        String region_name = jsonObject1.has("region_name") && !jsonObject1.isNull("region_name") ? jsonObject1.getString("region_name") : "";
                        int street_id = jsonObject1.has("street_id") && !jsonObject1.isNull("street_id") ? jsonObject1.getInt("street_id") : 0;
                        String street_name = jsonObject1.has("street_name") && !jsonObject1.isNull("street_name") ? jsonObject1.getString("street_name") : "";
                        String sub_street_name = jsonObject1.has("sub_street_name") && !jsonObject1.isNull("sub_street_name") ? jsonObject1.getString("sub_street_name") : "";
                        String no_of_house = jsonObject1.has("no_of_houses") && !jsonObject1.isNull("no_of_houses") ? jsonObject1.getString("no_of_houses") : "";
                        String no_of_dalalis = jsonObject1.has("no_of_dalalis") && !jsonObject1.isNull("no_of_dalalis") ? jsonObject1.getString("no_of_dalalis") : "0";
                        String no_of_plots = jsonObject1.has("no_of_plots") && !jsonObject1.isNull("no_of_plots") ? jsonObject1.getString("no_of_plots"): "0";

                            address.setStreet_id(street_id);
                            address.setStreet_name(street_name);
                            address.setSub_street_name(sub_street_name);
                            address.setNo_of_house(no_of_house);
                            address.setNo_of_dalalis(no_of_dalalis);
                            address.setNo_of_plots(no_of_plots);
                            address.setDistrict_id(district_id);
                            address.setDistrict_name(district_name);
                            address.setRegion_id(region_id);
                            address.setRegion_name(region_name);
                            address.setService(global_service_type);
                            // Rows are appended to the shared list, each tagged with the service
                            // that was current when the response arrived.
                            data.add(address);

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }

                    }
                    recyclerProgressBar.setVisibility(View.INVISIBLE);
                    recylerView.setVisibility(View.VISIBLE);

                    // A new adapter over the same data, now with this activity as click listener.
                    // The adapter from onCreate had none, so street rows respond to taps only
                    // after a load that returned rows.
                    adapterAddress = new AdapterAddress(MainActivity.this, data);
                    adapterAddress.CustomMultClickListener(MainActivity.this);
                    recylerView.setAdapter(adapterAddress);
                    recylerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    recylerView.setItemAnimator(new DefaultItemAnimator());

                    // Started only when the result had at least one row, so an empty result leaves
                    // the previous cache and suggestions in place.
                    new QuickTask(MainActivity.this).execute();

                    } else {
                    // Empty result: the list is shown again, now empty, since data was cleared
                    // before the load.
                    recyclerProgressBar.setVisibility(View.INVISIBLE);
                    recylerView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                recyclerProgressBar.setVisibility(View.INVISIBLE);
                recylerView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Handles two request codes: 42 carries speech recognition results, and 220 carries the region
     * picked in SearchRegionsActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42 && resultCode == RESULT_OK) {
            // The first recognised phrase becomes the search query without being submitted. Empty
            // or missing results change nothing.
            final ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (texts != null && texts.size() > 0) {
                final String text = texts.get(0);
                if (!TextUtils.isEmpty(text)) {
                    searchView.setQuery(text, false);
                }
            }
            return;
        }else if (requestCode == 220){
            if (resultCode == RESULT_OK) {
                // The "result" extra is the region name. It is shown, stored and then used to look
                // up the region id.
                String result=data.getStringExtra("result");
                textViewRegion.setText(result);
                global_region_name = result;
                try{
                    DatabaseAddress databaseAddress= new DatabaseAddress(MainActivity.this);
                    databaseAddress.open();
                    // The region id is looked up only when the district table has rows; otherwise
                    // global_region_id keeps its previous value, for example still "2".
                    if (databaseAddress.getNumberOfRowsDistrict()>0){
                        global_region_id = Integer.toString(databaseAddress.getRegionID(result));
                    }
                    databaseAddress.close();
                }catch (Exception e){
                    Log.e(TAG, e.toString());
                }
                // As with a service change, the list is cleared and reloaded for the current
                // service in the new region.
                this.data.clear();
                adapterAddress.notifyDataSetChanged();
                if (global_service_type.equals("Nyumba ya Kupanga")) {
                    mURL = Urls.GET_HOUSE_FOR_RENT;
                } else if (global_service_type.equals("Nyumba ya Kununua")) {
                    mURL = Urls.GET_HOUSE_FOR_SELL;
                } else if (global_service_type.equals("Kiwanja")) {
                    mURL = Urls.GET_PLOT_FOR_SELL;
                }
                else return;


                if (new ConnectionDetector(MainActivity.this).isInternetConnected()) {
                    try {
                        new GetHouseForRent(MainActivity.this).execute();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Request codes other than 42 and 220 go to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item opens its screen. nav_logout asks for confirmation first, and
        // nav_my_post and nav_manage do nothing.
        if (id== R.id.nav_order){
            startActivity(new Intent(MainActivity.this, MyMainOrderActivity.class));
        }else if (id==R.id.nav_help){
            startActivity(new Intent(MainActivity.this, HelpActivity.class));
        }else if (id==R.id.nav_my_post || id== R.id.nav_manage){
            // No action for these items
        }else if(id==R.id.nav_post){
            startActivity(new Intent(MainActivity.this,MainOrderActivity.class));
        }else if(id==R.id.nav_logout){
            confirmationDialog();
        }

        // The drawer closes after any item, and returning true shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        // The add-street strip is hidden after every back press, including one that finishes the
        // activity.
        linearLayoutAddStreet.setVisibility(View.GONE);
    }

    /**
     * Asks before logging out: No just closes the dialog, and Yes calls Logout.
     */
    private void confirmationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle(getString(R.string.logout_confirmation));
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Logout();

            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }
    /**
     * Resets the cached ids to "0", so onCreate's routing sends the next launch to StartActivity.
     * Clearing the profile fields drops the shown username and phone number.
     */
    private void Logout(){
        cache.setUser_id("0");
        cache.setClient_id("0");
        cache.setImg_local("0");
        cache.setImage_id("0");
        cache.setUsername("");
        cache.setHouse_address("");
        cache.setPhonenumber("");
        Intent intent = new Intent(MainActivity.this, StartActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from StartActivity
        // cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }



//----------------------------------Cache Street Name from Server to Autocomplete in SearchView---------------------
    public class QuickTask extends AsyncTask<Void, Void, String> {

        private final ProgressDialog progressDialog;
        private boolean running = true;
        /**
         * Snapshot of data taken in onPreExecute on the UI thread, together with the service type
         * and region id. A later clear or reload of the activity's fields does not change what
         * this run saves.
         */
        private List<Address> rows;
        private String serviceType;
        private String regionId;

        public QuickTask(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    QuickTask.this.cancel(true);
                }
            });

        }

        @Override
        protected void onCancelled() {
            running = false;


        }

        @Override
        protected void onPreExecute() {
            // Copies the list, so the caching and suggestion building below work on a fixed set of
            // rows.
            rows = new ArrayList<Address>(data);
            serviceType = global_service_type;
            regionId = global_region_id;
        }


        @Override
        protected String doInBackground(Void... voids) {
            // As in the other tasks, the body runs at most once because both paths clear running.
            while (running) {
                try {
                    DatabaseAddress databaseAddress;
                    try {
                        databaseAddress = new DatabaseAddress(MainActivity.this);
                        databaseAddress.open();
                        // The cached streets of this region are replaced with the rows just
                        // loaded; the other regions' streets stay.
                        if (databaseAddress.getNumberOfRows() > 0) databaseAddress.deleteCache(regionId);
                        // Database errors are swallowed, and the suggestions are still rebuilt
                        // from the rows.
                        databaseAddress.saveCache(rows);
                        databaseAddress.close();
                    } catch (Exception e) {

                    }

                    // Builds one "Street (count)" string per row. Under "Kiwanja" the plot count
                    // is used, and otherwise the house count. Street "Main Road" with 12 plots
                    // gives "Main Road (12)". The search item click strips this trailing count off
                    // again.
                    final String[] items = new String[rows.size()];

                    for (int count = 0; count < rows.size(); count++) {
                        String s = rows.get(count).getStreet_name();
                        if (serviceType.equals("Nyumba ya Kupanga")) s += " (" + rows.get(count).getNo_of_house() + ")";
                        else if (serviceType.equals("Nyumba ya Kununua")) s += " (" + rows.get(count).getNo_of_house() + ")";
                        else if (serviceType.equals("Kiwanja")) s += " (" + rows.get(count).getNo_of_plots() + ")";
                        else
                        s += " (" + rows.get(count).getNo_of_house() + ")";
                        items[count] = s;
                    }
                    // clearAll before addSuggestions replaces the whole suggestion set with the
                    // current service and region's streets.
                    searchView.clearAll();
                    searchView.addSuggestions(items);

                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            // Nothing is returned, and onPostExecute adds no work of its own.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Loads the image at the given URI through Picasso into the view as a 50 by 50 centre-cropped
     * circle. The landlord profile image is shown while loading and on error. It returns the same
     * view it was given.
     */
    private ImageView setImage(ImageView view, String address) {
        Picasso.with(view.getContext())
                .load(Uri.parse(address))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(view);
        return view;
    }

    @Override
    protected void onResume() {
        // Each resume rebuilds the service row and registers a new receiver; onPause unregisters
        // it, so only one is registered while the screen is in front.
        super.onResume();

        // Initialise service types
        populategroceryList();

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent mIntent) {
                final Intent outerIntent = mIntent;
                // Only the "pust_notification" action is handled, the same action the receiver is
                // registered for.
                if (mIntent.getAction().equals("pust_notification")) {
                    Gson gson = new Gson();
                    String strObj = mIntent.getStringExtra("object");
                    // The same JSON is parsed as both a house and a plot; the "service" extra
                    // later decides which one is passed on.
                    final HouseInformation info = gson.fromJson(strObj, HouseInformation.class);
                    final PlotInformation info_plot = gson.fromJson(strObj, PlotInformation.class);
                    final Snackbar snackbar = Snackbar.make(relativeLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.near_white));

                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                    // The Snackbar's own text is hidden. A custom layout is inserted at index 0
                    // with the padding removed, so it fills the bar.
                    TextView tv = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
                    tv.setVisibility(View.INVISIBLE);
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View snackView = mInflater.inflate(R.layout.my_snackbar, null);
                    ImageView image = (ImageView) snackView.findViewById(R.id.image);
                    final TextView next = (TextView) snackView.findViewById(R.id.next);
                    String img_url_id = mIntent.getStringExtra("image-url");
                    // The image is loaded only when an "image-url" extra is present, so the image
                    // view shows its layout default otherwise.
                    if (img_url_id != null) setImage(image, img_url_id);
                    TextView textViewtext = (TextView) snackView.findViewById(R.id.text);
                    textViewtext.setText(mIntent.getStringExtra("message"));
                    textViewtext.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                    // Resolve the activity to open from the notification
                    Class myClass = null;
                            // "activity_type" is a class name resolved in the app package, for
                            // example "HelpActivity" gives the package name followed by
                            // ".HelpActivity". myClass stays null only when Class.forName fails; a
                            // failure in newInstance after that keeps the class it found.
                            String myStrClass=mIntent.getStringExtra("activity_type");
                            try {
                                myClass = Class.forName(getPackageName()+"."+myStrClass);
                                Activity myActivity = (Activity) myClass.newInstance();
                                Log.e("myActivity", myClass.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    final Class finalMyClass = myClass;
                    // A broadcast without a "service" extra is logged as "null".
                    Log.e("service", String.valueOf(mIntent.getStringExtra("service")));

                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a resolved class, the next button only dismisses the
                            // Snackbar.
                            if (finalMyClass == null) {
                                snackbar.dismiss();
                                return;
                            }
                            Intent intent = new Intent(MainActivity.this, finalMyClass);
                            // Service "Kiwanja" passes the plot object. Any other value, including
                            // a missing extra, passes the house object.
                            if ("Kiwanja".equals(outerIntent.getStringExtra("service"))) intent.putExtra("object", info_plot);
                            else intent.putExtra("object", info);
                            startActivity(intent);
                            snackbar.dismiss();
                        }
                    });

                    // LENGTH_INDEFINITE keeps the bar visible until the next button dismisses it.
                    layout.setPadding(0, 0, 0, 0);
                    layout.addView(snackView, 0);
                    snackbar.show();
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume, so notifications are not shown while the screen
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag that onCreate set after its routing checks.
        isAppRunning = false;
    }

//--------------------------------------------------  Add Street From Client If Does'nt Exist In Server

    public class AddStreet extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public AddStreet(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AddStreet.this.cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up during the request, and cancelling it cancels the task.
            progressDialog.show();

        }


        @Override
        protected void onCancelled() {
            running = false;


        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null if the request throws; onPostExecute then only closes the progress
            // dialog.
            String response = null;
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Sends the district id and street name set by the dialog, together with the
                    // cached user id, client id and token.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("district_id", Integer.toString(distric_id))
                            .add("street_name", street_name)
                            .add("user_id", new CacheUserProfile(MainActivity.this).getUser_id())
                            .add("client_id", new CacheUserProfile(MainActivity.this).getClient_id())
                            .add("token", new CacheUserProfile(MainActivity.this).getToken())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_STREET)
                            .post(requestBody)
                            .build();
                    Response responses = client.newCall(request).execute();
                    response = responses.body().string();
                    running = false;

                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The log call sits in a try because s may be null when the request failed.
                Log.e("resp_street", s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // With connection 0 nothing else happens. Otherwise street_exist above 0 shows
                    // the "street available" toast, a positive street_id adds the new street, and
                    // anything else shows the "try later" toast.
                    int connection_status = Integer.parseInt(jsonObject.get("connection").toString());
                    if (connection_status != 0) {
                        if (Integer.parseInt(jsonObject.getString("street_exist")) > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.street_available), Toast.LENGTH_SHORT).show();
                        } else {
                            if (Integer.parseInt(jsonObject.getString("street_id")) > 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("street_details");
                                // Only the first element of street_details is read, and every
                                // field is read as a string, with the ids parsed to ints.
                                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                                Address address = new Address();
                                address.setDistrict_id(Integer.parseInt(jsonObject2.getString("district_id")));
                                address.setDistrict_name(jsonObject2.getString("district_name"));
                                address.setRegion_id(Integer.parseInt(jsonObject2.getString("region_id")));
                                address.setRegion_name(jsonObject2.getString("region_name"));
                                address.setStreet_id(Integer.parseInt(jsonObject2.getString("street_id")));
                                address.setStreet_name(jsonObject2.getString("street_name"));
                                address.setSub_street_name(jsonObject2.getString("sub_street_name"));
                                // A new street starts with zero counts, and the suggestion below
                                // uses " (0)" in the same "Street (count)" form QuickTask builds,
                                // so the click handler strips it the same way.
                                address.setNo_of_house("0");
                                address.setNo_of_dalalis("0");
                                address.setNo_of_plots("0");


                                try {
                                    DatabaseAddress databaseAddress = new DatabaseAddress(MainActivity.this);
                                    databaseAddress.open();
                                    // The street is also added to the local database, so the
                                    // district and street lookups made by name can find it.
                                    // Database errors are swallowed.
                                    databaseAddress.addStreet(address);
                                    databaseAddress.close();
                                } catch (Exception e) {

                                }
                                Log.e(TAG, " Update: " + address.getStreet_name());
                                searchView.addSuggestion(address.getStreet_name() + " (0)");
                                // Puts the new street's name into the search without submitting.
                                // The add-street strip is hidden because the street now exists.
                                searchView.setQuery(address.getStreet_name(), false);
                                linearLayoutAddStreet.setVisibility(View.GONE);

                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        }


    }

}
