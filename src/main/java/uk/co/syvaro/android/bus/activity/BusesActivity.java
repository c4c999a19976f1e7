/*
 * Hosts the main bus list: on first launch it adds a BusesFragment into the container, keeps a
 * banner ad in step with the lifecycle, and builds a menu with a share action and an about entry.
 * Share targets and about clicks are sent to analytics as home-screen button events. Pressing back
 * first gives the rate dialog a chance to appear.
 */
package uk.co.syvaro.android.bus.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.uk.syvaro.android.londonnextbus.R;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import uk.co.syvaro.android.bus.fragment.BusesFragment;
import uk.co.syvaro.android.bus.fragment.RateDialogFragment;

public class BusesActivity extends BaseActivity {

    private static final String TAG = BusesActivity.class.getSimpleName();

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        setContentView(R.layout.activity_buses);

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another one here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            BusesFragment fragment = BusesFragment.newInstance(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

        // adView must be assigned before loadAdRequest and every later lifecycle method, since all
        // of them use it.
        adView = (AdView) findViewById(R.id.adView);
        loadAdRequest();
    }

    /**
     * Each call builds a new request and marks the emulator as a test device, so the emulator gets
     * test ads.
     */
    public void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tracker gets the application context before activityStart, which is paired with
        // activityStop in onStop.
        EasyTracker.getInstance().setContext(getApplicationContext());
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause and destroy are forwarded so the banner follows the activity's visibility
        // and is released when the activity goes away.
        adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_buses, menu);
        // If there is no share item, the menu is left as inflated. If the item has no
        // ShareActionProvider, it is removed instead of staying as a button that does nothing.
        MenuItem menuItem = menu.findItem(R.id.share_action_provider);
        if (menuItem != null) {
            ShareActionProvider provider =
                    (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

            if (provider != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                shareIntent.setType("text/plain");
                provider.setShareIntent(shareIntent);
                provider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                    @Override
                    public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
                        // The label is menu_item_share plus an underscore and the target's
                        // package. For example, package com.example.mail gives
                        // menu_item_share_com.example.mail, and an empty package adds nothing.
                        StringBuilder sb = new StringBuilder("menu_item_share");
                        ComponentName componentName = intent.getComponent();
                        String pkgName = componentName.getPackageName();
                        if (!TextUtils.isEmpty(pkgName)) {
                            sb.append("_").append(pkgName);
                        }
                        EasyTracker.getTracker().sendEvent("home", "button_click", sb.toString(), 0L);
                        return false;
                    }
                });
            } else {
                menu.removeItem(menuItem.getItemId());
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.about:
                // The about click is logged before AboutActivity opens, and returning true marks
                // the item as handled so the superclass never sees it.
                EasyTracker.getTracker().sendEvent("home", "button_click", "menu_item_about", 0L);
                startActivity(new Intent(this, AboutActivity.class));
                result = true;
                break;
            default:
                // Any other item is passed to the superclass, and its result is returned
                // unchanged.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // If rate dialog cannot be shown, proceed as normal
        if (!RateDialogFragment.maybeShowRateDialog(this)) {
            super.onBackPressed();
        }
    }

}
