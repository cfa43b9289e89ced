/*
 * Lists the houses the signed-in user has posted, loaded from the server, and lets the user delete
 * them or open related screens. onCreate reads the user id from the cache and starts
 * downloadUserHouses; onCreateView builds the views and the swipe helper. onPostExecute reads the
 * JSON array into HouseInformation objects and attaches a new RequestAdapter, which sends row
 * clicks back here. A delete goes through fields shared across calls: onItemClick records the
 * house and row, the confirmation dialog sets DELETE_STATUS, and DeletePost copies these values
 * when it is constructed. onPostExecute uses views found in onCreateView.
 */
package com.renmeza.tz.dalaliapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
 * The adapter's row clicks, the refresh icon and the swipe helper all call back into this fragment
 * through the three interfaces it implements.
 */
public class FragmentRequest extends Fragment implements CustomeOnItemClickListener, View.OnClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    private View view;
    //////// recyler view //////
    private List<HouseInformation> data = Collections.emptyList();
    private FloatingActionButton float_button;
    private RecyclerView recyclerView;
    private RequestAdapter requestAdapter;

    /**
     * Stays "0" until onCreate reads it from the cache. Both the house download and DeletePost
     * send it as the user_id form field.
     */
    private String user_id = "0";
    private TextView usernameTextView;
    private TextView textViewLogout;
    private ProgressBar progressBar;
    private Uri url;

    private ImageView btnAddPost;
    private ImageView ProfileImage;
    private Uri imageUri;
    private String username;
    /**
     * Set by onItemClick for the row chosen for deletion and copied by the next DeletePost when
     * that task is constructed.
     */
    private String house_id = "0";
    private String sold = "0";
    private final int PICK_IMAGE_GALLEY = 2;
    private String encode_image_string = "null";
    /**
     * Set to "2" or "1" by the dialog buttons just before a DeletePost is created, which copies it
     * as the status field.
     */
    private String DELETE_STATUS = "0";
    private TextView phoneNumberTextView;
    private TextView textViewOrder;
    private ProgressBar recyclerProgressBar;
    /**
     * Row index removed by DeletePost.onPreExecute. It is read when execute() is called, not when
     * the task is constructed.
     */
    private int position_recycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be in place before the download starts, because doInBackground posts it.
        user_id = new CacheLandLordHouse(getActivity()).getUser_id();


        if (new ConnectionDetector(getActivity()).isInternetConnected()) {
            try {
                // downloading houses
                new downloadUserHouses().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_four, container, false);
        view.setBackgroundColor(Color.WHITE);
        recyclerView = (RecyclerView) view.findViewById(R.id.profile_recyler_view_posts);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        float_button = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        recyclerProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        view.findViewById(R.id.image_view_refresh).setOnClickListener(this);
        // The spinner stays visible until the download finishes. If the result is null it is
        // hidden and nothing else is shown; if it is not a JSON array a message is shown.
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
        }

        // swipe to remove
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);


        return view;
    }


    /**
     * Chooses an action by the id of the clicked view. position indexes the data list passed in,
     * and ids not listed here do nothing.
     */
    public void onItemClick(View view, int position, List<HouseInformation> data, List<PlotInformation> data2, int tag) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            // Saves both the row and the house id before the dialog opens, because DeletePost
            // reads them after the user answers.
            case R.id.add_tenant:
                position_recycler = position;
                house_id = Integer.toString(data.get(position).getHouse_id());
                ShowConfirmationDialog();
                break;
            // Tapping either the layout or the profile image opens the photo upload screen for the
            // house id, passed as a string, so house 12 becomes "12".
            case R.id.ivLayout1:
                intent = new Intent(getActivity(), UploadHousePhotoActivity.class);
                bundle = new Bundle();
                bundle.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ivProfile:
                intent = new Intent(getActivity(), UploadHousePhotoActivity.class);
                bundle = new Bundle();
                bundle.putString("house_id", Integer.toString(data.get(position).getHouse_id()));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Explore code "1" sends the rent both as the shown item and as the price filter.
            case R.id.price:
                intent = new Intent(getActivity(), ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", data.get(position).getRent());
                bundle.putString("explore_price", data.get(position).getRent());
                bundle.putString("explore_code", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Explore code "2" sends the room count as the filter. For rooms "3" the shown item is
            // "Vyumba 3".
            case R.id.room:
                intent = new Intent(getActivity(), ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", "Vyumba " + data.get(position).getRooms());
                bundle.putString("explore_room", data.get(position).getRooms());
                bundle.putString("explore_code", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Explore code "3" shows "region, street" but filters on the street alone. Region "A"
            // with street "B" shows as "A, B".
            case R.id.text_view_location_address:
                intent = new Intent(getActivity(), ExploreActivity.class);
                bundle = new Bundle();
                bundle.putString("explore_item", data.get(position).getRegion_name() + ", " + data.get(position).getStreet_name());
                bundle.putString("explore_address", data.get(position).getStreet_name());
                bundle.putString("explore_code", "3");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }


    }


    public void onItemLongClick(View view, int position, List<HouseInformation> data, int tag) {

    }

    @Override
    public void onClick(View v) {
        // A refresh hides the list and shows the spinner, and onPostExecute switches them back.
        // Each tap starts a new download task.
        if (v.getId() == R.id.image_view_refresh) {
            if (new ConnectionDetector(getActivity()).isInternetConnected()) {
                recyclerView.setVisibility(View.GONE);
                recyclerProgressBar.setVisibility(View.VISIBLE);
                try {
                    new downloadUserHouses().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }


    ////////////// get all uploaded house
    public class downloadUserHouses extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("user_id", user_id)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_SELECT_USER_HOUSES_URL)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                result = response.body().string();

            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When the fragment is no longer attached to an activity, the method returns before
            // touching views or showing toasts.
            if (getActivity() == null) {
                return;
            }


            try {
                Log.e("result", result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh list is built on every run, never appended to, and becomes the field only
            // when a new adapter is attached. An empty array leaves the old adapter attached,
            // still holding the previous list.
            List<HouseInformation> data = new ArrayList<HouseInformation>();

            if (result != null) {

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    HouseInformation houseInformation;
                    // When the array is empty, none of the code in this block runs.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is parsed inside its own try block, so one bad element
                            // is skipped and the rest still load. For example, house_id "abc"
                            // makes parseInt throw, and only that house is left out of the list.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                houseInformation = new HouseInformation();
                                // defaults for fields missing from the response
                                String street_name = "", rooms = "0", electricity = "0", water = "0", latitude = "0", longitude = "0", distance = "0", toilet = "0", dinning_room = "0", parking = "0", rent = "0", place_id = "0", description = "Nan", suggestion_location = "NULL", sitting_room = "0", house_id = "0", gate = "0", gid = "0", sold = "0", region_name = "", house_address = "NULL", kitchen = "0", no_of_viwers = "0", image_id = "0";
                                // Each field uses its default both when the key is missing and
                                // when it holds JSON null. getString also turns a number such as 3
                                // into "3".
                                if (jsonObject.has("rooms")) {
                                    rooms = !jsonObject.isNull("rooms") ? jsonObject.getString("rooms") : "0";
                                }
                                electricity = jsonObject.has("electricity") && !jsonObject.isNull("electricity") ? jsonObject.getString("electricity") : "0";
                                water = jsonObject.has("water") && !jsonObject.isNull("water") ? jsonObject.getString("water") : "0";
                                latitude = jsonObject.has("latitude") && !jsonObject.isNull("latitude") ? jsonObject.getString("latitude") : "0";
                                longitude = jsonObject.has("longitude") && !jsonObject.isNull("longitude") ? jsonObject.getString("longitude") : "0";
                                distance = jsonObject.has("sitting_room") && !jsonObject.isNull("sitting_room") ? jsonObject.getString("sitting_room") : "0";
                                gate = jsonObject.has("gate") && !jsonObject.isNull("gate") ? jsonObject.getString("gate") : "0";
                                rent = jsonObject.has("rent") && !jsonObject.isNull("rent") ? jsonObject.getString("rent") : "0";
                                if (jsonObject.has("description")) {
                                    description = !jsonObject.isNull("description") ? jsonObject.getString("description") : "Nan";
                                }
                                dinning_room = jsonObject.has("dinning_room") && !jsonObject.isNull("dinning_room") ? jsonObject.getString("dinning_room") : "0";
                                place_id = jsonObject.has("place_id") && !jsonObject.isNull("place_id") ? jsonObject.getString("place_id") : "0";
                                toilet = jsonObject.has("inside_toilet") && !jsonObject.isNull("inside_toilet") ? jsonObject.getString("inside_toilet") : "0";
                                parking = jsonObject.has("parking") && !jsonObject.isNull("parking") ? jsonObject.getString("parking") : "0";
                                if (jsonObject.has("suggestion_location")) {
                                    suggestion_location = !jsonObject.isNull("suggestion_location") ? jsonObject.getString("suggestion_location") : "NULL";
                                }
                                sitting_room = jsonObject.has("sitting_room") && !jsonObject.isNull("sitting_room") ? jsonObject.getString("sitting_room") : "0";
                                house_id = jsonObject.has("house_id") && !jsonObject.isNull("house_id") ? jsonObject.getString("house_id") : "0";
                                if (jsonObject.has("house_address")) {
                                    house_address = !jsonObject.isNull("house_address") ? jsonObject.getString("house_address") : "NULL";
                                }
                                gid = jsonObject.has("gid") && !jsonObject.isNull("gid") ? jsonObject.getString("gid") : "0";
                                sold = jsonObject.has("sold") && !jsonObject.isNull("sold") ? jsonObject.getString("sold") : "0";
                                kitchen = jsonObject.has("kitchen") && !jsonObject.isNull("kitchen") ? jsonObject.getString("kitchen") : "0";
                                if (jsonObject.has("region_name")) {
                                    region_name = !jsonObject.isNull("region_name") ? jsonObject.getString("region_name") : "";
                                }
                                if (jsonObject.has("street_name")) {
                                    street_name = !jsonObject.isNull("street_name") ? jsonObject.getString("street_name") : "";
                                }

                                if (jsonObject.has("no_of_views")) {
                                    no_of_viwers = !jsonObject.isNull("no_of_views") ? jsonObject.getString("no_of_views") : "0";
                                }
                                if (jsonObject.has("image_id")) {
                                    image_id = !jsonObject.isNull("image_id") ? jsonObject.getString("image_id") : "0";
                                }


                                // house_id is the only field converted to a number. The default
                                // "0" gives id 0.
                                houseInformation.setHouse_id(Integer.parseInt(house_id));
                                houseInformation.setWater(water);
                                houseInformation.setLatitude(latitude);
                                houseInformation.setLongitude(longitude);
                                houseInformation.setDistance(distance);
                                houseInformation.setToilet(toilet);
                                houseInformation.setElectricity(electricity);
                                houseInformation.setDinning_room(dinning_room);
                                houseInformation.setParking(parking);
                                // Rent duration is always "0" and share_to_customer is always 1
                                // for houses loaded here.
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

                                data.add(houseInformation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        // The field is set to the same list the new adapter receives, so onSwiped
                        // looks up houses in the list that is shown.
                        FragmentRequest.this.data = data;
                        boolean hasDivider = recyclerView.getAdapter() != null;
                        requestAdapter = new RequestAdapter(getActivity(), data);
                        requestAdapter.notifyDataSetChanged();
                        requestAdapter.setCustomeOnItemClickListener(FragmentRequest.this);
                        recyclerView.setAdapter(requestAdapter);
                        // A new layout manager and item animator are set on every load that has
                        // items.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The divider is added only on the first load into this RecyclerView, so
                        // refreshes do not stack decorations.
                        if (!hasDivider) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                        }


                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }

            }

        }
    }


    /**
     * Sends a delete or status request for one house. The three final fields copy house_id,
     * DELETE_STATUS and user_id when the task is constructed, so later changes to those fields do
     * not affect a task already created.
     */
    public class DeletePost extends AsyncTask<Void, Void, String> {
        private final String postHouseId = house_id;
        private final String postStatus = DELETE_STATUS;
        private final String postUserId = user_id;


        @Override
        protected void onPreExecute() {
            requestAdapter.delete(position_recycler);
            requestAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;


            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("type", "json")
                        .add("house_id", postHouseId)
                        .add("status", postStatus)
                        .add("user_id", postUserId)
                        .build();
                Request request = new Request.Builder()
                        .url(Urls.DEFAULT_DELETE_POST_URL)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();

                result = response.body().string();

            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                Log.e("Response", result);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                JSONObject jsonObject = new JSONObject(result);
                // The response must hold a numeric "connection". A value of 0 ends without a
                // message; any parse error shows a try-later message.
                int result_ = Integer.parseInt(jsonObject.get("connection").toString());
                if (result_ != 0) {
                    if (!(Integer.parseInt(jsonObject.getString("post_deleted")) > 0)) {
                        Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.try_leter), Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    // dialog for confirming posts to be deleted
    private void ShowConfirmationDialog() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.ondoa_y));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();

                        DELETE_STATUS = "2";
                        new DeletePost().execute();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                DELETE_STATUS = "1";
                new DeletePost().execute();


            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof RequestAdapter.EmojiViewHolder) {
            // get the removed item name to display it in snack bar
            String name = data.get(viewHolder.getAdapterPosition()).getRegion_name();

            // backup of removed item for undo purpose
            final HouseInformation deletedItem = data.get(viewHolder.getAdapterPosition());
            // The index is stored before removeItem so the undo action can put the house back
            // where it was.
            final int deletedIndex = viewHolder.getAdapterPosition();

            // remove the item from recycler view
            requestAdapter.removeItem(viewHolder.getAdapterPosition());

            // showing snack bar with Undo option
            Snackbar snackbar = Snackbar
                    .make(((RequestAdapter.EmojiViewHolder) viewHolder).layout1, name + " removed from cart!", Snackbar.LENGTH_LONG);
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // undo is selected, restore the deleted item
                    requestAdapter.restoreItem(deletedItem, deletedIndex);
                }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
}
