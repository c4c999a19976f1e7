/*
 * Supplies locations through Google Play Services' fused location client and reports them through
 * the base class's dispatch methods. start checks that GPS or network location is enabled and that
 * Play Services is present, then connects. onConnected sends the last known fix and then asks for
 * repeating updates, which arrive through onLocationChanged. stop disconnects the client.
 * Connection failures and unmet preconditions reach subscribers as errors instead of being thrown.
 */
package uk.co.syvaro.android.bus.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

final class GooglePlayLocationProvider extends LocationProvider implements
    ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

  private static final String TAG = GooglePlayLocationProvider.class.getName();
  private LocationClient locationClient;
  private final LocationRequest locationRequest;

  GooglePlayLocationProvider(Context context, LocationConstraint constraint) {
    super(context, constraint);
    // The provider is both the connection callback and the failure listener, so the results of
    // connect() land in onConnected or onConnectionFailed.
    locationClient = new LocationClient(context, this, this);
    locationRequest = LocationRequest.create();
    locationRequest.setPriority(constraint.priority == Criteria.ACCURACY_LOW
        ? LocationRequest.PRIORITY_HIGH_ACCURACY
        : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    // Interval and fastest interval come straight from the constraint, in the milliseconds the
    // location request expects.
    locationRequest.setInterval(constraint.interval);
    locationRequest.setFastestInterval(constraint.fastestInterval);
  }

  static boolean isPlayServicesAvailable(Context context) {
    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
  }

  @Override
  public int getType() {
    // provider type: Google Play Services
    return 67;
  }

  @Override
  public void start() {
    Log.d(TAG, "GooglePlayServicesDelegate.start()");
    final LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    boolean gpsEnabled = LocationUtils.isGpsEnabled(lm);
    boolean networkEnabled = LocationUtils.isNetworkEnabled(lm);
    if (gpsEnabled || networkEnabled) {
        if (isPlayServicesAvailable(getContext()) == false) {
          // Play Services unavailable
          dispatchError(22);
        } else if(locationClient.isConnected() == false && locationClient.isConnecting() == false){
          locationClient.connect();
        }
    } else {
      // no location provider enabled
      dispatchError(21);
    }
  }

  @Override
  public void stop() {
    Log.d(TAG, "GooglePlayServicesDelegate.stop()");
    locationClient.disconnect();
  }

  @Override
  public void onConnected(Bundle arg0) {
    Log.d(TAG, "GooglePlayServicesDelegate onConnected()");

    // The last fix can be null when none is known; it is still dispatched and marked as
    // last-known.
    Location last = locationClient.getLastLocation();
    dispatchUpdate(last, true);

    // Updates are requested only after connecting, because the client needs a live connection.
    locationClient.requestLocationUpdates(locationRequest, this);
  }

  @Override
  public void onDisconnected() {
    Log.d(TAG, "GooglePlayServicesDelegate onDisconnected()");
  }

  @Override
  public void onLocationChanged(Location location) {
    Log.d(TAG, "GooglePlayServicesDelegate onLocationChanged(): " + location);
    dispatchUpdate(location, false);
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Log.d(TAG, "GooglePlayServicesDelegate onConnectionFailed(): " + result.getErrorCode());
    dispatchError(22);
  }

}
