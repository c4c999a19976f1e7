package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import uk.co.syvaro.android.bus.util.ViewUtils;

/**
 * View holder class for a {@link Bus}. Keeps references to the
 * {@link TextView}s to save on repeated calls to
 * {@link View#findViewById(int)}.
 */
public class BusTimetableViewHolder {

	final TextView lineNameView;
	final TextView durationView;
	final TextView destinationView;
	final TextView firstTimeView;
	final TextView secondTimeView;

	/**
	 * Create a new {@code BusTimetableViewHolder} using the view.
	 * @param view the timetable view.
	 */
	public BusTimetableViewHolder(View view) {
		// The view must contain all five ids, and each must be a TextView, or the assignments fail.
		lineNameView = ViewUtils.findView(view, R.id.bus_number_textview);
		durationView = ViewUtils.findView(view, R.id.bus_travel_duration_textview);
		destinationView = ViewUtils.findView(view, R.id.bus_destination_textview);
		firstTimeView = ViewUtils.findView(view, R.id.bus_timetable_1);
		secondTimeView = ViewUtils.findView(view, R.id.bus_timetable_2);
	}
}
