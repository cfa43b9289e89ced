/*
 * Shows the streets of a chosen region as a list, each row carrying a count of houses, dalalis or
 * plots depending on which radio button label is checked, all read from the local DatabaseAddress
 * store. The region spinner, the radio group and the filter box each rebuild or narrow the shared
 * adapter_street. Tapping a row strips the trailing count and opens the matching listing screen
 * with street and region extras. When the typed filter matches nothing, the text is kept in
 * searchTextSubmited and can be submitted through a district-picker dialog, which resolves
 * distric_id and runs AddStreet to post the street to the server and store it locally. The refresh
 * actions run LoadAllStreets, which downloads every street, replaces the local cache and redraws
 * the list through updateAddresses.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSampleActivity extends AbstractActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    /**
     * Log tag used by the catch blocks and the download tasks; it stays null until onCreate
     * assigns it.
     */
    String TAG;
    ListView listView;
    EditText editTextFilter;
    TextView imageViewRecent;
    LinearLayout linearLayoutAddStreet;
    TextView textViewNO;
    ImageView imageViewRefresh,imageViewProfile,imageViewAddItem;
    TextView textViewNew,textViewOrder;
    /**
     * Filled by the district spinner inside OpenDistrictDialog. street_name is the capitalised
     * filter text that AddStreet posts, and district_name is what the add button turns into
     * distric_id. Several methods declare a local street_name that shadows this field.
     */
    String district_name,street_name;
    ImageView imageViewStreetIcon;
    Spinner spinner_regions,spinner_district;
    /**
     * District id sent by AddStreet; it stays 0 until the add button's database lookup succeeds,
     * and a failed lookup keeps whatever value it held before.
     */
    int distric_id=0;
    /**
     * Text of the checked radio button. Every list-building and row-click path compares it
     * literally against "Nyumba", "Dalali" and "Kiwanja", so a label matching none of them makes
     * those paths do nothing.
     */
    String selectedRadioButtonText;
    /**
     * Filter text with trailing whitespace removed, recorded only when a filter pass finds zero
     * rows. OpenDistrictDialog capitalises its first character, so it must be non-null and
     * non-empty before that dialog opens.
     */
    String searchTextSubmited;
    /**
     * Holds the streets parsed by LoadAllStreets before they are written to the cache. onCreate
     * replaces it with an ArrayList because Collections.emptyList() is immutable and would reject
     * add.
     */
    private List<Address> data= Collections.emptyList();
    /**
     * Same role as data, but for the districts that LoadAllDistricts parses; onCreate also swaps
     * it for a mutable ArrayList.
     */
    private List<Address> data_district= Collections.emptyList();
    /**
     * True when the last filter pass left at least one row. The street icon only opens the
     * add-street dialog while this is false.
     */
    Boolean search_word_found=false;
    /**
     * adapter_street backs listView and is recreated on every region, radio or cache change, so
     * the filter listener and AddStreet always work on the latest instance. It is null until the
     * first rebuild. adapter_district feeds the district spinner in the dialog.
     */
    ArrayAdapter<String> adapter_street,adapter_district;
    RadioGroup radioGroup;
    RadioButton selectedRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, so the filter box does not pop it
        // up straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Cache cacheIInfo = new Cache(MainSampleActivity.this);
        // A zero from getIsFirstTimeLunch sends the user to StartActivity and finishes this
        // activity before any layout or listener is set up, so nothing below runs on that path.
        if(cacheIInfo.getIsFirstTimeLunch()==0){
            startActivity(new Intent(MainSampleActivity.this,StartActivity.class));
            finish();
            return;
        }

        cacheIInfo.setIsFirstTimeLunch(cacheIInfo.getIsFirstTimeLunch());

        TAG = getClass().getSimpleName();
        setContentView(R.layout.main_sample);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView=(ListView)findViewById(R.id.list);
        editTextFilter=(EditText)findViewById(R.id.input_filter);
        imageViewRecent=(TextView) findViewById(R.id.image_view_recent);
        textViewNO=(TextView)findViewById(R.id.text_no);
        linearLayoutAddStreet=(LinearLayout)findViewById(R.id.linear_add_street);
        imageViewStreetIcon=(ImageView) findViewById(R.id.image_icon_street);
        imageViewRefresh=(ImageView)findViewById(R.id.action_refresh);
        imageViewProfile=(ImageView)findViewById(R.id.action_profile);
        imageViewAddItem=(ImageView)findViewById(R.id.action_add);

        textViewNew=(TextView)findViewById(R.id.action_new);
        textViewOrder=(TextView)findViewById(R.id.action_order);


        imageViewRefresh.setOnClickListener(this);
        imageViewProfile.setOnClickListener(this);
        imageViewAddItem.setOnClickListener(this);

        textViewNew.setOnClickListener(this);
        textViewOrder.setOnClickListener(this);


        CacheLandLordHouse cacheLandLordHouse=new CacheLandLordHouse(MainSampleActivity.this);
        // A user id above zero counts as logged in and shows the profile button. getUser_id
        // returns a String, so a non-numeric value makes parseInt throw here.
        if(Integer.parseInt(cacheLandLordHouse.getUser_id())>0){
            imageViewProfile.setVisibility(View.VISIBLE);

        }else{
            imageViewProfile.setVisibility(View.GONE);
        }
        imageViewStreetIcon.setOnClickListener(this);

        // Fresh mutable lists that the download tasks can append to.
        data= new ArrayList<Address>();
        data_district= new ArrayList<Address>();

        radioGroup = (RadioGroup) findViewById(R.id.fancy_radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        // Reads the button the layout marks as checked, so the first list build knows which count
        // to show. This needs the layout to declare a checked button, because
        // getCheckedRadioButtonId returns -1 otherwise.
        selectedRadioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        selectedRadioButtonText=selectedRadioButton.getText().toString();
        Log.e("selectedRadioButtonText",selectedRadioButtonText);

        spinner_regions=(Spinner) findViewById(R.id.spinner_regions);
        // Region names come from the R.array.regions resource. The spinner reports its initial
        // selection once laid out, so the listener set below also builds the first street list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.regions,R.layout.spinner_item_primary);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_regions.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                 // All three branches send the same "street" and "region" extras; only the target
                 // activity differs by the checked label.
                 if(selectedRadioButtonText.equals("Nyumba")){
                     String region_name = spinner_regions.getSelectedItem().toString();
                     String street_name = (String) listView.getItemAtPosition(position);
                     Bundle arguments = new Bundle();
                     // Rows read like "Main Road (12)". The regex removes the last space and
                     // everything after it, giving "Main Road" as the street name to look up.
                     street_name=street_name.replaceAll(" [^ ]+$","");
                     arguments.putString("street", street_name);
                     arguments.putString("region", region_name);
                     Intent intent=new Intent(MainSampleActivity.this,ListOfHousesActivity.class);
                     intent.putExtras(arguments);
                     startActivity(intent);

                 }else if(selectedRadioButtonText.equals("Dalali")){
                     String region_name = spinner_regions.getSelectedItem().toString();
                     String street_name = (String) listView.getItemAtPosition(position);
                     Bundle arguments = new Bundle();
                     street_name=street_name.replaceAll(" [^ ]+$","");
                     arguments.putString("street", street_name);
                     arguments.putString("region", region_name);
                     Intent intent=new Intent(MainSampleActivity.this,ListofDalaliActivity.class);
                     intent.putExtras(arguments);
                     startActivity(intent);
                 }else if(selectedRadioButtonText.equals("Kiwanja")){
                     String region_name = spinner_regions.getSelectedItem().toString();
                     String street_name = (String) listView.getItemAtPosition(position);
                     Bundle arguments = new Bundle();
                     street_name=street_name.replaceAll(" [^ ]+$","");
                     arguments.putString("street", street_name);
                     arguments.putString("region", region_name);
                     Intent intent=new Intent(MainSampleActivity.this,ListOfPlotsActivity.class);
                     intent.putExtras(arguments);
                     startActivity(intent);

                 }

            }
        });

        editTextFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Trailing whitespace is trimmed first, so "abc " filters like "abc".
                    // ArrayAdapter's default filter keeps rows whose text, or a word within it,
                    // starts with the typed text, ignoring case. The listener receives the number
                    // of rows left. If adapter_street is still null, the exception is caught and
                    // printed below.
                    adapter_street.getFilter().filter(s.toString().replaceAll("\\s+$",""), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int i) {
                            // With at least one match the icon shows search. With none it shows
                            // send and remembers the trimmed text as a candidate new street for
                            // OpenDistrictDialog.
                            if (i>0) {
                                search_word_found=true;
                                // The getDrawable overload that takes a Theme exists only from API
                                // 21 (Lollipop); older devices use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp, getApplicationContext().getTheme()));
                                } else {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white_24dp));
                                }
                            } else {
                                search_word_found=false;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp, getApplicationContext().getTheme()));
                                } else {
                                    imageViewStreetIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send_black_24dp));
                                }
                                searchTextSubmited=s.toString().replaceAll("\\s+$","");
                            }

                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spinner_regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the filter so the new region's list is not shown narrowed by text typed
                // for the previous one. setText also fires onTextChanged against the old adapter
                // before it is replaced.
                editTextFilter.setText("");
                Log.e("selectedRadio Spinner",selectedRadioButtonText);

                // Branches on the radio label: each picks its own street query and per-street
                // count. If any query throws, the catch leaves the previous adapter on screen.
                if(selectedRadioButtonText.equals("Nyumba")){
                    try {

                        DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                        addressDatabase.open();
                        List<Address> list = addressDatabase.getStreets(spinner_regions.getSelectedItem().toString());
                        String[] array = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            String street_name = list.get(i).getStreet_name();
                            // Each row is the street name plus its house count in brackets; a
                            // street with 4 houses shows "Name (4)". The count costs one extra
                            // database query per street.
                            array[i] = street_name + " (" + addressDatabase.getNumberOfHouses(street_name) + ")";
                        }

                        adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                        adapter_street.notifyDataSetChanged();
                        listView.setAdapter(adapter_street);

                        addressDatabase.close();
                    }catch(Exception e){}
                }else if(selectedRadioButtonText.equals("Dalali")){
                    try {
                        DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                        addressDatabase.open();
                        // The Dalali label uses a query ordered by dalali counts and labels each
                        // row with getNumberOfDalalis.
                        List<Address> list = addressDatabase.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                        String[] array = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            String street_name = list.get(i).getStreet_name();
                            array[i] = street_name + " (" + addressDatabase.getNumberOfDalalis(street_name) + ")";
                        }

                        adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                        adapter_street.notifyDataSetChanged();
                        listView.setAdapter(adapter_street);
                        addressDatabase.close();
                    }catch(Exception e){}
                }else if(selectedRadioButtonText.equals("Kiwanja")){
                    try {
                        DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                        addressDatabase.open();
                        // The Kiwanja label uses a query ordered by plot counts and labels each
                        // row with getNumberOfPlots.
                        List<Address> list = addressDatabase.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                        String[] array = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            String street_name = list.get(i).getStreet_name();
                            array[i] = street_name + " (" + addressDatabase.getNumberOfPlots(street_name) + ")";
                        }

                        adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                        adapter_street.notifyDataSetChanged();
                        listView.setAdapter(adapter_street);
                        addressDatabase.close();
                    }catch(Exception e){}
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        linearLayoutAddStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-street dialog for the text in the filter.
                String typed = editTextFilter.getText().toString().replaceAll("\\s+$", "");
                if(typed.length()>0) {
                    searchTextSubmited = typed;
                    OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                }
            }
        });

    }

    /**
     * Builds and shows a dialog in which the user picks a district of region for the unmatched
     * street text, then submits it through AddStreet. searchTextSubmited must already hold at
     * least one character, because substring(0,1) throws on an empty string and a null reference
     * throws as well.
     */
    private void OpenDistrictDialog(final String region){
        final Dialog dialog=new Dialog(this);
        LayoutInflater layoutInflater=getLayoutInflater();
        View dialogView=layoutInflater.inflate(R.layout.layout_district,null);
        spinner_district=(Spinner) dialogView.findViewById(R.id.spinner_district);
        TextView textViewCancel=(TextView) dialogView.findViewById(R.id.text_view_cancel);
        TextView textViewAdd=(TextView) dialogView.findViewById(R.id.text_view_add);
        final TextView textViewAddress=(TextView)dialogView.findViewById(R.id.text_view_address);
        TextView textViewSelectedStreet=(TextView) dialogView.findViewById(R.id.text_view_selected_street);

        // Only the first letter is upper-cased: "new road" becomes "New road".
        textViewSelectedStreet.setText(searchTextSubmited.substring(0,1).toUpperCase() + searchTextSubmited.substring(1));

        try {

            DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
            addressDatabase.open();
            // Lists the districts of the given region. A failure leaves adapter_district at its
            // previous value, which is null on first use.
            List<Address> list = addressDatabase.getDistricts(region);
            String[] array = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String district_name = list.get(i).getDistrict_name();
                array[i] = district_name;
            }

            adapter_district = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, array);
            adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter_district.notifyDataSetChanged();
            addressDatabase.close();
        }catch(Exception e){}
        spinner_district.setAdapter(adapter_district);

        // The spinner reports its initial item once the dialog is laid out, so district_name and
        // street_name get set even if the user never touches it. The preview reads "Region,
        // District, Street".
        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                district_name=parent.getSelectedItem().toString();
                street_name=searchTextSubmited;
                // The capitalised form is stored in the field that AddStreet posts, so the server
                // receives "New road" rather than "new road".
                street_name=street_name.substring(0,1).toUpperCase() + street_name.substring(1);
                textViewAddress.setText(region+", "+district_name+", "+street_name);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a connection. The district name is turned into distric_id before the task
                // starts, because AddStreet reads distric_id and street_name from the fields when
                // it runs. If the lookup throws, the task still runs with the old id.
                if(new ConnectionDetector(MainSampleActivity.this).isInternetConnected()) {
                try{
                    DatabaseAddress addressDatabase=new DatabaseAddress(MainSampleActivity.this);
                    addressDatabase.open();
                    distric_id=addressDatabase.getDistrictIDFromDistrictTable(district_name);
                    addressDatabase.close();
                }catch(Exception e){}
                new AddStreet(MainSampleActivity.this).execute();
                dialog.dismiss();
            }else{
                Toast.makeText(MainSampleActivity.this,R.string.no_network,Toast.LENGTH_SHORT).show();
            }

            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always dismisses, with or without a connection.
                dialog.dismiss();

            }
        });

        // requestWindowFeature has to come before setContentView. The width is applied after the
        // content is set, so the dialog spans the screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks of the toolbar icons and the street icon, which all share this
        // listener by view id.
        switch (v.getId()){
            case R.id.action_refresh:
                // Starts the full street download only when ConnectionDetector reports a
                // connection; otherwise it shows a short no-network toast.
                if(new ConnectionDetector(MainSampleActivity.this).isInternetConnected()) {
                    try {
                        new LoadAllStreets(MainSampleActivity.this).execute();
                    } catch (Exception e) {
                        Log.e(TAG,e.toString());
                        Toast.makeText(MainSampleActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MainSampleActivity.this,R.string.no_network,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_icon_street:

                // The street icon acts as a submit button only when the filter matched nothing and
                // the box holds text. With matches present, a tap does nothing.
                if(!search_word_found) {
                    if(editTextFilter.getText().toString().length()>0) {
                        OpenDistrictDialog(spinner_regions.getSelectedItem().toString());
                    }
                }

                break;
            case R.id.action_profile:

                startActivity(new Intent(MainSampleActivity.this,MainProfileActivity.class));
                break;

            case R.id.action_add:
                CacheLandLordHouse cacheLandLordHouse=new CacheLandLordHouse(MainSampleActivity.this);
                // Same logged-in test as in onCreate: an id above zero opens AddLocationActivity,
                // anything else opens LoginActivity.
                if(Integer.parseInt(cacheLandLordHouse.getUser_id())>0) {
                    startActivity(new Intent(MainSampleActivity.this, AddLocationActivity.class));
                }else{
                    startActivity(new Intent(MainSampleActivity.this, LoginActivity.class));
                }
                break;

            case R.id.action_new:
                startActivity(new Intent(MainSampleActivity.this, MainRecentPostsActivity.class));
                break;
            case R.id.action_order:
                startActivity(new Intent(MainSampleActivity.this, MainOrderActivity.class));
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
     * Asks for confirmation before dialling phone_number. The negative button only closes the
     * dialog, and the positive one hands the number to Call.
     */
    private void CallAlertDialog(final String phone_number){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(getString(R.string.call)+" "+phone_number);
        alertbox.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface arg0, int arg1){

            }
        });

        alertbox.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Call(phone_number);
            }
        });
        alertbox.create().show();
    }

    /**
     * Builds an ACTION_CALL intent for "tel:" plus the number. Both branches start that same
     * intent; only the branch without the CALL_PHONE grant wraps it in a try that prints any
     * exception.
     */
    private void Call(String phone_numb){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+phone_numb));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            try {
                startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }else {
            startActivity(callIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {

            // Same refresh path as the toolbar refresh icon in onClick; returning true marks the
            // menu item as handled.
            if(new ConnectionDetector(MainSampleActivity.this).isInternetConnected()) {
                try {
                    new LoadAllStreets(MainSampleActivity.this).execute();
                } catch (Exception e) {
                    Log.e(TAG,e.toString());
                    Toast.makeText(MainSampleActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(MainSampleActivity.this,R.string.no_network,Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts a new street (district id, name, and the user id and token from CacheLandLordHouse) to
     * Urls.DEFAULT_ADD_STREET off the main thread while a cancellable progress dialog is shown. On
     * success it stores the returned street locally and adds it to the visible list.
     */
    public class AddStreet extends AsyncTask<Void,Void,String> {

        private final ProgressDialog progressDialog;
        /**
         * Loop guard for doInBackground. Success and failure both clear it, so exactly one request
         * is made; onCancelled clears it too.
         */
        private boolean running=true;
        public AddStreet(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Backing out of the progress dialog cancels the task with interruption.
                    // AsyncTask then calls onCancelled instead of onPostExecute.
                    AddStreet.this.cancel(true);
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
            // Stays null when the request throws; onPostExecute treats null as a failed request
            // and shows a try-again toast.
            String response = null;
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();
                    // All values are sent as form fields; distric_id is posted as its decimal
                    // string, "0" if no lookup has succeeded.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("district_id",Integer.toString(distric_id))
                            .add("street_name",street_name)
                            .add("user_id",new CacheLandLordHouse(MainSampleActivity.this).getUser_id())
                            .add("token",new CacheLandLordHouse(MainSampleActivity.this).getToken())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_STREET)
                            .post(formBody)
                            .build();


                    Response resp = client.newCall(request).execute();
                    ResponseBody responseBody = resp.body();
                    // string() reads the whole body at once; an OkHttp body can be consumed only
                    // once.
                    response = responseBody.string();
                    running = false; //operation done
                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }
        @Override
        protected void onPostExecute(final String json) {
            super.onPostExecute(json);


            try {

                // Guarded because Android's Log.e throws when the message is null, which happens
                // when the request failed.
                Log.e("resp_street",json);
            }catch(Exception e){e.printStackTrace();}
            this.progressDialog.dismiss();
            if(json != null) {
                try {
                    // The reply must carry "connection" (non-zero means processed) and
                    // "street_exist" (above zero means the street is a duplicate, shown as a
                    // toast). It must also carry "street_id", where above zero means created and
                    // "street_details" holds the record at index 0. Any parse error is caught
                    // below silently, with no toast.
                    JSONObject obj_street_id = new JSONObject(json);
                    if (Integer.parseInt(obj_street_id.get("connection").toString()) != 0) {
                        if(Integer.parseInt(obj_street_id.getString("street_exist"))>0){
                            Toast.makeText(getApplicationContext(), getString(R.string.street_available), Toast.LENGTH_SHORT).show();

                        }else{
                            final int street_id = Integer.parseInt(obj_street_id.getString("street_id"));
                            if (street_id > 0) {
                                JSONArray street_details_array = obj_street_id.getJSONArray("street_details");
                                JSONObject street_details_object = street_details_array.getJSONObject(0);
                                final Address street = new Address();
                                street.setDistrict_id(Integer.parseInt(street_details_object.getString("district_id")));
                                street.setDistrict_name(street_details_object.getString("district_name"));
                                street.setRegion_id(Integer.parseInt(street_details_object.getString("region_id")));
                                street.setRegion_name(street_details_object.getString("region_name"));
                                street.setStreet_id(Integer.parseInt(street_details_object.getString("street_id")));
                                street.setStreet_name(street_details_object.getString("street_name"));
                                street.setSub_street_name(street_details_object.getString("sub_street_name"));
                                // A newly created street has no listings yet, so every count
                                // starts at "0", matching the "(0)" suffix of the row added below.
                                street.setNo_of_house("0");
                                street.setNo_of_dalalis("0");
                                street.setNo_of_plots("0");

                                try{
                                    DatabaseAddress addressDatabase=new DatabaseAddress(MainSampleActivity.this);
                                    addressDatabase.open();
                                    // Writes the new street into the local cache so later list
                                    // rebuilds include it. A database failure is ignored and the
                                    // row is still added on screen.
                                    addressDatabase.addStreet(street);
                                    addressDatabase.close();
                                }catch(Exception e){}
                                adapter_street.add(street.getStreet_name()+" (0)");
                                adapter_street.notifyDataSetChanged();
                                linearLayoutAddStreet.setVisibility(View.GONE);
                                // Filters to the new name and then clears the box. The setText("")
                                // triggers onTextChanged with empty text, which runs the filter
                                // again.
                                adapter_street.getFilter().filter(street.getStreet_name());

                                editTextFilter.setText("");
                                Toast.makeText(getApplicationContext(), getString(R.string.thanks), Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                            }
                        }
        
        
                    }
                } catch (Exception e) {
        
        
        
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the street list from the local cache for the current region after a download. It
     * covers the "Nyumba", "Dalali" and "Kiwanja" labels; for any other label the list is left as
     * it was.
     */
    private void updateAddresses(){
        String[] array = null;
        if (selectedRadioButtonText.equals("Nyumba")) {
            try {
                DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                addressDatabase.open();
                List<Address> list = addressDatabase.getStreets(spinner_regions.getSelectedItem().toString());
                array = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String street_name = list.get(i).getStreet_name();
                    array[i] = street_name + " (" + addressDatabase.getNumberOfHouses(street_name) + ")";
                }

                // The adapter is created inside the try, so it is built only when the database
                // step succeeded.
                adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);
                addressDatabase.close();
            } catch (Exception e) {
            }

        } else if (selectedRadioButtonText.equals("Dalali")) {
            try {
                DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                addressDatabase.open();
                List<Address> list = addressDatabase.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                array = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String street_name = list.get(i).getStreet_name();
                    array[i] = street_name + " (" + addressDatabase.getNumberOfDalalis(street_name) + ")";
                }

                adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);
                addressDatabase.close();
            } catch (Exception e) {
            }
        } else if (selectedRadioButtonText.equals("Kiwanja")) {
            try {
                DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                addressDatabase.open();
                List<Address> list = addressDatabase.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                array = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    String street_name = list.get(i).getStreet_name();
                    array[i] = street_name + " (" + addressDatabase.getNumberOfPlots(street_name) + ")";
                }

                adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);
                addressDatabase.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Downloads every street with its counts from Urls.DEFAULT_LOAD_ADDRESS, replaces the local
     * street cache with the result and redraws the list.
     */
    public class LoadAllStreets extends AsyncTask<Void,Void,String> {

        private final ProgressDialog progressDialog;
        /**
         * Same single-attempt loop guard as in AddStreet.
         */
        private boolean running=true;
        public LoadAllStreets(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LoadAllStreets.this.cancel(true);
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
            // Null when the request throws; onPostExecute maps that to an empty response.
            String response = null;
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ADDRESS)
                            .post(formBody)
                            .build();


                    Response resp = client.newCall(request).execute();
                    ResponseBody responseBody = resp.body();
                    response = responseBody.string();
                    running = false; //operation done
                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }
        @Override
        protected void onPostExecute(final String json) {
            super.onPostExecute(json);

            this.progressDialog.dismiss();

            String response="";
            try {

                // A null json makes Log.e throw. The catch resets response to "", so the isEmpty
                // check below skips parsing when the download failed.
                response=json;
                Log.e("response_all_street",json);
            }catch(Exception e){Log.e(TAG,e.toString());response="";}

            if(!response.isEmpty()){
                try {

                    JSONObject obj_openings= new JSONObject(response);
                    // getJSONArray throws when "result" is missing or is not an array. That lands
                    // in the outer catch, which shows the no-streets toast.
                    JSONArray result_openings=obj_openings.getJSONArray("result");

                    // An empty "result" array also shows the no-streets toast and leaves the cache
                    // untouched.
                    if(result_openings!=null && result_openings.length()>0) {
                        data.clear();
                        for(int i=0;i<result_openings.length();i++) {

                            try{

                                Address address=new Address();

                                JSONObject streetObject=result_openings.getJSONObject(i);

                                // Each field falls back when missing or JSON null: ids to 0, names
                                // to "" and counts to "0". A present but non-numeric id makes
                                // getInt throw, and the inner catch skips just that street.
                                int streetID=0; if(streetObject.has("street_id") && !streetObject.isNull("street_id")){streetID=streetObject.getInt("street_id");}
                                String streetName=""; if(streetObject.has("street_name") && !streetObject.isNull("street_name")){streetName=streetObject.getString("street_name");}
                                String subStreetName=""; if(streetObject.has("sub_street_name") && !streetObject.isNull("sub_street_name")){subStreetName=streetObject.getString("sub_street_name");}
                                int districtID=0; if(streetObject.has("district_id") && !streetObject.isNull("district_id")){districtID=streetObject.getInt("district_id");}
                                String districtName=""; if(streetObject.has("district_name") && !streetObject.isNull("district_name")){districtName=streetObject.getString("district_name");}
                                int regionID=0; if(streetObject.has("region_id") && !streetObject.isNull("region_id")){regionID=streetObject.getInt("region_id");}
                                String regionName=""; if(streetObject.has("region_name") && !streetObject.isNull("region_name")){regionName=streetObject.getString("region_name");}
                                String numberOfHouses="0";if(streetObject.has("no_of_houses") && !streetObject.isNull("no_of_houses")){numberOfHouses=streetObject.getString("no_of_houses");}
                                String numberOfDalalis="0";if(streetObject.has("no_of_dalalis") && !streetObject.isNull("no_of_dalalis")){numberOfDalalis=streetObject.getString("no_of_dalalis");}
                                String numberOfPlots="0";if(streetObject.has("no_of_plots") && !streetObject.isNull("no_of_plots")){numberOfPlots=streetObject.getString("no_of_plots");}


                                address.setStreet_id(streetID);
                                address.setStreet_name(streetName);
                                address.setSub_street_name(subStreetName);
                                address.setDistrict_id(districtID);
                                address.setDistrict_name(districtName);
                                address.setRegion_id(regionID);
                                address.setRegion_name(regionName);
                                address.setNo_of_house(numberOfHouses);
                                address.setNo_of_dalalis(numberOfDalalis);
                                address.setNo_of_plots(numberOfPlots);
                                // Collected in the activity-level data list, which saveCache
                                // writes in a single call after the loop.
                                data.add(address);

                            }catch(JSONException e){
                                Log.e(TAG,e.toString());
                            }

                        }

                        try{

                            DatabaseAddress addressDatabase=new DatabaseAddress(MainSampleActivity.this);
                            addressDatabase.open();
                            // Existing rows are deleted before saving, so the cache matches this
                            // download rather than merging with the old one.
                            if(addressDatabase.getNumberOfRows( )>0) {
                                addressDatabase.deleteCache();
                            }
                            addressDatabase.saveCache( data );
                            addressDatabase.close( );
                        }catch(Exception e){}

                        // Runs after the cache write, so the redrawn list reads the new rows. The
                        // success toast follows even if the database step threw.
                        updateAddresses();


                        Toast.makeText(MainSampleActivity.this,getString(R.string.succeful),Toast.LENGTH_SHORT).show();



                    }else{
                        Toast.makeText(MainSampleActivity.this,getString(R.string.hakuna_mitaa),Toast.LENGTH_SHORT).show();
                    }

                }catch(JSONException e){
                    Log.e(TAG,e.toString());
                    Toast.makeText(MainSampleActivity.this,getString(R.string.hakuna_mitaa),Toast.LENGTH_SHORT).show();
                }
            }

        }


    }


    /**
     * Same flow for districts: downloads from Urls.DEFAULT_LOAD_ALL_DISTRICTS, keeps only district
     * and region ids and names, and replaces the district cache. It shows no toast and does not
     * redraw anything.
     */
    public class LoadAllDistricts extends AsyncTask<Void,Void,String> {

        private final ProgressDialog progressDialog;
        private boolean running=true;
        public LoadAllDistricts(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.izinisha));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LoadAllDistricts.this.cancel(true);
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
            String response = null;
            while (running) {
                try {

                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOAD_ALL_DISTRICTS)
                            .post(formBody)
                            .build();


                    Response resp = client.newCall(request).execute();
                    ResponseBody responseBody = resp.body();
                    response = responseBody.string();
                    running = false; //operation done
                } catch (Exception e) {
                    running = false;
                }
            }
            return response;
        }
        @Override
        protected void onPostExecute(final String json) {
            super.onPostExecute(json);

            this.progressDialog.dismiss();

            String response="";
            try {

                response=json;
                Log.e("response_all_street",json);
            }catch(Exception e){Log.e(TAG,e.toString());}

            if(!response.isEmpty()){
                try {

                    JSONObject obj_openings= new JSONObject(response);
                    JSONArray result_openings=obj_openings.getJSONArray("result");

                    if(result_openings!=null && result_openings.length()>0) {

                        for(int i=0;i<result_openings.length();i++) {

                            try{

                                Address address=new Address();

                                JSONObject districtObject=result_openings.getJSONObject(i);

                                // Missing or null fields fall back to 0 for ids and "" for names,
                                // as in LoadAllStreets.
                                int districtID=0; if(districtObject.has("district_id") && !districtObject.isNull("district_id")){districtID=districtObject.getInt("district_id");}
                                String districtName=""; if(districtObject.has("district_name") && !districtObject.isNull("district_name")){districtName=districtObject.getString("district_name");}
                                int regionID=0; if(districtObject.has("region_id") && !districtObject.isNull("region_id")){regionID=districtObject.getInt("region_id");}
                                String regionName=""; if(districtObject.has("region_name") && !districtObject.isNull("region_name")){regionName=districtObject.getString("region_name");}


                                address.setDistrict_id(districtID);
                                address.setDistrict_name(districtName);
                                address.setRegion_id(regionID);
                                address.setRegion_name(regionName);

                                data_district.add(address);

                            }catch(JSONException e){
                                Log.e(TAG,e.toString());
                            }

                        }

                        try{

                            DatabaseAddress addressDatabase=new DatabaseAddress(MainSampleActivity.this);
                            addressDatabase.open();
                            // Deletes the old district rows before saving, so the cache holds only
                            // this download.
                            if(addressDatabase.getNumberOfRowsDistrict( )>0) {
                                addressDatabase.deleteCacheDistrict();
                            }
                            addressDatabase.saveCacheDistricts( data_district );
                            addressDatabase.close( );
                        }catch(Exception e){}

                    }



                }catch(JSONException e){
                    Log.e(TAG,e.toString());
                }
            }

        }


    }

    /**
     * Stores the newly checked label, which the spinner listener, row clicks and updateAddresses
     * read later. It then rebuilds the list for the current region with the query and count
     * matching that label. Unlike a region change, it leaves the filter text in place.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        selectedRadioButton=(RadioButton) findViewById(i);
        selectedRadioButtonText=selectedRadioButton.getText().toString();
        if (selectedRadioButton.getText().toString().equals("Nyumba")) {
            try {

                DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                addressDatabase.open();
                List<Address> list = addressDatabase.getStreets(spinner_regions.getSelectedItem().toString());
                String[] array = new String[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    String street_name = list.get(j).getStreet_name();
                    // Row format is the same as in the spinner listener, "Name (4)" for four
                    // houses, which the row-click regex depends on to recover the name.
                    array[j] = street_name+ " (" + addressDatabase.getNumberOfHouses(street_name) + ")";
                }

                adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);
                addressDatabase.close();
            }catch(Exception e){}
        }else if(selectedRadioButton.getText().toString().equals("Dalali")){
            try {
                DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                addressDatabase.open();
                List<Address> list = addressDatabase.getStreetsOrderByDalalis(spinner_regions.getSelectedItem().toString());
                String[] array = new String[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    String street_name = list.get(j).getStreet_name();
                    array[j] = street_name + " (" + addressDatabase.getNumberOfDalalis(street_name) + ")";
                }

                adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);
                addressDatabase.close();
            }catch(Exception e){}
        }else if(selectedRadioButton.getText().toString().equals("Kiwanja")){
            try {
                DatabaseAddress addressDatabase = new DatabaseAddress(MainSampleActivity.this);
                addressDatabase.open();
                List<Address> list = addressDatabase.getStreetsOrderByPlots(spinner_regions.getSelectedItem().toString());
                String[] array = new String[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    String street_name = list.get(j).getStreet_name();
                    array[j] = street_name + " (" + addressDatabase.getNumberOfPlots(street_name) + ")";
                }

                adapter_street = new ArrayAdapter<String>(MainSampleActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<>(Arrays.asList(array)));
                adapter_street.notifyDataSetChanged();
                listView.setAdapter(adapter_street);
                addressDatabase.close();
            }catch(Exception e){}
        }
    }
}
