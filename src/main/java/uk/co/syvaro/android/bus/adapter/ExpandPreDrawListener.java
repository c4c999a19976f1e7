/*
 * On the row's first pre-draw pass, once it is measured, grows its height from 1 pixel to the
 * measured height while fading it in; ExpandAnimatorListener reports start and end.
 */
package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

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
        // Removed first so later pre-draw passes don't start a second animation.
        target.getViewTreeObserver().removeOnPreDrawListener(this);
        final int targetHeight = target.getMeasuredHeight();
        AnimatorSet set = new AnimatorSet();

        ValueAnimator heightAnimator = ValueAnimator.ofInt(1, targetHeight);
        heightAnimator.addUpdateListener(new ExpandHeightUpdateListener(this));
        heightAnimator.addListener(new ExpandAnimatorListener(this));

        set.playTogether(heightAnimator, ObjectAnimator.ofFloat(target, "alpha", 0.0F, 1.0F).setDuration(300L));
        set.start();

        // Returning false skips this frame's draw, so the row isn't shown at full height first.
        return false;
    }
}
