/*
 * Tests the main screen's options menu and pull to refresh against the backend that AppTestSupport
 * starts. menu() rebuilds the options menu through the fragment so the tests can check which items
 * are visible in each mode. waitForStops polls until the adapter shows the expected first stop
 * with a section expanded. moveTo feeds a new location fix and pullDown a touch drag, so each
 * reload can be checked against the stops around the new point and against the refresh header's
 * visibility.
 */
package uk.co.syvaro.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import co.uk.syvaro.android.londonnextbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.adapter.BusStopAdapter;
import uk.co.syvaro.android.bus.app.AppConfig;
import uk.co.syvaro.android.bus.fragment.BusesFragment;

/**
 * Jobs 5 and 6: bookmark mode, reload and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Calling the fragment's create and prepare callbacks on a new MenuBuilder gives item
     * visibility for the fragment's state at the moment of the call.
     */
    static MenuBuilder menu(BusesActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        BusesFragment fragment = AppTestSupport.fragment(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void waitForStops(final BusStopAdapter adapter, final String firstStopCode) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the expected first stop, not just any rows, keeps the previous list
                // from passing the check; hasExpandedSection also requires the load to have
                // expanded a section.
                return adapter.getCount() > 1 && firstStopCode.equals(adapter.getSectionKeys().get(0).getStopCode1())
                        && adapter.hasExpandedSection();
            }
        });
    }

    @Test
    public void bookmarkModeListsTheBookmarkedStopsNearestFirstAndCurrentLocationGoesBack() throws Exception {
        BusesActivity activity = AppTestSupport.startMain(51.5007, -0.1246);
        BusStopAdapter adapter = AppTestSupport.adapter(activity);
        ListView list = AppTestSupport.fragment(activity).getListView();
        // The number of nearby stops, compared again after switching back to the current location.
        int nearby = adapter.getSectionKeys().size();

        // With no bookmarks yet, the bookmark item only shows an alert and stays visible, so the
        // mode has not changed.
        Shadows.shadowOf(activity).clickMenuItem(R.id.bookmark);
        assertEquals(MainScreenTest.text(R.string.no_bookmarks_added),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(menu(activity).findItem(R.id.bookmark).isVisible());

        for (String code : new String[] {"47021", "47012"}) {
            // getSectionOffset gives the adapter position of a stop's header; the click goes to
            // the bookmark button on a newly made view of that row.
            View header = adapter.getView(adapter.getSectionOffset(AppTestSupport.sectionOf(adapter, code)), null, list);
            header.findViewById(R.id.bookmark_imageview).performClick();
        }
        Shadows.shadowOf(activity).clickMenuItem(R.id.bookmark);
        // Bookmark mode orders the stops by distance from the fix, so 47012 comes first although
        // it was bookmarked second; in this mode bookmark is hidden and current location is shown.
        waitForStops(adapter, "47012");
        assertEquals(2, adapter.getSectionKeys().size());
        assertEquals("47021", adapter.getSectionKeys().get(1).getStopCode1());
        assertFalse(menu(activity).findItem(R.id.bookmark).isVisible());
        assertTrue(menu(activity).findItem(R.id.current_location).isVisible());

        // Back in current-location mode, the full nearby list returns with 47010 first.
        Shadows.shadowOf(activity).clickMenuItem(R.id.current_location);
        waitForStops(adapter, "47010");
        assertEquals(nearby, adapter.getSectionKeys().size());
        assertTrue(menu(activity).findItem(R.id.bookmark).isVisible());
    }

    /** A new fix, after the provider's update interval has passed. */
    static void moveTo(double latitude, double longitude) {
        // Idling for AppConfig.settings.interval comes before the fix, as the method comment
        // requires; the short idle afterwards lets the main looper deliver it.
        AppTestSupport.idle(AppConfig.settings.interval);
        Shadows.shadowOf(AppTestSupport.locationManager()).simulateLocation(AppTestSupport.fix(latitude, longitude));
        AppTestSupport.idle(10);
    }

    static void pullDown(BusesActivity activity) {
        int[] at = new int[2];
        View list = AppTestSupport.fragment(activity).getListView();
        list.getLocationInWindow(at);
        // The drag starts 10 pixels below the list's top edge at its horizontal centre, in window
        // coordinates as dispatchTouchEvent takes them.
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 10;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 100 pixels each, 10 ms apart, then a lift 500 pixels below the start, 60
        // ms after the down event.
        for (int step = 1; step <= 5; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y + step * 100, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y + 500, 0));
    }

    @Test
    public void reloadAndPullLoadTheStopsAroundTheNewFix() throws Exception {
        BusesActivity activity = AppTestSupport.startMain(51.5007, -0.1246);
        BusStopAdapter adapter = AppTestSupport.adapter(activity);
        View refreshHeader = activity.findViewById(R.id.ptr_text);

        // Moving to the second point and reloading shows the refresh header at once; it is hidden
        // again once the load ends with 47030 first and three stops.
        moveTo(51.5392, -0.1426);
        Shadows.shadowOf(activity).clickMenuItem(R.id.reload);
        assertEquals(View.VISIBLE, refreshHeader.getVisibility());
        waitForStops(adapter, "47030");
        assertEquals(3, adapter.getSectionKeys().size());
        assertEquals(View.GONE, refreshHeader.getVisibility());

        // Moving back and pulling down reloads the first set of stops and hides the header again.
        moveTo(51.5007, -0.1246);
        pullDown(activity);
        assertEquals(View.VISIBLE, refreshHeader.getVisibility());
        waitForStops(adapter, "47010");
        assertEquals(View.GONE, refreshHeader.getVisibility());

        // Without a network a pull gives the no-connection toast, and the header is hidden right
        // after.
        AppTestSupport.noNetwork();
        pullDown(activity);
        assertEquals(MainScreenTest.text(R.string.no_connection_available), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refreshHeader.getVisibility());
    }
}
