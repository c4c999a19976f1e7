package uk.co.syvaro.android.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.activity.SplashActivity;

/**
 * Starts the app in Robolectric as a user meets it and prints the main screen. Run it with
 * mvn -B test -Dtest=StartApp -Dlat=51.5007 -Dlng=-0.1246 (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.giveFix(Double.parseDouble(System.getProperty("lat", "51.5007")),
                Double.parseDouble(System.getProperty("lng", "-0.1246")));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.idle(1600);
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<BusesActivity> main = Robolectric.buildActivity(BusesActivity.class, next).setup();
        ListView list = AppTestSupport.waitForRows(main.get());

        System.out.println("=== " + main.get().getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(AppTestSupport.describe(row));
        }
    }
}
