/*
 * Drives ValidatePhonenumberActivity from typing a number to verifying the code the server sent,
 * reading that code back through server.lastCode. A correct code stores the client's id and phone
 * number in CacheUserProfile, starts MainActivity and finishes. MainActivity is then built from
 * that very intent, and its streets are compared with the street names the server returns for
 * region_id 2. The second test shows that a short number, a lost network or an empty code each
 * stop with a toast and no request or next screen.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Continuing from the first start: a client verifies a phone number and lands on the client home. */
public class PhoneVerificationTest extends ServerTestBase {
    /**
     * The number as sent and cached: "0712 345 678" loses its spaces and its leading 0 becomes
     * 255, and the toast shows it after a '+'.
     */
    private static final String PHONE = "255712345678";

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static ValidatePhonenumberActivity openAsStartActivityDoes() {
        return Robolectric.buildActivity(ValidatePhonenumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ValidatePhonenumberActivity.class)).setup().get();
    }

    private static void type(ValidatePhonenumberActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void theRightCodeMakesAClientWhoSeesTheStreetsOfDarEsSalaam() throws Exception {
        ValidatePhonenumberActivity a = openAsStartActivityDoes();
        type(a, R.id.edit_text_validate_phone, "0712 345 678");
        a.findViewById(R.id.button_request_code).performClick();
        waitUntil(() -> a.findViewById(R.id.layout_validate_code).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.validate_code_sent) + " +" + PHONE, ShadowToast.getTextOfLatestToast());
        // The code the server recorded for this number; null means no code request reached it.
        String code = server.lastCode(PHONE);
        assertNotNull(code);

        // Picks a code sure to differ from the real one: "2222" when the real one is "1111",
        // otherwise "1111".
        type(a, R.id.edit_text_validate_code, code.equals("1111") ? "2222" : "1111");
        a.findViewById(R.id.button_verify_code).performClick();
        waitUntil(() -> text(R.string.validate_wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        // peek leaves the record in place, so the later getNextStartedActivity still sees the
        // MainActivity start.
        assertNull(shadowOf(a).peekNextStartedActivity());

        type(a, R.id.edit_text_validate_code, code);
        a.findViewById(R.id.button_verify_code).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        CacheUserProfile cache = new CacheUserProfile(a);
        assertTrue(Integer.parseInt(cache.getClient_id()) > 0);
        assertEquals(PHONE, cache.getPhonenumber());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyler_view);
        List<String> expected = darEsSalaamStreets();
        // Waits on the adapter count, which matches the server's whole list, while only laid-out
        // children have views.
        waitUntil(() -> list.getAdapter().getItemCount() == expected.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_street)).getText().toString());
        }
        assertFalse(shown.isEmpty());
        // Only the rows that got views are compared, as a prefix of the server's order; the check
        // above keeps that prefix from being empty.
        assertEquals(expected.subList(0, shown.size()), shown);
        assertEquals("Dar es Salaam", ((TextView) main.findViewById(R.id.txtv_region)).getText().toString());
    }

    @Test
    public void noRequestGoesOutForABadNumberAnEmptyCodeOrWithoutANetwork() {
        ValidatePhonenumberActivity a = openAsStartActivityDoes();
        View codeBox = a.findViewById(R.id.layout_validate_code);
        // Too short to be a phone number, so no code is requested and the code box stays hidden.
        type(a, R.id.edit_text_validate_phone, "07123");
        a.findViewById(R.id.button_request_code).performClick();
        // The condition already holds, so this wait only lets queued work run before the toast is
        // read.
        waitUntil(() -> true);
        assertEquals(text(R.string.namba_ya_simu_batili), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, codeBox.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network reported as disconnected makes the screen refuse before sending.
        for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        type(a, R.id.edit_text_validate_phone, "0712345678");
        a.findViewById(R.id.button_request_code).performClick();
        waitUntil(() -> true);
        assertEquals(text(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // No code recorded for the full number shows no request went out.
        assertNull(server.lastCode(PHONE));

        for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // The valid number is still typed, so with the network back the request goes through.
        a.findViewById(R.id.button_request_code).performClick();
        waitUntil(() -> codeBox.getVisibility() == View.VISIBLE);
        // The code box is empty here, so verifying only prompts for a code.
        a.findViewById(R.id.button_verify_code).performClick();
        waitUntil(() -> true);
        assertEquals(text(R.string.validate_enter_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** The streets the server stand-in lists for the default region, by name. */
    private static List<String> darEsSalaamStreets() throws Exception {
        // Asks the server for region_id 2 directly. Each row must name Dar es Salaam, and the
        // street names keep the server's order for the prefix comparison.
        String body = new OkHttpClient().newCall(new Request.Builder().url(Urls.GET_HOUSE_FOR_RENT)
                .post(new FormBody.Builder().add("type", "json").add("region_id", "2").build()).build())
                .execute().body().string();
        JSONArray rows = new JSONObject(body).getJSONArray("result");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            assertEquals("Dar es Salaam", rows.getJSONObject(i).getString("region_name"));
            names.add(rows.getJSONObject(i).getString("street_name"));
        }
        return names;
    }
}
