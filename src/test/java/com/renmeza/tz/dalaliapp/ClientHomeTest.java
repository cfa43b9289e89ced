/*
 * Runs a visitor's path into the client home under Robolectric, talking to the ApiServer that
 * ServerTestBase supplies as server. The helpers chain in the order a new visitor moves: start()
 * follows the launcher to StartActivity, verify() enters PHONE and the code the server last issued
 * for it, and clientHome() builds the MainActivity that verification starts and waits until its
 * street rows appear. Other helpers read rows off the on-screen RecyclerView, tap dialog buttons,
 * and post forms straight to the server to seed dalali data or read back what it stored. Every
 * test builds its home through clientHome(), so start, verify and home always run in that order.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import br.com.mauker.materialsearchview.MaterialSearchView;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.ApiServer;

/** The client's home from the app's start, its drawer and the join-as-dalali profile. */
public class ClientHomeTest extends ServerTestBase {
    /**
     * The number the visitor verifies; the profile screen is expected to show it as +255712345678
     * and the server to know it as 255712345678.
     */
    static final String PHONE = "0712345678";

    // ------------------------------------------------------------ from the start

    /** The launcher sends a visitor to StartActivity, which caches the streets and districts. */
    static StartActivity start() {
        // Only create() runs here, because the launcher is expected to finish at once and hand off
        // through the intent it starts.
        MainActivity gate = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(gate.isFinishing());
        // The start screen is built from the intent the launcher started, so it receives whatever
        // extras the launcher put there.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // The start screen must finish loading before a client option is tapped, since the later
        // steps rely on what it fetched.
        waitUntil(() -> start.response == 1);
        return start;
    }

    /** Verifies the phone on ValidatePhonenumberActivity and returns the screen it starts. */
    static Intent verify(ApiServer server, Intent validate) {
        // validate is the intent StartActivity started for the client option.
        ValidatePhonenumberActivity v = Robolectric.buildActivity(ValidatePhonenumberActivity.class, validate).setup().get();
        ((EditText) v.findViewById(R.id.edit_text_validate_phone)).setText(PHONE);
        v.findViewById(R.id.button_request_code).performClick();
        // The code layout becomes visible only after the server answers the request, so the code
        // must not be typed before this wait.
        waitUntil(() -> v.findViewById(R.id.layout_validate_code).getVisibility() == View.VISIBLE);
        ((EditText) v.findViewById(R.id.edit_text_validate_code)).setText(server.lastCode(PHONE));
        v.findViewById(R.id.button_verify_code).performClick();
        // peek leaves the intent in place, so the get below can still consume it.
        waitUntil(() -> shadowOf(v).peekNextStartedActivity() != null);
        return shadowOf(v).getNextStartedActivity();
    }

    /** A visitor's first run: the start screen, the phone check, then the client home with its streets. */
    MainActivity clientHome() {
        // Uses the server field inherited from ServerTestBase.
        return clientHome(server);
    }

    static MainActivity clientHome(ApiServer server) {
        StartActivity start = start();
        // Choosing the client option is what leads to the phone check and then to the client home.
        start.findViewById(R.id.text_view_client_option).performClick();
        Intent home = verify(server, shadowOf(start).getNextStartedActivity());
        // A verified client must land on MainActivity; any other target fails here before the home
        // is built.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // streets() returns an empty map while the list is hidden or has no rows, so this waits
        // for the first loaded row.
        waitUntil(() -> !streets(main).isEmpty());
        return main;
    }

    /** The rows the street list shows: street -> count. */
    static Map<String, String> streets(Activity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyler_view);
        Map<String, String> rows = new LinkedHashMap<>();
        // A hidden list counts as no rows, which the callers' waits read as not loaded yet.
        if (list.getVisibility() != View.VISIBLE) return rows;
        // Only rows currently attached as children are read, so streets scrolled off screen are
        // absent; the LinkedHashMap keeps them in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // If two rows share a street name, the later row's count overwrites the earlier one.
            rows.put(((TextView) row.findViewById(R.id.text_view_street)).getText().toString(),
                    ((TextView) row.findViewById(R.id.text_view_count)).getText().toString());
        }
        return rows;
    }

    /**
     * Matches the street text exactly and case-sensitively among the attached rows only; a street
     * not on screen fails with an AssertionError naming it.
     */
    static View row(Activity home, String street) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_view_street)).getText().toString().equals(street)) return row;
        }
        throw new AssertionError("no row " + street);
    }

    /**
     * position is the child index in the horizontal service list; the tests treat 0 as rent
     * houses, 1 as houses to buy and 2 as plots.
     */
    static CompoundButton serviceChip(Activity home, int position) {
        RecyclerView chips = (RecyclerView) home.findViewById(R.id.idRecyclerViewHorizontalList);
        return (CompoundButton) chips.getChildAt(position).findViewById(R.id.radio_service);
    }

    /** Taps a button of the latest (support) AlertDialog. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The condition is already true, so this call adds only what waitUntil does before its
        // first check.
        waitUntil(() -> true);
    }

    /**
     * Consumes the next started intent, so consecutive checks each see only the screen the latest
     * action opened; null means nothing was started.
     */
    static String nextClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A request straight to the server stand-in (what other users do meanwhile, or a look at what it stored). */
    static JSONObject post(String php, String... keyValues) throws Exception {
        // type=json goes first on every request; keyValues is then read as name and value pairs,
        // and an odd count throws ArrayIndexOutOfBoundsException on the last name.
        FormBody.Builder form = new FormBody.Builder().add("type", "json");
        for (int k = 0; k < keyValues.length; k += 2) form.add(keyValues[k], keyValues[k + 1]);
        // The address is the app's login address with its file name swapped, e.g. one ending in
        // login.php becomes one ending in get_all_streets.php, so the test reaches the same server
        // the app uses.
        String body = new OkHttpClient().newCall(new Request.Builder().url(Urls.DEFAULT_LOGIN_POST_URL.replace("login.php", php)).post(form.build()).build())
                .execute().body().string();
        return new JSONObject(body);
    }

    /** The stand-in's row of the street, or null. */
    static JSONObject street(String name) throws Exception {
        // A linear scan of the whole street list on each call.
        JSONArray rows = post("get_all_streets.php").getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("street_name").equals(name)) return rows.getJSONObject(i);
        }
        // With no street of that name the result is null, and streetId then fails with a
        // NullPointerException.
        return null;
    }

    static String streetId(String name) throws Exception {
        return street(name).getString("street_id");
    }

    static String districtId(String name) throws Exception {
        // Same scan over the district list; null means no district has that exact name.
        JSONArray rows = post("get_all_districts.php").getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("district_name").equals(name)) return rows.getJSONObject(i).getString("district_id");
        }
        return null;
    }

    /** Picks the district in the add-street dialog and taps "add". */
    static void addInDistrict(String district) {
        // The add-street dialog opened by the add row is expected to be the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_district);
        // Every matching item is selected, so a repeated name leaves the last match chosen; with
        // no match the selection stays and the wait below is never met.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(district)) spinner.setSelection(i);
        }
        TextView address = (TextView) dialog.findViewById(R.id.text_view_address);
        // Waiting until the address label names the district ensures the choice is in place before
        // add is tapped.
        waitUntil(() -> address.getText().toString().contains(district));
        dialog.findViewById(R.id.text_view_add).performClick();
    }

    /** A dalali of Kimara with a house to rent there, a house for sale in Sinza and a plot in Mbezi. */
    static void dalaliPosts() throws Exception {
        // Registers one dalali in Kimara; his id owns all three posts below.
        String user = post("add_client.php", "username", "juma", "phone_number", "255700000001", "password", "siri123",
                "street_id", streetId("Kimara")).getString("user_id");
        // A house_type 0 house in Kimara, which the first test expects to count only under the
        // first service chip.
        post("add_house_detail.php", "user_id", user, "street_id", streetId("Kimara"), "rooms", "2", "rent", "100000", "house_type", "0");
        // A house_type 1 house in Sinza, expected to count only under the second chip.
        post("add_house_detail.php", "user_id", user, "street_id", streetId("Sinza"), "rooms", "3", "rent", "90000000", "house_type", "1");
        // A plot in Mbezi, expected to count only under the third chip.
        post("add_kiwanja.php", "user_id", user, "street_id", streetId("Mbezi"), "price", "5000000", "square_meter", "400");
    }

    // ------------------------------------------------------------ street list

    @Test
    public void homeListsTheDefaultRegionsStreetsWithTheCountsOfTheChosenService() throws Exception {
        // Seeding must precede clientHome(), so the home's first load already includes these
        // posts.
        dalaliPosts();
        MainActivity home = clientHome();
        assertEquals("Dar es Salaam", ((TextView) home.findViewById(R.id.txtv_region)).getText().toString());
        // Kimara shows 1 because its only post is a house_type 0 house; Sinza's house of type 1
        // leaves its count at 0.
        assertEquals("1", streets(home).get("Kimara"));
        assertEquals("0", streets(home).get("Sinza"));
        assertTrue(serviceChip(home, 0).isChecked());

        serviceChip(home, 1).performClick();   // Nyumba ya Kununua
        // Counts reload asynchronously after a chip is tapped, so the test waits for the new value
        // before asserting the rest.
        waitUntil(() -> "1".equals(streets(home).get("Sinza")));
        assertEquals("0", streets(home).get("Kimara"));
        assertTrue(serviceChip(home, 1).isChecked());
        assertFalse(serviceChip(home, 0).isChecked());

        serviceChip(home, 2).performClick();   // Kiwanja
        waitUntil(() -> "1".equals(streets(home).get("Mbezi")));
        assertEquals("0", streets(home).get("Sinza"));
        // Sakina is a street the regions test finds under Arusha, so it must not appear in the
        // default region.
        assertFalse(streets(home).containsKey("Sakina"));

        serviceChip(home, 0).performClick();   // Nyumba ya Kupanga again: its chip shows as chosen once more
        waitUntil(() -> "1".equals(streets(home).get("Kimara")));
        assertTrue(serviceChip(home, 0).isChecked());
        assertFalse(serviceChip(home, 2).isChecked());
    }

    // ------------------------------------------------------------ search

    @Test
    public void searchFindsStreetsAndAnUnknownOneIsAddedInTheChosenDistrictOnce() throws Exception {
        MainActivity home = clientHome();
        MaterialSearchView search = (MaterialSearchView) home.findViewById(R.id.search_view);
        View addRow = home.findViewById(R.id.linear_add_street);
        home.findViewById(R.id.input_box).performClick();
        // The lowercase fragment kima must find Kimara; a suggestion reads as the name followed by
        // its count in parentheses.
        search.setQuery("kima", false);
        waitUntil(() -> search.getAdapter().getCount() == 1);
        assertEquals("Kimara (0)", search.getSuggestionAtPosition(0));
        // the home's own filter callback may come after the search view's
        waitUntil(() -> addRow.getVisibility() == View.GONE);

        // Lowercase with a trailing space; the dialog below shows Goba, so the query is trimmed
        // and capitalised before it becomes a street name.
        search.setQuery("goba ", false);
        waitUntil(() -> addRow.getVisibility() == View.VISIBLE);
        addRow.performClick();
        assertEquals("Goba", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_selected_street)).getText().toString());
        addInDistrict("Ubungo");
        // Once the street is added, the add row hides and the new street appears as a suggestion
        // with count 0.
        waitUntil(() -> addRow.getVisibility() == View.GONE);
        assertEquals("Goba (0)", search.getSuggestionAtPosition(0));
        // The server must store the new street under the district picked in the dialog.
        assertEquals("Ubungo", street("Goba").getString("district_name"));
        // The stored street count before the rejected add, used to prove it stored nothing.
        int stored = post("get_all_streets.php").getJSONArray("result").length();

        // another user added Tegeta after this list was loaded: the server refuses it again
        post("add_street.php", "district_id", districtId("Kinondoni"), "street_name", "Tegeta", "user_id", "0", "client_id", "0");
        // The app's street list was loaded before Tegeta existed, so the app treats it as unknown
        // and offers the add row.
        search.setQuery("tegeta", false);
        waitUntil(() -> addRow.getVisibility() == View.VISIBLE);
        addRow.performClick();
        addInDistrict("Kinondoni");
        // The server refuses the duplicate and the app reports it with the street_available toast.
        waitUntil(() -> home.getString(R.string.street_available).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one more than before: the direct post added Tegeta and the app's attempt added
        // nothing.
        assertEquals(stored + 1, post("get_all_streets.php").getJSONArray("result").length());
    }

    // ------------------------------------------------------------ order form

    @Test
    public void tappingAStreetOpensTheOrderFormOfTheService() throws Exception {
        MainActivity home = clientHome();
        // With the first chip chosen by default, a tap on a row opens the house order form
        // carrying street, its id, the region and the service.
        row(home, "Kimara").performClick();
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(AddHouseOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Kimara", order.getStringExtra("street"));
        assertEquals(streetId("Kimara"), order.getStringExtra("street_id"));
        assertEquals("Dar es Salaam", order.getStringExtra("region"));
        assertEquals("Nyumba ya Kupanga", order.getStringExtra("service"));

        // Switching to the third chip makes a row tap open the plot order form instead.
        serviceChip(home, 2).performClick();
        waitUntil(() -> !streets(home).isEmpty());
        row(home, "Mbezi").performClick();
        order = shadowOf(home).getNextStartedActivity();
        assertEquals(AddPlotOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(streetId("Mbezi"), order.getStringExtra("street_id"));
        assertEquals("Kiwanja", order.getStringExtra("service"));
    }

    // ------------------------------------------------------------ drawer

    @Test
    public void drawerOpensOrdersHelpAndPostingThroughLoginAndLogsOut() {
        MainActivity home = clientHome();
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        // Dispatches the menu item as if the user had picked it in the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_order, 0);
        assertEquals(MyMainOrderActivity.class.getName(), nextClass(home));
        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals(HelpActivity.class.getName(), nextClass(home));
        drawer.getMenu().performIdentifierAction(R.id.nav_post, 0);
        Intent post = shadowOf(home).getNextStartedActivity();
        // Only create() runs, since for a client with no dalali login the dalali home is expected
        // to finish and send the user to LoginActivity.
        MainOrderActivity dalaliHome = Robolectric.buildActivity(MainOrderActivity.class, post).create().get();
        assertTrue(dalaliHome.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextClass(dalaliHome));

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Confirms the logout prompt.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK and CLEAR_TASK, so the start screen replaces the
        // whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertTrue(home.isFinishing());
        CacheUserProfile cache = new CacheUserProfile(home);
        // Logging out resets both cached ids to "0".
        assertEquals("0", cache.getUser_id());
        assertEquals("0", cache.getClient_id());
    }

    // ------------------------------------------------------------ profile

    @Test
    public void headerOpensTheProfileWhereAClientJoinsAsDalaliWithBothNames() throws Exception {
        MainActivity home = clientHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.idHeader).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfilepActivity.class.getName(), open.getComponent().getClassName());
        UserProfilepActivity profile = Robolectric.buildActivity(UserProfilepActivity.class, open).setup().get();
        // The profile shows the verified number with +255 in place of its leading 0.
        assertEquals("+255712345678", ((TextView) profile.findViewById(R.id.idPhoneNumber)).getText().toString());

        // Kept so the checks below can prove that a failed validation opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.idFname)).setText("Asha");
        profile.findViewById(R.id.idBtnSignUp).performClick();
        // With only the first name filled, the app shows a toast and stops before any
        // confirmation.
        assertEquals("Hakikisha umejaza majina yote mawili", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        ((EditText) profile.findViewById(R.id.idLname)).setText("Mussa");
        ((EditText) profile.findViewById(R.id.idPassword)).setText("siri1");
        profile.findViewById(R.id.idBtnSignUp).performClick();
        // The password siri1 is rejected with password_validate, while siri123 below passes
        // validation.
        assertEquals(profile.getString(R.string.password_validate), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        ((EditText) profile.findViewById(R.id.idPassword)).setText("siri123");
        profile.findViewById(R.id.idBtnSignUp).performClick();
        // Declining the confirmation must store nothing, so street 1 still has no dalali.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, post("get_users_by_street.php", "street_id", "1").getJSONArray("result").length());

        profile.findViewById(R.id.idBtnSignUp).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainOrderActivity.class.getName(), nextClass(profile));
        // The first dalali listed for street 1 is expected to be the account the profile just
        // created.
        JSONObject dalali = post("get_users_by_street.php", "street_id", "1").getJSONArray("result").getJSONObject(0);
        assertEquals("Asha", dalali.getString("fname"));
        assertEquals("Mussa", dalali.getString("lname"));
        // The cache now holds the new dalali's user_id, which is what lets MainOrderActivity open
        // instead of finishing.
        assertEquals(dalali.getString("user_id"), new CacheUserProfile(profile).getUser_id());
        // the typed password is the account's, not the phone number
        assertEquals(dalali.getString("user_id"), post("login.php", "username", "255712345678", "phone_number", "siri123").getString("user_id"));
    }

    @Test
    public void aClientWhosePhoneAlreadyHasADalaliAccountIsSentToLogin() throws Exception {
        // Creates a dalali with the same number the visitor verifies, 255712345678, before the
        // home is built.
        post("add_client.php", "username", "juma", "phone_number", "255712345678", "password", "siri123", "street_id", streetId("Kimara"));
        MainActivity home = clientHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.idHeader).performClick();
        UserProfilepActivity profile = Robolectric.buildActivity(UserProfilepActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) profile.findViewById(R.id.idFname)).setText("Asha");
        ((EditText) profile.findViewById(R.id.idLname)).setText("Mussa");
        ((EditText) profile.findViewById(R.id.idPassword)).setText("siri123");
        profile.findViewById(R.id.idBtnSignUp).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The profile finishes, sends the user to LoginActivity with the welcome toast, and leaves
        // the cached user_id at "0".
        waitUntil(profile::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextClass(profile));
        assertEquals(profile.getString(R.string.welcome), ShadowToast.getTextOfLatestToast());
        assertEquals("0", new CacheUserProfile(profile).getUser_id());
    }

    // ------------------------------------------------------------ regions

    @Test
    public void aRegionPickedInSearchRegionsReloadsTheStreetsOfThatRegion() {
        MainActivity home = clientHome();
        home.findViewById(R.id.regions).performClick();
        // The region picker is started for a result with request code 220.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(220, pick.requestCode);
        SearchRegionsActivity regions = Robolectric.buildActivity(SearchRegionsActivity.class, pick.intent).setup().get();
        ((EditText) regions.findViewById(R.id.edit_text_search_region)).setText("aru");
        ListView names = (ListView) regions.findViewById(R.id.list_view_regions);
        // The fragment aru filters the region list down to a single entry.
        waitUntil(() -> names.getCount() == 1);
        // Picking it sets the result and finishes the picker.
        shadowOf(names).performItemClick(0);
        assertTrue(regions.isFinishing());

        // The picker's result is handed back to the home by hand through receiveResult.
        shadowOf(home).receiveResult(pick.intent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        // The home reloads its streets for the picked region, so Sakina appears and the label
        // changes.
        waitUntil(() -> streets(home).containsKey("Sakina"));
        assertEquals("Arusha", ((TextView) home.findViewById(R.id.txtv_region)).getText().toString());
        assertFalse(streets(home).containsKey("Kimara"));
    }
}
