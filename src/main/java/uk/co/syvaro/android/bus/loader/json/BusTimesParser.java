/*
 * Reads a JSON array of Bus arrivals, sorts it by estimated time and groups it by line name. Each
 * group pairs the first Bus seen for that line with up to maxTimesPerLine distinct estimated
 * times. Because of the sort, that Bus is the earliest one and the times run in ascending order.
 */
package uk.co.syvaro.android.bus.loader.json;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.ResponseParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.syvaro.android.bus.model.Bus;

/**
 * Parses the bus times and groups them by line.
 */
public final class BusTimesParser implements ResponseParser {

    private static final TypeToken<List<Bus>> busListType = new TypeToken<List<Bus>>() {};

    /**
     * Compares the two longs explicitly rather than subtracting them, so a large difference cannot
     * overflow the int result.
     */
    private static final Comparator<Bus> byEstimatedTime = new Comparator<Bus>() {
        @Override public int compare(Bus bus1, Bus bus2) {
            long time1 = bus1.getEstimatedTime();
            long time2 = bus2.getEstimatedTime();
            return (time1 > time2) ? +1 : (time1 < time2) ? -1 : 0;
        }
    };

    /**
     * The maximum number of items that will be included in the bundled pair
     */
    private final int maxTimesPerLine;

    private BusTimesParser(int maxTimesPerLine) {
        this.maxTimesPerLine = maxTimesPerLine;
    }

	public List<Pair<Bus, List<Long>>> parse(InputStream input, Context context) {
		Gson gson = new Gson();

		// Deserialize the buses
		List<Bus> buses = gson.fromJson(new InputStreamReader(input), busListType.getType());

		// The list that we will return and eventually display
		List<Pair<Bus, List<Long>>> results = new ArrayList<Pair<Bus, List<Long>>>();

		// Sorting before grouping makes each group's stored Bus the earliest of its line. The
		// LinkedHashMap then keeps the lines ordered by their earliest arrival.
		Collections.sort(buses, byEstimatedTime);

		// Group the buses by line
		LinkedHashMap<String, Pair<Bus, List<Long>>> groups = new LinkedHashMap<String, Pair<Bus, List<Long>>>();
		for (Bus bus : buses) {
            if (groups.containsKey(bus.getLineName())) {
                Pair<Bus, List<Long>> item = groups.get(bus.getLineName());

                // limit the items we include
                if (item.second.size() < maxTimesPerLine ) {
                    // A duplicate time is skipped without using up a slot. With a limit of 4 and
                    // times 60, 60, 120, 180, 240, 300, the group becomes [60, 120, 180, 240]: the
                    // second 60 is skipped and 300 finds the list full.
                    if (!item.second.contains(bus.getEstimatedTime())) {
                        item.second.add(bus.getEstimatedTime());
                    }
                }
            }
            else {
                // A new group always receives its first time, even when maxTimesPerLine is zero or
                // less.
                List<Long> times = new ArrayList<Long>();
                times.add(bus.getEstimatedTime());
                Pair<Bus,List<Long>> item = new Pair<Bus, List<Long>>(bus, times);
                groups.put(bus.getLineName(), item);
            }
        }
		// The result keeps the map's insertion order, so lines are listed by their earliest
		// arrival.
		for (Map.Entry<String, Pair<Bus, List<Long>>> entry : groups.entrySet()) {
			results.add(entry.getValue());
		}

        return results;
    }

    public static BusTimesParser create(int maxTimesPerLine) {
        return new BusTimesParser(maxTimesPerLine);
    }

}
