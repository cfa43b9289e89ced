/*
 * Lets the user change their username and send the change to the server. onCreate fills the field
 * from the "username" and "user_id" intent extras and attaches a watcher that shows how many of 20
 * characters remain. A tap on the update button copies the field into the shared username field,
 * shows a blocking progress dialog, then starts UpdateUsername. That task posts the form in the
 * background, and its onPostExecute closes the dialog, reads the JSON reply, and either stores the
 * name locally and finishes or shows a toast. ShowDialog must run before the task because
 * onPostExecute dismisses pDialog.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EditUsernameActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editTextUsername;
    private Button buttonUpdateUsername;
    private ProgressDialog pDialog;
    private TextView textViewEditUsernameCount;
    /**
     * username starts as "", but the intent extra replaces it and may be null if the extra is
     * absent. user_id has no default.
     */
    private String username="",user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_username);

        editTextUsername=(EditText)findViewById(R.id.edit_text_input);
        textViewEditUsernameCount=(TextView)findViewById(R.id.text_view_edit_count_username);

        buttonUpdateUsername=(Button)findViewById(R.id.btn_update_username);
        try {
            username=getIntent().getStringExtra("username");
            user_id=getIntent().getStringExtra("user_id");
        }catch (Exception e){}




        editTextUsername.setText(username);

        buttonUpdateUsername.setOnClickListener(this);


        // The watcher is attached after the prefill at setText, so the counter stays blank until
        // the first edit.
        editTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The counter shows 20 minus the current length. For example, "dalali" (6
                // characters) shows 14, and text longer than 20 shows a negative number.
                textViewEditUsernameCount.setText(String.valueOf(20-editTextUsername.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * This inner task reads the activity's username and user_id fields directly, so onClick must
     * set username before calling execute.
     */
    public class UpdateUsername extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids)
        {
            String resp=null;
            try
            {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("type","json")
                        .add("user_id",user_id)
                        .add("username",username)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_UPDATE_USERNAME_URL)
                        .post(body)
                        .build();
                Response response= client.newCall(request).execute();
                // On any exception resp stays null, and onPostExecute treats null as a failed
                // request.
                resp = response.body().string();
            }
            catch (Exception e)
            {
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // The dialog is dismissed first so that every outcome, including failure, unblocks the
            // screen.
            pDialog.dismiss();
            if (s!= null)
            {
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    // When "connection" is 0, nothing further happens: no toast appears, and the
                    // activity stays open with the edited text.
                    if (Integer.parseInt(jsonResponse.get("connection").toString())!=0)
                    {

                        // parseBoolean is true only for the text "true" in any letter case, so any
                        // other value goes to the retry toast.
                        if (Boolean.parseBoolean(jsonResponse.getString("username_update")))
                        {
                            // The new name is saved to the local cache before finish, so screens
                            // that read the cache see it.
                            CacheLandLordHouse ch=new CacheLandLordHouse(EditUsernameActivity.this);
                            ch.setUsername(username);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Please try again letter",Toast.LENGTH_SHORT).show();
                        }

                    }
                }catch (Exception e){
                    // Malformed JSON, a missing key, or a non-numeric "connection" value ends up
                    // here.
                    Toast.makeText(getApplicationContext(),"Please try again later",Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                Toast.makeText(getApplicationContext(),"Please try again later",Toast.LENGTH_SHORT).show();
            }

        }
    }
    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.btn_update_username)
        {
            // The typed text is captured into the field here because the background task reads the
            // field, not the EditText.
            username = editTextUsername.getText().toString();
            ShowDialog();
            try {
                new UpdateUsername().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void ShowDialog()
    {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The dialog is non-cancelable so the user cannot dismiss it while the request is in
        // flight. Only onPostExecute closes it.
        pDialog.setCancelable(false);
        pDialog.show();

    }
}
