/*
 * Callbacks a LocationProvider sends for each location fix or error.
 */
package uk.co.syvaro.android.bus.location;

import android.location.Location;

public interface ProviderListener {

  void onLocation(Location location, boolean lastKnown);

  void onError(int provider, int error);

}
