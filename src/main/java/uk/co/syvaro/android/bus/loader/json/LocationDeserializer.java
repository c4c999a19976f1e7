/*
 * Gson deserializer that turns a JSON object with numeric latitude and longitude members into an
 * android Location built by LocationBuilder. BusStopParser registers it.
 */
package uk.co.syvaro.android.bus.loader.json;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import uk.co.syvaro.android.bus.location2.LocationBuilder;

/**
 * Deserialize a JSON object with latitude and longitude to a Location object.
 *
 */
public class LocationDeserializer implements JsonDeserializer<Location> {

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
        // Forwards to the public method, which can also be called directly with the same
        // arguments.
        return deserializeLocation(json, typeOfT, context);
    }

    public Location deserializeLocation(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {

        // The element must be a JSON object, or Gson throws instead of returning a Location.
        JsonObject o = json.getAsJsonObject();

        // Both members must be present and numeric, or numeric strings; a missing member makes
        // this line throw rather than default to zero.
        double latitude  = o.getAsJsonPrimitive("latitude").getAsDouble();
        double longitude   = o.getAsJsonPrimitive("longitude").getAsDouble();

        return LocationBuilder.create().withLatitude(latitude).withLongitude(longitude).build();
    }

}
