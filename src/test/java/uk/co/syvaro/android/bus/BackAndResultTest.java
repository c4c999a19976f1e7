/*
 * Presses back on the main screen through Robolectric to check the rate prompt and the status it
 * stores, then feeds activity results to the main fragment. Each call to back() builds a new
 * activity and presses back once. Any count that carries over from one back to the next therefore
 * has to live outside the activity, and the tests check it in the default shared preferences.
 * After a dialog button is pressed, they read "rate_status" from those preferences, and they check
 * that backs with no active network never write "rate_count_down".
 */
package uk.co.syvaro.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import co.uk.syvaro.android.londonnextbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.fragment.BusesFragment;

/**
 * Job 11, the rate prompt on back, with its counter and buttons, and job 13, the Play Services
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class BackAndResultTest {

    /** Presses back on a new main screen; returns the rate dialog if that back showed it. */
    static AlertDialog back() {
        // A new activity on each call means the dialog from one back is never present on the next
        // call's activity.
        BusesActivity main = Robolectric.buildActivity(BusesActivity.class).setup().get();
        main.onBackPressed();
        // Idling lets queued work run before the latest dialog is read; the reset below clears it
        // so the next call cannot see this dialog again.
        AppTestSupport.idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        // Ties the two outcomes together: a back that shows no dialog must finish the activity,
        // and a back that shows the dialog must keep it open.
        assertEquals(dialog == null, main.isFinishing());
        return dialog;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppTestSupport.idle(10);
    }

    static String rateStatus() {
        // "NOT_YET" is what rateStatus reports when no status has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("rate_status", "NOT_YET");
    }

    @Test
    public void fourthBackShowsTheRateDialogAndRateNowOpensTheStorePage() {
        // The first three backs show nothing, so the prompt first appears on the fourth.
        for (int i = 0; i < 3; i++) {
            assertEquals(null, back());
        }
        AlertDialog dialog = back();
        assertEquals(MainScreenTest.text(R.string.rate_dialog_title), Shadows.shadowOf(dialog).getTitle().toString());
        // The back right after the prompt shows nothing, even before any button of that dialog is
        // pressed.
        assertEquals(null, back());

        // The positive button stores RATED and starts a view intent for this package's store page.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("RATED", rateStatus());
        assertEquals("market://details?id=co.uk.syvaro.android.londonnextbus",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateNowWithoutAStoreLeavesTheAppRunning() {
        // checkActivities(true) makes starting an activity that nothing handles fail, as on a
        // device with no store; the status must still end up as RATED.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < 3; i++) {
            back();
        }
        press(back(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("RATED", rateStatus());
    }

    @Test
    public void laterCountsFourBacksAgainAndNeverStopsThePrompt() {
        for (int i = 0; i < 3; i++) {
            back();
        }
        // Neutral stores RATE_LATER, and the next prompt again needs four backs; negative then
        // stores NEVER_SHOW_AGAIN, and five further backs show nothing.
        press(back(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("RATE_LATER", rateStatus());
        for (int i = 0; i < 3; i++) {
            assertEquals(null, back());
        }
        press(back(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NEVER_SHOW_AGAIN", rateStatus());
        for (int i = 0; i < 5; i++) {
            assertEquals(null, back());
        }
    }

    @Test
    public void backsWithoutANetworkDoNotCount() {
        // With no active network, none of five backs prompts, and the countdown key is never
        // written.
        AppTestSupport.noNetwork();
        for (int i = 0; i < 5; i++) {
            assertEquals(null, back());
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("rate_count_down"));
    }

    @Test
    public void playServicesResultIsLoggedWithANetworkElseGivesAToast() {
        BusesFragment fragment = AppTestSupport.fragment(Robolectric.buildActivity(BusesActivity.class).setup().get());
        // Request code 23 with RESULT_CANCELED logs nothing under the "Tracker" tag.
        fragment.onActivityResult(23, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());

        // RESULT_OK with a network logs this event, which ScreensTest.lastEvent reads back.
        fragment.onActivityResult(23, Activity.RESULT_OK, null);
        assertEquals("home/button_click/activity_result_google_play/1", ScreensTest.lastEvent());

        // Without a network, the same result gives the no-connection toast and adds no log, so the
        // earlier entry stays the only one.
        AppTestSupport.noNetwork();
        fragment.onActivityResult(23, Activity.RESULT_OK, null);
        assertEquals(MainScreenTest.text(R.string.no_connection_available), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
    }
}
