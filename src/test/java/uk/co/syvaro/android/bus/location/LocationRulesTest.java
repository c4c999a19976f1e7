/*
 * Checks LocationUtils' comparison functions on Location values built by the helper. It then
 * drives LocationManagerProvider both directly and through Robolectric's ShadowLocationManager.
 * Recorder collects what the provider hands its listeners into one list, so tests can assert on
 * order and on the last item. The failover test enables and disables providers on the shadow and
 * idles the main looper so the provider's callbacks run before each check.
 */
package uk.co.syvaro.android.bus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.syvaro.android.bus.AppTestSupport;
import uk.co.syvaro.android.bus.app.AppConfig;

/**
 * The rules the location sources rest on: LocationUtils' comparisons, the provider's dispatch,
 * and LocationManagerProvider's failover between GPS and network.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    /**
     * Sets only the provider name, the time in milliseconds and the accuracy in metres.
     */
    static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /** Records what a provider dispatches. */
    static final class Recorder implements ProviderListener {
        /**
         * Locations, null included, and "provider:error" strings share one list in arrival order.
         */
        final List<Object> events = new ArrayList<Object>();

        @Override
        public void onLocation(Location location, boolean lastKnown) {
            // The lastKnown flag is not recorded.
            events.add(location);
        }

        @Override
        public void onError(int provider, int error) {
            events.add(provider + ":" + error);
        }
    }

    /**
     * The base is a gps reading at 100000 ms with 50 m accuracy, compared within a 30000 ms
     * window. A reading 40 s newer wins whatever its accuracy, and one 40 s older loses even at 5
     * m. Inside the window, a more accurate reading wins even when 10 s older, and a newer one
     * with equal accuracy wins. A newer one that is 150 m less accurate wins only from the same
     * provider, and one that is 250 m less accurate loses even from gps. An older one with equal
     * accuracy loses.
     */
    @Test
    public void isBetterLocationWeighsTimeThenAccuracyThenProvider() {
        Location current = fix("gps", 100000, 50);
        assertTrue(LocationUtils.isBetterLocation(current, null, 30000));
        assertTrue(LocationUtils.isBetterLocation(fix("network", 140000, 900), current, 30000));
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 60000, 5), current, 30000));
        assertTrue(LocationUtils.isBetterLocation(fix("network", 90000, 20), current, 30000));
        assertTrue(LocationUtils.isBetterLocation(fix("network", 110000, 50), current, 30000));
        assertTrue(LocationUtils.isBetterLocation(fix("gps", 110000, 200), current, 30000));
        assertFalse(LocationUtils.isBetterLocation(fix("network", 110000, 200), current, 30000));
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 110000, 300), current, 30000));
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 90000, 50), current, 30000));
    }

    /**
     * Going by the asserts, true means the second provider ranks above the first, in the order
     * gps, network, passive, then null.
     */
    @Test
    public void isBetterProviderRanksGpsOverAllAndAnyOverPassive() {
        assertFalse(LocationUtils.isBetterProvider("gps", "network"));
        assertTrue(LocationUtils.isBetterProvider("network", "gps"));
        assertFalse(LocationUtils.isBetterProvider("network", "passive"));
        assertTrue(LocationUtils.isBetterProvider("passive", "network"));
        assertFalse(LocationUtils.isBetterProvider("passive", null));
        assertTrue(LocationUtils.isBetterProvider(null, "gps"));
        // Two null providers count as equal; null against a name does not.
        assertTrue(LocationUtils.providersEqual(null, null));
        assertFalse(LocationUtils.providersEqual("gps", null));
    }

    /**
     * The cast gives direct access to onLocationChanged and getLastLocation.
     */
    @Test
    public void dispatchReachesEachListenerOnceUntilItUnsubscribes() {
        LocationManagerProvider provider = (LocationManagerProvider) LocationProvider
                .createLocationManagerProvider(RuntimeEnvironment.getApplication(), AppConfig.settings);
        Recorder recorder = new Recorder();
        // subscribe returns the provider, so the calls chain; the duplicate and null subscriptions
        // are expected to add no deliveries.
        provider.subscribe(recorder).subscribe(recorder).subscribe(null);
        Location fix = fix("gps", 1000, 10);

        provider.onLocationChanged(fix);
        // One delivery, not two, despite the double subscription.
        assertEquals(1, recorder.events.size());
        assertEquals(fix, provider.getLastLocation());

        // A null location is passed on as well: it clears the last location and becomes the
        // recorder's second event.
        provider.onLocationChanged((Location) null);
        assertNull(provider.getLastLocation());

        provider.unsubscribe(recorder);
        provider.onLocationChanged(fix);
        // The count stays at 2 because the unsubscribed recorder does not receive the third call.
        assertEquals(2, recorder.events.size());
    }

    @Test
    public void disablingTheFollowedProviderFailsOverThenReportsError21() {
        // With passive disabled, the provider can only choose between GPS and network.
        ShadowLocationManager shadow = Shadows.shadowOf(AppTestSupport.locationManager());
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        LocationProvider provider = LocationProvider
                .createLocationManagerProvider(RuntimeEnvironment.getApplication(), AppConfig.settings);
        Recorder recorder = new Recorder();
        provider.subscribe(recorder);
        // With no location recorded yet, start is expected to hand the listener a null location as
        // its first event.
        provider.start();
        assertNull(recorder.events.get(0));

        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling the main looper runs the callbacks the shadow has queued before the next step.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Location network = fix(LocationManager.NETWORK_PROVIDER, System.currentTimeMillis(), 40);
        shadow.simulateLocation(network);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The network reading reaching the recorder shows that the provider moved to network once
        // GPS went off.
        assertEquals(network, recorder.events.get(recorder.events.size() - 1));

        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // With both GPS and network off, the expected last event is onError(68, 21).
        assertEquals("68:21", recorder.events.get(recorder.events.size() - 1));
    }
}
