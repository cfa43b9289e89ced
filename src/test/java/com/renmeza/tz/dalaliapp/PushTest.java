/*
 * Drives the app's two Firebase messaging services under Robolectric and checks what each one
 * leaves behind. Each test builds the data map of a RemoteMessage, passes it to onMessageReceived
 * or onNewToken, and then inspects the posted notifications, the snackbar on a screen in front,
 * the intents a tap or click starts, the local address database, local broadcasts, or the orders
 * the server lists. Static screen flags and the process-wide LocalBroadcastManager are reset
 * around every test, so one test's screens cannot steer the next. The helpers house, reply and
 * older build the payloads, and post reads the server's answer.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pushes handed to the app's messaging services as the host hands them. */
public class PushTest extends ServerTestBase {

    /**
     * The Robolectric application context is used to reach the notification and activity managers,
     * CacheUserProfile and DatabaseAddress.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Running both before and after each test means every test starts with no screen counted as in
     * front, unless it builds one itself, as the snackbar tests do with MainActivity.
     */
    @Before
    @After
    public void noScreenInFront() {
        // the screens' flags are static and outlive the Activities of the tests
        MainActivity.isAppRunning = false;
        MainOrderActivity.isAppRunning = false;
        MyMainOrderActivity.isAppRunning = false;
        DalaliMainOfferActivity.isAppRunning = false;
        AddHouseOrderActivity.isAppRunning = false;
        SuggestedPageActivity.isAppRunning = false;
        ContactActivity.isAppRunning = false;
        UserProfilepActivity.isAppRunning = false;
    }

    /**
     * Clearing the private static mInstance makes the next getInstance build a fresh manager, so
     * only this test's receivers hear its broadcasts. If the library renames the field,
     * getDeclaredField throws NoSuchFieldException and every test fails in setup.
     */
    @Before
    public void noReceiversOfEarlierTests() throws Exception {
        // the support library keeps one LocalBroadcastManager per process, with the receivers of
        // screens that earlier tests left resumed
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A house as the server lists it. */
    private static HouseInformation house() {
        // The asserts later read their values from here: house id 7, and an address label of
        // "Kimara, Dar es Salaam" built from the street and region.
        HouseInformation h = new HouseInformation();
        h.setHouse_id(7);
        h.setUser_id(3);
        h.setImage_id("0");
        h.setStreet_name("Kimara");
        h.setRegion_name("Dar es Salaam");
        h.setRooms("2");
        h.setRent("150000");
        h.setHouse_type("0");
        h.setTime_stamp("1546300800");
        h.setDescription("Nil");
        h.setWater("1");
        h.setElectricity("0"); h.setDinning_room("0"); h.setGate("0"); h.setToilet("0");
        h.setParking("0"); h.setSitting_room("0"); h.setKitchen("0");
        return h;
    }

    /** The data ReplyHouseOrderPageActivity sends with a reply to a house order. */
    private static RemoteMessage reply(HouseInformation h) {
        // The message text, price and address agree with house(). The object key carries the Gson
        // JSON of the house for the receiving side to rebuild, and activity_type names the screen
        // a tap should open.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Dalali App");
        data.put("message", "Umejibiwa Order Na.HO1 Kodi TZS 150,000 Eneo Kimara");
        data.put("image-url", Urls.DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL + "/7/0.JPG");
        data.put("price", "150,000");
        data.put("address", "Kimara");
        data.put("order_number", "HO1");
        data.put("activity_type", "SuggestedPageActivity");
        data.put("service", "Nyumba");
        data.put("object", new Gson().toJson(h));
        return new RemoteMessage(data);
    }

    /**
     * Asserting the size makes any test that uses this fail when the service posts no notification
     * or more than one.
     */
    private Notification onlyNotification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** What a tap on the one notification shown starts. */
    private Intent tapOfOnlyNotification() {
        // getSavedIntent gives the Intent that the PendingIntent wraps without sending it, so the
        // test can inspect its component and extras.
        return shadowOf(onlyNotification().contentIntent).getSavedIntent();
    }

    @Test
    public void inTheBackgroundAPushPostsANotificationWhoseTapOpensTheHouse() {
        // No screen flag is set, so this push goes through the service's background path.
        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(reply(house()));

        assertEquals("Dalali App", shadowOf(onlyNotification()).getContentTitle().toString());
        // from Android 12 on, a target of 31 or more must say whether the tap's intent may be changed
        assertTrue(shadowOf(onlyNotification().contentIntent).isImmutable());
        // Starting SuggestedPageActivity with the tap's intent proves its extras are enough to
        // show the house: street "Kimara", a comma, and region "Dar es Salaam".
        Intent tap = tapOfOnlyNotification();
        assertEquals(SuggestedPageActivity.class.getName(), tap.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SuggestedPageActivity.class, tap).setup().get();
        assertEquals("Kimara, Dar es Salaam", ((TextView) screen.findViewById(R.id.idAddress)).getText().toString());
    }

    @Test
    public void twoHouseRepliesInARowEachOpenTheirOwnHouse() {
        // A second house, id 8 on Sinza. The set ends with both addresses only if two
        // notifications are kept and each keeps its own extras. If one replaces the other, or both
        // taps carry the second house, the set holds one address and the assert fails.
        HouseInformation sinza = house();
        sinza.setHouse_id(8);
        sinza.setStreet_name("Sinza");
        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(reply(house()));
        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(reply(sinza));

        Set<String> opened = new HashSet<>();
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Activity screen = Robolectric.buildActivity(SuggestedPageActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
            opened.add(((TextView) screen.findViewById(R.id.idAddress)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Kimara, Dar es Salaam", "Sinza, Dar es Salaam")), opened);
    }

    @Test
    public void withAScreenInFrontItShowsASnackbarWhoseNextOpensTheHouse() {
        // The test needs MainActivity to be in front when the push arrives.
        new CacheUserProfile(app).setClient_id("1");   // a client, as phone verification leaves it
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> true);

        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(reply(house()));
        // The view with id next is the snackbar's action, so its appearance shows the snackbar is
        // up.
        waitUntil(() -> main.findViewById(R.id.next) != null);

        // With a screen in front, the test requires that no notification is posted at all.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("Umejibiwa Order Na.HO1 Kodi TZS 150,000 Eneo Kimara",
                ((TextView) main.findViewById(R.id.text)).getText().toString());
        main.findViewById(R.id.next).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SuggestedPageActivity.class.getName(), next.getComponent().getClassName());
        // The house travels as a serializable extra under object, and id 7 is the one house() set.
        assertEquals(7, ((HouseInformation) next.getSerializableExtra("object")).getHouse_id());
    }

    @Test
    public void aSnackbarForAPushWithoutServiceOrImageStillOpensTheHouse() {
        new CacheUserProfile(app).setClient_id("1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> true);
        // The data is copied into a HashMap so keys can be removed before the reduced map goes
        // into a new RemoteMessage.
        Map<String, String> data = new HashMap<>(reply(house()).getData());
        data.remove("service");
        data.remove("image-url");
        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(new RemoteMessage(data));
        waitUntil(() -> main.findViewById(R.id.next) != null);

        main.findViewById(R.id.next).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SuggestedPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, ((HouseInformation) next.getSerializableExtra("object")).getHouse_id());
    }

    @Test
    public void aPushLackingTheFieldsOnlyLoggedStillPostsItsNotification() {
        // JSONObject.put drops a null value, so e.g. an order without a number arrives without the key
        RemoteMessage full = reply(house());
        Map<String, String> data = new HashMap<>(full.getData());
        data.remove("order_number");
        data.remove("address");
        data.remove("service");
        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(new RemoteMessage(data));

        Intent tap = tapOfOnlyNotification();
        // Only the type of the object extra is checked: the house must still be rebuilt when the
        // keys that are only logged are absent.
        assertTrue(tap.getSerializableExtra("object") instanceof HouseInformation);
    }

    @Test
    public void aPlotPushOpensItsScreenWithThePlot() {
        // as PostPlotPageActivity sends a plot to the client who ordered one
        Map<String, String> data = new HashMap<>(reply(house()).getData());
        data.put("activity_type", "SuggestedPlotPageActivity");
        data.put("service", "Kiwanja");
        // The plot JSON is hand-written, and plot_id is a JSON string, so getPlot_id returns "5"
        // rather than a number.
        data.put("object", "{\"plot_id\":\"5\",\"street_name\":\"Kimara\"}");
        Robolectric.setupService(MyFirebaseMessagingService2.class).onMessageReceived(new RemoteMessage(data));

        Intent tap = tapOfOnlyNotification();
        assertEquals(SuggestedPlotPageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5", ((PlotInformation) tap.getSerializableExtra("object")).getPlot_id());
    }

    /** The older service's payload: a "data" pair holding the JSON of the message and its typed payload. */
    private static RemoteMessage older(String type, String payload) {
        // The payload string must be comma-separated JSON members without braces, like KIMARA,
        // because it is spliced into the payload object after notification_type.
        Map<String, String> data = new HashMap<>();
        data.put("data", "{\"title\":\"Dalali\",\"message\":\"Kimara\",\"is_background\":false,\"image\":\"\","
                + "\"timestamp\":\"2019-01-01 10:00:00\",\"payload\":{\"notification_type\":\"" + type + "\"," + payload + "}}");
        return new RemoteMessage(data);
    }

    /**
     * A shared fragment giving street id 1, Kimara, in Dar es Salaam, which both the street and
     * the house messages reuse.
     */
    private static final String KIMARA = "\"street_id\":\"1\",\"street_name\":\"Kimara\",\"region_name\":\"Dar es Salaam\"";

    @Test
    public void theOlderServiceCountsANewHouseAndTellsTheOpenScreens() throws Exception {
        // The receiver is registered on the manager that noReceiversOfEarlierTests left fresh, so
        // told collects only this test's "new_house_added" intents.
        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("new_house_added"));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The street goes in first and the house after it, and after both, getNumberOfHouses
        // reports "1" as a String for Kimara.
        service.onMessageReceived(older("add_street", KIMARA + ",\"district_id\":\"1\",\"district_name\":\"Ubungo\""));
        service.onMessageReceived(older("add_house", KIMARA + ",\"rooms\":\"2\",\"rent\":\"150000\""));

        DatabaseAddress db = new DatabaseAddress(app).open();
        assertEquals("1", db.getNumberOfHouses("Kimara"));
        db.close();
        waitUntil(() -> !told.isEmpty());
        // Two messages but one broadcast: the add_street message must not send on this action. The
        // house's fields arrive inside the payload_json extra.
        assertEquals(1, told.size());
        assertTrue(told.get(0).getStringExtra("payload_json").contains("\"rent\":\"150000\""));
    }

    @Test
    public void inTheBackgroundTheOlderServicesHouseNotificationCarriesTheHouseTheListsRead() {
        // An empty list of running processes is what this test uses to put the app in the
        // background for the older service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(older("add_house", KIMARA + ",\"house_id\":\"7\",\"rooms\":\"2\",\"rent\":\"150000\""));

        Intent tap = tapOfOnlyNotification();
        assertEquals(MainRecentPostsActivity.class.getName(), tap.getComponent().getClassName());
        // The house is read from the broadcast_try_new_order extra. Its id 7 comes from the
        // payload's house_id string "7".
        assertEquals(7, ((HouseInformation) tap.getSerializableExtra("broadcast_try_new_order")).getHouse_id());
    }

    /** What the server stand-in answers to a form posted to the url. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request carry the form as a POST body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The delimiter \A makes the whole response one token. An empty body would make next throw
        // NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    @Test
    public void aNewTokenGoesWithTheClientsNextOrder() throws Exception {
        // The phone is typed as 0712345678, but the server keeps codes under 255712345678, the
        // leading 0 replaced by 255. The test reads the code back from the server and waits until
        // verification finishes the screen.
        ValidatePhonenumberActivity verify = Robolectric.buildActivity(ValidatePhonenumberActivity.class).setup().get();
        ((EditText) verify.findViewById(R.id.edit_text_validate_phone)).setText("0712345678");
        verify.findViewById(R.id.button_request_code).performClick();
        waitUntil(() -> server.lastCode("255712345678") != null);
        ((EditText) verify.findViewById(R.id.edit_text_validate_code)).setText(server.lastCode("255712345678"));
        verify.findViewById(R.id.button_verify_code).performClick();
        waitUntil(verify::isFinishing);

        // The new token arrives after verification and before the order, so the order must pick up
        // the token stored last.
        Robolectric.setupService(MyFirebaseMessagingService2.class).onNewToken("token-2");

        Intent order = new Intent(app, AddHouseOrderActivity.class).putExtra("street", "Kimara").putExtra("street_id", "1")
                .putExtra("region", "Dar es Salaam").putExtra("service", "Nyumba ya Kupanga");
        Activity form = Robolectric.buildActivity(AddHouseOrderActivity.class, order).setup().get();
        form.findViewById(R.id.check_box_electricity).performClick();
        form.findViewById(R.id.button_submit).performClick();
        // This polls the server's order list until one order carries token-2. A failing request is
        // rethrown as an AssertionError so that it fails the test.
        waitUntil(() -> {
            try {
                return post(Urls.DEFAULT_SELECT_USER_ORDERS, "type=json").contains("\"token\":\"token-2\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
