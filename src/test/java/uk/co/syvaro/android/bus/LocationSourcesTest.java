/*
 * Checks which location provider the application picks, what the main screen does when no provider
 * is enabled, and how it answers location errors. The choice is read through
 * BusApplication.getLocationProvider().getType(). That value is 68 by default and 67 once the Play
 * Services package is installed and the application's onCreate runs again. Each case ends by
 * checking the first nearby stop, a started settings screen, an alert message or a toast.
 */
package uk.co.syvaro.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.provider.Settings;

import co.uk.syvaro.android.londonnextbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.app.BusApplication;

/**
 * Job 8: where the main screen's fixes come from, and what it does when they can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSourcesTest {

    /**
     * Reads the message of the most recent alert dialog that Robolectric recorded.
     */
    static String alert() {
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void playServicesProviderWhereAvailableElseTheLocationManager() throws Exception {
        assertEquals(68, BusApplication.getLocationProvider().getType());

        MapTest.installPlayServices();
        // Running onCreate again lets the application choose its provider now that the package is
        // present.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(67, BusApplication.getLocationProvider().getType());

        // With either provider this fix gives the same nearest stop, 47010.
        BusesActivity main = AppTestSupport.startMain(51.5007, -0.1246);
        assertEquals("47010", AppTestSupport.adapter(main).getSectionKeys().get(0).getStopCode1());
    }

    @Test
    public void noProviderEnabledOpensTheLocationSettingsOnceThenAlerts() {
        ShadowLocationManager shadow = Shadows.shadowOf(AppTestSupport.locationManager());
        // With both the GPS and network providers off, setup makes the activity start the system
        // location settings and show the no-provider alert.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<BusesActivity> controller = Robolectric.buildActivity(BusesActivity.class).setup();
        AppTestSupport.idle(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Shadows.shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertEquals(MainScreenTest.text(R.string.no_provider_enabled), alert());

        // Pausing and resuming checks the "once" part: the settings screen is not started a second
        // time, and the alert now carries a different message.
        controller.pause().resume();
        AppTestSupport.idle(100);
        assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(MainScreenTest.text(R.string.no_data_found_because_of_providers), alert());
    }

    @Test
    public void playServicesFailureSwitchesToTheLocationManagerProvider() throws Exception {
        MapTest.installPlayServices();
        RuntimeEnvironment.getApplication().onCreate();
        AppTestSupport.startBackend();
        AppTestSupport.giveFix(51.5007, -0.1246);
        // The package is removed after start but before resume, so the activity begins with Play
        // Services and has to switch once it resumes.
        ActivityController<BusesActivity> controller = Robolectric.buildActivity(BusesActivity.class).create().start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        controller.resume().visible();
        AppTestSupport.waitForRows(controller.get());

        // After the switch the type reads 68 again, rows still load for the fix, and the first
        // Tracker log names the switch.
        assertEquals(68, BusApplication.getLocationProvider().getType());
        assertEquals("47010", AppTestSupport.adapter(controller.get()).getSectionKeys().get(0).getStopCode1());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("switching_to_location_manager"));
    }

    @Test
    public void otherLocationErrorsGiveAToast() {
        BusesActivity main = Robolectric.buildActivity(BusesActivity.class).setup().get();
        // onError with 68 and 5 falls outside the cases above and gets the no-location toast.
        AppTestSupport.fragment(main).onError(68, 5);
        assertEquals(MainScreenTest.text(R.string.no_location), ShadowToast.getTextOfLatestToast());
    }
}
