/*
 * Gives subclasses an action bar whose title is a custom TextView in a bold font, and sends both
 * setTitle overloads to that view. Subclasses must call super.onCreate before setTitle, because
 * titleView is only assigned there.
 */
package uk.co.syvaro.android.bus.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import uk.co.syvaro.android.bus.util.FontCache;

public class BaseActivity extends ActionBarActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_title);
        // The custom view is cast directly to TextView, so the root of the actionbar_title layout
        // must be a TextView.
        titleView = (TextView) getSupportActionBar().getCustomView();

        int boldFont = FontCache.loadFont(this, "fonts/Abel-Bold.ttf");
        FontCache.applyTypeface(titleView, boldFont);

    }

    @Override
    public void setTitle(int titleId) {
        this.titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

}
