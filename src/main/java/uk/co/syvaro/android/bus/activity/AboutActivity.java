/*
 * Shows the about screen: under the custom title bar from the base class, it restyles the text
 * rows of the info container in a regular-weight font, loads a banner ad and offers a share action
 * whose chosen target is sent to analytics. The AdView found in onCreate is then resumed, paused
 * and destroyed in step with the activity lifecycle. Analytics tracking is started in onStart and
 * stopped in onStop. onCreate must run first, because every later lifecycle method uses the adView
 * field it sets.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import uk.co.syvaro.android.bus.util.FontCache;

public class AboutActivity extends BaseActivity {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logo, up arrow and home icon are turned off, so the bar shows the base class's
        // custom title view without them.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_about);
        // This calls the base class override, which writes into its custom title view rather than
        // the window title.
        setTitle(R.string.app_name);

        int regularFont = FontCache.loadFont(this, "fonts/Abel-Regular.ttf");

        ViewGroup container = (ViewGroup) findViewById(R.id.info_container);

        // Only direct children are styled, so a TextView nested inside another layout under the
        // container keeps its own font.
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof TextView) {
                FontCache.applyTypeface((TextView) v, regularFont);
            }
        }

        // Each click on the banner view is logged as an ad click for the about screen.
        View adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EasyTracker.getTracker().sendEvent("about", "ads_click", "bottom_banner", 0L);
                }
            });
        }

        this.adView = (AdView) findViewById(R.id.adView);
        // Requests from the emulator are marked as coming from a test device, so they receive test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        this.adView.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The context is handed to the tracker before activityStart, which is paired with
        // activityStop in onStop.
        EasyTracker.getInstance().setContext(getApplicationContext());
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded so the banner can halt its work while the screen is
        // hidden.
        this.adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.adView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the banner's resources, and the view must not be used after this call.
        this.adView.destroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_about, menu);

        // With no share item in the menu nothing is set up. If the item carries no
        // ShareActionProvider, it is removed rather than left as a button that does nothing.
        MenuItem menuItem = menu.findItem(R.id.share_action_provider);
        if (menuItem != null) {
            ShareActionProvider provider =
                    (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

            if (provider != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared content is plain text taken from the share_text string resource.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                shareIntent.setType("text/plain");
                provider.setShareIntent(shareIntent);
                provider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                    @Override
                    public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
                        // The event label is built from the chosen target's package. For example,
                        // a target in package com.example.mail gives
                        // menu_item_share_com.example.mail, while an empty package leaves plain
                        // menu_item_share.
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

}
