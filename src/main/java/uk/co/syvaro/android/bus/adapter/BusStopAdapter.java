/*
 * Turns a map of bus stops, each with buses and their arrival times, into a collapsible list where
 * each stop is a header and each bus is a row under it. Header views get a BusStopViewHolder,
 * fonts and a bookmark toggle, then show the stop's name, bookmark state, direction and distance
 * from the location given to setLocation. Row views show the line, destination, minutes until the
 * first arrival and the clock times of up to two later arrivals. On API 11 and later, a section
 * listener created on first use animates the header indicator when a section animation starts.
 */
package uk.co.syvaro.android.bus.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.syvaro.android.bus.bookmark.BookmarkStore;
import uk.co.syvaro.android.bus.model.Bus;
import uk.co.syvaro.android.bus.model.BusStop;
import uk.co.syvaro.android.bus.util.FontCache;
import uk.co.syvaro.android.bus.util.TimeUtils;

/**
 * A list adapter that consists of a {@link BusStop} header and a
 * {@link Bus} and timetable subitems.
 */
public class BusStopAdapter extends CollapsibleListAdapter<BusStop, Pair<Bus, List<Long>>> {

    /**
     * Typeface handles are loaded once per adapter and applied each time a header or row view is
     * created.
     */
    private final int boldFont;
    private final int regularFont;
	private final LayoutInflater inflater;
	private final SimpleDateFormat timeFormat;
	private final Context context;
	/**
	 * One Calendar is reused by every row bind to turn millisecond arrival times into Dates for
	 * timeFormat, rather than allocating one per row.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Stays null until setLocation is called, and while it is null bindHeaderView does not set the
	 * distance text.
	 */
	private Location location;

	private SectionStateListener sectionListener;
	final BookmarkStore bookmarks;

	/**
	 * Create a new {@code BusStopAdapter} instance with the specified context,
	 * view and map of stops.
	 * 
	 * @param context the accompanying context.
	 * @param view the listview the adapter is bound to.
	 * @param stops the map of {@link BusStop} to {@link Bus} with timetable information.
	 */
	public BusStopAdapter(final Context context, ListView view, Map<BusStop, List<Pair<Bus, List<Long>>>> stops) {
		super(view, stops);
		this.context = context;

		inflater = LayoutInflater.from(this.context);
		bookmarks = BookmarkStore.create(context);

		boldFont = FontCache.loadFont(this.context, "fonts/Abel-Bold.ttf");
		regularFont = FontCache.loadFont(this.context, "fonts/Abel-Regular.ttf");

		// The pattern comes from a string resource, and the English locale keeps formatted text
		// from varying with the device locale.
		timeFormat = new SimpleDateFormat(this.context.getString(R.string.time_format), Locale.ENGLISH);
	}

    /**
     * Returning false makes the list ask isEnabled for each position, so only headers respond to
     * clicks.
     */
    @Override public boolean areAllItemsEnabled() {
        return false;
    }

    @Override public boolean isEnabled(int position) {
        // Only headers (view type 0) are enabled
        return getItemViewType(position) == 0;
    }

	/**
	 * Set the current location of the user.
	 *
	 * @param location the location.
	 */
	public void setLocation(Location location) {
		// Nothing is refreshed here, so new distances appear only when headers are next bound.
		this.location = location;
	}

	/**
	 * Get the current location of the user.
	 *
	 * @return the location.
	 */
	public Location getLocation() {
		return location;
	}

	@Override protected View createHeaderView(int groupPosition, final ViewGroup parent) {
		final View view = inflater.inflate(R.layout.item_bus_stop, null);
		BusStopViewHolder holder = new BusStopViewHolder(view);
		view.setTag(holder);
		FontCache.applyTypeface(holder.nameView, boldFont);
		FontCache.applyTypeface(holder.directionView, regularFont);
		FontCache.applyTypeface(holder.distanceView, regularFont);

		// Add a bookmark listener
		holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The holder is read from the tag when the click happens because bindHeaderView
				// replaces holder.busStop whenever the view is reused for another stop.
				BusStopViewHolder holder = (BusStopViewHolder) view.getTag();
				// The button is flipped first, then the store is updated: a removal goes by the
				// first stop code, and an addition stores the whole stop.
				boolean isBookmarked = holder.bookmarkButton.isBookmarked();
				holder.bookmarkButton.setBookmarked(!isBookmarked);
				if (isBookmarked) bookmarks.removeBookmark(holder.busStop.getStopCode1());
				else bookmarks.addBookmark(holder.busStop);
			}
		});
		return view;
	}

	@Override protected void bindHeaderView(int groupPosition, View view, ViewGroup parent) {
		BusStopViewHolder holder = (BusStopViewHolder) view.getTag();

		BusStop busStop = (BusStop) getItem(groupPosition);
		holder.busStop = busStop;

		// Before API 11 the indicator is hidden. From API 11 on, it is snapped without animation
		// to shown only when its section is expanded and no collapse or expand is under way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isCollapsing() || isExpanding() || !isExpandedSection(getSectionIndex(groupPosition))) {
				holder.animateOut(false);
			} else {
				holder.animateIn(false);
			}
		} else {
			holder.indicatorView.setVisibility(View.GONE);
		}

		// Without a stop point indicator the bare name is shown. Otherwise the complete_stop
		// format is filled with indicator and name, uppercased as a whole, then parsed as HTML.
		if (TextUtils.isEmpty(busStop.getStopPointIndicator())) {
			holder.nameView.setText(busStop.getStopName().toUpperCase(Locale.ENGLISH));
		} else {
			holder.nameView.setText(Html.fromHtml(String.format(
					context.getString(R.string.complete_stop),
					busStop.getStopPointIndicator(),
					busStop.getStopName()).toUpperCase(Locale.ENGLISH))
					, TextView.BufferType.SPANNABLE);
		}

        boolean isBookmarked = bookmarks.hasBookmark(busStop.getStopCode1());
        holder.bookmarkButton.setBookmarked(isBookmarked);

        holder.directionView.setText(busStop.getDirection());

        if (location != null) {
			// distanceTo returns metres as a float, which is rounded here. For example, 850.4
			// gives 850 in the metres format, and 1523 gives 1.523 in the kilometres format.
			int distanceMeters = Math.round(busStop.getStopLocation().distanceTo(location));
			if (distanceMeters < 1000) {
				holder.distanceView.setText(context.getString(R.string.distance_meters_format, distanceMeters));
			} else {
				holder.distanceView.setText(context.getString(R.string.distance_kilometers_format, distanceMeters / 1000F));
			}
		}
	}

	@Override protected View createRowView(int groupPosition, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_bus_timetable, null);
		BusTimetableViewHolder holder = new BusTimetableViewHolder(view);
		view.setTag(holder);

		FontCache.applyTypeface(holder.lineNameView, boldFont);
		FontCache.applyTypeface(holder.durationView, boldFont);
		FontCache.applyTypeface(holder.destinationView, regularFont);
		FontCache.applyTypeface(holder.firstTimeView, regularFont);
		FontCache.applyTypeface(holder.secondTimeView, regularFont);

		return view;
	}

	@Override protected void bindRowView(int groupPosition, View view, ViewGroup parent) {
		BusTimetableViewHolder holder = (BusTimetableViewHolder) view.getTag();

		@SuppressWarnings("unchecked")
		Pair<Bus, List<Long>> bus = (Pair<Bus, List<Long>>) getItem(groupPosition);
		holder.lineNameView.setText(bus.first.getLineName());
		holder.destinationView.setText(bus.first.getDestinationName());

		// The first arrival time must exist, or get(0) throws. Below 0 minutes shows missed, 0 to
		// 2 shows approaching, and 7 shows through minutes_format.
		int minutes = TimeUtils.minutesUntil(bus.second.get(0));
		if (minutes < 0) {
			holder.durationView.setText(context.getString(R.string.bus_missed));
		} else if (minutes < 3) {
			holder.durationView.setText(context.getString(R.string.bus_approaching));
		} else {
			holder.durationView.setText(String.format(context.getString(R.string.minutes_format), minutes));
		}

		// With two times, only index 1 is shown. With three or more, indexes 1 and 2 are shown and
		// any later ones are ignored. Visibility is set in every branch because row views are
		// reused.
		if (bus.second.size() > 1) {
			if (bus.second.size() == 2) {
				calendar.setTimeInMillis(bus.second.get(1));
				holder.firstTimeView.setText(timeFormat.format(calendar.getTime()));
				holder.firstTimeView.setVisibility(View.VISIBLE);
				holder.secondTimeView.setVisibility(View.GONE);
			} else {
				calendar.setTimeInMillis(bus.second.get(1));
				holder.firstTimeView.setText(timeFormat.format(calendar.getTime()));
				calendar.setTimeInMillis(bus.second.get(2));
				holder.secondTimeView.setText(timeFormat.format(calendar.getTime()));
				holder.firstTimeView.setVisibility(View.VISIBLE);
				holder.secondTimeView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.firstTimeView.setVisibility(View.GONE);
			holder.secondTimeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Header ids come straight from the group position, and row ids come from the child position.
	 */
	@Override protected long getSectionHeaderId(int section, int groupPosition) {
		return groupPosition;
	}

	@Override protected long getSectionRowId(int section, int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override protected SectionStateListener getSectionListener() {
		if (sectionListener == null) {
			sectionListener = new SectionStateListener() {
				// The view is cast to a header holder. When isAnimated is true, the indicator
				// fades in and the texts slide over 300 ms; when it is false, they reverse.
				@Override public void onSectionAnimationStart(AbsListView absListView, View view, int section, boolean isAnimated) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						BusStopViewHolder holder = (BusStopViewHolder) view.getTag();
						if (isAnimated) {
							holder.animateIn(true);
						} else {
							holder.animateOut(true);
						}
					}
				}

				// Nothing happens when the animation ends.
				@Override public void onSectionAnimationEnd(AbsListView absListView, View view, int section, boolean overscroll) {

				}
			};
		}
		return sectionListener;
	}
}
