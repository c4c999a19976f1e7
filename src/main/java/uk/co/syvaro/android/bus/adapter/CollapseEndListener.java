package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Simple listener that fires up when collapsing has ended,
 * and sets the visible height of the view to zero.
 */

class CollapseEndListener extends AnimatorListenerAdapter {
    final CollapsibleListAdapter adapter;
    final ViewGroup.LayoutParams params;
    final View view;

    CollapseEndListener(CollapsibleListAdapter adapter, ViewGroup.LayoutParams params, View view) {
        this.adapter = adapter;
        this.params = params;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Leaves the row at zero height. getView will then create a new view for it instead of
        // reusing this one.
        params.height = 0;
        view.setLayoutParams(params);
    }
}
