/*
 * Shows the signed-in user's own house posts in a list and lets them call, share, open or
 * unpublish each post. onCreate starts LoadUsersOrders when online, and its onPostExecute turns
 * the JSON array into HouseInformation rows behind a new AdapterPostHouse, whose clicks come back
 * through onItemClick. The delete and call actions first store the chosen row in fields (house_id,
 * post_position, row_position, global_house_order_id, global_phone_number), which RemoveOrder,
 * AddCall and onRequestPermissionsResult read later, so those fields must be set before each task
 * runs. Dialing needs CALL_PHONE; without it a permission request is made and the call is finished
 * in the result callback.
 */
package com.renmeza.tz.dalaliapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports row clicks through CustomeOnItemClickListener, the refresh icon through
 * View.OnClickListener, and the CALL_PHONE request result through the permission callback.
 */
public class DalaliFragmentPostsHouse extends Fragment implements CustomeOnItemClickListener,View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this fragment's
     * call-permission request; any other code is passed on to super.
     */
    private static final int REQUEST_CALL_PERMISSION = 1;
    /**
     * CALL_PHONE is the only permission this fragment ever requests.
     */
    private static String[] PERMISSIONS_CONTACT = { Manifest.permission.CALL_PHONE };
    String TAG;
    private ProgressBar recyclerProgressBar;
    private ImageView imageViewRefresh;
    private LinearLayout linearLayoutToast;
    /**
     * Starts as an empty list and is replaced in onCreateView and again on every load, so
     * RemoveOrder and AddCall index into whichever list was built last.
     */
    private List<HouseInformation> data = Collections.emptyList();
    RecyclerView recyclerView;
    private AdapterPostHouse adapter_post;
    private String country_ISO;
    /**
     * House order id from the last confirmed call, posted by AddCall; it stays "0" until a call is
     * confirmed through CallAlertDialog.
     */
    private String global_house_order_id="0";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Row whose call count AddCall raises after the server accepts a call; it is set only by the
     * call button in onItemClick.
     */
    private int row_position=0;
    LinearLayout linearLayout;
    /**
     * Row that RemoveOrder removes from data once the server confirms the unpublish; it is set
     * just before the confirmation dialog opens.
     */
    int post_position;
    /**
     * Kept in a field so that onRequestPermissionsResult can still dial the number after the user
     * grants CALL_PHONE.
     */
    String global_phone_number;
    int count=0;
    View view=null;
    /**
     * Id of the post chosen for deletion, in string form because RemoveOrder sends it as a form
     * field.
     */
    String house_id="0";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is only fetched when a connection exists; offline it stays empty until the
        // refresh icon is tapped.
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        if(connectionDetector.isInternetConnected()){
            try{
                // The task's onPostExecute touches the views, so it depends on onCreateView having
                // assigned them by the time the response arrives.
                new LoadUsersOrders().execute();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else
            Toast.makeText(getActivity(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_posts, container, false);
        view.setBackgroundColor(Color.WHITE);
        recyclerProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyler_view);
        linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
        linearLayoutToast = (LinearLayout)view.findViewById(R.id.linear_token);
        // The network country code (for example "tz" becomes "TZ") is handed to every adapter
        // built in this fragment.
        TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        country_ISO = manager.getNetworkCountryIso().toUpperCase();
        // An empty adapter is attached at once so the RecyclerView has one before any data
        // arrives.
        data = new ArrayList<>();
        adapter_post = new AdapterPostHouse(getActivity(),data,country_ISO);
        adapter_post.setCustomeOnItemClickListener(this);
        recyclerView.setAdapter(adapter_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The spinner stays on and the list hidden until LoadUsersOrders.onPostExecute swaps them.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }

        imageViewRefresh = (ImageView)view.findViewById(R.id.image_view_refresh);
        // Taps on the refresh icon are handled by this fragment's onClick.
        imageViewRefresh.setOnClickListener(this);
        return view;
    }
    @Override
    public void onItemClick(View view, int position,List<HouseInformation>data,List<PlotInformation>list,int type) {
        // The adapter passes the id of the tapped child view, and the switch picks the action from
        // it. The data argument is the adapter's own list, so position indexes into it directly.
        switch (view.getId()) {
            case R.id.call:
                // The row is recorded before the dialog opens so that AddCall later raises the
                // call count on this same row.
                row_position = position;
                CallAlertDialog(data.get(position));
                break;
            case R.id.more_dots_icons:
                ShareListOrderHouseDialog shareListOrderHouseDialog = (ShareListOrderHouseDialog) new ShareListOrderHouseDialog();
                // The share dialog receives the whole list and the position and takes the row from
                // them itself.
                shareListOrderHouseDialog.setContext(getActivity(),position,data);
                shareListOrderHouseDialog.show(getActivity().getSupportFragmentManager(), "shareDialog");
                break;
            case R.id.idLinear:
                Intent intent = new Intent(getActivity(), DalaliSuggestedPageActivity.class);
                // The whole HouseInformation is passed as an extra, so the detail screen gets its
                // own copy and not a reference into this list.
                intent.putExtra("object",data.get(position));
                startActivity(intent);
                break;
            case R.id.idDeletePost:
                // Both the id and the position are stored before the confirmation dialog opens,
                // because RemoveOrder reads these fields rather than taking arguments.
                house_id = Integer.toString(data.get(position).getHouse_id());
                post_position = position;
                confirmationDialog();//call this for deleting post
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position,List<HouseInformation>list,int type) {

    }
    public void onClick(View view) {
        switch (view.getId()) {
            // A refresh hides the list and the empty-state view and shows the spinner while the
            // list reloads. Offline, only a toast appears and the current views stay as they are.
            case R.id.image_view_refresh:
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if (connectionDetector.isInternetConnected()) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    linearLayoutToast.setVisibility(View.INVISIBLE);
                    try {
                        new LoadUsersOrders().execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
    //Here we are going to load orders
    public  class LoadUsersOrders extends AsyncTask<Void,Void,String> {
        /**
         * Posts type=json and the cached user id to the houses-by-user endpoint and returns the
         * raw body. On any exception the placeholder "Nil" is returned instead, which fails to
         * parse as a JSON array in onPostExecute and leads to the empty-state view.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = "Nil";
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("type","json")
                        .add("user_id", new CacheUserProfile(getActivity()).getUser_id())
                        .build();
                Request request = new Request.Builder()
                .url(Urls.GETS_HOUSE_BY_USERID)
                .post(formBody)
                .build();
                // execute() blocks, which is fine here because doInBackground runs off the main
                // thread.
                Response response = okHttpClient.newCall(request).execute();
                 // string() reads the whole response body into memory in one go.
                 result = response.body().string();
            }catch (Exception ex){
                return result;
            }
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{Log.e("response_my_post_house",s);}catch (Exception ex){ex.printStackTrace();}
            // The spinner is hidden, and the list shown, whether or not the response parses.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            // A fresh list replaces data here, so a new adapter over it is attached at once, and
            // again further down once the rows are added.
            data = new ArrayList<>();
            adapter_post = new AdapterPostHouse(recyclerView.getContext(),data,country_ISO);
            adapter_post.setCustomeOnItemClickListener(DalaliFragmentPostsHouse.this);
            recyclerView.setAdapter(adapter_post);
            linearLayoutToast.setVisibility(View.INVISIBLE);
            try {
                JSONArray jsonArray =  new JSONArray(s);
                // An empty array shows the empty-state layout over the empty adapter attached
                // above.
                if(jsonArray.length()>0){
                    // Each object is read key by key. A key that is missing or holds JSON null
                    // keeps its default: "0" for counts and flags, "Nan" for the description,
                    // "NULL" for suggestion_location and house_address, and an empty string for
                    // region, street and phone. For example {"house_id":"5","rent":null} gives id
                    // 5 and rent "0".
                    for (int i = 0;i<jsonArray.length();i++){
                        // The try covers a single row, so one bad row, such as a house_id that
                        // parseInt rejects, is dropped while the rows after it still load.
                        try{
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HouseInformation houseInformation =  new HouseInformation();
                            String rooms = "0";
                            if(jsonObject.has("rooms")){
                                if(!jsonObject.isNull("rooms")){
                                     rooms = jsonObject.getString("rooms");
                                }
                            }
                            String electricity = "0";
                            if(jsonObject.has("electricity")){
                                if(!jsonObject.isNull("electricity")){
                                    electricity = jsonObject.getString("electricity");
                                }
                            }
                            String water = "0";
                            if(jsonObject.has("water")){
                                if(!jsonObject.isNull("water")){
                                    water = jsonObject.getString("water");
                                }
                            }
                            String latitude = "0";
                            if(jsonObject.has("latitude")){
                                if(!jsonObject.isNull("latitude")){
                                    latitude = jsonObject.getString("latitude");
                                }
                            }
                            String longitude = "0";
                            if(jsonObject.has("longitude")){
                                if(!jsonObject.isNull("longitude")){
                                    longitude = jsonObject.getString("longitude");
                                }
                            }
                            String sitting_room = "0";
                            if(jsonObject.has("sitting_room")){
                                if(!jsonObject.isNull("sitting_room")){
                                    sitting_room = jsonObject.getString("sitting_room");
                                }
                            }
                            String gate = "0";
                            if(jsonObject.has("gate")){
                                if(!jsonObject.isNull("gate")){
                                    gate = jsonObject.getString("gate");
                                }
                            }
                            String rent = "0";
                            if(jsonObject.has("rent")){
                                if(!jsonObject.isNull("rent")){
                                    rent = jsonObject.getString("rent");
                                }
                            }
                            String description = "Nan";
                            if(jsonObject.has("description")){
                                if(!jsonObject.isNull("description")){
                                    description = jsonObject.getString("description");
                                }
                            }
                            String dinning_room = "0";
                            if(jsonObject.has("dinning_room")){
                                if(!jsonObject.isNull("dinning_room")){
                                    dinning_room = jsonObject.getString("dinning_room");
                                }
                            }
                            String place_id = "0";
                            if(jsonObject.has("place_id")){
                                if(!jsonObject.isNull("place_id")){
                                    place_id = jsonObject.getString("place_id");
                                }
                            }
                            String inside_toilet = "0";
                            if(jsonObject.has("inside_toilet")){
                                if(!jsonObject.isNull("inside_toilet")){
                                    inside_toilet = jsonObject.getString("inside_toilet");
                                }
                            }
                            String parking = "0";
                            if(jsonObject.has("parking")){
                                if(!jsonObject.isNull("parking")){
                                    parking = jsonObject.getString("parking");
                                }
                            }
                            String suggestion_location = "NULL";
                            if(jsonObject.has("suggestion_location")){
                                if(!jsonObject.isNull("suggestion_location")){
                                    suggestion_location = jsonObject.getString("suggestion_location");
                                }
                            }
                            // The sitting_room key is read a second time. The first copy goes to
                            // setDistance and this one to setSitting_room.
                            String sitting_room2 = "0";
                            if(jsonObject.has("sitting_room")){
                                if(!jsonObject.isNull("sitting_room")){
                                    sitting_room2 = jsonObject.getString("sitting_room");
                                }
                            }
                            String house_id = "0";
                            if(jsonObject.has("house_id")){
                                if(!jsonObject.isNull("house_id")){
                                    house_id = jsonObject.getString("house_id");
                                }
                            }
                            String house_address = "NULL";
                            if(jsonObject.has("house_address")){
                                if(!jsonObject.isNull("house_address")){
                                    house_address = jsonObject.getString("house_address");
                                }
                            }
                            String gid = "0";
                            if(jsonObject.has("gid")){
                                if(!jsonObject.isNull("gid")){
                                    gid = jsonObject.getString("gid");
                                }
                            }
                            String sold = "0";
                            if(jsonObject.has("sold")){
                                if(!jsonObject.isNull("sold")){
                                    sold = jsonObject.getString("sold");
                                }
                            }
                            String kitchen = "0";
                            if(jsonObject.has("kitchen")){
                                if(!jsonObject.isNull("kitchen")){
                                    kitchen = jsonObject.getString("kitchen");
                                }
                            }
                            String region_name = "";
                            if(jsonObject.has("region_name")){
                                if(!jsonObject.isNull("region_name")){
                                    region_name = jsonObject.getString("region_name");
                                }
                            }
                            String street_name = "";
                            if(jsonObject.has("street_name")){
                                if(!jsonObject.isNull("street_name")){
                                    street_name = jsonObject.getString("street_name");
                                }
                            }
                            String no_of_views = "0";
                            if(jsonObject.has("no_of_views")){
                                if(!jsonObject.isNull("no_of_views")){
                                    no_of_views = jsonObject.getString("no_of_views");
                                }
                            }
                            String phone_number = "";
                            if(jsonObject.has("phone_number")){
                                if(!jsonObject.isNull("phone_number")){
                                    phone_number = jsonObject.getString("phone_number");
                                }
                            }
                            String house_order_id = "0";
                            if(jsonObject.has("house_order_id")){
                                if(!jsonObject.isNull("house_order_id")){
                                    house_order_id = jsonObject.getString("house_order_id");
                                }
                            }
                            String no_of_calls = "0";
                            if(jsonObject.has("no_of_calls")){
                                if(!jsonObject.isNull("no_of_calls")){
                                    no_of_calls = jsonObject.getString("no_of_calls");
                                }
                            }
                            String time_added = "0";
                            if(jsonObject.has("time_added")){
                                if(!jsonObject.isNull("time_added")){
                                    time_added = jsonObject.getString("time_added");
                                }
                            }
                            String house_type = "0";
                            if(jsonObject.has("house_type")){
                                if(!jsonObject.isNull("house_type")){
                                    house_type = jsonObject.getString("house_type");
                                }
                            }
                            String order_number = "0";
                            if(jsonObject.has("order_number")){
                                if(!jsonObject.isNull("order_number")){
                                    order_number = jsonObject.getString("order_number");
                                }
                            }
                            String no_of_response = "0";
                            if(jsonObject.has("no_of_response")){
                                if(!jsonObject.isNull("no_of_response")){
                                    no_of_response = jsonObject.getString("no_of_response");
                                }
                            }
                            String image_id = "0";
                            if(jsonObject.has("image_id")){
                                if(!jsonObject.isNull("image_id")){
                                    image_id = jsonObject.getString("image_id");
                                }
                            }
                            // parseInt turns a missing id into 0; a non-numeric id throws and
                            // skips the row through the catch below.
                            houseInformation.setHouse_id(Integer.parseInt(house_id));
                            houseInformation.setWater(water);
                            houseInformation.setLatitude(latitude);
                            houseInformation.setLongitude(longitude);
                            houseInformation.setDistance(sitting_room);
                            houseInformation.setToilet(inside_toilet);
                            houseInformation.setElectricity(electricity);
                            houseInformation.setDinning_room(dinning_room);
                            houseInformation.setParking(parking);
                            // The rent duration, share_to_customer and new_order values are fixed
                            // here rather than taken from the response.
                            houseInformation.setRent_duration("0");
                            houseInformation.setRent(rent);
                            houseInformation.setPlace_id(place_id);
                            houseInformation.setRooms(rooms);
                            houseInformation.setDescription(description);
                            houseInformation.setSitting_room(sitting_room2);
                            houseInformation.setSuggestion_location(suggestion_location);
                            houseInformation.setGate(gate);
                            houseInformation.setHouse_address(house_address);
                            houseInformation.setGid(gid);
                            houseInformation.setSold(sold);
                            houseInformation.setKitchen(kitchen);
                            houseInformation.setRegion_name(region_name);
                            houseInformation.setStreet_name(street_name);
                            houseInformation.setNo_of_viwers(no_of_views);
                            houseInformation.setPhonenumber(phone_number);
                            houseInformation.setHouse_order_id(house_order_id);
                            houseInformation.setNo_of_calls(no_of_calls);
                            houseInformation.setTime_stamp(time_added);
                            houseInformation.setShare_to_customer(0);
                            houseInformation.setNew_order(0);
                            houseInformation.setHouse_type(house_type);
                            houseInformation.setOrder_number(order_number);
                            houseInformation.setNo_of_response(no_of_response);
                            houseInformation.setImage_id(image_id);
                            data.add(houseInformation);

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    // A new adapter over the filled list replaces the empty one attached above,
                    // and the layout manager and animator are set again with it.
                    adapter_post = new AdapterPostHouse(getActivity(),data,country_ISO);
                    adapter_post.notifyDataSetChanged();
                    adapter_post.setCustomeOnItemClickListener(DalaliFragmentPostsHouse.this);
                    recyclerView.setAdapter(adapter_post);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }else{
                    // A valid but empty array means the user has no posts, so the empty-state view
                    // is shown.
                    linearLayoutToast.setVisibility(View.VISIBLE);
                }

            }catch (JSONException ex){
                // A body that is not a JSON array, including the "Nil" returned after a network
                // failure, shows the empty-state view over the empty list.
                linearLayoutToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for confirmation before unpublishing. It relies on onItemClick having already set
     * house_id and post_position, because the positive button starts RemoveOrder, which reads
     * those fields.
     */
    private void confirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.alert_delete_post));
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if(connectionDetector.isInternetConnected()){
                    try{
                        // RemoveOrder takes the activity as the context for its progress dialog.
                        new RemoveOrder(getActivity()).execute();
                    }catch (Exception ex){
                        Log.e(TAG,ex.toString());
                        Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
                    }
                }else
                    Toast.makeText(getActivity(),R.string.no_network,Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Unpublishes the post whose id is in house_id while a cancellable progress dialog is shown.
     * On success it removes post_position from the current list.
     */
    public class RemoveOrder extends AsyncTask<Void,Void,String> {
        private final ProgressDialog progressDialog;
        /**
         * Loop guard for doInBackground; it is cleared after a successful response or by
         * onCancelled.
         */
        private boolean running = true;
        public RemoveOrder(Context context) {
            progressDialog = new ProgressDialog(context);
            // Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead of
            // onPostExecute, so the list is left unchanged.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.subiri));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    RemoveOrder.this.cancel(true);
                }
            });
        }
        protected void onPreExecute() {
            progressDialog.show();
        }
        protected void onCancelled(){
            running = false;
        }
        @Override
        protected String doInBackground(Void... voids) {
            String result = "Nil";
            // The loop body runs at most once: success clears running, and any exception returns
            // "Nil" at once.
            while (running){
                try {
                    CacheUserProfile cacheUserProfile = new CacheUserProfile(getActivity());
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // The same user id from CacheUserProfile is logged here and sent in the form
                    // below.
                    Log.e("Parameter","user_id=:"+cacheUserProfile.getUser_id()+": house_id="+house_id);
                    FormBody formBody = new FormBody.Builder()
                            .add("type","json")
                            .add("user_id",cacheUserProfile.getUser_id())
                            .add("house_id",house_id)
                            .build();
                    Request request = new Request.Builder()
                            .url(Urls.UNPUBLISH_HOUSE)
                            .post(formBody)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    result = response.body().string();
                    // Clearing the flag right after the response ends the loop, so a single
                    // request is sent.
                    running = false;
                }catch (Exception ex){
                    return result;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{Log.e("unplublish_house",s); }catch (Exception ex){ex.printStackTrace();}
            // The dialog is dismissed before parsing, so it also closes when the body cannot be
            // read.
            progressDialog.dismiss();
            try {
                // A reply such as {"message":"1"} counts as success and removes the row, while
                // {"message":"0"} leaves the list as it is. A body that is not JSON, such as
                // "Nil", or a message that is not a number ends in the no-network toast.
                JSONObject jsonObject = new JSONObject(s);
                String output = jsonObject.getString("message");
                int result = Integer.parseInt(output);
                if(result>0){
                    // post_position must still point at the same row in data; a reload between the
                    // tap and this reply would make it refer to the new list.
                    data.remove(post_position);
                    adapter_post.notifyDataSetChanged();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the call string followed by the number as the title. Only the positive button copies
     * the order id and number into the shared fields and dials, so cancelling leaves both fields
     * as they were.
     */
    private void CallAlertDialog(final HouseInformation houseInformation) {
        final String phone_number = houseInformation.getPhonenumber();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.call) +" " +phone_number);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alertDialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stored before Call runs, because AddCall reads the order id from this field on
                // its background thread.
                global_house_order_id = houseInformation.getHouse_order_id();
                Log.e("global_house_order_id",global_house_order_id);
                // This cache supplies the user id that AddCall later posts.
                CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(getActivity());
                Log.e("User_d",cacheLandLordHouse.getUser_id());
                global_phone_number = houseInformation.getPhonenumber();
                Call(global_phone_number);
            }
        });
        AlertDialog alertDialog1 =  alertDialog.create();
        alertDialog1.show();
    }
    /**
     * Builds an ACTION_CALL intent for "tel:" plus the number. With CALL_PHONE granted, it starts
     * AddCall when online and then dials whether or not the connection check succeeded.
     */
    private void Call(String phone_number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone_number));
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Without permission, neither the call nor AddCall runs here. After a grant,
            // onRequestPermissionsResult places the call and sends AddCall.
            requestContactsPermissions();
        }else{
            try {
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if(connectionDetector.isInternetConnected()){
                    try{
                        new AddCall().execute();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }catch (Exception ex){}
            startActivity(callIntent);
        }
    }
    /**
     * Posts the stored house order id and the CacheLandLordHouse user id to the add-call endpoint.
     * Because it reads fields rather than arguments, those fields must be set before execute().
     */
    public class AddCall extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... voids) {
            // null stands for "no response"; onPostExecute ignores a null result.
            String result = null;
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                Log.e("Call to",global_house_order_id+":"+new CacheLandLordHouse(getActivity()).getUser_id());
                FormBody formBody = new FormBody.Builder()
                        .add("type","json")
                        .add("house_order_id",global_house_order_id)
                        .add("user_id",new CacheLandLordHouse(getActivity()).getUser_id())
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_ADD_CALL)
                        .post(formBody)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                result = response.body().string();
            }catch (Exception ex){
              return  result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{Log.e("result_call",s); }catch (Exception ex){ex.printStackTrace();}
            if(s!=null){
                try{
                    JSONObject jsonObject =  new JSONObject(s);
                    // Both "connection" and "house_order_id" in the reply must parse to numbers
                    // above zero before the count is raised. Any parse failure or bad row index is
                    // swallowed and the count stays unchanged.
                    int connectionstatus = Integer.parseInt(jsonObject.getString("connection"));
                    int status = Integer.parseInt(jsonObject.getString("house_order_id"));
                    if(connectionstatus>0&&status>0){
                        Log.e("Previous Call",Integer.toString(Integer.parseInt(data.get(row_position).getNo_of_calls())));
                        // The count is stored as a string, so it is parsed, incremented and
                        // written back: for example "3" becomes "4".
                        data.get(row_position).setNo_of_calls(Integer.toString(Integer.parseInt(data.get(row_position).getNo_of_calls())+1));
                        adapter_post.notifyDataSetChanged();
                    }
                }catch (Exception ex){

                }
            }
        }
    }
    /**
     * Same dialog as CallAlertDialog, but it takes a bare number. global_house_order_id is left
     * untouched, so AddCall posts whatever order id was last stored ("0" if none).
     */
    private void CallAlertDialog2(final String phone_number) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.call) +" " +phone_number);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alertDialog.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stored in the field so that the permission callback can dial this number if
                // CALL_PHONE still has to be granted.
                global_phone_number = phone_number;
                Call2(global_phone_number);
            }
        });
        AlertDialog alertDialog1 =  alertDialog.create();
        alertDialog1.show();
    }
    /**
     * Same flow as Call: without permission it only requests CALL_PHONE; with permission it starts
     * AddCall when online and then dials.
     */
    private void Call2(String phone_number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone_number));
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        }else
        {
            try {
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if(connectionDetector.isInternetConnected()){
                    try{
                        new AddCall().execute();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }catch (Exception ex){}
            startActivity(callIntent);
        }
    }

    /**
     * When Android reports that a rationale should be shown, an indefinite snackbar explains the
     * request and asks only once its button is tapped; otherwise the request is made at once.
     * Fragment.requestPermissions delivers the answer to this fragment's
     * onRequestPermissionsResult.
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CALL_PHONE)) {
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.ruhusa,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DalaliFragmentPostsHouse.this.requestPermissions(PERMISSIONS_CONTACT,
                                    REQUEST_CALL_PERMISSION);
                        }
                    })
                    .show();
        } else {
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CALL_PERMISSION);
        }
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only this fragment's request code is handled here; the rest go to the superclass.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            Log.i(TAG, "Received response for contact permissions request.");
            // On a grant, the deferred call is finished with the number stored in
            // global_phone_number and counted through AddCall when online, just as Call would have
            // done.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG, "Contacts permission has now been granted. Showing preview.");
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + global_phone_number));
                if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                    new AddCall().execute();
                }
                startActivity(callIntent);
            } else {
                // On a denial, nothing is dialled and nothing is sent to the server.
                Log.i(TAG, "Contacts permissions were NOT granted.");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
