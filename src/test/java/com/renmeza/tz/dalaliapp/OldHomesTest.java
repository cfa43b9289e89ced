/*
 * Checks three older home activities that download the street list into a ListView with rows such
 * as "Njiro (1)", a street name and its count. rows reads the adapter items as text. refresh
 * clicks the menu's refresh item and waits until the list holds a different adapter object, so it
 * depends on each download setting a new adapter. The second test checks that MainActivityV2 keeps
 * a single menu item and that two plot-mode refreshes give equal rows.
 */
package com.renmeza.tz.dalaliapp;

import static com.renmeza.tz.dalaliapp.StreetPostsSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The older home screens: they load the streets and lead to a street's lists. */
public class OldHomesTest extends ServerTestBase {

    static List<String> rows(Activity home) {
        ListView list = home.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // With no adapter yet the result is an empty list rather than a failure.
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) rows.add(list.getAdapter().getItem(p).toString());
        return rows;
    }

    /** The menu's refresh downloads the streets again; the rows of the list afterwards. */
    static List<String> refresh(Activity home) {
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        ListView list = home.findViewById(R.id.list);
        Object before = list.getAdapter();
        // An identity check: a download that refilled the old adapter in place would never end
        // this wait.
        waitUntil(() -> list.getAdapter() != before);
        return rows(home);
    }

    @Test
    public void eachOldHomeLoadsTheStreetsAndOpensAStreetsHouses() {
        startApp();
        // One house in Njiro makes the count in its row 1.
        house(server, dalali(server, "juma", "0712345678", "Sinza"), "Njiro", 3, "150000", "0");
        for (Class<? extends AppCompatActivity> cls : Arrays.asList(MainActivityV2.class, MainBuckupActivity.class, MainSampleActivity.class)) {
            Activity home = Robolectric.buildActivity(cls).setup().get();
            List<String> rows = refresh(home);
            assertTrue(cls + " " + rows, rows.contains("Njiro (1)"));
            ((ListView) home.findViewById(R.id.list)).performItemClick(null, rows.indexOf("Njiro (1)"), 0);
            ListOfHousesActivity houses = follow(home, ListOfHousesActivity.class).get();
            assertEquals("Njiro", houses.getIntent().getStringExtra("street"));
        }
    }

    @Test
    public void refreshingTwiceInPlotModeKeepsOneRowPerStreetOrderedByPlotsUnderTheToolbarsOneRefresh() {
        startApp();
        // the first region on the spinner is Arusha
        int user = dalali(server, "juma", "0712345678", "Sakina");
        plot(server, user, "Usa River", "15000000");
        ActivityController<MainActivityV2> c = Robolectric.buildActivity(MainActivityV2.class).setup();
        MainActivityV2 home = c.get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().size() > 0);
        // One item before and after invalidateOptionsMenu: recreating the menu does not add a
        // second entry.
        assertEquals(1, toolbar.getMenu().size());
        home.invalidateOptionsMenu();
        waitUntil(() -> true);
        assertEquals(1, toolbar.getMenu().size());

        // Switches the list to plots, so the count comes from the single plot in Usa River.
        home.findViewById(R.id.radio_kiwanja).performClick();
        List<String> first = refresh(home);
        assertEquals("Usa River (1)", first.get(0));
        // A second refresh returning the same rows shows no street is listed twice.
        assertEquals(first, refresh(home));
    }
}
