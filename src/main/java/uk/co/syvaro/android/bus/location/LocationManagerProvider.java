/*
 * Supplies locations from the platform LocationManager. start seeds bestLocation from the GPS and
 * network last-known fixes, dispatches it, then listens on GPS if enabled and on network
 * otherwise. The listener callbacks keep the provider field pointing at a usable enabled provider
 * and register again for updates when it changes. When no provider is left, they dispatch an
 * error.
 */
package uk.co.syvaro.android.bus.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

final class LocationManagerProvider extends LocationProvider implements LocationListener {

  private static final String TAG = LocationManagerProvider.class.getName();

  /**
   * Best fix seen so far by isBetterLocation; it survives stop, so a later start compares new
   * last-known fixes against it.
   */
  private Location bestLocation;
  private LocationManager locationManager;
  /**
   * Name of the provider registered for updates; null until one is chosen, and set to null when
   * getBestProvider finds none.
   */
  private String provider;

  LocationManagerProvider(Context context, LocationConstraint constraint) {
    super(context, constraint);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public int getType() {
    // provider type: LocationManager
    return 68;
  }

  @Override
  public void start() {
    Log.d(TAG, "LocationManagerDelegate.start()");
    final Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    final Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (gps != null) {
      if (LocationUtils.isBetterLocation(gps, this.bestLocation, getConstraint().maxTimeDiff)) {
        this.bestLocation = gps;
      }
    }
    if (net != null) {
      if (LocationUtils.isBetterLocation(net, this.bestLocation, getConstraint().maxTimeDiff)) {
        this.bestLocation = net;
      }
    }

    // May dispatch null when neither provider has a last-known fix and none was kept from an
    // earlier run.
    dispatchUpdate(bestLocation, true);

    boolean foundProvider = false;
    final boolean gpsEnabled = LocationUtils.isGpsEnabled(locationManager);
    final boolean networkEnabled = LocationUtils.isNetworkEnabled(locationManager);

    // GPS wins when both are enabled; network is the fallback.
    if (gpsEnabled) {
      this.provider = LocationManager.GPS_PROVIDER;
      foundProvider = true;
    } else if (networkEnabled) {
      this.provider = LocationManager.NETWORK_PROVIDER;
      foundProvider = true;
    }
    if (foundProvider) {
      requestLocationUpdates();
    } else {
      // no location provider enabled
      dispatchError(21);
    }
  }

  @Override
  public void stop() {
    Log.d(TAG, "LocationManagerDelegate.stop()");
    locationManager.removeUpdates(this);
  }

  private void requestLocationUpdates() {
    final LocationConstraint constraint = getConstraint();
    // minDistance is in metres and interval in milliseconds, as LocationManager expects.
    locationManager.requestLocationUpdates(this.provider, constraint.interval, constraint.minDistance, this);
  }

  @Override
  public void onLocationChanged(Location location) {
    Log.d(TAG, "LocationManagerDelegate found location=" + location);
    if (location != null) {
      if (LocationUtils.isBetterLocation(location, this.bestLocation, getConstraint().maxTimeDiff)) {
        this.bestLocation = location;
      }
    }

    // Listeners get every raw fix, not only ones that improve bestLocation.
    dispatchUpdate(location, false);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    Log.d(TAG, "LocationManagerDelegate onStatusChanged=" + status + " and provider=" + provider);
    // Status changes for providers other than the registered one are ignored.
    if (LocationUtils.providersEqual(this.provider, provider)) {
      final Criteria criteria = new Criteria();
      criteria.setAccuracy(getConstraint().priority);
      switch (status) {
      case android.location.LocationProvider.OUT_OF_SERVICE:
        locationManager.removeUpdates(this);
        // Picks the best enabled provider for the constraint's priority used as a Criteria
        // accuracy; this may be the same provider that just went out of service.
        this.provider = locationManager.getBestProvider(criteria, true);
        if (this.provider == null) {
          dispatchError(21);
        } else {
          requestLocationUpdates();
        }
        break;
      case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
        locationManager.removeUpdates(this);
        this.provider = locationManager.getBestProvider(criteria, true);
        // Unlike out-of-service, a temporarily unavailable provider with no replacement leaves
        // updates removed and reports no error.
        if (this.provider != null) {
          requestLocationUpdates();
        }
        break;
      default:
        // Any other status, such as available, registers again on the current provider.
        requestLocationUpdates();
        break;
      }
    }
  }

  @Override
  public void onProviderEnabled(String provider) {
    Log.d(TAG, "LocationManagerDelegate onProviderEnabled=" + provider);
    final String currentProvider = this.provider;
    // Switches only upwards: never away from GPS, from passive to any named provider, and
    // otherwise only to GPS. For example, registered on network with GPS newly enabled, it
    // switches to GPS.
    if (LocationUtils.isBetterProvider(currentProvider, provider)) {
      locationManager.removeUpdates(this);
      this.provider = provider;
    }
    // Runs even when no switch happened, so it registers again on the current provider.
    requestLocationUpdates();
  }

  @Override
  public void onProviderDisabled(String provider) {
    Log.d(TAG, "LocationManagerDelegate onProviderDisabled=" + provider);
    final String currentProvider = this.provider;
    // Only losing the registered provider triggers a fallback; disabling another provider changes
    // nothing.
    if (LocationUtils.providersEqual(currentProvider, provider)) {
      locationManager.removeUpdates(this);
      final Criteria criteria = new Criteria();
      criteria.setAccuracy(getConstraint().priority);
      this.provider = locationManager.getBestProvider(criteria, true);
      if (this.provider == null) {
        dispatchError(21);
      } else {
        requestLocationUpdates();
      }
    }
  }

}
