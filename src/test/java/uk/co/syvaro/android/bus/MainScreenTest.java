/*
 * Covers the main screen's list for a fix near Westminster: nearby stops with their distances, the
 * empty text, the no-network toast, expanding and collapsing a stop's timetable, and the bookmark
 * button. Rows are read through the adapter with AppTestSupport.describe, which joins a row's
 * visible texts, so the expected strings follow the order of the text views in each row. text()
 * turns resource ids into the app's strings, and the other test classes use it for their toasts
 * and alerts too.
 */
package uk.co.syvaro.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.adapter.BusStopAdapter;
import uk.co.syvaro.android.bus.adapter.BusStopViewHolder;
import uk.co.syvaro.android.bus.bookmark.BookmarkStore;

/**
 * Jobs 2 to 4 on the main screen: nearby stops, timetables, bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void freshStartListsNearbyStopsNearestFirstWithTheFirstExpanded() throws Exception {
        BusesActivity activity = AppTestSupport.startMain(51.5007, -0.1246);
        ListView list = AppTestSupport.fragment(activity).getListView();
        BusStopAdapter adapter = AppTestSupport.adapter(activity);

        assertTrue(ShadowToast.showedToast(text(R.string.wait_location)));
        // Position 0 is the first stop's header, whose description ends with its distance, 93 m
        // for this fix.
        assertEquals("(F) WESTMINSTER STATION | Towards Embankment | 93 m",
                AppTestSupport.describe(adapter.getView(0, null, list)));
        assertTrue(adapter.isExpandedSection(0));
        double last = 0;
        for (int section = 0; section < adapter.getSectionKeys().size(); section++) {
            // The pattern drops everything up to the last " | ", leaving only the distance, such
            // as "93 m" or "1.2 km".
            String distance = AppTestSupport.describe(adapter.getView(adapter.getSectionOffset(section), null, list))
                    .replaceAll(".*\\| ", "");
            // A km value is scaled to metres, so "1.2 km" compares as 1200 against an "m" value;
            // each distance must be at least the one before it.
            double metres = distance.endsWith(" km")
                    ? Double.parseDouble(distance.replace(" km", "")) * 1000
                    : Double.parseDouble(distance.replace(" m", ""));
            assertTrue(distance, metres >= last);
            last = metres;
        }
        // The last stop, the farthest, must be more than 1000 m away.
        assertTrue(last > 1000);
    }

    @Test
    public void noStopsShowsTheEmptyText() throws Exception {
        AppTestSupport.startBackend();
        // This fix gets no stops, so the wait is for the empty view to show rather than for rows.
        AppTestSupport.giveFix(48.8566, 2.3522);
        BusesActivity activity = org.robolectric.Robolectric.buildActivity(BusesActivity.class).setup().get();
        final ListView list = AppTestSupport.fragment(activity).getListView();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getEmptyView().isShown();
            }
        });

        assertEquals(text(R.string.no_stations_found), ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(0, AppTestSupport.adapter(activity).getCount());
    }

    @Test
    public void noNetworkGivesAToast() throws Exception {
        // The backend is not started here; a fixed idle replaces waiting for rows, since none are
        // expected.
        AppTestSupport.noNetwork();
        AppTestSupport.giveFix(51.5007, -0.1246);
        BusesActivity activity = org.robolectric.Robolectric.buildActivity(BusesActivity.class).setup().get();
        AppTestSupport.idle(500);

        assertEquals(text(R.string.no_connection_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppTestSupport.adapter(activity).getCount());
    }

    @Test
    public void headerTapLoadsItsTimetableAndATapOnTheExpandedHeaderCollapsesIt() throws Exception {
        BusesActivity activity = AppTestSupport.startMain(51.5007, -0.1246);
        ListView list = AppTestSupport.fragment(activity).getListView();
        final BusStopAdapter adapter = AppTestSupport.adapter(activity);
        int stops = adapter.getSectionKeys().size();

        // Westminster Station's lines 77 and 211, each with its next two times.
        assertEquals(stops + 2, adapter.getCount());
        // Row 1 is the first timetable row under the expanded first stop: line, destination, next
        // arrival as "approaching" or minutes, then two clock times.
        String row = AppTestSupport.describe(adapter.getView(1, null, list));
        assertTrue(row, row.matches("(77|211) \\| (Waterloo|Hammersmith) \\| (approaching|\\d+ min) \\| \\d\\d:\\d\\d \\| \\d\\d:\\d\\d"));

        final int parliamentSquareC = AppTestSupport.sectionOf(adapter, "47003");
        // Tapping another stop's header collapses the first and expands this one; the wait also
        // requires the expanding to finish, and the count stays stops + 2 because this stop also
        // shows two rows.
        list.performItemClick(null, adapter.getSectionOffset(parliamentSquareC), 0);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isExpandedSection(parliamentSquareC) && !adapter.isExpanding();
            }
        });
        assertEquals(stops + 2, adapter.getCount());
        assertFalse(adapter.isExpandedSection(0));

        // A second tap on the expanded header collapses it; after a second of idle no section is
        // expanded and only the headers are counted.
        list.performItemClick(null, adapter.getSectionOffset(parliamentSquareC), 0);
        AppTestSupport.idle(1000);
        assertFalse(adapter.hasExpandedSection());
        assertEquals(stops, adapter.getCount());
    }

    @Test
    public void emptyTimetableGivesTheNoBusToast() throws Exception {
        BusesActivity activity = AppTestSupport.startMain(51.5007, -0.1246);
        BusStopAdapter adapter = AppTestSupport.adapter(activity);
        // Stop 47025 has an empty timetable; tapping it gives the no-bus toast and leaves the
        // first section expanded.
        int outOfService = adapter.getSectionOffset(AppTestSupport.sectionOf(adapter, "47025"));

        AppTestSupport.fragment(activity).getListView().performItemClick(null, outOfService, 0);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.string.no_bus_found).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(text(R.string.no_bus_found), ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.isExpandedSection(0));
    }

    @Test
    public void bookmarkButtonTogglesTheStopInTheStore() throws Exception {
        BusesActivity activity = AppTestSupport.startMain(51.5007, -0.1246);
        // The list's first child is the first stop's header, and its tag holds the view holder.
        View header = AppTestSupport.fragment(activity).getListView().getChildAt(0);
        BusStopViewHolder holder = (BusStopViewHolder) header.getTag();
        // A store created apart from the screen still sees each toggle straight after the click.
        BookmarkStore store = BookmarkStore.create(activity);

        holder.bookmarkButton.performClick();
        assertTrue(holder.bookmarkButton.isBookmarked());
        assertTrue(store.hasBookmark("47010"));

        holder.bookmarkButton.performClick();
        assertFalse(holder.bookmarkButton.isBookmarked());
        assertFalse(store.hasBookmark("47010"));
    }
}
