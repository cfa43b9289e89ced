/*
 * Lets the user pick a region, browse and filter its streets from the local address database, then
 * open a details screen for a chosen street or send a new street to the server. onCreate wires the
 * spinners, list, filter box and radio group. Each region selection rebuilds adapter_street, which
 * both the filter watcher and the AddStreet task read. When the filter matches nothing, the
 * trimmed text is kept in searchTextSubmited and the street icon becomes a send button. Tapping it
 * opens the district dialog, which sets district_name, street_name and distric_id before AddStreet
 * posts them; a successful reply is saved locally and added to the list.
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLocationActivity extends AbstractActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{

    Spinner spinner_regions,spinner_district,spinner_service;
    EditText editTextFilter;
    /**
     * searchTextSubmited holds the trimmed filter text from the most recent zero-match filter;
     * street_name is that text with its first letter upper-cased, set when a district is chosen in
     * the dialog.
     */
    String selectedRadioButtonText,searchTextSubmited,district_name,street_name;
    ListView listView;
    ArrayAdapter<String> adapter_street,adapter_district;
    TextView textViewNO;
    /**
     * Stays null until the first filter pass completes, and is then true or false depending on
     * whether that pass matched anything.
     */
    Boolean search_word_found;
    LinearLayout linearLayoutAddStreet,linearLayoutAddItem;
    ImageView imageViewStreetIcon,imageViewProfile;
    RadioGroup radioGroup;
    RadioButton selectedRadioButton;
    /**
     * Stays 0 until the dialog's add button looks up the chosen district, and is sent to the
     * server as it stands.
     */
    int distric_id=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0,0);

        try {
            getSupportActionBar().setTitle(getString(R.string.add_service));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.list);
        editTextFilter = (EditText) findViewById(R.id.input_filter);
        linearLayoutAddItem = (LinearLayout) findViewById(R.id.add_item);
        imageViewProfile = (ImageView) findViewById(R.id.ivProfile);
        // Keeps the soft keyboard hidden when the screen opens, so the filter box does not grab
        // input at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        textViewNO = (TextView) findViewById(R.id.text_no);
        linearLayoutAddStreet = (LinearLayout) findViewById(R.id.linear_add_street);
        radioGroup = (RadioGroup) findViewById(R.id.fancy_radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        // Seeds selectedRadioButtonText from the button checked in the layout, so list taps work
        // before the user touches the group; onCheckedChanged keeps it current afterwards.
        selectedRadioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        selectedRadioButtonText = selectedRadioButton.getText().toString();
        Log.e("selectedRadioButtonText",selectedRadioButtonText);
        imageViewStreetIcon = (ImageView) findViewById(R.id.image_icon_street);
        imageViewStreetIcon.setOnClickListener(this);

        //spinner service
        spinner_service = (Spinner) findViewById(R.id.spinner_service);
        ArrayAdapter<CharSequence> adapter_service = ArrayAdapter.createFromResource(this,R.array.list_of_service, R.layout.spinner_item_white);
        adapter_service.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_service.setAdapter(adapter_service);

        //spinner for regions
        spinner_regions = (Spinner) findViewById(R.id.spinner_regions);

        ArrayAdapter<CharSequence> adapter_regions = ArrayAdapter.createFromResource(this,R.array.regions, R.layout.spinner_item_white);
        adapter_regions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_regions.setAdapter(adapter_regions);

        //listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // The region comes from the spinner and the street name from the tapped row, which
                // is filtered text, so the name is looked up rather than using the position.
                String region_name = spinner_regions.getSelectedItem().toString();
                String street_name = (String) listView.getItemAtPosition(position);

                // The street id is resolved by name from the local database and stays 0 if the
                // lookup throws.
                int street_id = 0;
                try{
                    DatabaseAddress databaseAddress = new DatabaseAddress(AddLocationActivity.this);
                    databaseAddress.open();
                    street_id = databaseAddress.getStreetID(street_name);

                    databaseAddress.close();
                }catch (Exception e){
                    Log.e("TAG",e.toString());
                }

                // Every value, the id included, travels as a string extra.
                Bundle bundle = new Bundle();
                bundle.putString("street",street_name);
                bundle.putString("street_id",Integer.toString(street_id));
                bundle.putString("region",region_name);

                // The branch is chosen by the visible label of the checked radio button: only
                // "Nyumba" and "Kiwanja" open a screen, and any other label makes the tap do
                // nothing.
                if(selectedRadioButtonText.equals("Nyumba")){
                    Intent intent = new Intent(AddLocationActivity.this, AddHouseDetails.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(selectedRadioButtonText.equals("Kiwanja")){
                    Intent intent = new Intent(AddLocationActivity.this, AddPlotActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        // Add Text Change Listener to EditText
        editTextFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,int start, int before,int count) {
                // If adapter_street has not been built yet, the filter call throws and is caught
                // here, so typing has no effect.
                try {
                    //search for results
                    adapter_street.getFilter().filter(s.toString().replaceAll("\\s+$", ""), new Filter.FilterListener() {
                        public void onFilterComplete(int count) {

                            // A match keeps the icon as a search glass and hides the add row. No
                            // match switches it to a send icon, shows the add row and records the
                            // query, which arms the icon's and the row's click handlers.
                            if (count > 0){
                                search_word_found = true;
                                linearLayoutAddStreet.setVisibility(View.GONE);
                                // On API 21 and above the drawable is loaded with the app theme;
                                // older versions use the theme-less overload.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp,getApplicationContext().getTheme()));
                                } else {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp));
                                }

                            }else {
                                search_word_found = false;
                                linearLayoutAddStreet.setVisibility(View.VISIBLE);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp,getApplicationContext().getTheme()));
                                } else {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp));
                                }
                                // This is only written on a zero-match pass. For example, typing
                                // "Kimara" with no match stores "Kimara"; a later text that
                                // matches leaves "Kimara" here but sets search_word_found to true,
                                // which blocks the send path.
                                searchTextSubmited = s.toString().replaceAll("\\s+$", "");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //spinner for regions
        spinner_regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the filter and hides the add-street row before the street list for the
                // new region replaces the old one.
                editTextFilter.setText("");
                linearLayoutAddStreet.setVisibility(View.GONE);
                try {
                    DatabaseAddress databaseAddress = new DatabaseAddress(AddLocationActivity.this);
                    databaseAddress.open();
                    List<Address> streetList = databaseAddress.getStreets(spinner_regions.getSelectedItem().toString());

                    // The database rows are flattened into a name array because the list adapter
                    // shows plain strings.
                    String streetsArray[]=new String[streetList.size()];
                    for(int i=0;i<streetList.size();i++){
                        streetsArray[i]=streetList.get(i).getStreet_name();
                    }

                    // A new adapter replaces the old one, so the filter watcher and AddStreet
                    // always act on the current region's streets.
                    adapter_street = new ArrayAdapter<String>(AddLocationActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1, streetsArray);
                    adapter_street.notifyDataSetChanged();

                    listView.setAdapter(adapter_street);

                    // If the database throws before this point, the previous adapter stays
                    // attached and the error is not reported.
                    databaseAddress.close();

                }catch (Exception e){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //add street
        linearLayoutAddStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only opens when the filter box holds text.
                if (editTextFilter.getText().toString().length()>0){
                    OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                }
            }
        });
    }

    /**
     * Posts a new street to the server on a background thread behind a cancellable progress
     * dialog, then handles the JSON reply on the UI thread. It reads distric_id, street_name and
     * adapter_street from the activity, so the district dialog must have filled those first.
     */
    public class AddStreet extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;
        public AddStreet(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Backing out of the progress dialog cancels the task. onCancelled then clears
                    // running, and onPostExecute is not called.
                    cancel(true);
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
        protected String doInBackground(Void... args) {
            String response = null;
            // The loop body runs at most once, because both the success path and the failure path
            // clear running. If the task was cancelled before starting, no request is made and
            // null is returned.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The user id and token come from the cached login. The district id is 0 if
                    // its lookup failed.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("district_id", Integer.toString(distric_id))
                            .add("street_name", street_name)
                            .add("user_id", new CacheLandLordHouse(AddLocationActivity.this).getUser_id())
                            .add("token", new CacheLandLordHouse(AddLocationActivity.this).getToken())
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_STREET)
                            .post(formBody)
                            .build();
                    // A blocking call, allowed because doInBackground runs off the main thread.
                    Response response2 = client.newCall(request).execute();
                    response = response2.body().string();
                    running = false;
                } catch (Exception e) {
                    // Any network or I/O failure leaves response null, and onPostExecute then
                    // asks to try later.
                    running = false;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response1) {
            super.onPostExecute(response1);

            try {
                Log.e("resp_street", response1);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The progress dialog is dismissed before parsing, so it closes even when the reply is
            // null or malformed.
            this.progressDialog.dismiss();
            if (response1!=null) {

                try {

                    JSONObject json = new JSONObject(response1);
                    // Reply rules: connection 0 is ignored silently; street_exist above 0 means
                    // the street already exists; otherwise a street_id above 0 means success, and
                    // the first element of street_details carries the stored row.
                    int connection = Integer.parseInt(json.get("connection").toString());

                    if (connection != 0) {

                        int street_exist = Integer.parseInt(json.getString("street_exist"));

                        if (street_exist > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.street_available), Toast.LENGTH_SHORT).show();
                        } else {
                            int street_id = Integer.parseInt(json.getString("street_id"));

                            if (street_id>0) {
                                JSONArray jsonArray = json.getJSONArray("street_details");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                Address address = new Address();
                                address.setDistrict_id(Integer.parseInt(jsonObject.getString("district_id")));
                                address.setDistrict_name(jsonObject.getString("district_name"));
                                address.setRegion_id(Integer.parseInt(jsonObject.getString("region_id")));
                                address.setRegion_name(jsonObject.getString("region_name"));
                                address.setStreet_id(Integer.parseInt(jsonObject.getString("street_id")));
                                address.setStreet_name(jsonObject.getString("street_name"));
                                address.setSub_street_name(jsonObject.getString("sub_street_name"));
                                // A newly created street starts with zero houses, dalalis and
                                // plots.
                                address.setNo_of_house("0");
                                address.setNo_of_dalalis("0");
                                address.setNo_of_plots("0");

                                // A failure to save locally is swallowed, and the list is still
                                // updated for this session.
                                try{
                                    DatabaseAddress databaseAddress = new DatabaseAddress(AddLocationActivity.this);
                                    databaseAddress.open();
                                    databaseAddress.addStreet(address);
                                    databaseAddress.close();
                                }catch (Exception e){

                                }

                                // The name is appended and the list is filtered to it, so the new
                                // street is the row the user sees.
                                adapter_street.add(address.getStreet_name());
                                adapter_street.notifyDataSetChanged();
                                linearLayoutAddStreet.setVisibility(View.GONE);
                                adapter_street.getFilter().filter(address.getStreet_name());

                                Toast.makeText(getApplicationContext(), getString(R.string.thanks), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds and shows the district-picker dialog for the given region, using searchTextSubmited
     * as the street being added. Choosing a district sets district_name and street_name. Add
     * resolves distric_id and starts AddStreet, and only when the device is online.
     */
    private void OpenDistrictDialog(final String region_name){

        final Dialog dialog = new Dialog(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_district, null);

        spinner_district = (Spinner) view.findViewById(R.id.spinner_district);
        TextView textViewCancel = (TextView) view.findViewById(R.id.text_view_cancel);
        TextView textViewAdd = (TextView) view.findViewById(R.id.text_view_add);
        final TextView textViewAddress = (TextView) view.findViewById(R.id.text_view_address);
        TextView textViewStreetName = (TextView) view.findViewById(R.id.text_view_selected_street);
        // Upper-cases the first letter, so "kimara" is shown as "Kimara". This needs
        // searchTextSubmited to hold at least one character, otherwise substring(0,1) throws.
        textViewStreetName.setText(searchTextSubmited.substring(0,1).toUpperCase() + searchTextSubmited.substring(1));

        //spinner for districts of the region
        try{
            DatabaseAddress databaseAddress = new DatabaseAddress(AddLocationActivity.this);
            databaseAddress.open();
            List<Address> districtList = databaseAddress.getDistricts(region_name);

            String districtArray[]=new String[districtList.size()];
            for(int i=0;i<districtList.size();i++){
                districtArray[i]=districtList.get(i).getDistrict_name();
            }

            adapter_district = new ArrayAdapter<String>(AddLocationActivity.this, android.R.layout.simple_list_item_1,android.R.id.text1, districtArray);
            adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter_district.notifyDataSetChanged();

            databaseAddress.close();

        }catch (Exception e){

        }
        // If the district query threw, adapter_district keeps whatever it held before, which may
        // be null.
        spinner_district.setAdapter(adapter_district);
        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Every selection rebuilds the preview as "Region, District, Street" and refreshes
                // the two fields that the add button and AddStreet read.
                district_name = parent.getSelectedItem().toString();
                street_name = searchTextSubmited.substring(0,1).toUpperCase() + searchTextSubmited.substring(1);
                textViewAddress.setText(region_name+", "+district_name+", "+street_name );

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district id is looked up by name only at submit time. The task is started
                // before the dialog is dismissed, so its progress dialog appears over the
                // activity.
                if (new ConnectionDetector(AddLocationActivity.this).isInternetConnected()){
                    try {
                        DatabaseAddress databaseAddress = new DatabaseAddress(AddLocationActivity.this);
                        databaseAddress.open();
                        distric_id = databaseAddress.getDistrictIDFromDistrictTable(district_name);
                        databaseAddress.close();
                    }catch (Exception e){

                    }
                    new AddStreet(AddLocationActivity.this).execute();
                    dialog.dismiss();
                }else {
                    Toast.makeText(AddLocationActivity.this,R.string.no_network,Toast.LENGTH_SHORT).show();
                }
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always closes; while offline it also shows the no-network toast.
                if (new ConnectionDetector(AddLocationActivity.this).isInternetConnected()){
                    dialog.dismiss();
                }else {
                    Toast.makeText(AddLocationActivity.this,R.string.no_network,Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        // The title bar has to be removed before setContentView, which Android requires for window
        // features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Stretches the dialog to the full screen width and lets its height follow the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the label current, because the list's click handler chooses the next screen by
        // this text.
        selectedRadioButton = (RadioButton) findViewById(checkedId);
        selectedRadioButtonText = selectedRadioButton.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The street icon acts as a send button only when the last filter pass found nothing and
        // the box is not empty; otherwise a tap does nothing.
        switch (v.getId()) {
            case R.id.image_icon_street:
                // no filter result yet counts as not found
                if (!Boolean.TRUE.equals(search_word_found)){
                    if (editTextFilter.getText().toString().length()>0){
                        OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The toolbar's Up arrow just finishes this activity, returning to whichever screen
            // opened it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
