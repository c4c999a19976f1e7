// Stand-in for the pull-to-refresh library's setup: from(Activity) starts it, insertLayoutInto
// names the view the layout goes into, theseChildrenArePullable the ids of the pullable children,
// listener and options what a pull does, and setup(PullToRefreshLayout) sets it all up.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private ViewGroup viewGroup;
        private int[] pullableIds = new int[0];
        private OnRefreshListener listener;
        private Options options = new Options();

        private SetupWizard() {
        }

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(int... pullableIds) {
            this.pullableIds = pullableIds;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /**
         * Moves the view group's children into the layout and puts the layout in their place.
         */
        public void setup(PullToRefreshLayout layout) {
            while (viewGroup.getChildCount() > 0) {
                View child = viewGroup.getChildAt(0);
                viewGroup.removeViewAt(0);
                layout.addView(child, child.getLayoutParams());
            }
            viewGroup.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setUp(pullableIds, listener, options);
        }
    }
}
