/*
 * Shows the signed-in landlord's profile: the name, phone, address and upload counts read from
 * CacheLandLordHouse, a round profile photo, and a list of the landlord's houses fetched from the
 * server. onCreate fills the header from the cache and starts downloadUserHouses, whose
 * onPostExecute turns the JSON array into HouseInformation rows and installs a new AdapterHouse.
 * Row taps come back through onItemClick, which opens the explore or photo-upload screens or asks
 * for confirmation before DeletePost runs. A new photo goes from gallery pick to crop, then
 * EncodeImage, then UpdateImageProfile, which stores the new image URLs in the cache. The
 * background tasks read fields such as house_id, DELETE_STATUS, adapter_position and
 * encode_image_string, so those fields are set on the UI thread before each task is started.
 */
package com.renmeza.tz.dalaliapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header views and, through CustomeOnItemClickListener, for
 * the rows of the AdapterHouse it creates after each download.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, CustomeOnItemClickListener {

    private RecyclerView recyclerView;
    private ImageView ProfileImage;
    private ImageView btnAddPost;
    private ImageView imageViewRefresh;
    private TextView usernameTextView;
    private TextView phoneNumberTextView;
    private AdapterHouse landLordAdapter;
    /**
     * Starts as an immutable empty list and is replaced by a new ArrayList in
     * downloadUserHouses.onPostExecute before any house is added.
     */
    private List<HouseInformation> data = Collections.emptyList();
    /**
     * Holds "0" until onCreate copies the cached id. It is sent as a form field with the download,
     * photo-update and delete requests.
     */
    private String user_id = "0";
    /**
     * Set by the add_tenant row tap and read later on a background thread by DeletePost and
     * SoldHouse, so it must be assigned before either task is executed.
     */
    private String house_id = "0";
    /**
     * Read only by SoldHouse. The parse loop in downloadUserHouses declares a local sold that
     * shadows this field, so parsing houses never changes it.
     */
    private String sold="0";
    private TextView textViewCount;
    /**
     * Set from the crop result. EncodeImage reads it, and UpdateImageProfile.onPostExecute uses it
     * to show the cropped picture again.
     */
    private Uri imageUri;
    /**
     * Request code for the gallery chooser. onActivityResult compares against it to tell a gallery
     * result from a crop result.
     */
    private final int PICK_IMAGE_GALLEY = 2;
    /**
     * Base64 text of the compressed cropped image. EncodeImage fills it before UpdateImageProfile
     * starts, and that task posts it as encoded_image.
     */
    private String encode_image_string = "null";
    /**
     * Sent as the status form field. The confirmation dialog sets "2" on its yes button and "1" on
     * its no button.
     */
    private String DELETE_STATUS = "0";
    private ProgressBar progressBar;
    private ProgressBar recyclerProgressBar;
    /**
     * Row index that DeletePost.onPreExecute removes from the adapter. It is captured when the row
     * is tapped.
     */
    private int adapter_position;
    private FloatingActionButton float_button;
    /**
     * Items for the photo dialog. Index 0 opens the gallery, and index 1 only closes the dialog.
     */
    CharSequence[] options = new CharSequence[]{"Choose Photo", "Cancel"};
    private TextView textViewLogout;
    private TextView textViewAddress;
    private TextView textViewTotalUpload;
    private TextView textViewRented;
    private TextView textViewDeleted;
    private TextView textViewPending;
    private TextView textViewOrder;
    private String username;
    private Uri url;
    /**
     * Upper-cased network country code passed to AdapterHouse. It is assigned at the end of
     * onCreate, and the download's onPostExecute is posted to the main thread, so it cannot run
     * before onCreate has returned and this field is set.
     */
    String country_ISO;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // getSupportActionBar returns null when the theme has no action bar. The catch keeps that
        // case from stopping onCreate.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ProfileImage = (ImageView) findViewById(R.id.profile_user_image);
        usernameTextView = (TextView) findViewById(R.id.profile_txtview_username);
        phoneNumberTextView = (TextView) findViewById(R.id.profile_txtview_phonenumber);
        recyclerView = (RecyclerView) findViewById(R.id.profile_recyler_view_posts);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        float_button=(FloatingActionButton)findViewById(R.id.floatingActionButton);
        textViewCount=(TextView)findViewById(R.id.text_view_matokeo);
        imageViewRefresh=(ImageView)findViewById(R.id.image_view_refresh);
        textViewLogout=(TextView)findViewById(R.id.text_view_logout);
        textViewAddress=(TextView)findViewById(R.id.profile_txtview_address);
        textViewTotalUpload=(TextView)findViewById(R.id.text_view_total_upload);
        textViewRented=(TextView)findViewById(R.id.text_view_rented);
        textViewDeleted=(TextView)findViewById(R.id.text_view_deleted);
        textViewPending=(TextView)findViewById(R.id.text_view_pending);
        textViewOrder=(TextView)findViewById(R.id.text_view_orders);

        // All six views share this activity as listener, and onClick tells them apart by view id.
        ProfileImage.setOnClickListener(this);
        float_button.setOnClickListener(this);
        imageViewRefresh.setOnClickListener(this);
        textViewLogout.setOnClickListener(this);
        textViewOrder.setOnClickListener(this);
        usernameTextView.setOnClickListener(this);

        CacheLandLordHouse cache = new CacheLandLordHouse(this);

        usernameTextView.setText(cache.getUsername());
        phoneNumberTextView.setText(cache.getPhonenumber());
        textViewAddress.setText(cache.getHouse_address());
        // The total is the sum of the three cached counts, for example rented "3", pending "1" and
        // deleted "2" give "Uploded 6". Each count must be an integer string, because
        // Integer.parseInt throws on anything else.
        textViewTotalUpload.setText("Uploded "+Integer.toString(
                Integer.parseInt(cache.getUser_houses_rented())+
                Integer.parseInt(cache.getUser_houses_pending())+
                Integer.parseInt(cache.getUser_houses_deleted())
        ));
        textViewRented.setText("Rented "+cache.getUser_houses_rented());
        textViewDeleted.setText("Unrented "+cache.getUser_houses_deleted());
        textViewPending.setText("Pending "+cache.getUser_houses_pending());
        // Cached id and name are copied into fields because the background tasks and
        // callEditUsernameActivity read them later.
        user_id = cache.getUser_id();
        username=cache.getUsername();


        // This spinner stays visible until downloadUserHouses.onPostExecute hides it.
        recyclerProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        recyclerProgressBar.setVisibility(View.VISIBLE);

        ConnectionDetector connectionDetector=new ConnectionDetector(this);

        // The download only starts when a connection is reported. Otherwise the no_network toast
        // is shown.
        if(connectionDetector.isInternetConnected()){

            try {
                downloadUserHouses download = new downloadUserHouses();
                download.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }


        String image_url = cache.getThumbnail_url();
        String img_id = cache.getImage_id();

        Log.e("IMG ID",img_id);

        // An image id above zero means the server holds a profile photo, so its cached thumbnail
        // URL is loaded. With "0" the image the layout already shows is kept.
        if(Integer.parseInt(img_id)>0){
            url = Uri.parse(image_url);
            ShowLandLordProfile(url);
        }

        // Dims the photo while it is pressed and undims it on release or when the finger slides
        // off it. This gives tap feedback without taking the touch away from the click listener.
        ProfileImage.setOnTouchListener(new View.OnTouchListener() {


            private Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ProfileImage.setColorFilter(ContextCompat.getColor(ProfileActivity.this, R.color.bg_transparent_dark));
                    // The view's bounds are in parent coordinates, so the move check adds getLeft
                    // and getTop to the touch x and y, which are relative to the view, before
                    // calling contains.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    ProfileImage.setColorFilter(ContextCompat.getColor(ProfileActivity.this, R.color.bg_transparent));
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE
                        && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    ProfileImage.setColorFilter(ContextCompat.getColor(ProfileActivity.this, R.color.bg_transparent));
                }
                // Returning false leaves the event unconsumed, so the normal click still reaches
                // onClick.
                return false;
            }
        });

        //country of the network the device is connected to

        TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // The cached value is reused for every adapter built later in this activity's life.
        country_ISO=telephonyManager.getNetworkCountryIso().toUpperCase();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.profile_user_image:
                CacheLandLordHouse cache = new CacheLandLordHouse(this);
                String image_id = cache.getImage_id();

                // If a photo already exists, tapping it opens the full preview. If not, the
                // choose-photo dialog is shown instead.
                if(Integer.parseInt(image_id)>0){
                    Intent intent=new Intent(this,PreviewImageActivity.class);
                    startActivity(intent);
                }else{
                    showOptions();
                }
                break;

            case R.id.floatingActionButton:
                Intent intentAddLocation = new Intent(this, AddLocationActivity.class);
                startActivity(intentAddLocation);
                break;

            case R.id.image_view_refresh:
                ConnectionDetector connection=new ConnectionDetector(this);
                if(connection.isInternetConnected()){
                    // The list is hidden and the spinner shown for the reload.
                    // downloadUserHouses.onPostExecute reverses both.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);

                    try {
                        downloadUserHouses downloadUserHouses=new downloadUserHouses();
                        downloadUserHouses.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.text_view_logout:
                ShowLogoutDialog();
                break;

            case R.id.text_view_orders:
                Intent intent=new Intent(this,MainOrderActivity.class);
                startActivity(intent);
                break;

            case R.id.profile_txtview_username:
                callEditUsernameActivity();
                break;
        }
    }




    /**
     * Passes the current name and user id as the "username" and "user_id" extras. onResume reads
     * the name from the cache again when this screen comes back.
     */
    private void callEditUsernameActivity(){

        Intent intent=new Intent(this,EditUsernameActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("username",username);
        bundle.putString("user_id",user_id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows the small photo spinner while Picasso loads the given URI as a 100 by 100
     * centre-cropped circle, with the landlord placeholder shown meanwhile. The same method serves
     * cached server URLs and the local crop file.
     */
    private void ShowLandLordProfile(Uri url) {

        progressBar.setVisibility(View.VISIBLE);

        Transformation blurTransformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {

                int radius       = 10;

                Bitmap blurred = Blur.fastblur(getApplicationContext(),source,radius);
                source.recycle();


                return blurred;
            }

            @Override
            public String key() {
                return "blur()";
            }

        };

        // The ImageView's own context is used for the Picasso instance. The load happens
        // asynchronously, so this method returns before the image appears.
        Picasso.with(ProfileImage.getContext())
                .load(url)
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .resize(100, 100)
                .centerCrop()
                .into(ProfileImage, new com.squareup.picasso.Callback() {
                    // Both the success and the error callback hide the spinner, so a failed load
                    // does not leave it running.
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });


    }


    @Override
    public void onItemClick(View view, int position, List<HouseInformation> data, List<PlotInformation> data1, int act_code) {

        Intent intent;
        Bundle bundle;
        switch (view.getId()){


            case R.id.add_tenant:


                // The position and house id are kept in fields because the dialog buttons, and the
                // DeletePost task they start, run after this method has returned.
                adapter_position=position;
                // The house id is converted to a string because it is sent as a form value.
                house_id=Integer.toString(data.get(position).getHouse_id());

                ShowConfirmationDialog();




                break;


            // Explore code "1" filters by price. The rent is passed both as the display item and
            // as the price.
            case R.id.price:
                intent = new Intent(this, ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", data.get(position).getRent());
                bundle.putString("explore_price", data.get(position).getRent());
                bundle.putString("explore_code", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // Explore code "2" filters by room count. The item label prefixes the room value with
            // a fixed word.
            case R.id.room:
                intent = new Intent(this, ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", "Vyumba "+data.get(position).getRooms());
                bundle.putString("explore_room", data.get(position).getRooms());
                bundle.putString("explore_code", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;


            // Explore code "3" filters by street. The label joins region and street, so region "A"
            // and street "B" give "A, B".
            case R.id.text_view_location_address:
                intent = new Intent(this, ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name());
                bundle.putString("explore_address", data.get(position).getStreet_name());
                bundle.putString("explore_code", "3");
                intent.putExtras(bundle);
                startActivity(intent);
                break;


            // Either image area of a row opens the photo uploader for that house.
            case R.id.ivLayout1:

                intent=new Intent(this,UploadHousePhotoActivity.class);
                bundle=new Bundle();
                bundle.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                intent.putExtras(bundle);
                startActivity(intent);

             break;

            case R.id.ivProfile:

                intent=new Intent(this,UploadHousePhotoActivity.class);
                bundle=new Bundle();
                bundle.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }

    /**
     * Long presses on rows have no effect on this screen.
     */
    @Override
    public void onItemLongClick(View caller, int position, List<HouseInformation> data, int act_code) {

    }

    /**
     * Runs after onCreate and each time the screen returns, for example from EditUsernameActivity
     * or PreviewImageActivity. It re-reads the name and photo from the cache so changes made
     * elsewhere appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CacheLandLordHouse cache = new CacheLandLordHouse(this);
        username=cache.getUsername();
        usernameTextView.setText(username);

        String image_url = cache.getThumbnail_url();
        String img_id = cache.getImage_id();

        // Same image-id test as in onCreate. Zero means no photo, so a stock gallery icon is
        // shown.
        if(Integer.parseInt(img_id)>0){
            url = Uri.parse(image_url);
            ShowLandLordProfile(url);
        }else {
            // A deleted photo leaves the layout's placeholder.
            ProfileImage.setImageResource(android.R.drawable.ic_menu_gallery);
        }

    }

    private void PickImageFromGallary() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_GALLEY);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This is the first of two steps: the picked image is handed to the cropper, whose result
        // comes back to this same method under CROP_IMAGE_ACTIVITY_REQUEST_CODE and is handled by
        // the second if.
        if (requestCode == PICK_IMAGE_GALLEY && resultCode == RESULT_OK) {

            Uri imageUri = data.getData();
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);


        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // The crop result is a file URI. EncodeImage relies on this because it reads
                // imageUri.getPath.
                imageUri = result.getUri();


                // Encoding must finish before the upload task starts, because doInBackground posts
                // encode_image_string as it stands at that moment.
                EncodeImage();
                // The cropped file is shown at once, before the server has answered.
                ShowLandLordProfile(imageUri);

                progressBar.setVisibility(View.VISIBLE);
                try {
                    // The list spinner is shown during the upload, and
                    // UpdateImageProfile.onPostExecute hides it. The photo spinner is hidden by
                    // the Picasso callbacks.
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    UpdateImageProfile imageProfile = new UpdateImageProfile();
                    imageProfile.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Both buttons remove the tapped row and post a DeletePost request. They differ only in the
     * status sent, "2" for yes and "1" for no.
     */
    private void ShowConfirmationDialog(){

        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.ondoa_y));
        dialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The status is set before execute so the background thread reads the value for
                // this button.
                DELETE_STATUS="2";
                DeletePost deletePost=new DeletePost();
                deletePost.execute();
            }
        });


        dialog.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing and then running the same task means the no button also removes the
                // row locally.
                dialog.dismiss();
                DELETE_STATUS="1";
                DeletePost deletePost=new DeletePost();
                deletePost.execute();
            }
        });

        AlertDialog mDialog=dialog.create();
        mDialog.show();
    }


    /**
     * Posts type=json and the user id and returns the raw response body. Any exception, such as a
     * network failure, is swallowed and the result stays null.
     */
    public class downloadUserHouses  extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result=null;
            try{

                OkHttpClient client = new OkHttpClient();
                RequestBody body_type = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id",user_id)
                        .build();
                String url= Urls.DEFAULT_SELECT_USER_HOUSES_URL;
                Call post_type = client.newCall(new Request.Builder()
                        .url(url)
                        .post(body_type)
                        .build());

                Response response_type =post_type.execute();
                // string() reads the whole body into memory on this background thread.
                result= response_type.body().string();


            }catch(Exception e){}
            return result;
        }
        /**
         * Runs on the UI thread, so the views and the data field can be changed here.
         */
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            try {
                // The try keeps a null result from stopping the method at the log call.
                Log.e("result",result);
            } catch (Exception e) {
                e.printStackTrace();
            }

           // The spinner is hidden and the list shown whether or not the request succeeded.
           recyclerProgressBar.setVisibility(View.GONE);
           recyclerView.setVisibility(View.VISIBLE);

            data = new ArrayList<>();
            // A null result means the request failed. A toast is shown and parsing is skipped.
            if (result == null) {
                Toast.makeText(ProfileActivity.this, getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
            if (result != null) {

                try {
                    // The body must be a top-level JSON array of house objects. Any other body
                    // throws JSONException, which is caught at the end and shown as a toast.
                    JSONArray houseArray = new JSONArray(result);

                    // An empty array builds no adapter, so the list and count shown before this
                    // download stay on screen.
                    if (houseArray.length() > 0) {

                        for (int i = 0; i < houseArray.length(); i++) {

                            // defaults are reset for every house
                            String rooms="0",electricity="0",suggestion_location="NULL",water="0",place_id="0",parking="0",rent="0",latitude="0",longitude="0",sitting_room="0",
                                    kitchen="0",toilet="0",gate="0",dinning_room="0",house_address="NULL",gid="0",description="Nan",region_name="",sold="0",
                                    street_name="",no_of_viwers="0",image_id="0",house_id="0";

                            // Each house is parsed in its own try, so one bad entry is skipped and
                            // the loop goes on to the next.
                            try {

                            JSONObject houseData = houseArray.getJSONObject(i);

                            HouseInformation houseInformation= new HouseInformation();


                            // Every field follows the same rule: it is copied only when the key
                            // exists and is not JSON null, otherwise the default declared above is
                            // kept, so {"rooms":null} yields "0".
                            if(houseData.has("rooms")){
                                if(!houseData.isNull("rooms")){
                                    rooms=houseData.getString("rooms");
                                }


                            }
                           if(houseData.has("electricity")){
                               if(!houseData.isNull("electricity")){
                                   electricity=houseData.getString("electricity");
                               }

                           }

                           if(houseData.has("water")){
                               if(!houseData.isNull("water")){
                                   water=houseData.getString("water");
                               }

                           }

                            if(houseData.has("latitude")){
                                if(!houseData.isNull("latitude")){
                                    latitude=houseData.getString("latitude");
                                }

                            }

                           if(houseData.has("longitude")){
                               if(!houseData.isNull("longitude")){
                                   longitude=houseData.getString("longitude");
                               }

                           }

                           if(houseData.has("sitting_room")){
                               if(!houseData.isNull("sitting_room")){
                                   sitting_room=houseData.getString("sitting_room");
                               }

                           }

                           if(houseData.has("gate")){
                               if(!houseData.isNull("gate")){
                                   gate=houseData.getString("gate");
                               }

                           }

                           if(houseData.has("rent")){
                               if(!houseData.isNull("rent")){
                                   rent=houseData.getString("rent");
                               }

                           }

                            if(houseData.has("description")){
                                if(!houseData.isNull("description")){
                                    description=houseData.getString("description");
                                }


                            }
                            if(houseData.has("dinning_room")){
                                if(!houseData.isNull("dinning_room")){
                                    dinning_room=houseData.getString("dinning_room");
                                }

                            }
                            if(houseData.has("place_id")){
                                if(!houseData.isNull("place_id")){
                                    place_id=houseData.getString("place_id");
                                }

                            }
                            // The server key inside_toilet feeds the toilet value.
                            if(houseData.has("inside_toilet")){
                                if(!houseData.isNull("inside_toilet")){
                                    toilet=houseData.getString("inside_toilet");
                                }

                            }

                            if(houseData.has("parking")){
                                if(!houseData.isNull("parking")){
                                    parking=houseData.getString("parking");
                                }

                            }

                            if(houseData.has("suggestion_location")){
                                if(!houseData.isNull("suggestion_location")){
                                    suggestion_location=houseData.getString("suggestion_location");
                                }

                            }

                            if(houseData.has("sitting_room")){
                                if(!houseData.isNull("sitting_room")){
                                    sitting_room=houseData.getString("sitting_room");
                                }

                            }

                            if(houseData.has("house_id")){
                                if(!houseData.isNull("house_id")){
                                    house_id=houseData.getString("house_id");
                                }

                            }

                            if(houseData.has("house_address")){
                                if(!houseData.isNull("house_address")){
                                    house_address=houseData.getString("house_address");
                                }

                            }
                            if(houseData.has("gid")){
                                if(!houseData.isNull("gid")){
                                    gid=houseData.getString("gid");
                                }

                            }
                            // This assigns the loop's local sold, not the activity field.
                            if(houseData.has("sold")){
                                if(!houseData.isNull("sold")){
                                    sold=houseData.getString("sold");
                                }

                            }
                            if(houseData.has("kitchen")){
                                if(!houseData.isNull("kitchen")){
                                    kitchen=houseData.getString("kitchen");
                                }

                            }
                            if(houseData.has("region_name")){
                                if(!houseData.isNull("region_name")){
                                    region_name=houseData.getString("region_name");
                                }

                            }
                            if(houseData.has("street_name")){
                                if(!houseData.isNull("street_name")){
                                    street_name=houseData.getString("street_name");
                                }

                            }
                            // The server key no_of_views is stored through setNo_of_viwers.
                            if(houseData.has("no_of_views")){
                                if(!houseData.isNull("no_of_views")){
                                    no_of_viwers=houseData.getString("no_of_views");
                                }

                            }
                            if (houseData.has("image_id")) {
                                if (!houseData.isNull("image_id")) {
                                    image_id=houseData.getString("image_id");
                                }

                            }




                            // house_id must parse as an integer. Otherwise NumberFormatException
                            // sends control to the catch and this house is left out.
                            houseInformation.setHouse_id(Integer.parseInt(house_id));
                            houseInformation.setWater(water);
                            houseInformation.setLatitude(latitude);
                            houseInformation.setLongitude(longitude);
                            houseInformation.setDistance(sitting_room);
                            houseInformation.setToilet(toilet);
                            houseInformation.setElectricity(electricity);
                            houseInformation.setDinning_room(dinning_room);
                            houseInformation.setParking(parking);
                            // The rent duration, share flag and call count are fixed values here,
                            // not taken from the server.
                            houseInformation.setRent_duration("0");
                            houseInformation.setRent(rent);
                            houseInformation.setPlace_id(place_id);
                            houseInformation.setRooms(rooms);
                            houseInformation.setDescription(description);
                            houseInformation.setSitting_room(sitting_room);
                            houseInformation.setSuggestion_location(suggestion_location);
                            houseInformation.setGate(gate);
                            houseInformation.setHouse_address(house_address);
                            houseInformation.setGid(gid);
                            houseInformation.setSold(sold);
                            houseInformation.setKitchen(kitchen);
                            houseInformation.setRegion_name(region_name);
                            houseInformation.setStreet_name(street_name);
                            houseInformation.setNo_of_viwers(no_of_viwers);
                            houseInformation.setImage_id(image_id);
                            houseInformation.setShare_to_customer(1);
                            // AdapterHouse parses these when it binds the row.
                            houseInformation.setHouse_type(houseData.optString("house_type", "0"));
                            // These fields use optString, whose fallback applies when the key is
                            // absent, instead of the has/isNull checks used above.
                            houseInformation.setSquare_meter(houseData.optString("square_meter", "0"));
                            houseInformation.setPlot_number(houseData.optString("plot_number", ""));
                            houseInformation.setBlock_number(houseData.optString("block_number", ""));
                            houseInformation.setTime_stamp(houseData.optString("time_added", "0"));
                            houseInformation.setNo_of_calls("0");


                            // A house is added only when every step above completed without an
                            // exception.
                            data.add(houseInformation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        // Each download builds a new adapter over the new list. Registering this
                        // activity as the row listener is what routes row taps to onItemClick.
                        landLordAdapter = new AdapterHouse(ProfileActivity.this, data,country_ISO);
                        landLordAdapter.notifyDataSetChanged();
                        landLordAdapter.setCustomeOnItemClickListener(ProfileActivity.this);
                        ProfileImage.setOnClickListener(ProfileActivity.this);
                        recyclerView.setAdapter(landLordAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The result count shows the number of houses actually parsed, which can
                        // be fewer than the array length if entries were skipped.
                        textViewCount.setText(Integer.toString(landLordAdapter.getItemCount()));

                    }


                }catch(JSONException ex){
                    // Reached when the body is not a JSON array, or when one of its elements
                    // cannot be read as an array element.
                    Toast.makeText(ProfileActivity.this, getString(R.string.try_leter), Toast.LENGTH_SHORT).show();

                }

            }



        }
    }





    /**
     * Uploads the Base64 profile image with the user id. On success it writes the new image id and
     * its thumbnail and large URLs into the cache. The annotation only silences the lint warning
     * about an inner AsyncTask.
     */
    @SuppressLint("StaticFieldLeak")
    public class UpdateImageProfile extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {

                OkHttpClient client = new OkHttpClient();
                RequestBody body_type = new FormBody.Builder()
                        .add("type", "json")
                        .add("encoded_image", encode_image_string)
                        .add("user_id", user_id)
                        .build();
                String url = Urls.DEFAULT_UPDATE_IMG_PROFILE_URL;
                Call post_type = client.newCall(new Request.Builder()
                        .url(url)
                        .post(body_type)
                        .build());

                Response response_type = post_type.execute();
                // A failed request leaves result null. onPostExecute turns that into the
                // fail_upload toast.
                result = response_type.body().string();

            } catch (Exception e) {
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is hidden first, so it goes away whatever the response turns out to be.
            recyclerProgressBar.setVisibility(View.INVISIBLE);

            try {
                Log.e("result_img",result);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Expects an object with "connection" and "image_id". A null or non-JSON result
                // throws inside this try, and the catch shows fail_upload.
                JSONObject jsonObject_type = new JSONObject(result);
                String res = jsonObject_type.get("connection").toString();
                int j = Integer.parseInt(res);

                // Only a connection value of 1 is handled. Any other number ends the method with
                // no message.
                if (j==1) {


                    int image_id = Integer.parseInt(jsonObject_type.get("image_id").toString());

                    if (image_id > 0) {
                        String image_id_text = jsonObject_type.get("image_id").toString();
                        // The URLs are built from the base, user id and image id, so user "7" and
                        // image "42" give base + "/7/42.JPG".
                        String url_thumbnail=Urls.IMAGE_PROFILE_THUMBNAIL_URL+"/"+user_id+"/"+image_id_text+".JPG";
                        String url_large=Urls.IMAGE_PROFILE_LARGE_URL+"/"+user_id+"/"+image_id_text+".JPG";
                        Log.e("thumbnail_img_url",url_thumbnail);
                        Log.e("large_img_url",url_large);

                        // Once the cache holds the new id and URLs, onResume, onCreate and the
                        // photo tap treat the profile as having a photo.
                        CacheLandLordHouse cache = new CacheLandLordHouse(ProfileActivity.this);
                        cache.setThumbnail_url(url_thumbnail);
                        cache.setLarge_url(url_large);
                        cache.setImage_id(image_id_text);

                        // The local cropped file is shown again instead of reloading from the new
                        // server URL.
                        ShowLandLordProfile(imageUri);




                    } else {

                        Toast.makeText(ProfileActivity.this, getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();

                    }

                }

            } catch (Exception e) {
                Toast.makeText(ProfileActivity.this, getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
            }



        }
    }



    /**
     * Compresses the file at imageUri's path through ImageUtils and Base64-encodes the bytes.
     * Base64.DEFAULT inserts line breaks into the output. imageUri must already hold the crop
     * result.
     */
    private void EncodeImage(){
        byte[] imageBytes = ImageUtils.compressImage(imageUri.getPath());
        encode_image_string = Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Removes the row from the list first and then tells the server. The server reply only updates
     * the count labels or shows a toast.
     */
    public class DeletePost extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

             // onPreExecute runs on the UI thread before doInBackground, so the row disappears and
             // the count drops before the request is sent. A failed request only shows a toast and
             // does not put the row back.
             landLordAdapter.delete(adapter_position);
            landLordAdapter.notifyDataSetChanged();
            textViewCount.setText(Integer.toString(landLordAdapter.getItemCount()));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {

                OkHttpClient client = new OkHttpClient();
                // house_id, DELETE_STATUS and user_id are read here on the background thread,
                // using the values set by the last row tap and dialog button.
                RequestBody body_type = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", house_id)
                        .add("status",DELETE_STATUS)
                        .add("user_id",user_id)
                        .build();
                String url = Urls.DEFAULT_DELETE_POST_URL;
                Call post_type = client.newCall(new Request.Builder()
                        .url(url)
                        .post(body_type)
                        .build());

                Response response_type = post_type.execute();
                result = response_type.body().string();

            } catch (Exception e) {
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                Log.e("Response",result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Expects "connection", "post_deleted" and the three house counts. A null or
                // malformed result throws inside this try and the catch shows try_leter.
                JSONObject jsonObject_type = new JSONObject(result);
                String res = jsonObject_type.get("connection").toString();
                int j = Integer.parseInt(res);

                // Any nonzero connection value proceeds, unlike the check for exactly 1 in
                // UpdateImageProfile.
                if (j!=0) {


                    int deleted = Integer.parseInt(jsonObject_type.getString("post_deleted"));

                    // On success the labels take the server's counts in place of the cached ones
                    // from onCreate. The total is their sum, for example 2 + 3 + 1 gives "Uploded
                    // 6".
                    if (deleted > 0) {

                        textViewRented.setText("Rented "+jsonObject_type.getString("user_houses_rented"));
                        textViewDeleted.setText("Unrented "+jsonObject_type.getString("user_houses_deleted"));
                        textViewPending.setText("Pending "+jsonObject_type.getString("user_houses_pending"));

                        textViewTotalUpload.setText("Uploded "+Integer.toString(
                                Integer.parseInt(jsonObject_type.getString("user_houses_rented"))+
                                Integer.parseInt(jsonObject_type.getString("user_houses_deleted"))+
                                Integer.parseInt(jsonObject_type.getString("user_houses_pending"))
                        ));


                    } else {

                        // The application context is used for both failure toasts.
                        Toast.makeText(ProfileActivity.this.getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();

                    }

                }

            } catch (Exception e) {
                Toast.makeText(ProfileActivity.this.getApplicationContext(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }



        }
    }


    /**
     * Only the up arrow has an effect, and it closes this screen. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id=item.getItemId();

        if(id==android.R.id.home){
            this.finish();
        }
        return true;
    }
    /**
     * On confirmation, the cached user id is reset to "0" and StartActivity is opened as a fresh
     * task, and this activity finishes.
     */
    private void ShowLogoutDialog(){

        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.are_sure_logout));
        dialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CacheLandLordHouse cacheLandLordHouse=new CacheLandLordHouse(ProfileActivity.this);
                cacheLandLordHouse.setUser_id("0");

                Intent intent=new Intent(ProfileActivity.this,StartActivity.class);
                // CLEAR_TASK together with NEW_TASK makes StartActivity the only activity left,
                // so Back cannot return to this profile.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ProfileActivity.this.finish();

            }
        });


        dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog mDialog=dialog.create();
        mDialog.show();
    }

   /**
    * Lists the options array. Only the first entry does anything beyond closing the dialog.
    */
   private void showOptions(){

        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle("Choose option");
        dialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index 0 is "Choose Photo". Cancel, at index 1, only dismisses.
                if(which==0){
                    PickImageFromGallary();
                }
            }
        });

        dialog.show();
   }


    /**
     * Posts the house id with the activity's sold field and reads back "connection" and
     * "sold_update". Any exception is swallowed without a message.
     */
    public class SoldHouse extends AsyncTask<Void, Void, String> {



        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {

                OkHttpClient client = new OkHttpClient();
                RequestBody body_type = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id",house_id)
                        .add("sold",sold)
                        .build();
                String url = Urls.DEFAULT_SOLD_POST_URL;
                Call post_type = client.newCall(new Request.Builder()
                        .url(url)
                        .post(body_type)
                        .build());

                Response response_type = post_type.execute();
                result = response_type.body().string();

            } catch (Exception e) {
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {



                JSONObject jsonObject_type = new JSONObject(result);
                String res = jsonObject_type.get("connection").toString();
                int j = Integer.parseInt(res);

                if (j!=0) {

                    // Boolean.parseBoolean is true only for the text "true", ignoring case, so any
                    // other value takes the cant_update branch.
                    boolean sold_updated = Boolean.parseBoolean(jsonObject_type.getString("sold_update"));

                    if(sold_updated){

                        // A sold value of exactly "1" selects the unpublish message. Any other
                        // value selects publish.
                        String message =sold.matches("1")?getString(R.string.unpublish):getString(R.string.publish);
                        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.cant_update), Toast.LENGTH_SHORT).show();
                    }





                }

            } catch (Exception e) {
            }



        }
    }



}
