package uk.co.syvaro.android.bus.app;

import android.app.Application;
import android.content.Context;

import uk.co.syvaro.android.bus.location.LocationProvider;

public class BusApplication extends Application {

    /**
     * One provider serves the whole process. It is built in onCreate and swapped by
     * createLocationManagerProvider. The synchronized accessors make the swap visible to later
     * readers.
     */
    private static LocationProvider locationProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        BusApplication.locationProvider = LocationProvider.create(this, AppConfig.settings);
    }

    public static synchronized LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static synchronized LocationProvider createLocationManagerProvider(Context context) {
        // The old provider is stopped before it is replaced, except when its type is 68.
        if (locationProvider.getType() != 68) {
            locationProvider.stop();
        }

        locationProvider = LocationProvider.createLocationManagerProvider(context, AppConfig.settings);

        return locationProvider;
    }
}
