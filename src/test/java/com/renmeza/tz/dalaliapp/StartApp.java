package com.renmeza.tz.dalaliapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.ApiServer;

/**
 * The start command, not part of the test suite:
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dport=N]}.
 * Starts the server stand-in (on port N if given), points the app at it through the proxy properties,
 * launches the launcher Activity under Robolectric, follows the Activities it starts, waits until the
 * shown screen stops changing, saves it to target/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        System.out.println("[start] server stand-in on 127.0.0.1:" + server.port());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = null;
            while (shown == null && intent != null) {
                System.out.println("[start] " + intent.getComponent().getShortClassName());
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
                // as on a device, an Activity that finishes in onCreate is not shown; the one it started is
                if (c.get().isFinishing()) {
                    intent = shadowOf(c.get()).getNextStartedActivity();
                } else {
                    c.start().postCreate(null).resume().visible();
                    shown = c.get();
                }
            }
            if (shown == null) throw new AssertionError("no Activity stayed on screen");

            View decor = shown.getWindow().getDecorView();
            List<String> texts = settle(decor);
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            try (FileOutputStream os = new FileOutputStream("target/start.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("[start] " + shown.getClass().getSimpleName() + " saved to target/start.png, showing:");
            for (String t : texts) System.out.println("  " + t);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    /** Runs the main looper until the texts on screen have not changed for 2 s (at most 30 s); returns them. */
    private static List<String> settle(View decor) throws InterruptedException {
        List<String> last = texts(decor, new ArrayList<>());
        long still = System.currentTimeMillis(), end = still + 30_000;
        while (System.currentTimeMillis() - still < 2_000 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = texts(decor, new ArrayList<>());
            if (!now.equals(last)) {
                last = now;
                still = System.currentTimeMillis();
            }
        }
        return last;
    }

    /** The texts (or the hints of empty fields) of the shown TextViews, in layout order. */
    private static List<String> texts(View v, List<String> out) {
        if (!v.isShown()) return out;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
