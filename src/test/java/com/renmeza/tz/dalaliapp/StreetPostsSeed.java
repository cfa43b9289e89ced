package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.ApiServer;

/** Posts seeded through the server stand-in's own endpoints, and the app's screens followed as the app joins them. */
final class StreetPostsSeed {

    private StreetPostsSeed() {
    }

    /** A plain form POST to one of the stand-in's .php endpoints; its JSON reply. */
    static JsonElement post(ApiServer server, String php, String... keyValues) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/dapp/api/" + php)
                    .openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder("type=json");
            for (int k = 0; k < keyValues.length; k += 2) {
                body.append('&').append(keyValues[k]).append('=').append(URLEncoder.encode(keyValues[k + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(in.next());
            }
        } catch (Exception e) {
            throw new AssertionError(php, e);
        }
    }

    static int streetId(ApiServer server, String name) {
        for (JsonElement s : post(server, "get_all_streets.php").getAsJsonObject().getAsJsonArray("result")) {
            if (s.getAsJsonObject().get("street_name").getAsString().equals(name)) return s.getAsJsonObject().get("street_id").getAsInt();
        }
        throw new AssertionError("no street " + name);
    }

    /** A dalali signed up in the street (password "siri"); the user_id. */
    static int dalali(ApiServer server, String username, String phone, String street) {
        return post(server, "add_client.php", "username", username, "phone_number", phone, "password", "siri",
                "street_id", Integer.toString(streetId(server, street))).getAsJsonObject().get("user_id").getAsInt();
    }

    /** A house with one photo, as the posting screen sends it; house_type "0" rent, "1" sale. */
    static int house(ApiServer server, int user, String street, int rooms, String rent, String houseType) {
        return post(server, "add_house_detail.php", "user_id", Integer.toString(user), "street_id", Integer.toString(streetId(server, street)),
                "rooms", Integer.toString(rooms), "rent", rent, "house_type", houseType, "water", "1", "electricity", "1",
                "description", "Karibu na barabara", "encoded_image_string", "/9j/4AAQSkZJRg==", "image_desription", "mbele", "status", "0")
                .getAsJsonObject().get("house_id").getAsInt();
    }

    static int plot(ApiServer server, int user, String street, String price) {
        return post(server, "add_kiwanja.php", "user_id", Integer.toString(user), "street_id", Integer.toString(streetId(server, street)),
                "price", price, "square_meter", "600", "plot_number", "45", "block_number", "C", "hati", "1", "description", "Karibu na shule",
                "encoded_image_string", "/9j/4AAQSkZJRg==", "image_description", "mbele", "status", "0")
                .getAsJsonObject().get("kiwanja_id").getAsInt();
    }

    /** The one house (or plot) row whose id field has the value. */
    static JsonObject row(JsonElement list, String idKey, int id) {
        for (JsonElement r : list.isJsonArray() ? list.getAsJsonArray() : list.getAsJsonObject().getAsJsonArray("result")) {
            if (r.getAsJsonObject().get(idKey).getAsInt() == id) return r.getAsJsonObject();
        }
        throw new AssertionError("no row " + idKey + "=" + id);
    }

    /** The next Activity the screen started, checked to be cls, launched with its intent. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).create();
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        return c;
    }

    /** The visitor's start screen downloads the streets; its continue tap marks the first launch done. */
    static void startApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerTestBase.waitUntil(() -> {
            start.findViewById(R.id.text_view_client_option).performClick();
            return start.isFinishing();
        });
        assertEquals(ValidatePhonenumberActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** The dalali logs in through the login screen; the Activity it opens (MainActivity). */
    static Activity login(String username) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.idInputPhone)).setText(username);
        ((EditText) login.findViewById(R.id.edit_text_phone_number)).setText("siri");
        login.findViewById(R.id.button_login).performClick();
        ServerTestBase.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** The row view at the adapter position, after the list has laid it out. */
    static View rowView(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Taps the confirm button of the dialog on screen. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerTestBase.waitUntil(() -> true);
    }
}
