package uk.co.syvaro.android.bus.adapter;

import android.view.ViewGroup;

import com.raltaria.x;
import com.raltaria.z;

class ExpandHeightUpdateListener implements z {
    final ExpandPreDrawListener outer;

    ExpandHeightUpdateListener(ExpandPreDrawListener outer) {
        this.outer = outer;
    }

    @Override
    public void a(x valueAnimator) {
        ViewGroup.LayoutParams params = outer.target.getLayoutParams();
        // The cast needs Integer values, which holds for the animator built from an int array.
        params.height = (Integer) valueAnimator.k();
        outer.target.setLayoutParams(params);
    }
}
