/*
 * Shows the houses a user has posted as a list, loads them from a server, and lets the user remove
 * a post or open related screens from a row. onCreate reads the user id from a cache and starts
 * downloadUserHouses. That task POSTs the id, parses the JSON array into HouseInformation objects
 * and builds a fresh AdapterHouse on the RecyclerView, with this fragment as its click listener.
 * The refresh icon reruns the same download. Clicking a row's add_tenant view stores the row's
 * position and house id in fields and opens a yes/no dialog, and either answer sets DELETE_STATUS
 * and starts DeletePost, which copies those fields, removes the row at once and then reports the
 * server's result.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
 * Serves both as the adapter's row listener and as the refresh icon's click listener. The fields
 * below carry state from a row click to the dialog and from the dialog to the delete task.
 */
public class FourFragment extends Fragment implements CustomeOnItemClickListener, View.OnClickListener
{
    
    /**
     * Hidden while a refresh is running and shown again by downloadUserHouses.onPostExecute,
     * whatever the outcome.
     */
    private RecyclerView recyclerView;
    private ImageView imageViewRefresh;
    /**
     * Starts as an immutable empty list. Each finished download replaces it with a new ArrayList,
     * and the new adapter is built on that list.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private ProgressBar progressBar;
    private ProgressBar recyclerProgressBar;
    private Uri url;
    /**
     * Sent as the user_id form field by both tasks. It stays "0" until onCreate reads it from
     * CacheLandLordHouse.
     */
    private String user_id = "0";
    /**
     * Replaced after each parsed download. DeletePost removes rows from whichever instance is
     * current when it runs.
     */
    private AdapterHouse landLordAdapter;
    private FloatingActionButton float_button;
    /**
     * Row index saved on an add_tenant click and used by DeletePost.onPreExecute to remove that
     * row from the adapter.
     */
    private int adapter_position;
    /**
     * House id of the row chosen for deletion, kept as text. DeletePost copies it when the task
     * object is constructed.
     */
    private String house_id = "0";
    private String sold = "0";
    private Uri imageUri;
    private final int PICK_IMAGE_GALLEY = 2;
    private String encode_image_string = "null";
    /**
     * Set to "2" by the dialog's yes button and to "1" by its no button just before DeletePost is
     * created, and then sent as the status form field.
     */
    private String DELETE_STATUS = "0";
    private View view = null;
    /**
     * Uppercased network country code read in onCreateView and handed to each new AdapterHouse.
     */
    String country_ISO;
    
    
    /**
     * Starts the download before any view exists. onPostExecute later uses recyclerView and
     * recyclerProgressBar, so it depends on onCreateView having assigned them by the time the
     * result is delivered on the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        CacheLandLordHouse cacheLandLordHouse = new CacheLandLordHouse(getActivity());
        // Read before the task starts, since downloadUserHouses sends this value in its request
        // body.
        user_id = cacheLandLordHouse.getUser_id();
        
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        
        // Without a connection no task starts and only a message is shown. The refresh icon can
        // retry later through onClick.
        if (connectionDetector.isInternetConnected())
        {
            try
            {
                new downloadUserHouses().execute();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        
        
    }
    
    
    /**
     * Inflates the layout and wires the refresh icon. The list's spinner is left visible until a
     * download finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        
        view = inflater.inflate(R.layout.fragment_four, container, false);
        view.setBackgroundColor(Color.WHITE);
        
        
        recyclerView = (RecyclerView) view.findViewById(R.id.profile_recyler_view_posts);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        float_button = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        // Registering this fragment routes taps on the refresh icon to onClick.
        imageViewRefresh.setOnClickListener(this);
        // Shown from the start because the download begun in onCreate may still be running.
        // onPostExecute hides it again.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        
        // getNetworkCountryIso gives the network's ISO country code in lower case, so it is
        // uppercased before it reaches the adapter; for example "us" becomes "US".
        country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();
        
        
        return view;
    }
    
    
    /**
     * Picks an action from the id of the clicked child view. In every case, position is the index
     * used into mHouseList.
     */
    @Override
    public void onItemClick(View v, int position, List<HouseInformation> mHouseList,
                            List<PlotInformation> mPlotList, int adapterPosion)
    {
        
        switch (v.getId())
        {
            
            // Deletion does not start here. The position and house id are saved in fields because
            // the dialog's button handlers run later and build DeletePost from those fields.
            case R.id.add_tenant:
                
                adapter_position = position;
                // Stored as text because it is sent as a form field; a house id of 42 is kept as
                // "42".
                house_id = Integer.toString(mHouseList.get(position).getHouse_id());
                ShowConfirmationDialog();
                
                break;
            
            
            // The three explore cases each open ExploreActivity with a display label in
            // explore_item. Each pairs its own explore_code ("1", "2" or "3") with its own extra
            // key.
            case R.id.price:
                
                Intent intent1 = new Intent(getActivity(), ExploreActivity.class);
                Bundle bundle1 = new Bundle();
                // The rent value goes into both explore_item and explore_price.
                bundle1.putString("explore_item", mHouseList.get(position).getRent());
                bundle1.putString("explore_price", mHouseList.get(position).getRent());
                bundle1.putString("explore_code", "1");
                intent1.putExtras(bundle1);
                startActivity(intent1);
                
                break;
            
            case R.id.room:
                
                Intent intent2 = new Intent(getActivity(), ExploreActivity.class);
                Bundle bundle2 = new Bundle();
                // The label prefixes the room count, so a rooms value of "3" gives "Vyumba 3",
                // while explore_room holds just "3".
                bundle2.putString("explore_item", "Vyumba " + mHouseList.get(position).getRooms());
                bundle2.putString("explore_room", mHouseList.get(position).getRooms());
                bundle2.putString("explore_code", "2");
                intent2.putExtras(bundle2);
                startActivity(intent2);
                
                break;
            
            case R.id.text_view_location_address:
                
                Intent intent3 = new Intent(getActivity(), ExploreActivity.class);
                Bundle bundle3 = new Bundle();
                // The label joins region and street, so region "A" and street "B" give "A, B",
                // while only the street goes into explore_address.
                bundle3.putString("explore_item", mHouseList.get(position).getRegion_name() + ", " + mHouseList.get(position).getStreet_name());
                bundle3.putString("explore_address", mHouseList.get(position).getStreet_name());
                bundle3.putString("explore_code", "3");
                intent3.putExtras(bundle3);
                startActivity(intent3);
                
                break;
            
            // Both image views open UploadHousePhotoActivity for the same house, passing its
            // integer id as a string under house_id.
            case R.id.ivLayout1:
                
                Intent intent = new Intent(getActivity(), UploadHousePhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("house_id", Integer.toString(mHouseList.get(position).getHouse_id()));
                intent.putExtras(bundle);
                startActivity(intent);
                
                break;
            
            case R.id.ivProfile:
                
                Intent intent4 = new Intent(getActivity(), UploadHousePhotoActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("house_id", Integer.toString(mHouseList.get(position).getHouse_id()));
                intent4.putExtras(bundle4);
                startActivity(intent4);
                
                
                break;
            
            
        }
    }
    
    
    /**
     * Only the refresh icon is registered with this listener, in onCreateView.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            
            case R.id.image_view_refresh:
                
                
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                if (connectionDetector.isInternetConnected())
                {
                    // The list is hidden and the spinner shown until onPostExecute reverses both,
                    // so old rows are not shown during the reload.
                    recyclerView.setVisibility(View.GONE);
                    recyclerProgressBar.setVisibility(View.VISIBLE);
                    try
                    {
                        new downloadUserHouses().execute();
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Without a connection, the list stays as it is and only this message appears.
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                }
                
                
                break;
            
        }
    }
    
    
    /**
     * Long clicks on rows do nothing.
     */
    @Override
    public void onItemLongClick(View v, int position, List<HouseInformation> mList,
                                int adapterPosion)
    {
    
    }
    
    
    /**
     * Fetches the user's houses and rebuilds the list. doInBackground runs off the main thread and
     * returns the raw body, or null on any failure, and onPostExecute runs on the main thread,
     * where it updates the views.
     */
    public class downloadUserHouses extends AsyncTask<Void, Void, String>
    {
        
        
        @Override
        protected String doInBackground(Void... params)
        {
            String response_string = null;
            
            try
            {
                // A new client is built for every call. The POST body carries type=json and the
                // current user_id.
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody requestBodys = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", user_id)
                        .build();
                
                Request request_ob = new Request.Builder()
                        .url(Urls.DEFAULT_SELECT_USER_HOUSES_URL)
                        .post(requestBodys)
                        .build();
                
                // execute blocks until the server answers, which is allowed only because
                // doInBackground runs on a worker thread. Any exception, such as a network error
                // or a missing body, leaves response_string null.
                Response response_ = okHttpClient.newCall(request_ob).execute();
                response_string = response_.body().string();
                
            }
            catch (Exception e)
            {
            }
            
            return response_string;
        }
        
        
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            
            try
            {
                // Kept in its own try so that a failure while logging cannot stop the list update
                // below.
                Log.e("result", response);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // The spinner is hidden and the list is shown on every outcome, including a failed
            // request.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            
            // A null response means the request failed. The message is shown, the parsing block
            // below is skipped, and the previous adapter stays on the RecyclerView.
            if (response == null)
            {
                Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
            
            // A new list is made for each result, and the adapter built below receives this same
            // list object.
            data = new ArrayList<HouseInformation>();
            
            if (response != null)
            {
                try
                {
                    
                    // The body must be a top-level JSON array. A JSONException here, for instance
                    // when the server returns an object or an error page, shows a try-again
                    // message, and the list stays as it was.
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array skips the loop, so the adapter below is built on the new
                    // empty list.
                    if (jsonArray.length() > 0)
                    {
                        // Walks the array in order, so rows appear in the order the server sent
                        // them.
                        for (int i = 0; i < jsonArray.length(); ++i)
                        {
                            
                            
                            // Each element has its own try, so a bad element is logged and skipped
                            // while the rest are still added. For example, in an array of three
                            // where the second element has house_id "abc", parseInt fails and only
                            // the first and third rows appear.
                            try
                            {
                                // Kept when suggestion_location is missing or JSON null.
                                String location = "NULL";
                                
                                // Throws for an element that is not an object, which drops only
                                // that element through the catch below.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                HouseInformation houseInformation = new HouseInformation();
                                
                                // Each field below follows one pattern: a missing key or a JSON
                                // null keeps the default, and otherwise getString takes the value
                                // as text, so a numeric 3 becomes "3".
                                String rooms = "0";
                                if (jsonObject.has("rooms"))
                                {
                                    if (!jsonObject.isNull("rooms"))
                                    {
                                        rooms = jsonObject.getString("rooms");
                                    }
                                }
                                
                                String electricity = "0";
                                if (jsonObject.has("electricity"))
                                {
                                    if (!jsonObject.isNull("electricity"))
                                    {
                                        electricity = jsonObject.getString("electricity");
                                    }
                                }
                                
                                String water = "0";
                                if (jsonObject.has("water"))
                                {
                                    if (!jsonObject.isNull("water"))
                                    {
                                        water = jsonObject.getString("water");
                                    }
                                }
                                
                                String latitude = "0";
                                if (jsonObject.has("latitude"))
                                {
                                    if (!jsonObject.isNull("latitude"))
                                    {
                                        latitude = jsonObject.getString("latitude");
                                    }
                                }
                                
                                String longitude = "0";
                                if (jsonObject.has("longitude"))
                                {
                                    if (!jsonObject.isNull("longitude"))
                                    {
                                        longitude = jsonObject.getString("longitude");
                                    }
                                }
                                
                                String distance = "0";
                                if (jsonObject.has("sitting_room"))
                                {
                                    if (!jsonObject.isNull("sitting_room"))
                                    {
                                        distance = jsonObject.getString("sitting_room");
                                    }
                                }
                                
                                String gate = "0";
                                if (jsonObject.has("gate"))
                                {
                                    if (!jsonObject.isNull("gate"))
                                    {
                                        gate = jsonObject.getString("gate");
                                    }
                                }
                                
                                String rent = "0";
                                if (jsonObject.has("rent"))
                                {
                                    if (!jsonObject.isNull("rent"))
                                    {
                                        rent = jsonObject.getString("rent");
                                    }
                                }
                                
                                // Unlike the numeric-looking fields, description falls back to
                                // "Nan" rather than "0".
                                String description = "Nan";
                                if (jsonObject.has("description"))
                                {
                                    if (!jsonObject.isNull("description"))
                                    {
                                        description = jsonObject.getString("description");
                                    }
                                }
                                
                                String dinning_room = "0";
                                if (jsonObject.has("dinning_room"))
                                {
                                    if (!jsonObject.isNull("dinning_room"))
                                    {
                                        dinning_room = jsonObject.getString("dinning_room");
                                        
                                    }
                                }
                                
                                String place_id = "0";
                                if (jsonObject.has("place_id"))
                                {
                                    if (!jsonObject.isNull("place_id"))
                                    {
                                        place_id = jsonObject.getString("place_id");
                                    }
                                }
                                
                                String toilet = "0";
                                if (jsonObject.has("inside_toilet"))
                                {
                                    if (!jsonObject.isNull("inside_toilet"))
                                    {
                                        toilet = jsonObject.getString("inside_toilet");
                                        
                                    }
                                }
                                
                                String parking = "0";
                                if (jsonObject.has("parking"))
                                {
                                    if (!jsonObject.isNull("parking"))
                                    {
                                        parking = jsonObject.getString("parking");
                                    }
                                }
                                
                                if (jsonObject.has("suggestion_location"))
                                {
                                    if (!jsonObject.isNull("suggestion_location"))
                                    {
                                        location = jsonObject.getString("suggestion_location");
                                    }
                                }
                                
                                String sitting_room = "0";
                                if (jsonObject.has("sitting_room"))
                                {
                                    if (!jsonObject.isNull("sitting_room"))
                                    {
                                        sitting_room = jsonObject.getString("sitting_room");
                                        
                                    }
                                }
                                
                                // This local, and the local sold further down, hide the fragment
                                // fields with the same names. Parsing therefore never changes the
                                // house id or the sold value held by the fragment.
                                String house_id = "0";
                                if (jsonObject.has("house_id"))
                                {
                                    if (!jsonObject.isNull("house_id"))
                                    {
                                        house_id = jsonObject.getString("house_id");
                                    }
                                }
                                
                                String house_address = "NULL";
                                if (jsonObject.has("house_address"))
                                {
                                    if (!jsonObject.isNull("house_address"))
                                    {
                                        house_address = jsonObject.getString("house_address");
                                    }
                                }
                                
                                String gid = "0";
                                if (jsonObject.has("gid"))
                                {
                                    if (!jsonObject.isNull("gid"))
                                    {
                                        gid = jsonObject.getString("gid");
                                    }
                                }
                                
                                String sold = "0";
                                if (jsonObject.has("sold"))
                                {
                                    if (!jsonObject.isNull("sold"))
                                    {
                                        sold = jsonObject.getString("sold");
                                    }
                                }
                                
                                String kitchen = "0";
                                if (jsonObject.has("kitchen"))
                                {
                                    if (!jsonObject.isNull("kitchen"))
                                    {
                                        kitchen = jsonObject.getString("kitchen");
                                    }
                                }
                                
                                // Region, street, plot, block and square meter fall back to an
                                // empty string instead of "0".
                                String region_name = "";
                                if (jsonObject.has("region_name"))
                                {
                                    if (!jsonObject.isNull("region_name"))
                                    {
                                        region_name = jsonObject.getString("region_name");
                                    }
                                }
                                
                                String street_name = "";
                                if (jsonObject.has("street_name"))
                                {
                                    if (!jsonObject.isNull("street_name"))
                                    {
                                        street_name = jsonObject.getString("street_name");
                                    }
                                }
                                
                                
                                String no_of_views = "0";
                                if (jsonObject.has("no_of_views"))
                                {
                                    if (!jsonObject.isNull("no_of_views"))
                                    {
                                        no_of_views = jsonObject.getString("no_of_views");
                                    }
                                }
                                
                                String image_id = "0";
                                if (jsonObject.has("image_id"))
                                {
                                    if (!jsonObject.isNull("image_id"))
                                    {
                                        image_id = jsonObject.getString("image_id");
                                    }
                                }
                                
                                String house_type = "0";
                                if (jsonObject.has("house_type"))
                                {
                                    if (!jsonObject.isNull("house_type"))
                                    {
                                        house_type = jsonObject.getString("house_type");
                                    }
                                }
                                
                                String hati = "0";
                                if (jsonObject.has("hati"))
                                {
                                    if (!jsonObject.isNull("hati"))
                                    {
                                        hati = jsonObject.getString("hati");
                                    }
                                }
                                
                                String documents = "0";
                                if (jsonObject.has("documents"))
                                {
                                    if (!jsonObject.isNull("documents"))
                                    {
                                        documents = jsonObject.getString("documents");
                                    }
                                }
                                
                                String surveyed = "0";
                                if (jsonObject.has("surveyed"))
                                {
                                    if (!jsonObject.isNull("surveyed"))
                                    {
                                        surveyed = jsonObject.getString("surveyed");
                                    }
                                }
                                
                                String plot_number = "";
                                if (jsonObject.has("plot_number"))
                                {
                                    if (!jsonObject.isNull("plot_number"))
                                    {
                                        plot_number = jsonObject.getString("plot_number");
                                    }
                                }
                                
                                String block_number = "";
                                if (jsonObject.has("block_number"))
                                {
                                    if (!jsonObject.isNull("block_number"))
                                    {
                                        block_number = jsonObject.getString("block_number");
                                    }
                                }
                                
                                String square_meter = "";
                                if (jsonObject.has("square_meter"))
                                {
                                    if (!jsonObject.isNull("square_meter"))
                                    {
                                        square_meter = jsonObject.getString("square_meter");
                                    }
                                }
                                // Follows the same missing-or-null rule as the fields above,
                                // written as one condition.
                                String time_added = "0";
                                if (jsonObject.has("time_added") && !jsonObject.isNull("time_added"))
                                {
                                    time_added = jsonObject.getString("time_added");
                                }
                                
                                
                                // house_id is the only value converted to a number. A missing id
                                // becomes 0, while text that parseInt rejects throws and drops
                                // this row in the catch below, before it is added.
                                houseInformation.setHouse_id(Integer.parseInt(house_id));
                                houseInformation.setWater(water);
                                houseInformation.setLatitude(latitude);
                                houseInformation.setLongitude(longitude);
                                houseInformation.setDistance(distance);
                                houseInformation.setToilet(toilet);
                                houseInformation.setElectricity(electricity);
                                houseInformation.setDinning_room(dinning_room);
                                houseInformation.setParking(parking);
                                // Rent duration, the share flag and the call count are fixed
                                // values here and are not read from the response.
                                houseInformation.setRent_duration("0");
                                houseInformation.setRent(rent);
                                houseInformation.setPlace_id(place_id);
                                houseInformation.setRooms(rooms);
                                houseInformation.setDescription(description);
                                houseInformation.setSitting_room(sitting_room);
                                houseInformation.setSuggestion_location(location);
                                houseInformation.setGate(gate);
                                houseInformation.setHouse_address(house_address);
                                houseInformation.setGid(gid);
                                houseInformation.setSold(sold);
                                houseInformation.setKitchen(kitchen);
                                houseInformation.setRegion_name(region_name);
                                houseInformation.setStreet_name(street_name);
                                houseInformation.setNo_of_viwers(no_of_views);
                                houseInformation.setImage_id(image_id);
                                houseInformation.setShare_to_customer(1);
                                houseInformation.setHouse_type(house_type);
                                houseInformation.setHati(hati);
                                houseInformation.setDocuments(documents);
                                houseInformation.setSurveyed(surveyed);
                                houseInformation.setPlot_number(plot_number);
                                houseInformation.setBlock_number(block_number);
                                houseInformation.setSquare_meter(square_meter);
                                houseInformation.setTime_stamp(time_added);
                                houseInformation.setNo_of_calls("0");
                                
                                // Only reached when every step above succeeded, so a row is either
                                // fully built or not added at all.
                                data.add(houseInformation);
                                
                                
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                        }
                        
                    }
                    
                    // A new adapter is built after every parse that yields a JSON array, including
                    // an empty one. Registering this fragment as its listener sends row clicks to
                    // onItemClick.
                    landLordAdapter = new AdapterHouse(getActivity(), data, country_ISO);
                    landLordAdapter.notifyDataSetChanged();
                    landLordAdapter.setCustomeOnItemClickListener(FourFragment.this);
                    recyclerView.setAdapter(landLordAdapter);
                    // The layout manager and item animator are set again on every rebuild.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }
                
            }
        }
    }
    
    
    /**
     * Removes one post. The row disappears at once, then the server is asked to delete it, and a
     * message appears only when the answer shows failure.
     */
    public class DeletePost extends AsyncTask<Void, Void, String>
    {
        /**
         * These copies are taken when the task object is created. A later row click that changes
         * house_id, DELETE_STATUS or user_id does not alter a request already under way.
         */
        private final String postHouseId = house_id;
        private final String postStatus = DELETE_STATUS;
        private final String postUserId = user_id;

        
        /**
         * Runs on the main thread before the request, so the row is removed whatever the server
         * later answers. onPostExecute only shows a message and does not put the row back.
         */
        @Override
        protected void onPreExecute()
        {
            
            // The adapter must exist before this runs. It is created after each parsed
            // download, and delete can only be reached from a row of that adapter.
            landLordAdapter.delete(adapter_position);
            // Redraws the whole list after the removal.
            landLordAdapter.notifyDataSetChanged();
            
            super.onPreExecute();
        }
        
        
        @Override
        protected String doInBackground(Void... params)
        {
            String response_string = null;
            
            try
            {
                OkHttpClient okHttpClient = new OkHttpClient();
                // Form fields: type=json, the copied house id, the status "1" or "2" chosen in the
                // dialog, and the copied user id.
                RequestBody requestBodys = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", postHouseId)
                        .add("status", postStatus)
                        .add("user_id", postUserId)
                        .build();
                
                Request request_ob = new Request.Builder()
                        .url(Urls.DEFAULT_DELETE_POST_URL)
                        .post(requestBodys)
                        .build();
                
                // Any failure here leaves response_string null, which onPostExecute handles as a
                // failed delete.
                Response response_ = okHttpClient.newCall(request_ob).execute();
                response_string = response_.body().string();
                
            }
            catch (Exception e)
            {
            }
            
            return response_string;
        }
        
        
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            
            try
            {
                // Kept in its own try so that a failure while logging does not skip the result
                // check below.
                Log.e("Response", response);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                
                // The response must be a JSON object with a "connection" field. Any parse failure,
                // including a null response after a network error, ends in the catch below, which
                // shows a try-again message.
                int connetcion = Integer.parseInt(jsonObject.get("connection").toString());
                
                // A connection of 0 ends without a message; otherwise post_deleted must be above
                // 0. For example, connection 1 with post_deleted 0 shows the message, post_deleted
                // 1 shows nothing, and connection 0 shows nothing whatever post_deleted holds. A
                // missing post_deleted key throws and is caught below.
                if (connetcion != 0)
                {
                    if (Integer.parseInt(jsonObject.getString("post_deleted")) <= 0)
                    {
                        Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                    }
                }
                
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
            }
            
            
        }
        
        
    }
    
    
    /**
     * Asks one question with two buttons, and both buttons start DeletePost: each removes the
     * selected row and sends a request, differing only in the status value. Closing the dialog
     * without pressing a button sends nothing and keeps the row, since only the button handlers
     * start the task.
     */
    private void ShowConfirmationDialog()
    {
        
        android.support.v7.app.AlertDialog.Builder alert_dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alert_dialog.setMessage(getString(R.string.ondoa_y));
        
        alert_dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                
                // Set before the task is constructed because DeletePost copies this field at
                // creation. Setting it after new DeletePost() would send the previous value.
                DELETE_STATUS = "2";
                new DeletePost().execute();
            }
        });
        alert_dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                // The no button also removes the row and sends a request, with status "1" instead
                // of "2".
                DELETE_STATUS = "1";
                new DeletePost().execute();
            }
        });
        // The dialog is built and shown each time a row's add_tenant view is clicked, using the
        // position and house id saved just before.
        android.support.v7.app.AlertDialog alert = alert_dialog.create();
        alert.show();
        
        
    }
    
    
}
