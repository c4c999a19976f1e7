/*
 * Robolectric tests that build the app's screens, drive them through taps, menu items and
 * lifecycle steps, and check two kinds of output: the intent each screen starts, read from its
 * shadow, and the messages written to the log under the tags Tracker, AdView and EasyTracker. The
 * static helpers are also used by other tests. launch starts the splash with the package's launch
 * intent, logs returns one tag's messages, and lastEvent picks the newest Tracker message. Reading
 * a started intent with getNextStartedActivity removes it from the shadow's queue, so a second
 * read that gives null proves nothing else was started.
 */
package uk.co.syvaro.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.syvaro.android.bus.activity.AboutActivity;
import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.activity.BusesMapActivity;
import uk.co.syvaro.android.bus.activity.SplashActivity;
import uk.co.syvaro.android.bus.loader.json.BusStopParser;

/**
 * Jobs 1, 9, 10 and 12: the splash, sharing, the about screen, and the ads and analytics that
 * follow each screen's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Keeps only each entry's message text, in logging order; a tag that logged nothing gives an
     * empty list.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been logged under Tracker, because the
     * index is then -1.
     */
    static String lastEvent() {
        List<String> events = logs("Tracker");
        return events.get(events.size() - 1);
    }

    /**
     * Builds SplashActivity with the package's launch intent as its starting intent; setup() takes
     * it through create, start and resume.
     */
    static ActivityController<SplashActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /**
     * Three launches: one left alone, one tapped and one backed out of. In the first, nothing has
     * started after 1400 ms but BusesActivity has started after 1500 ms, so the splash delay lies
     * between the two.
     */
    @Test
    public void splashShowsTitleAndVersionThenOpensTheMainScreenOnceAndBackCancelsIt() {
        SplashActivity splash = launch().get();
        assertEquals(MainScreenTest.text(R.string.app_name), ((TextView) splash.findViewById(R.id.splash_title)).getText());
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splash_version)).getText());
        AppTestSupport.idle(1400);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        AppTestSupport.idle(100);
        assertEquals(BusesActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash is expected to finish itself once it has started the main screen.
        assertTrue(splash.isFinishing());

        SplashActivity tapped = launch().get();
        ((ViewGroup) tapped.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Idling past the whole delay also lets the timer run, so a tap that did not cancel it
        // would show up as a second start.
        AppTestSupport.idle(3000);
        assertEquals(BusesActivity.class.getName(), Shadows.shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        // The read above consumed the tap's intent, so null here means the tap and the timer
        // together started exactly one activity.
        assertNull(Shadows.shadowOf(tapped).getNextStartedActivity());

        SplashActivity left = launch().get();
        // Going back before the delay ends must cancel the pending start, so nothing has started
        // even after 3000 ms.
        left.onBackPressed();
        AppTestSupport.idle(3000);
        assertNull(Shadows.shadowOf(left).getNextStartedActivity());
    }

    /**
     * The share provider offers the activities that accept a text/plain ACTION_SEND, so one such
     * activity is registered by hand and becomes the first target in the submenu.
     */
    @Test
    public void shareSendsTheShareTextAndLogsTheChosenTarget() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // The activity is added first so that the filter has an activity entry to attach to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);

        // Both screens are expected to log the share under the home prefix, including
        // AboutActivity.
        for (Class<? extends Activity> screen : new Class[] {BusesActivity.class, AboutActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // A fresh MenuBuilder lets the test call onCreateOptionsMenu itself and reach the
            // ShareActionProvider behind the share item.
            MenuBuilder menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            ShareActionProvider provider = (ShareActionProvider)
                    MenuItemCompat.getActionProvider(menu.findItem(R.id.share_action_provider));
            // onPrepareSubMenu fills the submenu with the share targets, and performing its first
            // item sends the share intent straight to the registered chat activity.
            SubMenu targets = menu.addSubMenu("targets");
            provider.onPrepareSubMenu(targets);
            targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

            Intent shared = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(chat, shared.getComponent());
            assertEquals(MainScreenTest.text(R.string.share_text), shared.getStringExtra(Intent.EXTRA_TEXT));
            // The event embeds the chosen target's package name after menu_item_share_.
            assertEquals("home/button_click/menu_item_share_com.example.chat/0", lastEvent());
        }
    }

    /**
     * Opens About from the main screen's menu and builds it from the intent that click started. It
     * then checks the first child of the info container and the banner, which the test reads as a
     * TextView.
     */
    @Test
    public void aboutShowsTheInfoAndABannerWhoseTapIsLogged() {
        BusesActivity main = Robolectric.buildActivity(BusesActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.about);
        assertEquals("home/button_click/menu_item_about/0", lastEvent());
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ViewGroup info = (ViewGroup) about.findViewById(R.id.info_container);
        assertEquals(MainScreenTest.text(R.string.about_info), ((TextView) info.getChildAt(0)).getText());
        TextView banner = (TextView) about.findViewById(R.id.adView);
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden banner or container fails here.
        assertTrue(banner.isShown() && banner.getText().length() > 0);
        banner.performClick();
        assertEquals("about/ads_click/bottom_banner/0", lastEvent());
    }

    /**
     * Takes the main, about and map screens through a full create-to-destroy lifecycle one at a
     * time, and compares each screen's AdView and EasyTracker lines exactly.
     */
    @Test
    public void eachScreenLoadsResumesPausesAndDestroysItsBannerAndReportsItsStartAndStop() throws Exception {
        // A one-stop JSON array, parsed by the real parser, supplies the stop list that the map
        // intent carries.
        String stops = "[{\"stopName\":\"Whitehall\",\"direction\":\"North\",\"stopCode1\":\"1\","
                + "\"stopLocation\":{\"latitude\":51.5037,\"longitude\":-0.1265}}]";
        Intent map = BusesMapActivity.newIntent(RuntimeEnvironment.getApplication(), null, new ArrayList<>(
                BusStopParser.create().parse(new ByteArrayInputStream(stops.getBytes()), null)));
        Intent[] intents = {new Intent(RuntimeEnvironment.getApplication(), BusesActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class), map};
        for (Intent intent : intents) {
            // Clearing the log for each screen keeps one screen's entries out of the next screen's
            // exact-list comparison.
            ShadowLog.clear();
            // The class is read back from the intent's component, so the expected EasyTracker
            // names follow whichever screen the intent opens.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() covers create, start and resume, and the chain then pauses, stops and
            // destroys. The expected AdView list has no entry for stop, so the banner must log
            // nothing at that step.
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();

            assertEquals(List.of("loadAd", "resume", "pause", "destroy"), logs("AdView"));
            assertEquals(List.of("activityStart " + screen.getSimpleName(), "activityStop " + screen.getSimpleName()), logs("EasyTracker"));
        }
    }
}
