/*
 * Runs the stop and timetable loaders against the local HTTP backend started before each test,
 * first as they are and then under each kind of failure. A wrapped context swaps the two endpoint
 * strings for a path the backend has no handler for, and AppTestSupport.noNetwork takes the
 * network away. In both cases fetchBusStops is expected to give an empty list, and fetchTimetable
 * a pair whose second part is null.
 */
package uk.co.syvaro.android.bus.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.location.Location;

import co.uk.syvaro.android.londonnextbus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import backend.BusBackend;
import uk.co.syvaro.android.bus.AppTestSupport;
import uk.co.syvaro.android.bus.loader.json.BusStopParser;
import uk.co.syvaro.android.bus.model.BusStop;

/**
 * The loaders' error paths: an answer other than 200, and no network. Each gives the empty
 * answer that the main screen shows as no stops or no buses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderErrorsTest {

    /**
     * JUnit creates a new instance for each test, so this location is set up afresh in setUp every
     * time.
     */
    final Location westminster = new Location("gps");
    BusStop parliamentSquare;

    @Before
    public void setUp() throws Exception {
        // Started before each test because the first test's baseline calls expect real answers
        // from it.
        AppTestSupport.startBackend();
        westminster.setLatitude(51.5007);
        westminster.setLongitude(-0.1246);
        // Only the code and location are given. The first test expects the backend to return two
        // timetable entries for code 47001.
        String json = "[{\"stopCode1\":\"47001\",\"stopLocation\":{\"latitude\":51.5008,\"longitude\":-0.1269}}]";
        parliamentSquare = BusStopParser.create().parse(new ByteArrayInputStream(json.getBytes()), null).get(0);
    }

    /** The app's context, with both backend endpoints pointed at a path the backend lacks. */
    static Context missingEndpoints() {
        // The new Resources share the app's assets, display metrics and configuration, so every
        // other lookup behaves as before. Only getString(int) is overridden, so the swap applies
        // only where the loaders read these URIs through that method.
        final Context app = RuntimeEnvironment.getApplication();
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                // The backend registers handlers only for /stops and /timetable, so /missing
                // reaches neither and gets an error status.
                return id == R.string.bus_stops_uri || id == R.string.bus_timetable_uri
                        ? "http://localhost:" + BusBackend.PORT + "/missing" : app.getString(id);
            }
        };
        // Only getResources is replaced; everything else the loaders ask the context for still
        // comes from the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void answersThatAreNotOkGiveNoStopsAndNoTimetable() {
        // Calling first with the app's own context shows that the endpoints work, so the empty
        // answers below come from the swapped URIs alone.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(new BusStopsLoader(app, westminster).fetchBusStops().size() > 5);
        assertEquals(2, new BusTimetableLoader(app, parliamentSquare).fetchTimetable().second.size());

        assertTrue(new BusStopsLoader(missingEndpoints(), westminster).fetchBusStops().isEmpty());
        assertNull(new BusTimetableLoader(missingEndpoints(), parliamentSquare).fetchTimetable().second);
    }

    @Test
    public void noNetworkGivesNoStopsAndNoTimetable() {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.noNetwork();

        assertTrue(new BusStopsLoader(app, westminster).fetchBusStops().isEmpty());
        assertNull(new BusTimetableLoader(app, parliamentSquare).fetchTimetable().second);
        // Even with no answer, the pair still carries the stop that was asked for.
        assertEquals(parliamentSquare, new BusTimetableLoader(app, parliamentSquare).fetchTimetable().first);
    }
}
