/*
 * Persists bookmarked bus stops as JSON strings in the private preferences file bookmarks_v2, with
 * one entry per stop keyed by its stop code. A Gson instance with custom Location adapters writes
 * entries in addBookmark and reads them back in getBookmarks. The other methods only inspect or
 * remove keys.
 */
package uk.co.syvaro.android.bus.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.syvaro.android.bus.loader.json.LocationDeserializer;
import uk.co.syvaro.android.bus.loader.json.LocationSerializer;
import uk.co.syvaro.android.bus.model.BusStop;

public class BookmarkStore {

    /**
     * One token is reused for every parse in getBookmarks.
     */
    private static final TypeToken<BusStop> stopType = new BusStopTypeToken();

    private SharedPreferences prefs;
    private final Gson gson;

    private BookmarkStore(Context context) {
        this.prefs = context.getSharedPreferences("bookmarks_v2", Context.MODE_PRIVATE);

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Location.class, new LocationDeserializer());
        gsonBuilder.registerTypeAdapter(Location.class, new LocationSerializer());
        gson = gsonBuilder.create();
    }

    public static BookmarkStore create(Context context) {
        return new BookmarkStore(context);
    }

    /**
     * Every stored value must be a String, or the cast fails. Parses that give null are dropped,
     * and the order is whatever getAll's map yields.
     */
    public List<BusStop> getBookmarks() {
        List<BusStop> stops = new ArrayList<>();
        for (Object object : (prefs.getAll()).values()) {
            BusStop stop = gson.fromJson((String) object, stopType.getType());

            if (stop != null) {
                stops.add(stop);
            }
        }
        return stops;
    }

    /**
     * Any exception while reading leaves the answer true, so a read failure looks the same as
     * having no bookmarks.
     */
    public boolean isEmpty() {
        boolean isEmpty = true;

        try {
            Map<?, ?> bookmarks = prefs.getAll();

            isEmpty = (bookmarks == null || bookmarks.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEmpty;
    }

    public void addBookmark(BusStop stop) {
        SharedPreferences.Editor edit = prefs.edit();
        String json = gson.toJson(stop);
        // The key is the text of getStopCode1, so storing a stop with the same code replaces its
        // entry. commit writes synchronously.
        edit.putString(String.valueOf(stop.getStopCode1()), json);
        edit.commit();
    }

    /**
     * stopCode must match the key form that addBookmark uses, the text of the stop code.
     */
    public void removeBookmark(String stopCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(stopCode);
        editor.commit();
    }

    public boolean hasBookmark(String id) {
        return prefs.contains(id);
    }
}
