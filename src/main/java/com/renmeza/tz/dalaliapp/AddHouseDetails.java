/*
 * Collects the details of a house listing for a street passed in by the launching Intent, then
 * uploads them with a photo. Checkbox clicks keep integer 0/1 fields in step with each box, the
 * house type and room spinners set the type code and room count, and a watcher groups the typed
 * price with commas. Pressing next validates the shared fields and opens the camera activity for a
 * result. When the photo returns, it is Base64-encoded and AddHouseForSell posts every field as a
 * form, so all fields must be set before that result arrives.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Is both the activity and the single click listener for the next button and every checkbox, so
 * onClick tells them apart by view id.
 */
public class AddHouseDetails extends AbstractActivity implements  View.OnClickListener {
    /**
     * Amenity flags sent as "0" or "1". Each starts at 0 and changes only when its checkbox is
     * clicked. rooms stays 0 until the room spinner reports a selection.
     */
    private int water,sitting_room,electricity,parking,dinning_room,gate,
            inside_toilet,rooms,kitchen;

    /**
     * street, street_id and region come from the launching Intent. user_id is read from
     * CacheLandLordHouse once in onCreate.
     */
    private String user_id,street,street_id,region;
    private CheckBox checkBoxWater,checkBoxElectricity,checkBoxInsideToilet,checkBoxParking,
            checkBoxSittingRoom,checkBoxGate,checkBoxDinningRoom,checkBoxKitchen,checkBoxHati,checkBoxMeasure,checkBoxOtherDoc;
    /**
     * price holds digits with the commas removed once next is pressed. selected_house_type is "0"
     * for the "Kupangisha" spinner entry and "1" for any other entry.
     */
    String price = "0",house_type,selected_house_type;
    private LinearLayout next;
    /**
     * Filled from the server reply after a successful upload.
     */
    private String house_id;
    private EditText inputRoomNo;
    String more_discription,block_number;
    /**
     * Read from the form when next is pressed, except image_desription and encoded_image_string,
     * which are set in onActivityResult from the camera result.
     */
    String square_meter,plot_number,landmark,image_desription,encoded_image_string;
    private String encode_image_string;
    TextView textViewCaptionPrice, textViewAddress;
    /**
     * Document flags for the sale fields, kept as 0/1 the same way as the amenity flags.
     */
    int measured,hati,other_documents;
    EditText editTextSqrMeter,editTextPlotNumber,editTextBlockNumber,editTextPrice,editTextInputPrice,editTextInputMoreDiscription;
    LinearLayout layoutHouse1,layoutHouse2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_house_details);

        // These two layouts hold the sale-only inputs. The house type listener shows or hides
        // them.
        layoutHouse1 = (LinearLayout) findViewById(R.id.layout_house_for_sell1);
        layoutHouse2 = (LinearLayout) findViewById(R.id.layout_house_for_sell2);

        //Set casted toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the toolbar's default start and end insets so its content starts at the edge.
        toolbar.setContentInsetsAbsolute(0,0);


        // Missing extras leave the fields null, so the title becomes "null, null". Any exception
        // here, such as a missing action bar, is printed and setup carries on.
        try{
            street = getIntent().getStringExtra("street");
            street_id = getIntent().getStringExtra("street_id");
            region = getIntent().getStringExtra("region");

            //set title from intent
            getSupportActionBar().setTitle(region+", "+ street);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }catch (Exception e){
            e.printStackTrace();
        }

        // The cached user id and, later, the token go with the upload. Both are read through
        // CacheLandLordHouse.
        CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(this);
        user_id = cacheLandLordHouse.getUser_id();
        checkBoxWater = (CheckBox) findViewById(R.id.check_box_water);
        checkBoxElectricity = (CheckBox) findViewById(R.id.check_box_meter_look);
        checkBoxInsideToilet = (CheckBox) findViewById(R.id.check_box_inside_toilet);
        checkBoxParking = (CheckBox) findViewById(R.id.check_box_parking);
        checkBoxSittingRoom = (CheckBox) findViewById(R.id.check_box_sitting_room);
        checkBoxGate = (CheckBox) findViewById(R.id.check_box_gate);
        checkBoxDinningRoom = (CheckBox) findViewById(R.id.check_box_dinning_room);
        next = (LinearLayout) findViewById(R.id.btn_next_register_house);
        textViewAddress = (TextView) findViewById(R.id.text_view_location_address);
        textViewCaptionPrice = (TextView)findViewById(R.id.txt_caption_price) ;
        checkBoxKitchen = (CheckBox) findViewById(R.id.check_box_kichten);
        editTextInputPrice = (EditText) findViewById(R.id.input_rent_edit);
        editTextInputMoreDiscription = (EditText)findViewById(R.id.edit_text_description);
        editTextPrice = (EditText)findViewById(R.id.input_plot_price);

        //for sell
        editTextSqrMeter = (EditText)findViewById(R.id.input_squre_meter);
        editTextPlotNumber = (EditText)findViewById(R.id.input_plot_number);
        editTextBlockNumber = (EditText)findViewById(R.id.input_block_number);

        checkBoxHati = (CheckBox)findViewById(R.id.check_box_hati);
        checkBoxMeasure = (CheckBox)findViewById(R.id.check_box_measure);
        checkBoxOtherDoc = (CheckBox)findViewById(R.id.check_box_other_doc);

        // One listener serves all of these views, so every new checkbox needs a matching case in
        // onClick or its flag never changes.
        next.setOnClickListener(this);
        checkBoxWater.setOnClickListener(this);
        checkBoxElectricity.setOnClickListener(this);
        checkBoxInsideToilet.setOnClickListener(this);
        checkBoxParking.setOnClickListener(this);
        checkBoxSittingRoom.setOnClickListener(this);
        checkBoxGate.setOnClickListener(this);
        checkBoxDinningRoom.setOnClickListener(this);
        checkBoxKitchen.setOnClickListener(this);
        checkBoxHati.setOnClickListener(this);
        checkBoxMeasure.setOnClickListener(this);
        checkBoxOtherDoc.setOnClickListener(this);

        // Built from the house_type array resource. The selected text decides the type code and
        // which price caption shows.
        final Spinner spinner_house_type= (Spinner) findViewById(R.id.spinner_house_type);
        ArrayAdapter<CharSequence> arrayAdapterHouseType
                = ArrayAdapter.createFromResource(this, R.array.house_type,R.layout.spinner_item);
        arrayAdapterHouseType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_house_type.setAdapter(arrayAdapterHouseType);


        // Each entry of the room_no_reg array is parsed as an integer into rooms.
        final Spinner spinner_rooms = (Spinner)findViewById(R.id.spinner_room_no);
        ArrayAdapter<CharSequence> arrayAdapter_rooms
                = ArrayAdapter.createFromResource(this,R.array.room_no_reg,
                R.layout.spinner_item_two);
        arrayAdapter_rooms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_rooms.setAdapter(arrayAdapter_rooms);


        ArrayAdapter<CharSequence> arrayAdapter_price
                = ArrayAdapter.createFromResource(this, R.array.price_reg,
                R.layout.spinner_item_two);
        arrayAdapter_price.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        //select house type
        spinner_house_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is compared by its exact text. "Kupangisha" gives the monthly-rent
                // caption, type "0" and hidden sale fields. Any other entry gives the house-price
                // caption, type "1" and visible sale fields.
                house_type = spinner_house_type.getSelectedItem().toString();
                if(house_type.equals("Kupangisha"))
                {
                    textViewCaptionPrice.setText(getString(R.string.kodi_kwa_mwezi));
                    selected_house_type = "0";
                    layoutHouse1.setVisibility(View.GONE);
                    layoutHouse2.setVisibility(View.GONE);

                }
                else
                {
                    textViewCaptionPrice.setText(getString(R.string.bei_ya_nyumba));
                    selected_house_type = "1";
                    layoutHouse1.setVisibility(View.VISIBLE);
                    layoutHouse2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_rooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection overwrites rooms. Until the first one arrives, rooms is 0, which the
                // next-button check rejects.
                rooms = Integer.parseInt(spinner_rooms.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Formats the price with thousands separators while typing
        editTextInputPrice.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher rewrites the field itself. The setText call fires
            // onTextChanged again, and this flag makes that nested call return at once, so the
            // watcher does not loop forever.
            boolean isManualChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isManualChange) {
                    isManualChange = false;
                    return;
                }

                try {
                    // Strips the old separators and reverses the digits, so groups of three can be
                    // counted from the right-hand end.
                    String str = s.toString().replace(",","");
                    String rvstr = new StringBuilder(str).reverse().toString();
                    StringBuilder str2 = new StringBuilder();
                    // For "1234567", the reversed text is "7654321". A comma goes after the 3rd
                    // and 6th characters, giving "765,432,1", and reversing that gives
                    // "1,234,567".
                    for (int i = 1; i <= rvstr.length(); ++i) {
                        str2.append(rvstr.charAt(i - 1));
                        // The i != length test stops a leading comma. For "123456", no comma
                        // follows the 6th character, so the result is "123,456" and not
                        // ",123,456".
                        if (i % 3 == 0 && i != rvstr.length() && i > 0) {
                            str2.append(",");
                        }
                    }

                    isManualChange = true;
                    editTextInputPrice.setText(str2.reverse());
                    // Places the cursor at the end of the regrouped text, because the new text
                    // length differs from the old one. Any exception in the formatting is
                    // swallowed and the text is left as typed.
                    editTextInputPrice.setSelection(str2.length());
                }catch (Exception e)
                {

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        // The next button validates and moves on to the camera. Every other case copies a
        // checkbox's checked state into its 0/1 flag.
        switch (v.getId())
        {
            case  R.id.btn_next_register_house:
                // Snapshots the form into the shared fields. AddHouseForSell later reads these
                // values, not the live views.
                square_meter = editTextSqrMeter.getText().toString();
                block_number = editTextBlockNumber.getText().toString();
                plot_number =  editTextPlotNumber.getText().toString();
                // Removes the display commas, so "1,500,000" becomes "1500000" before the parse
                // below.
                price = editTextInputPrice.getText().toString().replace(",","").trim();
                more_discription = editTextInputMoreDiscription.getText().toString();

                // A room count below 1 or an empty price stops here. After that, a square meter
                // value is only checked when one was entered, and one below 19 is refused.
                if (rooms < 1|| price.isEmpty() ) {
                    Toast.makeText(this, R.string.prompt_user_to_select, Toast.LENGTH_SHORT).show();
                }
                else if( !square_meter.isEmpty() && AddPlotActivity.wholeNumber(square_meter) < 19 ){
                    Toast.makeText(this, getString(R.string.meter_squre_no_less), Toast.LENGTH_SHORT).show();
                }else {
                    // Values that are not digits, or that go past Integer.MAX_VALUE such as
                    // "3000000000", throw NumberFormatException. They get the price_max message,
                    // and the method returns before the camera opens.
                    int min_rent_price = 0;

                    try{
                        min_rent_price = Integer.parseInt(price);
                    }catch(NumberFormatException nfe)
                    {
                        Toast.makeText(this, getString(R.string.price_max), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The lower bound lives in a string resource and is parsed here on every
                    // click, so that resource must hold a plain integer. The same text fills the
                    // prompt_min_rent format.
                    if(min_rent_price < Integer.parseInt(getString(R.string.min_rent_price)))
                    {
                        Toast.makeText(AddHouseDetails.this,
                                String.format(getResources().getString(R.string.prompt_min_rent)
                                ,getResources().getString(R.string.min_rent_price))
                                ,Toast.LENGTH_LONG).show();

                    } else if(AddHouseDetails.isNumeric(block_number) == true && AddPlotActivity.wholeNumber(block_number) < 1)
                    {
                        // Block and plot numbers are only range-checked when they parse as
                        // numbers. Blank or lettered values such as "A12" pass, while "0" is
                        // refused.
                        Toast.makeText(AddHouseDetails.this,getString(R.string.block_plot_no_zero),
                                Toast.LENGTH_SHORT).show();
                    }else if(AddHouseDetails.isNumeric(plot_number) == true && AddPlotActivity.wholeNumber(plot_number) < 1)
                    {
                        Toast.makeText(AddHouseDetails.this,getString(R.string.block_plot_no_zero),
                                Toast.LENGTH_SHORT).show();
                    }else{
                        // Request code 1 must match the check in onActivityResult, or the photo is
                        // never uploaded.
                        Intent add_image = new Intent(AddHouseDetails.this, OpenOneCameraActivity.class);
                        startActivityForResult(add_image, 1);
                    }
                }
                break;
            case R.id.check_box_water:
                // Each checkbox case mirrors the box's state after the click, so the flag and the
                // box always agree.
                if(checkBoxWater.isChecked())
                {
                    water = 1;
                }
                else
                {
                    water = 0;
                }
                break;

            case R.id.check_box_meter_look:
                if(checkBoxElectricity.isChecked())
                {
                    electricity = 1;
                }
                else
                {
                    electricity = 0;
                }
                break;

            case R.id.check_box_inside_toilet:
                if(checkBoxInsideToilet.isChecked())
                {
                    inside_toilet = 1;
                }
                else
                {
                    inside_toilet = 0;
                }
                break;

            case R.id.check_box_parking:
                if(checkBoxParking.isChecked())
                {
                    parking = 1;
                }
                else
                {
                    parking = 0;
                }
                break;

            case R.id.check_box_sitting_room:
                if(checkBoxSittingRoom.isChecked())
                {
                    sitting_room = 1;
                }
                else
                {
                    sitting_room = 0;
                }
                break;

            case R.id.check_box_gate:
                if(checkBoxGate.isChecked())
                {
                    gate = 1;
                }
                else
                {
                    gate = 0;
                }
                break;

            case R.id.check_box_dinning_room:
                if(checkBoxDinningRoom.isChecked())
                {
                    dinning_room = 1;
                }
                else
                {
                    dinning_room = 0;
                }
                break;
            case R.id.check_box_kichten:
                if(checkBoxKitchen.isChecked())
                {
                    kitchen = 1;
                }
                else
                {
                    kitchen = 0;
                }
                break;

            case R.id.check_box_hati:
                if(checkBoxHati.isChecked())
                {
                    hati = 1;
                }
                else
                {
                    hati = 0;
                }
                break;

            case R.id.check_box_measure:
                if(checkBoxMeasure.isChecked())
                {
                    measured = 1;
                }
                else
                {
                    measured = 0;
                }
                break;

            case R.id.check_box_other_doc:
                if(checkBoxOtherDoc.isChecked())
                {
                    other_documents = 1;
                }
                else
                {
                    other_documents = 0;
                }
                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if(item.getItemId() == android.R.id.home)
        {
                finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //method for image capture
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request code 1 goes on. A cancelled capture does nothing,
        // and the user stays on the form.
        if (requestCode == 1)  {
            if(resultCode == RESULT_OK){
                data.getStringExtra("who");
                // "path" is a URI string, which encodeImage turns back into a file path. "thumb"
                // is kept and sent as the image description.
                String path = data.getStringExtra("path");
                image_desription = data.getStringExtra("thumb");
                try {
                    // If encoding fails, the user is told and no upload runs.
                    encoded_image_string = encodeImage(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddHouseDetails.this, getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Starts the upload. It runs only after the photo is encoded, because the form
                    // reads encoded_image_string.
                    new AddHouseForSell(AddHouseDetails.this).execute();
                } catch (Exception e) {
                    Log.e("TAG",e.toString());
                }
            }
        }
    }

    //Encode Image String
    private String encodeImage(String imageuRI) {
        // Parses the extra as a URI and uses only its path part to find the file.
        // ImageUtils.compressImage then supplies the bytes.
        Uri uri = Uri.parse(imageuRI);
        String path = uri.getPath();
        byte[] imageBytes = ImageUtils.compressImage(path);

        // Base64.DEFAULT wraps the output with line breaks, and this text is sent as the
        // encoded_image_string form field.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Posts the full listing, sale fields included, and on success replaces the task with
     * MainProfileActivity. Being an inner class, it reads the activity's fields straight from its
     * background thread.
     */
    public class AddHouseForSell extends AsyncTask<Void,Void,String> {
        private final ProgressDialog progressDialog;
        /**
         * Cleared by onCancelled or once the request ends. With a false value, the loop in
         * doInBackground is skipped or stops.
         */
        private boolean running = true;
        public  AddHouseForSell(Context context){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            // Dismissing the dialog cancels the task with interruption. AsyncTask then calls
            // onCancelled in place of onPostExecute, so the result is never handled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AddHouseForSell.this.cancel(true);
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
            String res = null;
            // Both the success path and the catch set running to false, so the body runs at most
            // once. Any exception while building or sending the request leaves res null.
            while (running)
            {
                try{
                    OkHttpClient client = new OkHttpClient();
                    CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(AddHouseDetails.this);
                    String token = cacheLandLordHouse.getToken();

                    Log.e("AddHouseToSell",water+":"+electricity+":"+parking+":"+dinning_room+":"+gate+
                            ":"+inside_toilet+":"+sitting_room+":"+rooms+":"+user_id+":"+price+":"+kitchen);

                    Log.e("AddHouseToSell2",price+":"+plot_number+":"+block_number+":"+measured+":"+hati+":"+image_desription);
                    // meter_luku repeats the electricity flag. store, latitude, longitude and
                    // status always go as fixed values, while rent carries the comma-free price.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .add("water",Integer.toString(water))
                            .add("electricity",Integer.toString(electricity))
                            .add("parking",Integer.toString(parking))
                            .add("dinning_room",Integer.toString(dinning_room))
                            .add("gate",Integer.toString(gate))
                            .add("inside_toilet",Integer.toString(inside_toilet))
                            .add("sitting_room",Integer.toString(sitting_room))
                            .add("rooms",Integer.toString(rooms))
                            .add("meter_luku",Integer.toString(electricity))
                            .add("kitchen",Integer.toString(kitchen))
                            .add("store","0")
                            .add("latitude","0.0")
                            .add("longitude","0.0")
                            .add("rent",price)
                            .add("user_id",user_id)
                            .add("street_id",street_id)
                            .add("square_meter",square_meter)
                            .add("plot_number",plot_number)
                            .add("block_number",block_number)
                            .add("surveyed",Integer.toString(measured))
                            .add("hati",Integer.toString(hati))
                            .add("description",more_discription)
                            .add("documents",Integer.toString(other_documents))
                            .add("house_type",selected_house_type)
                            .add("encoded_image_string",encoded_image_string)
                            .add("image_desription",image_desription)
                            .add("status","0")
                            .add("token",token)
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_HOUSE_DETAILS_URL)
                            .post(formBody)
                            .build();

                    // A blocking OkHttp call, which is why it runs in doInBackground off the main
                    // thread. The body is read whatever the HTTP status is.
                    Response response = client.newCall(request).execute();
                    res = response.body().string();
                    running = false;
                }
                catch (Exception  e){
                    running = false;
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Logging is wrapped so that a failure here, such as a null result, does not stop the
            // handling below.
            try{
                Log.e("add_house_details",result);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            if(result != null)
            {
                try {
                    JSONObject json = new JSONObject(result);

                    // A "connection" of 0 means the server refused the request, and its conn_msg
                    // is shown. Any other value means the house_id decides the outcome.
                    if(Integer.parseInt(json.get("connection").toString()) == 0)
                    {
                        Toast.makeText(AddHouseDetails.this,json.get("conn_msg").toString(),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // A positive house_id counts as success. A zero or negative id, a missing
                        // key or non-numeric JSON all end in the try_leter toast.
                        if(Integer.parseInt(json.get("house_id").toString()) > 0)
                        {
                            house_id = json.get("house_id").toString();
                            Intent intent = new Intent(AddHouseDetails.this,MainProfileActivity.class);
                            // Clears the back stack, so going back from the profile screen cannot
                            // return to this form.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
            }

        }

    }
    /**
     * Posts a listing without the sale fields, under the key selected_house_type in place of
     * house_type. On success it raises the cached pending-house count and opens ProfileActivity.
     */
    public class AddHouse extends AsyncTask<Void,Void,String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;
        public  AddHouse(Context context){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AddHouse.this.cancel(true);
                }
            });
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Has the same cancel handling as AddHouseForSell: the flag ends the loop, and
         * onPostExecute is skipped.
         */
        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns null when the task is cancelled before the loop starts or when the request
            // throws. A null result shows nothing to the user.
            String res = null;
            while (running)
            {
                try{
                    OkHttpClient client = new OkHttpClient();
                    CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(AddHouseDetails.this);
                    String token = cacheLandLordHouse.getToken();

                    Log.e("AddHouse",water+":"+electricity+":"+parking+":"+dinning_room+":"+gate+
                            ":"+inside_toilet+":"+sitting_room+":"+rooms+":"+user_id+":"+price+":"+kitchen);
                    // Sends the common amenity fields, the image, the price and the type code, and
                    // leaves out the plot, block, document and description fields.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .add("water",Integer.toString(water))
                            .add("electricity",Integer.toString(electricity))
                            .add("parking",Integer.toString(parking))
                            .add("dinning_room",Integer.toString(dinning_room))
                            .add("gate",Integer.toString(gate))
                            .add("inside_toilet",Integer.toString(inside_toilet))
                            .add("sitting_room",Integer.toString(sitting_room))
                            .add("rooms",Integer.toString(rooms))
                            .add("user_id",user_id)
                            .add("street_id",street_id)
                            .add("store","0")
                            .add("latitude","0.0")
                            .add("longitude","0.0")
                            .add("rent",price)
                            .add("selected_house_type",selected_house_type)
                            .add("encoded_image_string",encoded_image_string)
                            .add("image_desription",image_desription)
                            .add("meter_luku",Integer.toString(electricity))
                            .add("kitchen",Integer.toString(kitchen))
                            .add("token",token)
                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_HOUSE_DETAILS_URL)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    res = response.body().string();
                    running = false;
                }
                catch (Exception  e){
                    running = false;
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try{
                Log.e("response",result);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            if(result != null)
            {
                try {
                    JSONObject json = new JSONObject(result);

                    // Reads the reply the same way as AddHouseForSell. Unlike there, parse
                    // failures are caught with no message.
                    if(Integer.parseInt(json.get("connection").toString()) == 0)
                    {
                        Toast.makeText(AddHouseDetails.this,json.get("conn_msg").toString(),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if(Integer.parseInt(json.get("house_id").toString()) > 0)
                        {
                            house_id = json.get("house_id").toString();

                            CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(AddHouseDetails.this);
                            String user_houses_pending_old = cacheLandLordHouse.getUser_houses_pending();
                            // The pending count is cached as a string, so it is parsed and bumped
                            // by one, for example "2" to "3", then stored back. A non-numeric
                            // cached value throws, which the surrounding catch absorbs, and
                            // navigation is skipped.
                            int user_houses_pending = Integer.parseInt(user_houses_pending_old) + 1;
                            cacheLandLordHouse.setUser_houses_pending(Integer.toString(user_houses_pending));

                            // Clears the task as AddHouseForSell does, but lands on
                            // ProfileActivity.
                            Intent intent = new Intent(AddHouseDetails.this,ProfileActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch (Exception e){

                }
            }

        }

    }
    /**
     * Gives true when Double.parseDouble accepts the text. "12" and "3.5" pass, while "", "12A"
     * and "A12" fail with NumberFormatException. The block and plot checks use it to decide
     * whether to run their range test.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

}
