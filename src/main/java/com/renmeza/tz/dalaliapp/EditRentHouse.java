/*
 * Lets a landlord change one house's rent. The current rent and house_id arrive as intent extras,
 * and a TextWatcher reformats the input with thousands separators as the user types. On the button
 * press, the input is checked and UpdateHouseRent posts the comma-free rent to the server in the
 * background. A success reply returns the formatted rent to the calling activity and closes this
 * screen; any other reply shows a toast and keeps the screen open.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EditRentHouse extends AppCompatActivity implements View.OnClickListener{
    private EditText EditTextRentInput;
    private Button buttonEditRent;
    /**
     * Starts as the rent from the intent and is later replaced by the formatted input, for example
     * "1,500,000".
     */
    private String rent = "";
    private String current ="";
    private String house_id;
    HouseInformation information;
    /**
     * Passed to setResult as the result code, not used as a request code.
     */
    private final int REQUEST_RENT=100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // getSupportActionBar can return null when the theme has no action bar, which the
            // catch absorbs.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_edit_rent);
        EditTextRentInput = (EditText)findViewById(R.id.input_rent_edit);
        buttonEditRent = (Button) findViewById(R.id.btn_update_rent_price);
        try{
            // getStringExtra returns null for a missing extra; rent then shows as empty text and
            // house_id stays null.
            rent = getIntent().getStringExtra("rent");
            house_id = getIntent().getStringExtra("house_id");
        }catch(Exception e){

        }

        EditTextRentInput.setText(rent);
        buttonEditRent.setOnClickListener(this);
        EditTextRentInput.addTextChangedListener(new TextWatcher() {
            // Shared across calls of this watcher; it is set just before the watcher's own setText
            // and cleared by the nested call that setText triggers.
            boolean isManualChange=false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // skip the change caused by our own setText below
                if(isManualChange){
                    isManualChange=false;
                    return;
                }
                try{
                    // Example: typing 1500000 reverses to "0000051", a comma goes after the 3rd
                    // and 6th characters to give "000,005,1", and reversing that gives
                    // "1,500,000".
                    String oldText = s.toString().replace(",", "");
                    String reverse = "";
                    reverse = new StringBuilder(oldText).reverse().toString();

                    int pos = 3;

                    // insert a thousands separator every three digits
                    StringBuilder stringBuilder = new StringBuilder();
                    for(int i=1; i <= reverse.length(); i++) {
                        char c=reverse.charAt(i-1);
                        stringBuilder.append(c);
                        // The i != length test stops a leading comma, so "150000" gives "150,000"
                        // and not ",150,000".
                        if(((i % pos) == 0) && (i != reverse.length()) &&(i > 0)){
                            stringBuilder.append(",");
                        }

                    }
                    isManualChange=true;
                    EditTextRentInput.setText(stringBuilder.reverse());
                    // Putting the cursor at the end keeps typing appending digits after the text
                    // has been rewritten.
                    EditTextRentInput.setSelection(stringBuilder.length());
                } catch (Exception ignored) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }

    /**
     * Builds the HouseInformation for the update; Integer.valueOf throws when house_id is null or
     * not numeric, and onClick does not catch that.
     */
    private void valueGather(){
        information= new HouseInformation();
        information.setRent(rent);
        information.setHouse_id(Integer.valueOf(house_id));

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_update_rent_price){
            // Rejects empty input and input starting with 0. The saved rent keeps its commas, e.g.
            // "1,500,000", for the text handed back; the server gets the digits only.
            if(EditTextRentInput.length()>0 && !EditTextRentInput.getText().toString().startsWith("0")){
                rent=EditTextRentInput.getText().toString();
                valueGather();
                try{
                    // A new task is created on each press, because an AsyncTask can run only once.
                    UpdateHouseRent task = new UpdateHouseRent(EditRentHouse.this);
                    task.execute();
                }catch(Exception ignored){
                    ignored.printStackTrace();
                }
            }else{
                Toast.makeText(this,R.string.prompt_user_to_enter_price,Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow maps to android.R.id.home and closes this screen.
        switch(item.getItemId()) {
            case android.R.id.home:

                this.finish();
                return true;
        }
        // Every item is reported as handled, including ones other than home.
        return true;
    }

    /**
     * Shows a cancelable progress dialog, posts the rent update off the main thread and handles
     * the JSON reply on the main thread.
     */
    public class UpdateHouseRent extends AsyncTask<Void,Void,String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public UpdateHouseRent(Context context ){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task, so AsyncTask calls onCancelled
                    // instead of onPostExecute and no result is handed back.
                    UpdateHouseRent.this.cancel(true);
                }
            });


        }

        @Override
        protected  void onPreExecute(){
            progressDialog.show();
        }
        @Override
        protected void onCancelled() {
            // Runs on the main thread after doInBackground has returned.
            running= false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String responseString = null;



            // Both the success path and the catch set running to false, so at most one request is
            // made.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("house_id", house_id)
                            .add("rent",rent.replace(",",""))
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_UPDATE_HOUSE_RENT_URL)
                            .post(body)
                            .build();

                    Response response = client.newCall(request).execute();
                    // Any failure leaves responseString null, which onPostExecute reports with a
                    // toast.
                    responseString = response.body().string();
                    running = false;

                } catch (Exception e) {
                    running = false;
                }
            }
            return responseString ;

        }
        @Override
        protected void onPostExecute(String data){
            super.onPostExecute(data);
            progressDialog.dismiss();
            if(data!=null){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing or non-numeric "connection" field throws, and the catch shows the
                    // retry toast.
                    int connection_test = Integer.parseInt(jsonObject.get("connection").toString());
                    // When connection is 0, the dialog closes and nothing is shown; the screen
                    // stays open.
                    if(connection_test!=0) {
                        // Boolean.parseBoolean is true only for "true" in any letter case; any
                        // other value shows the retry toast.
                        if (Boolean.parseBoolean(jsonObject.getString("rent_update"))) {
                            Intent result= new Intent();
                            // The caller gets the formatted input with a currency suffix, for
                            // example "1,500,000 Tsh".
                            result.putExtra("RENT",rent+" Tsh");
                            setResult(REQUEST_RENT, result);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again letter", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ignored) {
                    Toast.makeText(getApplicationContext(), "Please try again letter", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please try again letter", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
