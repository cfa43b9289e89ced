/*
 * Runs the client's order screens under Robolectric against the HTTP API at API, seeding it with
 * form posts the way dalalis and the app would. Before each test, client() verifies a phone
 * through the API and writes the client_id and phone into CacheUserProfile, so every screen the
 * tests build acts as that client, starting from the first street the API lists for region 2.
 * Tests move between screens by clicking a view, taking the intent that screen started and
 * building the next activity from it with launch(), which checks the target class first. Results
 * are checked on screen and by reading back the client's orders, ratings and the logged FCM push.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A client orders houses and plots, reads the dalalis' replies, contacts and rates a dalali. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pages blur the photos they load pixel by pixel
public class ClientOrdersTest extends ServerTestBase {
    /**
     * Base address for post(); each call appends a file name to it.
     */
    private static final String API = "http://dalali-api.example/dapp/api/";
    /**
     * A small JPEG encoded once per class and placed inside JSON arrays as encoded_image_string.
     */
    private static final String PHOTO = jpeg();

    /**
     * Set afresh by client() before each test.
     */
    private String clientId;
    private String streetId;
    private String streetName;

    /** A client as ValidatePhonenumberActivity leaves one (client_id and phone cached), in the first street of Dar es Salaam. */
    @Before
    public void client() {
        // Takes the first street of the region_id 2 rent list; streetRow later requires the home
        // to list that same street first.
        JsonObject street = post("get_all_street_by_region_house_for_rent.php", "region_id", "2")
                .getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
        streetId = street.get("street_id").getAsString();
        streetName = street.get("street_name").getAsString();
        String phone = "255712000001";
        // Requests a code and then verifies it with the code the server last issued, exactly as
        // the phone check would.
        post("request_code.php", "phone_number", phone);
        clientId = post("verifie_code_number.php", "phone_number", phone, "code", server.lastCode(phone))
                .getAsJsonObject().get("client_id").getAsString();
        // Built on the application context, so activities built later read the same cached client.
        CacheUserProfile cache = new CacheUserProfile(RuntimeEnvironment.getApplication());
        cache.setClient_id(clientId);
        cache.setPhonenumber(phone);
    }

    @Test
    public void clientOrdersAHouseInAStreetAndTheDalalisArePushed() {
        // The dalali is registered in the test street with token dalali-token, the value the push
        // check expects.
        String dalali = dalali("255713000002");
        house(dalali);
        AddHouseOrderActivity form = launch(AddHouseOrderActivity.class, streetRow(main()));
        RecyclerView suggestions = form.findViewById(R.id.idRecyclerViewHorizontalList);
        // house() posted one matching house, so exactly one suggestion appears.
        waitUntil(() -> suggestions.getAdapter().getItemCount() == 1);
        // The rent 150000 is shown formatted as Tsh 150,000.
        assertEquals("Tsh 150,000", text(row(suggestions, 0), R.id.idProductPrice));

        // Submitting with no service ticked opens a prompt dialog instead of placing an order.
        form.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Collects every TextView text in the dialog, since the prompt's view id is not used.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(form.getString(R.string.prompt_house_service_selection)));
        // The refused submit must have stored nothing.
        assertEquals(0, myHouseOrders().size());

        form.findViewById(R.id.check_box_water).performClick();
        form.findViewById(R.id.check_box_kichten).performClick();
        // Two taps on add lead to a stored order of 3 rooms, as asserted below.
        form.findViewById(R.id.button_add).performClick();
        form.findViewById(R.id.button_add).performClick();
        ((EditText) form.findViewById(R.id.idTxtEditPrice)).setText("200000");
        form.findViewById(R.id.button_submit).performClick();
        // idOrderNumber is present in the form only after the order has been saved.
        waitUntil(() -> form.findViewById(R.id.idOrderNumber) != null);
        JsonObject order = myHouseOrders().get(0).getAsJsonObject();
        // The shown number is the stored order_number behind the prefix Order Na:.
        assertEquals("Order Na:" + order.get("order_number").getAsString(), text(form.getWindow().getDecorView(), R.id.idOrderNumber));
        assertEquals(streetId, order.get("street_id").getAsString());
        assertEquals("3", order.get("rooms").getAsString());
        assertEquals("1", order.get("water").getAsString());
        assertEquals("1", order.get("kitchen").getAsString());
        assertEquals("0", order.get("parking").getAsString());
        assertEquals("200000", order.get("house_order_price").getAsString());
        // The push body is read from the log, where it is written before it is sent.
        JsonObject push = push();
        // The push goes to the registered dalali's token.
        assertEquals("[\"dalali-token\"]", push.get("registration_ids").toString());
        assertEquals("ReplyHouseOrderPageActivity", push.getAsJsonObject("data").get("activity_type").getAsString());
    }

    @Test
    public void clientOrdersAPlotAndThePushCarriesTheTitleDeedWanted() {
        String dalali = dalali("255713000002");
        plot(dalali);
        MainActivity main = main();
        RecyclerView services = main.findViewById(R.id.idRecyclerViewHorizontalList);
        // Choosing the third service chip before opening the row makes the row lead to the plot
        // form.
        row(services, 2).findViewById(R.id.radio_service).performClick();
        AddPlotOrderActivity form = launch(AddPlotOrderActivity.class, streetRow(main));
        assertEquals("Kiwanja", form.getSupportActionBar().getTitle());
        RecyclerView suggestions = form.findViewById(R.id.idRecyclerViewHorizontalList);
        waitUntil(() -> suggestions.getAdapter().getItemCount() == 1);
        // The plot price 9000000 is shown formatted as Tsh 9,000,000.
        assertEquals("Tsh 9,000,000", text(row(suggestions, 0), R.id.idProductPrice));
        SuggestedPlotPageActivity page = launch(SuggestedPlotPageActivity.class, click(form, row(suggestions, 0).findViewById(R.id.line1)));
        // Plot sizes show as Sqm followed by the square metres, here 400.
        assertEquals("Sqm 400", text(page.getWindow().getDecorView(), R.id.idSize));
        // The photo preview is expected to open a popup with the post's two photos.
        launch(PreviewPlotPhotoActivity.class, click(page, page.findViewById(R.id.idProductImage)));
        assertPhotos(2);

        // Ticks the title-deed box, so hati is stored as 1 and kimepimwa stays 0.
        form.findViewById(R.id.check_box_hati).performClick();
        ((EditText) form.findViewById(R.id.input_squre_meter)).setText("600");
        form.findViewById(R.id.idBtnSubmit).performClick();
        waitUntil(() -> form.findViewById(R.id.idOrderNumber) != null);
        JsonObject order = myPlotOrders().get(0).getAsJsonObject();
        assertEquals(streetId, order.get("street_id").getAsString());
        assertEquals("600", order.get("square_meter").getAsString());
        assertEquals("1", order.get("hati").getAsString());
        assertEquals("0", order.get("kimepimwa").getAsString());
        // data.object is itself a JSON string, so it is parsed a second time; plot_hati mirrors
        // hati and plot_measured mirrors kimepimwa.
        JsonObject object = JsonParser.parseString(push().getAsJsonObject("data").get("object").getAsString()).getAsJsonObject();
        assertEquals("1", object.get("plot_hati").getAsString());
        assertEquals("0", object.get("plot_measured").getAsString());
    }

    @Test
    public void plotOrderNeedsASizeAndSmallPlotsCountAsTwentySquareMeters() {
        MainActivity main = main();
        row((RecyclerView) main.findViewById(R.id.idRecyclerViewHorizontalList), 2).findViewById(R.id.radio_service).performClick();
        AddPlotOrderActivity form = launch(AddPlotOrderActivity.class, streetRow(main));
        form.findViewById(R.id.idBtnSubmit).performClick();
        // An empty size is refused with the prompt_square_meter toast.
        assertEquals(form.getString(R.string.prompt_square_meter), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.input_squre_meter)).setText("0");
        form.findViewById(R.id.idBtnSubmit).performClick();
        // The condition is already true, so this call adds only what waitUntil does before its
        // first check.
        waitUntil(() -> true);
        // A size of 0 must store no order.
        assertEquals(0, myPlotOrders().size());

        ((EditText) form.findViewById(R.id.input_squre_meter)).setText("10");
        form.findViewById(R.id.idBtnSubmit).performClick();
        waitUntil(() -> myPlotOrders().size() == 1);
        // A size of 10 is stored as 20, so a small plot counts as twenty square metres.
        assertEquals("20", myPlotOrders().get(0).getAsJsonObject().get("square_meter").getAsString());
    }

    @Test
    public void clientOpensASuggestedHouseItsPhotosAndCallsAndRatesTheDalali() {
        String dalali = dalali("255713000002");
        house(dalali);
        AddHouseOrderActivity form = launch(AddHouseOrderActivity.class, streetRow(main()));
        RecyclerView suggestions = form.findViewById(R.id.idRecyclerViewHorizontalList);
        waitUntil(() -> suggestions.getAdapter().getItemCount() == 1);
        SuggestedPageActivity page = launch(SuggestedPageActivity.class, click(form, row(suggestions, 0).findViewById(R.id.line1)));
        // The page shows the posted house: 2 rooms, its description and the water box ticked.
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.idRooms));
        assertEquals("Karibu na shule", text(page.getWindow().getDecorView(), R.id.idDescription));
        assertTrue(((CheckBox) page.findViewById(R.id.check_box_water)).isChecked());

        launch(PreviewHousePhotoActivity.class, click(page, page.findViewById(R.id.idProductImage)));
        assertPhotos(2);

        ContactActivity contact = launch(ContactActivity.class, click(page, page.findViewById(R.id.idButton)));
        View screen = contact.getWindow().getDecorView();
        // The dalali registered as juma is shown as Juma, with his number prefixed by +.
        assertEquals("Juma", text(screen, R.id.idUsername));
        assertEquals("+255713000002", text(screen, R.id.idPhoneNumber));
        callAndRate(contact, 4);
        // One rating of 4 makes the server's average 4.00.
        assertEquals("4.00", post("get_user_rate.php", "user_id", dalali).getAsJsonObject()
                .getAsJsonObject("result").get("user_rating").getAsString());
        // The call count on the most recent house rises to 1 asynchronously, hence the wait.
        waitUntil(() -> "1".equals(post("get_recent_houses.php").getAsJsonObject().getAsJsonArray("result")
                .get(0).getAsJsonObject().get("no_of_calls").getAsString()));
    }

    @Test
    public void clientRatesTheDalaliOfASuggestedPlot() {
        String dalali = dalali("255713000002");
        plot(dalali);
        MainActivity main = main();
        row((RecyclerView) main.findViewById(R.id.idRecyclerViewHorizontalList), 2).findViewById(R.id.radio_service).performClick();
        AddPlotOrderActivity form = launch(AddPlotOrderActivity.class, streetRow(main));
        RecyclerView suggestions = form.findViewById(R.id.idRecyclerViewHorizontalList);
        waitUntil(() -> suggestions.getAdapter().getItemCount() == 1);
        SuggestedPlotPageActivity page = launch(SuggestedPlotPageActivity.class, click(form, row(suggestions, 0).findViewById(R.id.line1)));
        callAndRate(launch(ContactActivity.class, click(page, page.findViewById(R.id.idButton))), 3);
        // One rating of 3 makes the server's average 3.00.
        assertEquals("3.00", post("get_user_rate.php", "user_id", dalali).getAsJsonObject()
                .getAsJsonObject("result").get("user_rating").getAsString());
    }

    @Test
    public void myOrdersListTheClientsHouseAndPlotOrdersWithTheirRepliesAndRemoveThem() {
        String dalali = dalali("255713000002");
        String houseOrder = houseOrder();
        plotOrder();
        // Only the house order gets a reply, so the house row counts 1 and the plot row 0.
        post("add_house_order_response.php", "user_id", dalali, "house_order_id", houseOrder, "street_id", streetId,
                "rooms", "3", "rent", "180000", "house_type", "0", "description", "Nil");
        MainActivity main = main();
        MyMainOrderActivity orders = launch(MyMainOrderActivity.class, click(main, main.findViewById(R.id.idNotification)));
        RecyclerView houses = list(orders, MyFragmentOrderHouse.class);
        RecyclerView plots = list(orders, MyFragmentOrderPlot.class);
        waitUntil(() -> houses.getAdapter().getItemCount() == 1 && plots.getAdapter().getItemCount() == 1);
        assertEquals("1", text(row(houses, 0), R.id.idCount));
        assertEquals("0", text(row(plots, 0), R.id.idCount));

        // Each delete asks for confirmation; both are accepted.
        row(houses, 0).findViewById(R.id.idDeleteOrder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(plots, 0).findViewById(R.id.idDeleteOrder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both lists empty on screen, and the server then lists no orders for the client.
        waitUntil(() -> houses.getAdapter().getItemCount() == 0 && plots.getAdapter().getItemCount() == 0);
        assertEquals(0, myHouseOrders().size());
        assertEquals(0, myPlotOrders().size());
    }

    @Test
    public void clientReadsTheRepliesToAnOrderAndOpensAReplysPage() {
        String dalali = dalali("255713000002");
        String houseOrder = houseOrder();
        String plotOrder = plotOrder();
        post("add_house_order_response.php", "user_id", dalali, "house_order_id", houseOrder, "street_id", streetId,
                "rooms", "3", "rent", "180000", "house_type", "0", "description", "Nil", "encoded_image_string", "[\"" + PHOTO + "\"]");
        post("add_kiwanja_order_response.php", "user_id", dalali, "kiwanja_order_id", plotOrder, "street_id", streetId,
                "square_meter", "600", "price", "7000000", "hati", "1", "kimepimwa", "1", "encoded_image_string", "[\"" + PHOTO + "\"]");
        MainActivity main = main();
        MyMainOrderActivity orders = launch(MyMainOrderActivity.class, click(main, main.findViewById(R.id.idNotification)));
        RecyclerView houses = list(orders, MyFragmentOrderHouse.class);
        RecyclerView plots = list(orders, MyFragmentOrderPlot.class);
        waitUntil(() -> houses.getAdapter().getItemCount() == 1 && plots.getAdapter().getItemCount() == 1);

        MySpecificOrdersHouseReplyActivity houseReplies = launch(MySpecificOrdersHouseReplyActivity.class,
                click(orders, row(houses, 0).findViewById(R.id.idLinear)));
        // The reply screen's title joins the prefix HO with the house order id; plot orders use
        // KO.
        assertEquals("Majibu:Order Na.HO" + houseOrder, ((Toolbar) houseReplies.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView replies = houseReplies.findViewById(R.id.recyler_view);
        waitUntil(() -> replies.getAdapter().getItemCount() == 1);
        assertEquals("+255713000002", text(row(replies, 0), R.id.idPhoneNumber));
        SuggestedPageActivity house = launch(SuggestedPageActivity.class, click(houseReplies, row(replies, 0).findViewById(R.id.idLinear)));
        assertEquals("3", text(house.getWindow().getDecorView(), R.id.idRooms));

        MySpecificOrdersPlotReplyActivity plotReplies = launch(MySpecificOrdersPlotReplyActivity.class,
                click(orders, row(plots, 0).findViewById(R.id.idLinear)));
        assertEquals("Majibu:Order Na.KO" + plotOrder, ((Toolbar) plotReplies.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView plotList = plotReplies.findViewById(R.id.recyler_view);
        waitUntil(() -> plotList.getAdapter().getItemCount() == 1);
        SuggestedPlotPageActivity plot = launch(SuggestedPlotPageActivity.class, click(plotReplies, row(plotList, 0).findViewById(R.id.idLinear)));
        assertEquals("Sqm 600", text(plot.getWindow().getDecorView(), R.id.idSize));
        // The contact intent carries the dalali's id and his number without the + prefix.
        Intent contact = click(plot, plot.findViewById(R.id.idButton));
        assertEquals(dalali, contact.getStringExtra("user_id"));
        assertEquals("255713000002", contact.getStringExtra("phone_number"));
    }

    @Test
    public void replyListsSayTryLaterWhenTheServerCannotBeReached() throws Exception {
        // Order objects built locally with only an id and a number, enough for the reply screens
        // to start.
        HouseInformation houseOrder = new HouseInformation();
        houseOrder.setHouse_order_id("1");
        houseOrder.setOrder_number("HO1");
        PlotInformation plotOrder = new PlotInformation();
        plotOrder.setOrder_id("1");
        plotOrder.setOrder_number("KO1");
        // Port 0 lets the system pick a free port, and the socket is closed when the try block
        // ends, so nothing listens there.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Points http.proxyPort at that closed port, so requests routed through the HTTP proxy
            // find no listener.
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        Activity house = launch(MySpecificOrdersHouseReplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySpecificOrdersHouseReplyActivity.class).putExtra("object", houseOrder));
        Activity plot = launch(MySpecificOrdersPlotReplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySpecificOrdersPlotReplyActivity.class).putExtra("object", plotOrder));
        for (Activity screen : new Activity[]{house, plot}) {
            // Each screen must show the linear_token layout, hide its progress bar and give the
            // try_leter caption.
            waitUntil(() -> screen.findViewById(R.id.linear_token).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
            assertEquals(screen.getString(R.string.try_leter), text(screen.getWindow().getDecorView(), R.id.idCaption));
        }
    }

    @Test
    public void orderingFromTheStreetListsReachesTheFormsWithTheStreet() {
        main();
        // main() loads the streets; the list screens are built only once the local DatabaseAddress
        // holds an id above 0 for the test street, and any exception while reading counts as not
        // yet.
        waitUntil(() -> {
            try {
                DatabaseAddress db = new DatabaseAddress(RuntimeEnvironment.getApplication()).open();
                int id = db.getStreetID(streetName);
                db.close();
                return id > 0;
            } catch (Exception notYet) {
                return false;
            }
        });
        // Shared extras; each screen gets a copy through new Intent(lists) so setClass does not
        // change the other.
        Intent lists = new Intent().putExtra("street", streetName).putExtra("region", "Dar es Salaam");
        ListOfHousesActivity houses = launch(ListOfHousesActivity.class, new Intent(lists).setClass(RuntimeEnvironment.getApplication(), ListOfHousesActivity.class));
        AddHouseOrderActivity houseForm = launch(AddHouseOrderActivity.class, click(houses, houses.findViewById(R.id.text_view_order)));
        assertEquals("Nyumba ya Kupanga", houseForm.getSupportActionBar().getTitle());
        houseForm.findViewById(R.id.check_box_water).performClick();
        // Only water is ticked here, which is enough for the form to submit.
        houseForm.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> myHouseOrders().size() == 1);
        // The stored order must carry the id of the street named in the extras.
        assertEquals(streetId, myHouseOrders().get(0).getAsJsonObject().get("street_id").getAsString());

        ListOfPlotsActivity plots = launch(ListOfPlotsActivity.class, new Intent(lists).setClass(RuntimeEnvironment.getApplication(), ListOfPlotsActivity.class));
        AddPlotOrderActivity plotForm = launch(AddPlotOrderActivity.class, click(plots, plots.findViewById(R.id.text_view_order)));
        ((EditText) plotForm.findViewById(R.id.input_squre_meter)).setText("300");
        plotForm.findViewById(R.id.idBtnSubmit).performClick();
        waitUntil(() -> myPlotOrders().size() == 1);
        assertEquals(streetId, myPlotOrders().get(0).getAsJsonObject().get("street_id").getAsString());
    }

    // ------------------------------------------------------------------ the app's screens

    /** The client home with its street list loaded. */
    private MainActivity main() {
        // Built without an intent, so it relies on the client that client() cached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView streets = main.findViewById(R.id.recyler_view);
        waitUntil(() -> streets.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The order form the client home opens for the test's street (with the service chosen on it). */
    private Intent streetRow(MainActivity main) {
        RecyclerView streets = main.findViewById(R.id.recyler_view);
        waitUntil(() -> streets.getAdapter().getItemCount() > 0);
        // The test street must be the first row, or the order would go to another street.
        assertEquals(streetName, text(row(streets, 0), R.id.text_view_street));
        return click(main, row(streets, 0).findViewById(R.id.line1));
    }

    /** Calls the dalali from his contact page and, back from the dialer, rates him; his new average shows. */
    private static void callAndRate(ContactActivity contact, int stars) {
        View screen = contact.getWindow().getDecorView();
        // Before any rating, the average shows 0.0.
        waitUntil(() -> "0.0".equals(text(screen, R.id.idRateAverage)));
        // CALL_PHONE is granted before the tap, so the call button reaches the dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.idButtonCall).performClick();
        // The call is started for a result, and the dialer's result triggers the rating.
        Intent call = shadowOf(contact).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+255713000002", call.getDataString());
        // Returning RESULT_OK stands for coming back from the dialer, which makes the contact page
        // open its rating dialog.
        shadowOf(contact).receiveResult(call, Activity.RESULT_OK, null);
        waitUntil(() -> contact.getSupportFragmentManager().findFragmentByTag("AppRatingDialog") != null);
        Dialog rating = ((DialogFragment) contact.getSupportFragmentManager().findFragmentByTag("AppRatingDialog")).getDialog();
        // The first RatingBar and EditText found depth-first in the dialog are used.
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        find(rating.getWindow().getDecorView(), EditText.class).setText("Mwaminifu");
        ((AlertDialog) rating).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Expects the average as stars followed by .0, e.g. 4 gives 4.0; this holds while his only
        // rating is this one.
        waitUntil(() -> (stars + ".0").equals(text(screen, R.id.idRateAverage)));
    }

    /** The photo popup pages through the post's photos, one dot each. */
    private static void assertPhotos(int count) {
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewPager pager = popup.findViewById(R.id.pager);
        // The pager's page count must reach count, and the dots indicator must hold one child per
        // photo.
        waitUntil(() -> pager.getAdapter().getCount() == count);
        assertEquals(count, ((ViewGroup) popup.findViewById(R.id.dots_indicator)).getChildCount());
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // Checks the intent targets the expected class before setup() runs the activity through
        // create, start and resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view and returns the Activity it started. */
    private static Intent click(Activity from, View view) {
        view.performClick();
        // The condition is already true, so this call adds only what waitUntil does before its
        // first check.
        waitUntil(() -> true);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when the click started no activity.
        assertNotNull(next);
        return next;
    }

    private static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first fragment of the tab's class supplies its list; if none is attached an
            // AssertionError names the class.
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recyler_view);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows; a
        // position outside that area has no holder and .itemView throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView under root, depth-first in child order.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the first view of type depth-first, root included, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The body of the FCM push the order form sent (it is logged before it goes to the FCM host). */
    private static JsonObject push() {
        // Waits until a log entry tagged Parameter exists.
        waitUntil(() -> pushLog() != null);
        return JsonParser.parseString(pushLog()).getAsJsonObject();
    }

    private static String pushLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Parameter");
        // The latest entry wins, so an earlier push in the same test is ignored.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    // ------------------------------------------------------------------ the server stand-in

    static String jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writes a new 8 by 8 RGB image as JPEG; any failure becomes an AssertionError.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Standard Base64 with no line breaks, so the string fits inside a JSON array.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private JsonElement post(String php, String... fields) {
        // type=json goes first, then fields are read as name and value pairs.
        FormBody.Builder form = new FormBody.Builder().add("type", "json");
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(API + php).post(form.build()).build();
        // The response is closed by try-with-resources, and any failure becomes an AssertionError,
        // so the tests need no throws clauses.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String dalali(String phone) {
        // Registers a dalali with the push token dalali-token and returns post_info.user_id.
        return post("add_user.php", "phone_number", phone, "fname", "juma", "lname", "ali", "street_id", streetId,
                "token", "dalali-token").getAsJsonObject().getAsJsonObject("post_info").get("user_id").getAsString();
    }

    private void house(String dalali) {
        // Rent 150000 with water and two photos, values the suggestion, page and photo checks rely
        // on.
        post("add_house_detail.php", "user_id", dalali, "street_id", streetId, "rooms", "2", "rent", "150000",
                "house_type", "0", "water", "1", "description", "Karibu na shule",
                "encoded_image_string", "[\"" + PHOTO + "\",\"" + PHOTO + "\"]");
    }

    private void plot(String dalali) {
        // 400 square metres at 9000000 with a title deed and two photos.
        post("add_kiwanja.php", "user_id", dalali, "street_id", streetId, "square_meter", "400", "price", "9000000",
                "hati", "1", "encoded_image_string", "[\"" + PHOTO + "\",\"" + PHOTO + "\"]");
    }

    private String houseOrder() {
        // A three-room rent order with water and price Nil; returns its house_order_id.
        return post("add_house_order_details.php", "client_id", clientId, "street_id", streetId, "house_type", "0",
                "rooms", "3", "water", "1", "house_order_price", "Nil").getAsJsonObject().get("house_order_id").getAsString();
    }

    private String plotOrder() {
        // A 600 square metre order with a title deed and price Nil; returns its kiwanja_order_id.
        return post("add_kiwanja_order.php", "client_id", clientId, "street_id", streetId, "square_meter", "600",
                "hati", "1", "kiwanja_order_price", "Nil").getAsJsonObject().get("kiwanja_order_id").getAsString();
    }

    private JsonArray myHouseOrders() {
        // The client's house orders as the server currently stores them.
        return post("get_all_client_house_orders.php", "client_id", clientId).getAsJsonObject().getAsJsonArray("result");
    }

    private JsonArray myPlotOrders() {
        // The client's plot orders as the server currently stores them.
        return post("get_all_client_kiwanja_orders.php", "client_id", clientId).getAsJsonObject().getAsJsonArray("result");
    }
}
