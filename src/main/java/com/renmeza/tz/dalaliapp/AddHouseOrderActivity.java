/*
 * Lets a user describe a wanted house for one street, sends it as an order, and then alerts other
 * app users through Firebase Cloud Messaging. onCreate reads the region, street and service from
 * the launching intent and builds the form. It also starts LoadAllHouses, which fills a horizontal
 * list of matching houses. Submitting runs PutOrder; when the server accepts the order, PutOrder
 * fills globalInfo and starts GetsDalalisTokens, which collects device tokens into TokenList and
 * then starts PostNotification to push globalInfo to them. While the screen is resumed, a local
 * broadcast receiver turns incoming "pust_notification" intents into a custom Snackbar that can
 * open another screen.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every checkbox and button on the form, and as the item listener
 * for the suggestion list. The int flags below hold the checkbox state that all the network tasks
 * send.
 */
public class AddHouseOrderActivity extends AbstractActivity implements View.OnClickListener,CustomeOnItemClickListener{
     LinearLayout LinearOrderBox;
    String TAG;
    /**
     * Static, so other classes can read it without an instance. It is set true in onCreate and
     * false in onDestroy.
     */
    public static boolean isAppRunning;
    private ArrayAdapter<CharSequence> adapter_rooms;
    private ArrayAdapter<CharSequence> adapter_rent_price;
    private String country_name;
    private String country_ISO;
    private String phonenumber;
    private String ZipCode;
    private String internationalFormat;
    private EditText editTextPhoneNumber;
    private Button buttonOder;
    EditText editTextPriceInput;
    private TextView txtViewCountryZipCode;
    private TextView textViewCountryName;
    private TextView textViewService;
    private TextView textViewAddress;
    private RecyclerView suggestionRecyclerView;
    private AdapterSuggestion suggestionAdapter;
    private CheckBox checkBoxWater;
    private CheckBox checkBoxElectricity;
    private CheckBox checkBoxMeterLook;
    private CheckBox checkBoxParking;
    private CheckBox checkBoxDinningRoom;
    private CheckBox checkBoxSittingRoom;
    private CheckBox checkBoxInsideToilet;
    private CheckBox checkBoxKitchen;
    private CheckBox checkBoxGate;
    ImageView imageViewAddButton;
    ImageView imageViewMinusButton;
    TextView textViewCount;
    String name;
    String service;
    String region;
    String street;
    String address;
    /**
     * Parsed in onCreate from the "street_id" extra, which is a string. It is sent as text in both
     * the search request and the order request.
     */
    int street_id=0;
    /**
     * Each amenity flag is 1 when its checkbox is ticked and 0 otherwise; onClick keeps them in
     * step with the boxes. They go to the server as "0" or "1" strings, and GetsDalalisTokens
     * copies them into globalInfo for the notification.
     */
    int water=0;
    int electricity=0;
    int parking=0;
    int meter_luku=0;
    int dinning_room=0;
    int sitting_room=0;
    int store=0;
    int inside_toilet=0;
    int kitchen=0;
    int gate=0;
    /**
     * Kept as strings because they go straight into form bodies. rooms is overwritten from the
     * counter text on submit; rent keeps its "0" default and is copied into globalInfo.
     */
    String rooms="0";
    String rent="0";
    /**
     * "0" or "1", chosen from the service extra in onCreate and again on submit. getHouse_type
     * turns it back into a label for the notification text.
     */
    String house_type;
    /**
     * The price field text taken on submit, with "Nil" when the field is empty. removeCommer
     * strips its separators before it is sent.
     */
    String house_order_price;
    String latitude;
    String longitude;
    String place_name;
    String place_id;
    int check=0;
    /**
     * The adapter is built on this same list object, so LoadAllHouses adds to it in place and then
     * calls notifyDataSetChanged.
     */
    private List<HouseInformation> suggestionList = new ArrayList<>();
    /**
     * Rebuilt by GetsDalalisTokens, with one entry per server row, and read by listofTokens when
     * PostNotification builds its recipient list.
     */
    private List<HouseInformation> TokenList= new ArrayList<>();
    /**
     * Shared by PutOrder, GetsDalalisTokens and PostNotification. Each task adds fields in that
     * order, and PostNotification serialises the finished object with Gson into the push payload.
     */
    HouseInformation globalInfo = new HouseInformation();
    /**
     * Kept in a field so that onPause can unregister the same instance that onResume registered.
     */
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Root layout used as the anchor for both custom Snackbars.
     */
    RelativeLayout ToastLayout;
    CacheUserProfile cache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_house_order);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);

        isAppRunning = true;
        cache = new CacheUserProfile(this);
        try {
            region = getIntent().getStringExtra("region");
            service = getIntent().getStringExtra("service");
            street = getIntent().getStringExtra("street");
            // Integer.parseInt throws on a missing or non-numeric extra. The catch then skips the
            // rest of this block, so the title and TAG stay unset.
            street_id = Integer.parseInt(getIntent().getStringExtra("street_id"));
            getSupportActionBar().setTitle(service);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TAG = getClass().getSimpleName();
        }catch (Exception e){
            e.printStackTrace();
        }
          LinearOrderBox =(LinearLayout)findViewById(R.id.order_box);
          editTextPhoneNumber =(EditText)findViewById(R.id.edit_text_phone_number);
          buttonOder =(Button)findViewById(R.id.button_submit);
          textViewService=(TextView)findViewById(R.id.txtv_service);
          textViewAddress=(TextView)findViewById(R.id.txtv_address);
         editTextPriceInput =(EditText)findViewById(R.id.idTxtEditPrice);
          checkBoxWater =(CheckBox)findViewById(R.id.check_box_water);
          checkBoxElectricity =(CheckBox)findViewById(R.id.check_box_electricity);
          checkBoxMeterLook =(CheckBox)findViewById(R.id.check_box_meter_look);
          checkBoxInsideToilet =(CheckBox)findViewById(R.id.check_box_inside_toilet);
          checkBoxParking =(CheckBox)findViewById(R.id.check_box_parking);
          checkBoxSittingRoom =(CheckBox)findViewById(R.id.check_box_sitting_room);
          checkBoxGate =(CheckBox)findViewById(R.id.check_box_gate);
          checkBoxDinningRoom =(CheckBox)findViewById(R.id.check_box_dinning_room);
          checkBoxKitchen =(CheckBox)findViewById(R.id.check_box_kichten);
          imageViewAddButton=(ImageView)findViewById(R.id.button_add);
          imageViewMinusButton=(ImageView)findViewById(R.id.button_minus);
          textViewCount=(TextView)findViewById(R.id.text_view_count);
          ToastLayout=(RelativeLayout)findViewById(R.id.activity_main);
          checkBoxWater.setOnClickListener(this);
          checkBoxKitchen.setOnClickListener(this);
          checkBoxMeterLook.setOnClickListener(this);
          checkBoxInsideToilet.setOnClickListener(this);
          checkBoxParking.setOnClickListener(this);
          checkBoxSittingRoom.setOnClickListener(this);
          checkBoxGate.setOnClickListener(this);
          checkBoxDinningRoom.setOnClickListener(this);
          checkBoxElectricity.setOnClickListener(this);
          buttonOder.setOnClickListener(this);
          imageViewMinusButton.setOnClickListener(this);
          imageViewAddButton.setOnClickListener(this);
          // Shows the location the order is for, e.g. street "Mbezi" in region "Dar" displays
          // "Mbezi, Dar".
          textViewAddress.setText(street+", "+region);
          TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          // Takes the country code from the mobile network the device is on and upper-cases it,
          // e.g. "tz" becomes "TZ".
          country_ISO = tm.getNetworkCountryIso().toUpperCase();
          suggestionRecyclerView=(RecyclerView)findViewById(R.id.idRecyclerViewHorizontalList);
          // The adapter keeps a reference to suggestionList rather than a copy of its rows, so
          // rows added later by LoadAllHouses appear after notifyDataSetChanged.
          suggestionAdapter = new AdapterSuggestion(suggestionList,getApplicationContext());
          LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
          suggestionRecyclerView.setLayoutManager(horizontalLayoutManagaer);
          suggestionAdapter.setCustomeOnItemClickListener(this);
          suggestionRecyclerView.setAdapter(suggestionAdapter);

          // Maps the service extra to the house_type code sent to the server and picks the
          // matching price hint. Any other service value leaves house_type as it was.
          if (service.equals("Nyumba ya Kupanga")) {
              house_type = "0";
              editTextPriceInput.setHint(getString(R.string.price_per_month));
          } else if (service.equals("Nyumba ya Kununua")) {
           house_type="1";
              editTextPriceInput.setHint(getString(R.string.price_to_pay));
          }
        // The suggestions are fetched once, at creation, using the form's starting values: rooms
        // "0" and every amenity flag 0.
        if(new ConnectionDetector(this).isInternetConnected()) {
             try {
 	            new LoadAllHouses(this).execute();
                    } catch (Exception e) {
                    Log.e("LoadAllHouses", e.toString());
            }
         }else{
                Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
        }

        editTextPriceInput.addTextChangedListener(new TextWatcher() {
                // Guards against re-entry: setText below fires onTextChanged again. The flag makes
                // that second call return at once instead of reformatting forever.
                boolean isManualChange=false;

                public void afterTextChanged(final Editable s) {
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }


                //Called at beginning of input
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // ignore this change
                    if (isManualChange) {
                        isManualChange=false;
                        return;
                    }
                    try {
                       // Groups digits in threes from the right. For "12345" the commas are
                       // stripped, the string is reversed to "54321", and a comma is added after
                       // each third character unless it is the last. That gives "543,21", which
                       // reversed is "12,345".
                       String no_com = s.toString().replace(",","");
                        String str_esse_no = new StringBuilder(no_com).reverse().toString();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 1; i <= str_esse_no.length(); i++) {
                            sb.append(str_esse_no.charAt(i - 1));
                            // The i>0 test always holds because i starts at 1. The real guard is i
                            // != length, which stops a leading comma on "123456" and yields
                            // "123,456".
                            if (i % 3 == 0 && i != str_esse_no.length() &&i>0) {
                                sb.append(",");
                            }
                        }
                        // Must be set before setText, because setText calls this listener again
                        // synchronously.
                        isManualChange = true;
                        editTextPriceInput.setText(sb.reverse());
                        // Puts the cursor at the end, since replacing the text would otherwise
                        // move it and break typing.
                        editTextPriceInput.setSelection(sb.length());
                    } catch (Exception e) {
                        // character not integer/digit
                    }
                }
            });


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add:{
                // The room counter is read back from its TextView. The plus button stops at 10, so
                // the value never goes above 10.
                int count = Integer.parseInt(textViewCount.getText().toString());
                    if(count<10) {
                        count++;
                        textViewCount.setText(Integer.toString(count));
                    }
                break;
            }
            case R.id.button_minus:
                int count = Integer.parseInt(textViewCount.getText().toString());
                    // The minus button stops at 1, so at least one room is always ordered.
                    if(count>1) {
                        count--;
                        textViewCount.setText(Integer.toString(count));
                    }

                break;
            case R.id.button_submit:
                // Captures the form into fields here, because the AsyncTasks read these fields on
                // a background thread rather than reading the views.
                rooms= textViewCount.getText().toString();
                house_order_price = editTextPriceInput.getText().toString();
                    if(house_order_price.isEmpty()){
                        // An empty price becomes "Nil"; removeCommer leaves that unchanged, so
                        // "Nil" is what the server receives.
                        house_order_price="Nil";
                    }
                    if (service.equals("Nyumba ya Kupanga")) {
                        house_type="0";
                    }else if(service.equals("Nyumba ya Kununua")){
                        house_type="1";
                    }
               // An order with no amenity ticked is not sent; the user only sees a prompt dialog.
               // At least one flag must be 1 before PutOrder runs.
               if(electricity==0 && parking==0 &&meter_luku==0 && dinning_room==0 &&sitting_room==0 && store==0&& inside_toilet==0 && gate==0 && water==0 && kitchen==0){
                   confirmationDialog();
               }else {
                   try {
                       if (new ConnectionDetector(this).isInternetConnected()) {
                           try {
                               new PutOrder(this).execute();
                           } catch (Exception e) {
                               Log.e("PutOrder", e.toString());
                           }
                       } else {
                           Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                       }
                   } catch (Resources.NotFoundException e) {
                       e.printStackTrace();
                   }
               }
                break;
            case R.id.check_box_water:
                // Each checkbox case below copies the box's new checked state into its int flag as
                // 1 or 0.
                if (checkBoxWater .isChecked()){
                    water=1;
                }else{
                    water=0;
                }
                break;
            case R.id.check_box_electricity:
                if (checkBoxElectricity .isChecked()){
                    electricity=1;
                }else{
                    electricity=0;
                }
                break;
            case R.id.check_box_parking:
                if (checkBoxParking .isChecked()){
                    parking=1;
                }else{
                    parking=0;
                }
                break;
            case R.id.check_box_meter_look:
                if (checkBoxMeterLook .isChecked()){
                    meter_luku=1;
                }else{
                    meter_luku=0;
                }
                break;
            case R.id.check_box_inside_toilet:
                if (checkBoxInsideToilet .isChecked()){
                    inside_toilet=1;
                }else{
                    inside_toilet=0;
                }
                break;
            case R.id.check_box_kichten:
                if (checkBoxKitchen .isChecked()){
                    kitchen=1;
                }else{
                    kitchen=0;
                }
                break;
            case R.id.check_box_gate:
                if (checkBoxGate .isChecked()){
                    gate=1;
                }else{
                    gate=0;
                }
                break;
            case R.id.check_box_dinning_room:
                if (checkBoxDinningRoom .isChecked()){
                    dinning_room=1;
                }else{
                    dinning_room=0;
                }
                break;
            case R.id.check_box_sitting_room:
                if (checkBoxSittingRoom .isChecked()){
                    sitting_room=1;
                }else{
                    sitting_room=0;
                }
                break;
        }
    }

    /**
     * Shows a Snackbar that stays until dismissed, with a custom order-confirmation layout in
     * place of the default text. time_stamp must be numeric seconds, because Long.parseLong throws
     * otherwise; the caller in PutOrder catches that and logs it.
     */
    private void feedBackToast(String ordernumber,String time_stamp,String desc) {
        final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.near_white));
        Snackbar.SnackbarLayout  layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // Hides the Snackbar's own message view so that only the inflated layout, added at index
        // 0, is visible.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.snackbar_feedback_order_sent, null);
        TextView textViewNextPage = (TextView) snackView.findViewById(R.id.next);
        TextView textViewOrderNumber = (TextView) snackView.findViewById(R.id.idOrderNumber);
        TextView textViewTimeStamp = (TextView) snackView.findViewById(R.id.idOrderDate);
        TextView textViewDescription= (TextView) snackView.findViewById(R.id.idDescription);
        textViewOrderNumber.setText("Order Na:"+ordernumber);
        textViewTimeStamp.setText("Tarehe ya Order:"+getDate(Long.parseLong(time_stamp)));
        textViewDescription.setText(desc);
        textViewDescription.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        textViewNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                Intent i = new Intent( AddHouseOrderActivity.this,MyMainOrderActivity.class);
                // These flags clear the current task, so the back button does not return to this
                // form after the order screen opens.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        layout.setPadding(0, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Loads the image at url into img with Picasso, asynchronously, resized to 50x50,
     * centre-cropped and passed through CircleTransform. A placeholder shows while loading and on
     * error. It returns the same view it was given.
     */
    private ImageView setImage(ImageView img,String url) {
        Picasso.with(img.getContext()).load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(img);
        return img;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on every resume and removed in onPause, so at most one is
        // active, and only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent.getAction().equals("pust_notification")) {
                    String mySerializObject2 = intent.getStringExtra("object");
                    // The same JSON "object" extra is decoded twice, once as a house and once as a
                    // plot. The click handler later chooses which one to forward, based on the
                    // "service" extra.
                    final HouseInformation info = new Gson().fromJson(mySerializObject2, HouseInformation.class);
                    final PlotInformation info_plot = new Gson().fromJson(mySerializObject2, PlotInformation.class);
                    final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddHouseOrderActivity.this, R.color.near_white));
                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                    TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
                    textView.setVisibility(View.INVISIBLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.my_snackbar, null);
                    ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
                    TextView textViewNextPage = (TextView) snackView.findViewById(R.id.next);
                    String url = intent.getStringExtra("image-url");
                    // The image is loaded only when an "image-url" extra is present; otherwise the
                    // layout's own image stays.
                    if (url != null) setImage(imageView,url);
                    TextView textViewMessage = (TextView) snackView.findViewById(R.id.text);
                    textViewMessage.setText(intent.getStringExtra("message"));
                    textViewMessage.setTextColor(ContextCompat.getColor(AddHouseOrderActivity.this,R.color.colorPrimary));
                    String act_class = intent.getStringExtra("activity_type");
                    Class myClass = null;
                    try {
                        // The "activity_type" extra is a simple class name, and the package name
                        // is put in front of it. The class is loaded without being initialised,
                        // and it is kept only if it is an Activity subclass, so anything else
                        // leaves myClass null.
                        Class<?> candidate = Class.forName(getPackageName()+"."+act_class, false, getClassLoader());
                        if (Activity.class.isAssignableFrom(candidate)) {
                            myClass = candidate;
                            Log.e("myActivity",myClass.toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e("service", String.valueOf(intent.getStringExtra("service")));
                    final Class finalMyClass = myClass;
                    textViewNextPage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no usable target class, tapping "next" just closes the
                                // Snackbar.
                                if (finalMyClass == null) {
                                    snackbar.dismiss();
                                    return;
                                }
                                Intent in = new Intent(AddHouseOrderActivity.this, finalMyClass);

                                if(
                                        "Kiwanja".equals(intent.getStringExtra("service"))) {
                                    in.putExtra("object", info_plot);
                                }else {
                                    in.putExtra("object", info);
                                }
                                    startActivity(in);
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
        // Pairs with the registration in onResume, which stops broadcasts from reaching a paused
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG,"Unregister Broadcast");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }
    @Override
    public void onItemClick(View v, int position, List<HouseInformation> streetInfoList, List<PlotInformation> plotInformation, int result) {
        Intent n_intent = new Intent(this,SuggestedPageActivity.class);
        // Opens the detail screen with the tapped suggestion, taken from the list the adapter
        // passes in, at the given position.
        n_intent.putExtra("object",streetInfoList.get(position));
        startActivity(n_intent);
    }

    @Override
    public void onItemLongClick(View v, int position, List<HouseInformation> streetInfoList, int result) {
    }

    /**
     * Takes seconds, not milliseconds, hence the multiply by 1000. In UTC, 86400 gives
     * "02-01-1970"; the Calendar uses the device's default time zone.
     */
    private String getDate(long milliSeconds)
    {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds * 1000);
        String date = DateFormat.format("dd-MM-yyyy", calendar).toString();
        return date;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches houses on the same street that match the form's filters and adds them to
     * suggestionList. Cancelling the progress dialog cancels the task.
     */
    public class LoadAllHouses extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        private final ProgressDialog progressDialog;
        public LoadAllHouses(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    LoadAllHouses.this.cancel(true);
                }
            });
        }
        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }
        /**
         * Clears the loop flag so that a task cancelled before its request starts returns null
         * without calling the server.
         */
        protected void onCancelled() {
            running = false;
        }
        protected String doInBackground(Void... params) {
            String result = null;
            // The loop body runs at most once: both the success path and the catch clear running.
            // Any network or body error therefore ends with a null result.
            while (running) {
                try {
                    String loadUrl = Urls.DEFAULT_LOAD_HOUSE_IN_STREET_ALL;
                    OkHttpClient client = new OkHttpClient();
                    // rent is always sent as "0" here, while rooms and the flags come from the
                    // fields, which still hold their starting values when this runs from onCreate.
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("street_id",Integer.toString(street_id))
                            .add("house_type",house_type)
                            .add("rooms",rooms)
                            .add("rent","0")
                            .add("water",Integer.toString(water))
                            .add("electricity",Integer.toString(electricity))
                            .add("parking",Integer.toString(parking))
                            .add("meter_luku",Integer.toString(meter_luku))
                            .add("dinning_room",Integer.toString(dinning_room))
                            .add("sitting_room",Integer.toString(sitting_room))
                            .add("store",Integer.toString(store))
                            .add("inside_toilet",Integer.toString(inside_toilet))
                            .add("gate",Integer.toString(gate))
                            .build();
                    Request request = new Request.Builder()
                            .url(loadUrl)
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                Log.e("response",result);
            }catch (Exception e){
                e.printStackTrace();
            }


            // A null or empty body adds nothing. A body that is not JSON, or that has no "result"
            // array, is dropped silently by the outer catch.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jarry = jsonObject.getJSONArray("result");
                    if (jarry != null && jarry.length() > 0) {
                       
                        for (int i = 0; i < jarry.length(); i++) {
                            // A new object is built for each row. Every key falls back to a
                            // default when it is absent or JSON null, e.g. a row without "rooms"
                            // gets "0" and one without "username" gets "NULL".
                            HouseInformation streetInfo = new HouseInformation();
                            try {
                                JSONObject jobject = jarry.getJSONObject(i);
                                String rooms = jobject.has("rooms") && !jobject.isNull("rooms") ? jobject.getString("rooms"):"0";
                                String username = jobject.has("username") && !jobject.isNull("username") ? jobject.getString("username"):"NULL";
                                String phone_number = jobject.has("phone_number") && !jobject.isNull("phone_number") ? jobject.getString("phone_number"): "0000000000";
                                String electricity = jobject.has("electricity") && !jobject.isNull("electricity") ? jobject.getString("electricity"): "0";
                                String water = jobject.has("water") && !jobject.isNull("water") ? jobject.getString("water"):"0";
                                String latitude = jobject.has("latitude") && !jobject.isNull("latitude") ? jobject.getString("latitude"):"0";
                                String longitude = jobject.has("longitude") && !jobject.isNull("longitude") ? jobject.getString("longitude"):"0";
                                String store = jobject.has("sitting_room") && !jobject.isNull("sitting_room") ? jobject.getString("sitting_room"):"0";
                                String profile_id = jobject.has("profile_id") && !jobject.isNull("profile_id") ? jobject.getString("profile_id"):"0";
                                String profile_url = jobject.has("image_gallary_url") && !jobject.isNull("image_gallary_url") ? jobject.getString("image_gallary_url"):"0";
                                String gate = jobject.has("gate") && !jobject.isNull("gate") ? jobject.getString("gate"):"0";
                                String rent = jobject.has("rent") && !jobject.isNull("rent") ? jobject.getString("rent"):"0";
                                String rent_duration = jobject.has("rent_duration") && !jobject.isNull("rent_duration") ? jobject.getString("rent_duration"):"0";
                                String description = jobject.has("description") && !jobject.isNull("description") ? jobject.getString("description"):"Nan";
                                String dinning_room = jobject.has("dinning_room") && !jobject.isNull("dinning_room") ? jobject.getString("dinning_room"):"0";
                                String place_id = jobject.has("place_id") && !jobject.isNull("place_id") ? jobject.getString("place_id"):"0";
                                String inside_toilet = jobject.has("inside_toilet") && !jobject.isNull("inside_toilet") ? jobject.getString("inside_toilet"):"0";
                                String parking = jobject.has("parking") && !jobject.isNull("parking") ? jobject.getString("parking"):"0";
                                String suggestion_location = jobject.has("suggestion_location") && !jobject.isNull("suggestion_location") ? jobject.getString("suggestion_location"):"NULL";
                                String sitting_room = jobject.has("sitting_room") && !jobject.isNull("sitting_room") ? jobject.getString("sitting_room"):"0";
                                String house_id = jobject.has("house_id") && !jobject.isNull("house_id") ? jobject.getString("house_id"):"0";
                                String hous_address = jobject.has("house_address") && !jobject.isNull("house_address") ? jobject.getString("house_address"):"NULL";
                                String distance = jobject.has("distance") && !jobject.isNull("distance") ? jobject.getString("distance"):"0";
                                String gid = jobject.has("gid") && !jobject.isNull("gid") ? jobject.getString("gid"):"0";
                                // user_id is read with getInt, so a non-numeric value throws
                                // JSONException. Only that row is skipped, by the inner catch.
                                int user_id = jobject.has("user_id") && !jobject.isNull("user_id") ? jobject.getInt("user_id"):0;
                                String kitchen = jobject.has("kitchen") && !jobject.isNull("kitchen") ? jobject.getString("kitchen"):"0";
                                String region_name = jobject.has("region_name") && !jobject.isNull("region_name") ? jobject.getString("region_name"):"";
                                String street_name = jobject.has("street_name") && !jobject.isNull("street_name") ? jobject.getString("street_name"):"";
                                String no_of_views = jobject.has("no_of_views") && !jobject.isNull("no_of_views") ? jobject.getString("no_of_views"):"0";
                                String image_id = jobject.has("image_id") && !jobject.isNull("image_id") ? jobject.getString("image_id"):"0";
                                String time_stamp = jobject.has("time_added") && !jobject.isNull("time_added") ? jobject.getString("time_added"):"0";
                                String calls = jobject.has("calls") && !jobject.isNull("calls") ? jobject.getString("calls"):"0";
                                String house_type = jobject.has("house_type") && !jobject.isNull("house_type") ? jobject.getString("house_type"):"0";
                                String hati = jobject.has("hati") && !jobject.isNull("hati") ? jobject.getString("hati"):"0";
                                String documents = jobject.has("documents") && !jobject.isNull("documents") ? jobject.getString("documents"):"0";
                                String surveyed = jobject.has("surveyed") && !jobject.isNull("surveyed") ? jobject.getString("surveyed"):"0";
                                String plot_number = jobject.has("plot_number") && !jobject.isNull("plot_number") ? jobject.getString("plot_number"):"";
                                String block_number = jobject.has("block_number") && !jobject.isNull("block_number") ? jobject.getString("block_number"):"";
                                String square_meter = jobject.has("square_meter") && !jobject.isNull("square_meter") ? jobject.getString("square_meter"):"";
                                String more_description = jobject.has("description") && !jobject.isNull("description") ? jobject.getString("description"):"";
                                String fname = jobject.has("fname") && !jobject.isNull("fname") ? jobject.getString("fname"):"0";
                                String lname = jobject.has("lname") && !jobject.isNull("lname") ? jobject.getString("lname"):"0";
                                String token = jobject.has("token") && !jobject.isNull("token") ? jobject.getString("token"):"0";
                                String profile_img_id = jobject.has("profile_image_id") && !jobject.isNull("profile_image_id") ? jobject.getString("profile_image_id"):"0";

                                streetInfo.setTime_stamp(time_stamp);
                                // house_id is the only value parsed to int here; a row without it
                                // gets "0" and so house id 0.
                                streetInfo.setHouse_id(Integer.parseInt(house_id));
                                streetInfo.setUsername(username);
                                streetInfo.setWater(water);
                                streetInfo.setPhonenumber(phone_number);
                                streetInfo.setLatitude(latitude);
                                streetInfo.setLongitude(longitude);
                                streetInfo.setDistance(distance);
                                streetInfo.setToilet(inside_toilet);
                                streetInfo.setElectricity(electricity);
                                streetInfo.setGallary_url(profile_url);
                                streetInfo.setProfile_url(profile_id);
                                streetInfo.setDinning_room(dinning_room);
                                streetInfo.setParking(parking);
                                streetInfo.setRent_duration(rent_duration);
                                streetInfo.setRent(rent);
                                streetInfo.setPlace_id(place_id);
                                streetInfo.setRooms(rooms);
                                streetInfo.setDescription(description);
                                streetInfo.setSitting_room(store);
                                streetInfo.setSuggestion_location(suggestion_location);
                                streetInfo.setGate(gate);
                                streetInfo.setHouse_address(hous_address);
                                streetInfo.setGid(gid);
                                streetInfo.setUser_id(user_id);
                                streetInfo.setKitchen(kitchen);
                                streetInfo.setRegion_name(region_name);
                                streetInfo.setStreet_name(street_name);
                                streetInfo.setNo_of_viwers(no_of_views);
                                // Every row loaded here is marked with share_to_customer 1.
                                streetInfo.setShare_to_customer(1);
                                streetInfo.setImage_id(image_id);
                                streetInfo.setNo_of_calls(calls);
                                streetInfo.setHouse_type(house_type);
                                streetInfo.setHati(hati);
                                streetInfo.setDocuments(documents);
                                streetInfo.setSurveyed(surveyed);
                                streetInfo.setPlot_number(plot_number);
                                streetInfo.setBlock_number(block_number);
                                streetInfo.setSquare_meter(square_meter);
                                streetInfo.setMore_description(more_description);
                                streetInfo.setFname(fname);
                                streetInfo.setLname(lname);
                                streetInfo.setToken(token);
                                streetInfo.setProfile_image_id(profile_img_id);
                                suggestionList.add(streetInfo);
                            } catch (JSONException ex) {

                            }
                        }
                        // One refresh after the loop, rather than one per row, so the list redraws
                        // once for the whole batch.
                        suggestionAdapter.notifyDataSetChanged();

                    } else {
                        // Shown when the server returns an empty "result" array.
                        Toast.makeText(AddHouseOrderActivity.this, getString(R.string.no_suggestion), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                }
            }
        }
    }

    /**
     * Sends the order to the server, using the user's client id, phone number and token from
     * CacheUserProfile together with the form fields captured in onClick. On success it shows the
     * confirmation Snackbar and starts the notification chain.
     */
    public class PutOrder extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        private final ProgressDialog progressDialog;

        public PutOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PutOrder.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            // Runs at most one attempt, as in LoadAllHouses: both paths clear running, and any
            // exception yields a null result.
            while (running) {
                try {
                    CacheUserProfile cache = new CacheUserProfile(AddHouseOrderActivity.this);
                    Log.e("Client_order",cache.getClient_id());
                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .add("client_id", cache.getClient_id())
                            .add("price", "0")
                            .add("phone_number",cache.getPhonenumber())
                            .add("house_type", house_type)
                            .add("street_id",Integer.toString(street_id))
                            .add("water", Integer.toString(water))
                            .add("electricity", Integer.toString(electricity))
                            .add("parking", Integer.toString(parking))
                            .add("dinning_room", Integer.toString(dinning_room))
                            .add("gate",Integer.toString(gate))
                            .add("inside_toilet", Integer.toString(inside_toilet))
                            .add("sitting_room", Integer.toString(sitting_room))
                            .add("rooms",rooms)
                            .add("store","0")
                            .add("latitude","0.0")
                            .add("longitude","0.0")
                            .add("meter_luku", Integer.toString(meter_luku))
                            .add("kitchen",Integer.toString(kitchen))
                            .add("house_order_price",removeCommer(house_order_price))
                            .add("token",cache.getToken())
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.DEFAULT_ADD_ORDER)
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                Log.e("resp_put_order",result);
            }catch (Exception e){
                e.printStackTrace();
            }
            progressDialog.dismiss();
            // A null result, meaning a failed request, shows the upload-failure toast.
            if (result != null) {
                try {
                JSONObject jsonObject = new JSONObject(result);
                String connection = jsonObject.get("connection").toString();
                int connectionResult = Integer.parseInt(connection);
                // A "connection" of 0 ends here with no message shown. A non-zero value with a
                // house_order_id of 0 or less shows the failure toast.
                if (connectionResult != 0) {
                        if(Integer.parseInt(jsonObject.getString("house_order_id"))>0){
                    // order_number and time_added fall back to "0" when absent. A "0" time stamp
                    // still parses, so the Snackbar shows the 1970 epoch date.
                    String order_number = jsonObject.has("order_number") && !jsonObject.isNull("order_number") ? jsonObject.getString("order_number"):"0";
                    String time_stamp = jsonObject.has("time_added") && !jsonObject.isNull("time_added") ? jsonObject.getString("time_added"):"0";
                            try {
                                // Wrapped on its own so that a Snackbar failure does not stop
                                // globalInfo from being filled and the token fetch from starting.
                                feedBackToast(order_number,time_stamp,"Order Imetumwa. Utapokea Majibu. Ahsante!");
                            }catch(Exception od){
                                Log.e(TAG,"Feedback Fail "+od.toString());
                            }
                            // globalInfo gets the order's identity here. The amenity flags and
                            // price are added later, in GetsDalalisTokens, before PostNotification
                            // serialises it.
                            globalInfo.setHouse_order_id(jsonObject.getString("house_order_id"));
                            globalInfo.setImage_id("0");
                            globalInfo.setRegion_name(region);
                            globalInfo.setStreet_name(street);
                            globalInfo.setStreet_id(Integer.toString(street_id));
                            globalInfo.setRooms(rooms);
                            globalInfo.setHouse_type(house_type);
                            globalInfo.setToken(cache.getToken());
                            globalInfo.setFname(cache.getFname());
                            globalInfo.setLname(cache.getLname());
                            globalInfo.setPhonenumber(cache.getPhonenumber());
                            globalInfo.setProfile_image_id(cache.getImg_local());
                            globalInfo.setOrder_number(order_number);
                            if (new ConnectionDetector(AddHouseOrderActivity.this).isInternetConnected()) {
                                try {
                                    new GetsDalalisTokens(AddHouseOrderActivity.this).execute();
                                } catch (Exception e) {
                                    Log.e("LoadAllTokens", e.toString());
                                }
                            } else {
                                Toast.makeText(AddHouseOrderActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.fail_upload), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shown when submit is pressed with no amenity ticked. Both buttons only close it, and nothing
     * is sent.
     */
    private void confirmationDialog(){
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(this);
        alerBuilder.setTitle(getString(R.string.prompt_house_service_selection));
        alerBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alerBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                  // do nothing
            }
        });
        AlertDialog dld = alerBuilder.create();
        dld.show();
    }

    /**
     * Fetches every device token from the server into TokenList, then completes globalInfo and
     * starts PostNotification. It runs only after PutOrder succeeds.
     */
    public class GetsDalalisTokens extends AsyncTask<Void, Void, String>
    {
        private boolean running = true;
        private final ProgressDialog progressDialog;
       public GetsDalalisTokens(Context context)
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    GetsDalalisTokens.this.cancel(true);
                }
            });
        }
        protected void onCancelled()
        {
            running = false;
        }
        protected String doInBackground(Void... params) {
            String result = null;
            // Single attempt, as in the other tasks; a failure returns null and onPostExecute then
            // stops without a message.
            while (running) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("type", "json")
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.GETS_DALALIS_TOKENS)
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    running = false;
                } catch (Exception e) {
                    running = false;
                }
            }
            return result;
        }
        /**
         * Left empty, so this task's progress dialog is never shown.
         */
        @Override
        protected void onPreExecute()
        {
       
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            try {
                Log.e(TAG, "Tokens:="+result);
            }catch (Exception e){
                e.printStackTrace();
            }

            if (result == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jarry = jsonObject.getJSONArray("result");
                if (jarry != null && jarry.length() > 0) {
                    // loop and read data from server
                    TokenList.clear();
                    for (int i = 0; i < jarry.length(); i++) {
                        HouseInformation tokenModel = new HouseInformation();
                        try {
                            JSONObject jobject = jarry.getJSONObject(i);
                            String token = jobject.has("token")&&!jobject.isNull("token") ? jobject.getString("token") : "0";
                            // The current user's own token is replaced by "0" instead of being
                            // dropped. TokenList therefore keeps one entry per server row, but the
                            // sender's device is not listed by its real token.
                            if (!token.equals(new CacheUserProfile(AddHouseOrderActivity.this).getToken())) {
                                tokenModel.setToken(token);
                                TokenList.add(tokenModel);

                            }else{
                              // remove sender
                              tokenModel.setToken("0");
                              TokenList.add(tokenModel);
                            }
                        } catch (JSONException ex) {

                        }
                    }
                    // The flags are read here, after the order was accepted, so globalInfo carries
                    // the values that were sent with the order.
                    globalInfo.setElectricity(Integer.toString(electricity));
                    globalInfo.setLook(Integer.toString(meter_luku));
                    globalInfo.setDinning_room(Integer.toString(dinning_room));
                    globalInfo.setGate(Integer.toString(gate));
                    globalInfo.setToilet(Integer.toString(inside_toilet));
                    globalInfo.setParking(Integer.toString(parking));
                    globalInfo.setWater(Integer.toString(water));
                    globalInfo.setSitting_room(Integer.toString(sitting_room));
                    globalInfo.setKitchen(Integer.toString(kitchen));
                    globalInfo.setHouse_address(address);
                    globalInfo.setRent(rent);
                    globalInfo.setOrder_price(house_order_price);
                    // The time stamp is in seconds, to match the seconds that getDate expects
                    // elsewhere, e.g. 1700000000000 ms becomes "1700000000".
                    String time_stamp=Long.valueOf(System.currentTimeMillis()/1000).toString();
                    globalInfo.setTime_stamp(time_stamp);
                    if (new ConnectionDetector(AddHouseOrderActivity.this).isInternetConnected()) {
                         // Runs only when at least one token row came back; an empty array shows
                         // the no-suggestion toast instead.
                         new PostNotification(AddHouseOrderActivity.this).execute();
                    } else {
                        Toast.makeText(AddHouseOrderActivity.this,R.string.no_network,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddHouseOrderActivity.this, getString(R.string.no_suggestion), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Posts one JSON message to the FCM send endpoint. It addresses every entry of TokenList
     * through "registration_ids" and carries the order in a data payload.
     */
    public class PostNotification extends AsyncTask<Void, Void, String> {
        private boolean running = true;
        private final ProgressDialog progressDialog;
        public PostNotification(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PostNotification.this.cancel(true);
                }
            });
        }
        @Override
        protected void onPreExecute() {

        }
        protected void onCancelled() {
            running = false;
        }
        /**
         * Unlike the other tasks there is no loop: one try block covers building and sending the
         * request, so any failure, including in getHouse_type, returns null.
         */
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                // Builds a thumbnail URL from the base URL, house id and image id. PutOrder set
                // the image id to "0", e.g. base + "/0/0.JPG" when no house id was set.
                String make_img_URL = Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/" + globalInfo.getHouse_id() + "/" + globalInfo.getImage_id() + ".JPG";
                Log.e("url_adapter",make_img_URL);
                OkHttpClient client = new OkHttpClient();
                JSONObject root = new JSONObject();
                String description = globalInfo .getStreet_name()+" "+globalInfo.getRegion_name();
                String service="Nyumba";
                String price = "0";
                String order_number = globalInfo.getOrder_number();
                // The text combines the house-type label, the street and region, and the order
                // number, e.g. type "1" gives the label "Nyumba ya Kununua".
                String message = " Natafuta "+getHouse_type(globalInfo.getHouse_type())+" eneo la " + description+ " Order Na."+globalInfo.getOrder_number();
                // The receiver in onResume joins this simple name to the package name to find the
                // screen to open.
                String activity= ReplyHouseOrderPageActivity.class.getSimpleName();
                String serializobject=  new Gson().toJson(globalInfo);
                try {
                    // The keys in "data" match what the receiver in onResume reads: "message",
                    // "image-url", "activity_type", "service" and "object".
                    root.put("registration_ids", listofTokens(TokenList));
                    JSONObject notification = new JSONObject();
                    notification.put("title","Dalali App");
                    notification.put("message", message);
                    notification.put("image-url", make_img_URL);
                    notification.put("price",price);
                    notification.put("address",description);
                    notification.put("order_number",order_number);
                    notification.put("service",service);
                    notification.put("activity_type", activity);
                    notification.put("object",serializobject);
                    root.put("data", notification);
                } catch (JSONException e) {
                    // A JSONException here is only logged, so the request is still sent with
                    // whatever parts of root were filled.
                    Log.e(getString(R.string.invalid_json), e.toString());
                }
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, root.toString());
                Log.e("Parameter", root.toString());
                Request request = new Request.Builder()
                        .header("Authorization", "key=YOUR_FCM_SERVER_KEY")
                        .addHeader("Content-Type", "application/json")
                        .post(body)
                        .url("https://fcm.googleapis.com/fcm/send")
                        .build();
                Response response = client.newCall(request).execute();
                result = response.body().string();
                running = false;
            } catch (Exception e) {
                running = false;
                Log.e(TAG,e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("Result:", result);

            } catch (Exception e) {
            e.printStackTrace();
            }

            // The dialog is dismissed even though onPreExecute never showed it.
            progressDialog.dismiss();
        }
    }

    /**
     * Copies each token into a JSON array in list order, including any "0" placeholders. An empty
     * list gives an empty array.
     */
    public JSONArray listofTokens(List<HouseInformation> toke_list) {
        JSONArray my_arr = new JSONArray();
        for (int i = 0; i < toke_list.size(); i++) {
            my_arr.put(toke_list.get(i).getToken());
        }
        return my_arr;
    }

      /**
       * Groups digits in threes, in the same way as the price TextWatcher, e.g. "1234567" gives
       * "1,234,567". It returns an empty string if the formatting throws.
       */
      private String putCommer(String str){
          String returnstr="";
          try {
              String no_com = str.toString().replace(",","");
              String str_esse_no = new StringBuilder(no_com).reverse().toString();
              StringBuilder sb = new StringBuilder();
              for (int i = 1; i <= str_esse_no.length(); i++) {
                  sb.append(str_esse_no.charAt(i - 1));
                  if (i % 3 == 0 && i != str_esse_no.length() && i>0) {
                      sb.append(",");
                  }
              }
              returnstr = sb.reverse().toString();
          }catch (Exception e){

          }
          return returnstr;
      }

      private String removeCommer(String str) {
          // The character class removes every '.', '$', '|', ',', ';' and single quote, then
          // trims. For example "1,500.50" becomes "150050", so decimals are not kept as decimals.
          return str.replaceAll("[\\.$|,|;|']", "").trim();
      }
     private String getHouse_type(String house_type){
         // Any value above 0 gives the buy label, and 0 or a negative value gives the rent label.
         // A non-numeric string throws NumberFormatException to the caller.
         int holder = Integer.parseInt(house_type);
         if(holder>0) {
             return  "Nyumba ya Kununua";
         }else{
             return "Nyumba ya Kupanga";
         }
     }
}
