/*
 * Collects a plot listing (price, area, block and plot numbers, document flags, description) for
 * the street passed in the launching intent, then uploads it with a photo. onCreate binds the
 * views and adds a price watcher that inserts thousands commas as the user types. The Next button
 * validates the fields and opens OpenOneCameraActivity for result; onActivityResult Base64-encodes
 * the returned image, re-reads every field and starts the AddPlot task. AddPlot posts everything
 * as a form to Urls.DEFAULT_ADD_PLOT and, on a positive id in the reply, clears the task and opens
 * MainProfileActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AddPlotActivity extends AbstractActivity implements View.OnClickListener{
    LinearLayout buttonNext;
    EditText editTextPlotNumber,editTextBlockNumber,editTextSqrMeter, editTextPrice,editTextInputMoreDiscription;
    private String street,region;
    TextView textViewAddress;
    private CheckBox checkBoxHati, checkBoxMeasure, checkBoxOtherDoc;
    /**
     * Set from the camera result in onActivityResult and read only by AddPlot, so they are filled
     * before each upload starts.
     */
    String encoded_image_string, image_desription;
    String price, square_meter,block_number,plot_number,landmark,more_discription;
    /**
     * Read from the launching intent and sent as the "street_id" form field; null if the extra is
     * absent.
     */
    private String street_id;
    /**
     * Checkbox flags are sent as "1" or "0"; they start at 0, change when a checkbox is clicked
     * and are read again from the checkboxes, like the typed fields, before the upload.
     */
    int measured,hati,other_documents;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plot);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0,0);
        //Getting data from intent to set as title

        try {
            // A missing extra gives null here, so the title reads "null, null"; a missing action
            // bar throws and is caught, leaving the title unset.
            street = getIntent().getStringExtra("street");
            street_id = getIntent().getStringExtra("street_id");
            region = getIntent().getStringExtra("region");
            getSupportActionBar().setTitle(region +", "+street);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }catch (Exception e){
            e.printStackTrace();
        }


        editTextPrice = (EditText)findViewById(R.id.input_plot_price);
        editTextSqrMeter = (EditText)findViewById(R.id.input_squre_meter);
        editTextPlotNumber = (EditText)findViewById(R.id.input_plot_number);
        editTextBlockNumber = (EditText)findViewById(R.id.input_block_number);
        buttonNext = (LinearLayout)findViewById(R.id.button_next);
        editTextInputMoreDiscription = (EditText)findViewById(R.id.edit_text_description);

        //checkboxes
        checkBoxHati = (CheckBox)findViewById(R.id.check_box_hati);
        checkBoxMeasure = (CheckBox)findViewById(R.id.check_box_measure);
        checkBoxOtherDoc = (CheckBox)findViewById(R.id.check_box_other_doc);

        //setting checkbox listeners
        checkBoxHati.setOnClickListener(this);
        checkBoxMeasure.setOnClickListener(this);
        checkBoxOtherDoc.setOnClickListener(this);

        //setting button listener
        buttonNext.setOnClickListener(this);
        // Formats the price with comma separators on every edit; the commas are stripped again
        // before parsing and upload.
        editTextPrice.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher's own setText so that the nested callback it triggers
            // returns at once instead of reformatting without end.
            boolean isManualChange = false;

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                if(isManualChange) {
                    isManualChange = false;
                    return;
                }
                try {
                    // Worked example: "1234567" reverses to "7654321", gets a comma after every
                    // third character except the last, giving "765,432,1", and reverses back to
                    // "1,234,567".
                    String strWithDecimals = charSequence.toString().replace(",", "");
                    String strWithDecimalsReversed = new StringBuilder(strWithDecimals).reverse().toString();
                    final StringBuilder sb = new StringBuilder();
                    for(int x = 1; x <= strWithDecimalsReversed.length(); ++x) {
                        sb.append(strWithDecimalsReversed.charAt(x - 1));
                        if(x % 3 == 0 && x != strWithDecimalsReversed.length() && x > 0) {
                            sb.append(",");
                        }
                    }
                    isManualChange = true;
                    editTextPrice.setText(sb.reverse());
                    // The cursor goes to the end, because replacing the whole text would otherwise
                    // reset it.
                    editTextPrice.setSelection(sb.length());
                } catch(Exception ex) {
                }
            }

            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void afterTextChanged(final Editable s) {}
        });

    }

    @Override
    public void onClick(View v) {
        // A single listener serves the Next button and all three checkboxes, told apart by view
        // id.
        switch (v.getId()){
            case R.id.button_next:
                ConnectionDetector detector = new ConnectionDetector(AddPlotActivity.this);
                // No field is read or checked unless ConnectionDetector reports a connection.
                if(detector.isInternetConnected()){
                price = editTextPrice.getText().toString().replace(",","");
                square_meter = editTextSqrMeter.getText().toString();
                block_number = editTextBlockNumber.getText().toString();
                plot_number = editTextPlotNumber.getText().toString();
                 more_discription = editTextInputMoreDiscription.getText().toString();


                int price_no_zero = 0;
                    try {
                        // An empty price, or one above Integer.MAX_VALUE such as "3,000,000,000",
                        // throws here and shows the plot_max message.
                        price_no_zero = Integer.parseInt(price);
                    }catch (NumberFormatException e){
                        Toast.makeText(AddPlotActivity.this,getString(R.string.plot_max),Toast.LENGTH_SHORT).show();
                        return;
                    }

                // The empty-string checks run after parsing, so an empty price never reaches them;
                // a non-integer square meter counts as 0 below.
                if (price.equals("") || square_meter.equals("") || price_no_zero < 1){
                    Toast.makeText(AddPlotActivity.this,getString(R.string.plot_warn),Toast.LENGTH_SHORT).show();
                }else{
                    // Prices under 200000 are refused; "150,000" becomes 150000 and shows
                    // plot_no_less.
                    if (Integer.parseInt(price.replace(",","")) < 200000){
                        Toast.makeText(AddPlotActivity.this,getString(R.string.plot_no_less),Toast.LENGTH_SHORT).show();
                    }else{
                        // Areas under 19 are refused, as is any decimal such as "20.5", since
                        // wholeNumber returns 0 for it.
                        if (wholeNumber(square_meter) < 19){
                            Toast.makeText(AddPlotActivity.this,getString(R.string.meter_squre_no_less),Toast.LENGTH_SHORT).show();
                        }else {
                            // Block and plot numbers may be non-numeric text; only numeric values
                            // below 1 are rejected, and a decimal such as "1.5" counts as 0.
                            if (isNumeric(block_number) && wholeNumber(block_number) < 1){
                                Toast.makeText(AddPlotActivity.this,getString(R.string.block_plot_no_zero),Toast.LENGTH_SHORT).show();
                            }else {
                                if (isNumeric(plot_number) && wholeNumber(plot_number) < 1){
                                    Toast.makeText(AddPlotActivity.this,getString(R.string.block_plot_no_zero),Toast.LENGTH_SHORT).show();
                                }else {
                                    //Starting the camera activity
                                    Intent activity = new Intent(AddPlotActivity.this, OpenOneCameraActivity.class);
                                    // Request code 1 is the one onActivityResult matches before
                                    // encoding and uploading.
                                    startActivityForResult(activity, 1);
                                }
                            }
                        }
                    }
                }


                }else{
                    Toast.makeText(AddPlotActivity.this,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.check_box_hati:
                // Each flag follows the checkbox's state after the click, so an unchecking click
                // sets it back to 0.
                if (checkBoxHati.isChecked()){
                    hati = 1;
                }else{
                    hati = 0;
                }
                break;
            case R.id.check_box_measure:
                if (checkBoxMeasure.isChecked()){
                    measured = 1;
                }else{
                    measured = 0;
                }
                break;
            case R.id.check_box_other_doc:
                if (checkBoxOtherDoc.isChecked()){
                    other_documents = 1;
                }else{
                    other_documents = 0;
                }
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes this screen without saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the camera request continues; a cancelled capture leaves the
        // form as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                //getting the critical information from the response from camera
                data.getStringExtra("who");
                String font_path = data.getStringExtra("path");
                image_desription = data.getStringExtra("thumb");

                //converting the the image to base 64 string
                try {
                    // If encoding fails, the user is told and no upload runs.
                    encoded_image_string = encodeImage(font_path);
                }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(AddPlotActivity.this,getString(R.string.fail_upload),Toast.LENGTH_SHORT).show();
                return;
            }
                // Flags and fields are read again from the widgets, so the upload uses their
                // current state rather than what the Next click stored.
                hati = checkBoxHati.isChecked() ? 1 : 0;
                measured = checkBoxMeasure.isChecked() ? 1 : 0;
                other_documents = checkBoxOtherDoc.isChecked() ? 1 : 0;
                price = editTextPrice.getText().toString().replace(",","");
                square_meter = editTextSqrMeter.getText().toString();
                block_number = editTextBlockNumber.getText().toString();
                plot_number = editTextPlotNumber.getText().toString();
                more_discription = editTextInputMoreDiscription.getText().toString();
                //making post request to the server
                try {
                // The task needs the encoded image and every field set above, because
                // doInBackground reads these activity fields.
                new AddPlot(AddPlotActivity.this).execute();
                }catch (Exception e) {
                    Log.e("TAG", e.toString());
                }




            }
        }
    }
    private String encodeImage(String path)
    {
        // Compresses the file at the URI's path via ImageUtils; Base64.DEFAULT wraps the output
        // with line breaks.
        byte[] imageBytes = ImageUtils.compressImage(Uri.parse(path).getPath());
        String encoded_string = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encoded_string;
    }
   /** The text as an int; 0 when it is not a whole number that fits one. */
   static int wholeNumber(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

   /**
    * Accepts anything Double.parseDouble accepts, such as "12" or "1.5", but not "A12", so block
    * and plot numbers with letters pass validation.
    */
   public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
   /**
    * Runs the upload off the main thread, showing a progress dialog that the user can cancel until
    * the reply is handled.
    */
   public class AddPlot extends AsyncTask<Void,Void,String>{

        private final ProgressDialog progressDialog;
        private boolean running = true;
       public AddPlot(Context context){
           progressDialog = new ProgressDialog(context);
           progressDialog.setCancelable(true);
           progressDialog.setMessage(getString(R.string.subiri));
           // Cancelling the dialog cancels the task with interruption, which can break off the
           // blocking HTTP call.
           progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface) {
                   AddPlot.this.cancel(true);
               }
           });
       }
       @Override
       protected void onPreExecute() {
           progressDialog.show();
       }

       @Override
       protected void onCancelled() {
           // Clearing this flag before the loop starts means no request is sent.
           running = false;
       }

       @Override
       protected String doInBackground(Void... voids) {
           String json_response = null;
           // The body runs at most once: success and failure both clear the flag.
           while (running) {
               try {
                   OkHttpClient client = new OkHttpClient();
                   RequestBody requestBody = new FormBody.Builder()
                           .add("type", "json")
                           .add("street_id",street_id)
                           .add("street_name",street)
                           .add("user_id", new CacheLandLordHouse(AddPlotActivity.this).getUser_id())
                           .add("square_meter", square_meter)
                           .add("price", price)
                           .add("plot_number", plot_number)
                           .add("block_number", block_number)
                           .add("kimepimwa", Integer.toString(measured))
                           .add("hati", Integer.toString(hati))
                           .add("encoded_image_string", encoded_image_string)
                           .add("image_description", image_desription)
                           .add("description", more_discription)
                           .add("documents", Integer.toString(other_documents))
                           .add("status", "0")
                           .add("token", new CacheLandLordHouse(AddPlotActivity.this).getToken())
                           .build();

                   Request request2 = new Request.Builder()
                           .url(Urls.DEFAULT_ADD_PLOT)
                           .post(requestBody)
                           .build();

                   Call call1 = client.newCall(request2);
                   okhttp3.Response response2 = call1.execute();
                   // Any failure, whether network, HTTP body or form building, is logged and
                   // leaves the result null, which onPostExecute treats as a failed upload.
                   json_response = response2.body().string();
                   running = false;
               } catch (Exception e) {
                   Log.e("TAG", e.toString());
                   running = false;
               }
           }
           return json_response;
       }

       @Override
       protected void onPostExecute(String s) {
           super.onPostExecute(s);
           try {
               // Guarded because logging a null message throws, which would otherwise skip
               // dismissing the dialog.
               Log.e("resp_add_plot",s);
           }catch (Exception e){
               e.printStackTrace();
           }
           progressDialog.dismiss();

           //processing response from backend
           if (s != null){
               try {
                   JSONObject jsonObject = new JSONObject(s);
                   // A reply whose "connection" is 0 gets no navigation and no message; a missing
                   // key or non-number lands in the catch and shows try_leter.
                   if(Integer.parseInt(jsonObject.get("connection").toString())!=0){
                      String street_id = jsonObject.getString("kiwanja_id");
                       // A positive "kiwanja_id" counts as success; 0 or less shows
                       // street_available instead.
                       if (Integer.parseInt(street_id) > 0){
                           Intent intent = new Intent(AddPlotActivity.this,MainProfileActivity.class);
                           // These flags clear the back stack, so Back from the profile screen
                           // does not return to this form.
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                           startActivity(intent);
                       }else {
                           Toast.makeText(getApplicationContext(),getString(R.string.street_available),Toast.LENGTH_SHORT).show();
                       }


                   }
               }catch (Exception e){
                   Toast.makeText(getApplicationContext(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
               }
           }else {
               Toast.makeText(getApplicationContext(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
           }
       }
   }
}
