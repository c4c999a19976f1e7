package uk.co.syvaro.android.bus;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.BindException;
import java.time.Duration;

import backend.BusBackend;

/**
 * Helpers the tests share: the backend stand-in, a location fix, and waiting for loaders.
 */
final class AppTestSupport {

    static void startBackend() throws Exception {
        try {
            BusBackend.start(BusBackend.PORT);
        } catch (BindException alreadyRunning) {
            // Started by an earlier test in this JVM, or by hand.
        }
    }

    static Location giveFix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = Shadows.shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** Runs the main looper's tasks over the given time. */
    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles in short steps, for at most ten seconds, until the list shows rows after headers. */
    static ListView waitForRows(Activity activity) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 200; i++) {
            idle(50);
            list = (ListView) activity.findViewById(android.R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1
                    && list.getAdapter().getItemViewType(1) == 1) {
                break;
            }
            Thread.sleep(50);
        }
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
