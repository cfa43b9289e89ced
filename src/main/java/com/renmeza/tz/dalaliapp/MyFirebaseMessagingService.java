/*
 * Receives Firebase Cloud Messaging pushes and, for data messages, turns them into local effects.
 * onMessageReceived parses the data map as JSON and hands it to handleDataMessage.
 * handleDataMessage first updates the local address store for street, user, house and plot events.
 * It then either sends an in-app local broadcast with sound and vibration, when the app is
 * reported as in the foreground, or posts a tray notification through showNotificationMessage.
 * Each event is chosen by the payload's notification_type string, so the same type names must
 * match in the update, broadcast and notification sections.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag is the class's simple name, so it follows a class rename.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced on every call to either show method; it holds the helper for the most recent
     * notification and is not read anywhere else.
     */
    private NotificationUtils notificationUtils;
    /**
     * Full ticker text for the latest tray notification. Each background branch assigns it just
     * before passing it as the ticker argument of showNotificationMessage.
     */
    private String pre_ticker;

    /**
     * Entry point for each delivered message. Only a non-empty data payload drives app behaviour;
     * the notification payload is just logged. Exceptions from parsing or handling are caught and
     * logged, so the callback returns normally.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map's string form is parsed as JSON. handleDataMessage then needs a
                // top-level "data" object in it; if parsing fails, the catch below logs the error
                // and nothing else runs.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Works in two phases on one parsed message: store updates for add_street, add_user, add_house
     * and add_plot, then a foreground broadcast or a background tray notification. Most errors are
     * caught at the end of the method and only logged.
     */
    private void handleDataMessage(JSONObject jsonObject) {
        Log.e(TAG, "push json: " + jsonObject.toString());

        try {
            // getJSONObject, getString and getBoolean throw JSONException for a missing key. A
            // message lacking title, message, is_background, image, timestamp or payload stops
            // here, and the outer catch logs it; no store update, broadcast or notification
            // follows.
            JSONObject data_json_object = jsonObject.getJSONObject("data");
            String title = data_json_object.getString("title");
            String message = data_json_object.getString("message");
            // read to require these fields, values unused
            data_json_object.getBoolean("is_background");
            data_json_object.getString("image");
            String timestamp = data_json_object.getString("timestamp");
            JSONObject payload = data_json_object.getJSONObject("payload");


            // payload.get throws when notification_type is absent, which also ends the method
            // through the outer catch. The value is compared with equals against strings, so a
            // non-string value matches no type.
            if (payload.get("notification_type").equals("add_street")) {
                // For add_street a new street row is built from the payload. Each absent or
                // JSON-null field keeps its default: a payload with only street_id 5 and
                // street_name gives district_id 0, region_id 0 and empty district and region
                // names.
                Address address = new Address();
                try {
                    int street_id = 0, district_id = 0, region_id = 0;
                    String street_name = "", sub_street_name = "", district_name = "", region_name = "";
                    if (payload.has("street_id") && !payload.isNull("street_id"))
                        street_id = payload.getInt("street_id");

                    if (payload.has("street_name") && !payload.isNull("street_name"))
                        street_name = payload.getString("street_name");

                    if (payload.has("sub_street_name") && !payload.isNull("sub_street_name"))
                        sub_street_name = payload.getString("sub_street_name");

                    if (payload.has("district_id") && !payload.isNull("district_id"))
                        district_id = payload.getInt("district_id");

                    if (payload.has("district_name") && !payload.isNull("district_name"))
                        district_name = payload.getString("district_name");

                    if (payload.has("region_id") && !payload.isNull("region_id"))
                        region_id = payload.getInt("region_id");

                    if (payload.has("region_name") && !payload.isNull("region_name"))
                        region_name = payload.getString("region_name");

                    address.setStreet_id(street_id);
                    address.setStreet_name(street_name);
                    address.setSub_street_name(sub_street_name);
                    address.setDistrict_id(district_id);
                    address.setDistrict_name(district_name);
                    address.setRegion_id(region_id);
                    address.setRegion_name(region_name);
                    // The three counters of the new row are all set to the text "0".
                    address.setNo_of_house("0");
                    address.setNo_of_dalalis("0");
                    address.setNo_of_plots("0");
                    // The store is closed in finally, so the connection is released even if
                    // addStreet throws. Any exception from opening or writing is dropped without a
                    // log, and processing goes on to the broadcast or notification.
                    try {
                        DatabaseAddress databaseAddress = new DatabaseAddress(getApplication());
                        databaseAddress.open();
                        try {
                            databaseAddress.addStreet(address);
                        } finally {
                            databaseAddress.close();
                        }
                    }catch (Exception e){}
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }

            }

            //update number of dalali
            if (payload.get("notification_type").equals("add_user")) {
                // For add_user, street_id is read as text and must parse to a positive integer
                // before the store is touched; 0 or a negative id skips the update.
                Address address = new Address();
                try {
                    String no_of_dalalis = "";
                    String street_id = "", street_name = "";


                    if (payload.has("street_id") && !payload.isNull("street_id"))
                        street_id = payload.getString("street_id");

                    if (payload.has("street_name") && !payload.isNull("street_name"))
                        street_name = payload.getString("street_name");

                    // If street_id is absent it stays "", and parseInt throws
                    // NumberFormatException. The JSONException catch here does not take it, so it
                    // reaches the outer catch and the method ends with no broadcast or
                    // notification.
                    if(Integer.parseInt(street_id) > 0){
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(getApplication());
                            databaseAddress.open();
                            try {
                                // The current count comes back from the store as text, looked up
                                // by street name only.
                                no_of_dalalis = databaseAddress.getNumberOfDalalis(street_name);
                                // The count is read by street name but stored by id and name together,
                                // so both values must refer to the same street. A count that is not
                                // numeric makes parseInt throw, and the catch below logs it,
                                // leaving the store unchanged.
                                databaseAddress.updateNoOfDalaliInStreet(street_id, street_name, Integer.parseInt(no_of_dalalis));
                            } finally {
                                databaseAddress.close();
                            }
                        }catch (Exception e){
                            Log.e(TAG, e.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //update number of house
            if (payload.get("notification_type").equals("add_house")) {
                // add_house follows the same steps as add_user, for the house count: the same
                // street_id rule, then a read by name and a write back by id and name.
                Address address = new Address();
                try {
                    String no_of_house = "";
                    String street_id = "", street_name = "";


                    if (payload.has("street_id") && !payload.isNull("street_id"))
                        street_id = payload.getString("street_id");

                    if (payload.has("street_name") && !payload.isNull("street_name"))
                        street_name = payload.getString("street_name");

                    // The same street_id rule as add_user applies: an absent or non-numeric id
                    // ends the whole method through the outer catch.
                    if(Integer.parseInt(street_id) > 0){
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(getApplication());
                            databaseAddress.open();
                            try {
                                no_of_house = databaseAddress.getNumberOfHouses(street_name);
                                // A count that is not numeric makes parseInt throw; the catch
                                // below logs it and the stored count is left as it was.
                                databaseAddress.updateNoOfHouseInStreet(street_id, street_name, Integer.parseInt(no_of_house));
                            } finally {
                                databaseAddress.close();
                            }
                        }catch (Exception e){
                            Log.e(TAG, e.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //update number of plots
            if (payload.get("notification_type").equals("add_plot")) {
                // add_plot repeats the pattern for the plot count, using getNumberOfPlots and
                // updateNoOfPlotsInStreet.
                Address address = new Address();
                try {
                    String street_id = "", street_name = "",no_of_plots = "";

                    if (payload.has("street_id") && !payload.isNull("street_id"))
                        street_id = payload.getString("street_id");

                    if (payload.has("street_name") && !payload.isNull("street_name"))
                        street_name = payload.getString("street_name");

                    // As with houses and users, street_id must be present and numeric here, or the
                    // method ends through the outer catch.
                    if(Integer.parseInt(street_id) > 0){
                        try {
                            DatabaseAddress databaseAddress = new DatabaseAddress(getApplication());
                            databaseAddress.open();
                            try {
                                no_of_plots = databaseAddress.getNumberOfPlots(street_name);
                                databaseAddress.updateNoOfPlotsInStreet(street_id, street_name, Integer.parseInt(no_of_plots));
                            } finally {
                                databaseAddress.close();
                            }
                        }catch (Exception e){
                            Log.e(TAG, e.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // By this point the store updates have run for every matching type, whatever the app
            // state. The helper's result picks between in-app delivery and a tray notification; no
            // message produces both.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message

                if (payload.get("notification_type").equals("add_street")) {
                    // Each type has its own broadcast action: add_street uses new_street_added,
                    // add_user new_dalali_added, add_house new_house_added, add_order
                    // new_house_order, add_plot new_plot_added and add_plot_order new_plot_order.
                    // Receivers must register these exact strings, and any other type sends
                    // nothing.
                    Intent pushNotification = new Intent("new_street_added");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("title", title);
                    // The whole payload travels as JSON text, so a receiver can parse every field,
                    // not only title and message.
                    pushNotification.putExtra("payload_json", payload.toString());
                    // LocalBroadcastManager delivers only within this app's process.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    // A fresh helper is created for each sound; it is local and does not touch the
                    // notificationUtils field.
                    notificationUtils.playNotificationSound();

                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 1000 milliseconds after the sound is started.
                    v.vibrate(1000);
                }

                if (payload.get("notification_type").equals("add_user")) {
                    Intent pushNotification = new Intent("new_dalali_added");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("title", title);
                    pushNotification.putExtra("payload_json", payload.toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();

                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }

                if (payload.get("notification_type").equals("add_house")) {

                    Intent pushNotification = new Intent("new_house_added");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("title", title);
                    pushNotification.putExtra("payload_json", payload.toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();

                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }

                // add_order and add_plot_order have no store update above, so their only effects
                // are this broadcast or the tray notification.
                if (payload.get("notification_type").equals("add_order")) {
                    Intent pushNotification = new Intent("new_house_order");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("title", title);
                    pushNotification.putExtra("payload_json", payload.toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();

                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }

                if (payload.get("notification_type").equals("add_plot")) {
                    Intent pushNotification = new Intent("new_plot_added");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("title", title);
                    pushNotification.putExtra("payload_json", payload.toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();

                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }

                if (payload.get("notification_type").equals("add_plot_order")) {
                    Intent pushNotification = new Intent("new_plot_order");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("title", title);
                    pushNotification.putExtra("payload_json", payload.toString());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();

                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }

            } else {

                //To prevent Nullpoint Exception
                HouseInformation new_searched_house = new HouseInformation();
                if (payload == null)
                    return;

                try {
                    // Every field starts empty. Most optional fields fall back to "0", and
                    // suggestion_location and house_address to "NULL", when missing or JSON-null.
                    // Rent, rooms, username, phone number, region and street names stay empty when
                    // missing.
                    String notification_type = "", ticker_ = "", ticker_body = "", username = "", region_name = "", street_name = "", house_id = "", phonenumber = "",
                            water = "", toilet = "", electricity = "", dinning_room = "", parking = "",
                            rent = "", rooms = "", sitting_room = "", suggestion_location = "", gate = "", house_address = "",
                            sold = "", kitchen = "", no_of_viwers = "", house_order_id = "", no_of_calls = "",
                            time_added = "", house_type = "";

                    if (payload.has("notification_type") && !payload.isNull("notification_type"))
                        notification_type = payload.getString("notification_type");

                    if (payload.has("region_name") && !payload.isNull("region_name"))
                        region_name = payload.getString("region_name");

                    if (payload.has("district_name") && !payload.isNull("district_name"))
                        payload.getString("district_name");

                    if (payload.has("street_name") && !payload.isNull("street_name"))
                        street_name = payload.getString("street_name");

                    if (payload.has("username") && !payload.isNull("username"))
                        username = payload.getString("username");

                    if (payload.has("street_id") && !payload.isNull("street_id"))
                        payload.getString("street_id");

                    if (payload.has("phone_number") && !payload.isNull("phone_number"))
                        phonenumber = payload.getString("phone_number");

                    if (payload.has("rent") && !payload.isNull("rent"))
                        rent = payload.getString("rent");

                    if (payload.has("rooms") && !payload.isNull("rooms"))
                        rooms = payload.getString("rooms");

                    if (payload.has("electricity") && !payload.isNull("electricity"))
                        electricity = payload.getString("electricity");
                    else
                        electricity = "0";

                    if (payload.has("water") && !payload.isNull("water"))
                        water = payload.getString("water");
                    else
                        water = "0";

                    if (payload.has("sitting_room") && !payload.isNull("sitting_room"))
                        sitting_room = payload.getString("sitting_room");
                    else
                        sitting_room = "0";

                    if (payload.has("gate") && !payload.isNull("gate"))
                        gate = payload.getString("gate");
                    else
                        gate = "0";

                    if (payload.has("rent") && !payload.isNull("rent"))
                        rent = payload.getString("rent");

                    if (payload.has("dinning_room") && !payload.isNull("dinning_room"))
                        dinning_room = payload.getString("dinning_room");
                    else
                        dinning_room = "0";

                    if (payload.has("inside_toilet") && !payload.isNull("inside_toilet"))
                        toilet = payload.getString("inside_toilet");
                    else
                        toilet = "0";

                    if (payload.has("parking") && !payload.isNull("parking"))
                        parking = payload.getString("parking");
                    else
                        parking = "0";

                    if (payload.has("suggestion_location") && !payload.isNull("suggestion_location"))
                        suggestion_location = payload.getString("suggestion_location");
                    else
                        suggestion_location = "NULL";

                    if (payload.has("sitting_room") && !payload.isNull("sitting_room"))
                        sitting_room = payload.getString("sitting_room");
                    else
                        sitting_room = "0";

                    if (payload.has("house_id") && !payload.isNull("house_id"))
                        house_id = payload.getString("house_id");
                    else
                        house_id = "0";

                    if (payload.has("house_address") && !payload.isNull("house_address"))
                        house_address = payload.getString("house_address");
                    else
                        house_address = "NULL";

                    if (payload.has("sold") && !payload.isNull("sold"))
                        sold = payload.getString("sold");
                    else
                        sold = "0";

                    if (payload.has("kitchen") && !payload.isNull("kitchen"))
                        kitchen = payload.getString("kitchen");
                    else
                        kitchen = "0";

                    if (payload.has("no_of_views") && !payload.isNull("no_of_views"))
                        no_of_viwers = payload.getString("no_of_views");
                    else
                        no_of_viwers = "0";

                    if (payload.has("house_order_id") && !payload.isNull("house_order_id"))
                        house_order_id = payload.getString("house_order_id");
                    else
                        house_order_id = "0";

                    if (payload.has("no_of_calls") && !payload.isNull("no_of_calls"))
                        no_of_calls = payload.getString("no_of_calls");
                    else
                        no_of_calls = "0";

                    if (payload.has("time_added") && !payload.isNull("time_added"))
                        time_added = payload.getString("time_added");
                    else
                        time_added = "0";

                    if (payload.has("house_type") && !payload.isNull("house_type"))
                        house_type = payload.getString("house_type");
                    else
                        house_type = "0";

                    new_searched_house.setRegion_name(region_name);
                    new_searched_house.setStreet_name(street_name);
                    new_searched_house.setPhonenumber(phonenumber );
                    // house_id defaults to "0", so parseInt succeeds when the key is missing. A
                    // non-numeric house_id throws NumberFormatException, which escapes the
                    // JSONException catch; the outer catch logs it and no notification is shown.
                    new_searched_house.setHouse_id(Integer.parseInt(house_id));
                    new_searched_house.setWater(water);
                    // Latitude, longitude, rent duration, place id and gid are not read from the
                    // payload; they get the fixed text "0", and the description gets "Nan".
                    new_searched_house.setLatitude("0");
                    new_searched_house.setLongitude("0");
                    new_searched_house.setDistance(sitting_room);
                    new_searched_house.setToilet(toilet);
                    new_searched_house.setElectricity(electricity);
                    new_searched_house.setDinning_room(dinning_room);
                    new_searched_house.setParking(parking);
                    new_searched_house.setRent_duration("0");
                    new_searched_house.setRent(rent);
                    new_searched_house.setPlace_id("0");
                    new_searched_house.setRooms(rooms);
                    new_searched_house.setDescription("Nan");
                    new_searched_house.setSitting_room(sitting_room);
                    new_searched_house.setSuggestion_location(suggestion_location);
                    new_searched_house.setGate(gate);
                    new_searched_house.setHouse_address(house_address);
                    new_searched_house.setGid("0");
                    new_searched_house.setSold(sold);
                    new_searched_house.setKitchen(kitchen);
                    new_searched_house.setNo_of_viwers(no_of_viwers);
                    new_searched_house.setHouse_order_id(house_order_id);
                    new_searched_house.setNo_of_calls(no_of_calls);
                    new_searched_house.setTime_stamp(time_added);
                    new_searched_house.setNew_order(1);
                    new_searched_house.setHouse_type(house_type);

                    // The same house object goes to every branch, but each branch picks its own
                    // activity and extra key. add_street and add_user open MainActivity with
                    // broadcast_try_new_street. add_house opens MainRecentPostsActivity and
                    // add_order opens MainOrderActivity, both with broadcast_try_new_order.
                    // add_plot opens MainRecentPostsActivity with new_plot_from_notification_tray,
                    // and add_plot_order opens MainOrderActivity with
                    // new_plot_order_from_noti_tray.
                    if (notification_type.equals("add_street")) {
                        String house_name = "Mtaa mpya";
                        String ticker = region_name + ", " + street_name;
                        Intent resultIntent_1 = new Intent(getApplicationContext(), MainActivity.class);
                        resultIntent_1.putExtra("broadcast_try_new_street", new_searched_house);

                        ticker_ = "Mtaa mpya umeongezeka ";
                        ticker_body = region_name + ", " + street_name;
                        // With region "R" and street "S", the trailing space in ticker_ gives
                        // pre_ticker "Mtaa mpya umeongezeka R, S".
                        pre_ticker = ticker_ + ticker_body;

                        // The title is the fixed house_name text and the body is "R, S". The
                        // timestamp comes from the outer data object, not the payload.
                        showNotificationMessage(getApplicationContext(), house_name, ticker, timestamp, pre_ticker, resultIntent_1);
                    }

                    if (notification_type.equals("add_user")) {
                        String ticker = region_name + ", " + street_name;
                        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                        resultIntent.putExtra("broadcast_try_new_street", new_searched_house);


                        ticker_ = " dalali  ";
                        ticker_body = region_name + ", " + street_name;
                        // With username "u1", region "R" and street "S", pre_ticker is "u1 dalali
                        // R, S", keeping both spaces from ticker_. The body shown is "dalali wa R,
                        // S", and the title is the username, which is empty if the payload has
                        // none.
                        pre_ticker = username + ticker_ + ticker_body;

                        showNotificationMessage(getApplicationContext(), username, "dalali wa " + ticker, timestamp, pre_ticker, resultIntent);
                    }

                    if (notification_type.equals("add_house")) {

                        String ticker_left = "Panga Nyumba ya vyumba " + rooms;
                        // With rooms "3", rent "200000", region "R" and street "S", the title is
                        // "Panga Nyumba ya vyumba 3" and the body is "kodi kwa mwezi 200000 R, S".
                        String ticker_right = "kodi kwa mwezi " + rent + " " + region_name + ", " + street_name;

                        Intent resultIntent = new Intent(getApplicationContext(), MainRecentPostsActivity.class);
                        resultIntent.putExtra("broadcast_try_new_order", new_searched_house);


                        ticker_ = "Panga nyumba ya vyumba ";
                        ticker_body = rooms + " kodi kwa mwezi " + rent;
                        // The ticker for the same values is "Panga nyumba ya vyumba 3 kodi kwa
                        // mwezi 200000"; it has no region or street, unlike the body.
                        pre_ticker = ticker_ + ticker_body;
                        showNotificationMessage(getApplicationContext(), ticker_left, ticker_right, timestamp, pre_ticker, resultIntent);
                    }

                    if (notification_type.equals("add_order")) {

                        String ticker_left = "Mteja anatafuta Nyumba ";
                        String ticker_right = region_name + ", " + street_name;

                        Intent resultIntent = new Intent(getApplicationContext(), MainOrderActivity.class);
                        resultIntent.putExtra("broadcast_try_new_order", new_searched_house);


                        ticker_body = region_name + ", " + street_name;
                        // With region "R" and street "S", the ticker is "Mteja anatafuta nyumba R,
                        // S", while the title is the fixed "Mteja anatafuta Nyumba " text.
                        pre_ticker = "Mteja anatafuta nyumba " + ticker_body;
                        showNotificationMessage(getApplicationContext(), ticker_left, ticker_right, timestamp, pre_ticker, resultIntent);
                    }

                    if (notification_type.equals("add_plot")) {

                        String ticker_left = "Nunua kiwanja ";
                        String ticker_right = region_name + ", " + street_name;

                        Intent resultIntent = new Intent(getApplicationContext(), MainRecentPostsActivity.class);
                        resultIntent.putExtra("new_plot_from_notification_tray", new_searched_house);

                        ticker_body = region_name + ", " + street_name;
                        // The ticker joins the fixed prefix with "region, street", as in "Nunua
                        // kiwanja R, S".
                        pre_ticker = "Nunua kiwanja " + ticker_body;
                        showNotificationMessage(getApplicationContext(), ticker_left, ticker_right, timestamp, pre_ticker, resultIntent);
                    }

                    if (notification_type.equals("add_plot_order")) {

                        String ticker_left = "Mteja anatafuta Kiwanja ";
                        String ticker_right = region_name + ", " + street_name;

                        Intent resultIntent = new Intent(getApplicationContext(), MainOrderActivity.class);
                        resultIntent.putExtra("new_plot_order_from_noti_tray", new_searched_house);

                        ticker_body = region_name + ", " + street_name;
                        // For "R" and "S" the ticker is "Mteja anatafuta Kiwanja R, S", matching
                        // the title's prefix.
                        pre_ticker = "Mteja anatafuta Kiwanja " + ticker_body;
                        showNotificationMessage(getApplicationContext(), ticker_left, ticker_right, timestamp, pre_ticker, resultIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            // The JSONException handler logs missing required keys or a missing notification_type.
            // The general handler logs everything else that escapes the inner blocks, including
            // number parse errors and failures from the broadcast, sound or vibration calls.
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, String ticker, Intent intent) {
        // A new helper is built per call from the given context and replaces the one in the field.
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK clears
        // the task, so the target activity starts as the root of a new one when the intent is
        // launched.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Title, body, timestamp and ticker pass through unchanged; the caller has already built
        // all text.
        notificationUtils.showNotificationMessage(title, message, timeStamp, ticker, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Same steps as the text-only variant, but it calls the NotificationUtils overload that
        // takes an image URL and no ticker, and it does not touch pre_ticker.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The intent comes before imageUrl here, the reverse of this method's own parameter order.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}
