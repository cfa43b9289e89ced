/*
 * Fetches the user's house orders from a server and lists them in a RecyclerView. onCreate binds
 * an empty adapter, shows the progress bar and starts LoadUsersOrders if the device is online; the
 * refresh image repeats that load. The task posts a form on a worker thread and returns the
 * response body, or null on failure. On the UI thread it parses the "result" array into
 * HouseInformation rows, filling defaults for missing or null fields, and installs a new adapter.
 * linearLayoutToast is the notice shown when there is no response, the JSON cannot be read or the
 * array is empty.
 */
package com.renmeza.tz.dalaliapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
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

public class MySpecificOrderActivity extends AppCompatActivity implements CustomeOnItemClickListener, View.OnClickListener {
	String TAG;
	RecyclerView recyclerView;
	LinearLayout linearLayout;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Starts as an immutable empty list; onCreate and onPostExecute replace it with an ArrayList
	 * before anything is added.
	 */
	private List<HouseInformation> data = Collections.emptyList();
	private AdapterOrderHouse adapter_orders;
	/**
	 * country_ISO holds the uppercased network country code, for example "tz" becomes "TZ", and is
	 * passed to every adapter built here.
	 */
	private String global_house_order_id = "0", country_ISO;
	private ProgressBar recyclerProgressBar;
	private int row_position = 0;
	String global_phone_number;
	/**
	 * Hidden while a load runs and after a successful parse; made visible on each failure or
	 * empty-result path in onPostExecute.
	 */
	private LinearLayout linearLayoutToast;
	private ImageView imageViewRefresh;
	int count = 0;
	View view = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_specific_order);
		recyclerProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

		linearLayoutToast = (LinearLayout) findViewById(R.id.linear_token);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		country_ISO = telephonyManager.getNetworkCountryIso().toUpperCase();

		data = new ArrayList<>();
		// The first adapter holds the list that data points to now; onPostExecute later gives data
		// a new list, so it builds a new adapter rather than reusing this one.
		adapter_orders = new AdapterOrderHouse(this, data, country_ISO);
		adapter_orders.setCustomeOnItemClickListener(this);
		recyclerView.setAdapter(adapter_orders);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Progress stays visible and the list hidden until onPostExecute runs; when offline no
		// task starts, so only the toast appears.
		recyclerProgressBar.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.INVISIBLE);

		imageViewRefresh = (ImageView) findViewById(R.id.idRefresh);
		imageViewRefresh.setOnClickListener(this);
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
		if (connectionDetector.isInternetConnected()) {
			try {
				new LoadUsersOrders().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the refresh image is wired to this listener, and the id check keeps other views
		// out.
		if (view.getId() == R.id.idRefresh) {
			ConnectionDetector connectionDetector = new ConnectionDetector(this);
			if (connectionDetector.isInternetConnected()) {
				// Resets the screen to its loading state; onPostExecute reverses all three
				// changes.
				recyclerView.setVisibility(View.GONE);
				recyclerProgressBar.setVisibility(View.VISIBLE);
				linearLayoutToast.setVisibility(View.INVISIBLE);
				try {
					new LoadUsersOrders().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Row clicks and long clicks from the adapter are received but do nothing on this screen.
	 */
	@Override
	public void onItemClick(View v, int p, List<HouseInformation> houseInformations, List<PlotInformation> plotInformations, int row_position) {

	}

	@Override
	public void onItemLongClick(View v, int p, List<HouseInformation> houseInformations, int row_position) {

	}

	/**
	 * An inner class, so it holds the activity and updates its views: doInBackground runs on a
	 * worker thread and onPostExecute on the UI thread.
	 */
	public class LoadUsersOrders extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... voids) {
			// Stays null if anything in the request fails; onPostExecute treats null as "no
			// response".
			String response = null;
			try {
				RequestBody formBody = new FormBody.Builder()
						.add("type", "json")
						.build();
				// A POST with a single form field, type=json, sent to the orders endpoint in Urls.
				Request request = new Request.Builder().url(Urls.DEFAULT_SELECT_USER_ORDERS).post(formBody).build();
				OkHttpClient okHttpClient = new OkHttpClient();
				// A blocking call, which is allowed here because doInBackground runs off the UI
				// thread; the body is read whatever the HTTP status.
				Response r = okHttpClient.newCall(request).execute();
				response = r.body().string();
			} catch (Exception e) {

			}
			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// When s is null the log call can throw, so it is wrapped and the rest of the method
			// still runs.
			try {
				Log.e("result", s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ends the loading state before parsing, whatever the outcome.
			recyclerProgressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			linearLayoutToast.setVisibility(View.INVISIBLE);
			// A fresh list, so a refresh replaces the previous rows instead of adding to them.
			data = new ArrayList<>();
			if (s != null) {
				linearLayoutToast.setVisibility(View.INVISIBLE);
				try {
					JSONObject jsonObjectMain = new JSONObject(s);
					// getJSONArray throws JSONException if "result" is missing or is not an array;
					// the outer catch then shows the notice layout.
					JSONArray jsonArray = jsonObjectMain.getJSONArray("result");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject;
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each row has its own try, so one bad row is dropped and the rest are
							// still parsed.
							try {
								jsonObject = jsonArray.getJSONObject(i);
								HouseInformation houseInformation = new HouseInformation();

								// Defaults used when a key is absent or JSON null; for example, a
								// row without "description" gets "Nan".
								String rooms = "0", water = "0", electricity = "0", sitting_room = "0",
										gate = "0", kitchen = "0", inside_toilet = "0",
										house_id = "0", rent = "0", place_id = "0",
										distance = "0", dinning_room = "0", sold = "0",
										latitude = "0", longitude = "0",
										house_order_id = "0", gid = "0", regionname = "", streetname = "",
										description = "Nan", no_of_viwers = "0", suggestion_location = "NULL",
										parking = "0", phone_number = "", time_added = "0", house_address = "NULL", token = "0";
								String no_of_calls = "0", house_type = "0";

								// Every field follows this pattern: has() covers a missing key,
								// isNull() covers an explicit null, and getString turns numbers
								// into text, so 3 becomes "3".
								if (jsonObject.has("rooms")) {
									if (!jsonObject.isNull("rooms")) {
										rooms = jsonObject.getString("rooms");
									}
								}
								if (jsonObject.has("electricity")) {
									if (!jsonObject.isNull("electricity")) {
										electricity = jsonObject.getString("electricity");
									}
								}
								if (jsonObject.has("water")) {
									if (!jsonObject.isNull("water")) {
										water = jsonObject.getString("water");
									}
								}

								if (jsonObject.has("latitude")) {
									if (!jsonObject.isNull("latitude")) {
										latitude = jsonObject.getString("latitude");
									}
								}
								if (jsonObject.has("longitude")) {
									if (!jsonObject.isNull("longitude")) {
										longitude = jsonObject.getString("longitude");
									}
								}

								if (jsonObject.has("sitting_room")) {
									if (!jsonObject.isNull("sitting_room")) {
										distance = jsonObject.getString("sitting_room");
									}
								}
								if (jsonObject.has("gate")) {
									if (!jsonObject.isNull("gate")) {
										gate = jsonObject.getString("gate");
									}
								}

								if (jsonObject.has("rent")) {
									if (!jsonObject.isNull("rent")) {
										rent = jsonObject.getString("rent");
									}
								}

								if (jsonObject.has("description")) {
									if (!jsonObject.isNull("description")) {
										description = jsonObject.getString("description");
									}
								}
								if (jsonObject.has("dinning_room")) {
									if (!jsonObject.isNull("dinning_room")) {
										dinning_room = jsonObject.getString("dinning_room");
									}
								}
								if (jsonObject.has("place_id")) {
									if (!jsonObject.isNull("place_id")) {
										place_id = jsonObject.getString("place_id");
									}
								}

								if (jsonObject.has("inside_toilet")) {
									if (!jsonObject.isNull("inside_toilet")) {
										inside_toilet = jsonObject.getString("inside_toilet");
									}
								}
								if (jsonObject.has("parking")) {
									if (!jsonObject.isNull("parking")) {
										parking = jsonObject.getString("parking");
									}
								}
								if (jsonObject.has("suggestion_location")) {
									if (!jsonObject.isNull("suggestion_location")) {
										suggestion_location = jsonObject.getString("suggestion_location");
									}
								}

								if (jsonObject.has("sitting_room")) {
									if (!jsonObject.isNull("sitting_room")) {
										sitting_room = jsonObject.getString("sitting_room");
									}
								}
								if (jsonObject.has("house_id")) {
									if (!jsonObject.isNull("house_id")) {
										house_id = jsonObject.getString("house_id");
									}
								}
								if (jsonObject.has("house_address")) {
									if (!jsonObject.isNull("house_address")) {
										house_address = jsonObject.getString("house_address");
									}
								}
								if (jsonObject.has("gid")) {
									if (!jsonObject.isNull("gid")) {
										gid = jsonObject.getString("gid");
									}
								}
								if (jsonObject.has("sold")) {
									if (!jsonObject.isNull("sold")) {
										sold = jsonObject.getString("sold");
									}
								}
								if (jsonObject.has("kitchen")) {
									if (!jsonObject.isNull("kitchen")) {
										kitchen = jsonObject.getString("kitchen");
									}
								}

								// The JSON keys region_name, street_name and no_of_views feed the
								// local variables regionname, streetname and no_of_viwers.
								if (jsonObject.has("region_name")) {
									if (!jsonObject.isNull("region_name")) {
										regionname = jsonObject.getString("region_name");
									}
								}
								if (jsonObject.has("street_name")) {
									if (!jsonObject.isNull("street_name")) {
										streetname = jsonObject.getString("street_name");
									}
								}
								if (jsonObject.has("no_of_views")) {
									if (!jsonObject.isNull("no_of_views")) {
										no_of_viwers = jsonObject.getString("no_of_views");
									}
								}

								if (jsonObject.has("phone_number")) {
									if (!jsonObject.isNull("phone_number")) {
										phone_number = jsonObject.getString("phone_number");
									}
								}
								if (jsonObject.has("house_order_id")) {
									if (!jsonObject.isNull("house_order_id")) {
										house_order_id = jsonObject.getString("house_order_id");
									}
								}
								if (jsonObject.has("no_of_calls")) {
									if (!jsonObject.isNull("no_of_calls")) {
										no_of_calls = jsonObject.getString("no_of_calls");
									}
								}
								if (jsonObject.has("time_added")) {
									if (!jsonObject.isNull("time_added")) {
										time_added = jsonObject.getString("time_added");
									}
								}
								if (jsonObject.has("house_type")) {
									if (!jsonObject.isNull("house_type")) {
										house_type = jsonObject.getString("house_type");
									}
								}
								if (jsonObject.has("token")) {
									if (!jsonObject.isNull("token")) {
										token = jsonObject.getString("token");
									}
								}

								// parseInt throws on text that is not a number, such as "12a", and
								// the row catch then drops the row; the default "0" gives id 0.
								houseInformation.setHouse_id(Integer.parseInt(house_id));
								houseInformation.setWater(water);
								houseInformation.setLatitude(latitude);
								houseInformation.setLongitude(longitude);
								houseInformation.setDistance(distance);


								houseInformation.setToilet(inside_toilet);
								houseInformation.setElectricity(electricity);
								houseInformation.setDinning_room(dinning_room);
								houseInformation.setParking(parking);
								// Rent duration, share_to_customer and new_order are fixed values
								// here and are not read from the response.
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
								houseInformation.setRegion_name(regionname);
								houseInformation.setStreet_name(streetname);
								houseInformation.setNo_of_viwers(no_of_viwers);
								houseInformation.setPhonenumber(phone_number);
								houseInformation.setHouse_order_id(house_order_id);
								houseInformation.setNo_of_calls(no_of_calls);
								houseInformation.setTime_stamp(time_added);
								houseInformation.setShare_to_customer(0);
								houseInformation.setNew_order(0);
								houseInformation.setHouse_type(house_type);
								houseInformation.setToken(token);

								// A row is added only after every setter succeeds, so the list
								// never holds a half-filled HouseInformation.
								data.add(houseInformation);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// data now refers to the new list, so a new adapter is built for it, and
						// the click listener and layout manager must be set on it again.
						adapter_orders = new AdapterOrderHouse(MySpecificOrderActivity.this, data, country_ISO);
						adapter_orders.notifyDataSetChanged();
						adapter_orders.setCustomeOnItemClickListener(MySpecificOrderActivity.this);
						recyclerView.setAdapter(adapter_orders);
						recyclerView.setLayoutManager(new LinearLayoutManager(MySpecificOrderActivity.this));
						recyclerView.setItemAnimator(new DefaultItemAnimator());
					} else {
						// A "result" array that is present but empty shows the notice layout.
						linearLayoutToast.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A body that is not valid JSON, or one without a usable "result" array, ends
					// here.
					linearLayoutToast.setVisibility(View.VISIBLE);
				}
			} else {
				// A null body, from any network or read failure in doInBackground, shows the
				// notice layout.
				linearLayoutToast.setVisibility(View.VISIBLE);
			}
		}
	}

}
