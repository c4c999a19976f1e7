/*
 * Checks BusTimesParser and BusStopParser on small JSON arrays built in the test, then passes a
 * parsed stop through BookmarkStore and an android.os.Parcel. The times helper turns "line@time"
 * strings into one JSON object each, so a test's input reads as a list of arrivals. The asserts
 * fix the parser's output as one Pair per line, holding that line's earliest Bus and its sorted,
 * de-duplicated, capped list of times.
 */
package uk.co.syvaro.android.bus.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;

import uk.co.syvaro.android.bus.bookmark.BookmarkStore;
import uk.co.syvaro.android.bus.loader.json.BusStopParser;
import uk.co.syvaro.android.bus.loader.json.BusTimesParser;
import uk.co.syvaro.android.bus.model.Bus;
import uk.co.syvaro.android.bus.model.BusStop;

/**
 * BusTimesParser's grouping, cap and repeated times; a stop's round trips through the bookmark
 * store and a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersAndBookmarksTest {

    /**
     * "24@900" becomes {"lineName":"24","destination_name":"To 24","estimation_time":900}. A comma
     * goes before every object but the first, detected by the builder still holding only "[". Each
     * entry needs an @, or parts[1] is missing.
     */
    static List<Pair<Bus, List<Long>>> times(int cap, String... lineAndTime) {
        StringBuilder json = new StringBuilder("[");
        for (String entry : lineAndTime) {
            String[] parts = entry.split("@");
            json.append(json.length() > 1 ? "," : "").append("{\"lineName\":\"").append(parts[0])
                    .append("\",\"destination_name\":\"To ").append(parts[0])
                    .append("\",\"estimation_time\":").append(parts[1]).append('}');
        }
        return BusTimesParser.create(cap).parse(new ByteArrayInputStream(json.append(']').toString().getBytes()), null);
    }

    /**
     * One complete stop, code 47012, with name, direction, indicator and coordinates all set so
     * that each can be checked after a round trip.
     */
    static BusStop stop() {
        String json = "[{\"stopName\":\"Whitehall\",\"direction\":\"Towards Trafalgar Square\",\"stopCode1\":\"47012\","
                + "\"stopPointIndicator\":\"H\",\"stopLocation\":{\"latitude\":51.5037,\"longitude\":-0.1265}}]";
        return BusStopParser.create().parse(new ByteArrayInputStream(json.getBytes()), null).get(0);
    }

    @Test
    public void busTimesAreGroupedByLineInOrderOfTheirFirstArrival() {
        List<Pair<Bus, List<Long>>> lines = times(4, "24@900", "11@300", "24@100", "11@500");
        assertEquals(2, lines.size());
        assertEquals("24", lines.get(0).first.getLineName());
        assertEquals(100L, lines.get(0).first.getEstimatedTime());
        assertEquals(List.of(100L, 900L), lines.get(0).second);
        assertEquals(List.of(300L, 500L), lines.get(1).second);
    }

    @Test
    public void busTimesAreCappedPerLineAndRepeatedTimesCountOnce() {
        // Six times with a cap of 4 keep the four earliest, 1 to 4. A cap of 0 still keeps the
        // single earliest time. The input 1, 2, 1, 2 comes back as 1, 2, so repeats count once.
        assertEquals(List.of(1L, 2L, 3L, 4L), times(4, "12@6", "12@5", "12@4", "12@3", "12@2", "12@1").get(0).second);
        assertEquals(List.of(1L), times(0, "12@2", "12@1").get(0).second);
        assertEquals(List.of(1L, 2L), times(4, "12@1", "12@2", "12@1", "12@2").get(0).second);
    }

    @Test
    public void bookmarkedStopsComeBackWithTheirLocationUntilRemoved() {
        // Robolectric gives each test a fresh application, so the store starts empty.
        BookmarkStore store = BookmarkStore.create(RuntimeEnvironment.getApplication());
        assertTrue(store.isEmpty());
        store.addBookmark(stop());
        // Adding the same stop twice leaves a single bookmark.
        store.addBookmark(stop());

        // A second store created over the same application reads the bookmark back, so the
        // bookmark is kept outside the store object.
        BusStop back = BookmarkStore.create(RuntimeEnvironment.getApplication()).getBookmarks().get(0);
        assertEquals(1, store.getBookmarks().size());
        assertEquals("Whitehall", back.getStopName());
        assertEquals("Towards Trafalgar Square", back.getDirection());
        assertEquals("H", back.getStopPointIndicator());
        assertEquals(51.5037, back.getStopLocation().getLatitude(), 1e-9);
        assertEquals(-0.1265, back.getStopLocation().getLongitude(), 1e-9);
        assertTrue(store.hasBookmark("47012"));

        // Removal goes by stop code, the same key that hasBookmark uses.
        store.removeBookmark("47012");
        assertFalse(store.hasBookmark("47012"));
        assertTrue(store.isEmpty());
    }

    @Test
    public void stopSurvivesAParcelAsTheMapReceivesIt() {
        // Writing and reading through one Parcel mirrors how a stop reaches the map screen inside
        // an intent.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(stop(), 0);
        // Rewinding to 0 is needed because writing leaves the position at the end, where a read
        // would find nothing.
        parcel.setDataPosition(0);
        // BusStop's own class loader is passed so that its Parcelable creator can be found.
        BusStop back = parcel.readParcelable(BusStop.class.getClassLoader());

        assertEquals("47012", back.getStopCode1());
        assertEquals("Whitehall", back.getStopName());
        assertEquals("H", back.getStopPointIndicator());
        assertEquals(-0.1265, back.getStopLocation().getLongitude(), 1e-9);
    }
}
