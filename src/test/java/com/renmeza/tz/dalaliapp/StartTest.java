package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Queue;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.server.ApiServer;

/** A first start: MainActivity sends a visitor to StartActivity, which caches the streets and districts. */
public class StartTest extends ServerTestBase {

    private static String label(StartActivity a) {
        return ((TextView) a.findViewById(R.id.text_view_client_option)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int[] cachedRows() throws Exception {
        DatabaseAddress db = new DatabaseAddress(RuntimeEnvironment.getApplication());
        db.open();
        int[] rows = {db.getNumberOfRows(), db.getNumberOfRowsDistrict()};
        db.close();
        return rows;
    }

    /** How many rows the server stand-in lists at the url. */
    private static int serverRows(String url) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(new FormBody.Builder().add("type", "json").build()).build()).execute().body().string();
        return new JSONObject(body).getJSONArray("result").length();
    }

    @Test
    public void aVisitorDownloadsTheAddressesThenContinuesToThePhoneCheck() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        waitUntil(() -> label(start).equals(text(R.string.endelea)));
        int[] rows = cachedRows();
        assertTrue(rows[0] > 0);
        assertEquals(serverRows(Urls.DEFAULT_LOAD_ADDRESS), rows[0]);
        assertEquals(serverRows(Urls.DEFAULT_LOAD_ALL_DISTRICTS), rows[1]);

        start.findViewById(R.id.text_view_client_option).performClick();
        assertEquals(ValidatePhonenumberActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertEquals(1, new Cache(start).getIsFirstTimeLunch());
    }

    @Test
    public void aFailedStepOffersRetryAndARetryCachesEachStreetOnce() throws Exception {
        // the background tasks wait here until the test runs them, so the server can fail between them
        Queue<Runnable> tasks = new ArrayDeque<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        int port = server.port();

        // server down: the request fails
        server.stop();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runTasks(tasks);
        assertEquals(text(R.string.imeshindikana), label(start));

        // an error page instead of the streets: "no streets", and a tap still retries
        HttpServer gateway = gateway(port);
        tap(start, tasks);
        assertEquals(text(R.string.hakuna_mitaa), label(start));
        gateway.stop(0);

        // the streets arrive, then an error page instead of the districts
        server = ApiServer.start(port);
        tap(start, tasks);
        assertEquals(text(R.string.pakua_wilaya), label(start));
        server.stop();
        gateway = gateway(port);
        runTasks(tasks);
        assertEquals(text(R.string.hakuna_mitaa), label(start));
        gateway.stop(0);

        server = ApiServer.start(port);
        tap(start, tasks);
        runTasks(tasks);
        assertEquals(text(R.string.endelea), label(start));
        assertEquals(serverRows(Urls.DEFAULT_LOAD_ADDRESS), cachedRows()[0]);
    }

    /** A gateway on the server's port that answers every request with an error page. */
    private static HttpServer gateway(int port) throws Exception {
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        gateway.createContext("/", x -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            x.sendResponseHeaders(502, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        gateway.start();
        return gateway;
    }

    private static void tap(StartActivity start, Queue<Runnable> tasks) {
        start.findViewById(R.id.text_view_client_option).performClick();
        runTasks(tasks);
    }

    /** Runs the queued background work, then delivers its results on the main thread. */
    private static void runTasks(Queue<Runnable> tasks) {
        while (!tasks.isEmpty()) tasks.poll().run();
        waitUntil(() -> true);
    }
}
