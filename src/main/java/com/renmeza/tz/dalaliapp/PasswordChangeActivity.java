/*
 * Lets a user whose phone number arrives in the launching intent set a new password. A button
 * reads the text field and starts a background task that posts the password and the digits of the
 * phone number as a form to the change-password URL, then reads the JSON reply on the UI thread.
 * The task reads the activity's new_password and phone_number fields, so new_password is set
 * before execute is called. A reply reporting a working connection, a changed password and a
 * positive user_id opens LoginActivity in a fresh task, finishes this screen and toasts the
 * returned username; other outcomes show error toasts.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class PasswordChangeActivity extends AppCompatActivity{

    private Button buttonChangePassword;
    private EditText editTextNewPassword;
    private String new_password;
    private String phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        editTextNewPassword=(EditText)findViewById(R.id.edit_text_new_password);
        buttonChangePassword=(Button)findViewById(R.id.button_change_password);


        try {
            // If the extra is absent, phone_number stays null and building the request later fails
            // inside the task's try, so the task ends with a null response.
            phone_number=getIntent().getStringExtra("phone_number");

        }catch (Exception e){e.printStackTrace();}
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Only an empty field is rejected; text made only of spaces passes this check and
                // is sent as typed.
                if(editTextNewPassword.getText().toString().length()>0)
                {
                    new_password=editTextNewPassword.getText().toString();



                    try{
                        // A new task instance is made per click because an AsyncTask can be
                        // executed only once; the catch turns a failed execute into the try-later
                        // toast.
                        new ChangePassword(PasswordChangeActivity.this).execute();
                    }catch (Exception e){

                        Toast.makeText(PasswordChangeActivity.this,getString(R.string.try_leter),Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(PasswordChangeActivity.this,getString(R.string.enter_pass),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Keeps only the digits 0-9: "+255 712-345-678" becomes "255712345678". A null argument
     * throws.
     */
    private String removeSpecialChar(String string) {

        String str=null;
        str = string.replaceAll("[\\D]", "").trim();
        return str;
    }

    /**
     * Runs the request off the UI thread while a cancelable progress dialog is shown; cancelling
     * the dialog cancels the task.
     */
    public class ChangePassword extends AsyncTask<Void, Void, String>
    {
        private final ProgressDialog dialog;
        private boolean running = true;

        public ChangePassword(Context mContext)
        {
            this.dialog = new ProgressDialog(mContext);
            dialog.setCancelable(true);
            dialog.setMessage("Please wait...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // cancel(true) interrupts the worker thread and makes AsyncTask call
                    // onCancelled instead of onPostExecute.
                    cancel(true);
                }});
        }
        @Override
        protected void onPreExecute(){dialog.show();}
        @Override
        protected void onCancelled() {running = false;}
        @Override
        protected String doInBackground(Void... params) {
            String response=null;
            // Both the success and the failure path set running to false, so the body runs at most
            // once.
            while (running) {
                try {
                    OkHttpClient okhttpclient=new OkHttpClient();

                    // Form fields are type=json, the password exactly as typed, and the phone
                    // number reduced to its digits.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("type", "json")

                            .add("password",new_password)

                            .add("phone_number", removeSpecialChar(phone_number))

                            .build();

                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_CHANGE_PASSWORD_URL)
                            .post(requestBody)
                            .build();
                    Response mResponse = okhttpclient.newCall(request).execute();
                    // body().string() reads the whole reply into memory; an HTTP error status
                    // still yields its body here rather than an exception.
                    response= mResponse.body().string();
                    running = false;
                }catch (Exception e){
                    // A network or reading failure leaves response null, which onPostExecute
                    // reports with the try-later toast.
                    e.printStackTrace();
                    running = false;
                }

            }
            return response;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            // The dialog is dismissed before any parsing so it closes on every outcome.
            dialog.dismiss();

            try {
                Log.e("resp_change_pass",response);
            }catch (Exception e){e.printStackTrace();}


            if(response!=null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // connection, password_changed and user_id are parsed with Integer.parseInt,
                    // so a missing key or non-numeric value throws and lands in the catch below. A
                    // connection other than 1 shows nothing.
                    if (Integer.parseInt(jsonObject.get("connection").toString())==1){
                        if (Integer.parseInt(jsonObject.get("password_changed").toString())==1){

                            if (Integer.parseInt(jsonObject.get("user_id").toString()) > 0) {
                                if(jsonObject.get("username").toString()!=null){

                                    String username=jsonObject.get("username").toString();
                                    String user_id=jsonObject.get("user_id").toString();
                                    Intent intent=new Intent(PasswordChangeActivity.this,LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK clears this activity and everything
                                    // below it, so Back from the login screen does not return
                                    // here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(PasswordChangeActivity.this, username+" neno lako la siri limebadilishwa ",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else{
                            // Any password_changed value other than 1 shows the failure message.
                            Toast.makeText(PasswordChangeActivity.this,getString(R.string.fail_change_pass),Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(PasswordChangeActivity.this,getString(R.string.try_leter),Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(PasswordChangeActivity.this,getString(R.string.try_leter),Toast.LENGTH_LONG).show();
            }
        }
    }
}
