package uk.co.syvaro.android.bus.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.util.Pair;

import co.uk.syvaro.android.londonnextbus.R;

import http.HttpClient;
import http.Request;
import http.RequestBuilder;
import http.Response;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syvaro.android.bus.loader.json.BusTimesParser;
import uk.co.syvaro.android.bus.model.Bus;
import uk.co.syvaro.android.bus.model.BusStop;
import uk.co.syvaro.android.bus.util.NetworkUtils;

/**
 * Loads our list of {@link Bus} from the backend API.
 */
public class BusTimetableLoader extends AsyncTaskLoader<Object> {

	private static final String TAG = BusTimetableLoader.class.getSimpleName();

    private final ConnectivityManager connectivityManager;

    private final String timetableUri;
    private final BusStop stop;

	private Object result;

    /**
     * Create a new loader instance.
     *
     * @param context the context in which the loader will exist
     * @param stop    the bus stop whose timetable is loaded
     */
	public BusTimetableLoader(Context context, BusStop stop) {
		super(context);

        this.stop = stop;
		// The endpoint is read from a string resource once, when the loader is built.
		this.timetableUri = context.getString(R.string.bus_timetable_uri);
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
     */
	@Override
	public void deliverResult(Object data) {
		// Results arriving after a reset are dropped. Otherwise they are cached even while
		// stopped, so the next start can deliver them.
		if (isReset()) {
			return;
		}

		// store this as we need it when the Loader is in a stopped state
		result = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.content.Loader#onStartLoading()
     */
	@Override
	protected void onStartLoading() {

		// The cached timetable is shown first, then a new request always runs, so times are
		// refreshed on every start.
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

    /*
     * (non-Javadoc)
     * @see android.support.v4.content.AsyncTaskLoader#onCanceled(java.lang.Object)
     */
	@Override
	public void onCanceled(Object data) {
		super.onCanceled(data);
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.content.Loader#onReset()
     */
	@Override
	protected void onReset() {
		// Stopping cancels any load in flight. Clearing the cache means a restart has nothing to
		// show until the new load finishes.
		super.onReset();

		// ensure we stop the Loader
		onStopLoading();

		// reset our results
		result = null;
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
     */
	@Override
	public Object loadInBackground() {
		return fetchTimetable();
	}

    /*
     * Fetch details about the bus timetable for the specific stop
     */
	public Pair<BusStop, List<Pair<Bus, List<Long>>>> fetchTimetable() {

		JSONObject body = new JSONObject();
		try {
			body.put("city_id", "london");
			// The stop is identified to the server by getStopCode1.
			body.put("stop_id", stop.getStopCode1());
		}
		catch (JSONException ex) {
			Log.d(TAG, "Failed to create the JSON for POST Bus timetables.");
			ex.printStackTrace();
			return new Pair<BusStop, List<Pair<Bus, List<Long>>>>(stop, null);
		}

		if (!NetworkUtils.isNetworkAvailable(connectivityManager, true)) {
			Log.d(TAG, "Missing connection.");
			return new Pair<BusStop, List<Pair<Bus, List<Long>>>>(stop, null);
		}

		// This stays null unless a 200 response is parsed, which callers must allow for.
		List<Pair<Bus, List<Long>>> results = null;

		try {
			Request request = RequestBuilder.forUri(timetableUri).post().body(body.toString()).build();
			// The parser keeps at most 4 distinct times for each line.
			Response response = HttpClient.getInstance().execute(getContext(), request, BusTimesParser.create(4));

			// was it good?
			if ( response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				results = (List<Pair<Bus, List<Long>>>) response.getResult();
			}
			else {
				Log.e(TAG, "Request failed with status code = " + response.getStatusCode());
			}
		}
		catch(Exception ex) {
			Log.wtf(TAG, ex.getMessage());
		}

		return new Pair<BusStop, List<Pair<Bus, List<Long>>>>(stop, results);
	}
}
