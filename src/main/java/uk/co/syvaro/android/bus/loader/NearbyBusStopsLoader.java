package uk.co.syvaro.android.bus.loader;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.syvaro.android.bus.bookmark.BookmarkStore;
import uk.co.syvaro.android.bus.model.BusStop;

/**
 * Loads the bookmarked {@link BusStop}s, sorted by distance from a location.
 *
 */
public class NearbyBusStopsLoader extends AsyncTaskLoader<Object> {
	
	/**
	 * The result list is rebuilt on every load. Stopped loaders keep it for the next start, and a
	 * reset loader drops it.
	 */
	private static final String TAG = NearbyBusStopsLoader.class.getSimpleName();
	
	final Location location;

	private Object result;

	public NearbyBusStopsLoader(Context context, Location location) {
		super(context);
		
		this.location = location;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
	 */
	@Override public void deliverResult(Object data) {
		// A load that finishes after a reset is thrown away, so nothing reaches a reset loader.
		if (isReset()) {
			return;
		}
		
		// store this as we need it when the Loader is in a stopped state
		result = data;
		
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onStartLoading()
	 */
	@Override
	protected void onStartLoading() {

		// A cached list is shown at once, but a fresh load always follows, unlike BusStopsLoader,
		// which reuses its cache.
		if (result!=null) {
			// then deliver this results
			deliverResult(result);
		}
		
		// we want to preform the load irrespective 
		forceLoad();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.support.v4.content.AsyncTaskLoader#onStopLoading()
	 */
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		
		// cancel the load
		cancelLoad();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.AsyncTaskLoader#onCanceled(java.lang.Object)
	 */
	@Override
	public void onCanceled(Object data) {
		super.onCanceled(data);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onReset()
	 */
	@Override
	protected void onReset() {
		// Stopping here cancels any load in flight. Clearing the cache means the next start
		// delivers nothing until a new load finishes.
		super.onReset();
		
		// ensure we stop the Loader
		onStopLoading();
		
		// reset our results
		result = null;
	}
	
	
	@Override
	public Object loadInBackground() {
		
		// The list returned by getBookmarks is sorted in place and becomes the result.
		final List<BusStop> items = BookmarkStore.create(this.getContext()).getBookmarks();
		
		// sort these by distance from location
		Collections.sort(items, new Comparator<BusStop>() {
			
			// Nearest first, using distanceTo in metres. Equal distances return 0, so the stable
			// sort keeps their bookmark order.
			public int compare(BusStop stop1, BusStop stop2) {
				double distance1 = location.distanceTo(stop1.getStopLocation());
				double distance2 = location.distanceTo(stop2.getStopLocation());
				return (distance1 > distance2) ? +1 : (distance1 < distance2) ? -1 : 0;
			}
		});
		
		return items;
	}
	
}
