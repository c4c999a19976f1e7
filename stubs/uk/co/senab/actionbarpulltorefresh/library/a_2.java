// Stand-in for the pull-to-refresh library's setup builder, by the name the app uses: a(Activity)
// starts it, a(ViewGroup) names the view the layout goes into, a(int...) the ids of the pullable
// children, a(b) the listener, a(i) the options, and a(PullToRefreshLayout) sets it all up.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.a.b;

public class a_2 {
    private ViewGroup viewGroup;
    private int[] pullableIds = new int[0];
    private b listener;
    private i options = new i();

    private a_2() {
    }

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public a_2 a(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        return this;
    }

    public a_2 a(int... pullableIds) {
        this.pullableIds = pullableIds;
        return this;
    }

    public a_2 a(b listener) {
        this.listener = listener;
        return this;
    }

    public a_2 a(i options) {
        this.options = options;
        return this;
    }

    /**
     * Moves the view group's children into the layout and puts the layout in their place.
     */
    public void a(PullToRefreshLayout layout) {
        while (viewGroup.getChildCount() > 0) {
            View child = viewGroup.getChildAt(0);
            viewGroup.removeViewAt(0);
            layout.addView(child, child.getLayoutParams());
        }
        viewGroup.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setUp(pullableIds, listener, options.refreshOnUp, options.pullDistance);
    }
}
