// Stand-in for Google Play Services' LocationClient. It connects when the Play Services package is
// installed (else reports a connection failure) and takes fixes and updates from the platform
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Connects asynchronously, on the main thread, as the real client does.
     */
    public void connect() {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (result == ConnectionResult.SUCCESS) {
                    connected = true;
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(result));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        for (android.location.LocationListener listener : updates.values()) {
            locationManager.removeUpdates(listener);
        }
        updates.clear();
        if (connected) {
            connected = false;
            callbacks.onDisconnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * The newer of the GPS and network providers' last known fixes, or null.
     */
    public Location getLastLocation() {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (net != null && net.getTime() > gps.getTime())) {
            return net;
        }
        return gps;
    }

    /**
     * High accuracy follows GPS when it is enabled, any other priority the network provider when
     * it is; otherwise whichever of the two is enabled. With neither enabled nothing is requested.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // The real client takes fixes from the fused provider, which blends sources to suit the
        // priority; here one platform provider is picked by which are enabled, so with both off
        // the listener never hears anything.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean net = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        String provider;
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            provider = gps ? LocationManager.GPS_PROVIDER : net ? LocationManager.NETWORK_PROVIDER : null;
        } else {
            provider = net ? LocationManager.NETWORK_PROVIDER : gps ? LocationManager.GPS_PROVIDER : null;
        }
        if (provider == null) {
            return;
        }
        android.location.LocationListener platformListener = updates.get(listener);
        if (platformListener == null) {
            platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            updates.put(listener, platformListener);
        }
        locationManager.requestLocationUpdates(provider, request.interval, 0f, platformListener,
                Looper.getMainLooper());
    }
}
