package uk.co.syvaro.android.bus.location;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {

  public static final LatLng toLatLng(Location location) {
    return new LatLng(location.getLatitude(), location.getLongitude());
  }

  public static boolean isGpsEnabled(LocationManager lm) {
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  public static boolean isNetworkEnabled(LocationManager lm) {
    return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  /**
   * Determines whether one Location reading is better than the current Location fix.
   *
   * @param location  The new Location that you want to evaluate
   * @param currentBestLocation  The current Location fix, to which you want to compare the new one
   * @param maxTimeDiff  Time difference beyond which the newer fix always wins
   */
  public static final boolean isBetterLocation(Location location, Location currentBestLocation, final int maxTimeDiff) {
      if (currentBestLocation == null) {
          // A new location is always better than no location
          return true;
      }

      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      // Times are in milliseconds. With maxTimeDiff 120000, a fix 3 minutes newer wins outright
      // and one 3 minutes older loses.
      boolean isSignificantlyNewer = timeDelta > maxTimeDiff;
      boolean isSignificantlyOlder = timeDelta < -maxTimeDiff;
      boolean isNewer = timeDelta > 0;

      // If the new location is significantly newer than the current one, use it
      if (isSignificantlyNewer) {
          return true;
      // If the new location is significantly older, it must be worse
      } else if (isSignificantlyOlder) {
          return false;
      }

      // Check whether the new location fix is more or less accurate
      int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
      boolean isLessAccurate = accuracyDelta > 0;
      boolean isMoreAccurate = accuracyDelta < 0;
      // True when the new fix is worse by more than 200 metres.
      boolean isSignificantlyLessAccurate = accuracyDelta > 200;

      // Check if the old and new location are from the same provider
      boolean isFromSameProvider = providersEqual( location.getProvider(),   currentBestLocation.getProvider());

      // Determine location quality using a combination of timeliness and accuracy
      if (isMoreAccurate) {
          return true;
      } else if (isNewer && !isLessAccurate) {
          return true;
      } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
          return true;
      }
      return false;
  }

  /**
   * Null-safe. Two nulls count as equal.
   */
  public static boolean providersEqual(String thiz, String that) {
    if (thiz == null) {
      return that == null;
    }
    return thiz.equals(that);
  }

  /**
   * GPS is never beaten. Passive is beaten by any non-null provider. Anything else, including
   * null, is beaten only by GPS. For example, network to gps gives true.
   */
  public static boolean isBetterProvider(String currentProvider, String provider) {
    boolean better = false;
    if(LocationManager.GPS_PROVIDER.equals(currentProvider)) {
      better = false;
    } else if (LocationManager.PASSIVE_PROVIDER.equals(currentProvider)) {
      if (provider != null) {
        better = true;
      }
    } else {
      better = LocationManager.GPS_PROVIDER.equals(provider);
    }
    return better;
  }

}
