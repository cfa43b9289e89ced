/*
 * Tests the recent-posts screen opened from the home's "new" menu item after login, against the
 * test server started by ServerTestBase. Each test seeds posts on the server, opens the screen
 * through openRecent, waits with waitUntil until the house and plot tabs' lists fill, then taps
 * parts of a row and checks the Intent started or the counters the server reports afterwards. The
 * share helpers register a package so the share dialog finds a target, pick an option, and read
 * the text out of the chooser Intent. The last test covers the older RecentPostsActivity, filled
 * from the server or from a single house passed in its Intent.
 */
package com.renmeza.tz.dalaliapp;

import static com.renmeza.tz.dalaliapp.StreetPostsSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;

/** The newest houses and plots, from the dalali's home. */
public class RecentPostsTest extends ServerTestBase {

    /**
     * Searches the activity's fragments for the one of the given tab class and returns the
     * RecyclerView in its view; if no fragment matches, the AssertionError carries the tab's
     * simple name.
     */
    static RecyclerView list(MainRecentPostsActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recyler_view);
        }
        throw new AssertionError(tab.getSimpleName());
    }

    static int count(RecyclerView list) {
        // Reports 0 while no adapter is set yet, so a waitUntil condition can poll this before the
        // posts have loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** From the dalali's home: login, then the home's "new" menu item. */
    static ActivityController<MainRecentPostsActivity> openRecent() {
        // Logs in, then goes through MainActivity to MainOrderActivity, the home whose menu holds
        // the "new" item.
        MainOrderActivity home = follow(follow(login("juma"), MainActivity.class).get(), MainOrderActivity.class).get();
        shadowOf(home).clickMenuItem(R.id.action_new);
        return follow(home, MainRecentPostsActivity.class);
    }

    @Test
    public void newestHousesAndPlotsShowAndTheirViewsAreCounted() {
        int user = dalali(server, "juma", "0712345678", "Sinza");
        int house = house(server, user, "Sinza", 3, "150000", "0");
        int plot = plot(server, user, "Mbezi", "15000000");

        ActivityController<MainRecentPostsActivity> c = openRecent();
        RecyclerView houses = list(c.get(), FragmentRecentHouse.class);
        RecyclerView plots = list(c.get(), FragmentRecentPlot.class);
        // Both tabs load on their own, so the wait holds until each list has exactly its one
        // seeded row.
        waitUntil(() -> count(houses) == 1 && count(plots) == 1);
        // The seeded rent "150000" must appear with thousands separators, as "150,000"; the plot's
        // "15000000" likewise becomes "15,000,000".
        assertTrue(((TextView) rowView(houses, 0).findViewById(R.id.price)).getText().toString().contains("150,000"));
        assertTrue(((TextView) rowView(plots, 0).findViewById(R.id.price)).getText().toString().contains("15,000,000"));

        // the plot tab is brought on screen, then the dalali leaves
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        rowView(plots, 0);
        // Takes the activity through pause, stop and destroy in lifecycle order, as leaving the
        // screen does.
        c.pause().stop().destroy();
        // The server's recent lists are queried again until both the house and the plot report one
        // view, so the counts must have been sent by the time the screen was left.
        waitUntil(() -> row(post(server, "get_recent_houses.php"), "house_id", house).get("no_of_views").getAsInt() == 1
                && row(post(server, "get_recent_kiwanja.php"), "kiwanja_id", plot).get("no_of_views").getAsInt() == 1);
    }

    /** The host has WhatsApp, which the share dialogs send to. */
    static void installWhatsApp() {
        // A PackageInfo holding only the package name is enough for the package manager to report
        // the app as installed.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    /** Taps the row's view, then picks the share dialog's first option (WhatsApp); the text shared. */
    static String share(android.support.v4.app.FragmentActivity a, android.view.View row) {
        row.findViewById(R.id.more_dots_icons).performClick();
        // The dialog is a fragment found by its "shareDialog" tag; the wait runs the main looper
        // until the fragment has been added.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        return shareFromOpenDialog(a);
    }

    @Test
    public void aRowCallsThePosterAfterThePermissionSharesAndOpensPhotosBioAndExplore() {
        int user = dalali(server, "juma", "0712345678", "Sinza");
        int house = house(server, user, "Sinza", 3, "150000", "0");
        installWhatsApp();
        MainRecentPostsActivity a = openRecent().get();
        RecyclerView houses = list(a, FragmentRecentHouse.class);
        waitUntil(() -> count(houses) == 1);

        rowView(houses, 0).findViewById(R.id.call).performClick();
        // The call needs a confirmation first; only after it does the activity ask for the
        // CALL_PHONE permission.
        confirm();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The permission is granted on the application and the result is then passed to the
        // activity by hand, since the request is only recorded and no answer comes back on its
        // own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(a).getNextStartedActivity();
        // Action and data are compared as one string, so a mismatch in either shows both.
        assertEquals(Intent.ACTION_CALL + " tel:0712345678", dial.getAction() + " " + dial.getData());
        // The house's "calls" counter on the server must reach 1 after the call starts.
        waitUntil(() -> row(post(server, "get_recent_houses.php"), "house_id", house).get("calls").getAsInt() == 1);

        String text = share(a, rowView(houses, 0));
        assertTrue(text, text.contains("Sinza") && text.contains("150,000"));

        rowView(houses, 0).findViewById(R.id.ivProfile).performClick();
        // Tapping the row's image opens PreviewHousePhotoActivity.
        follow(a, PreviewHousePhotoActivity.class);
        // opening the photos counts a view
        waitUntil(() -> row(post(server, "get_recent_houses.php"), "house_id", house).get("no_of_views").getAsInt() == 1);

        rowView(houses, 0).findViewById(R.id.username_txtView).performClick();
        Intent bio = shadowOf(a).getNextStartedActivity();
        // The bio Intent carries the poster's id and username as string extras.
        assertEquals(BioActivity.class.getName() + " " + user + " juma", bio.getComponent().getClassName() + " "
                + bio.getStringExtra("user_id") + " " + bio.getStringExtra("username"));

        rowView(houses, 0).findViewById(R.id.price).performClick();
        Intent explore = shadowOf(a).getNextStartedActivity();
        // Unlike the shown price, explore_price carries the rent unformatted; joined with
        // explore_code the expected text is "1 150000".
        assertEquals("1 150000", explore.getStringExtra("explore_code") + " " + explore.getStringExtra("explore_price"));
    }

    @Test
    public void aPlotRowCallsThePosterAfterThePermissionOpensTheirBioAndSharesThePlot() {
        int user = dalali(server, "juma", "0712345678", "Sinza");
        int plot = plot(server, user, "Mbezi", "15000000");
        installWhatsApp();
        MainRecentPostsActivity a = openRecent().get();
        RecyclerView plots = list(a, FragmentRecentPlot.class);
        waitUntil(() -> count(plots) == 1);

        rowView(plots, 0).findViewById(R.id.call).performClick();
        confirm();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:0712345678", shadowOf(a).getNextStartedActivity().getDataString());
        // The plot list counts calls in "no_of_calls", not in "calls" as the house list does.
        waitUntil(() -> row(post(server, "get_recent_kiwanja.php"), "kiwanja_id", plot).get("no_of_calls").getAsInt() == 1);

        rowView(plots, 0).findViewById(R.id.text_view_dalali).performClick();
        Intent bio = shadowOf(a).getNextStartedActivity();
        // Only the poster's id is checked here; the plot row's bio Intent is not checked for a
        // username.
        assertEquals(BioActivity.class.getName() + " " + user, bio.getComponent().getClassName() + " " + bio.getStringExtra("user_id"));
        String text = share(a, rowView(plots, 0));
        assertTrue(text, text.contains("Mbezi") && text.contains("15,000,000"));
    }

    /** Picks the first option (WhatsApp) of the share dialog open on a; the text shared. */
    static String shareFromOpenDialog(android.support.v4.app.FragmentActivity a) {
        // The dialog fragment's AlertDialog gives the option list; clicking position 0 picks the
        // first option.
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("shareDialog")).getDialog();
        d.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send Intent in EXTRA_INTENT, and the shared text is that
        // Intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aShareDialogOpenWhenTheScreenTurnsStaysAndStillSharesItsRow() {
        int user = dalali(server, "juma", "0712345678", "Sinza");
        house(server, user, "Sinza", 3, "150000", "0");
        plot(server, user, "Mbezi", "15000000");
        installWhatsApp();
        ActivityController<MainRecentPostsActivity> c = openRecent();
        RecyclerView houses = list(c.get(), FragmentRecentHouse.class);
        waitUntil(() -> count(houses) == 1);
        rowView(houses, 0).findViewById(R.id.more_dots_icons).performClick();
        waitUntil(() -> c.get().getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        // After recreate, c.get() returns the new activity; the dialog is looked up there, so it
        // must have been restored with its row's data.
        c.recreate();
        String text = shareFromOpenDialog(c.get());
        assertTrue(text, text.contains("Sinza") && text.contains("150,000"));

        // The list is fetched again because the earlier RecyclerView belonged to the destroyed
        // activity.
        RecyclerView plots = list(c.get(), FragmentRecentPlot.class);
        waitUntil(() -> count(plots) == 1);
        rowView(plots, 0).findViewById(R.id.more_dots_icons).performClick();
        waitUntil(() -> c.get().getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        c.recreate();
        text = shareFromOpenDialog(c.get());
        assertTrue(text, text.contains("Mbezi") && text.contains("15,000,000"));
    }

    @Test
    public void theInstagramOptionSharesTheHousePhotoOnceItHasDownloaded() {
        // The house is posted with an encoded JPEG so its row has a photo to download and share.
        post(server, "add_house_detail.php", "user_id", Integer.toString(dalali(server, "juma", "0712345678", "Sinza")),
                "street_id", Integer.toString(streetId(server, "Sinza")), "rooms", "3", "rent", "150000", "house_type", "0",
                "encoded_image_string", ClientOrdersTest.jpeg(), "status", "0");
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        MainRecentPostsActivity a = openRecent().get();
        RecyclerView houses = list(a, FragmentRecentHouse.class);
        waitUntil(() -> count(houses) == 1);
        rowView(houses, 0).findViewById(R.id.more_dots_icons).performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        ((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("shareDialog")).getDialog())
                .getListView().performItemClick(null, 1, 1);
        Runtime.getRuntime().gc();
        // Picasso hands its results on in batches after 200 ms of the (paused) clock
        waitUntil(() -> {
            // Each pass moves the paused clock 250 ms, past the 200 ms batch delay; peek leaves
            // the Intent queued for the get below.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent insta = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", insta.getPackage());
        // The EXTRA_STREAM Uri must point at a non-empty file, so the photo was downloaded and
        // written before sharing.
        assertTrue(new java.io.File(((android.net.Uri) insta.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** A house as the push service builds it for the tray: no type papers, plot numbers or more_description. */
    static HouseInformation trayHouse() {
        // Sets only the fields listed, with every value but the id as a string.
        HouseInformation h = new HouseInformation();
        h.setHouse_id(77);
        h.setRooms("2");
        h.setRent("80000");
        h.setHouse_type("0");
        h.setWater("1");
        h.setElectricity("1");
        h.setToilet("0");
        h.setSitting_room("1");
        h.setKitchen("0");
        h.setDinning_room("0");
        h.setParking("0");
        h.setGate("1");
        h.setNo_of_viwers("0");
        h.setNo_of_calls("0");
        h.setTime_stamp("1546300800");
        h.setRegion_name("Dar es Salaam");
        h.setStreet_name("Sinza");
        return h;
    }

    @Test
    public void theOlderRecentScreenShowsTheNewestRowsOrATrayHouseAlone() {
        house(server, dalali(server, "juma", "0712345678", "Sinza"), "Sinza", 3, "150000", "1");
        RecentPostsActivity r = Robolectric.buildActivity(RecentPostsActivity.class).setup().get();
        RecyclerView list = r.findViewById(R.id.recyler_view);
        waitUntil(() -> count(list) == 1);
        // The older screen prefixes the formatted rent with "Bei ".
        assertTrue(((TextView) rowView(list, 0).findViewById(R.id.price)).getText().toString().startsWith("Bei 150,000"));

        // The house goes in under the extra "broadcast_try_new_street".
        Intent tray = new Intent(RuntimeEnvironment.getApplication(), RecentPostsActivity.class).putExtra("broadcast_try_new_street", trayHouse());
        RecentPostsActivity fromTray = Robolectric.buildActivity(RecentPostsActivity.class, tray).setup().get();
        RecyclerView one = fromTray.findViewById(R.id.recyler_view);
        // A condition that already holds makes waitUntil run the main looper just once, after its
        // loop.
        waitUntil(() -> true);
        // Exactly one row means the tray house is shown alone, without the server's house seeded
        // above.
        assertEquals(1, count(one));
        // The tray rent "80000" appears as "Kodi kwa mwezi 80,000".
        assertTrue(((TextView) rowView(one, 0).findViewById(R.id.price)).getText().toString().startsWith("Kodi kwa mwezi 80,000"));
    }
}
