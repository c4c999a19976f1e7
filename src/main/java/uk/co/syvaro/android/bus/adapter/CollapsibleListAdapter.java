package uk.co.syvaro.android.bus.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Contains logic for a list of sections,
 * where at most one section can be expanded at a time.
 * A section moves through the states expanding,
 * expanded, collapsing and collapsed.
 *
 * <p/>
 * Section listeners are notified when the expand and collapse
 * animations start and end, and the IDs and positions of headers
 * and rows are mapped from the section offsets.
 *
 * <p/>
 * After a call to {@code notifyDataSetChanged()},
 * the internal structure will be recalculated as well,
 * where sections are iterated and offsets are re-computed.
 *
 * @param <K> The header data-type of this adapter.
 * @param <V> The section data type of this adapter.
 */
public abstract class CollapsibleListAdapter<K, V> extends AbsListViewAdapter {
    /**
     * Tag for the item-count log written each time the offsets are rebuilt.
     */
    private static final String logTag = CollapsibleListAdapter.class.getSimpleName();

    /**
     * IV: The grouped list.
     */
    private final Map<K, List<V>> sectionItems;

    /**
     * IV: Maps absolute index to section offset.
     */
    private int[] sectionOffsets;

    /**
     * IV: All section keys, to enable mapping of index to item.
     */
    private K[] sectionKeys;

    /**
     * IV: Total item count.
     */
    private int itemCount;

    /**
     * IV: The section index to be expanded,
     * -1 if nothing should be expanded.
     */
    int expandedSection = -1;
    /**
     * IV: The state that is being animated,
     * -1 = collapsing; 0 = nothing;
     * 1 = expanding
     */
    int expandState = 0;

    /**
     * IV: Flag for section listener that an animation-start notification should be sent out.
     */
    boolean expandPending = false;

    /**
     * IV: Flag for section listener that an animation-end notification should be sent out.
     */
    boolean collapsePending = false;


    /**
     * C'tor: Initializes the underlying section data and computes the offsets.
     *
     * @param view The list view this adapter belongs to.
     * @param map  The rows of each section, keyed by section header.
     */
    public CollapsibleListAdapter(ListView view, Map<K, List<V>> map) {
        super(view);
        sectionItems = map;

        // Offsets are built straight after validation because getCount, getItem and getView all
        // index into sectionOffsets and sectionKeys.
        validateData();
        updateOffsets();
    }


    /**
     * Checks that the input data is acceptable.
     */
    protected void validateData() {
        if (sectionItems == null) {
            throw new NullPointerException("The input data cannot be null");
        }
    }


    /**
     * Iterates the section data structures and computes the offset-map.
     */
    private void updateOffsets() {
        // sectionKeys[i] is the header at sectionOffsets[i]. This relies on keySet and entrySet of
        // the same map iterating in the same order.
        sectionOffsets = new int[sectionItems.size()];
        sectionKeys = (K[]) sectionItems.keySet().toArray();

        // Each section takes one header position. Only the expanded section also adds its rows, so
        // offsets strictly increase and binarySearch over them is valid. Example: sections of 3, 2
        // and 4 rows with section 1 expanded give offsets [0, 1, 4] and itemCount 5.
        int offset = itemCount = 0;
        for (Map.Entry<K, List<V>> sectionEntry : sectionItems.entrySet()) {
            sectionOffsets[offset++] = itemCount;

            // offset has already been incremented, so offset - 1 is this section's index. A null
            // row list counts as a header with no rows.
            if (null != sectionEntry.getValue() && isExpandedSection(offset - 1)) {
                itemCount += 1 + sectionEntry.getValue().size();
            } else {
                itemCount++;
            }
        }

        Log.d(logTag, "Item count: " + itemCount);
    }

    @Override
    public boolean hasStableIds() {
        // This relies on the abstract header and row ID methods returning an ID that is unique and
        // stable for each item.
        return true;
    }


    /**
     * Interface class : Its logic is an implementation
     * of the underlying data type of this class.
     *
     * @param sectionIndex The index of the section header
     * @param position     The list position of the section header
     * @return The ID that is unique for a section header.
     */
    protected abstract long getSectionHeaderId(int sectionIndex, int position);


    /**
     * Interface class : Its logic is an implementation
     * of the underlying data type of this class.
     *
     * @param sectionIndex The section index that contains the row
     * @param offset       The offset of that section
     * @param rowIndex     The list position of the row to map
     * @return The ID that is unique for a row.
     */
    protected abstract long getSectionRowId(int sectionIndex, int offset, int rowIndex);


    @Override
    public final long getItemId(final int position) {
        // A hit means position is a header. A miss returns -(insertion point) - 1, so -index - 2
        // is the section before it. With offsets [0, 1, 4], position 2 gives -3 and section 1.
        final int index = Arrays.binarySearch(sectionOffsets, position);
        if (index < 0) {
            final int sectionIndex = -index - 2;
            return getSectionRowId(sectionIndex, getSectionOffset(sectionIndex), position);
        } else {
            return getSectionHeaderId(index, position);
        }
    }


    @Override
    public int getCount() {
        // One position per header plus the rows of the expanded section. This has to match the
        // layout built by updateOffsets.
        int count = sectionKeys.length;

        if (hasExpandedSection()) {
            int dataOffset = getSectionOffset(expandedSection);
            // At the header offset getItem returns the section key, which is used here to look up
            // the rows.
            final List<V> expandableItems = sectionItems.get(getItem(dataOffset));
            count += (null == expandableItems ? 0 : expandableItems.size());
        }

        return count;
    }


    /**
     * Headers and inner rows (currently) uses only two view types.
     *
     * @return The number of view types.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public Object getItem(int position) {
        final int sectionIndex = getSectionIndex(position);
        final int offset = position - sectionOffsets[sectionIndex];
        // Offset 0 within a section is its header; offset n is row n - 1.
        return 0 == offset ? sectionKeys[sectionIndex] : sectionItems.get(sectionKeys[sectionIndex]).get(offset - 1);
    }


    public boolean isHeader(int position) {
        return getItemViewType(position) == 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Exact offset matches are headers (type 0) and everything else is a row (type 1). Both
        // must stay below getViewTypeCount.
        return Arrays.binarySearch(sectionOffsets, position) < 0 ? 1 : 0;
    }


    /**
     * @param sectionIndex The section index.
     * @return The offset of the section index.
     */
    public int getSectionOffset(int sectionIndex) {
        return sectionOffsets[sectionIndex];
    }


    /**
     * @param position The list position.
     * @return The section index that we are contained within,
     *         based on the offsets and the input position parameter.
     */
    public int getSectionIndex(final int position) {
        final int dataIndex = Arrays.binarySearch(sectionOffsets, position);
        // Same mapping as getItemId: a miss maps to the section whose header comes before
        // position.
        return dataIndex < 0 ? -dataIndex - 2 : dataIndex;
    }


    public void clearExpandedSection() {
        // This only clears the index. Offsets keep the old rows until the next
        // notifyDataSetChanged.
        expandedSection = -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        switch (getItemViewType(position)) {
            case 0:
                rowView = null == convertView ? createHeaderView(position, parent) : convertView;
                bindHeaderView(position, rowView, parent);
                break;

            case 1:
                // Rows flattened to one pixel or less by a collapse are not reused, so a recycled
                // row never comes back without height.
                rowView = null == convertView || convertView.getLayoutParams().height <= 1 ?
                        createRowView(position, parent) : convertView;
                bindRowView(position, rowView, parent);
                switch (expandState) {
                    case 1:
                        // The row's height is only known after it has been measured, so the expand
                        // animation starts from a pre-draw callback.
                        rowView.getViewTreeObserver().addOnPreDrawListener(new ExpandPreDrawListener(this, rowView));
                        break;

                    // Rows bound while a collapse is running get the 1-to-0 alpha pair and are set
                    // to one pixel before their first draw.
                    case -1:
                        ObjectAnimator.ofFloat(rowView, "alpha", 1.0F, 0.0F).setDuration(0L).start();

                        rowView.getViewTreeObserver().addOnPreDrawListener(new CollapseHeightResetListener(this, rowView));
                        break;

                    default:
                        // Outside an animation, rows get the 0-to-1 alpha pair, undoing the 1-to-0
                        // pair a recycled view may still carry.
                        ObjectAnimator.ofFloat(rowView, "alpha", 0.0F, 1.0F).setDuration(0L).start();
                        break;
                }

                break;

            default:
                throw new IllegalStateException("Item type not supported!");
        }

        return rowView;
    }


    @Override
    public void notifyDataSetChanged() {
        // Offsets must be rebuilt before the list asks for counts and views again.
        updateOffsets();
        super.notifyDataSetChanged();
    }


    /**
     * Expands the section at {@code position}.
     * Enlists listeners in order to perform
     * an action right after the section is expanded.
     *
     * @param position The header position to expand.
     * @return True if the section wasn't expanded before.
     */
    public boolean expandSection(int position) {
        boolean value = true;
        checkViewNotNull();

        int sectionIndex = getSectionIndex(position);

        if (isExpandedSection(sectionIndex)) {
            value = false;
        } else if (hasExpandedSection()) {
            // False means no rows of the old section are visible. The collapse is then skipped and
            // the new section expands at once. Otherwise CollapseAnimatorListener starts the
            // expand when the collapse ends.
            if (!collapseSection(sectionIndex)) {
                // Both flags let the expand animators send one start notification and one end
                // notification.
                collapsePending = true;

                expandPending = true;
                // Set before notifyDataSetChanged so the rebuilt offsets include this section's
                // rows.
                expandedSection = sectionIndex;
                expandState = 1;

                this.notifyDataSetChanged();
            }
        } else {
            collapsePending = true;

            expandPending = true;
            expandedSection = sectionIndex;
            expandState = 1;

            this.notifyDataSetChanged();
        }

        return value;
    }


    /**
     * @return A list of all section keys.
     */
    public ArrayList<K> getSectionKeys() {
        ArrayList<K> keyList;

        if (null == sectionKeys) {
            keyList = new ArrayList<K>();

        } else {
            keyList = new ArrayList<K>(sectionKeys.length);
            for (K key : sectionKeys) {
                keyList.add(key);
            }
        }

        return keyList;
    }


    /**
     * Collapse the expanded section, if any.
     *
     * @return True if something was actually collapsed.
     */
    public boolean collapseExpanded() {
        // Integer.MIN_VALUE is negative, so no section is expanded afterwards.
        return collapseSection(Integer.MIN_VALUE);
    }


    /**
     * Collapses an expanded section.
     *
     * @param nextSection The section to expand after the current one is collapsed.
     *                    Ignored if less than zero.
     * @return True if the currently expanded section was collapsed.
     */
    private boolean collapseSection(int nextSection) {

        checkViewNotNull();
        boolean value = hasExpandedSection();

        if (value) {
            AbsListView listView = getView();
            final int index = expandedSection;

            int dataOffset = getSectionOffset(index);
            K key = sectionKeys[index];

            final List<V> rows = sectionItems.get(key);
            int rowCount = rows == null ? 0 : rows.size();

            Log.d(logTag, "Collapsing section=" + index);

            // Child index of the header. It is negative when the header has scrolled above the
            // first visible row.
            int section = dataOffset - listView.getFirstVisiblePosition();
            // Only rows that are currently laid out can be animated.
            List<View> children = getChildrenBetween(section, section + rowCount);
            if (children.isEmpty()) {
                // With no next section the collapse takes effect at once. With one,
                // expandedSection is left as it is for the caller to overwrite.
                if (nextSection < 0) {
                    expandedSection = -1;
                    this.notifyDataSetChanged();
                } else {
                    value = false;
                }
            } else {
                final AnimatorSet rowAnimatorSet = new AnimatorSet();
                // Two animators per visible row: height and alpha.
                final ValueAnimator[] allViewAnimators = new ValueAnimator[2 * children.size()];

                int i = 0;
                for (View view : children) {
                    allViewAnimators[i] = createCollapseAnimator(view);
                    allViewAnimators[i + 1] = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
                    i += 2;
                }

                // Some rows are off-screen. While expandState is -1, getView hides and flattens
                // any of them that scroll in.
                if (children.size() < rowCount) {
                    expandState = -1;
                } else {
                    expandState = 0;
                }

                rowAnimatorSet.addListener(new CollapseAnimatorListener(
                        this,
                        listView,
                        section,
                        index,
                        nextSection));

                rowAnimatorSet.playTogether(allViewAnimators);
                rowAnimatorSet.setDuration(300L);
                rowAnimatorSet.start();
            }
        } else {
            Log.d(logTag, "Nothing that has to be collapsed.");
        }

        return value;
    }


    /**
     * @return True if there is an expanded section.
     */
    public final boolean hasExpandedSection() {
        return expandedSection > -1;
    }


    /**
     * Checks specified section index against what we consider the expanded section index.
     *
     * @param index The item index to check.
     * @return True if {@code index} is the expanded section.
     */
    public boolean isExpandedSection(int index) {
        return expandedSection == index;
    }


    /**
     * Collects the visible children whose child index lies after {@code lower}
     * and up to and including {@code higher}.
     *
     * @param lower  The child index before the first child to return.
     * @param higher The child index of the last child to return.
     * @return The children within that range.
     */
    private List<View> getChildrenBetween(int lower, int higher) {
        // lower is exclusive so the header itself is left out. Both bounds are child indexes, not
        // adapter positions.
        List<View> result = new ArrayList<View>();
        final AbsListView listView = getView();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            final View child = listView.getChildAt(i);
            if (lower < i && i <= higher) {
                result.add(child);
            }
        }

        return result;
    }


    private ValueAnimator createCollapseAnimator(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Runs from the row's current height down to 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addListener(new CollapseEndListener(this, params, view));
        animator.addUpdateListener(new CollapseHeightUpdateListener(this, params, view));

        return animator;
    }


    /**
     * @return True if this adapter is currently collapsing the expanded section.
     */
    public boolean isCollapsing() {
        return -1 == expandState;
    }


    /**
     * @return True if this adapter is currently expanding a section.
     */
    public boolean isExpanding() {
        return 1 == expandState;
    }

    protected abstract View createHeaderView(int position, ViewGroup parent);


    protected abstract void bindHeaderView(int position, View view, ViewGroup parent);

    protected abstract View createRowView(int position, ViewGroup parent);


    protected abstract void bindRowView(int position, View view, ViewGroup parent);


    protected abstract SectionStateListener getSectionListener();
}
