package uk.co.syvaro.android.bus.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * A {@link BaseAdapter} adapter base class that is bound to an {@link AbsListView}.
 *
 * @param <T> the type of the {@link AbsListView}.
 */
public abstract class AbsListViewAdapter<T extends AbsListView> extends BaseAdapter {

    /**
     * The list view this adapter is bound to. It is checked against null only in the constructor.
     */
    private T view;

    /**
     * Create a new {@code AbsListViewAdapter} with a given {@link AbsListView}.
     *
     * @param view the absListView.
     */
    protected AbsListViewAdapter(T view) {
        setView(view);
        checkViewNotNull();
    }

    /**
     * Set the {@link AbsListView} that the adapter is bound to.
     *
     * @param view the listview.
     */
    public void setView(T view) {
        this.view = view;
    }

    /**
     * Get the {@link AbsListView} that the adapter is bound to.
     *
     * @return the listview.
     */
    protected T getView() {
        return view;
    }

    /**
     * Check that the {@link AbsListView} is not <tt>null</tt>. The default behaviour is to throw 
     * a {@code NullPointerException}.
     */
    protected void checkViewNotNull() {
        // This runs from the constructor, so an override executes before any subclass fields are
        // initialised.
        if (view == null) throw new NullPointerException("The AbsListView cannot be null.");
    }
}
