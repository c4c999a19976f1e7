/*
 * Grows an expanding row frame by frame: each update reads the row's layout params, sets their
 * height to the animated value and reapplies them.
 */
package uk.co.syvaro.android.bus.adapter;

import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class ExpandHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandPreDrawListener outer;

    ExpandHeightUpdateListener(ExpandPreDrawListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams params = outer.target.getLayoutParams();
        params.height = (Integer) valueAnimator.getAnimatedValue();
        outer.target.setLayoutParams(params);
    }
}
