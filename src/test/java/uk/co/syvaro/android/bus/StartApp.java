package uk.co.syvaro.android.bus;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.activity.SplashActivity;

/**
 * The README's start command, not a test: mvn -B test -Dtest=StartApp -Dlat=51.5007 -Dlng=-0.1246
 * starts the backend stand-in, gives the device a fix there, launches the launcher activity, lets
 * the splash pass and prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.giveFix(Double.parseDouble(System.getProperty("lat", "51.5007")),
                Double.parseDouble(System.getProperty("lng", "-0.1246")));

        SplashActivity splash = ScreensTest.launch().get();
        AppTestSupport.idle(1500);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        BusesActivity main = Robolectric.buildActivity(BusesActivity.class, next).setup().get();
        ListView list = AppTestSupport.waitForRows(main);

        System.out.println("=== " + main.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(AppTestSupport.describe(list.getAdapter().getView(i, null, list)));
        }
        if (list.getAdapter().isEmpty()) {
            System.out.println(((TextView) list.getEmptyView()).getText());
        }
    }
}
