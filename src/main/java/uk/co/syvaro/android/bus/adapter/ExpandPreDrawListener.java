package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.view.ViewTreeObserver;

import com.raltaria.r;
import com.raltaria.x;

/**
 * Animates the height and alpha of an expanding row once it has been measured.
 */
class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CollapsibleListAdapter owner;

    ExpandPreDrawListener(CollapsibleListAdapter owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    final View target;

    @Override
    public boolean onPreDraw() {
        // Runs once. The row has been measured by now, so its full height is known. Returning
        // false below skips the full-height frame.
        target.getViewTreeObserver().removeOnPreDrawListener(this);
        final int targetHeight = target.getMeasuredHeight();
        com.a.a.d set = new com.a.a.d();

        // Starts at one pixel, the same height that collapsing rows are set to.
        x heightAnimator = x.b(new int[]{1, targetHeight});
        heightAnimator.a(new ExpandHeightUpdateListener(this));
        heightAnimator.a(new ExpandAnimatorListener(this));

        set.a(heightAnimator, r.a(target, "alpha", new float[]{0.0F, 1.0F}).b(300L));
        set.a();

        return false;
    }
}
