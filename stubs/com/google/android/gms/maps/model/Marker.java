// Stand-in for Google Maps' Marker. The map shows it as a plain view: its icon where it has one,
// else its title on a dark badge.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class Marker {
    private final MarkerOptions options;
    /** The view that shows this marker on the map; its tag is this marker. */
    public final View view;

    public Marker(Context context, MarkerOptions options) {
        this.options = options;
        if (options.icon != null) {
            ImageView image = new ImageView(context);
            image.setImageResource(options.icon.resourceId);
            view = image;
        } else {
            TextView badge = new TextView(context);
            badge.setText(options.title);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
            badge.setPadding(12, 6, 12, 6);
            view = badge;
        }
        view.setTag(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
