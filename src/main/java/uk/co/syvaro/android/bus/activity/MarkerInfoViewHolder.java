/*
 * Holds the views of one inflated map info window so the map's info adapter can find them once and
 * reuse them. On creation it gives the title a bold font and the snippet a regular font, using the
 * owning activity as the context for loading both.
 */
package uk.co.syvaro.android.bus.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import uk.co.syvaro.android.bus.util.FontCache;
import uk.co.syvaro.android.bus.util.ViewUtils;

class MarkerInfoViewHolder {

    BusesMapActivity owner;

    TextView titleView;
    TextView snippetView;
    ImageButton directionButton;

    MarkerInfoViewHolder(BusesMapActivity owner, View v) {
        this.owner = owner;
        this.titleView = ViewUtils.findView(v, R.id.title);
        this.snippetView = ViewUtils.findView(v, R.id.snippet);
        this.directionButton = ViewUtils.findView(v, R.id.direction);

        int boldFont = FontCache.loadFont(owner, "fonts/Abel-Bold.ttf");
        FontCache.applyTypeface(titleView, boldFont);

        int regularFont = FontCache.loadFont(owner, "fonts/Abel-Regular.ttf");
        FontCache.applyTypeface(snippetView, regularFont);
    }


}
