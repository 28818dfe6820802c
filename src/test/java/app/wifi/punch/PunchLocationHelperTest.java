/*
 * Tests the location helper singleton under Robolectric. A fix is seeded as the last known
 * location of the shadow LocationManager, and the callback built by helper records every update
 * and failure in two lists. After requestLocation, the main looper is drained so the posted
 * results land. Each test then checks the reports, the helper's stored last location and whether
 * its location client is still started.
 */
package app.wifi.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.baidu.location.BDLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PunchLocationHelperTest {

    private final List<BDLocation> updates = new ArrayList<>();
    private final List<BDLocation> failures = new ArrayList<>();

    @After
    public void tearDown() {
        // The helper is reached through a static instance; clearing it keeps one test's helper,
        // callback and last fix from carrying into the next test.
        PunchLocationHelper.instance = null;
    }

    /**
     * The stop flag is what shouldStopLocating answers: true lets the helper stop its client after
     * a report, and false keeps it locating.
     */
    private PunchLocationHelper helper(boolean stop) {
        PunchLocationHelper helper = PunchLocationHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.setCallback(new PunchLocationHelper.LocationCallback() {
            @Override
            public void onLocationFailed(BDLocation location) {
                failures.add(location);
            }

            @Override
            public boolean shouldStopLocating() {
                return stop;
            }

            @Override
            public void onLocationUpdate(BDLocation location) {
                updates.add(location);
            }
        });
        return helper;
    }

    @Test
    public void everySecondFixIsReportedAndTheClientStopsWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        PunchLocationHelper helper = helper(true);
        helper.requestLocation();
        // idle runs only main-looper work that is already due and does not move the clock, so only
        // the immediate results are delivered.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, updates.size());
        assertEquals(39.9, updates.get(0).getLatitude(), 1e-9);
        assertEquals(updates.get(0), helper.getLastLocation());
        // The client is stopped because the callback answered true to shouldStopLocating.
        assertFalse(helper.locationClient.isStarted());
        assertEquals(0, failures.size());
    }

    @Test
    public void periodicFixesGoOnUntilTheCallbackStopsThem() {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        PunchLocationHelper helper = helper(false);
        helper.requestLocation();
        // Unlike idle, idleFor advances the looper clock by two seconds, so the periodic fixes
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // Two fixes at once, then one a second: four fixes give two reports.
        assertEquals(2, updates.size());
        assertNotNull(helper.getLastLocation());
        // The callback answers false, so the client is left running.
        assertEquals(true, helper.locationClient.isStarted());
    }

    @Test
    public void withoutADeviceLocationTheCallbackHearsAFailure() {
        // No last known location is seeded in the shadow manager here, so requestLocation ends in
        // failure reports only.
        helper(true).requestLocation();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, failures.size());
        assertEquals(167, failures.get(0).getLocType());
        assertEquals(0, updates.size());
    }
}
