/*
 * Reports whether the device has an active network, optionally counting one that is still
 * connecting.
 */
package uk.co.syvaro.android.bus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
  public static ConnectivityManager getConnectivityManager(Context context) {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static boolean isNetworkAvailable(Context context, boolean connecting) {
    return isNetworkAvailable(getConnectivityManager(context), connecting);
  }

  public static boolean isNetworkAvailable(ConnectivityManager cm, boolean connecting) {
    boolean ret = false;
    // A missing ConnectivityManager and no active network both count as unavailable.
    if (cm == null) {
      ret = false;
    } else {
      final NetworkInfo info = cm.getActiveNetworkInfo();
      // With connecting true, a network still being set up counts; otherwise it must be fully
      // connected.
      if (connecting == true) {
        ret = info != null && info.isConnectedOrConnecting();
      } else {
        ret = info != null && info.isConnected();
      }
    }
    return ret;
  }
}
