package uk.co.syvaro.android.bus.app;

import android.app.Application;
import android.content.Context;

import uk.co.syvaro.android.bus.location.LocationProvider;

public class BusApplication extends Application {

    /**
     * One provider serves the whole process. It is built in onCreate and swapped by
     * createDataManager. The synchronized accessors make the swap visible to later readers.
     */
    private static LocationProvider dataManager;

    @Override
    public void onCreate() {
        super.onCreate();

        BusApplication.dataManager = LocationProvider.create(this, AppConfig.settings);
    }

    public static synchronized LocationProvider getDataManager() {
        return dataManager;
    }

    public static synchronized LocationProvider createDataManager(Context context) {
        // The old provider is stopped before it is replaced, except when its type is 68.
        if (dataManager.getType() != 68) {
            dataManager.stop();
        }

        dataManager = LocationProvider.createLocationManagerProvider(context, AppConfig.settings);

        return dataManager;
    }
}
