/*
 * Shows the houses listed under the current user in a list and lets the user manage them. The user
 * id is read from CacheLandLordHouse in onCreate, and the downloadUserHouses task posts it to the
 * server. The task turns the returned JSON array into HouseInformation rows and attaches them to
 * the RecyclerView through PropertyManagerAdapter. Both the first load and the refresh icon start
 * that same task, and row clicks come back through onItemClick to open other screens. DeletePost
 * removes a row from the adapter and then posts a delete request; its house id, row index and
 * status are kept in fields.
 */
package com.renmeza.tz.dalaliapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's row click listener and as the click listener of the refresh icon, so
 * both kinds of clicks are routed here.
 */
public class FragmentManage extends Fragment implements CustomeOnItemClickListener,View.OnClickListener{

    private RecyclerView recyclerView;
    /**
     * Starts as an immutable empty list; each download result replaces it with a new ArrayList
     * before rows are added.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private TextView textViewLogout;
    private ProgressBar recyclerProgressBar;
    private FloatingActionButton float_button;
    private ImageView imageViewRefresh;
    private Uri url;
    private ProgressBar progressBar;
    private PropertyManagerAdapter property_Adapter;
    /**
     * Row index that DeletePost removes from the adapter before it sends its request.
     */
    private int adapter_position;
    private String username;
    /**
     * Stays "0" until onCreate overwrites it from the cache; both network tasks send it as the
     * user_id form field.
     */
    private String user_id="0";
    /**
     * Sent as house_id by DeletePost; the download loop declares its own local of the same name
     * and does not touch this field.
     */
    private String house_id="0";
    private String sold="0";
    private Uri imageUri;
    private final int PICK_IMAGE_GALLEY=2;
    private String encode_image_string="null";
    /**
     * Status value DeletePost sends; the confirmation dialog sets it to "2" or "1" just before
     * starting the task.
     */
    private String DELETE_STATUS="0";
    private View view=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id must be read before the download starts, because doInBackground reads the
        // field when it builds the request body.
        user_id=new CacheLandLordHouse(getActivity()).getUser_id();
        if(new ConnectionDetector(getActivity()).isInternetConnected()){
            try{
                // execute hands the request to a background thread; onPostExecute later uses views
                // that only onCreateView assigns.
                new downloadUserHouses().execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the layout and caches the list, spinners and refresh icon in fields that the async
     * tasks and onClick use later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view= inflater.inflate(R.layout.fragment_three, container, false);
        view.setBackgroundColor(Color.WHITE);
        recyclerView=(RecyclerView)view.findViewById(R.id.profile_recyler_view_posts);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);
        float_button=(FloatingActionButton)view.findViewById(R.id.floatingActionButton);
        recyclerProgressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        imageViewRefresh=(ImageView)view.findViewById(R.id.image_view_refresh);
        imageViewRefresh.setOnClickListener(this);
        // The spinner shows while the download started in onCreate is still pending; onPostExecute
        // hides it.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Picks an action by the id of the child view that was tapped and reads the row at position
     * from the list the adapter passes. For example, tapping the room view on a row with rooms "3"
     * opens ExploreActivity with explore_item "Vyumba 3", explore_room "3" and explore_code "2".
     * Ids with no case do nothing, and plot_informations and adapter_view_code are not read.
     */
    @Override
    public void onItemClick(View view, int position, List<HouseInformation> property_informations, List<PlotInformation> plot_informations, int adapter_view_code) {
        Bundle mBundle = new Bundle();
        switch (view.getId()) {
            case R.id.price:
                Intent price = new Intent(getActivity(), ExploreActivity.class);
                // The rent goes into both explore_item and explore_price; code "1" marks a price
                // search.
                mBundle.putString("explore_item", property_informations.get(position).getRent());
                mBundle.putString("explore_price", property_informations.get(position).getRent());
                mBundle.putString("explore_code", "1");
                price.putExtras(mBundle);
                startActivity(price);
                break;
            case R.id.room:
                Intent room = new Intent(getActivity(), ExploreActivity.class);
                mBundle.putString("explore_item", "Vyumba " + property_informations.get(position).getRooms());
                mBundle.putString("explore_room", property_informations.get(position).getRooms());
                mBundle.putString("explore_code", "2");
                room.putExtras(mBundle);
                startActivity(room);
                break;
            case R.id.text_view_location_address:
                Intent address = new Intent(getActivity(), ExploreActivity.class);
                // The shown label joins region and street, but only the street is passed as the
                // search value.
                mBundle.putString("explore_item", property_informations.get(position).getRegion_name() + ", " + property_informations.get(position).getStreet_name());
                mBundle.putString("explore_address", property_informations.get(position).getStreet_name());
                mBundle.putString("explore_code", "3");
                address.putExtras(mBundle);
                startActivity(address);
                break;
            case R.id.ivProfile:
                Intent upload_image=new Intent(getActivity(),UploadHousePhotoActivity.class);
                Bundle upload_mBundle = new Bundle();
                // house_id is an int on the row, so it is passed as its decimal string, as in the
                // two tenant cases below.
                upload_mBundle.putString("house_id",Integer.toString(property_informations.get(position).getHouse_id()));
                upload_image.putExtras(upload_mBundle);
                startActivity(upload_image);
                break;

            case R.id.tenants_icon:
                Intent tenant=new Intent(getActivity(),ListOfTenantsActivity.class);
                Bundle tenant_bundle = new Bundle();
                tenant_bundle.putString("house_id",Integer.toString(property_informations.get(position).getHouse_id()));
                tenant.putExtras(tenant_bundle);
                startActivity(tenant);
                break;
            case R.id.view_tenant:
                Intent profile=new Intent(getActivity(),TenantsProfileActivity.class);
                Bundle profile_bundle = new Bundle();
                profile_bundle.putString("house_id",Integer.toString(property_informations.get(position).getHouse_id()));
                profile.putExtras(profile_bundle);
                startActivity(profile);
                break;
        }
    }

    /**
     * Long clicks are accepted but cause no action.
     */
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> property_informations, int adapter_view_code) {

    }

    /**
     * Posts the user id to the house list endpoint on a background thread and returns the raw
     * body, or null on any failure.
     */
    public class downloadUserHouses extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... voids) {
            // This local shadows the data field; it holds only the response text.
            String data=null;
            try{
                OkHttpClient client=new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type","json")
                        .add("user_id",user_id)
                        .build();
                Request request=new Request.Builder().url(Urls.DEFAULT_SELECT_USER_HOUSES_URL)
                        .post(formBody)
                        .build();
                // A blocking execute is fine here because doInBackground runs off the main thread.
                // Any exception, whether network or body, leaves the result null, and
                // onPostExecute treats null as a failure.
                Response response=client.newCall(request).execute();
                data=response.body().string();
            }catch (Exception e){
            }
            return data;
        }

        /**
         * Runs on the main thread, so it may touch views and replace the adapter.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONArray jsonArray = null;

            try
            {
                // Logging sits in its own try because s may be null.
                Log.e("result",s);
            }catch (Exception e){e.printStackTrace();}
            // The spinner is hidden and the list made visible whatever the outcome, so a refresh
            // never leaves the spinner showing.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh list for each result keeps a refresh from appending to the rows of an
            // earlier download.
            data=new ArrayList<>();
            // A null body means the request failed in doInBackground; the spinner is still hidden
            // above and a retry notice is shown.
            if(s!=null){
                try
                {
                    jsonArray = new JSONArray(s);
                    // An empty array attaches an empty adapter, so rows from an earlier download
                    // do not stay on screen after a refresh that returns nothing.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object=null;
                            // Defaults for each row; a key that is absent or holds JSON null keeps
                            // its default instead of being read.
                            String house_id="0";
                            String gid="0";
                            String house_address="NULL";
                            String rooms="0";
                            String rent="0";
                            String dinning_room="0";
                            String kitchen="0";
                            String electricity="0";
                            String gate="0";
                            String water="0";
                            String description="Nan";
                            String sitting_room="0";
                            String suggestion_location="NULL";
                            String inside_toilet="0";
                            String is_sold="0";
                            String place_id="0";
                            String parking="0";
                            String image_id="0";
                            String no_of_views="0";
                            String street_name="";
                            String region_name="";
                            try {
                                // Each row has its own try, so a malformed element is skipped and
                                // the loop moves on to the next index.
                                object=  jsonArray.getJSONObject(i);
                                HouseInformation helper = new HouseInformation();

                                if(object.has("rooms")&&!object.isNull("rooms")){
                                    rooms=object.getString("rooms");
                                }
                                if(object.has("electricity")&&!object.isNull("electricity")){
                                    electricity=object.getString("electricity");
                                }
                                if(object.has("water")&&!object.isNull("water")){
                                    water=object.getString("water");
                                }
                                String latitude="0";
                                String longitude="0";
                                String distance="0";
                                if(object.has("latitude")&&!object.isNull("latitude")){
                                    latitude=object.getString("latitude");
                                }
                                if(object.has("longitude")&&!object.isNull("longitude")){
                                    longitude=object.getString("longitude");
                                }
                                if(object.has("sitting_room")&&!object.isNull("sitting_room")){
                                    distance=object.getString("sitting_room");
                                }
                                if(object.has("gate")&&!object.isNull("gate")){
                                    gate=object.getString("gate");
                                }
                                if(object.has("rent")&&!object.isNull("rent")){
                                    rent=object.getString("rent");
                                }


                                // Description falls back to "Nan" explicitly when it is missing or
                                // null.
                                if(object.has("description")&&!object.isNull("description")){
                                    description=object.getString("description");
                                }
                                else
                                {
                                    description="Nan";
                                }
                                if(object.has("dinning_room")&&!object.isNull("dinning_room")){
                                    dinning_room=object.getString("dinning_room");
                                }
                                if(object.has("place_id")&&!object.isNull("place_id")){
                                    place_id=object.getString("place_id");
                                }
                                if(object.has("inside_toilet")&&!object.isNull("inside_toilet")){
                                    inside_toilet=object.getString("inside_toilet");
                                }
                                // Parking likewise resets to "0" when it is absent.
                                if(object.has("parking")&&!object.isNull("parking")){
                                    parking=object.getString("parking");
                                }else
                                {
                                    parking="0";
                                }
                                if(object.has("suggestion_location")&&!object.isNull("suggestion_location")){
                                    suggestion_location=object.getString("suggestion_location");
                                }
                                if(object.has("sitting_room")&&!object.isNull("sitting_room")){
                                    sitting_room=object.getString("sitting_room");
                                }
                                if(object.has("house_id")&&!object.isNull("house_id")){
                                    house_id=object.getString("house_id");
                                }
                                if(object.has("house_address")&&!object.isNull("house_address")){
                                    house_address=object.getString("house_address");
                                }
                                if(object.has("gid")&&!object.isNull("gid")){
                                    gid=object.getString("gid");
                                }

                                if(object.has("sold")&&!object.isNull("sold")){
                                    is_sold=object.getString("sold");
                                }
                                if(object.has("kitchen")&&!object.isNull("kitchen")){
                                    kitchen=object.getString("kitchen");
                                }
                                if(object.has("region_name")&&!object.isNull("region_name")){
                                    region_name=object.getString("region_name");
                                }if(object.has("street_name")&&!object.isNull("street_name")){
                                    street_name=object.getString("street_name");
                                }
                                if(object.has("no_of_views")&&!object.isNull("no_of_views")){
                                    no_of_views=object.getString("no_of_views");
                                }
                                if(object.has("image_id")&&!object.isNull("image_id")){
                                    image_id=object.getString("image_id");
                                }
                                // parseInt throws on a non-numeric house_id, for example "abc".
                                // The per-row catch then drops only that row.
                                helper.setHouse_id(Integer.parseInt(house_id));
                                helper.setWater(water);
                                helper.setLatitude(latitude);
                                helper.setLongitude(longitude);
                                helper.setDistance(distance);
                                helper.setToilet(inside_toilet);
                                helper.setElectricity(electricity);
                                helper.setDinning_room(dinning_room);
                                helper.setParking(parking);
                                // Every downloaded row gets rent duration "0" and
                                // share_to_customer 1, whatever the server returned.
                                helper.setRent_duration("0");
                                helper.setRent(rent);
                                helper.setPlace_id(place_id);
                                helper.setRooms(rooms);
                                helper.setDescription(description);
                                helper.setSitting_room(sitting_room);
                                helper.setSuggestion_location(suggestion_location);
                                helper.setGate(gate);
                                helper.setHouse_address(house_address);
                                helper.setGid(gid);
                                helper.setSold(is_sold);
                                helper.setKitchen(kitchen);
                                helper.setRegion_name(region_name);
                                helper.setStreet_name(street_name);
                                helper.setNo_of_viwers(no_of_views);
                                helper.setImage_id(image_id);
                                helper.setShare_to_customer(1);
                                data.add(helper);
                            }catch (Exception e){e.printStackTrace();}

                        }
                        // A new adapter is built over the freshly filled list on every successful
                        // download.
                        property_Adapter=new PropertyManagerAdapter(getActivity(),data);
                        property_Adapter.notifyDataSetChanged();
                        // Setting this fragment as listener is what routes row taps to
                        // onItemClick.
                        property_Adapter.setCustomeOnItemClickListener(FragmentManage.this);
                        recyclerView.setAdapter(property_Adapter);
                        // Vertical linear layout and default animations are set again on each
                        // download.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        // No click listener is attached here, since the list is empty.
                        property_Adapter=new PropertyManagerAdapter(getActivity(),data);
                        recyclerView.setAdapter(property_Adapter);
                    }

                } catch (JSONException ex) {
                    // A body that is not a JSON array, such as an error object, lands here. The
                    // adapter attached by any earlier download stays in place.
                    Toast.makeText(getActivity(), getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                }

            }else{
                // Covers the null body from a failed request.
                Toast.makeText(getActivity(), getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Asks for confirmation, and both buttons start a DeletePost. Yes sends status "2" and No
     * sends "1", so the choice only changes the status the server receives.
     */
    private void ShowConfirmationDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.ondoa_y));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The status must be set before execute, because doInBackground reads the field
                // when it builds the form.
                DELETE_STATUS="2";
                new DeletePost().execute();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DELETE_STATUS="1";
                new DeletePost().execute();
            }
        });
        builder.create().show();
    }

    /**
     * Removes the chosen row locally, then reports the deletion to the server.
     */
    public class DeletePost extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            // The row leaves the adapter on the main thread before the request goes out, so it
            // disappears whatever the server answers. property_Adapter must already have been
            // attached by a download.
            property_Adapter.delete(adapter_position);
            property_Adapter.notifyDataSetChanged();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String response=null;
            try {
                OkHttpClient client=new OkHttpClient();
                // The form carries the house id, the dialog's status and the user id.
                RequestBody formBody = new FormBody.Builder()
                        .add("type","json")
                        .add("house_id",house_id)
                        .add("status",DELETE_STATUS)
                        .add("user_id",user_id)
                        .build();
                Request request=new Request.Builder().url(Urls.DEFAULT_DELETE_POST_URL)
                        .post(formBody)
                        .build();
                // Any failure here leaves response null, and onPostExecute handles that case.
                Response Rresponse=client.newCall(request).execute();
                response=Rresponse.body().string();
            }catch (Exception e){

            }

            return response;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try
            {
                Log.e("Response",s);
            }catch (Exception e){e.printStackTrace();}
            try{
                JSONObject jsonObject = new JSONObject(s);
                if(Integer.parseInt(jsonObject.get("connection").toString())==0)
                {
                }
                else
                {
                    if(Integer.parseInt(jsonObject.getString("post_deleted"))>0)
                    {
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Only the refresh icon is handled; other views that use this listener are ignored.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.image_view_refresh){
            if(new ConnectionDetector(getActivity()).isInternetConnected()){
                // The list is hidden and the spinner shown until the new download's onPostExecute
                // swaps them back.
                recyclerView.setVisibility(View.GONE);
                recyclerProgressBar.setVisibility(View.VISIBLE);
                try{
                    new downloadUserHouses().execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // When offline, the current list stays on screen and only the notice appears.
                Toast.makeText(getActivity(),R.string.no_network,Toast.LENGTH_SHORT).show();
            }

        }
    }
}
