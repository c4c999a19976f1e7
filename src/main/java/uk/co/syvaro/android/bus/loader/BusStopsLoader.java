package uk.co.syvaro.android.bus.loader;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import co.uk.syvaro.android.londonnextbus.R;

import http.HttpClient;
import http.Request;
import http.RequestBuilder;
import http.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syvaro.android.bus.loader.json.BusStopParser;
import uk.co.syvaro.android.bus.model.BusStop;
import uk.co.syvaro.android.bus.util.NetworkUtils;

/**
 * Loads our list of {@link BusStop} from the backend API.
 *
 */
public class BusStopsLoader extends AsyncTaskLoader<Object> {
	
	/**
	 * Unlike the other loaders, a cached result here is reused and the server is not asked again
	 * until onReset clears it.
	 */
	private static final String TAG = BusStopsLoader.class.getSimpleName();
	
    private final ConnectivityManager connectivityManager;
	
    final Location location;
    private final String stopsUri;
    
	private Object result;

    /**
     * Creates a new BusStopsLoader and set the supplied location as the point to search around.
     *
     * @param context  the Activity in which we exist
     * @param location The location around which the search will be based
     */
	public BusStopsLoader(Context context, Location location) {
		super(context);

        this.location = location;
		// The endpoint is read from a string resource once, when the loader is built.
		this.stopsUri = context.getString(R.string.bus_stops_uri);
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
	 */
	@Override public void deliverResult(Object data) {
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
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onStartLoading()
	 */
	@Override
	protected void onStartLoading() {

		// With a cached result there is no request. The search location is fixed for the loader's
		// life.
		if (result!=null) {
			// then deliver this results
			deliverResult(result);
		}
		else {
			// we want to perform the load if there are no results.
			forceLoad();
		}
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
		super.onReset();
		
		// ensure we stop the Loader
		onStopLoading();
		
		// reset our results
		result = null;
	}
	
	@Override
	public Object loadInBackground() {
		return fetchBusStops();
	}
	
	public List<BusStop> fetchBusStops() {
        Log.d(TAG, "Loading BusStops...");

        // Every early return hands back this list, never null, so callers see an empty list on any
        // failure.
        List<BusStop> result = new ArrayList<BusStop>();

        JSONObject body = new JSONObject();
        try {
            // The request body is the fixed city "london" plus the latitude and longitude of the
            // search location.
            body.put("city_id", "london");
            body.put("lat", location.getLatitude());
            body.put("lng", location.getLongitude());
        }
        catch (JSONException ex) {
            Log.d(TAG, "Failed to create the JSON for POST BusStops.");
            ex.printStackTrace();
            return result;
        }

        // The check comes after the body is built. Without a connection the empty list is returned
        // and no request is made.
        if (!NetworkUtils.isNetworkAvailable(connectivityManager, false)) {
            Log.d(TAG, "Missing connection.");
            return result;
        }

        try {
            Request request = RequestBuilder.forUri(stopsUri).post().body(body.toString()).build();

            Response response = HttpClient.getInstance().execute(getContext(), request, BusStopParser.create());
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                // BusStopParser produced this value, so it holds BusStop items.
                result.addAll((List<BusStop>) response.getResult());

                // Server order is replaced by distance from location, nearest first. Ties keep
                // server order because the sort is stable.
                Collections.sort(result, new Comparator<BusStop>() {
                    public int compare(BusStop stop1, BusStop stop2) {
                        double distance1 = location.distanceTo(stop1.getStopLocation());
                        double distance2 = location.distanceTo(stop2.getStopLocation());
                        return (distance1 > distance2) ? +1 : (distance1 < distance2) ? -1 : 0;
                    }
                });
            } else {
                Log.wtf(TAG, "Request failed with status code = " + response.getStatusCode());
            }
        }
        catch(Exception ex) {
            // Any exception from the request, parsing or sorting is logged, and the list is
            // returned as it stands.
            Log.d(TAG, String.valueOf(ex));
        }

        return result;
    }
}
