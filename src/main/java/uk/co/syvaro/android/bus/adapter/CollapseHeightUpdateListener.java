/*
 * Shrinks one collapsing row frame by frame: each update writes the animated height into the row's
 * layout params and reapplies them, which triggers a new layout.
 */
package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Animation listener that updates the visible height of the view.
 */
 class CollapseHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CollapsibleListAdapter adapter;
    final ViewGroup.LayoutParams params;
    final View view;

    CollapseHeightUpdateListener(CollapsibleListAdapter adapter, ViewGroup.LayoutParams params, View view) {
        this.adapter = adapter;
        this.params = params;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The Integer cast holds because createCollapseAnimator builds this animator with ofInt,
        // running from the row's height down to 0.
        params.height = (Integer) valueAnimator.getAnimatedValue();
        view.setLayoutParams(params);
    }
}
