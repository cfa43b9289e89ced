/*
 * Drives ExploreActivity, the list of houses like one already seen, through Robolectric against a
 * seeded server. explore follows the screen the previous activity started, checks the explore_code
 * extra it was given and waits for rows. streets then reads every row's address into one ';'-ended
 * string for exact comparison. The first test chains three clicks from the recent-houses list,
 * matching by rent, then rooms, then street. The others build the screen straight from an intent
 * with explore_code, explore_item and explore_price, then send local broadcasts or a refresh and
 * check what the list and the server hold afterwards.
 */
package com.renmeza.tz.dalaliapp;

import static com.renmeza.tz.dalaliapp.StreetPostsSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Houses like one seen: by its rent, its rooms, its street. */
public class ExploreTest extends ServerTestBase {

    /**
     * The code shows which field of the seen house was clicked: in the test below a rent click
     * gives "1", a rooms click "2" and a street click "3". Waiting for a nonzero count keeps
     * callers from reading the list before the first download fills it.
     */
    static ExploreActivity explore(Activity from, String code) {
        ExploreActivity e = follow(from, ExploreActivity.class).get();
        assertEquals(code, e.getIntent().getStringExtra("explore_code"));
        RecyclerView list = e.findViewById(R.id.recyler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return e;
    }

    /**
     * Keeps adapter order and ends each address with ';', so the same streets in another order, or
     * one row more or less, fail the string comparison.
     */
    static String streets(ExploreActivity e) {
        RecyclerView list = e.findViewById(R.id.recyler_view);
        StringBuilder s = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            s.append(((TextView) rowView(list, p).findViewById(R.id.text_view_house_address)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void housesLikeOneByRentThenRoomsThenStreet() {
        startApp();
        int user = dalali(server, "juma", "0712345678", "Sinza");
        house(server, user, "Sinza", 3, "150000", "0");
        house(server, user, "Mbezi", 3, "150000", "0");
        house(server, user, "Sinza", 2, "200000", "0");
        house(server, user, "Kimara", 3, "300000", "0");
        MainRecentPostsActivity a = RecentPostsTest.openRecent().get();
        RecyclerView houses = RecentPostsTest.list(a, FragmentRecentHouse.class);
        waitUntil(() -> RecentPostsTest.count(houses) == 4);

        // newest first: Kimara, Sinza 200000, Mbezi, Sinza 150000
        rowView(houses, 2).findViewById(R.id.price).performClick();
        // Row 2 is Mbezi at 150000. A rent match finds it and the Sinza house at the same rent,
        // and drops the 200000 and 300000 houses.
        ExploreActivity byRent = explore(a, "1");
        assertEquals("Dar es Salaam, Mbezi;Dar es Salaam, Sinza;", streets(byRent));

        // Row 0 of the rent list is Mbezi with 3 rooms. The rooms match takes the three 3-room
        // houses and leaves out the 2-room Sinza one.
        rowView(byRent.findViewById(R.id.recyler_view), 0).findViewById(R.id.room).performClick();
        ExploreActivity byRooms = explore(byRent, "2");
        assertEquals("Dar es Salaam, Kimara;Dar es Salaam, Mbezi;Dar es Salaam, Sinza;", streets(byRooms));

        // Row 2 of the rooms list is Sinza. The street match brings back both Sinza houses
        // whatever their rent or rooms, and the results count shows 2.
        rowView(byRooms.findViewById(R.id.recyler_view), 2).findViewById(R.id.text_view_house_address).performClick();
        ExploreActivity byStreet = explore(byRooms, "3");
        assertEquals("Dar es Salaam, Sinza;Dar es Salaam, Sinza;", streets(byStreet));
        assertEquals("2", ((TextView) byStreet.findViewById(R.id.text_view_matokeo)).getText().toString());
    }

    @Test
    public void aPushedHouseShowsItsSittingRoomAndADialFromAPushCountsNoListedHouse() {
        int house = house(server, dalali(server, "juma", "0712345678", "Sinza"), "Sinza", 3, "150000", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExploreActivity.class)
                .putExtra("explore_code", "1").putExtra("explore_item", "150000").putExtra("explore_price", "150000");
        ExploreActivity e = Robolectric.buildActivity(ExploreActivity.class, i).setup().get();
        RecyclerView list = e.findViewById(R.id.recyler_view);
        // Exactly one row before the broadcast, so the second row below can only come from it.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // The pushed house has the same rent plus a sitting room flag, and it is shown first,
        // ahead of the listed house.
        LocalBroadcastManager.getInstance(e).sendBroadcast(new Intent("new_house_added").putExtra("payload_json",
                "{\"house_id\":\"77\",\"rooms\":\"2\",\"rent\":\"150000\",\"sitting_room\":\"1\",\"time_added\":\"1546300800\"}"));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        String features = ((TextView) rowView(list, 0).findViewById(R.id.text_view_feature_details)).getText().toString();
        assertTrue(features, features.contains(e.getString(R.string.sitting_room)));

        // the listed house's call is begun, then left; a new dalali's push offers a call
        rowView(list, 1).findViewById(R.id.call).performClick();
        // Dismissing the dialog leaves the listed house's call unfinished, so no dial follows from
        // it.
        ShadowDialog.getLatestDialog().dismiss();
        LocalBroadcastManager.getInstance(e).sendBroadcast(new Intent("new_dalali_added").putExtra("payload_json",
                "{\"username\":\"asha\",\"phone_number\":\"255713000000\",\"region_name\":\"Dar es Salaam\",\"street_name\":\"Sinza\"}"));
        // The new dalali's broadcast raises a snackbar; the wait ends once its action view is in
        // the window.
        waitUntil(() -> e.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action) != null);
        e.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        confirm();
        ShadowActivity.PermissionsRequest asked = shadowOf(e).getLastRequestedPermission();
        // Granting alone does not reach the activity, so its permission callback is called by hand
        // with the request code and permissions it asked with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        e.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:255713000000", shadowOf(e).getNextStartedActivity().getDataString());
        // A fixed 1.5 s pause gives any call-counting request time to reach the server. The zero
        // read afterwards shows that neither the abandoned call nor the pushed dalali's dial was
        // counted on the listed house.
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(0, row(post(server, "get_recent_houses.php"), "house_id", house).get("calls").getAsInt());
    }

    @Test
    public void aRefreshThatFindsNoHouseKeepsTheListTheScreenReportsFromWhenLeft() {
        int user = dalali(server, "juma", "0712345678", "Sinza");
        int house = house(server, user, "Sinza", 3, "150000", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExploreActivity.class)
                .putExtra("explore_code", "1").putExtra("explore_item", "150000").putExtra("explore_price", "150000");
        ActivityController<ExploreActivity> c = Robolectric.buildActivity(ExploreActivity.class, i).setup();
        RecyclerView list = c.get().findViewById(R.id.recyler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        rowView(list, 0);   // seen

        post(server, "unpublish_house.php", "user_id", Integer.toString(user), "house_id", Integer.toString(house));
        c.get().findViewById(R.id.image_view_refresh).performClick();
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The one row from before the refresh remains: an answer with no house does not clear the
        // list.
        assertEquals(1, list.getAdapter().getItemCount());
        c.pause().stop().destroy();   // the seen row is still in the list it reports from
    }
}
