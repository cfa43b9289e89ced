/*
 * Checks under Robolectric that ConnectionDetector reports a connection while the emulated
 * networks are up, and reports none once every NetworkInfo the ConnectivityManager lists is set to
 * DISCONNECTED.
 */
package com.renmeza.tz.dalaliapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest {
    @Test
    public void followsTheHostsNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(new ConnectionDetector(context).isInternetConnected());

        // Every listed network is switched off, not only the active one, so no connected network
        // is left for the detector to find.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(new ConnectionDetector(context).isInternetConnected());
    }
}
