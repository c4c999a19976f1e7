/*
 * Shows a splash screen with the app title and version name. It then opens BusesActivity and
 * finishes itself, either 1500 ms after each resume or at once when the background is clicked. One
 * Handler and Runnable are shared by every path. Each early exit removes the pending Runnable
 * first, so BusesActivity is not started twice, and pausing cancels it, so the full delay starts
 * over on the next resume.
 */
package uk.co.syvaro.android.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import uk.co.syvaro.android.bus.util.FontCache;
import uk.co.syvaro.android.bus.util.VersionUtils;

public class SplashActivity extends ActionBarActivity {

    private static final String TAG = SplashActivity.class.getName();

    private final Handler handler = new Handler();
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            openBusesActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView title = (TextView) findViewById(R.id.splash_title);
        TextView version = (TextView) findViewById(R.id.splash_version);

        int boldFont = FontCache.loadFont(this, "fonts/Abel-Bold.ttf");
        int regularFont = FontCache.loadFont(this, "fonts/Abel-Regular.ttf");

        FontCache.applyTypeface(title, boldFont);
        FontCache.applyTypeface(version, regularFont);

        version.setText(VersionUtils.getVersionName(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(finishRunnable, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(finishRunnable);
    }

    /**
     * This method takes the clicked View as a click handler does. Cancelling the timer before
     * opening the list keeps it from launching the list a second time.
     */
    public void onBackgroundClicked(View view) {
        handler.removeCallbacks(finishRunnable);
        openBusesActivity();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(finishRunnable);
        // Back leaves without opening the bus list, and the timer is cancelled so it cannot fire
        // afterwards.
        super.onBackPressed();
    }

    final void openBusesActivity() {
        Log.d(TAG, "Splash task has finished...");
        startActivity(new Intent(this, BusesActivity.class));
        // Finishing takes the splash off the back stack, so pressing back from the bus list does
        // not return here.
        finish();
    }

}
