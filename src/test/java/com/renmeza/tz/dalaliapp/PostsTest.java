/*
 * Runs the posting jobs of a logged-in dalali through Robolectric against the app's server, then
 * checks both the screens and what the server stored. Most tests first call loggedInDalali,
 * because forms and checks read the user id from CacheUserProfile. Screen helpers answer what the
 * app starts: takePhoto returns a small JPEG from the camera screen, pickAndCrop answers the
 * gallery chooser and runs the cropper, and confirm presses a dialog button. row and listOf reach
 * views inside RecyclerViews and nested fragments. Server helpers post form fields to PHP
 * endpoints over OkHttp, both to seed posts with the fields the forms send and to read counts and
 * ids back.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.theartofdev.edmodo.cropper.CropImageActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A dalali posts houses and plots with photos, and finds them on the profile and in "my posts". */
public class PostsTest extends ServerTestBase {
    /**
     * Each jpeg() call writes a new file here; JUnit removes the folder after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // ------------------------------------------------------------------ the jobs

    @Test
    public void postHouseFromLocationToProfile() throws Exception {
        loggedInDalali();
        // Read before posting, so the check at the end expects one more than this whatever the
        // seed holds.
        int before = housesInStreet("Sakina");
        // pickStreet returns the intent the street list started; open fails unless it targets
        // AddHouseDetails.
        AddHouseDetails form = open(pickStreet("Sakina", R.id.radio_house), AddHouseDetails.class);

        form.findViewById(R.id.btn_next_register_house).performClick();   // no rent yet
        assertEquals(form.getString(R.string.prompt_user_to_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());

        ((Spinner) form.findViewById(R.id.spinner_room_no)).setSelection(2);   // 3 rooms
        ((EditText) form.findViewById(R.id.input_rent_edit)).setText("250000");
        form.findViewById(R.id.check_box_water).performClick();
        form.findViewById(R.id.btn_next_register_house).performClick();
        // The form asked for the camera with request code 1; the answer carries the photo path and
        // caption.
        takePhoto(form, 1, "Sebule");
        // The form finishes once the upload is done, after starting the profile read below.
        waitUntil(form::isFinishing);

        MainProfileActivity profile = open(shadowOf(form).getNextStartedActivity(), MainProfileActivity.class);
        RecyclerView houses = listOf(profile, FragmentAvailableHouse.class, R.id.recyler_view);
        waitUntil(() -> houses.getAdapter() != null && houses.getAdapter().getItemCount() == 1);
        // Rent 250000 is shown with thousands separators, as "250,000".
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
        // Waits until the profile is the started screen, rather than on the form finishing.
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
            // The page is built from the street pick's extras plus a service of "Kiwanja". Each
            // photo on it is asked for with request code 105, unlike the single-photo forms' 1.
            takePhoto(page, 105, caption);
        }
        ((EditText) page.findViewById(R.id.idTxtEditPrice)).setText("5000000");
        page.findViewById(R.id.idButton).performClick();
        waitUntil(() -> lastStarted(page).equals(DalaliMainMyPostsActivity.class.getName()));
        // The dalali's plots, newest at index 0: the page's 5000000 plot comes before the 3000000
        // one.
        JSONArray mine = new JSONArray(call("get_kiwanja_by_user_id.php", "user_id", new CacheUserProfile(page).getUser_id()));
        assertEquals(2, mine.length());
        JSONObject newest = mine.getJSONObject(0);
        assertEquals("5000000", newest.getString("price"));
        // Both photos of the page were stored under the one plot.
        assertEquals(2, post("load_kiwanja_image.php", "kiwanja_id", newest.getString("kiwanja_id")).getJSONArray("result").length());
    }

    @Test
    public void streetMissingFromTheListIsAddedThenPicked() throws Exception {
        loggedInDalali();
        AddLocationActivity location = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        ListView list = (ListView) location.findViewById(R.id.list);
        // The street list must have loaded before it is filtered.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ((EditText) location.findViewById(R.id.input_filter)).setText("mlimani");
        // No listed street matches "mlimani", so the filtered list is empty.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        location.findViewById(R.id.image_icon_street).performClick();
        Dialog districts = ShadowDialog.getLatestDialog();
        waitUntil(() -> true);
        // Adding from the dialog puts the new street in the list as the single row "Mlimani",
        // capitalised.
        districts.findViewById(R.id.text_view_add).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1 && "Mlimani".equals(list.getAdapter().getItem(0)));

        list.performItemClick(null, 0, 0);
        Intent form = shadowOf(location).getNextStartedActivity();
        assertEquals(AddHouseDetails.class.getName(), form.getComponent().getClassName());
        // The started form gets the id the server now lists for Mlimani, so the street reached the
        // server as well as the list.
        assertEquals(streetId("Mlimani"), form.getStringExtra("street_id"));
    }

    @Test
    public void postingFormsRefuseBadValuesBeforeThePhoto() throws Exception {
        // Extras as a street pick sends them. No login is done, since every check here stops at
        // the form.
        Intent picked = new Intent().putExtra("street", "Sakina").putExtra("street_id", "1").putExtra("region", "Arusha");
        AddHouseDetails house = open(new Intent(picked).setClass(RuntimeEnvironment.getApplication(), AddHouseDetails.class), AddHouseDetails.class);
        ((EditText) house.findViewById(R.id.input_rent_edit)).setText("5000");
        // 5000 is below the minimum rent of 10000 that the message names.
        checkRefused(house, R.id.btn_next_register_house, "Kodi haiwezi kuwa chini ya TZS 10000");
        ((Spinner) house.findViewById(R.id.spinner_house_type)).setSelection(1);   // to sell: plot and block numbers
        ((EditText) house.findViewById(R.id.input_rent_edit)).setText("90000000");
        ((EditText) house.findViewById(R.id.input_squre_meter)).setText("12");
        // With the house type set to sell, a price of 90000000 gets past the price check and 12
        // square metres is refused.
        checkRefused(house, R.id.btn_next_register_house, house.getString(R.string.meter_squre_no_less));
        ((EditText) house.findViewById(R.id.input_squre_meter)).setText("400");
        ((EditText) house.findViewById(R.id.input_block_number)).setText("0");
        checkRefused(house, R.id.btn_next_register_house, house.getString(R.string.block_plot_no_zero));
        ((EditText) house.findViewById(R.id.input_block_number)).setText("1.5");
        // A fractional block number gets the same message as zero.
        checkRefused(house, R.id.btn_next_register_house, house.getString(R.string.block_plot_no_zero));

        AddPlotActivity plot = open(new Intent(picked).setClass(RuntimeEnvironment.getApplication(), AddPlotActivity.class), AddPlotActivity.class);
        ((EditText) plot.findViewById(R.id.input_plot_price)).setText("150000");
        ((EditText) plot.findViewById(R.id.input_squre_meter)).setText("600");
        // A price of 150000 is refused for a plot even with 600 square metres.
        checkRefused(plot, R.id.button_next, plot.getString(R.string.plot_no_less));
        ((EditText) plot.findViewById(R.id.input_plot_price)).setText("3000000");
        ((EditText) plot.findViewById(R.id.input_squre_meter)).setText("450.5");
        // 450.5 is refused as too small, while 450 passes on to the block-number check below.
        checkRefused(plot, R.id.button_next, plot.getString(R.string.meter_squre_no_less));
        ((EditText) plot.findViewById(R.id.input_squre_meter)).setText("450");
        ((EditText) plot.findViewById(R.id.input_block_number)).setText("1.5");
        checkRefused(plot, R.id.button_next, plot.getString(R.string.block_plot_no_zero));
    }

    @Test
    public void postsForAStreetTheServerDoesNotKnowAreRefusedWithAMessage() throws Exception {
        loggedInDalali();
        // AddLocationActivity sends street_id "0" when the street is not in the local database
        Intent unknown = new Intent().putExtra("street", "Popote").putExtra("street_id", "0").putExtra("region", "Arusha");
        AddHouseDetails house = open(new Intent(unknown).setClass(RuntimeEnvironment.getApplication(), AddHouseDetails.class), AddHouseDetails.class);
        ((EditText) house.findViewById(R.id.input_rent_edit)).setText("250000");
        // With street id "0" the upload after the photo shows the try-later toast, and the form
        // stays open.
        house.findViewById(R.id.btn_next_register_house).performClick();
        takePhoto(house, 1, "Sebule");
        waitUntil(() -> house.getString(R.string.try_leter).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(house.isFinishing());

        AddPlotActivity plot = open(new Intent(unknown).setClass(RuntimeEnvironment.getApplication(), AddPlotActivity.class), AddPlotActivity.class);
        ((EditText) plot.findViewById(R.id.input_plot_price)).setText("3000000");
        ((EditText) plot.findViewById(R.id.input_squre_meter)).setText("600");
        plot.findViewById(R.id.button_next).performClick();
        takePhoto(plot, 1, "Mbele");
        // The plot form answers the same id with the street_available toast.
        waitUntil(() -> plot.getString(R.string.street_available).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OpenOneCameraActivity.class.getName(), lastStarted(plot));   // no profile after it
        // Neither post was stored for the user.
        assertEquals(0, new JSONArray(call("select_user_house.php", "user_id", userId())).length());
    }

    /**
     * Clicks next and asserts the toast. peek keeps the started-screen record, so later checks see
     * the same state.
     */
    private static void checkRefused(Activity form, int next, String message) {
        form.findViewById(next).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void myPostsShowTheirNoticeWhenTheServerCannotBeReached() throws Exception {
        loggedInDalali();
        // A socket on port 0 takes a free port; once the try block closes it, nothing listens
        // there, and that port becomes http.proxyPort for the requests that follow.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        DalaliMainMyPostsActivity posts = open(new Intent(RuntimeEnvironment.getApplication(), DalaliMainMyPostsActivity.class),
                DalaliMainMyPostsActivity.class);
        // Each tab is found first so its fragment exists, then its linear_token notice must turn
        // visible.
        for (Class<?> tab : new Class<?>[]{DalaliFragmentPostsHouse.class, DalaliFragmentPostsPlot.class}) {
            listOf(posts, tab, R.id.recyler_view);
            waitUntil(() -> page(posts.getSupportFragmentManager(), tab).getView().findViewById(R.id.linear_token).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void housePhotosAddedFromTheGalleryDeletedAndPreviewed() throws Exception {
        loggedInDalali();
        // Posted through the server with one photo, so the upload screen starts with one row.
        String houseId = postedHouse();
        MainProfileActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), MainProfileActivity.class), MainProfileActivity.class);
        RecyclerView houses = listOf(profile, FragmentAvailableHouse.class, R.id.recyler_view);
        waitUntil(() -> count(houses) == 1);
        // The row's photo opens the upload screen for this house.
        row(houses, 0).findViewById(R.id.ivProfile).performClick();

        UploadHousePhotoActivity photos = open(shadowOf(profile).getNextStartedActivity(), UploadHousePhotoActivity.class);
        addPhoto(photos, "load_house_image.php", "house_id", houseId);

        // The preview opens on the cover photo id read back from the dalali's house list.
        PreviewHousePhotoActivity preview = Robolectric.buildActivity(PreviewHousePhotoActivity.class, new Intent()
                .putExtra("house_id", houseId).putExtra("image_id", coverOf("get_houses_by_user_id.php", "image_id"))).setup().get();
        checkPagesAndViews(preview, "get_houses_by_user_id.php");
        // Deleting runs last, after the preview has counted two photos.
        deleteFirstPhoto(photos, "load_house_image.php", "house_id", houseId);
    }

    @Test
    public void plotPhotosAddedFromTheGalleryDeletedAndPreviewed() throws Exception {
        loggedInDalali();
        String plotId = postedPlot();
        MainProfileActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), MainProfileActivity.class), MainProfileActivity.class);
        RecyclerView plots = listOf(profile, FragmentAvailablePlots.class, R.id.recyler_view);
        waitUntil(() -> count(plots) == 1);
        row(plots, 0).findViewById(R.id.ivProfile).performClick();

        UploadPlotPhotoActivity photos = open(shadowOf(profile).getNextStartedActivity(), UploadPlotPhotoActivity.class);
        photos.findViewById(R.id.ivRefresh).performClick();   // the list shown stays the one refreshed
        addPhoto(photos, "load_kiwanja_image.php", "kiwanja_id", plotId);

        PreviewPlotPhotoActivity preview = Robolectric.buildActivity(PreviewPlotPhotoActivity.class, new Intent()
                .putExtra("plot_id", plotId).putExtra("image_id", coverOf("get_kiwanja_by_user_id.php", "k_image_id"))).setup().get();
        checkPagesAndViews(preview, "get_kiwanja_by_user_id.php");
        deleteFirstPhoto(photos, "load_kiwanja_image.php", "kiwanja_id", plotId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real bitmaps: the post's page blurs the photo it loads
    public void myPostsOpenAPostAndUnpublishIt() throws Exception {
        loggedInDalali();
        postedHouse();
        postedPlot();
        DalaliMainMyPostsActivity posts = open(new Intent(RuntimeEnvironment.getApplication(), DalaliMainMyPostsActivity.class),
                DalaliMainMyPostsActivity.class);
        RecyclerView houses = listOf(posts, DalaliFragmentPostsHouse.class, R.id.recyler_view);
        RecyclerView plots = listOf(posts, DalaliFragmentPostsPlot.class, R.id.recyler_view);
        waitUntil(() -> count(houses) == 1 && count(plots) == 1);

        // Opening a house from my posts shows its street and region joined as "Sakina, Arusha".
        row(houses, 0).findViewById(R.id.idLinear).performClick();
        DalaliSuggestedPageActivity house = open(shadowOf(posts).getNextStartedActivity(), DalaliSuggestedPageActivity.class);
        assertEquals("Sakina, Arusha", ((TextView) house.findViewById(R.id.idAddress)).getText().toString());
        row(plots, 0).findViewById(R.id.idLinear).performClick();
        DalaliSuggestionPlotPageActivity plot = open(shadowOf(posts).getNextStartedActivity(), DalaliSuggestionPlotPageActivity.class);
        assertTrue(((TextView) plot.findViewById(R.id.idAddress)).getText().toString().contains("Njiro"));

        // Each delete asks first; the positive button unpublishes.
        row(houses, 0).findViewById(R.id.idDeletePost).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        row(plots, 0).findViewById(R.id.idDeletePost).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> count(houses) == 0 && count(plots) == 0);
        // Both lists are empty on the server as well as on screen.
        assertEquals(0, new JSONArray(call("get_houses_by_user_id.php", "user_id", userId())).length());
        assertEquals(0, new JSONArray(call("get_kiwanja_by_user_id.php", "user_id", userId())).length());
    }

    @Test
    public void profileTabsKeepTheirListsAfterComingBackAndRemovePosts() throws Exception {
        loggedInDalali();
        postedHouse();
        postedHouse();
        postedPlot();
        ActivityController<MainProfileActivity> controller = Robolectric.buildActivity(MainProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainProfileActivity.class)).setup();
        MainProfileActivity profile = controller.get();
        // Tabs and the ids of their lists are paired by index.
        Class<?>[] tabs = {FragmentAvailableHouse.class, TwoFragment.class, FragmentManage.class, FragmentRequest.class};
        int[] lists = {R.id.recyler_view, R.id.profile_recyler_view_posts, R.id.profile_recyler_view_posts, R.id.profile_recyler_view_posts};
        for (int round = 0; round < 2; round++) {   // then again after leaving the screen and coming back
            for (int t = 0; t < tabs.length; t++) {
                RecyclerView list = listOf(profile, tabs[t], lists[t]);
                // Each list must reach two rows, in both rounds.
                waitUntil(() -> count(list) == 2);
            }
            // Leaves and comes back without recreating the activity; the second round checks that
            // the lists survive it.
            controller.pause().stop().restart().start().resume();
            waitUntil(() -> true);
        }

        RecyclerView houses = listOf(profile, FragmentAvailableHouse.class, R.id.recyler_view);
        row(houses, 0).findViewById(R.id.add_tenant).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);   // rented
        RecyclerView plots = listOf(profile, FragmentAvailablePlots.class, R.id.recyler_view);
        // The plot tab is found only after the house change, and holds the single plot.
        waitUntil(() -> count(plots) == 1);
        row(plots, 0).findViewById(R.id.add_tenant).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);   // taken off
        // The rented house leaves the available list, and the plot is gone.
        waitUntil(() -> count(houses) == 1 && count(plots) == 0);
        // The server still lists one house for the user and no plot.
        assertEquals(1, new JSONArray(call("select_user_house.php", "user_id", userId())).length());
        assertEquals(0, new JSONArray(call("get_kiwanja_by_user_id.php", "user_id", userId())).length());
    }

    @Test
    public void rentChangedAndHandedBackThenTheOldProfileLogsOut() throws Exception {
        loggedInDalali();
        String houseId = postedHouse();
        logIn();   // the counts of the profile's header are those of the login
        // Opened with the current rent already formatted, and the house id to change.
        EditRentHouse edit = Robolectric.buildActivity(EditRentHouse.class, new Intent()
                .putExtra("rent", "300,000").putExtra("house_id", houseId)).setup().get();
        ((EditText) edit.findViewById(R.id.input_rent_edit)).setText("1500000");
        edit.findViewById(R.id.btn_update_rent_price).performClick();
        waitUntil(edit::isFinishing);
        // The result carries the new rent formatted as "1,500,000 Tsh", while the server stores
        // the plain "1500000".
        assertEquals("1,500,000 Tsh", shadowOf(edit).getResultIntent().getStringExtra("RENT"));
        assertEquals("1500000", new JSONArray(call("get_houses_by_user_id.php", "user_id", userId())).getJSONObject(0).getString("rent"));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("juma", ((TextView) profile.findViewById(R.id.profile_txtview_username)).getText().toString());
        // Header counts as the second login reported them, with the one posted house.
        assertEquals("Uploded 1", ((TextView) profile.findViewById(R.id.text_view_total_upload)).getText().toString());
        assertEquals("Pending 1", ((TextView) profile.findViewById(R.id.text_view_pending)).getText().toString());
        RecyclerView houses = (RecyclerView) profile.findViewById(R.id.profile_recyler_view_posts);
        waitUntil(() -> count(houses) == 1);
        assertEquals("Kodi kwa mwezi 1,500,000 TZS", text(houses, R.id.price));
        profile.findViewById(R.id.text_view_logout).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        // Logging out returns to StartActivity and resets the cached user id to "0".
        assertEquals(StartActivity.class.getName(), lastStarted(profile));
        assertEquals("0", new CacheUserProfile(profile).getUser_id());
    }

    @Test
    public void profilePhotoChosenThenDeletedInTheSameVisit() throws Exception {
        loggedInDalali();
        CacheUserProfile cache = new CacheUserProfile(RuntimeEnvironment.getApplication());
        PreviewImageActivity photo = Robolectric.buildActivity(PreviewImageActivity.class).setup().get();
        photo.findViewById(R.id.profile_user_image).performClick();
        choose(1);   // Choose Photo
        pickAndCrop(photo);
        // A cached image id other than "0" marks the upload as done.
        waitUntil(() -> !cache.getImage_id().equals("0"));
        // Stored profile photos are served at images_profile/<user id>/<image id>.JPG beside the
        // PHP scripts.
        String photoUrl = "images_profile/" + cache.getUser_id() + "/" + cache.getImage_id() + ".JPG";
        assertEquals(200, get(photoUrl));

        photo.findViewById(R.id.profile_user_image).performClick();
        choose(0);   // Delete Photo
        waitUntil(() -> cache.getImage_id().equals("0"));
        // 404 shows that the file itself was removed, not only the cached id.
        assertEquals(404, get(photoUrl));
    }

    /**
     * Clicks the dialog list entry at that index, with the view the adapter builds for it, then
     * lets the listener run.
     */
    private static void choose(int item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        waitUntil(() -> true);
    }

    /** One listed photo, kept when its delete is declined; one more picked in the gallery, cropped and uploaded (not before a photo is picked). */
    private void addPhoto(Activity photos, String load, String key, String id) throws Exception {
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.recyler_view);
        // The post made with one photo.
        waitUntil(() -> count(list) == 1);
        photos.findViewById(R.id.image_delete_icon).performClick();   // the header's delete asks first
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // Declining kept the photo on the server.
        assertEquals(1, post(load, key, id).getJSONArray("result").length());
        photos.findViewById(R.id.image_upload_icon).performClick();   // nothing picked yet
        assertEquals(photos.getString(R.string.prompt_user_add_photo), ShadowToast.getTextOfLatestToast());

        // The photo area opens the gallery chooser that pickAndCrop answers.
        photos.findViewById(R.id.image_view_house).performClick();
        pickAndCrop(photos);
        ((EditText) photos.findViewById(R.id.description)).setText("Jiko");
        photos.findViewById(R.id.image_upload_icon).performClick();
        waitUntil(() -> count(list) == 2);
        // tvCount follows the list: two photos give "2/4".
        assertEquals("2/4", ((TextView) photos.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(2, post(load, key, id).getJSONArray("result").length());
    }

    /** The first posted photo (listed last) deleted after confirming. */
    private void deleteFirstPhoto(Activity photos, String load, String key, String id) throws Exception {
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.recyler_view);
        ((EditText) row(list, 0).findViewById(R.id.caption)).setText("Jiko la nje");   // the rebind after the delete keeps it
        // Row 1 holds the first posted photo, since the list shows it last.
        row(list, 1).findViewById(R.id.image_delete_icon).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> count(list) == 1);
        assertEquals("Jiko la nje", ((EditText) row(list, 0).findViewById(R.id.caption)).getText().toString());
        JSONArray left = post(load, key, id).getJSONArray("result");
        assertEquals(1, left.length());
        // The photo left is the one added from the gallery.
        assertEquals("Jiko", left.getJSONObject(0).getString("description"));
    }

    /** The popup pages through both photos (one dot each) and the post's views went up by one. */
    private void checkPagesAndViews(Activity preview, String mine) throws Exception {
        // The preview opens its popup on start, so it is the latest dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) popup.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // One dot per page.
        assertEquals(2, ((ViewGroup) popup.findViewById(R.id.dots_indicator)).getChildCount());
        // Polls the server until the post's view count is 1. call throws checked exceptions, so
        // any failure is rethrown as AssertionError and ends the test.
        waitUntil(() -> {
            try {
                return new JSONArray(call(mine, "user_id", new CacheUserProfile(preview).getUser_id())).getJSONObject(0).getInt("no_of_views") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    // ------------------------------------------------------------------ the app's start, as a user goes

    /** The app's first start fills the street list; a dalali account exists and logs in on LoginActivity. */
    /** After the first start, the phone check and the client home (Dar es Salaam), a dalali logs in. */
    private void loggedInDalali() throws Exception {
        ClientHomeTest.clientHome(server);
        // Creates the dalali account on the server with a known password and street id 1.
        post("add_client.php", "username", "juma", "phone_number", "0712345678", "password", "siri", "street_id", "1");
        logIn();
    }

    private void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.idInputPhone)).setText("juma");
        ((EditText) login.findViewById(R.id.edit_text_phone_number)).setText("siri");
        // The username goes in idInputPhone and the password in edit_text_phone_number, as the ids
        // stand; the screen finishes once login succeeds.
        login.findViewById(R.id.button_login).performClick();
        waitUntil(login::isFinishing);
        // A positive cached id shows the login was stored.
        assertTrue(Integer.parseInt(new CacheUserProfile(login).getUser_id()) > 0);
    }

    /** On AddLocationActivity (region Arusha, the first): the kind of post, then the street's row. */
    private Intent pickStreet(String street, int kind) {
        AddLocationActivity location = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        // The kind of post is chosen before the street, so the started form matches it.
        location.findViewById(kind).performClick();
        ListView list = (ListView) location.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are street-name strings. With no match nothing is started, and null is
            // returned.
            if (street.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        return shadowOf(location).getNextStartedActivity();
    }

    /** Answers the camera screen the form started for a result, with a real small JPEG and its caption. */
    private void takePhoto(Activity form, int requestCode, String caption) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // Request code 1 comes from the single-photo forms, 105 from the several-photo page.
        assertEquals(OpenOneCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(requestCode, camera.requestCode);
        // who, path and thumb are the extras the form reads from the camera screen; thumb carries
        // the caption.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()
                .putExtra("who", "Image").putExtra("path", jpeg().getAbsolutePath()).putExtra("thumb", caption));
    }

    /** The screen most recently started ("" for none). */
    private static String lastStarted(Activity activity) {
        Intent last = shadowOf(activity).peekNextStartedActivity();
        return last == null ? "" : last.getComponent().getClassName();
    }

    /** The gallery pick answered with a real JPEG, then the cropper stand-in run on it and its answer handed back. */
    private void pickAndCrop(Activity screen) throws Exception {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with a file Uri of a new JPEG.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        // Receiving the pick makes the screen start the cropper for a result.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's confirm button is found by its text, the platform's OK string.
        button(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok)).performClick();
        // The cropper's result code and intent are handed to the screen as if the cropper had
        // returned.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static View button(View view, String text) {
        // Depth-first search: the first Button with matching text wins, and null comes back when
        // none matches.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, pressed on the latest dialog.
     */
    private static void confirm(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitUntil(() -> true);   // the dialog calls its listener through the main looper
    }

    private static String userId() {
        return new CacheUserProfile(RuntimeEnvironment.getApplication()).getUser_id();
    }

    private static int count(RecyclerView list) {
        // Gives -1 for a list with no adapter yet, so a wait for 0 rows cannot pass before the
        // list is attached.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1000 by 4000 makes the layout manager bind the rows that
        // fit; a row outside that box gives null.
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private File jpeg() throws Exception {
        File file = folder.newFile();
        // A 40 by 30 RGB image, all black as newly made, written as a real JPEG file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Clears the application's record of started screens, so later peeks see only what this
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list (by id) of the page of that class, found among the screen's fragments and their children. */
    private static RecyclerView listOf(FragmentActivity screen, Class<?> page, int id) {
        // Waits until the fragment is attached and has a view.
        waitUntil(() -> page(screen.getSupportFragmentManager(), page) != null);
        return (RecyclerView) page(screen.getSupportFragmentManager(), page).getView().findViewById(id);
    }

    private static Fragment page(FragmentManager manager, Class<?> page) {
        for (Fragment f : manager.getFragments()) {
            // A fragment without a view is skipped, but its child fragments are still searched.
            if (page.isInstance(f) && f.getView() != null) return f;
            Fragment inner = page(f.getChildFragmentManager(), page);
            if (inner != null) return inner;
        }
        return null;
    }

    private static String text(RecyclerView list, int id) {
        return ((TextView) row(list, 0).findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ the server stand-in

    private static JSONObject post(String php, String... fields) throws Exception {
        return new JSONObject(call(php, fields));
    }

    private static String call(String php, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("type", "json");
        // Fields come as name, value pairs after the fixed type=json.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        // Every endpoint shares the login URL's base; only the script name changes.
        Request request = new Request.Builder().url(Urls.DEFAULT_LOGIN_POST_URL.replace("login.php", php)).post(form.build()).build();
        // execute runs synchronously on the test thread and returns the raw body.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** A house of the logged-in dalali in Sakina with one photo, posted as AddHouseDetails posts it; its id. */
    private String postedHouse() throws Exception {
        // The photo goes as MIME Base64 text of a new JPEG, and the response's house_id is
        // returned.
        return post("add_house_detail.php", "user_id", new CacheUserProfile(RuntimeEnvironment.getApplication()).getUser_id(),
                "street_id", streetId("Sakina"), "rooms", "2", "rent", "300000", "house_type", "0", "status", "0",
                "encoded_image_string", base64(jpeg()), "image_desription", "Sebule").getString("house_id");
    }

    /** A plot of the logged-in dalali in Njiro with one photo, posted as AddPlotActivity posts it; its id. */
    private String postedPlot() throws Exception {
        return post("add_kiwanja.php", "user_id", new CacheUserProfile(RuntimeEnvironment.getApplication()).getUser_id(),
                "street_id", streetId("Njiro"), "price", "3000000", "square_meter", "600", "status", "0",
                "encoded_image_string", base64(jpeg()), "image_description", "Mbele").getString("kiwanja_id");
    }

    private static String base64(File file) throws Exception {
        // The MIME encoder breaks lines every 76 characters with CRLF.
        return java.util.Base64.getMimeEncoder().encodeToString(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** The cover photo's id of the dalali's only post, from the list the app reads. */
    private static String coverOf(String mine, String key) throws Exception {
        return new JSONArray(call(mine, "user_id", new CacheUserProfile(RuntimeEnvironment.getApplication()).getUser_id()))
                .getJSONObject(0).getString(key);
    }

    private static String streetId(String street) throws Exception {
        return street(street).getString("street_id");
    }

    /** The HTTP status of a stored file of the server stand-in. */
    private static int get(String path) throws Exception {
        Request request = new Request.Builder().url(Urls.DEFAULT_LOGIN_POST_URL.replace("login.php", path)).build();
        // A plain GET; only the status code is read.
        return new OkHttpClient().newCall(request).execute().code();
    }

    /** The street's count of houses on show, as the street lists get it. */
    private static int housesInStreet(String street) throws Exception {
        return street(street).getInt("no_of_houses");
    }

    private static JSONObject street(String street) throws Exception {
        // get_all_streets.php with no fields lists every street. The first row with that exact
        // name is used, and an absent street fails the test with its name.
        JSONArray rows = new JSONObject(call("get_all_streets.php")).getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("street_name").equals(street)) return rows.getJSONObject(i);
        }
        throw new AssertionError(street);
    }
}
