/*
 * Reads a JSON array from a response stream into a list of BusStop objects with Gson. It registers
 * LocationDeserializer so that any Location-typed field is built from a JSON object holding
 * latitude and longitude.
 */
package uk.co.syvaro.android.bus.loader.json;

import android.content.Context;
import android.location.Location;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import http.ResponseParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import uk.co.syvaro.android.bus.model.BusStop;

/**
 * Parses a list of {@link BusStop}s.
 */
public final class BusStopParser implements ResponseParser {

    /**
     * The anonymous subclass keeps the full generic type List<BusStop>, which Gson needs to create
     * BusStop elements rather than generic maps.
     */
    private static final TypeToken<List<BusStop>> busStopListType = new TypeToken<List<BusStop>>() {};

    private BusStopParser() {
    }

    public static BusStopParser create() {
        return new BusStopParser();
    }

    public List<BusStop> parse(InputStream input, Context context) {
        GsonBuilder builder = new GsonBuilder();
        // Without this adapter Gson would try to fill Location's own fields reflectively instead
        // of reading the latitude and longitude members.
        builder.registerTypeAdapter(Location.class, new LocationDeserializer());
        return builder.create().fromJson(new InputStreamReader(input), busStopListType.getType());
    }
}
