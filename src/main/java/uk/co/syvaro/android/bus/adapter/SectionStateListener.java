package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.widget.AbsListView;

/**
 * Listener that responds when a section's state changes.
 * <p/>
 * It is notified when the expand or collapse animation
 * of a section begins and ends.
 */
public interface SectionStateListener {

    /**
     * The animation began.
     *
     * @param view             The list view containing the section.
     * @param sectionView      The header view of the section.
     * @param index            The section index.
     * @param collapserClicked True if the section is expanding, false if it is collapsing.
     */
    void onSectionAnimationStart(AbsListView view, View sectionView, int index, boolean collapserClicked);


    /**
     * The animation of the section has ended.
     *
     * @param view             The list view containing the section.
     * @param sectionView      The header view of the section.
     * @param index            The section index.
     * @param collapserClicked True if the section is expanding, false if it is collapsing.
     */
    void onSectionAnimationEnd(AbsListView view, View sectionView, int index, boolean collapserClicked);
}
