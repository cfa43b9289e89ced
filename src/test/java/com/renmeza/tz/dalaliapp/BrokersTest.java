/*
 * Robolectric tests for the broker screens: a bio opened from a recent-posts row, a street's
 * broker list with its name filter and call button, and the sorted broker adapter filtered while
 * it is shown. Brokers and houses are seeded on the test server through helper calls. The screens
 * are then driven through their views, with waitUntil polling for replies that arrive
 * asynchronously. Each call test grants CALL_PHONE first, after which the tap starts an Intent
 * whose tel: data is checked.
 */
package com.renmeza.tz.dalaliapp;

import static com.renmeza.tz.dalaliapp.StreetPostsSeed.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A broker's bio, and the brokers of a street. */
public class BrokersTest extends ServerTestBase {

    /**
     * Returns the text of the TextView with that id as a String. The view must be a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aBrokersBioShowsThemAndTheirHousesCallsThemAndCountsTheViews() {
        // dalali returns the new user's id as an int, used here to give the same broker a profile
        // image and two houses.
        int user = dalali(server, "juma", "0712345678", "Sinza");
        post(server, "add_image_profile.php", "user_id", Integer.toString(user), "encoded_image", "/9j/4AAQSkZJRg==");
        int first = house(server, user, "Sinza", 3, "150000", "0");
        int second = house(server, user, "Mbezi", 2, "90000", "0");
        MainRecentPostsActivity a = RecentPostsTest.openRecent().get();
        RecyclerView houses = RecentPostsTest.list(a, FragmentRecentHouse.class);
        waitUntil(() -> RecentPostsTest.count(houses) == 2);
        // Both houses are on the recent list; the username on the second row opens the bio.
        rowView(houses, 1).findViewById(R.id.username_txtView).performClick();

        // The BioActivity's controller is kept so its lifecycle can be ended below.
        ActivityController<BioActivity> c = follow(a, BioActivity.class);
        BioActivity bio = c.get();
        RecyclerView posts = bio.findViewById(R.id.profile_recyler_view_posts);
        waitUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        // The four fields are compared as one joined string: name, phone, street and the count of
        // 2 houses.
        assertEquals("juma 0712345678 Sinza 2", text(bio, R.id.profile_txtview_username) + " " + text(bio, R.id.profile_txtview_phonenumber)
                + " " + text(bio, R.id.profile_txtview_address) + " " + text(bio, R.id.text_view_matokeo));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The bio's call button starts the dial Intent directly, with no confirmation step.
        bio.findViewById(R.id.image_view_call_dalali).performClick();
        assertEquals("tel:0712345678", shadowOf(bio).getNextStartedActivity().getDataString());

        // Each row is laid out once, and then the bio is stopped and destroyed. The server must
        // afterwards count exactly one view for each house.
        rowView(posts, 0);
        rowView(posts, 1);
        c.pause().stop().destroy();
        waitUntil(() -> row(post(server, "get_recent_houses.php"), "house_id", first).get("no_of_views").getAsInt() == 1
                && row(post(server, "get_recent_houses.php"), "house_id", second).get("no_of_views").getAsInt() == 1);
    }

    /** The street's brokers, opened with the extras the client home passes for its "Dalali" service. */
    static ListofDalaliActivity brokersOf(String street) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListofDalaliActivity.class)
                .putExtra("street", street).putExtra("street_id", "0").putExtra("region", "Dar es Salaam").putExtra("service", "Dalali");
        // setup runs create, start and resume, so the list starts loading as soon as the screen is
        // returned.
        return Robolectric.buildActivity(ListofDalaliActivity.class, i).setup().get();
    }

    @Test
    public void aStreetsBrokersFilterByNameOpenTheBioAndCall() {
        startApp();
        dalali(server, "juma", "0712345678", "Sinza");
        int asha = dalali(server, "asha", "0713000000", "Sinza");
        dalali(server, "peter", "0714000000", "Mbezi");
        house(server, asha, "Sinza", 3, "150000", "0");
        ListofDalaliActivity a = brokersOf("Sinza");
        RecyclerView list = a.findViewById(R.id.recyler_view);
        // Only the two Sinza brokers load; peter belongs to Mbezi.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", text(a, R.id.text_view_contant));

        // asha is second on the list and first of the filtered one
        ((EditText) a.findViewById(R.id.input_filter)).setText("as");
        // The count updates with no wait, so the filter works on the list already loaded.
        assertEquals("1", text(a, R.id.text_view_contant));
        // The name is shown as "Asha" although it was stored as asha, and her house total is 1.
        assertEquals("Asha 1", ((TextView) rowView(list, 0).findViewById(R.id.dalali_username_textview)).getText() + " "
                + ((TextView) rowView(list, 0).findViewById(R.id.text_view_total_house)).getText());
        rowView(list, 0).findViewById(R.id.line1).performClick();
        Intent bio = shadowOf(a).getNextStartedActivity();
        assertEquals(BioActivity.class.getName() + " " + asha, bio.getComponent().getClassName() + " " + bio.getStringExtra("user_id"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        rowView(list, 0).findViewById(R.id.image_view_call_dalali).performClick();
        // On this screen the call goes through a confirmation, which confirm accepts before the
        // Intent is checked.
        confirm();
        assertEquals("tel:0713000000", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFilterThatMatchesNoBrokerShowsNone() {
        startApp();
        dalali(server, "juma", "0712345678", "Sinza");
        ListofDalaliActivity a = brokersOf("Sinza");
        RecyclerView list = a.findViewById(R.id.recyler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) a.findViewById(R.id.input_filter)).setText("zz");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("0", text(a, R.id.text_view_contant));
        ((EditText) a.findViewById(R.id.input_filter)).setText("");
        // Clearing the filter restores the full count, so filtering hides rows without dropping
        // them.
        assertEquals("1", text(a, R.id.text_view_contant));
    }
    @Test
    public void theSortedBrokerListFiltersByNameWhileItIsShown() {
        // A bare Activity hosts the list, so the adapter is exercised apart from its own screen.
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // areItemsTheSame returning false makes SortedList treat every add as a new item rather
        // than an update.
        SortedList<Dalaliz> brokers = new SortedList<>(Dalaliz.class, new SortedListAdapterCallback<Dalaliz>(new DalaliListAdapter(a, null)) {
            // Sorting by username puts asha before juma whatever the add order.
            @Override public int compare(Dalaliz x, Dalaliz y) { return x.getUsername().compareTo(y.getUsername()); }
            @Override public boolean areContentsTheSame(Dalaliz x, Dalaliz y) { return false; }
            @Override public boolean areItemsTheSame(Dalaliz x, Dalaliz y) { return false; }
        });
        for (String name : new String[]{"juma", "asha"}) {
            Dalaliz broker = new Dalaliz();
            broker.setUsername(name);
            brokers.add(broker);
        }
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        DalaliListAdapter adapter = new DalaliListAdapter(a, brokers);
        list.setAdapter(adapter);
        a.setContentView(list);
        // Both rows are laid out before filtering, so the filter acts on a list that is already
        // shown.
        waitUntil(() -> list.getChildCount() == 2);
        adapter.filter("as");
        // Both the count and the laid-out children must drop to one, which shows the adapter
        // notified the RecyclerView and did not only change its data.
        waitUntil(() -> adapter.getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("asha", ((TextView) rowView(list, 0).findViewById(R.id.dalali_username_textview)).getText().toString());
    }
}
