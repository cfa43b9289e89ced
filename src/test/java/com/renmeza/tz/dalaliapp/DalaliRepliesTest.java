/*
 * Drives the dalali's screens end to end under Robolectric, against a server reached at the app's
 * own base URL. Each test seeds orders or offers with direct form posts, fills the two login
 * caches through logInDalali, and opens screens by replaying the intents the app starts. It then
 * reads RecyclerView rows after forcing a layout and checks the server's side with more posts.
 * dalaliAndClient runs first and leaves dalaliId and clientId, which every seeding helper uses.
 * logInDalali must come before any screen is opened. Photo flows play the camera app by writing a
 * real JPEG where the capture intent asks.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import info.abdolahi.CircularMusicProgressBar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import javax.imageio.ImageIO;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dalali's inbox of clients' orders, replies with offers and photos, "my offers" and the call counters. */
public class DalaliRepliesTest extends ServerTestBase {
    /** The app's server address, as its URLs name it. */
    private static final String API = Urls.DEFAULT_ADD_CALL.substring(0, Urls.DEFAULT_ADD_CALL.lastIndexOf('/') + 1);
    /**
     * Plot offers are expected to carry DALALI_PHONE, and callClient expects CLIENT_PHONE in the
     * dialer intent as "tel:+" followed by the number.
     */
    private static final String DALALI_PHONE = "255713000111";
    private static final String CLIENT_PHONE = "255714000222";
    /**
     * One OkHttp client is shared by post, postAny and get; these requests go straight to the
     * server without passing through any screen.
     */
    private final OkHttpClient http = new OkHttpClient();
    private Application app;
    /**
     * The server's user id for the registered dalali, read from add_client.php; direct offers are
     * posted under it and checked against it.
     */
    private String dalaliId;
    /**
     * The client id of the verified client phone; orders are placed under it and the client-side
     * offer lists are read with it.
     */
    private String clientId;

    @Before
    public void dalaliAndClient() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders it read in a static cache; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // With the cache left in place, roots resolved in an earlier test's application would be
        // reused by any FileProvider URI built in this one.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registers the dalali account on street 1, the street every order and offer below also
        // uses; the returned user_id is what the login cache is later given.
        dalaliId = post("add_client.php", "username", "juma", "phone_number", DALALI_PHONE, "password", "siri",
                "street_id", "1", "fname", "Juma", "lname", "Ali", "token", "tok-dalali").getString("user_id");
        // The client has no account, only a phone verified through the SMS code round trip in
        // clientOf.
        clientId = clientOf(CLIENT_PHONE);
    }

    /** What the phone check (client id, phone) and then LoginActivity (user id, name) leave in the cache. */
    private void logInDalali() throws Exception {
        // The client cache gets the dalali's own client id from a separate code check, as a phone
        // verification would leave it.
        CacheUserProfile cache = new CacheUserProfile(app);
        cache.setClient_id(clientOf(DALALI_PHONE));
        cache.setPhonenumber(DALALI_PHONE);
        // The login cache supplies the user id, phone and username that the reply pages later copy
        // into their outgoing information; without a user id the screens go to LoginActivity, as
        // visitorWithoutUserIdIsSentToLogin checks.
        CacheLandLordHouse login = new CacheLandLordHouse(app);
        login.setUser_id(dalaliId);
        login.setPhonenumber(DALALI_PHONE);
        login.setUsername("juma");
        login.setImage_id("0");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void inboxShowsClientsHouseAndPlotOrdersNewestFirst() throws Exception {
        // The second house order (2 rooms, no water) is numbered HO2, so newest-first ordering
        // puts it in row 0 and HO1 in row 1.
        houseOrder("3", "1");
        houseOrder("2", "0");
        plotOrder();
        logInDalali();
        FragmentActivity home = openHome();

        RecyclerView houses = list(home, FragmentOrderHouse.class);
        // rows() forces a measure and layout first, so the count reflects rows actually laid out
        // from the adapter.
        waitUntil(() -> rows(houses) == 2);
        assertEquals("Order Na.HO2", text(row(houses, 0), R.id.idOrderNo));
        assertEquals("Order Na.HO1", text(row(houses, 1), R.id.idOrderNo));
        // Compared through the string resource rather than literal text, so the check follows
        // whatever locale the test runs in.
        assertEquals(app.getString(R.string.find_house_for_rent), text(row(houses, 0), R.id.idService));
        // No reply has been sent yet, so the reply count starts at 0.
        assertEquals("0", text(row(houses, 0), R.id.idTotalReply));
        RecyclerView plots = list(home, FragmentOrderPlot.class);
        waitUntil(() -> rows(plots) == 1);
        // Plot orders are numbered in their own series with the KO prefix, so the only plot order
        // is KO1.
        assertEquals("Order Na.KO1", text(row(plots, 0), R.id.idOrderNo));
        assertEquals(app.getString(R.string.find_plot), text(row(plots, 0), R.id.idService));
    }

    @Test
    public void replyToHouseOrderWithPhotoReachesTheClient() throws Exception {
        // This order asks for 3 rooms with water; the reply page is then expected to show water
        // ticked and locked.
        String orderId = houseOrder("3", "1");
        logInDalali();
        RecyclerView houses = list(openHome(), FragmentOrderHouse.class);
        waitUntil(() -> rows(houses) == 1);
        ReplyHouseOrderPageActivity reply = open(ReplyHouseOrderPageActivity.class, houses);

        // The title joins a fixed prefix to the order number carried over from the tapped row.
        assertEquals("Jibu Order Na.HO1", reply.getSupportActionBar().getTitle().toString());
        assertEquals("3", text(reply.findViewById(android.R.id.content), R.id.idRooms));
        // The order's price of 300000 is shown grouped by thousands as 300,000.
        assertEquals("300,000", text(reply.findViewById(android.R.id.content), R.id.idTxtViewPrice));
        CheckBox water = reply.findViewById(R.id.check_box_water);
        assertTrue(water.isChecked());
        // Water was asked for, so the box is ticked and disabled and cannot be unticked in the
        // reply.
        assertFalse(water.isEnabled());
        // The order did not ask for a kitchen, so this box is free to tick; ticking it sends
        // kitchen "1", which the client-side check below confirms.
        reply.findViewById(R.id.check_box_kichten).performClick();
        ((EditText) reply.findViewById(R.id.idTxtEditPrice)).setText("280000");
        ((EditText) reply.findViewById(R.id.idDescription)).setText("Karibu na barabara");
        // The add-photo button starts OpenOneCameraActivity for result, and takePhoto plays that
        // flow through to its end.
        reply.findViewById(R.id.idFabAddPhoto).performClick();
        takePhoto(reply, "Sebule");
        // One captioned photo is now in the page's horizontal list.
        assertEquals(1, ((RecyclerView) reply.findViewById(R.id.idRecyclerViewHorizontalList)).getAdapter().getItemCount());
        reply.findViewById(R.id.idButton).performClick();
        // house_id is set on the page's information only once the server has accepted the reply,
        // so this waits for the upload to finish.
        waitUntil(() -> reply.information.getHouse_id() > 0);

        // The offer is read back from the client's side: the first offer the server lists for this
        // order.
        JSONObject offer = post("get_all_client_house_responded_orders.php", "client_id", clientId,
                "house_order_id", orderId).getJSONArray("result").getJSONObject(0);
        assertEquals("280000", offer.getString("rent"));
        assertEquals("1", offer.getString("kitchen"));
        assertEquals("Karibu na barabara", offer.getString("description"));
        assertEquals(dalaliId, offer.getString("user_id"));
        // The photo is served under gallery/<house_id>/<image_id>.JPG; a non-zero size shows the
        // upload reached the server.
        assertTrue(get("gallery/" + offer.getString("house_id") + "/" + offer.getString("image_id") + ".JPG") > 0);
        // On the house page the outgoing information holds the user id as an int, parsed from the
        // login cache's string.
        assertEquals(Integer.parseInt(dalaliId), reply.information.getUser_id());
    }

    @Test
    public void replyToPlotOrderCarriesTheDalalisOwnNameAndPhone() throws Exception {
        String orderId = plotOrder();
        logInDalali();
        RecyclerView plots = list(openHome(), FragmentOrderPlot.class);
        waitUntil(() -> rows(plots) == 1);
        ReplyPlotOrderPageActivity reply = open(ReplyPlotOrderPageActivity.class, plots);

        assertEquals("Jibu Order Na.KO1", reply.getSupportActionBar().getTitle().toString());
        View page = reply.findViewById(android.R.id.content);
        // The order's 400 square metres are shown after the Sqm prefix.
        assertEquals("Sqm 400", text(page, R.id.idSize));
        CheckBox hati = reply.findViewById(R.id.check_box_hati);
        assertTrue(hati.isChecked());
        // The plot order set hati to 1, so this box is ticked and locked, like water on the house
        // page.
        assertFalse(hati.isEnabled());
        ((EditText) reply.findViewById(R.id.idTxtEditPrice)).setText("4500000");
        ((EditText) reply.findViewById(R.id.idInputPlotNumber)).setText("12");
        reply.findViewById(R.id.idFabAddPhoto).performClick();
        takePhoto(reply, "Mpaka");
        reply.findViewById(R.id.idButton).performClick();
        // plot_id is filled only once the server has answered the plot reply.
        waitUntil(() -> reply.plot_id != null);

        JSONObject offer = post("get_all_client_kiwanja_responded_orders.php", "client_id", clientId,
                "kiwanja_order_id", orderId).getJSONArray("result").getJSONObject(0);
        assertEquals("4500000", offer.getString("price"));
        assertEquals("12", offer.getString("plot_number"));
        // The plot offer carries the phone number from the login cache, which is the dalali's and
        // not the client's.
        assertEquals(DALALI_PHONE, offer.getString("phone_number"));
        // Plot photos are served under kiwanja/gallery/<kiwanja_id>/<k_image_id>.JPG.
        assertTrue(get("kiwanja/gallery/" + offer.getString("kiwanja_id") + "/" + offer.getString("k_image_id") + ".JPG") > 0);
        // the reply pushed to the client names the dalali who sent it, not the client
        assertEquals("juma", reply.information.getUsername());
        assertEquals(DALALI_PHONE, reply.information.getPhonenumber());
        // Unlike the house page, the plot page keeps the user id as a string.
        assertEquals(dalaliId, reply.information.getUser_id());
    }

    @Test
    public void myOffersListAnOffersPageAndWithdrawingIt() throws Exception {
        String houseOrderId = houseOrder("3", "1");
        String plotOrderId = plotOrder();
        // Offers are posted straight to the server with an empty photo list "[]", so the offers
        // screens have data without going through the reply pages.
        post("add_house_order_response.php", "user_id", dalaliId, "house_order_id", houseOrderId, "street_id", "1",
                "rooms", "3", "rent", "250000", "house_type", "0", "water", "1", "encoded_image_string", "[]");
        post("add_kiwanja_order_response.php", "user_id", dalaliId, "kiwanja_order_id", plotOrderId, "street_id", "1",
                "square_meter", "400", "price", "4000000", "hati", "1", "encoded_image_string", "[]");
        logInDalali();
        FragmentActivity offers = openOffers();

        RecyclerView plots = list(offers, DalaliFragmentOfferPlot.class);
        waitUntil(() -> rows(plots) == 1);
        assertEquals("Order Na.KO1", text(row(plots, 0), R.id.idOrderNo));
        RecyclerView houses = list(offers, DalaliFragmentOfferHouse.class);
        waitUntil(() -> rows(houses) == 1);
        assertEquals("Order Na.HO1", text(row(houses, 0), R.id.idOrderNo));
        // idCount shows how many offers this dalali has made on the order: one here.
        assertEquals("1", text(row(houses, 0), R.id.idCount));
        DalaliSpecificOfferHouseActivity page = open(DalaliSpecificOfferHouseActivity.class, houses);
        assertEquals("Majibu:Order Na.HO1", page.getSupportActionBar().getTitle().toString());
        RecyclerView mine = page.findViewById(R.id.recyler_view);
        waitUntil(() -> rows(mine) == 1);
        // Only the end of the price text is checked: 250000, grouped as 250,000, whatever label
        // comes before it.
        assertTrue(text(row(mine, 0), R.id.idPrice).endsWith("250,000"));

        // Withdrawing an offer goes through a confirm dialog, and the delete is sent only from its
        // positive button.
        row(mine, 0).findViewById(R.id.idDeletePost).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(mine) == 0);
        // The offer must be gone from both the dalali's list and the client's list, not only from
        // the screen.
        assertEquals(0, post("get_dalali_responded_house_order.php", "user_id", dalaliId, "house_order_id", houseOrderId)
                .getJSONArray("result").length());
        assertEquals(0, post("get_all_client_house_responded_orders.php", "client_id", clientId, "house_order_id", houseOrderId)
                .getJSONArray("result").length());
    }

    @Test
    public void callsFromTheReplyPagesCountOnTheOrderAnswered() throws Exception {
        String houseOrderId = houseOrder("3", "1");
        String plotOrderId = plotOrder();
        logInDalali();
        // CALL_PHONE is granted up front, so confirming the call leads straight to an ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        FragmentActivity home = openHome();
        RecyclerView houses = list(home, FragmentOrderHouse.class);
        RecyclerView plots = list(home, FragmentOrderPlot.class);
        waitUntil(() -> rows(houses) == 1 && rows(plots) == 1);

        ReplyHouseOrderPageActivity houseReply = open(ReplyHouseOrderPageActivity.class, houses);
        ((EditText) houseReply.findViewById(R.id.idTxtEditPrice)).setText("280000");
        houseReply.findViewById(R.id.idButton).performClick();
        waitUntil(() -> houseReply.information.getHouse_id() > 0);
        callClient(houseReply);
        // no_of_calls is compared as a string; field gives null while the order row is missing,
        // which simply keeps the condition false.
        waitUntil(() -> "1".equals(field(orderRow("get_orders.php", houseOrderId, "house_order_id"), "no_of_calls")));
        // the offered house, whose id equals the order's here, keeps its own calls
        assertEquals("0", post("get_dalali_responded_house_order.php", "user_id", dalaliId, "house_order_id", houseOrderId)
                .getJSONArray("result").getJSONObject(0).getString("calls"));

        ReplyPlotOrderPageActivity plotReply = open(ReplyPlotOrderPageActivity.class, plots);
        ((EditText) plotReply.findViewById(R.id.idTxtEditPrice)).setText("4500000");
        plotReply.findViewById(R.id.idButton).performClick();
        waitUntil(() -> plotReply.plot_id != null);
        callClient(plotReply);
        // Plot calls are counted the same way, on the plot order found by kiwanja_order_id in
        // get_all_viwanja_orders.php.
        waitUntil(() -> "1".equals(field(orderRow("get_all_viwanja_orders.php", plotOrderId, "kiwanja_order_id"), "no_of_calls")));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void visitorWithoutUserIdIsSentToLogin() {
        // logInDalali is not called in this test, so no user id is cached; blank order objects are
        // enough for these intents.
        Intent house = new Intent(app, ReplyHouseOrderPageActivity.class).putExtra("object", new HouseInformation());
        Intent plot = new Intent(app, ReplyPlotOrderPageActivity.class).putExtra("object", new PlotInformation());
        for (Intent screen : new Intent[]{new Intent(app, MainOrderActivity.class), house, plot}) {
            // Only create() runs, so each screen must already be finishing and must have started
            // LoginActivity during creation.
            Activity a = Robolectric.buildActivity(classOf(screen), screen).create().get();
            // The short class name labels which screen failed.
            assertTrue(screen.getComponent().getShortClassName(), a.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void emptyInboxShowsTheNoticeInBothTabs() throws Exception {
        logInDalali();
        FragmentActivity home = openHome();
        for (Class<? extends Fragment> tab : Arrays.asList(FragmentOrderHouse.class, FragmentOrderPlot.class)) {
            // linear_token is the empty-list notice; with no orders on the server, both tabs must
            // show it and have no rows.
            View notice = fragment(home, tab).getView().findViewById(R.id.linear_token);
            waitUntil(() -> notice.getVisibility() == View.VISIBLE);
            assertEquals(0, rows(list(home, tab)));
        }
    }

    /** The ring of an order row fills over 30 days: an order 6 days old shows 20 of 100. */
    @Test
    public void ageRingFillsOverThirtyDays() throws Exception {
        // The extra 60 seconds keeps the age past six full days while the test runs; 6 of 30 days
        // gives 20 of 100.
        String sixDaysAgo = Long.toString(System.currentTimeMillis() / 1000 - 6 * 86400 - 60);
        HouseInformation house = new HouseInformation();
        house.setHouse_type("0");
        house.setTime_stamp(sixDaysAgo);
        PlotInformation plot = new PlotInformation();
        plot.setTime_stamp(sixDaysAgo);
        // The rows are inflated under AppTheme, as they would be inside an activity.
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        FrameLayout parent = new FrameLayout(themed);
        // No RecyclerView is involved: createViewHolder and bindViewHolder create and bind
        // position 0 directly.
        AdapterOrderHouseDalali houses = new AdapterOrderHouseDalali(themed, Collections.singletonList(house), "TZ");
        AdapterOrderPlotDalali plots = new AdapterOrderPlotDalali(themed, Collections.singletonList(plot), "TZ");
        RecyclerView.ViewHolder h = houses.createViewHolder(parent, 0);
        houses.bindViewHolder((AdapterOrderHouseDalali.OrderAdapterViewHolder) h, 0);
        RecyclerView.ViewHolder p = plots.createViewHolder(parent, 0);
        plots.bindViewHolder((AdapterOrderPlotDalali.OrderAdapterViewHolder) p, 0);
        // With a delta of 0, the ring value must be exactly 20.
        assertEquals(20f, ring(h.itemView), 0f);
        assertEquals(20f, ring(p.itemView), 0f);
    }

    @Test
    public void replyIsNotSentWithoutAPriceNorToAWithdrawnOrder() throws Exception {
        String orderId = houseOrder("3", "1");
        logInDalali();
        RecyclerView houses = list(openHome(), FragmentOrderHouse.class);
        waitUntil(() -> rows(houses) == 1);
        ReplyHouseOrderPageActivity reply = open(ReplyHouseOrderPageActivity.class, houses);

        // The first tap is made with the price field empty, so the reply is refused with the toast
        // checked next.
        reply.findViewById(R.id.idButton).performClick();
        assertEquals("Tafadhali weka bei ya Nyumba", ShadowToast.getTextOfLatestToast());
        // the client withdraws the order while the dalali writes the reply
        assertEquals("1", post("unpublish_house_order.php", "client_id", clientId, "house_order_id", orderId).getString("message"));
        ((EditText) reply.findViewById(R.id.idTxtEditPrice)).setText("280000");
        // With a price filled in the reply is sent, but the order has been withdrawn, so the
        // server refuses it and the page shows the try-later toast.
        reply.findViewById(R.id.idButton).performClick();
        waitUntil(() -> app.getString(R.string.try_leter).equals(ShadowToast.getTextOfLatestToast()));
        // house_id stays 0, and the server lists no house for this dalali.
        assertEquals(0, reply.information.getHouse_id());
        assertEquals(0, post("get_dalali_responded_houses.php", "user_id", dalaliId).getJSONArray("result").length());
    }

    @Test
    public void cameraEndsCanceledWithoutAPhoto() throws Exception {
        houseOrder("3", "1");
        logInDalali();
        RecyclerView houses = list(openHome(), FragmentOrderHouse.class);
        waitUntil(() -> rows(houses) == 1);
        ReplyHouseOrderPageActivity reply = open(ReplyHouseOrderPageActivity.class, houses);
        RecyclerView photos = reply.findViewById(R.id.idRecyclerViewHorizontalList);

        // camera permission refused
        reply.findViewById(R.id.idFabAddPhoto).performClick();
        // The add-photo tap starts the camera screen for result; the same intent is reused for
        // both attempts below.
        Intent toCamera = shadowOf(reply).getNextStartedActivityForResult().intent;
        OpenOneCameraActivity camera = Robolectric.buildActivity(OpenOneCameraActivity.class, toCamera).setup().get();
        // The permission denial is delivered by hand with request code 1, and the camera screen
        // must then end with RESULT_CANCELED.
        camera.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // The canceled result is handed back to the reply page, which must add no photo.
        shadowOf(reply).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // the host camera app returns without a picture: the empty file is dropped
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A fresh camera screen built with the permission already granted starts its capture
        // intent during setup.
        camera = Robolectric.buildActivity(OpenOneCameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        File photo = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // The file is created empty where the capture was asked to write, as a camera app might
        // leave it.
        assertTrue(photo.createNewFile());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // After the canceled capture, the camera screen has deleted that file.
        assertFalse(photo.exists());
        shadowOf(reply).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Neither path has added a photo to the reply page's list.
        assertEquals(0, photos.getAdapter().getItemCount());
    }

    @Test
    public void withdrawingOnePlotOfferKeepsTheOthers() throws Exception {
        String orderId = plotOrder();
        // Two offers from the same dalali on the same plot order.
        for (String price : new String[]{"4000000", "3500000"}) {
            post("add_kiwanja_order_response.php", "user_id", dalaliId, "kiwanja_order_id", orderId, "street_id", "1",
                    "square_meter", "400", "price", price, "hati", "1", "encoded_image_string", "[]");
        }
        logInDalali();
        FragmentActivity offers = openOffers();
        RecyclerView plots = list(offers, DalaliFragmentOfferPlot.class);
        // Both offers fall under one row for the order, and its idCount shows 2.
        waitUntil(() -> rows(plots) == 1);
        assertEquals("2", text(row(plots, 0), R.id.idCount));
        DalaliSpecificOfferPlotActivity page = open(DalaliSpecificOfferPlotActivity.class, plots);
        assertEquals("Majibu:Order Na.KO1", page.getSupportActionBar().getTitle().toString());
        RecyclerView mine = page.findViewById(R.id.recyler_view);
        waitUntil(() -> rows(mine) == 2);
        // Row 0 is the later offer, 3500000, shown as 3,500,000 after the fixed label.
        assertEquals("Bei ya Kiwanja TSh 3,500,000", text(row(mine, 0), R.id.idPrice));

        // Withdrawing row 0 removes only that offer; the 4000000 offer stays on screen and on the
        // client's side.
        row(mine, 0).findViewById(R.id.idDeletePost).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(mine) == 1);
        assertEquals("Bei ya Kiwanja TSh 4,000,000", text(row(mine, 0), R.id.idPrice));
        JSONArray left = post("get_all_client_kiwanja_responded_orders.php", "client_id", clientId, "kiwanja_order_id", orderId)
                .getJSONArray("result");
        assertEquals(1, left.length());
        assertEquals("4000000", left.getJSONObject(0).getString("price"));
    }

    @Test
    public void offerPageShowsTryLaterWhenTheServerCannotBeReached() throws Exception {
        logInDalali();
        // The order is built by hand, so the page is opened directly from an intent rather than
        // from a list.
        HouseInformation order = new HouseInformation();
        order.setHouse_order_id("1");
        order.setOrder_number("HO1");
        // Port 0 makes the socket bind any free port; the socket is closed when the try block
        // ends, so the port number set as http.proxyPort has nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        DalaliSpecificOfferHouseActivity page = Robolectric.buildActivity(DalaliSpecificOfferHouseActivity.class,
                new Intent(app, DalaliSpecificOfferHouseActivity.class).putExtra("object", order)).setup().get();
        TextView caption = page.findViewById(R.id.idCaption);
        // The caption switches to the try-later text once the request fails, and the spinner must
        // then be hidden.
        waitUntil(() -> caption.getText().toString().equals(app.getString(R.string.try_leter)));
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void offersOpenedWithoutANetworkShowTheirNoticeRatherThanASpinner() throws Exception {
        logInDalali();
        FragmentActivity home = openHome();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The networks are cut only after the home screen has loaded, so only the offers screen
        // opens offline.
        for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(home).clickMenuItem(R.id.action_my_offers);
        FragmentActivity offers = Robolectric.buildActivity(DalaliMainOfferActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (Class<? extends Fragment> tab : Arrays.asList(DalaliFragmentOfferHouse.class, DalaliFragmentOfferPlot.class)) {
            View page = fragment(offers, tab).getView();
            // These checks run right after setup with no waiting, so the offline path must hide
            // the spinner and show the notice straight away.
            assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.linear_token).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher's gate sends the logged-in dalali to his home, MainOrderActivity. */
    static FragmentActivity openHome() {
        // MainActivity is only created; the screen it starts is read from its shadow, checked, and
        // then built fully with setup().
        Activity start = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainOrderActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainOrderActivity.class, next).setup().get();
    }

    /** The dalali home's menu item "my offers". */
    private static FragmentActivity openOffers() {
        FragmentActivity home = openHome();
        // The menu item starts DalaliMainOfferActivity, which is then built from that very intent.
        shadowOf(home).clickMenuItem(R.id.action_my_offers);
        return Robolectric.buildActivity(DalaliMainOfferActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Returns the first fragment of the given class among the activity's current fragments; a
        // missing tab fails the test with the tab's name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f;
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent screen) {
        try {
            return (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** How full a row's age ring is drawn, in percent. */
    private static float ring(View row) throws Exception {
        // The progress bar's private field value is read by reflection from the row's
        // progress_circular view.
        Field value = CircularMusicProgressBar.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.getFloat(row.findViewById(R.id.progress_circular));
    }

    /** The row list of the activity's fragment of that class. */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        // The order tabs, the offer tabs and the offer pages all use the same recyler_view id, so
        // one lookup serves them all.
        return fragment(activity, tab).getView().findViewById(R.id.recyler_view);
    }

    private static int rows(RecyclerView list) {
        // In a test nothing attaches child views until a measure and layout pass runs, so this 480
        // by 2000 pass creates the rows; getChildCount counts only rows that fit in those 2000
        // pixels, and a list with no adapter counts as 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getAdapter() == null ? 0 : list.getChildCount();
    }

    private static View row(RecyclerView list, int position) {
        // This works only for positions already laid out; without a prior rows() call,
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the first row and opens the screen it starts, as the app does. */
    private <T extends Activity> T open(Class<T> screen, RecyclerView list) {
        // idLinear is the row's tappable area; the intent the tap starts is read back and checked
        // to name the expected screen before that screen is built.
        row(list, 0).findViewById(R.id.idLinear).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Plays the host's camera for OpenOneCameraActivity, which the caller has just started for
     * result: a real JPEG is written where the camera was asked to write, the caption screen gets
     * the caption, and the caller receives what OpenOneCameraActivity returns.
     */
    private void takePhoto(Activity caller, String caption) throws Exception {
        Intent toCamera = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(OpenOneCameraActivity.class.getName(), toCamera.getComponent().getClassName());
        // The permission is granted before setup, so the camera screen goes straight to its
        // capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OpenOneCameraActivity camera = Robolectric.buildActivity(OpenOneCameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A small 64 by 48 image with one pixel set is enough to write a real JPEG.
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 10, 0xFF8800);
        // The file is written in the camera screen's external pictures folder, named by the last
        // path segment of the URI the capture was asked to fill.
        assertTrue(ImageIO.write(picture, "jpg", new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment())));
        // RESULT_OK comes with no data, so the camera screen finds the photo through its file and
        // not through a result intent.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        // After a successful capture, the camera screen starts the caption screen for result.
        Intent toCaption = shadowOf(camera).getNextStartedActivityForResult().intent;
        PhotoVideoRedirectActivity captionScreen = Robolectric.buildActivity(PhotoVideoRedirectActivity.class, toCaption).setup().get();
        ((EditText) captionScreen.findViewById(R.id.description)).setText(caption);
        // imgCapture confirms the caption, and the caption screen ends with the result passed back
        // next.
        captionScreen.findViewById(R.id.imgCapture).performClick();
        shadowOf(camera).receiveResult(toCaption, shadowOf(captionScreen).getResultCode(), shadowOf(captionScreen).getResultIntent());
        // The camera screen finishes once the caption result is back, and its own result is then
        // delivered to the caller.
        assertTrue(camera.isFinishing());
        shadowOf(caller).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Taps "call the client" on the feedback bar of a sent reply and confirms; the dialer gets the client's number. */
    private static void callClient(Activity reply) {
        // The call button sits in a bar attached to the window's decor view, so it is looked up
        // there, and it appears only after the reply is sent.
        waitUntil(() -> reply.getWindow().getDecorView().findViewById(R.id.idImgCall) != null);
        reply.getWindow().getDecorView().findViewById(R.id.idImgCall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);   // the dialog hands the tap on through the main looper
        // The call is started for result as ACTION_CALL, with the client's phone preceded by "+".
        Intent dial = shadowOf(reply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+" + CLIENT_PHONE, dial.getDataString());
    }

    /** The order's row in a list the server gives (an object with "result" or a bare array). */
    private JSONObject orderRow(String php, String id, String idKey) {
        try {
            // postAny is called with no fields, since these list requests need only type=json.
            Object reply = postAny(php);
            // Some requests answer with a bare array and others wrap the array in "result"; both
            // are handled.
            JSONArray rows = reply instanceof JSONArray ? (JSONArray) reply : ((JSONObject) reply).getJSONArray("result");
            for (int i = 0; i < rows.length(); i++) {
                // Ids are compared as strings; if none matches the result is null, which field
                // passes on.
                if (rows.getJSONObject(i).getString(idKey).equals(id)) return rows.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            // Any I/O or JSON failure fails the test and keeps the cause.
            throw new AssertionError(e);
        }
    }

    private static String field(JSONObject row, String key) {
        // optString with a null default makes a missing key or a missing row give null instead of
        // an empty string.
        return row == null ? null : row.optString(key, null);
    }

    /** A client's house order to rent (rooms, water wanted or not), as the client's order screen posts it. */
    private String houseOrder(String rooms, String water) throws Exception {
        // House type 0, street 1, price 300000, and no electricity or kitchen are fixed; only
        // rooms and water vary. Returns the server's house_order_id.
        return post("add_house_order_details.php", "client_id", clientId, "phone_number", CLIENT_PHONE, "house_type", "0",
                "street_id", "1", "rooms", rooms, "water", water, "electricity", "0", "kitchen", "0",
                "house_order_price", "300000", "token", "tok-client").getString("house_order_id");
    }

    private String plotOrder() throws Exception {
        // A 400 square metre plot with hati 1, priced at 5000000; returns the server's
        // kiwanja_order_id.
        return post("add_kiwanja_order.php", "client_id", clientId, "phone_number", CLIENT_PHONE, "street_id", "1",
                "kimepimwa", "0", "square_meter", "400", "hati", "1", "kiwanja_order_price", "5000000",
                "token", "tok-client").getString("kiwanja_order_id");
    }

    /** A phone verified by its SMS code: the client id the server gives it. */
    private String clientOf(String phone) throws Exception {
        // request_code.php makes the server issue a code, and server.lastCode reads it back for
        // the verify call.
        post("request_code.php", "phone_number", phone);
        return post("verifie_code_number.php", "phone_number", phone, "code", server.lastCode(phone)).getString("client_id");
    }

    private JSONObject post(String php, String... fields) throws Exception {
        // Only for requests that answer with a JSON object; a bare array would fail the cast.
        return (JSONObject) postAny(php, fields);
    }

    private Object postAny(String php, String... fields) throws Exception {
        // Every request sends type=json first; the fields come as name, value pairs, so an odd
        // count throws ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder().add("type", "json");
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        // Try-with-resources closes the response; JSONTokener returns the first JSON value in the
        // body, whether object or array.
        try (Response r = http.newCall(new Request.Builder().url(API + php).post(form.build()).build()).execute()) {
            return new JSONTokener(r.body().string()).nextValue();
        }
    }

    /** The size of a file the server serves, 0 when it has none. */
    private long get(String path) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(API + path).build()).execute()) {
            // A response that is not 2xx counts as no file and gives 0; otherwise the body's byte
            // length is returned.
            return r.isSuccessful() ? r.body().bytes().length : 0;
        }
    }
}
