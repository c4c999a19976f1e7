/*
 * Writes a Location as a JSON object with latitude and longitude properties. These are the member
 * names LocationDeserializer reads, so the coordinates survive a round trip.
 */
package uk.co.syvaro.android.bus.loader.json;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serialize the Location object to a JSON object with latitude and longitude.
 *
 */
public class LocationSerializer implements JsonSerializer<Location> {

    @Override
    public JsonElement serialize(Location loc, Type typeOfSrc, JsonSerializationContext context) {
        // Forwards to the public method, which can also be called directly.
        return serializeLocation(loc, typeOfSrc, context);
    }

    public JsonElement serializeLocation(Location loc, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject location = new JsonObject();

        // Only the two coordinates are written; other Location data, such as accuracy or time, is
        // not carried.
        location.addProperty("latitude", loc.getLatitude());
        location.addProperty("longitude", loc.getLongitude());

        return location;
    }

}
