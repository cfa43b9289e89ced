/*
 * Tests three screens against their effects: the GPS search screen stays open without a location
 * fix and finishes once a simulated fix arrives; the photos grid sizes itself from
 * OpenCameraActivity's static image list; and the landlord cache returns a house it saved.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The remaining screens that do more than show their layout (the others open in ActivitiesOpenTest). */
public class RemainingScreensTest extends ServerTestBase {

    @Test
    public void searchingGpsWaitsForAFixFromTheHostThenCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission and the enabled GPS provider are set before setup, so they already hold
        // at the first lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<SearchingGPSActivity> c = Robolectric.buildActivity(SearchingGPSActivity.class).setup();

        // Three seconds of looper time with no fix must leave the screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(c.get().isFinishing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.79);
        fix.setLongitude(39.21);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes to the location manager's listeners; three more seconds later the
        // screen must be finishing.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void photosShowsTheCameraScreensImagesInItsGrid() {
        // The list is static and shared across tests, so it is cleared before filling and again
        // afterwards; two paths give a grid of two items.
        OpenCameraActivity.list_of_images.clear();
        OpenCameraActivity.list_of_images.addAll(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        assertEquals(2, ((GridView) photos.findViewById(R.id.horizontal_gridView)).getAdapter().getCount());
        OpenCameraActivity.list_of_images.clear();
    }
    @Test
    public void theLandlordCacheReadsBackTheHousesItSaved() throws Exception {
        HouseInformation house = new HouseInformation();
        house.setHouse_id(7);
        for (String field : new String[]{"Rooms", "Sitting_room", "Latitude", "Longitude", "Toilet", "Parking", "Rent", "Water",
                "Electricity", "Gate", "Dinning_room", "Place_id"}) {
            // Each name is turned into its setter and called with "1"; a missing setter makes
            // getMethod throw and fail the test.
            HouseInformation.class.getMethod("set" + field, String.class).invoke(house, "1");
        }
        house.setSuggestion_location("Sinza");
        house.setHouse_address("Sinza, Dar es Salaam");
        house.setGid("g7");
        DatabaseControlLandLord cache = new DatabaseControlLandLord(RuntimeEnvironment.getApplication()).open();
        cache.saveCache(Arrays.asList(house));
        HouseInformation back = cache.getCached().get(0);
        cache.close();
        // Id, address and gid are joined into one string, so one assertion checks all three
        // read-back values.
        assertEquals("7 Sinza, Dar es Salaam g7", back.getHouse_id() + " " + back.getHouse_address() + " " + back.getGid());
    }
}
