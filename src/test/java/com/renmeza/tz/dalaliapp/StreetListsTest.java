package com.renmeza.tz.dalaliapp;

import static com.renmeza.tz.dalaliapp.StreetPostsSeed.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The houses of a street with their filters, and the plots of a street. */
public class StreetListsTest extends ServerTestBase {

    /** The list screen of the street, opened with the extras the old home screens pass. */
    static <T extends android.app.Activity> T open(Class<T> cls, String street) {
        // Clears the record of shown dialogs, so settle waits only on dialogs from this screen and
        // not on those of a screen opened earlier.
        ShadowDialog.reset();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("street", street).putExtra("region", "Dar es Salaam");
        // setup takes the activity through create, start, resume and visible, which starts its
        // first load.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Appends a ";" after every row's price, so two rows give "A;B;" and an empty list gives "".
     */
    static String prices(ListOfHousesActivity a) {
        RecyclerView list = a.findViewById(R.id.recyler_view);
        StringBuilder s = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            s.append(((TextView) rowView(list, p).findViewById(R.id.price)).getText()).append(';');
        }
        return s.toString();
    }

    /** Waits until the screen's posted work (spinner reports, after a layout) has run and no load of its is on screen. */
    static void settle(ListOfHousesActivity a) {
        // Advancing the clock by 1 s runs delayed posts first, such as the spinner callbacks that
        // run after a layout, so their reloads have started before the dialog check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Runs the list's reload and waits for its answer. */
    static String after(ListOfHousesActivity a, Runnable filter) {
        // The filter has to run before settle so that settle waits for the reload it starts.
        filter.run();
        settle(a);
        return prices(a);
    }

    @Test
    public void aStreetsHousesFilterByTypeRoomsAndRentAndItsPlotsShow() {
        // Three Sinza houses are seeded; the Mbezi house and both plots must not show on the Sinza
        // house list.
        startApp();
        int user = dalali(server, "juma", "0712345678", "Sinza");
        house(server, user, "Sinza", 3, "150000", "0");
        house(server, user, "Sinza", 2, "100000", "0");
        house(server, user, "Sinza", 3, "90000000", "1");
        house(server, user, "Mbezi", 3, "150000", "0");
        plot(server, user, "Sinza", "15000000");
        plot(server, user, "Mbezi", "9000000");

        ListOfHousesActivity a = open(ListOfHousesActivity.class, "Sinza");
        settle(a);
        // The count is 3 because only the three Sinza houses are counted.
        assertEquals("3", ((TextView) a.findViewById(R.id.text_view_matokeo)).getText().toString());
        assertEquals("Bei 90,000,000 TZS;Kodi kwa mwezi 100,000 TZS;Kodi kwa mwezi 150,000 TZS;", prices(a));

        Spinner rooms = a.findViewById(R.id.spinner_room_no);
        // After selection 3, the 2-room house drops out and both 3-room houses remain.
        assertEquals("Bei 90,000,000 TZS;Kodi kwa mwezi 150,000 TZS;", after(a, () -> rooms.setSelection(3)));
        // The rent radio button removes the "Bei" sale row.
        assertEquals("Kodi kwa mwezi 150,000 TZS;", after(a, () -> a.findViewById(R.id.radio_house_type_rent).performClick()));
        Spinner rent = a.findViewById(R.id.spinner_rent_price);
        // Clearing earlier toasts makes the latest toast the one from this reload.
        ShadowToast.reset();
        // Rent selection 2 leaves no house, so the list is hidden and the not_found toast is
        // shown.
        after(a, () -> rent.setSelection(2));
        assertEquals(View.GONE, a.findViewById(R.id.recyler_view).getVisibility());
        assertEquals(a.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());

        ListOfPlotsActivity plots = open(ListOfPlotsActivity.class, "Sinza");
        RecyclerView list = plots.findViewById(R.id.recyler_view);
        // settle only takes the house screen, so the plot list is polled until its adapter holds
        // its single Sinza plot.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Bei 15,000,000 TZS", ((TextView) rowView(list, 0).findViewById(R.id.price)).getText().toString());
    }
    @Test
    public void theInsideToiletLinkShowsOnlyTheHousesWithOne() {
        startApp();
        int user = dalali(server, "juma", "0712345678", "Sinza");
        house(server, user, "Sinza", 3, "150000", "0");
        // This house is posted directly with inside_toilet "1", so it is the one the link should
        // keep.
        post(server, "add_house_detail.php", "user_id", Integer.toString(user), "street_id", Integer.toString(streetId(server, "Sinza")),
                "rooms", "2", "rent", "100000", "house_type", "0", "inside_toilet", "1", "encoded_image_string", "/9j/4AAQSkZJRg==", "status", "0");
        ListOfHousesActivity a = open(ListOfHousesActivity.class, "Sinza");
        settle(a);
        assertEquals("Kodi kwa mwezi 100,000 TZS;Kodi kwa mwezi 150,000 TZS;", prices(a));

        TextView link = a.findViewById(R.id.features_link);
        Spanned text = (Spanned) link.getText();
        // The first clickable span of the features link, checked to cover the words "Choo cha
        // ndani".
        ClickableSpan toilet = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Choo cha ndani", text.subSequence(text.getSpanStart(toilet), text.getSpanEnd(toilet)).toString());
        // Calling onClick directly has the same effect as a tap on the span.
        toilet.onClick(link);
        // The list is polled until only the house with the inside toilet remains.
        waitUntil(() -> prices(a).equals("Kodi kwa mwezi 100,000 TZS;"));
    }
}
