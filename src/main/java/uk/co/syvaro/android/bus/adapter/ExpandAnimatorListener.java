/*
 * Sends the adapter's section listener a start and an end notice for an expand animation, and
 * clears the expanding state when a row finishes. Each expanding row runs its own animator, so the
 * pending flags make only the first start and the first end notify.
 */
package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ExpandAnimatorListener extends AnimatorListenerAdapter {
    final ExpandPreDrawListener outer;

    ExpandAnimatorListener(ExpandPreDrawListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (outer.owner.expandPending && outer.owner.expandedSection > -1) {
            outer.owner.expandPending = false;
            AbsListView listView = outer.owner.getView();
            // The header's child index is its list position minus the first visible position; off
            // screen, getChildAt gives null and nothing is sent.
            View section = listView.getChildAt(outer.owner.getSectionOffset(outer.owner.expandedSection) - listView.getFirstVisiblePosition());
            if (null != section) {
                outer.owner.getSectionListener().onSectionAnimationStart(listView, section, outer.owner.expandedSection, true);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleared on every row's end, so getView stops adding expand animations.
        outer.owner.expandState = 0;
        if (outer.owner.collapsePending && outer.owner.expandedSection > -1) {
            outer.owner.collapsePending = false;
            AbsListView listView = outer.owner.getView();
            View section = listView.getChildAt(outer.owner.getSectionOffset(outer.owner.expandedSection) - listView.getFirstVisiblePosition());
            if (null != section) {
                outer.owner.getSectionListener().onSectionAnimationEnd(listView, section, outer.owner.expandedSection, true);
            }
        }
    }
}
