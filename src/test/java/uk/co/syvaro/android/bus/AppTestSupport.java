package uk.co.syvaro.android.bus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BusBackend;
import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.adapter.BusStopAdapter;
import uk.co.syvaro.android.bus.fragment.BusesFragment;

/**
 * Helpers the tests share: the backend stand-in, a location fix, and waiting for loaders.
 */
public final class AppTestSupport {

    public static void startBackend() throws Exception {
        try {
            BusBackend.start(BusBackend.PORT);
        } catch (BindException alreadyRunning) {
            // Started by an earlier test in this JVM, or by hand.
        }
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix taken now. */
    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Enables GPS and makes a fix at this point its last known location. */
    static void giveFix(double latitude, double longitude) {
        ShadowLocationManager shadow = Shadows.shadowOf(locationManager());
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
    }

    /** Starts the main screen with a fix at the given point and waits for its rows. */
    static BusesActivity startMain(double latitude, double longitude) throws Exception {
        startBackend();
        giveFix(latitude, longitude);
        BusesActivity activity = Robolectric.buildActivity(BusesActivity.class).setup().get();
        waitForRows(activity);
        return activity;
    }

    static BusesFragment fragment(FragmentActivity activity) {
        return (BusesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static BusStopAdapter adapter(FragmentActivity activity) {
        ListView list = fragment(activity).getListView();
        return (BusStopAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The section index of the stop with this code, or -1. */
    static int sectionOf(BusStopAdapter adapter, String stopCode) {
        for (int section = 0; section < adapter.getSectionKeys().size(); section++) {
            if (stopCode.equals(adapter.getSectionKeys().get(section).getStopCode1())) {
                return section;
            }
        }
        return -1;
    }

    public static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Idles in short steps, for at most ten seconds, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        idle(50);
    }

    /** Runs the main looper's tasks over the given time. */
    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the list shows a row after its first header, and returns the list. */
    static ListView waitForRows(final Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1 && list.getAdapter().getItemViewType(1) == 1;
            }
        });
        return list;
    }

    /** The texts of a row's shown TextViews, joined by " | ". */
    static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
