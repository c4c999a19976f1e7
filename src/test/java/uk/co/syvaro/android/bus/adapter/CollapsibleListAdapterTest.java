/*
 * Exercises CollapsibleListAdapter through a small subclass over four sections: A with three rows,
 * B with two, C with four and D with none. When collapsed, each section is a single header
 * position. Expanding one places its rows right after its header and pushes the later headers
 * down. expandSection takes a list position, not a section index. The asserts show that at most
 * one section is open at a time and that opening another closes the first at once.
 */
package uk.co.syvaro.android.bus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CollapsibleListAdapter's positions, offsets and ids, and expanding and collapsing while none of
 * its rows are on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CollapsibleListAdapterTest {

    /** Headers and rows as plain TextViews; ids are 1000 a section plus the position. */
    static final class Sections extends CollapsibleListAdapter<String, String> {
        /**
         * The ListView is only handed to the adapter; the test adds none of the created views to
         * it.
         */
        Sections(Map<String, List<String>> map) {
            super(new ListView(RuntimeEnvironment.getApplication()), map);
        }

        /**
         * Header ids ignore the position, so section 2's header is 2000 whether or not an earlier
         * section is open.
         */
        @Override protected long getSectionHeaderId(int sectionIndex, int position) {
            return 1000L * sectionIndex;
        }

        /**
         * The first test expects 1001 for b1 at position 2 below B's header at position 1, which
         * matches rowIndex 2 and offset 1.
         */
        @Override protected long getSectionRowId(int sectionIndex, int offset, int rowIndex) {
            return 1000L * sectionIndex + rowIndex - offset;
        }

        @Override protected View createHeaderView(int position, ViewGroup parent) {
            return new TextView(RuntimeEnvironment.getApplication());
        }

        @Override protected void bindHeaderView(int position, View view, ViewGroup parent) {
            ((TextView) view).setText((String) getItem(position));
        }

        /**
         * Rows reuse the header's TextView and binding, so every view shows getItem(position) as
         * its text.
         */
        @Override protected View createRowView(int position, ViewGroup parent) {
            return createHeaderView(position, parent);
        }

        @Override protected void bindRowView(int position, View view, ViewGroup parent) {
            bindHeaderView(position, view, parent);
        }

        /**
         * Returning null makes the adapter run without any section callbacks.
         */
        @Override protected SectionStateListener getSectionListener() {
            return null;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which fixes section indices 0 to 3 and the order
     * getSectionKeys returns. D's null list is a section with no rows.
     */
    static Sections sections() {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        map.put("A", Arrays.asList("a1", "a2", "a3"));
        map.put("B", Arrays.asList("b1", "b2"));
        map.put("C", Arrays.asList("c1", "c2", "c3", "c4"));
        map.put("D", null);
        return new Sections(map);
    }

    /**
     * With B open, the positions run A, B, b1, b2, C, D: six in all, with C's header at 4 and b2
     * at 3 inside section 1.
     */
    @Test
    public void expandedSectionsRowsFollowItsHeaderAndShiftTheLaterHeaders() {
        Sections adapter = sections();
        assertEquals(4, adapter.getCount());
        assertFalse(adapter.hasExpandedSection());

        assertTrue(adapter.expandSection(1));
        assertEquals(6, adapter.getCount());
        assertEquals(4, adapter.getSectionOffset(2));
        assertEquals("B", adapter.getItem(1));
        assertEquals("b2", adapter.getItem(3));
        assertEquals("C", adapter.getItem(4));
        assertTrue(adapter.isHeader(4));
        assertFalse(adapter.isHeader(2));
        assertEquals(1, adapter.getSectionIndex(3));
        assertEquals(1001L, adapter.getItemId(2));
        assertEquals(2000L, adapter.getItemId(4));
        assertEquals("b1", ((TextView) adapter.getView(2, null, null)).getText());
        // Position 2 is the row b1, not a header, so nothing is expanded and the call gives false.
        assertFalse(adapter.expandSection(2));
    }

    /**
     * Opening A gives 4 + 3 = 7 positions, with C's header at 5. Expanding position 5 closes A and
     * opens C in one step, leaving A, B, C, c1 to c4: 8 positions, with c1 at 3.
     */
    @Test
    public void expandingAnotherSectionOrCollapsingOffScreenTakesEffectAtOnce() {
        Sections adapter = sections();
        adapter.expandSection(0);
        assertEquals(7, adapter.getCount());

        adapter.expandSection(adapter.getSectionOffset(2));
        assertTrue(adapter.isExpandedSection(2));
        assertEquals(8, adapter.getCount());
        assertEquals("c1", adapter.getItem(3));

        assertTrue(adapter.collapseExpanded());
        assertEquals(4, adapter.getCount());
        // A second collapse, with nothing open, reports false.
        assertFalse(adapter.collapseExpanded());

        // Opening D, which has no rows, marks it as expanded but leaves the count at 4.
        adapter.expandSection(3);
        assertEquals(4, adapter.getCount());
        assertTrue(adapter.isExpandedSection(3));
        assertEquals(Arrays.asList("A", "B", "C", "D"), adapter.getSectionKeys());
    }
}
