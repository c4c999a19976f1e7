package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Sets the height of a collapsing row to one pixel before it is drawn.
 */
class CollapseHeightResetListener implements ViewTreeObserver.OnPreDrawListener {
    final CollapsibleListAdapter owner;

    CollapseHeightResetListener(CollapsibleListAdapter owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    final View target;

    @Override
    public boolean onPreDraw() {
        // Removed first so it runs only once per bind. Returning false skips this draw, so the row
        // is never drawn at full height.
        target.getViewTreeObserver().removeOnPreDrawListener(this);
        target.getLayoutParams().height = 1;
        target.requestLayout();
        return false;
    }
}
