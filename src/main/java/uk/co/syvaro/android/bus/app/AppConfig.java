package uk.co.syvaro.android.bus.app;

import uk.co.syvaro.android.bus.location.LocationConstraint;

public class AppConfig {

    /**
     * Shared by the provider built in onCreate and the one from createLocationManagerProvider.
     */
    public static final LocationConstraint settings =
            new LocationConstraint(5000L, 8000L, 1, 30000, 0.0f);

}
