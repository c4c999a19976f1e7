/*
 * Builds an Android Location by chaining latitude and longitude setters on one instance, then
 * returns that same instance from build.
 */
package uk.co.syvaro.android.bus.location2;

import android.location.Location;

public class LocationBuilder {

	private final Location location;

	private LocationBuilder(final String provider) {
		this.location = new Location(provider);
	}

	public static LocationBuilder create() {
		return new LocationBuilder("");
	}

	public LocationBuilder withLatitude(final double latitude) {
		location.setLatitude(latitude);
		return this; 
	}

	public LocationBuilder withLongitude(final double longitude) {
		location.setLongitude(longitude);
		return this; 
	}

	/**
	 * Returns the held object itself, so later with calls on this builder still change a Location
	 * already returned.
	 */
	public Location build() {
		return location;
	}

}
