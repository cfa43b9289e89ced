/*
 * Robolectric tests that drive a dalali's account screens through their views, then check the
 * outcome in the activities' caches and toasts and in what the test server returns to direct post
 * calls. Each screen is built from the Intent the previous one started, so the tests follow the
 * app's own navigation and carry its extras forward. Replies arrive asynchronously, so every step
 * that depends on the server polls with waitUntil before asserting. The static helpers wrap the
 * repeated steps: typing into a field, picking a region and street, logging in, and answering the
 * photo picker and cropper.
 */
package com.renmeza.tz.dalaliapp;

import static com.renmeza.tz.dalaliapp.ClientHomeTest.answer;
import static com.renmeza.tz.dalaliapp.ClientHomeTest.nextClass;
import static com.renmeza.tz.dalaliapp.ClientHomeTest.post;
import static com.renmeza.tz.dalaliapp.ClientHomeTest.streetId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A dalali's sign-up, log-in, new password, username and profile photo. */
public class AccountsTest extends ServerTestBase {

    /**
     * Replaces the text of the EditText with that id. A ClassCastException follows if the id names
     * another kind of view.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks the region in SignUpActivity's region spinner; its streets are listed. */
    static ListView pickRegion(SignUpActivity signUp, String region) {
        // Each item equal to region is selected, so with a unique name only one is. If nothing
        // matches, the spinner keeps its current region.
        Spinner regions = (Spinner) signUp.findViewById(R.id.spinner_regions);
        for (int i = 0; i < regions.getCount(); i++) {
            if (regions.getItemAtPosition(i).equals(region)) regions.setSelection(i);
        }
        ListView list = (ListView) signUp.findViewById(R.id.list);
        // Streets load after the selection, so the list is polled until it holds at least one. A
        // region with no streets would never satisfy this.
        waitUntil(() -> list.getCount() > 0);
        return list;
    }

    /** Picks the region and taps the street in SignUpActivity's list. */
    static void pickStreet(SignUpActivity signUp, String region, String street) {
        ListView list = pickRegion(signUp, region);
        // The click goes through the shadow so the list's item click listener fires as it would
        // for a tap. A street missing from the list leaves nothing tapped.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(street)) shadowOf(list).performItemClick(i);
        }
    }

    /** Logs in on LoginActivity; returns it after the reply. */
    static LoginActivity logIn(String username, String password) {
        // setup runs create, start and resume, so the views exist before anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.idInputPhone, username);
        type(login, R.id.edit_text_phone_number, password);
        // The toast record is cleared first, so the wait below reacts only to a toast from this
        // log-in and not to one left by an earlier call.
        ShadowToast.reset();
        login.findViewById(R.id.button_login).performClick();
        // A successful log-in finishes the activity and a failed one shows a toast. Waiting for
        // either lets callers assert which one happened.
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    // ------------------------------------------------------------ sign-up

    @Test
    public void aDalaliSignsUpWithTheVerifiedPhoneAndThePickedStreet() throws Exception {
        // the client home has shown Dar es Salaam; the other regions' streets stay listed
        MainActivity home = ClientHomeTest.clientHome(server);
        // Each step builds the next screen from the Intent the previous one started, so the extras
        // the app passes along are what the next screen receives.
        home.findViewById(R.id.idSignUp).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.txt_view_sign_up).performClick();
        Intent validate = shadowOf(login).getNextStartedActivity();
        // The validation Intent records which flow started it: sign_up here, and change_password
        // in the password test.
        assertEquals("sign_up", validate.getStringExtra("activity"));
        // The phone_number extra of the returned form is the one the account is stored with, as
        // the server row checked further down shows.
        Intent form = ClientHomeTest.verify(server, validate);
        assertEquals("255712345678", form.getStringExtra("phone_number"));
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, form).setup().get();

        type(signUp, R.id.edit_text_username, "asha_m");
        type(signUp, R.id.edit_text_password, "siri1");
        type(signUp, R.id.edit_text_password_comfirm, "siri1");
        // This is kept so the assertSame below can show that the click opened no new dialog.
        Dialog none = ShadowDialog.getLatestDialog();
        signUp.findViewById(R.id.idBtnSignUp).performClick();   // the button needs a street picked first
        assertEquals(signUp.getString(R.string.prompt_user_to_pick_street), ShadowToast.getTextOfLatestToast());
        assertSame(none, ShadowDialog.getLatestDialog());
        // The password_validate toast appears after the pick, while the short password "siri1" is
        // still typed. The password is therefore checked when a street is picked, not only at the
        // button.
        pickStreet(signUp, "Mwanza", "Igogo");
        assertEquals(signUp.getString(R.string.password_validate), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.edit_text_password, "siri123");
        type(signUp, R.id.edit_text_password_comfirm, "siri123");
        pickStreet(signUp, "Mwanza", "Igogo");
        // This declines the confirmation that the pick raised, so the form stays open and the
        // button press must raise it again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        signUp.findViewById(R.id.idBtnSignUp).performClick();   // asks again for the street picked
        // The dialog title joins the username, region and street picked.
        assertEquals("Sajili asha_m Dalali wa Mwanza, Igogo", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(signUp::isFinishing);
        // After sign-up the app goes back to log-in rather than logging the new dalali in.
        assertEquals(LoginActivity.class.getName(), nextClass(signUp));
        // The server lists the new account under Igogo with the phone from the verified form.
        JSONObject dalali = post("get_users_by_street.php", "street_id", streetId("Igogo")).getJSONArray("result").getJSONObject(0);
        assertEquals("asha_m", dalali.getString("username"));
        assertEquals("255712345678", dalali.getString("phone_number"));

        // the username is taken: another verified phone is refused with the code's message
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(form).putExtra("phone_number", "255787654321")).setup().get();
        type(again, R.id.edit_text_username, "asha_m");
        type(again, R.id.edit_text_password, "siri123");
        type(again, R.id.edit_text_password_comfirm, "siri123");
        // Only the phone differs from the first sign-up; the username repeats.
        pickStreet(again, "Dar es Salaam", "Kimara");
        // The confirmation raised by the pick is accepted directly, with no button press, and that
        // alone sends the request.
        answer(DialogInterface.BUTTON_POSITIVE);
        // The wait matches the refusal text exactly, so any other reply would time out here.
        waitUntil(() -> "255787654321 namba imeshatumika".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored under Kimara, so the refused sign-up left no row behind.
        assertEquals(0, post("get_users_by_street.php", "street_id", streetId("Kimara")).getJSONArray("result").length());
    }

    @Test
    public void signUpsAddStreetDialogStoresANewStreetThatCanThenBePicked() throws Exception {
        ClientHomeTest.start();
        // A bare Intent carrying only phone_number is enough to open the form here.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent().putExtra("phone_number", "255712345678")).setup().get();
        ListView list = pickRegion(signUp, "Dar es Salaam");
        type(signUp, R.id.input_filter, "goba");
        // The filter "goba" matches none of the loaded streets, which shows the street is absent
        // before the dialog adds it.
        waitUntil(() -> list.getCount() == 0);
        // The street icon opens the add-street dialog, and addInDistrict fills it in with the
        // district.
        signUp.findViewById(R.id.image_icon_street).performClick();
        ClientHomeTest.addInDistrict("Ubungo");
        // The thanks toast marks the server's reply. The new street's row must then name the
        // district that was picked.
        waitUntil(() -> signUp.getString(R.string.thanks).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ubungo", ClientHomeTest.street("Goba").getString("district_name"));
        // The filter is still typed, so once the list refreshes it shows only Goba without
        // retyping.
        waitUntil(() -> list.getCount() == 1);
        assertEquals("Goba", list.getItemAtPosition(0));
    }

    // ------------------------------------------------------------ log-in

    @Test
    public void aDalaliLogsInAndTheHomeRoutesToTheDalaliHome() throws Exception {
        // The account and one house are created directly on the server, so the log-in has data to
        // cache.
        String user = post("add_client.php", "username", "juma", "phone_number", "255700000001", "password", "siri123",
                "street_id", streetId("Kimara")).getString("user_id");
        post("add_house_detail.php", "user_id", user, "street_id", streetId("Kimara"), "rooms", "2", "rent", "100000");

        LoginActivity wrong = logIn("juma", "siri124");
        assertEquals(wrong.getString(R.string.fail_login), ShadowToast.getTextOfLatestToast());
        // After the wrong password the cached user id stays "0".
        assertEquals("0", new CacheUserProfile(wrong).getUser_id());

        LoginActivity login = logIn("juma", "siri123");
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A dalali's log-in fills CacheLandLordHouse. The single house added counts as pending,
        // and the address joins region and street.
        CacheLandLordHouse cache = new CacheLandLordHouse(login);
        assertEquals(user, cache.getUser_id());
        assertEquals("juma", cache.getUsername());
        assertEquals("255700000001", cache.getPhonenumber());
        assertEquals("1", cache.getUser_houses_pending());
        assertEquals("Dar es Salaam, Kimara", cache.getHouse_address());
        // create alone is enough: MainActivity reads the cached dalali, finishes itself and starts
        // MainOrderActivity instead of staying on the client home.
        MainActivity gate = Robolectric.buildActivity(MainActivity.class, main).create().get();
        assertTrue(gate.isFinishing());
        assertEquals(MainOrderActivity.class.getName(), nextClass(gate));
    }

    // ------------------------------------------------------------ new password

    @Test
    public void aForgottenPasswordIsReplacedAfterThePhoneCheck() throws Exception {
        post("add_client.php", "username", "juma", "phone_number", "255712345678", "password", "siri123", "street_id", streetId("Kimara"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_view_forget_pass).performClick();
        Intent validate = shadowOf(login).getNextStartedActivity();
        assertEquals("change_password", validate.getStringExtra("activity"));
        // The phone check is the same as in sign-up, and its result Intent opens the new-password
        // form.
        Intent form = ClientHomeTest.verify(server, validate);
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, form).setup().get();
        type(change, R.id.edit_text_new_password, "mpya456");
        change.findViewById(R.id.button_change_password).performClick();
        waitUntil(change::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextClass(change));
        // The expected toast ends with a space, and the comparison is exact to the character.
        assertEquals("juma neno lako la siri limebadilishwa ", ShadowToast.getTextOfLatestToast());

        // The new password works and the old one fails, which shows the password was replaced.
        assertEquals(MainActivity.class.getName(), nextClass(logIn("juma", "mpya456")));
        LoginActivity old = logIn("juma", "siri123");
        assertEquals(old.getString(R.string.fail_login), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------ username and photo

    /** After "Choose Photo", picks a w x h image and crops it; returns the new photo id. */
    static String pickAndCrop(Activity screen, int w, int h) throws Exception {
        CacheUserProfile cache = new CacheUserProfile(screen);
        // The id before the upload is kept, so the wait at the end can tell when a new id has been
        // cached.
        String before = cache.getImage_id();
        // The "Choose Photo" choice has started a picker for a result. Its Intent is answered
        // below as though an image had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank w x h PNG is written to the cache dir, so the cropper has a real file to
            // load.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning RESULT_OK with the file's Uri makes the screen start the cropper next.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The OK button is reached by position: content's first child, then that child's second
        // child (the bar), then the bar's second child. Any change to the crop layout shifts this
        // path.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        bar.getChildAt(1).performClick();   // the crop screen's OK
        // The cropper's own result code and Intent are handed back to the screen, as Android would
        // do when the cropper finishes.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload ends asynchronously, and a changed id in the cache marks its end. If the id
        // came back unchanged, this wait would not end.
        waitUntil(() -> !before.equals(cache.getImage_id()));
        return cache.getImage_id();
    }

    /**
     * Reads the image id that the server holds for the user from the first row of its result.
     */
    static String photoOnServer(String user) throws Exception {
        return post("get_profile_image.php", "user_id", user).getJSONArray("result").getJSONObject(0).getString("image_id");
    }

    @Test
    public void fromTheDalaliHomeHisProfileEditsTheUsernameAndSetsReplacesAndDeletesThePhoto() throws Exception {
        String user = post("add_client.php", "username", "juma", "phone_number", "255700000001", "password", "siri123",
                "street_id", streetId("Kimara")).getString("user_id");
        // Logging in fills the cache that the dalali home and the profile read.
        logIn("juma", "siri123");
        Activity home = DalaliRepliesTest.openHome();
        shadowOf(home).clickMenuItem(R.id.action_account);
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ProfileActivity profile = screen.get();
        TextView name = (TextView) profile.findViewById(R.id.profile_txtview_username);
        name.performClick();
        EditUsernameActivity edit = Robolectric.buildActivity(EditUsernameActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        type(edit, R.id.edit_text_input, "juma_mbezi");
        edit.findViewById(R.id.btn_update_username).performClick();
        waitUntil(edit::isFinishing);
        // The profile is paused and resumed before the check, so the name is read again when the
        // screen returns to the front.
        screen.pause().resume();
        assertEquals("juma_mbezi", name.getText().toString());
        // The server now finds the same user id under the new name.
        assertEquals(user, post("login.php", "username", "juma_mbezi", "phone_number", "siri123").getString("user_id"));

        // no photo yet: the profile's own picker sets the first; then a tap on it opens PreviewImageActivity
        profile.findViewById(R.id.profile_user_image).performClick();
        // With no photo yet, the first item starts the picker, which pickAndCrop then answers.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        String first = pickAndCrop(profile, 40, 30);
        assertEquals(first, photoOnServer(user));
        profile.findViewById(R.id.profile_user_image).performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.profile_user_image).performClick();
        // With a photo set, item 1 replaces it, while item 0, used below, deletes it.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        String second = pickAndCrop(preview, 30, 30);
        assertEquals(second, photoOnServer(user));
        // Each upload here gets a larger id than the one before.
        assertTrue(Integer.parseInt(second) > Integer.parseInt(first));

        preview.findViewById(R.id.profile_user_image).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // Deleting sets the cached id to "0", and the server then reports "0" as well.
        waitUntil(() -> "0".equals(new CacheUserProfile(preview).getImage_id()));
        assertEquals(preview.getString(R.string.succeful), ShadowToast.getTextOfLatestToast());
        assertEquals("0", photoOnServer(user));
    }
}
