// Stand-in for the pull-to-refresh library's layout. A pull down on a pullable child that is at
// its top shows the header; past the pull distance it starts a refresh and calls the listener.
// setRefreshing(true) shows the header, minimized after the options' delay; setRefreshComplete()
// ends the refresh and hides it.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    /** How far, in pixels, a pull must go to start a refresh. */
    private static final int PULL_DISTANCE = 300;

    private final TextView headerText;
    private int[] pullableIds = new int[0];
    private OnRefreshListener listener;
    private Options options = new Options();
    private final Runnable minimizeHeader = new Runnable() {
        @Override
        public void run() {
            headerText.setText("");
        }
    };
    private boolean refreshing;
    private View pulledView;
    private float startY;

    public PullToRefreshLayout(Context context) {
        super(context);
        headerText = new TextView(context);
        headerText.setId(R.id.ptr_text);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.WHITE);
        headerText.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        headerText.setPadding(0, 16, 0, 16);
        headerText.setVisibility(View.GONE);
    }

    public void setUp(int[] pullableIds, OnRefreshListener listener, Options options) {
        this.pullableIds = pullableIds;
        this.listener = listener;
        this.options = options;
        // The stub adds the header as this layout's own top child, unlike the library, which shows
        // its header over the action bar.
        addView(headerText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public View getHeaderView() {
        return headerText;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        headerText.setText(refreshing ? "Refreshing…" : "Pull to refresh");
        headerText.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        removeCallbacks(minimizeHeader);
        if (refreshing && options.minimizeDelay >= 0) {
            postDelayed(minimizeHeader, options.minimizeDelay);
        }
    }

    /** Ends the refresh. */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulledView = pullableViewAt(event.getRawX(), event.getRawY());
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledView != null
                && event.getY() - startY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulledView == null || refreshing) {
            return false;
        }
        float pulled = event.getY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                headerText.setText(pulled >= PULL_DISTANCE ? "Release to refresh" : "Pull to refresh");
                headerText.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
                if (!options.refreshOnUp && pulled >= PULL_DISTANCE) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled >= PULL_DISTANCE) {
                    startRefresh();
                } else {
                    headerText.setVisibility(View.GONE);
                }
                pulledView = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                headerText.setVisibility(View.GONE);
                pulledView = null;
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        View view = pulledView;
        pulledView = null;
        setRefreshing(true);
        if (listener != null) {
            listener.onRefreshStarted(view);
        }
    }

    /**
     * The shown pullable child under the point that cannot scroll further up, or null.
     */
    private View pullableViewAt(float rawX, float rawY) {
        Rect rect = new Rect();
        for (int id : pullableIds) {
            View view = findViewById(id);
            if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) rawX, (int) rawY) && !view.canScrollVertically(-1)) {
                return view;
            }
        }
        return null;
    }
}
