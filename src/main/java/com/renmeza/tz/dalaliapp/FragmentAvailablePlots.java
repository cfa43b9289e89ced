/*
 * Loads the plots for the user id held by CacheLandLordHouse from the server into a RecyclerView,
 * and lets the user open related screens or remove a plot from the list. onCreate reads the user
 * id and, when a connection is present, starts a downloadUserPlots task. onCreateView binds the
 * views that the task's onPostExecute later updates, so the result handler relies on the view
 * already existing when it runs. Row taps arrive in onItemClick. An add_tenant tap records the
 * plot and row, asks for confirmation, and a DeletePost task removes the row at once and posts the
 * choice to the server. A failed delete and a tap on the refresh image both rerun
 * downloadUserPlots, which rebuilds the list and the adapter from scratch.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAvailablePlots extends Fragment implements CustomeOnItemClickListener, View.OnClickListener {

    /**
     * Starts as an immutable empty list; each completed download replaces it with a new ArrayList
     * that is handed to a newly built adapter.
     */
    private List<PlotInformation> data_plot = Collections.emptyList();
    private PostAdapterPlot adapterPlot;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Sent as user_id with both the plot download and the delete request; onCreate replaces the
     * "0" start value with the cached id.
     */
    private String user_id = "0";
    /**
     * Plot id from the last add_tenant tap; DeletePost copies it when constructed.
     */
    private String plot_id = "0";
    private  String sold = "0";
    private FloatingActionButton float_button;
    /**
     * Both dialog buttons overwrite this, "2" for yes and "1" for no, just before they create a
     * DeletePost.
     */
    private String DELETE_STATUS = "0";
    /**
     * Row index from the last add_tenant tap, read by DeletePost.onPreExecute to remove that row
     * from the adapter.
     */
    private int adapter_position;
    private ProgressBar recyclerProgressBar;
    private LinearLayout linearLayoutToast;
    private ImageView imageViewRefresh;
    /**
     * Network country ISO code from TelephonyManager, passed to each new PostAdapterPlot.
     */
    private String country_ISO;
    private View view = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user id must be in place before the download starts, since doInBackground reads the
        // field.
        CacheLandLordHouse user = new CacheLandLordHouse(getActivity());
        user_id = user.getUser_id();



        final  ConnectionDetector cd = new ConnectionDetector(getActivity());
        // When offline, no task starts and only a toast is shown; the refresh image handled in
        // onClick can start the load later.
        if(cd.isInternetConnected()){
            try{
                downloadUserPlots downloadPlots = new downloadUserPlots();
                downloadPlots.execute();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_holder, container, false);
        view.setBackgroundColor(Color.WHITE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
        float_button = (FloatingActionButton)view.findViewById(R.id.floatingActionButton);
        recyclerProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        recyclerProgressBar.setVisibility(View.VISIBLE);
        // Without a connection onCreate starts no load, so the spinner is hidden at once.
        if (!new ConnectionDetector(getActivity()).isInternetConnected()) {
            recyclerProgressBar.setVisibility(View.GONE);
            linearLayoutToast.setVisibility(View.VISIBLE);
        }
        //linear Layout
        linearLayoutToast = (LinearLayout)view.findViewById(R.id.linear_token);
        imageViewRefresh = (ImageView)view.findViewById(R.id.image_view_refresh);
        imageViewRefresh.setOnClickListener(FragmentAvailablePlots.this);
        TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator's country code is uppercased, e.g. "tz" becomes "TZ", before the adapter
        // receives it with each load.
        country_ISO = manager.getNetworkCountryIso().toUpperCase();


        return view;

    }

    @Override
    public void onItemClick(View view, int adapter_position,List<HouseInformation> house_information, List<PlotInformation> plot_information,int flag) {

        // Dispatches on the tapped child view's id, and ids not listed here are ignored. The plot
        // cases index plot_information and the house cases index house_information with the same
        // adapter_position, so the caller must pass a list that has that index.
        switch (view.getId()){
            case R.id.more_dots_icons:
                ShareListDialogPlot sharePlotListDialog = new ShareListDialogPlot();
                sharePlotListDialog.setContext(getActivity(),adapter_position,plot_information);
                sharePlotListDialog.show(getActivity().getSupportFragmentManager(),"shareDialog");
                break;
            case R.id.price:
                Intent price_intent = new Intent(getActivity(),ExploreActivity.class);
                Bundle priceBundle = new Bundle();
                // The rent string goes under both explore_item and explore_price. The explore_code
                // values "1", "2" and "3" distinguish the price, room and location lookups sent to
                // ExploreActivity.
                priceBundle.putString("explore_item",house_information.get(adapter_position).getRent());
                priceBundle.putString("explore_price",house_information.get(adapter_position).getRent());
                priceBundle.putString("explore_code","1");
                price_intent.putExtras(priceBundle);
                startActivity(price_intent);
                break;
            case R.id.room:
                Intent roomIntent = new Intent(getActivity(),ExploreActivity.class);
                Bundle bundle = new Bundle();
                // The item label is "Vyumba " followed by the room count, while explore_room
                // carries the bare count.
                bundle.putString("explore_item","Vyumba "+house_information.get(adapter_position).getRooms());
                bundle.putString("explore_room", house_information.get(adapter_position).getRooms());
                bundle.putString("explore_code","2");
                roomIntent.putExtras(bundle);
                startActivity(roomIntent);
                break;
            case R.id.text_view_location_address:
                Intent location_intent = new Intent(getActivity(),ExploreActivity.class);
                Bundle b = new Bundle();
                // The label joins region and street, e.g. region "Mwanza" and street "Kirumba"
                // give "Mwanza, Kirumba", but only the street is sent as explore_address.
                b.putString("explore_item",house_information.get(adapter_position).getRegion_name()+", "+house_information.get(adapter_position).getStreet_name());
                b.putString("explore_address",house_information.get(adapter_position).getStreet_name());
                b.putString("explore_code","3");
                location_intent.putExtras(b);
                startActivity(location_intent);
                break;
            case R.id.ivProfile:
                Intent ijarachartImage = new Intent(getActivity(),UploadPlotPhotoActivity.class);
                Bundle ibundle = new Bundle();
                ibundle.putString("plot_id",plot_information.get(adapter_position).getPlot_id());
                ijarachartImage.putExtras(ibundle);
                startActivity(ijarachartImage);


                break;
            case R.id.ivLayout1:
                Intent iuimage = new Intent(getActivity(),UploadHousePhotoActivity.class);

                Bundle bundle_photos = new Bundle();
                // House ids are ints and are converted to a string extra; the plot case above
                // sends the plot id string unchanged.
                bundle_photos.putString("house_id",Integer.toString(house_information.get(adapter_position).getHouse_id()));
                iuimage.putExtras(bundle_photos);
                startActivity(iuimage);
                break;
            case R.id.add_tenant:
                plot_id = plot_information.get(adapter_position).getPlot_id();
                ShowConfirmationDialog();
                // show() does not wait for an answer, so adapter_position, assigned after it, is
                // in place before either button can start DeletePost.
                this.adapter_position = adapter_position;
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int adapter_position,List<HouseInformation> house_information, int extra) {

    }


    /**
     * Posts type=json and the user id to Urls.DEFAULT_LOAD_USER_PLOT and turns the JSON array
     * reply into PlotInformation rows. Any failure in doInBackground, network or otherwise, yields
     * a null result, which onPostExecute handles by showing the empty-state view.
     */
    public class downloadUserPlots extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            String inputStr = null;
            try {
                // A new client is built for each request.
                OkHttpClient client = new OkHttpClient();
                Log.e("user_id",user_id);
                RequestBody body = new FormBody.Builder()
                        .add("type","json")
                        .add("user_id",user_id)
                        .build();
                Request request = new Request.Builder().url(Urls.DEFAULT_LOAD_USER_PLOT).post(body).build();
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status, so an error page reaches
                // onPostExecute and fails JSON parsing there.
                inputStr = response.body().string();

            }catch (Exception ex){
            }
            return inputStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The log call is wrapped so that an exception from it cannot skip the view updates
            // below.
            try{
                Log.e("result_plot",result);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // The spinner is hidden and the list is shown for every outcome, including a null or
            // unparsable reply.
            recyclerProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh list each time, so a reload never appends to the rows of the previous load.
            data_plot = new ArrayList<>();
            if(result != null){
                // The empty-state view is hidden only when a reply arrived; the branches below
                // show it again for an empty array or for a reply that is not an array.
                linearLayoutToast.setVisibility(View.INVISIBLE);
                try {
                    // A reply that is not a JSON array, such as an object or an HTML page, throws
                    // JSONException and goes to the catch that shows the empty-state view.
                    JSONArray array = new JSONArray(result);
                    if(array.length() > 0){

                        for(int i=0;i< array.length();i++){
                            // Each element is parsed in its own try, so one malformed element,
                            // e.g. a string where an object is expected, is skipped while the rest
                            // are still listed.
                            try {
                                JSONObject json_data = array.getJSONObject(i);
                                PlotInformation plot_information = new PlotInformation();
                                String kiwanja_id, description, k_image_id, plot_number;
                                String kimepimwa_hati, documents, hati, no_of_viewer;
                                String sq_m, block_number, price, landmark;
                                String region_name, street_name,timeAdded,plot_descr;

                                // Each field falls back to a default when its key is missing or
                                // null: ids, counts and flags get "0", and text fields get "". For
                                // example {"price":null} gives price "0", and a missing landmark
                                // gives "". The "kimepimwa" key feeds the measured flag and
                                // "square_meter" feeds the area.
                                kiwanja_id                          = json_data.has("kiwanja_id")?            !json_data.isNull("kiwanja_id")? json_data.getString("kiwanja_id"):"0":"0";
                                description                         = json_data.has("description")?           !json_data.isNull("description")? json_data.getString("description"):"":"";
                                k_image_id                          = json_data.has("k_image_id")?            !json_data.isNull("k_image_id")? json_data.getString("k_image_id"):"0":"0";
                                plot_number                         = json_data.has("plot_number")?           !json_data.isNull("plot_number")? json_data.getString("plot_number"):"0":"0";
                                kimepimwa_hati                      = json_data.has("kimepimwa")?             !json_data.isNull("kimepimwa")? json_data.getString("kimepimwa"):"0":"0";
                                documents                           = json_data.has("documents")?             !json_data.isNull("documents")? json_data.getString("documents"):"0":"0";
                                hati                                = json_data.has("hati")?                  !json_data.isNull("hati")? json_data.getString("hati"):"0":"0";
                                sq_m                                = json_data.has("square_meter")?          !json_data.isNull("square_meter")? json_data.getString("square_meter"):"":"";
                                block_number                        = json_data.has("block_number")?          !json_data.isNull("block_number")? json_data.getString("block_number"):"0":"0";
                                price                               = json_data.has("price")?                 !json_data.isNull("price")? json_data.getString("price"):"0":"0";
                                landmark                            = json_data.has("landmark")?              !json_data.isNull("landmark")? json_data.getString("landmark"):"":"";
                                region_name                         = json_data.has("region_name")?           !json_data.isNull("region_name")? json_data.getString("region_name"):"":"";
                                street_name                         = json_data.has("street_name")?           !json_data.isNull("street_name")? json_data.getString("street_name"):"":"";
                                no_of_viewer                        = json_data.has("no_of_views")?           !json_data.isNull("no_of_views")? json_data.getString("no_of_views"):"0":"0";
                                timeAdded                           = json_data.has("time_added")?            !json_data.isNull("time_added")? json_data.getString("time_added"):"0":"0";
                                // The "description" key is read a second time into plot_descr, so
                                // the image description and the description hold the same value.
                                plot_descr                          = json_data.has("description")?           !json_data.isNull("description")? json_data.getString("description"):"":"";

                                plot_information.setPlot_id(kiwanja_id);
                                plot_information.setNo_of_viwers(no_of_viewer);
                                plot_information.setPlot_block_number(block_number);
                                plot_information.setPlot_document(documents);
                                plot_information.setPlot_hati(hati);
                                plot_information.setPlot_img_desc(description);
                                plot_information.setPlot_landmark(landmark);
                                plot_information.setPlot_number(plot_number);
                                plot_information.setPlot_sqm(sq_m);
                                plot_information.setPlot_price(price);
                                plot_information.setRegion_name(region_name);
                                plot_information.setStreet_name(street_name);
                                plot_information.setPlot_img_id(k_image_id);
                                plot_information.setPlot_measured(kimepimwa_hati);
                                plot_information.setTime_stamp(timeAdded);
                                plot_information.setDescription(plot_descr);

                                data_plot.add(plot_information);

                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // A new adapter is built on every non-empty load, with this fragment as
                        // its click listener, so row taps arrive in onItemClick.
                        adapterPlot = new PostAdapterPlot(getActivity(), data_plot,country_ISO);
                        adapterPlot.setCustomeOnItemClickListener(FragmentAvailablePlots.this);
                        adapterPlot.notifyDataSetChanged();
                        recyclerView.setAdapter(adapterPlot);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }else{
                        // Clearing the adapter makes rows from an earlier load disappear when the
                        // server now returns an empty array.
                        recyclerView.setAdapter(null);
                        linearLayoutToast.setVisibility(View.VISIBLE);

                    }

                }catch (JSONException jse){
                    linearLayoutToast.setVisibility(View.VISIBLE);

                }
            }else{
                linearLayoutToast.setVisibility(View.VISIBLE);

            }
        }
    }

    //DELETE POST
    private void ShowConfirmationDialog(){

        // Both buttons dismiss the dialog and start a DeletePost, differing only in the status
        // sent. Closing the dialog any other way, such as with the back button, starts no request
        // and leaves the row in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.ondoa_kiwanja));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The status must be set before new DeletePost(), because the task copies it in a
                // field initializer.
                DELETE_STATUS="2";
                DeletePost deletePost = new DeletePost();
                deletePost.execute();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DELETE_STATUS="1";
                DeletePost deletePost = new DeletePost();
                deletePost.execute();
            }
        });
        builder.create().show();
    }

    /**
     * Captures plot_id, DELETE_STATUS and user_id when constructed, so a later tap that changes
     * those fields cannot alter a request already built. adapter_position is instead read in
     * onPreExecute, which execute() runs straight away on the calling thread.
     */
    public class DeletePost extends AsyncTask<Void,Void,String> {
        private final String postPlotId = plot_id;
        private final String postStatus = DELETE_STATUS;
        private final String postUserId = user_id;

        @Override
        protected void onPreExecute() {
            // The row leaves the list before the server answers, and it is removed for both the
            // yes and the no answer. A failed request shows a toast and reloads the list from the
            // server.
            adapterPlot.delete(adapter_position);
            adapterPlot.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String inputStr = null;
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("type","json")
                        .add("kiwanja_id",postPlotId)
                        .add("status",postStatus)
                        .add("user_id",postUserId)
                        .build();
                Request request = new Request.Builder().url(Urls.DEFAULT_DELETE_PLOT_URL).post(body).build();
                Response response = client.newCall(request).execute();
                // Any exception leaves the result null, which cannot be parsed as a JSONObject, so
                // it ends in the catch that shows a toast and reloads.
                inputStr = response.body().string();
            }catch (Exception ex){}

            return inputStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                Log.e("Response_delete",result);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                JSONObject obj = new JSONObject(result);
                // connection is read through get().toString(), so it may arrive as a JSON number
                // or a string, e.g. 1 or "1". A value of 0 ends handling with no toast and no
                // reload.
                int connection = Integer.parseInt(obj.get("connection").toString());
                if (connection != 0) {
                    // getString also accepts a JSON number here; a missing key or non-numeric text
                    // throws and goes to the catch below.
                    int rows_deleted = Integer.parseInt(obj.getString("post_deleted"));
                    // A positive count needs no further action, since the row was already removed
                    // in onPreExecute.
                    if(rows_deleted > 0){
                    }else {
                        // When the server reports zero deleted rows, or a negative count, a toast
                        // is shown and the list is reloaded.
                        Toast.makeText(getActivity(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                        new downloadUserPlots().execute();
                    }
                }
            }catch (Exception ex){
                // Covers a null reply, malformed JSON, missing keys and non-numeric values alike.
                // The user is told to retry, and the reload brings the removed row back if the
                // server still lists it.
                Toast.makeText(getActivity(),getString(R.string.try_leter),Toast.LENGTH_SHORT).show();
                new downloadUserPlots().execute();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Only the refresh image is handled; other views routed here do nothing.
        if(v.getId() == R.id.image_view_refresh){

            ConnectionDetector cd = new ConnectionDetector(getActivity());
            if(cd.isInternetConnected()){
                // The list is hidden and the spinner shown until the new download's onPostExecute
                // reverses both. When offline, only a toast appears and the current views stay as
                // they are.
                recyclerView.setVisibility(View.GONE);
                recyclerProgressBar.setVisibility(View.VISIBLE);
                linearLayoutToast.setVisibility(View.INVISIBLE);
                try{
                    downloadUserPlots downloadPlots = new downloadUserPlots();
                    downloadPlots.execute();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }else {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
