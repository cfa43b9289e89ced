package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A dalali posts houses and plots with photos, and finds them on the profile and in "my posts". */
public class PostsTest extends ServerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // ------------------------------------------------------------------ the jobs

    @Test
    public void postHouseFromLocationToProfile() throws Exception {
        loggedInDalali();
        int before = housesInStreet("Sakina");
        AddHouseDetails form = open(pickStreet("Sakina", R.id.radio_house), AddHouseDetails.class);

        form.findViewById(R.id.btn_next_register_house).performClick();   // no rent yet
        assertEquals(form.getString(R.string.prompt_user_to_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());

        ((Spinner) form.findViewById(R.id.spinner_room_no)).setSelection(2);   // 3 rooms
        ((EditText) form.findViewById(R.id.input_rent_edit)).setText("250000");
        form.findViewById(R.id.check_box_water).performClick();
        form.findViewById(R.id.btn_next_register_house).performClick();
        takePhoto(form, 1, "Sebule");
        waitUntil(form::isFinishing);

        MainProfileActivity profile = open(shadowOf(form).getNextStartedActivity(), MainProfileActivity.class);
        RecyclerView houses = listOf(profile, FragmentAvailableHouse.class, R.id.recyler_view);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getItemCount() == 1);
        assertEquals("Kodi kwa mwezi 250,000 TZS", text(houses, R.id.price));
        assertEquals(before + 1, housesInStreet("Sakina"));
    }

    @Test
    public void postPlotWithOnePhotoThenWithSeveral() throws Exception {
        loggedInDalali();
        Intent picked = pickStreet("Njiro", R.id.radio_plot);
        AddPlotActivity form = open(picked, AddPlotActivity.class);
        ((EditText) form.findViewById(R.id.input_plot_price)).setText("3000000");
        ((EditText) form.findViewById(R.id.input_squre_meter)).setText("600");
        form.findViewById(R.id.button_next).performClick();
        takePhoto(form, 1, "Mbele");
        waitUntil(() -> lastStarted(form).equals(MainProfileActivity.class.getName()));

        MainProfileActivity profile = open(shadowOf(form).getNextStartedActivity(), MainProfileActivity.class);
        RecyclerView plots = listOf(profile, FragmentAvailablePlots.class, R.id.recyler_view);
        waitUntil(() -> plots.getAdapter() != null && plots.getAdapter().getItemCount() == 1);
        assertEquals("Bei 3,000,000 TZS", text(plots, R.id.price));

        // the page of several photos (nothing in the app opens it; its extras are those of the street pick)
        PostPlotPageActivity page = Robolectric.buildActivity(PostPlotPageActivity.class,
                new Intent(picked).setClass(profile, PostPlotPageActivity.class).putExtra("service", "Kiwanja")).setup().get();
        for (String caption : new String[]{"Mbele", "Nyuma"}) {
            page.findViewById(R.id.idFabAddPhoto).performClick();
            takePhoto(page, 105, caption);
        }
        ((EditText) page.findViewById(R.id.idTxtEditPrice)).setText("5000000");
        page.findViewById(R.id.idButton).performClick();
        waitUntil(() -> lastStarted(page).equals(DalaliMainMyPostsActivity.class.getName()));
        JSONArray mine = new JSONArray(call("get_kiwanja_by_user_id.php", "user_id", new CacheUserProfile(page).getUser_id()));
        assertEquals(2, mine.length());
        JSONObject newest = mine.getJSONObject(0);
        assertEquals("5000000", newest.getString("price"));
        assertEquals(2, post("load_kiwanja_image.php", "kiwanja_id", newest.getString("kiwanja_id")).getJSONArray("result").length());
    }

    // ------------------------------------------------------------------ the app's start, as a user goes

    /** The app's first start fills the street list; a dalali account exists and logs in on LoginActivity. */
    private void loggedInDalali() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        waitUntil(PostsTest::districtsCached);
        post("add_client.php", "username", "juma", "phone_number", "0712345678", "password", "siri", "street_id", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.idInputPhone)).setText("juma");
        ((EditText) login.findViewById(R.id.edit_text_phone_number)).setText("siri");
        login.findViewById(R.id.button_login).performClick();
        waitUntil(login::isFinishing);
        assertTrue(Integer.parseInt(new CacheUserProfile(login).getUser_id()) > 0);
    }

    private static boolean districtsCached() {
        try {
            DatabaseAddress db = new DatabaseAddress(RuntimeEnvironment.getApplication()).open();
            int n = db.getNumberOfRowsDistrict();
            db.close();
            return n > 0;
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** On AddLocationActivity (region Arusha, the first): the kind of post, then the street's row. */
    private Intent pickStreet(String street, int kind) {
        AddLocationActivity location = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        location.findViewById(kind).performClick();
        ListView list = (ListView) location.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (street.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        return shadowOf(location).getNextStartedActivity();
    }

    /** Answers the camera screen the form started for a result, with a real small JPEG and its caption. */
    private void takePhoto(Activity form, int requestCode, String caption) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(OpenOneCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(requestCode, camera.requestCode);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()
                .putExtra("who", "Image").putExtra("path", jpeg().getAbsolutePath()).putExtra("thumb", caption));
    }

    /** The screen most recently started ("" for none). */
    private static String lastStarted(Activity activity) {
        Intent last = shadowOf(activity).peekNextStartedActivity();
        return last == null ? "" : last.getComponent().getClassName();
    }

    private File jpeg() throws Exception {
        File file = folder.newFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list (by id) of the page of that class, found among the screen's fragments and their children. */
    private static RecyclerView listOf(FragmentActivity screen, Class<?> page, int id) {
        waitUntil(() -> page(screen.getSupportFragmentManager(), page) != null);
        return (RecyclerView) page(screen.getSupportFragmentManager(), page).getView().findViewById(id);
    }

    private static Fragment page(FragmentManager manager, Class<?> page) {
        for (Fragment f : manager.getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return f;
            Fragment inner = page(f.getChildFragmentManager(), page);
            if (inner != null) return inner;
        }
        return null;
    }

    private static String text(RecyclerView list, int id) {
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ the server stand-in

    private static JSONObject post(String php, String... fields) throws Exception {
        return new JSONObject(call(php, fields));
    }

    private static String call(String php, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("type", "json");
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(Urls.DEFAULT_LOGIN_POST_URL.replace("login.php", php)).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** The street's count of houses on show, as the street lists get it. */
    private static int housesInStreet(String street) throws Exception {
        JSONArray rows = new JSONObject(call("get_all_streets.php")).getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("street_name").equals(street)) return rows.getJSONObject(i).getInt("no_of_houses");
        }
        throw new AssertionError(street);
    }
}
