/*
 * Concrete TypeToken that gives Gson the BusStop type for parsing bookmarks.
 */
package uk.co.syvaro.android.bus.bookmark;

import com.google.gson.reflect.TypeToken;

import uk.co.syvaro.android.bus.model.BusStop;

final class BusStopTypeToken extends TypeToken<BusStop> {}
