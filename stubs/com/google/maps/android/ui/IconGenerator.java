// Stand-in for the Google Maps utilities' IconGenerator: the stand-in map draws no icons from it,
// so the content view it is given goes unused.
package com.google.maps.android.ui;

import android.content.Context;
import android.view.View;

public class IconGenerator {

    public IconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
    }
}
