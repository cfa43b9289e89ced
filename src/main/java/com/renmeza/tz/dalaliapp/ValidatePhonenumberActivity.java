/*
 * Runs a two-step phone check: the user types a number, the server is asked to send a code to it,
 * and then the typed code is posted back for verification. onClick checks connectivity and
 * dispatches by view id. The request button turns the number into phone_number with
 * libphonenumber, and RequestCode or VerifyCode then post it with OkHttp from a background thread
 * through post. Each task shows a cancellable progress dialog, and the JSON flags connection,
 * code_sent and verified decide which toast appears or which screen opens next. phone_number and
 * code are written on the main thread before a task starts and read in its doInBackground.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Verifies a phone number with a code the server sends to it. The String extra "activity" says what
 * follows: "sign_up" opens SignUpActivity, "change_password" opens PasswordChangeActivity (both with
 * "phone_number"); without it the number belongs to a client, whose id and phone are cached before
 * MainActivity opens.
 */
public class ValidatePhonenumberActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextPhone, editTextCode;
    private LinearLayout layoutCode;
    /**
     * Read once in onCreate. It is null when the extra is absent, which selects the client branch
     * after verification.
     */
    private String activity;
    /** Digits with the country code, e.g. 255712345678; set once a code was sent to it. */
    private String phone_number;
    /**
     * Trimmed text of the code field, captured on the main thread before VerifyCode starts.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phonenumber);

        // getStringExtra returns null when the extra is missing. The checks in VerifyCode use
        // "sign_up".equals(activity), so null is handled.
        activity = getIntent().getStringExtra("activity");

        editTextPhone = (EditText) findViewById(R.id.edit_text_validate_phone);
        editTextCode = (EditText) findViewById(R.id.edit_text_validate_code);
        layoutCode = (LinearLayout) findViewById(R.id.layout_validate_code);
        Button buttonRequestCode = (Button) findViewById(R.id.button_request_code);
        Button buttonVerifyCode = (Button) findViewById(R.id.button_verify_code);
        TextView textViewNewCode = (TextView) findViewById(R.id.text_view_request_new_code);

        // One listener serves all three views, and onClick tells them apart by view id.
        buttonRequestCode.setOnClickListener(this);
        buttonVerifyCode.setOnClickListener(this);
        textViewNewCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked before any action, so no task starts while offline.
        if (!new ConnectionDetector(this).isInternetConnected()) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.button_request_code:
                String phone = internationalNumber(editTextPhone.getText().toString());
                if (phone == null) {
                    Toast.makeText(this, R.string.namba_ya_simu_batili, Toast.LENGTH_SHORT).show();
                    break;
                }
                // phone_number changes only on valid input, so an invalid entry keeps the last
                // valid number.
                phone_number = phone;
                new RequestCode(this, Urls.DEFAULT_REQUEST_CODE_POST_URL).execute();
                break;
            case R.id.text_view_request_new_code:
                // A new-code request reuses phone_number from the last valid entry and does not
                // re-read the phone field.
                new RequestCode(this, Urls.DEFAULT_REQUEST_NEW_CODE_URL).execute();
                break;
            case R.id.button_verify_code:
                // Example: "  1234 " is sent as "1234", while input of only spaces trims to length
                // 0 and shows the enter-code toast.
                code = editTextCode.getText().toString().trim();
                if (code.length() > 0) {
                    new VerifyCode(this).execute();
                } else {
                    Toast.makeText(this, R.string.validate_enter_code, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A Tanzanian number (local "0712345678", "712345678" or "+255 712 345 678") as digits with
     * the country code, or null when it is not a valid number.
     */
    private String internationalNumber(String input) {
        // With TZ as the default region, a number without a leading + is read as Tanzanian.
        // Example: "0712345678" formats in E.164 as "+255712345678", and substring(1) removes the
        // + to give "255712345678".
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(input, "TZ");
            // Input that parses but fails isValidNumber, such as too few digits, returns null the
            // same way as a parse error.
            if (phoneUtil.isValidNumber(number)) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks on the calling thread, so it is called only from doInBackground. The body is returned
     * for any HTTP status, and network errors propagate to the caller.
     */
    private static String post(RequestBody body, String url) throws Exception {
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = new OkHttpClient().newCall(request).execute();
        return response.body().string();
    }

    /** Asks the server (request_code.php or request_new_code.php) to send a code to phone_number. */
    public class RequestCode extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        private final String url;

        public RequestCode(Context context, String url) {
            this.url = url;
            this.progressDialog = new ProgressDialog(context);
            // A cancellable dialog lets Back stop the request. cancel(true) makes AsyncTask call
            // onCancelled instead of onPostExecute, and the dialog closes itself on cancel.
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.subiri));
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    RequestCode.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("phone_number", phone_number)
                        .build();
                // The url given to the constructor decides whether a first code or a new code is
                // requested.
                return post(body, url);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before parsing, so it closes on every path below.
            progressDialog.dismiss();
            try {
                // A null s from a failed request throws inside this try, in the log call or the
                // JSONObject constructor, and ends at the generic toast.
                Log.e("resp_request_code", s);
                JSONObject jsonResponse = new JSONObject(s);
                // Both flags must be 1. A missing key throws in getInt and also falls through to
                // the try-later toast.
                if (jsonResponse.getInt("connection") == 1 && jsonResponse.getInt("code_sent") == 1) {
                    // The code entry section becomes visible only after the server confirms a code
                    // was sent.
                    layoutCode.setVisibility(View.VISIBLE);
                    // The "+" is added back for display, since phone_number holds digits only.
                    Toast.makeText(ValidatePhonenumberActivity.this, getString(R.string.validate_code_sent) + " +" + phone_number, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(ValidatePhonenumberActivity.this, R.string.try_leter, Toast.LENGTH_SHORT).show();
        }
    }

    /** Checks the typed code with verifie_code_number.php and goes on as the "activity" extra says. */
    public class VerifyCode extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;

        public VerifyCode(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getString(R.string.subiri));
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VerifyCode.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("phone_number", phone_number)
                        .add("code", code)
                        .build();
                // The code is sent together with the phone number it was requested for.
                return post(body, Urls.DEFAULT_VERIFIE_CODENUMBER_POST_URL);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            try {
                Log.e("resp_verify_code", s);
                JSONObject jsonResponse = new JSONObject(s);
                // A connection value other than 1 is reported as try later, while a verified value
                // other than 1 means the code was wrong.
                if (jsonResponse.getInt("connection") != 1) {
                    Toast.makeText(ValidatePhonenumberActivity.this, R.string.try_leter, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (jsonResponse.getInt("verified") != 1) {
                    Toast.makeText(ValidatePhonenumberActivity.this, R.string.validate_wrong_code, Toast.LENGTH_LONG).show();
                    return;
                }
                // The "activity" extra is checked before client_id, so the sign-up and
                // password-change paths never read client_id.
                if ("sign_up".equals(activity)) {
                    startActivity(new Intent(ValidatePhonenumberActivity.this, SignUpActivity.class)
                            .putExtra("phone_number", phone_number));
                    finish();
                } else if ("change_password".equals(activity)) {
                    startActivity(new Intent(ValidatePhonenumberActivity.this, PasswordChangeActivity.class)
                            .putExtra("phone_number", phone_number));
                    finish();
                } else if (Integer.parseInt(jsonResponse.getString("client_id")) > 0) {
                    CacheUserProfile cache = new CacheUserProfile(ValidatePhonenumberActivity.this);
                    cache.setClient_id(jsonResponse.getString("client_id"));
                    cache.setPhonenumber(phone_number);
                    Intent intent = new Intent(ValidatePhonenumberActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the earlier screens, so Back from
                    // MainActivity does not return to verification.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ValidatePhonenumberActivity.this, R.string.try_leter, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or launch error after the dialog closes ends with the same try-later
                // toast.
                Toast.makeText(ValidatePhonenumberActivity.this, R.string.try_leter, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
