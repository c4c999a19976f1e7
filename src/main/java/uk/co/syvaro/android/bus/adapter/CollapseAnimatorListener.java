package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Simple animation listener:
 * <p/>
 * <ul>
 * <li><p> * When collapsing starts, call {@code onSectionAnimationStart} on the section
 *          listener.</p></li>
 *
 * <li><p> * When collapse is over, optionally expand another section,
 *   setting the expandState member field to 1 (expanding) and flagging
 *   both listener notifications as pending.
 *   If nothing is to be expanded, treat the collapsing as the final step, reset
 *   all state to indicate that nothing is happening and call
 *   {@code onSectionAnimationEnd} on the section listener.</p></li>
 * </ul>
 */
class CollapseAnimatorListener extends AnimatorListenerAdapter {
    final int targetSection;
    final CollapsibleListAdapter adapter;

    final AbsListView listView;
    final int childIndex;
    final int sectionIndex;

    CollapseAnimatorListener(CollapsibleListAdapter adapter,
                                    AbsListView listView,
                                    int childIndex,
                                    int sectionIndex,
                                    int targetSection) {
        this.adapter = adapter;
        this.listView = listView;

        this.childIndex = childIndex;
        this.sectionIndex = sectionIndex;
        this.targetSection = targetSection;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        final SectionStateListener sectionListener = adapter.getSectionListener();
        if (null != sectionListener) {
            // childIndex is the header's child index when the collapse started. Out-of-range
            // values give null and no notification.
            final View targetView = listView.getChildAt(childIndex);
            if (null != targetView) {
                sectionListener.onSectionAnimationStart(listView, targetView, sectionIndex, false);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Continues by expanding the requested section. Both flags let its row animators send
        // start and end notifications. notifyDataSetChanged rebuilds the offsets with its rows.
        if (targetSection > -1) {
            adapter.expandState = 1;
            adapter.expandedSection = targetSection;
            adapter.expandPending = adapter.collapsePending = true;

            adapter.notifyDataSetChanged();
        } else {
            adapter.expandState = 0;
            adapter.expandedSection = -1;

            // Offsets are rebuilt without rows before the end notification is sent. The header is
            // looked up at the stored child index.
            adapter.notifyDataSetChanged();
            final SectionStateListener sectionListener = adapter.getSectionListener();
            if (null != sectionListener && null != listView.getChildAt(childIndex)) {
                sectionListener.onSectionAnimationEnd(listView, listView.getChildAt(childIndex), sectionIndex, false);
            }
        }
    }
}
