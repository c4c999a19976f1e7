// Stand-in for the Google Maps utilities' IconGenerator: it keeps the content view it is given;
// the stand-in map draws no icons from it.
package com.google.maps.android.ui;

import android.content.Context;
import android.view.View;

public class IconGenerator {
    private View contentView;

    public IconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
