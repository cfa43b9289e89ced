/*
 * Loads the logged-in user's houses from the server and shows them in a RecyclerView, with this
 * fragment handling row clicks, the refresh icon and deletion. onCreate reads the user id from the
 * cache and starts downloadUserHouses, which posts that id, parses the returned JSON array into
 * HouseInformation objects and installs a fresh InviteAdapter wired back to this fragment. Row
 * clicks open other activities, passing the clicked house's fields as extras. DeletePost removes a
 * row from the adapter at once and then posts the delete. Both tasks post through OkHttp and write
 * to the views found in onCreateView, so those views must exist when a result arrives.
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
 * Acts as the adapter's row-click listener through CustomeOnItemClickListener and as the refresh
 * icon's click listener through View.OnClickListener.
 */
public class TwoFragment extends Fragment implements CustomeOnItemClickListener, View.OnClickListener{

    private RecyclerView recyclerView;
    /**
     * Starts as an immutable empty list and is replaced with a new ArrayList on every completed
     * download, so each adapter gets its own list.
     */
    private List<HouseInformation> data = Collections.emptyList();
    private InviteAdapter inviteAdapter;
    private ProgressBar progressBar;
    private FloatingActionButton float_button;
    private  ImageView ProfileImage, btnAddPost;

    /**
     * The "0" default is overwritten in onCreate from the cache before any request is built, and
     * the value is sent as user_id by both tasks.
     */
    private String user_id = "0";
    /**
     * Sent as house_id by DeletePost and never reassigned anywhere in this class, so the request
     * carries "0".
     */
    private String house_id = "0";
    private String sold = "0";

    private  Uri imageUri;
    private  Uri url;
    private  String username;
    private  TextView usernameTextView;
    private  TextView phoneNumberTextView;
    private  TextView textViewAddress;
    private  TextView textViewDeleted;
    private  TextView textViewLogout;
    private  TextView textViewOrder;
    private  TextView textViewPending;
    private  TextView textViewRented;
    private  TextView textViewTotalUpload;
    private final int PICK_IMAGE_GALLEY = 2;
    private int adapter_position;
    private String encode_image_string = "null";


    private TextView textViewCount;
    private ImageView imageViewRefresh;
    private ProgressBar recyclerProgressBar;

    /**
     * Set to "2" or "1" by the confirmation dialog just before DeletePost starts, and sent as the
     * request's status field.
     */
    private String DELETE_STATUS = "0";

    private View view = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get login user id
        CacheLandLordHouse cache = new CacheLandLordHouse(getActivity());
        // user_id has to be set before the task starts, because doInBackground reads the field
        // when it builds the form body.
        user_id = cache.getUser_id();

        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        // The download only starts when a connection is reported. Otherwise a toast is shown and
        // the list stays empty until the refresh icon is used.
        if(connectionDetector.isInternetConnected()) {
            try {
                // Started in onCreate, before onCreateView, so onPostExecute depends on the views
                // having been inflated by the time the response is delivered on the main thread.
                new TwoFragment.downloadUserHouses().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(getActivity(), getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_two, container, false);
        view.setBackgroundColor(Color.WHITE);

        recyclerView = (RecyclerView) view.findViewById(R.id.profile_recyler_view_posts);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        float_button = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);

        textViewCount = (TextView) view.findViewById(R.id.text_view_matokeo);
        imageViewRefresh = (ImageView) view.findViewById(R.id.image_view_refresh);
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The spinner stays visible until downloadUserHouses.onPostExecute hides it and shows the
        // list.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // Routes taps on the refresh icon to onClick below.
        imageViewRefresh.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.profile_recyler_view_posts);

        return view;
    }

    @Override
    public void onItemClick(View view, int position, List<HouseInformation> data,List<PlotInformation> listPlotInfo, int identify_pos) {

        // Dispatches on the id of the tapped child view. An id not listed falls through the switch
        // and nothing happens.
        switch(view.getId()){

            case(R.id.invite_image_view):
                //Add trusted peoples
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                startActivity(intent);
                break;

            case(R.id.add_tenant):

                //Add tenant to house
                Intent intent_house_detail = new Intent(getActivity(), AddTenatsActivity.class);
                Bundle extras = new Bundle();
                // The int house id from the clicked row is converted to a string, for example 42
                // becomes "42", and sent as the "house_id" extra.
                extras.putString("house_id", Integer.toString(data.get(position).getHouse_id()) );
                intent_house_detail.putExtras(extras);
                startActivity(intent_house_detail);
                break;

            case(R.id.more_dots_icons)  :
                ShareTakenListDialog shareTakenListDialog = new ShareTakenListDialog();
                // The dialog receives the row position together with the whole list, not just the
                // clicked house.
                shareTakenListDialog.setContext(getActivity(),position,data);
                shareTakenListDialog.show(getActivity().getSupportFragmentManager(),"shareDialog");
                break;

            case R.id.ivProfile:
                Intent intent_house_images = new Intent(getActivity(), UploadHousePhotoActivity.class);
                Bundle extras_images = new Bundle();
                extras_images.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                intent_house_images.putExtras(extras_images);
                startActivity(intent_house_images);
                break;

            case R.id.room:
                Intent intent_room_price = new Intent(getActivity(), ExploreActivity.class);
                Bundle extras_room = new Bundle();
                // explore_item is a display label made of the literal prefix followed by the rooms
                // value, for example rooms "3" gives "Vyumba 3". The raw value goes separately in
                // explore_room.
                extras_room.putString("explore_item", "Vyumba "+data.get(position).getRooms());
                extras_room.putString("explore_room", data.get(position).getRooms());
                // Each ExploreActivity launch sets explore_item, one field-specific key and an
                // explore_code. This case passes "2", the address case "3" and the price case "1".
                extras_room.putString("explore_code", "2");
                intent_room_price.putExtras(extras_room);
                startActivity(intent_room_price);
                break;

            case R.id.text_view_location_address:
                Intent intent_address = new Intent(getActivity(), ExploreActivity.class);
                Bundle extras_address= new Bundle();
                // The label joins region and street with a comma. Missing values were parsed as
                // empty strings, so a house with no region shows ", street".
                extras_address.putString("explore_item", data.get(position).getRegion_name()+", "+data.get(position).getStreet_name());
                extras_address.putString("explore_address", data.get(position).getStreet_name());
                extras_address.putString("explore_code", "3");
                intent_address.putExtras(extras_address);
                startActivity(intent_address);
                break;

            case R.id.price:
                Intent intent_price = new Intent(getActivity(), ExploreActivity.class);
                Bundle extras_price = new Bundle();
                extras_price.putString("explore_item", data.get(position).getRent());
                extras_price.putString("explore_price", data.get(position).getRent());
                extras_price.putString("explore_code", "1");
                intent_price.putExtras(extras_price);
                startActivity(intent_price);
                break;
        }
    }
    @Override
    public void onItemLongClick(View view, int position, List<HouseInformation> data, int identify_pos) {
    }

    /**
     * Both buttons dismiss the dialog and start DeletePost. Only the status value differs: the
     * positive button sends "2" and the negative button sends "1".
     */
    private void ShowConfirmationDialog( ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.ondoa_y));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                DELETE_STATUS = "2";
                new DeletePost().execute();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                DELETE_STATUS = "1";
                new DeletePost().execute();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Any other view id routed here is ignored.
        if (view.getId() == R.id.image_view_refresh) {

            ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
            if (connectionDetector.isInternetConnected()) {
                // Hides the list and shows the spinner until onPostExecute reverses both.
                recyclerView.setVisibility(View.GONE);
                recyclerProgressBar.setVisibility(View.VISIBLE);
                try {
                    // Each tap starts a new task, so several taps in a row give several downloads.
                    // The last one to finish sets the adapter.
                    new TwoFragment.downloadUserHouses().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class downloadUserHouses extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String content = null;
            String strUrl = Urls.DEFAULT_SELECT_USER_HOUSES_URL;
            try {
                OkHttpClient client = new OkHttpClient();
                //Built post parameter
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", user_id)
                        .build();
                //execute url
                Request request = new Request.Builder()
                        .url(strUrl)
                        .post(body)
                        .build();
                // execute() blocks, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = client.newCall(request).execute();
                // Any failure, such as no network, an HTTP error body or a missing body, is
                // swallowed and content stays null. onPostExecute then skips parsing.
                content = response.body().string();

            } catch (Exception e) {

            }
            return content;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Logging is wrapped in a try, so a problem logging a null result cannot stop the
                // view updates below.
                Log.e("result", result);
            }
            catch(Exception e){
                e.printStackTrace();
            }


            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // The new list is created before the null check. A null result therefore leaves this
            // empty list in the field while the old adapter keeps showing its own rows.
            data = new ArrayList<>();
            if(result != null) {
                try {
                    // The body must be a top-level JSON array. Anything else throws JSONException,
                    // caught below, which shows the try-later toast.
                    JSONArray jsonArray = new JSONArray(result);
                    // With an empty array the adapter is replaced by an empty one and the count
                    // is reset, so rows from an earlier load do not stay on screen.
                    if(jsonArray.length()>0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String houseID = null;

                            // These defaults are replaced for every field once the object is read.
                            // They only matter if getJSONObject throws, and in that case the row
                            // is skipped anyway.
                            String rooms = "0", electricity = "0", water = "0", latitude = "0",
                                    longitude = "0", distance = "0", rent = "0", description = null, dinning_room = "0",
                                    place_id = "0", toilet = "0", parking = "0", suggestion_location = "NULL", sitting_room = "0",
                                    house_address = "NULL", gate = "0", gid = "0", kitchen = "0", region_name = "", street_name = "",no_of_viewers = "0", image_id = "0" ;


                            // The local sold shadows the field of the same name, so parsing never
                            // changes the fragment's sold field.
                            String sold = "0";
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                //Create and to clear Class object
                                HouseInformation p = new HouseInformation();


                                // Each field follows one pattern: a missing key or a JSON null
                                // falls back to a default, and any other value is read with
                                // getString. For example {"rooms":3} gives "3", while
                                // {"rooms":null} or no rooms key gives "0".
                                rooms = jsonObject.has("rooms") ? (jsonObject.isNull("rooms") ? "0" : jsonObject.getString("rooms")) : "0";
                                electricity = jsonObject.has("electricity") ? (jsonObject.isNull("electricity") ? "0" : jsonObject.getString("electricity")) : "0";
                                water = jsonObject.has("water") ? (jsonObject.isNull("water") ? "0" : jsonObject.getString("water")) : "0";
                                latitude = jsonObject.has("latitude") ? (jsonObject.isNull("latitude") ? "0" : jsonObject.getString("latitude")) : "0";
                                longitude = jsonObject.has("longitude") ? (jsonObject.isNull("longitude") ? "0" : jsonObject.getString("longitude")) : "0";
                                distance = jsonObject.has("distance") ? (jsonObject.isNull("distance") ? "0" : jsonObject.getString("distance")) : "0" ;
                                gate    = jsonObject.has("gate") ? (jsonObject.isNull("gate") ? "0" : jsonObject.getString("gate")) : "0" ;
                                rent    = jsonObject.has("rent") ? (jsonObject.isNull("rent") ? "0" : jsonObject.getString("rent")) : "0" ;
                                // Description falls back to "Nan" instead of "0".
                                description = jsonObject.has("description") ? (jsonObject.isNull("description") ? "Nan" : jsonObject.getString("description")) : "Nan";
                                dinning_room = jsonObject.has("dinning_room") ? (jsonObject.isNull("dinning_room") ? "0" : jsonObject.getString("dinning_room")) : "0" ;
                                place_id = jsonObject.has("place_id") ? (jsonObject.isNull("place_id") ? "0" : jsonObject.getString("place_id")) : "0" ;
                                // The value comes from the server key inside_toilet but is stored
                                // as toilet.
                                toilet = jsonObject.has("inside_toilet") ? (jsonObject.isNull("inside_toilet") ? "0" : jsonObject.getString("inside_toilet")) : "0" ;
                                parking = jsonObject.has("parking") ? (jsonObject.isNull("parking") ? "0" : jsonObject.getString("parking")) : "0" ;
                                suggestion_location = jsonObject.has("suggestion_location") ? (jsonObject.isNull("suggestion_location") ? "NULL" : jsonObject.getString("suggestion_location")) : "NULL" ;
                                sitting_room = jsonObject.has("sitting_room") ? (jsonObject.isNull("sitting_room") ? "0" : jsonObject.getString("sitting_room")) : "0" ;

                                houseID = jsonObject.has("house_id") ? (jsonObject.isNull("house_id") ? "0" : jsonObject.getString("house_id")) : "0";
                                house_address = jsonObject.has("house_address") ? (jsonObject.isNull("house_address") ? "NULL" : jsonObject.getString("house_address")) : "NULL" ;
                                gid = jsonObject.has("gid") ? (jsonObject.isNull("gid") ? "0" : jsonObject.getString("gid")) : "0";
                                sold = jsonObject.has("sold") ? (jsonObject.isNull("sold") ? "0" : jsonObject.getString("sold")) : "0";
                                kitchen = jsonObject.has("kitchen") ? (jsonObject.isNull("kitchen") ? "0" : jsonObject.getString("kitchen")) : "0";

                                region_name = jsonObject.has("region_name") ? (jsonObject.isNull("region_name") ? "": jsonObject.getString("region_name")) : "";
                                street_name = jsonObject.has("street_name") ? (jsonObject.isNull("street_name") ? "": jsonObject.getString("street_name")) : "";
                                // Read from the key no_of_views and stored through
                                // setNo_of_viwers.
                                no_of_viewers = jsonObject.has("no_of_views") ? (jsonObject.isNull("no_of_views") ? "0": jsonObject.getString("no_of_views")) : "0";
                                image_id = jsonObject.has("image_id") ? (jsonObject.isNull("image_id") ? "0": jsonObject.getString("image_id")) : "0";

                                // parseInt throws on a non-numeric id such as "abc". The inner
                                // catch then skips only this row and the loop continues with the
                                // next object.
                                p.setHouse_id(Integer.parseInt(houseID));
                                p.setWater(water);
                                p.setLatitude(latitude);
                                p.setLongitude(longitude);
                                p.setDistance(distance);
                                p.setToilet(toilet);
                                p.setElectricity(electricity);
                                p.setDinning_room(dinning_room);
                                p.setParking(parking);
                                p.setRent_duration("0");
                                p.setRent(rent);
                                p.setPlace_id(place_id);
                                p.setRooms(rooms);
                                p.setDescription(description);
                                p.setSitting_room(sitting_room);
                                p.setSuggestion_location(suggestion_location);
                                p.setGate(gate);
                                p.setHouse_address(house_address);
                                p.setGid(gid);
                                p.setSold(sold);
                                p.setKitchen(kitchen);

                                p.setRegion_name(region_name);
                                p.setStreet_name(street_name);
                                p.setNo_of_viwers(no_of_viewers);
                                p.setImage_id(image_id);
                                // Every house loaded here is marked as shared with customers by
                                // setting share_to_customer to 1.
                                p.setShare_to_customer(1); //Landloard picha ya nyumba inashare moja kwa moja


                                // A row is added only after every field has been set, so a failure
                                // part-way leaves no partial object in the list.
                                data.add(p);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is built on every load instead of updating the old one,
                        // and the layout manager and animator are set again each time.
                        inviteAdapter = new InviteAdapter(getActivity(), data);
                        inviteAdapter.setCustomeOnItemClickListener(TwoFragment.this);
                        inviteAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(inviteAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // The count is taken from the adapter, so rows skipped during parsing are
                        // not counted. For example, 5 objects with one bad house_id show "4".
                        textViewCount.setText(Integer.toString(inviteAdapter.getItemCount()));
                    } else {
                        // The empty-array path installs an adapter over the new empty list, which
                        // shows a count of "0".
                        inviteAdapter = new InviteAdapter(getActivity(), data);
                        inviteAdapter.setCustomeOnItemClickListener(TwoFragment.this);
                        recyclerView.setAdapter(inviteAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        textViewCount.setText(Integer.toString(inviteAdapter.getItemCount()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public class DeletePost extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request is sent. The row at adapter_position is
            // removed whatever the server later answers, so a failed delete only shows a toast and
            // the row stays gone until the next refresh.
            inviteAdapter.delete(adapter_position);
            inviteAdapter.notifyDataSetChanged();
            // The count is refreshed from the adapter after the removal, so it drops by one
            // immediately.
            textViewCount.setText(Integer.toString(inviteAdapter.getItemCount()));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String content = null;
            String strUrl = Urls.DEFAULT_DELETE_POST_URL;
            try {
                OkHttpClient client = new OkHttpClient();
                //Built post parameter
                RequestBody body = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", house_id)
                        .add("status", DELETE_STATUS)
                        .add("user_id", user_id)
                        .build();
                //execute url
                Request request = new Request.Builder()
                        .url(strUrl)
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                content = response.body().string();

            } catch (Exception e) {

            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("Response", result);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            JSONObject jsonObject = null;
            try {
                // Expects a JSON object with the keys connection and post_deleted. A null result,
                // bad JSON or a missing key is caught by the empty catch below, with no message to
                // the user.
                jsonObject = new JSONObject(result);

                // Reading with get().toString() accepts connection either as a JSON number or as a
                // numeric string.
                int connection = Integer.parseInt(jsonObject.get("connection").toString());
                //only report a failed delete when the server had a connection
                if (connection != 0) {

                    // A post_deleted value of 0 or below shows the try-later toast. A positive
                    // value counts as success and shows nothing.
                    if (Integer.parseInt(jsonObject.getString("post_deleted")) <= 0) {
                        Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {

            }
        }
    }

}
