/*
 * Signs a user in with a username and phone number. The login button checks connectivity and that
 * both fields are filled, copies them into the activity's fields, and runs Login, which posts them
 * on a background thread and hands the raw reply to onPostExecute on the main thread. A reply with
 * a non-zero connection value and a positive user_id is stored in CacheLandLordHouse and replaces
 * this screen with MainActivity in a fresh task; every other outcome shows a toast. The two links
 * open ValidatePhonenumberActivity, telling it by an extra which flow to run.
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
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextUsername, editTextPhoneNumber;
    private Button btnLogin;
    private TextView textViewSignUp, textViewForgetPassword;
    /**
     * Written by onClick just before Login starts and read by doInBackground on the background
     * thread, so they must be set before execute is called.
     */
    String username, phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        btnLogin = (Button) findViewById(R.id.button_login);
        editTextUsername = (EditText) findViewById(R.id.idInputPhone);
        editTextPhoneNumber = (EditText) findViewById(R.id.edit_text_phone_number);

        textViewSignUp = (TextView) findViewById(R.id.txt_view_sign_up);
        textViewForgetPassword = (TextView) findViewById(R.id.txt_view_forget_pass);

        btnLogin.setOnClickListener(this);
        textViewSignUp.setOnClickListener(this);
        textViewForgetPassword.setOnClickListener(this);

    }

    /**
     * An AsyncTask instance can be executed only once, so each tap builds a new Login.
     */
    public class Login extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private boolean running = true;

        public Login(Context context) {
            this.progressDialog = new ProgressDialog(context);
            // Back cancels the dialog, which cancels the task with interruption; the task then
            // ends in onCancelled and onPostExecute does not run.
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.subiri));
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Login.this.cancel(true);
                }
            });

        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            this.running = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String resp = null;
            // Both branches clear running, so the body runs once and at most one request is sent;
            // resp stays null when the call throws.
            while (this.running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The form carries type=json and the two values typed by the user.
                    RequestBody body = new FormBody.Builder()
                            .add("type", "json")
                            .add("username", username)
                            .add("phone_number", phone_number)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_LOGIN_POST_URL)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    // The body is read as text whatever the status code; only the JSON checks
                    // below decide success.
                    resp = response.body().string();
                    this.running = false;
                } catch (Exception e) {
                    this.running = false;
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Kept in its own try so a failure while logging cannot skip the dismissal and
            // handling that follow.
            try {

                Log.e("resp_login", s);


            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            // A null reply means the request failed, so the no-network message is shown instead of
            // the login failure one.
            if (s != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    // Two checks in turn: connection parsed as an int must be non-zero, then
                    // user_id must parse to more than 0, e.g. user_id "0" or "-1" gives the login
                    // failure toast.
                    if (Integer.parseInt(jsonResponse.get("connection").toString()) != 0) {
                        if (Integer.parseInt(jsonResponse.getString("user_id")) > 0) {

                            // Each setter below writes at once, so if a later key is missing the
                            // exception reaches the catch with the earlier values already stored.
                            CacheLandLordHouse ch = new CacheLandLordHouse(LoginActivity.this);
                            ch.setUser_id(jsonResponse.getString("user_id"));
                            ch.setPhonenumber(jsonResponse.getString("phone_number"));
                            ch.setUsername(jsonResponse.getString("username"));

                            ch.setUser_houses_pending(jsonResponse.getString("user_houses_pending"));
                            ch.setUser_houses_deleted(jsonResponse.getString("user_houses_deleted"));
                            ch.setUser_houses_rented(jsonResponse.getString("user_houses_rented"));
                            ch.setImage_id(jsonResponse.getString("image_id"));
                            // E.g. user 7 with image 3 gives the profile thumbnail base followed
                            // by /7/3.JPG, and the large image address is built the same way.
                            ch.setThumbnail_url(Urls.IMAGE_PROFILE_THUMBNAIL_URL + "/" + jsonResponse.getString("user_id") + "/" + jsonResponse.getString("image_id") + ".JPG");
                            ch.setLarge_url(Urls.IMAGE_PROFILE_LARGE_URL + "/" + jsonResponse.getString("user_id") + "/" + jsonResponse.getString("image_id") + ".JPG");
                            String name = jsonResponse.getString("region_name") + ", " + jsonResponse.getString("street_name");
                            ch.setHouse_address(name);

                            Intent i =new Intent(LoginActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK starts MainActivity in an emptied task, so
                            // Back from it does not return here; finish ends this screen as well.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                        else {
                            Toast.makeText(getApplicationContext(),getString(R.string.fail_login), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.fail_login), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),getString(R.string.fail_login), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.txt_view_sign_up:
                Intent intent_sig_up = new Intent(LoginActivity.this, ValidatePhonenumberActivity.class);
                Bundle bundle_sign_up = new Bundle();
                // The extra tells ValidatePhonenumberActivity which flow to run: sign_up here,
                // change_password for the forgot-password link.
                bundle_sign_up.putString("activity", "sign_up");
                intent_sig_up.putExtras(bundle_sign_up);
                startActivity(intent_sig_up);

                break;
            case R.id.txt_view_forget_pass:
                Intent intent = new Intent(LoginActivity.this, ValidatePhonenumberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "change_password");
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            case R.id.button_login:
                // Connectivity is checked before the task is built, so no dialog appears when
                // offline.
                ConnectionDetector connectionDetector = new ConnectionDetector(this);
                if (connectionDetector.isInternetConnected()) {
                    if (editTextUsername.getText().length() > 0 && editTextPhoneNumber.getText().length() > 0) {
                        username = editTextUsername.getText().toString();
                        phone_number = editTextPhoneNumber.getText().toString();
                        try {
                            Login login = new Login(this);
                            login.execute();
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(this, R.string.enter_username_pass, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }
}
