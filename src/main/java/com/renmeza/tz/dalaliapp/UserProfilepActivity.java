/*
 * Shows the signed-in user's cached profile and lets them submit a first name, last name and
 * password to the server, or log out. onCreate reads CacheUserProfile to show the phone number,
 * load the profile thumbnail and lock the name fields when a user id is already stored. The
 * sign-up click validates input, asks for confirmation, checks connectivity and runs the AddUser
 * AsyncTask, whose onPostExecute reads the JSON reply and opens either LoginActivity or
 * MainOrderActivity. While the screen is resumed, a local broadcast receiver turns
 * "pust_notification" broadcasts into a custom Snackbar; onResume registers it and onPause
 * unregisters it. The fields fname, lname, password and phone_number are shared between the click
 * handler and the background task.
 */
package com.renmeza.tz.dalaliapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserProfilepActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ToastLayout,layout;
    ImageView imageViewProfile;
    TextView textViewLogin;
    TextView textViewPhoneNumber;
    EditText inputFname;
    EditText inputLname;
    EditText inputPassword;
    Button buttonSignUp;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Static, so other classes can read it without an instance: onCreate sets it true and
     * onDestroy sets it false.
     */
    public static boolean isAppRunning;
    CacheUserProfile cache;
    /**
     * fname, lname and password are filled by the sign-up click before AddUser starts, and the
     * inner task reads them from this instance; phone_number comes from the cache in onCreate.
     */
    String TAG,fname,lname,username,password,phone_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        isAppRunning = true;
        // Simple class name, used as the log tag in AddUser.
        TAG = getClass().getSimpleName();
        // ToastLayout is the parent view the notification Snackbar is attached to.
        ToastLayout=(LinearLayout)findViewById(R.id.idRelativeLayout);
        inputFname=(EditText)findViewById(R.id.idFname);
        inputLname=(EditText)findViewById(R.id.idLname);
        textViewPhoneNumber=(TextView)findViewById(R.id.idPhoneNumber);
        textViewLogin=(TextView)findViewById(R.id.logout);
        imageViewProfile=(ImageView)findViewById(R.id.user_profile_photo) ;
        inputPassword=(EditText)findViewById(R.id.idPassword);
        buttonSignUp=(Button)findViewById(R.id.idBtnSignUp);
        cache = new CacheUserProfile(UserProfilepActivity.this);

        //Click Event Logik
        textViewLogin.setOnClickListener(this);
        imageViewProfile.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);
        phone_number=cache.getPhonenumber();
        // A "+" is prepended for display only, so an empty cached number shows just "+".
        textViewPhoneNumber.setText("+"+phone_number);
        String image_id=cache.getImage_id();
        // Integer.parseInt needs a numeric string; Logout writes "0" so this check still parses
        // afterwards and simply skips the image.
        if (Integer.parseInt(image_id) > 0) {
            // With user id 12 and image id 7 the URL becomes the thumbnail base followed by
            // "/12/7.JPG".
            String image = Urls.IMAGE_PROFILE_THUMBNAIL_URL + "/" + cache.getUser_id() + "/" + image_id + ".JPG";
            Log.e("Picha yako", image);
            setImageLocal(Uri.parse(image), imageViewProfile);
        }
        // When the cached user id is positive, the stored names are shown in the primary colour
        // and the fields are disabled so they cannot be edited.
        if(Integer.parseInt(cache.getUser_id())>0) {
            inputFname.setText(cache.getFname());
            inputLname.setText(cache.getLname());
            inputFname.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            inputLname.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            inputFname.setEnabled(false);
            inputLname.setEnabled(false);
        }
    }
    /**
     * Loads the image with a circular crop; NO_CACHE and NO_STORE make Picasso neither read nor
     * write its memory cache, so a photo replaced under the same URL is fetched again instead of
     * reusing an old bitmap.
     */
    private void setImageLocal(Uri uri, ImageView iv) {
        Picasso.with(iv.getContext())
                .load(uri)
                .transform(new CircleTransform())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(iv);
    }
    //Start Onclick Event
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the three ids match the listeners set in
        // onCreate.
        switch (view.getId()){
            case R.id.idBtnSignUp:
                fname=inputFname.getText().toString();
                lname=inputLname.getText().toString();
                password=inputPassword.getText().toString();
                // Both names are required before the password is checked.
                if(fname.isEmpty() || lname.isEmpty()){
                    Toast.makeText(this, "Hakikisha umejaza majina yote mawili", Toast.LENGTH_LONG).show();
                }else if(password.length() <= 5){
                    Toast.makeText(this, R.string.password_validate, Toast.LENGTH_SHORT).show();
                }else {
                    // First and last name joined by a single space.
                    username=fname+" "+lname;
                    AddDalali();
                }
                break;
            case R.id.logout:
                confirmationDialog();
                break;
            case R.id.user_profile_photo:
                startActivity(new Intent(this,PreviewImageActivity.class));
                break;
        }

    }
    /**
     * Only the positive button logs out; the negative listener is empty, so the dialog just
     * closes.
     */
    private void confirmationDialog() {
        //Shows the logout confirmation dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout_confirmation));

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logout();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Ids are reset to "0" rather than emptied so the Integer.parseInt checks in onCreate and
     * onResume still parse; the text values are cleared.
     */
    private void Logout() {
        cache.setUser_id("0");
        cache.setClient_id("0");
        cache.setImg_local("0");
        cache.setImage_id("0");
        cache.setUsername("");
        cache.setHouse_address("");
        cache.setPhonenumber("");
        Intent intentFlags= new Intent(UserProfilepActivity.this,MainActivity.class);
        // CLEAR_TASK with NEW_TASK wipes the back stack, so Back cannot return to this profile
        // after logout.
        intentFlags.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentFlags);
        finish();
    }
    /**
     * Asks for confirmation before registering; the network check runs only after the positive
     * button is pressed.
     */
    private void AddDalali() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Bonyeza Ndiyo Kujiunga na Mtandao");
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                ConnectionDetector connectionDetector = new ConnectionDetector(UserProfilepActivity.this);
                if (connectionDetector.isInternetConnected()) {
                    // A new AddUser is created on each confirmation because an AsyncTask instance
                    // can be executed only once; any failure to start it is only logged.
                    try {
                        // The activity is passed as context so the task's progress dialog attaches
                        // to this screen.
                        AddUser addUser= new AddUser(UserProfilepActivity.this);
                        addUser.execute();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    Toast.makeText(UserProfilepActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Non-static inner class, so it reads the activity's fields and cache directly and can call
     * finish and startActivity.
     */
    public class AddUser extends AsyncTask<Void,Void,String>{
        private final ProgressDialog progressDialog;
        /**
         * Loop guard for doInBackground; cleared by onCancelled or after the first attempt.
         */
        private boolean running = true;
        public AddUser(Context context){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            // Cancelling the progress dialog calls cancel(true), which interrupts the worker
            // thread and makes AsyncTask call onCancelled instead of onPostExecute.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    AddUser.this.cancel(true);
                }
            });
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected void onCancelled(){
            // Stops the request loop; because onPostExecute is not called after a cancel, no reply
            // is parsed.
            running = false;
        }
        @Override
        protected String doInBackground(Void... voids) {
            String requestData = null;
            // Both the success path and the catch set running to false, so the request is
            // attempted at most once and a failure returns null.
            while(running){
                try{
                    OkHttpClient client = new OkHttpClient();
                    // Form fields for the add-user request; the phone number fills both username
                    // and phone_number, the token comes from the cache, and fields the screen does
                    // not collect get fixed values.
                    RequestBody form = new FormBody.Builder()
                            .add("type", "json")
                            .add("username", phone_number)
                            .add("phone_number", phone_number)
                            .add("email", "Nil")//if no email passes Nil value
                            .add("password", password)
                            .add("street_id", "1")
                            .add("token", cache.getToken())
                            .add("fname", fname)
                            .add("mname", "Nil")
                            .add("lname", lname)
                            .add("latitude", "0.0")
                            .add("longitude", "0.0")
                            .add("address", "Nil")
                            .build();
                    Request req = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_USER_URL)
                            .post(form)
                            .build();
                    // execute() blocks, which is allowed here because doInBackground runs off the
                    // main thread; string() reads the whole body, whatever the HTTP status.
                    Response response = client.newCall(req).execute();
                    requestData = response.body().string();
                    running = false;
                } catch (Exception e) {
                    Log.e(TAG, "Add user request failed", e);
                    running = false;
                }
            }
            // Null when the request threw; otherwise the raw reply text.
            return requestData;
        }
        @Override
        protected void onPostExecute(String request){
            super.onPostExecute(request);
            try {
                // Log.e throws on a null message, and the surrounding catch absorbs that so the
                // progress dialog is still dismissed.
                Log.e("result_add_dalali",request);
            }catch (Exception c){
                c.printStackTrace();
            }
            progressDialog.dismiss();
            try {
                // A null or malformed reply throws here and lands in the catch, which shows the
                // failure toast.
                JSONObject jsonObject = new JSONObject(request);
                // For a reply such as {"user_exist":"1"} the value parses to 1, so a welcome toast
                // shows and LoginActivity opens.
                String user_exist=jsonObject.getString("user_exist");
                if(Integer.parseInt(user_exist)>0){
                    Toast.makeText(getApplicationContext(), getString(R.string.welcome), Toast.LENGTH_SHORT).show();
                    finish();
                    Intent intentFlags= new Intent(getApplicationContext(),LoginActivity.class);
                    intentFlags.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentFlags);
                }else {
                    // Otherwise post_info must hold user_id; for
                    // {"user_exist":"0","post_info":{"user_id":"42"}} the id 42 and both names are
                    // cached and MainOrderActivity opens, while an id of 0 or less leaves the
                    // screen as it is without a message.
                    JSONObject json_user_info = jsonObject.getJSONObject("post_info");
                    String  user_id= json_user_info.get("user_id").toString();
                    if(Integer.parseInt(user_id)>0){
                        CacheUserProfile cacheoo= new CacheUserProfile(UserProfilepActivity.this);
                        cacheoo.setUser_id(json_user_info.get("user_id").toString());
                        cacheoo.setFname(fname);
                        cacheoo.setLname(lname);
                        finish();
                        Intent intentFlags= new Intent(getApplicationContext(),MainOrderActivity.class);
                        // CLEAR_TASK with NEW_TASK leaves MainOrderActivity as the only screen in
                        // the task.
                        intentFlags.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentFlags);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Usajili haukufanikiwa, jaribu tena", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads a 50×50 center-cropped circular thumbnail, showing the bundled profile image while
     * loading and on error; returns the same ImageView.
     */
    private ImageView setImage(ImageView iv, String url_img) {
        Picasso.with(iv.getContext())
                .load(Uri.parse(url_img))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi).transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop().into(iv);
        return iv;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a photo changed in PreviewImageActivity shows on return.
        String image_id=cache.getImage_id();
        if (Integer.parseInt(image_id) > 0) {
            String image = Urls.IMAGE_PROFILE_THUMBNAIL_URL + "/" + cache.getUser_id() + "/" + image_id + ".JPG";
            Log.e("Picha yako", image);
            setImageLocal(Uri.parse(image), imageViewProfile);
        } else {
            // A deleted photo leaves the layout's placeholder.
            imageViewProfile.setImageResource(android.R.drawable.ic_menu_camera);
        }
        //Broadcast Method
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action.equals("pust_notification")) {
                            String object = intent.getStringExtra("object");
                            // The "object" extra is JSON deserialized by Gson into
                            // HouseInformation.
                            final HouseInformation information =new Gson().fromJson(object,HouseInformation.class);
                            // Indefinite duration with empty text: the default text view is hidden
                            // and the inflated my_snackbar view is added at index 0 with zero
                            // padding, so the Snackbar stays until "next" is tapped.
                            final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(UserProfilepActivity.this, R.color.near_white));
                            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                            TextView textView = (TextView)layout.findViewById(R.id.snackbar_text);
                            textView.setVisibility(View.INVISIBLE);
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View snackView = inflater.inflate(R.layout.my_snackbar, null);
                            ImageView image = (ImageView) snackView.findViewById(R.id.image);
                            TextView next =(TextView)snackView.findViewById(R.id.next);
                            // For house id 5 and image id 3 the URL is the gallery thumbnail base
                            // followed by "/5/3.JPG".
                            final String photo_url = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL+"/"+
                                    information.getHouse_id()+"/"+
                                    information.getImage_id()+
                                    ".JPG";
                            setImage(image,photo_url);
                            TextView textViewMessage = (TextView) snackView.findViewById(R.id.text);
                            String message = intent.getStringExtra("message");
                            textViewMessage.setText(message);
                            textViewMessage.setTextColor(ContextCompat.getColor(UserProfilepActivity.this, R.color.colorPrimary));
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i =new Intent(UserProfilepActivity.this,SuggestedPageActivity.class);
                                    // Passes the deserialized HouseInformation on as the "object"
                                    // extra, then closes the Snackbar.
                                    i.putExtra("object",information);
                                    startActivity(i);
                                    snackbar.dismiss();
                                }
                            });
                            layout.setPadding(0, 0, 0, 0);
                            layout.addView(snackView, 0);
                            snackbar.show();
                        }
                    }
                }, new IntentFilter("pust_notification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created in the matching onResume, so no broadcasts arrive while
        // paused.
        LocalBroadcastManager.getInstance(UserProfilepActivity.this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the activity is destroyed, not when it is paused.
        isAppRunning = false;
    }
}
