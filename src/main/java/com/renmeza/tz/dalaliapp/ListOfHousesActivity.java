/*
 * Shows the houses listed on one street, loaded from a server, and lets the user narrow them with
 * filters, call a listing's owner, or open related screens. onCreate reads the street and region
 * from the intent, looks up the street id in the local address database, wires up the views and
 * starts the first LoadAllHouses. The filter values are fields shared by the UI listeners and the
 * background task: rooms, rent, house_type and the 0/1 amenity flags. Each spinner pick, radio
 * change or refresh clears the list and starts a new load, which picks an endpoint from the active
 * filters and refills the list. Calling runs CallAlertDialog, then Call, then either a permission
 * request or AddCall plus the dial; global_house_id and global_phone_number carry the chosen row
 * through the permission round trip.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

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
 * The activity is the single listener for row clicks, link clicks, view clicks, spinner
 * selections, permission results and radio changes, so each callback tells its sources apart by
 * view or parent id.
 */
public class ListOfHousesActivity extends AbstractActivity implements
        TextLinkClickListener, CustomeOnItemClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener,ActivityCompat.OnRequestPermissionsResultCallback, RadioGroup.OnCheckedChangeListener{
    /**
     * Replaced by a fresh ArrayList in onCreate before the adapter is built. After that it is only
     * cleared and refilled in place, never reassigned, and every change is followed by
     * adapter_house.notifyDataSetChanged().
     */
    private List<HouseInformation> data = Collections.emptyList();
    LinearLayout linearLayout;
    RecyclerView recyclerView;
    TextView textViewCaptionKodi;
    /**
     * Set in onCreate to the class's simple name and used as the log tag by the loaders and the
     * permission code.
     */
    String TAG;
    RadioGroup radioGroup;
    RadioButton selectedRadioButton;
    String selectedRadioButtonText;
    ImageView textViewRefresh;
    private  EditText editTextPhoneNumber;
    private TextView txtViewCountryZipCode;
    /**
     * country_ISO holds the upper-cased network country code from TelephonyManager. It is handed
     * to the adapter and used as the default region when PhoneNumberLibValidation parses a number.
     */
    private String country_ISO,country_name;
    private String ZipCode;
    private String phonenumber;
    private String internationalFormat;
    private TextView textViewCountryName;
    private TextView textViewServices;
    /**
     * String form of the house id of the last row whose call icon was tapped. AddCall copies it
     * when constructed, so it must be set before Call runs; onItemClick does this.
     */
    private String global_house_id =  "0";
    TextView textViewMatokeo;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    private static String [] PERMISSIONS_CONTACT = {Manifest.permission.CALL_PHONE};
    /**
     * Number chosen in the call dialog. Call reuses it after permission is granted, because the
     * original dial was abandoned while the request was pending.
     */
    String global_phone_number;
    String street,region,action_title;
    LinkEnabledTextView txt_view_link;
    private AdapterListHouse adapter_house;
    /**
     * Amenity and filter flags sent to the server as "0" or "1". The checkbox listeners set water,
     * parking, meter_luku, dinning_room, sitting_room, inside_toilet and gate. electricity and
     * store are only read, so they are sent as 0. check counts onItemSelected calls.
     */
    int street_id = 0,water = 0,electricity = 0,parking = 0,meter_luku = 0;
    int dinning_room = 0,sitting_room = 0,store = 0,inside_toilet = 0;
    int gate = 0,check = 0;
    /**
     * rooms and rent hold the selected spinner text, with "0" meaning no filter. house_type is
     * "-1" for any type, "0" for the "Kupanga" choice and "1" for "Kununua".
     */
    String rooms = "0",rent = "0", house_type = "-1";

    String international_phone_number = null;
    private CheckBox checkBoxWater,checkBoxMeterLook,checkBoxInsideToilet,checkBoxParking;
    private CheckBox checkBoxSittingRoom,checkBoxDinningRoom,checkBoxGate;
    ImageView imageViewCall,imageViewBtnOrder;
    private ArrayAdapter<CharSequence> adapter_rooms;
    private ArrayAdapter<CharSequence> adapter_rent_price;
    private ArrayAdapter<CharSequence> adapter_house_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        // A failure in reading extras or setting the title is caught and printed, so the rest of
        // onCreate still wires the screen.
        try {

            street = getIntent().getStringExtra("street");
            region = getIntent().getStringExtra("region");

            // GET THE STREET ID CLICKED
            try {
                // If the lookup throws, street_id stays 0 and that value is what every load sends.
                DatabaseAddress db = new DatabaseAddress(this);
                db.open();
                street_id = db.getStreetID(street);
                db.close();

            }catch (Exception e){
                Log.e("TAG",e.toString());
            }


            // getSupportActionBar is non-null here because setSupportActionBar ran above; the
            // title is "region, street".
            getSupportActionBar().setTitle(region + ", " +street);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        //for RadioButton
        radioGroup = (RadioGroup) findViewById(R.id.fancy_radio_group);
        // setOnCheckedChangeListener does not report the state that is already checked, so the
        // default button is read by hand below and no load starts from this registration.
        radioGroup.setOnCheckedChangeListener(this);

        // get selected radio button from radioGroup
        int selectedId = radioGroup.getCheckedRadioButtonId();

        // find the radiobutton by returned id
        selectedRadioButton = (RadioButton) findViewById(selectedId);
        // Requires the layout to check one radio button by default. findViewById with no checked
        // id gives null, and getText would then throw.
        selectedRadioButtonText = selectedRadioButton.getText().toString();
        // This code is to show what happen with last clixked of the radio button
        Log.e("selectedRadioButtonText",selectedRadioButtonText);

        txt_view_link = (LinkEnabledTextView) findViewById(R.id.features_link);
        Spinner spinner_room_no = (Spinner) findViewById(R.id.spinner_room_no);
        Spinner spinner_rent_price = (Spinner) findViewById(R.id.spinner_rent_price);
        Spinner spinner_house_type = (Spinner) findViewById(R.id.spinner_house_type);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        textViewMatokeo = (TextView) findViewById(R.id.text_view_matokeo);
        textViewRefresh = (ImageView) findViewById(R.id.image_view_refresh);
        editTextPhoneNumber = (EditText) findViewById(R.id.edit_text_phone_number);
        textViewServices = (TextView) findViewById(R.id.text_view_services);
        imageViewBtnOrder = (ImageView) findViewById(R.id.text_view_order);
        textViewCaptionKodi = (TextView) findViewById(R.id.text_view_caption_kodi);
        checkBoxWater = (CheckBox) findViewById(R.id.check_box_water);
        checkBoxMeterLook = (CheckBox) findViewById(R.id.check_box_meter_look);
        checkBoxInsideToilet = (CheckBox) findViewById(R.id.check_box_inside_toilet);
        checkBoxParking =(CheckBox) findViewById(R.id.check_box_parking);
        checkBoxSittingRoom = (CheckBox) findViewById(R.id.check_box_sitting_room);
        checkBoxGate = (CheckBox) findViewById(R.id.check_box_gate);
        checkBoxDinningRoom = (CheckBox) findViewById(R.id.check_box_dinning_room);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // Here, all these below codes is to get the country ISO LIKE TZ for country Tanzania, KE for Kenya, CC for Congo etc
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        // getNetworkCountryIso can return an empty string, for example with no mobile network;
        // country_ISO is then empty.
        country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();
        imageViewCall = (ImageView) findViewById(R.id.call);

        TAG = getClass().getSimpleName();
        // The list is built before the adapter so both refer to the same mutable list from the
        // start.
        data =  new ArrayList<>();

        // This is for the display purpose of dalali on the screen
        adapter_house = new AdapterListHouse(this,data,country_ISO);

        // Taps on row views such as call, price, room and photos come back through onItemClick
        // with the row position.
        adapter_house.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_house);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVisibility(View.VISIBLE);
        // Taps on links gathered in this text view are reported to onTextLinkClick together with a
        // callback tag.
        txt_view_link.setOnTextLinkClickListener(this);

        // register onClick on this checkbox
        checkBoxWater.setOnClickListener(this);
        checkBoxMeterLook.setOnClickListener(this);
        checkBoxInsideToilet.setOnClickListener(this);
        checkBoxParking.setOnClickListener(this);
        checkBoxSittingRoom.setOnClickListener(this);
        checkBoxGate.setOnClickListener(this);
        checkBoxDinningRoom.setOnClickListener(this);
        textViewRefresh.setOnClickListener(this);
        textViewServices.setOnClickListener(this);
        imageViewBtnOrder.setOnClickListener(this);

        // Links are gathered from the house_features string resource; only a "Choo cha ndani" tag
        // has an effect beyond a toast.
        txt_view_link.gatherLinksForText(getString(R.string.house_features));

        txt_view_link.setTextColor(Color.BLACK);
        txt_view_link.setLinkTextColor(Color.BLUE);

        // All three spinners share onItemSelected, which tells them apart by parent id and reads
        // the chosen text back from these adapters.
        adapter_house_type = ArrayAdapter
                .createFromResource(this, R.array.house_type_to_select,
                        R.layout.spinner_item_two);
        adapter_house_type
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_house_type.setAdapter(adapter_house_type);

        spinner_house_type.setOnItemSelectedListener(this);

        // Rooms
         adapter_rooms = ArrayAdapter
                .createFromResource(this, R.array.room_no,
                        R.layout.spinner_item_white);
        adapter_rooms
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_room_no.setAdapter(adapter_rooms);

        spinner_room_no.setOnItemSelectedListener(this);

        // Bei ya Nyumba
         adapter_rent_price = ArrayAdapter
                .createFromResource(this, R.array.price,
                        R.layout.spinner_item_white);
        adapter_rent_price
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_rent_price.setAdapter(adapter_rent_price);

        spinner_rent_price.setOnItemSelectedListener(this);

        // make the textview clicable
        MovementMethod m = txt_view_link.getMovementMethod();
        // Spans in a TextView respond to taps only through LinkMovementMethod, so it is installed
        // unless one is already present or links are turned off.
        if ((m == null || !(m instanceof LinkMovementMethod))
                && txt_view_link.getLinksClickable()) {
            txt_view_link.setMovementMethod(LinkMovementMethod.getInstance());

        }
        // Maps the default radio label to house_type by exact text: "-----" gives -1, "Kupanga"
        // gives 0, "Kununua" gives 1, and any other label leaves the initial "-1". The caption is
        // kodi_kwa_mwezi for -1 and 0 and bei_ya_nyumba for 1. The same mapping appears in
        // onCheckedChanged and in the house-type spinner.
        if(selectedRadioButtonText.equals("-----")){
            house_type = "-1";
            textViewCaptionKodi.setText(getString(R.string.kodi_kwa_mwezi));
        }
        if(selectedRadioButtonText.equals("Kupanga")){
            house_type = "0";
            textViewCaptionKodi.setText(getString(R.string.kodi_kwa_mwezi));
        }
        if(selectedRadioButtonText.equals("Kununua")){
            house_type = "1";
            textViewCaptionKodi.setText(getString(R.string.bei_ya_nyumba));
        }

        // load the list of all houses
        if((new ConnectionDetector(this)).isInternetConnected()){

            // The old rows and count are cleared before the task starts so stale results vanish at
            // once. The task fills data only when its response holds a non-empty result array.
            try {
                data.clear();
                textViewMatokeo.setText("0");
                adapter_house.notifyDataSetChanged();
                new LoadAllHouses(this).execute();

            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            Toast.makeText(ListOfHousesActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on callBackTag alone; a null tag would throw at the first equals. The first three
     * tags only echo the clicked text in a toast.
     */
    @Override
    public void onTextLinkClick(View textView, String clickedString,
                                String callBackTag) {

        if (callBackTag.equals("screen_name")) {
            Toast.makeText(ListOfHousesActivity.this, "@ is :: " + clickedString,
                    Toast.LENGTH_LONG).show();
        }
        if (callBackTag.equals("hash_tag")) {
            Toast.makeText(ListOfHousesActivity.this, "# is :: " + clickedString,
                    Toast.LENGTH_LONG).show();
        }

        if (callBackTag.equals("link")) {
            Toast.makeText(ListOfHousesActivity.this, " link :: " + clickedString,
                    Toast.LENGTH_LONG).show();
        }

        if (callBackTag.equals("Choo cha ndani")) {
            // Passes 1 to the adapter's filter_inside_toilet and starts no server load, unlike the
            // checkbox of the same amenity, which only updates the flag.
            adapter_house.filter_inside_toilet(1);

        }

    }



    /**
     * The data parameter shadows the activity's list; position indexes the list the adapter passes
     * in.
     */
    @Override
    public void onItemClick(View view, int position,List<HouseInformation> data,List<PlotInformation> plotInformations,int total_plot) {
        switch (view.getId()) {
            case R.id.more_dots_icons:

                // The share dialog gets the position and the list so it can find the row itself.
                ShareListDialog shareDialog = new ShareListDialog();

                shareDialog.setContext(this,position,data);
                shareDialog.show(getSupportFragmentManager(), "shareDialog");

                break;

            case R.id.call:

                // Stores the house id before the dialog opens. The call may go through the
                // permission flow and AddCall later, which reads it.
                global_house_id = Integer.toString(data.get(position).getHouse_id());
                // Opens a confirm dialog; nothing is dialled until its positive button is pressed.
                CallAlertDialog(data.get(position));

                break;
            // Sends the row's owner id, name, phone number and street to BioActivity as string
            // extras.
            case R.id.username_txtView:
                Intent  i_call_bio = new Intent(this,BioActivity.class);
                Bundle bundle_to_bio = new Bundle();
                bundle_to_bio.putString("user_id",Integer.toString(data.get(position).getUser_id()));
                bundle_to_bio.putString("username",data.get(position).getUsername());
                bundle_to_bio.putString("phone_number",data.get(position).getPhonenumber());
                bundle_to_bio.putString("dalali_location",data.get(position).getStreet_name());

                i_call_bio.putExtras(bundle_to_bio);
                startActivity(i_call_bio);

                break;

            case R.id.ivProfile:

                // ivProfile and ivLayout1 both open the photo preview with the same house_id and
                // image_id extras.
                Intent call_preview_photo  = new Intent(this, PreviewHousePhotoActivity.class);
                Bundle bundle= new Bundle();
                bundle.putString("house_id",Integer.toString(data.get(position).getHouse_id()));
                bundle.putString("image_id",data.get(position).getImage_id());

                call_preview_photo.putExtras(bundle);
                startActivity(call_preview_photo);

                break;
            case R.id.ivLayout1:

                Intent call_preview_photo1  = new Intent(this, PreviewHousePhotoActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("house_id",Integer.toString(data.get(position).getHouse_id()));
                bundle2.putString("image_id",data.get(position).getImage_id());

                call_preview_photo1.putExtras(bundle2);
                startActivity(call_preview_photo1);
                break;
            case R.id.price:
                Intent  i_call = new Intent(this,ExploreActivity.class);

                // here each part of i_call put string selected by user

                Bundle bundle_of_price = new Bundle();

                // Both explore_item and explore_price carry the row's rent; explore_code "1" marks
                // a price search.
                bundle_of_price.putString("explore_item",data.get(position).getRent());
                bundle_of_price.putString("explore_price",data.get(position).getRent());
                bundle_of_price.putString("explore_code","1"); // 1 for price
                i_call.putExtras(bundle_of_price);
                startActivity(i_call);
                break;

            case R.id.room:

                Intent  i_call_room = new Intent(this,ExploreActivity.class);
                // here each part of i_call put string selected by user

                Bundle bundle_of_room = new Bundle();

                // explore_item gets the "Vyumba " prefix for display while explore_room keeps the
                // bare room count; explore_code "2" marks a room search.
                bundle_of_room.putString("explore_item","Vyumba " +data.get(position).getRooms());
                bundle_of_room.putString("explore_room",data.get(position).getRooms());
                bundle_of_room.putString("explore_code","2"); // 2 for rooms
                i_call_room.putExtras(bundle_of_room);
                startActivity(i_call_room);
                break;
            default:
                break;
        }
    }

    /**
     * Long presses are accepted and ignored.
     */
    @Override
    public void onItemLongClick(View view, int position,List<HouseInformation> data, int total_plot) {
    }

    // on clicking the button
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.text_view_order:
              // Passes the current filters to the order form. service is "Nyumba ya Kununua" only
              // when house_type is "1"; both "-1" and "0" give "Nyumba ya Kupanga".
              Intent intent_order = new Intent(this, AddHouseOrderActivity.class);
              Bundle bundle_order = new Bundle();

              bundle_order.putString("street",street);
              bundle_order.putString("region",region);
              // rooms is the raw spinner text unless a load has already changed "-----" to "0".
              bundle_order.putString("rooms",rooms);
              bundle_order.putString("street_id",Integer.toString(street_id));
              bundle_order.putString("service",house_type.equals("1") ? "Nyumba ya Kununua" : "Nyumba ya Kupanga");

              intent_order.putExtras(bundle_order);

              startActivity(intent_order);

              break;
          // Opens the local services screen with no extras.
          case R.id.text_view_services:
              Intent i_services = new Intent(this, LocalServicesActivity.class);
              startActivity(i_services);
              break;
            case R.id.image_view_refresh:
                // Reloads with the current filters; this is how checkbox changes reach the server,
                // since toggling a box starts no load.
                if((new ConnectionDetector(this)).isInternetConnected()){

                    try {
                        data.clear();
                        textViewMatokeo.setText("0");
                        adapter_house.notifyDataSetChanged();
                        new LoadAllHouses(this).execute();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(ListOfHousesActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.check_box_water:
                // Each checkbox case only copies its checked state into a 0/1 flag; the next load
                // sends it.
                if (checkBoxWater.isChecked()) {
                    water = 1;
                } else {
                    water = 0;
                }

                break;
            case R.id.check_box_meter_look:
                if (checkBoxMeterLook.isChecked()) {
                    meter_luku = 1;
                } else {
                    meter_luku = 0;
                }
                break;
            case R.id.check_box_inside_toilet:
              if(checkBoxInsideToilet.isChecked()){
                  inside_toilet = 1;
              }else{
                  inside_toilet = 0;
              }
            break;
            case R.id.check_box_parking:
                if(checkBoxParking.isChecked()){
                    parking = 1;
                }else{
                    parking = 0 ;
                }
                break;
            case R.id.check_box_sitting_room:
                if(checkBoxSittingRoom.isChecked()){
                    sitting_room = 1;
                }else{
                    sitting_room = 0;
                }
                break;
            case R.id.check_box_gate:
                if(checkBoxGate.isChecked()){
                    gate = 1;
                }else{
                    gate = 0;
                }

                break;
            case R.id.check_box_dinning_room:
                if(checkBoxDinningRoom.isChecked()){
                    dinning_room = 1;
                }else{
                    dinning_room = 0;
                }
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The first two calls return without action; handling starts with the third call. Example:
        // call 1 gives check 1, call 2 gives check 2, both ignored, and call 3 gives check 3 and
        // reaches the switch. The counter never resets, so every later selection is handled.
        check++;
        if (check > 2) {
            switch (parent.getId()) {
                case R.id.spinner_room_no:
                    // Stores the item text as is; "-----" becomes "0" inside LoadAllHouses, and
                    // other items must parse as an int there or that load returns nothing.
                    rooms = adapter_rooms.getItem(position).toString();

                    if((new ConnectionDetector(this)).isInternetConnected()){

                        try {
                            data.clear();
                            textViewMatokeo.setText("0");
                            adapter_house.notifyDataSetChanged();
                            new LoadAllHouses(this).execute();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(ListOfHousesActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.spinner_rent_price:
                    // Text may carry a ">" sign, which LoadAllHouses strips; for example ">100"
                    // becomes "100" before parsing.
                    rent = adapter_rent_price.getItem(position).toString();

                    if((new ConnectionDetector(this)).isInternetConnected()){

                        try {
                            data.clear();
                            textViewMatokeo.setText("0");
                            adapter_house.notifyDataSetChanged();
                            new LoadAllHouses(this).execute();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(ListOfHousesActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.spinner_house_type:

                    // Uses the same text-to-code mapping as the radio group. Both controls write
                    // house_type, so whichever changed last decides the next load.
                    String tt =  adapter_house_type.getItem(position).toString();

                    if(tt.equals("-----")){
                        house_type = "-1";
                        textViewCaptionKodi.setText(getString(R.string.kodi_kwa_mwezi));
                    }
                    if(tt.equals("Kupanga")){
                        house_type = "0";
                        textViewCaptionKodi.setText(getString(R.string.kodi_kwa_mwezi));
                    }
                    if(tt.equals("Kununua")){
                        house_type = "1";
                        textViewCaptionKodi.setText(getString(R.string.bei_ya_nyumba));
                    }

                    if((new ConnectionDetector(this)).isInternetConnected()){

                        try {
                            data.clear();
                            textViewMatokeo.setText("0");
                            adapter_house.notifyDataSetChanged();
                            new LoadAllHouses(this).execute();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(ListOfHousesActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    /**
     * Loads houses for street_id with the current filters, then puts the parsed rows in data on
     * the UI thread, in place of any earlier load's rows.
     */
    public class LoadAllHouses extends AsyncTask<Void, Void, String> {

        /**
         * Shown for the life of the task. Cancelling it, for example with the back key, calls
         * cancel(true), and AsyncTask then runs onCancelled instead of onPostExecute, so no rows
         * from that load are applied.
         */
        private final ProgressDialog progressDialog;
        /**
         * Loop flag that starts true. The try and the catch both clear it, so the request body
         * below runs once per task.
         */
        private boolean running = true;

        public LoadAllHouses(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.please_wait));
            this.progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            LoadAllHouses.this.cancel(true);

                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread after doInBackground has returned, so it does not cut a
            // request short.
            this.running = false;
        }

        @Override
        protected String doInBackground(Void... params) {

            String jsonString = null;
            while (this.running) {
                try {

                     String url = null;
                    // Normalises the shared filter fields in place on the background thread, so
                    // the UI later sees "0" where "-----" was chosen, and rent without ">".
                    rent = rent.replace(">", "").trim();

                    if(rooms.equals("-----")){
                        rooms = "0";
                    }

                    if(rent.equals("-----")){
                        rent = "0";
                    }

                    // The listeners only ever store "-1", "0" or "1" in house_type, so "-----"
                    // reaches here only if it was set some other way.
                    if(house_type.equals("-----")){
                        house_type = "-1";
                    }
                    Log.e("HouseType", house_type);
                    // Chooses one of eight endpoints from three tests: rooms > 0, rent > 0,
                    // house_type > -1. Example: rooms "2", rent "0", house_type "1" fails the
                    // first two branches and takes the room-and-type endpoint. A value that is not
                    // an int throws NumberFormatException, the catch logs it, and the task returns
                    // null.
                    if(Integer.parseInt(rooms) > 0 && Integer.parseInt(rent) > 0 && Integer.parseInt(house_type) > -1){
                        // Filter by room, rent and house type
                        url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM_N_RENT_N_HT;

                    }else if(Integer.parseInt(rooms) > 0 && Integer.parseInt(rent) > 0){
                        // Filter by Room and Prices
                        url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM_N_RENT;


                    }else if(Integer.parseInt(rooms) > 0 && Integer.parseInt(house_type) > -1){

                        // Filter by room and house type
                         url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM_HT;


                    }else if(Integer.parseInt(rent) > 0 && Integer.parseInt(house_type) > -1){

                        // Filter by rent and house type
                         url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_RENT_HT;

                    }else if(Integer.parseInt(rooms) > 0) {

                        // Filter by room
                         url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM;

                    }else if (Integer.parseInt(rent) > 0) {

                        // Filter by rent
                        url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_RENT;

                    }else if(Integer.parseInt(house_type) > -1){

                        // Filter by house type
                        url  = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_HT;

                    }else{
                        // No filter
                        url = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_ALL;
                    }

                    // The form always carries every filter and flag, whichever endpoint was
                    // chosen; the URL alone decides which ones the server applies.
                    RequestBody body = new FormBody.Builder()

                            .add("type", "json")
                            .add("street_id", Integer.toString(street_id))
                            .add("house_type", house_type)
                            .add("rooms", rooms)
                            .add("rent", rent)
                            .add("water", Integer.toString(water))
                            .add("electricity", Integer.toString(electricity))
                            .add("parking", Integer.toString(parking))
                            .add("meter_luku", Integer.toString(meter_luku))
                            .add("dinning_room",Integer.toString(dinning_room))
                            .add("sitting_room",Integer.toString(sitting_room))
                            .add("store",Integer.toString(store))
                            .add("inside_toilet",Integer.toString(inside_toilet))
                            .add("gate",Integer.toString(gate))

                            .build();

                    // A new client is built for each load; the call runs synchronously because
                    // this is already off the UI thread.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();


                    Response response = client.newCall(request).execute();
                    // The status code is not checked, so any body text, including an error page,
                    // goes on to onPostExecute.
                    jsonString = response.body().string();
                    this.running = false;
                } catch (Exception e) {
                    this.running = false;
                    Log.e(TAG,e.toString());
                }
            }
            // Null when building or sending the request failed.
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first so it closes on every path, including null, empty or
            // unparsable responses.
            this.progressDialog.dismiss();
            HouseInformation data_info = null;
            if (result != null) {
                try {
                    // Log.e rejects a null message, which is why logging calls on the result are
                    // wrapped in try.
                    Log.e("response", result);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // On a null or empty body nothing changes: the caller already cleared the list and
                // count, so the screen shows zero results with no message.
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Expects a top-level object with a "result" array. A missing key throws
                        // JSONException, and the empty outer catch leaves the list empty and
                        // visible.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");


                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Cleared again because other loads may be running at the same time;
                            // whichever one finishes last decides the rows shown.
                            data.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    // These locals shadow the activity fields of the same names
                                    // (rooms, rent, water, gate and others), so parsing a row
                                    // never changes the filters used by later loads.
                                    String rooms = "0";
                                    String rent = "0";
                                    String phonenumber ="0000000000";
                                    String sitting_room = "0";
                                    String gallary_url = "Nan";
                                    String profile_url = "0";
                                    String username = "Nan";
                                    String dinning_room = "0";
                                    String plaace_id = "0";
                                    String content = "Nan";
                                    String elelctricity = "0";
                                    String water = "0";
                                    String latitude = "0";
                                    String longitude = "0";
                                    String gate = "0";
                                    String rent_duration = "0";
                                    String inside_toilet = "0";
                                    String parking = "0";
                                    String suggestion_location = null;
                                    String time_stamp = "0";

                                    // A new object is built for each array element; a row is added
                                    // only after all its fields are read.
                                    data_info = new HouseInformation();

                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    try {
                                        if (obj.has("rooms")&&!obj.isNull("rooms")) {
                                            rooms = obj.getString("rooms");
                                        }

                                        // A missing or null username becomes "NULL", not the "Nan"
                                        // default above.
                                        if (obj.has("username") && !obj.isNull("username")) {
                                            username = obj.getString("username");
                                        } else {
                                            username = "NULL";

                                        }


                                        if (obj.has("phone_number") && !obj.isNull("phone_number")) {
                                            phonenumber = obj.getString("phone_number");
                                        }

                                        if (obj.has("electricity") && !obj.isNull("electricity")) {
                                            elelctricity = obj.getString("electricity");
                                        }

                                        if (obj.has("water") && !obj.isNull("water")) {
                                            water = obj.getString("water");
                                        }


                                        if (obj.has("latitude") && !obj.isNull("latitude")) {
                                            latitude = obj.getString("latitude");
                                        }

                                        if (obj.has("longitude") && !obj.isNull("longitude")) {
                                            longitude = obj.getString("longitude");
                                        }

                                        if (obj.has("sitting_room") && !obj.isNull("sitting_room")) {
                                            sitting_room = obj.getString("sitting_room");
                                        }


                                        if (obj.has("profile_id") && !obj.isNull("profile_id")) {
                                            profile_url = obj.getString("profile_id");
                                        }

                                        // A missing gallery URL becomes "0", so the "Nan" default
                                        // is never used.
                                        if (obj.has("image_gallary_url") && !obj.isNull("image_gallary_url")) {
                                            gallary_url = obj.getString("image_gallary_url");
                                        }else{
                                            gallary_url = "0";
                                        }

                                        if (obj.has("gate") && !obj.isNull("gate")) {
                                            gate = obj.getString("gate");
                                        }

                                        if (obj.has("rent") && !obj.isNull("rent")) {
                                            rent = obj.getString("rent");
                                        }

                                        if (obj.has("rent_duration") && !obj.isNull("rent_duration")) {
                                            rent_duration = obj.getString("rent_duration");
                                        }

                                        if (obj.has("description") && !obj.isNull("description")) {
                                            content = obj.getString("description");
                                        }

                                        if (obj.has("dinning_room") && !obj.isNull("dinning_room")) {
                                            dinning_room = obj.getString("dinning_room");
                                        }

                                        if (obj.has("place_id") && !obj.isNull("place_id")) {
                                            plaace_id = obj.getString("place_id");
                                        }

                                        if (obj.has("inside_toilet") && !obj.isNull("inside_toilet")) {
                                            inside_toilet = obj.getString("inside_toilet");
                                        }

                                        if (obj.has("parking") && !obj.isNull("parking")) {
                                            parking = obj.getString("parking");
                                        }

                                        // suggestion_location is "NULL" when absent, so it is
                                        // never left null.
                                        if (obj.has("suggestion_location") && !obj.isNull("suggestion_location")) {
                                            suggestion_location = obj.getString("suggestion_location");
                                        }else{
                                            suggestion_location = "NULL";

                                        }
                                        // Reads sitting_room a second time; this copy is the one
                                        // passed to setSitting_room.
                                        String sittingroom = "0";

                                        if (obj.has("sitting_room") && !obj.isNull("sitting_room")) {
                                            sittingroom = obj.getString("sitting_room");
                                        }

                                        String house_id = "0";

                                        if (obj.has("house_id") && !obj.isNull("house_id")) {
                                           house_id = obj.getString("house_id");
                                        }

                                        String house_address = "NULL";
                                        if (obj.has("house_address") && !obj.isNull("house_address")) {
                                            house_address = obj.getString("house_address");
                                        }

                                        // When the server sends no distance, the row's
                                        // sitting_room value is stored as its distance.
                                        String distance = sitting_room;
                                        if (obj.has("distance") && !obj.isNull("distance")) {
                                            distance = obj.getString("distance");
                                        }

                                        String gid = "0";
                                        if (obj.has("gid") && !obj.isNull("gid")) {
                                            gid = obj.getString("gid");
                                        }

                                        int user_id = 0;

                                        if(obj.has("user_id") && !obj.isNull("user_id")){
                                            // getInt also accepts a numeric string. Any other
                                            // value throws JSONException, the inner catch logs it,
                                            // and this row is skipped.
                                            user_id = obj.getInt("user_id");
                                        }

                                        String kitchen = "0";

                                        if (obj.has("kitchen") && !obj.isNull("kitchen")) {
                                            kitchen = obj.getString("kitchen");
                                        }

                                        String region_name = "", street_name = "";

                                        if (obj.has("region_name") && !obj.isNull("region_name")) {
                                            region_name = obj.getString("region_name");
                                        }

                                        if (obj.has("street_name") && !obj.isNull("street_name")) {
                                             street_name = obj.getString("street_name");
                                        }

                                        String no_of_views = "0";

                                        if (obj.has("no_of_views") && !obj.isNull("no_of_views")) {
                                            no_of_views = obj.getString("no_of_views");
                                        }

                                        String image_id = "0";

                                        if (obj.has("image_id") && !obj.isNull("image_id")) {
                                            image_id = obj.getString("image_id");
                                        }

                                        if (obj.has("time_added") && !obj.isNull("time_added")) {
                                            time_stamp = obj.getString("time_added");
                                        }

                                        String calls = "0";

                                        if (obj.has("calls") && !obj.isNull("calls")) {
                                            calls = obj.getString("calls");
                                        }

                                        // Row type from the server; it shadows the house_type
                                        // filter field, which stays as the user set it.
                                        String house_type = "0";

                                        if (obj.has("house_type") && !obj.isNull("house_type")) {
                                            house_type = obj.getString("house_type");
                                        }

                                        String hati = "0";

                                        if (obj.has("hati") && !obj.isNull("hati")) {
                                            hati = obj.getString("hati");
                                        }

                                        String documents = "0";

                                        if (obj.has("documents") && !obj.isNull("documents")) {
                                            documents = obj.getString("documents");
                                        }

                                        String surveyed = "0";

                                        if (obj.has("surveyed") && !obj.isNull("surveyed")) {
                                            surveyed = obj.getString("surveyed");
                                        }

                                        String plot_number = "";

                                        if (obj.has("plot_number") && !obj.isNull("plot_number")) {
                                            plot_number = obj.getString("plot_number");
                                        }

                                        String block_number = "";

                                        if (obj.has("block_number") && !obj.isNull("block_number")) {
                                            block_number = obj.getString("block_number");
                                        }

                                        String square_meter = "";

                                        if (obj.has("square_meter") && !obj.isNull("square_meter")) {
                                            square_meter = obj.getString("square_meter");
                                        }

                                        // Filled from the same "description" key as content, so
                                        // both fields hold the same text.
                                        String more_description = "";

                                        if (obj.has("description") && !obj.isNull("description")) {
                                            more_description = obj.getString("description");
                                        }

                                        data_info.setTime_stamp(time_stamp);

                                        data_info.setHouse_id(Integer.parseInt(house_id));
                                        data_info.setUsername(username);

                                        data_info.setWater(water);
                                        data_info.setPhonenumber(phonenumber);
                                        data_info.setLatitude(latitude);
                                        data_info.setLongitude(longitude);
                                        data_info.setDistance(distance);
                                        data_info.setToilet(inside_toilet);
                                        data_info.setElectricity(elelctricity);
                                        data_info.setGallary_url(gallary_url);
                                        data_info.setProfile_url(profile_url);

                                        data_info.setDinning_room(dinning_room);
                                        data_info.setParking(parking);
                                        data_info.setRent_duration(rent_duration);
                                        data_info.setRent(rent);
                                        data_info.setPlace_id(plaace_id);
                                        data_info.setRooms(rooms);
                                        data_info.setDescription(content);
                                        data_info.setSitting_room(sittingroom);
                                        data_info.setSuggestion_location(suggestion_location);
                                        data_info.setGate(gate);
                                        data_info.setHouse_address(house_address);
                                        data_info.setGid(gid);
                                        data_info.setUser_id(user_id);
                                        data_info.setKitchen(kitchen);
                                        data_info.setRegion_name(region_name);
                                        data_info.setStreet_name(street_name);
                                        data_info.setNo_of_viwers(no_of_views);
                                        // Every row loaded on this screen is marked with
                                        // share_to_customer 1.
                                        data_info.setShare_to_customer(1);
                                        data_info.setImage_id(image_id);
                                        data_info.setNo_of_calls(calls);
                                        data_info.setHouse_type(house_type);
                                        data_info.setHati(hati);
                                        data_info.setDocuments(documents);
                                        data_info.setSurveyed(surveyed);
                                        data_info.setPlot_number(plot_number);
                                        data_info.setBlock_number(block_number);
                                        data_info.setSquare_meter(square_meter);
                                        data_info.setMore_description(more_description);

                                        // Reached only when every read and setter above succeeded;
                                        // a JSONException on any field drops the whole row.
                                        data.add(data_info);


                                    } catch (JSONException e) {
                                        Log.e(TAG, e.toString());
                                    }

                                } catch (JSONException e) {
                                    Log.e(TAG, e.toString());
                                }
                            }

                            // The list is shown again here because an earlier load that found
                            // nothing may have hidden it.
                            recyclerView.setVisibility(View.VISIBLE);


                            adapter_house.notifyDataSetChanged();

                            // The result count shows the adapter's item count after the refill,
                            // not the length of the JSON array, so skipped rows are not counted.
                            textViewMatokeo.setText(Integer.toString(adapter_house.getItemCount()));

                        } else {
                            // An empty result array hides the list and shows not_found; the list
                            // stays hidden until a later load returns rows.
                            recyclerView.setVisibility(View.GONE);
                            Toast.makeText(ListOfHousesActivity.this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e1) {
                    }
                }
            }

        }

    }

    /**
     * The parameter shadows the activity's data list. The title is the call string plus the
     * owner's username.
     */
    private void CallAlertDialog(HouseInformation data){

        String username = data.getUsername();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.call) +" "+ username);
                // The negative button only closes the dialog.
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                }
        });

        alertDialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Stored in a field so onRequestPermissionsResult can dial the same number if the
                // permission request interrupts this call.
                global_phone_number = data.getPhonenumber();
                // Open call screen
                Call(global_phone_number);

            }
        });

        AlertDialog alertDialog2 = alertDialog.create();

                                alertDialog2.show();

    }

    /**
     * Dials with an ACTION_CALL intent whose URI is "tel:" plus the number. Without CALL_PHONE it
     * only requests the permission and returns; the dial and the call record happen when
     * onRequestPermissionsResult calls this again after a grant.
     */
    private void Call(String phonenumber){

        Intent intent = new Intent(Intent.ACTION_CALL);

        intent.setData(Uri.parse("tel:" + phonenumber));

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            // Permission has already been granted
            try {

                // The call is recorded on the server only when the network is up, but the dial
                // below happens either way.
                if ((new ConnectionDetector(this)).isInternetConnected()) {
                    try {
                        // AddCall copies global_house_id at construction, so the house id recorded
                        // is the one from the row whose call icon was last tapped.
                        new AddCall().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){

            }

            // Started only on the granted path; with the permission missing, nothing is dialled
            // from this call.
            startActivity(intent);
        }

    }

    // This class is to add the number of calls
    public class AddCall extends AsyncTask<Void,Void,String> {

        /**
         * Copied on the UI thread when the task is created, so later taps on other rows do not
         * change which house this task records.
         */
        private final String call_house_id = global_house_id;

        @Override
        protected String doInBackground(Void... voids) {

            String respond = null;

            try {

                // Uses global_house_id as it was when the task was created, in onItemClick when
                // the call button was pressed.
                RequestBody body = new FormBody.Builder()

                        .add("type", "json")
                        .add("house_id", call_house_id)
                        .build();

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL_LIST)
                        .post(body)
                        .build();


                // Any failure is swallowed and the task returns null, which onPostExecute ignores
                // after the guarded log.
                Response response = client.newCall(request).execute();
                respond = response.body().string();

            } catch (Exception e) {
            }
            return respond;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("result_call", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Both keys must be present: "connection" must parse as an int and
                    // "update_calls" as a boolean string. Only connection > 0 with update true
                    // changes the list; any parse failure is swallowed.
                    int connection = Integer.parseInt(jsonObject.getString("connection"));
                    boolean update = Boolean.parseBoolean(jsonObject.getString("update_calls"));

                    if (connection > 0 && update) {

                        // Finds the row of the house this call was recorded for. If a reload has
                        // removed that house from the list, no row is changed.
                        for (HouseInformation row : data) {
                            // Matches by the string form of the house id, so every row with that
                            // id is bumped, duplicates included.
                            if (Integer.toString(row.getHouse_id()).equals(call_house_id)) {
                                int df = Integer.parseInt(row.getNo_of_calls());
                                Log.e("Previous Call", Integer.toString(df));

                                // Pre-increment stores the new value; for example "4" becomes "5".
                                // A count that does not parse as an int throws, and the catch
                                // skips the refresh below.
                                row.setNo_of_calls(Integer.toString(++df));
                            }
                        }

                        adapter_house.notifyDataSetChanged();

                    }

                } catch (Exception e) {

                }

            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    // this is how to validate the phone number with google lib
    private boolean PhoneNumberLibValidation(){
        // Checks phonenumber against country_ISO with libphonenumber. On success it stores the
        // INTERNATIONAL form in internationalFormat and returns true; otherwise it shows
        // namba_ya_simu_batili and returns false.
        boolean isValid = false;
        String CountryID = country_ISO;

        String PhNo = phonenumber;

        // A nine-character number is prefixed with ZipCode before parsing; any other length is
        // parsed as typed, with country_ISO as the default region.
        if(phonenumber.length()==9){
            PhNo = ZipCode+phonenumber;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber number = null;
        try {
            number = phoneUtil.parse(PhNo, CountryID);
        } catch (NumberParseException e) {
        }

        isValid = phoneUtil.isValidNumber(number);
        if (isValid)
        {
            isValid = true;
            internationalFormat = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        else
        {
            Toast.makeText(getBaseContext(),getString(R.string.namba_ya_simu_batili),Toast.LENGTH_SHORT).show();
        }
        return isValid;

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
     * Both paths use REQUEST_CALL_PERMISSION, so the answer always arrives in
     * onRequestPermissionsResult. The rationale Snackbar is anchored to the list and stays up
     * until its action is tapped.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ListOfHousesActivity.this, PERMISSIONS_CONTACT,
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
            // Results for other request codes go to the superclass.
            if (requestCode == REQUEST_CALL_PERMISSION) {
                Log.i(TAG, "Received response for contact permissions request.");

                // Check if the only required permission has been granted
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    // Call permission has been granted, place the call
                    Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                    // Call now passes its permission check, so it records the call through AddCall
                    // and dials. global_house_id still names the row chosen before the request,
                    // unless another call icon was tapped in between. A denial only logs, and the
                    // user must tap call again.
                    Call(global_phone_number);
                } else {
                    Log.i(TAG, "Contacts permissions were NOT granted.");
                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

    }

    /**
     * Unlike the spinners, no counter skips calls here, because the initial checked state is not
     * reported; every change reloads the list at once.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // find the radiobutton by returned id
        selectedRadioButton = (RadioButton) findViewById(checkedId);
        // Same text-to-code mapping as in onCreate and the house-type spinner; an unmatched label
        // keeps the previous house_type.
        selectedRadioButtonText = selectedRadioButton.getText().toString();
        if(selectedRadioButtonText.equals("-----")){
            house_type = "-1";
            textViewCaptionKodi.setText(getString(R.string.kodi_kwa_mwezi));
        }
        if(selectedRadioButtonText.equals("Kupanga")){
            house_type = "0";
            textViewCaptionKodi.setText(getString(R.string.kodi_kwa_mwezi));
        }
        if(selectedRadioButtonText.equals("Kununua")){
            house_type = "1";
            textViewCaptionKodi.setText(getString(R.string.bei_ya_nyumba));
        }

        // load the list of all houses
        if((new ConnectionDetector(this)).isInternetConnected()){

            try {
                // Clears the old rows and count before loading, the same sequence as the refresh
                // button.
                data.clear();
                textViewMatokeo.setText("0");
                adapter_house.notifyDataSetChanged();
                new LoadAllHouses(this).execute();

            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            Toast.makeText(ListOfHousesActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }
}
