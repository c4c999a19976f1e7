/*
 * Lists the bus stops around the user's location and expands a stop into its upcoming buses, with
 * pull-to-refresh, a map shortcut and a bookmarks mode. loadBuses needs a location no more than 30
 * seconds old; without one it subscribes to the shared LocationProvider, and onLocation carries on
 * the work. A stops loader (id 27, or 28 in bookmark mode) fills busesByStop. onLoadFinished then
 * restarts loader 29 for the stop at expandedPosition, and that stop's schedule goes back into the
 * same map and is expanded in the adapter. onError handles disabled providers and swaps to another
 * provider.
 */
package uk.co.syvaro.android.bus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.uk.syvaro.android.londonnextbus.R;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.activity.BusesMapActivity;
import uk.co.syvaro.android.bus.adapter.BusStopAdapter;
import uk.co.syvaro.android.bus.app.BusApplication;
import uk.co.syvaro.android.bus.bookmark.BookmarkStore;
import uk.co.syvaro.android.bus.loader.BusStopsLoader;
import uk.co.syvaro.android.bus.loader.BusTimetableLoader;
import uk.co.syvaro.android.bus.loader.NearbyBusStopsLoader;
import uk.co.syvaro.android.bus.location.LocationProvider;
import uk.co.syvaro.android.bus.location.ProviderListener;
import uk.co.syvaro.android.bus.model.Bus;
import uk.co.syvaro.android.bus.model.BusStop;
import uk.co.syvaro.android.bus.util.FontCache;
import uk.co.syvaro.android.bus.util.NetworkUtils;
import uk.co.syvaro.android.bus.util.ToastUtils;
import uk.co.syvaro.android.bus.util.ViewUtils;
import uk.co.syvaro.android.bus.location2.LocationBuilder;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class BusesFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Object>, ProviderListener, OnRefreshListener {

    private static final String TAG = BusesFragment.class.getSimpleName();

    /**
     * Created in onActivityCreated over busesByStop. The fragment then changes that map in place
     * and calls notifyDataSetChanged after each change.
     */
    BusStopAdapter adapter;

    /**
     * Taken from BusApplication in onActivityCreated and replaced in onError when type 67 swaps
     * providers. All subscribe, start and stop calls go through this field.
     */
    private LocationProvider locationProvider;

    /**
     * True while bookmark mode (loader 28) is active. It decides which one of the bookmark and
     * current-location menu items is visible.
     */
    private boolean locationMode = false;
    /**
     * Id of the stops loader to run: 27 for the usual stops, 28 in bookmark mode. It is saved
     * across recreation and destroyed in onStop.
     */
    private int loaderId;

    private View footerView;
    /**
     * Set the first time error code 21 opens the location settings screen, so later occurrences
     * only show an alert. It is saved across recreation.
     */
    private boolean providerPromptShown = false;
    /**
     * Insertion-ordered map from each stop to its schedule. A value stays null until loader 29 has
     * fetched buses for that stop, and each bus is paired with a list of Long values.
     */
    private Map<BusStop, List<Pair<Bus, List<Long>>>> busesByStop = new LinkedHashMap<>();
    /**
     * List position of the header whose timetable is being fetched, read by onCreateLoader for id
     * 29. It is INVALID_POSITION when no fetch is pending.
     */
    int expandedPosition = ListView.INVALID_POSITION;

    PullToRefreshLayout pullToRefresh;
    /**
     * Whether Google Play services can be used. It is refreshed in onStart, cleared on a map
     * failure or a provider swap, and controls the map menu item.
     */
    private boolean mapAvailable = true;

    public static final BusesFragment newInstance(Context context) {
        return new BusesFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the active loader id and the prompt flag, so that after recreation
        // onActivityCreated restores the mode and does not reopen settings.
        outState.putInt("loader_id", loaderId);
        outState.putBoolean("enable_providers", providerPromptShown);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = getListView();

        ViewGroup viewGroup = (ViewGroup) view;

        list.setDividerHeight(0);
        list.setFooterDividersEnabled(false);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setScrollBarStyle(ViewGroup.SCROLLBARS_OUTSIDE_OVERLAY);

        list.setClipToPadding(false);

        Options.Builder options = new Options.Builder();
        // The refresh starts when the finger is lifted, not while the user is still pulling.
        options.refreshOnUp(true).minimize(400);

        pullToRefresh = new PullToRefreshLayout(viewGroup.getContext());

        // We need to create a PullToRefreshLayout manually
        ActionBarPullToRefresh.from(getActivity()).insertLayoutInto(viewGroup)
            .theseChildrenArePullable(android.R.id.list, android.R.id.empty).listener(this)
            .options(options.build()).setup(pullToRefresh);

        // The header view exists only after setup has run, so the font is applied after that call.
        TextView tv = (TextView) pullToRefresh.getHeaderView().findViewById(R.id.ptr_text);
        FontCache.applyTypeface(tv, FontCache.loadFont(getActivity(), "fonts/Abel-Regular.ttf"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        locationProvider = BusApplication.getLocationProvider();

        View footerViews = activity.getLayoutInflater().inflate(R.layout.item_footer_lot_view, null);
        ListView list = getListView();

        footerView = ViewUtils.findView(footerViews, R.id.footer_lot_views);
        // The footer is added with isSelectable false, so taps on it produce no item click.
        // footerView, the inner view, is the one that onLoadFinished shows or hides.
        getListView().addFooterView(footerViews, null, false);

        adapter = new BusStopAdapter(activity, list, busesByStop);

        setEmptyText(getString(R.string.no_stations_found));

        // The empty view is cast to a TextView. Any failure while styling it is only printed, and
        // the list still gets its adapter below.
        try {
            TextView empty = (TextView) getListView().getEmptyView();
            FontCache.applyTypeface(empty, FontCache.loadFont(getActivity(), "fonts/Abel-Regular.ttf"));

            empty.setTextColor(Color.WHITE);
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        } catch (Exception e) {
            e.printStackTrace();
        }

        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only section headers react to a tap. Tapping the expanded header collapses it
                // locally. Tapping another header records its position and fetches its timetable
                // again with loader 29, which replaces any fetch still running.
                if (adapter.isHeader(position)) {
                    int i = adapter.getSectionIndex(position);
                    if (adapter.isExpandedSection(i)) {
                        expandedPosition = ListView.INVALID_POSITION;
                        adapter.collapseExpanded();
                    } else {
                        expandedPosition = position;
                        pullToRefresh.setRefreshing(true);
                        getLoaderManager().restartLoader(29, null, BusesFragment.this);
                    }
                }
            }
        });

        // A fresh start loads nearby stops. After recreation the saved loader id, the mode that
        // goes with it and the prompt flag are restored.
        if (savedInstanceState == null) {
            loaderId = 27;
        } else {
            providerPromptShown = savedInstanceState.getBoolean("enable_providers", false);
            loaderId = savedInstanceState.getInt("loader_id", 27);
            // Bookmark mode is the one that uses loader 28.
            locationMode = loaderId == 28;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked again on every start, so the map item reflects any change in Play services while
        // the fragment was stopped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            mapAvailable = true;
        } else {
            mapAvailable = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when the list has no stops, so coming back to the fragment keeps the earlier
        // results.
        if (adapter.isEmpty()) {
            loadBuses();
        }

        // The provider runs from each resume until onPause stops it, so location is only tracked
        // while the fragment is in the foreground.
        locationProvider.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribing before stop means a pending wait for location cannot call back into the
        // paused fragment.
        locationProvider.unsubscribe(this);
        locationProvider.stop();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both the stops loader and the timetable loader are discarded. busesByStop is kept, so a
        // later resume with a non-empty adapter does not reload.
        getLoaderManager().destroyLoader(loaderId);
        getLoaderManager().destroyLoader(29);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_buses, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one of bookmark and current-location is visible at a time, so each one acts as
        // the switch into the other mode.
        menu.findItem(R.id.bookmark).setVisible(!locationMode);
        menu.findItem(R.id.current_location).setVisible(locationMode);
        menu.findItem(R.id.map).setVisible(mapAvailable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The cast needs a BusesActivity host; any other host throws ClassCastException here.
        BusesActivity activity = (BusesActivity) getActivity();

        switch (item.getItemId()) {
            case R.id.map:
                // Play services is checked again at tap time. On failure the map item is hidden by
                // refreshing the menu.
                if (adapter.isEmpty()) {
                    ToastUtils.showToast(activity, R.string.no_stations_found);
                } else if (ConnectionResult.SUCCESS != GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)) {
                    ToastUtils.showAlert(activity, activity.getString(R.string.need_google_play_service_map));
                    mapAvailable = false;
                    activity.supportInvalidateOptionsMenu();
                } else {
                    EasyTracker.getTracker().sendEvent("home", "button_click", "menu_item_map", 1L);

                    ArrayList<BusStop> keys = adapter.getSectionKeys();

                    Location location = adapter.getLocation();

                    // Hands the map screen the section stops and the adapter's last location.
                    startActivity(BusesMapActivity.newIntent(activity, location, keys));
                }
                break;
            case R.id.bookmark:
                EasyTracker.getTracker().sendEvent("home", "button_click", "menu_item_bookmark_mode", 1L);

                notifyActivityDataChanged();

                BookmarkStore bookmarkStore = BookmarkStore.create(activity);

                // The mode only changes when at least one bookmark is stored. Otherwise the user
                // gets an alert and the current list stays.
                if (bookmarkStore.isEmpty()) {
                    ToastUtils.showAlert(activity, R.string.no_bookmarks_added);
                } else {
                    // This flips to true, because the bookmark item is only visible while
                    // locationMode is false. The list is hidden and emptied, and then loader 28
                    // runs through loadBuses.
                    locationMode = !locationMode;
                    activity.supportInvalidateOptionsMenu();
                    setListShown(false);

                    busesByStop.clear();

                    adapter.clearExpandedSection();
                    adapter.notifyDataSetChanged();

                    pullToRefresh.setRefreshing(true);

                    loaderId = 28;

                    loadBuses();
                }
                break;
            case R.id.current_location:
                // Leaving bookmark mode needs a network connection; without one the mode stays as
                // it is.
                if (NetworkUtils.isNetworkAvailable(activity, false)) {
                    EasyTracker.getTracker().sendEvent("home", "button_click", "menu_item_location_mode", 0L);

                    notifyActivityDataChanged();

                    locationMode = !locationMode;
                    activity.supportInvalidateOptionsMenu();
                    setListShown(false);

                    busesByStop.clear();

                    adapter.clearExpandedSection();
                    adapter.notifyDataSetChanged();

                    pullToRefresh.setRefreshing(true);

                    loaderId = 27;

                    loadBuses();
                } else {
                    ToastUtils.showToast(activity, R.string.no_connection_available);
                }
                break;
            case R.id.reload:
                notifyActivityDataChanged();

                pullToRefresh.setRefreshing(true);

                // Reloads with the current loaderId, so the active mode is kept.
                loadBuses();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void notifyActivityDataChanged() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BusesActivity) {
            ((BusesActivity) activity).loadAdRequest();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        Loader loader;
        // Callers set expandedPosition before restarting loader 29. A null item at that position
        // is rejected with IllegalStateException.
        if (id == 29) {
            BusStop busStop = (BusStop) adapter.getItem(expandedPosition);
            if (busStop == null) {
                throw new IllegalStateException("Cannot create any loader if there isn't at least one section expanded.");
            }

            loader = new BusTimetableLoader(getActivity(), busStop);
        } else {
            // Stops loaders need a bundle with "latitude" and "longitude"; a null bundle throws
            // NullPointerException. Any id other than 28 and 29 builds a BusStopsLoader.
            double latitude = bundle.getDouble("latitude");
            double longitude = bundle.getDouble("longitude");
            Location location = LocationBuilder.create().withLatitude(latitude).withLongitude(longitude)
                    .build();

            if (id == 28) {
                loader = new NearbyBusStopsLoader(getActivity(), location);
            } else {
                loader = new BusStopsLoader(getActivity(), location);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        switch (loader.getId()) {
            case 27:
            case 28:
                // Results of 27 and 28 must be a List of BusStop. The map is rebuilt with null
                // schedules in the loader's order, and stops that are equal collapse into one
                // entry.
                adapter.clearExpandedSection();
                List<?> busStops =(List<?>) result;

                busesByStop.clear();
                for (Object stop : busStops) {
                    busesByStop.put((BusStop) stop, null);
                }

                // The footer is shown only when there is at least one stop.
                if (busesByStop.isEmpty()) {
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                // stop the progress bar:
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }

                // When there are stops, the first list position is expanded automatically by
                // chaining loader 29, and the refresh indicator ends in case 29. When there are
                // none, the indicator ends here.
                if (adapter.isEmpty()) {
                    pullToRefresh.setRefreshComplete();
                } else {
                    expandedPosition = 0;
                    getLoaderManager().restartLoader(29, null, this);
                }
                break;
            case 29:
                // The result pairs the stop with its buses. A null or empty list shows a toast and
                // leaves the section closed. Otherwise the schedule replaces the stop's null value
                // and the section opens. In both cases the pending position is cleared and the
                // indicator stops.
                Pair<BusStop, List<Pair<Bus, List<Long>>>> stopSchedule =
                        (Pair<BusStop, List<Pair<Bus, List<Long>>>>) result;

                if (stopSchedule.second == null || stopSchedule.second.isEmpty()) {
                    ToastUtils.showToast(getActivity(), R.string.no_bus_found);
                } else {
                    busesByStop.put(stopSchedule.first, stopSchedule.second);
                    adapter.expandSection(expandedPosition);
                }
                expandedPosition = ListView.INVALID_POSITION;
                pullToRefresh.setRefreshComplete();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {
    }

    @Override
    public void onRefreshStarted(View view) {
        // Without a network the pull gesture ends at once with a toast and nothing loads.
        if (NetworkUtils.isNetworkAvailable(getActivity(), false)) {
            notifyActivityDataChanged();
            loadBuses();
        } else {
            ToastUtils.showToast(getActivity(), R.string.no_connection_available);
            pullToRefresh.setRefreshComplete();
        }
    }

    /**
     * Starts loading stops with the active loaderId. A fix older than 30000 ms counts as stale.
     * For example, a fix taken 45 s ago subscribes for updates and hides the list until onLocation
     * arrives, while a fix taken 10 s ago restarts the loader straight away.
     */
    private void loadBuses() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
           // getActivity is null once the fragment is detached, and then nothing is loaded.
           Log.d(TAG, "Activity no longer valid (startLoadingData).");
        } else {
            Location location = locationProvider.getLastLocation();
            if (location == null || location.getTime() < (System.currentTimeMillis() - 30000L)) {
                ToastUtils.showToast(activity, activity.getString(R.string.wait_location));
                locationProvider.subscribe(this);

                setListShown(false);
            } else { // location is recent enough: load bus stops
               Log.d(TAG, "Location is up to date: location=" + location);

                adapter.setLocation(location);

                Bundle extras = new Bundle();
                extras.putDouble("latitude", location.getLatitude());
                extras.putDouble("longitude", location.getLongitude());
                getLoaderManager().restartLoader(loaderId, extras, this);
            }
        }
    }

    @Override
    public void onLocation(Location location, boolean isCached) {
       Log.d(TAG, "Obtain new location update: lastKnown=" + isCached + " location=" + location);

        // The adapter gets the location even when it is null. A null cached value keeps the
        // subscription and waits for a live fix. A null live value reports that no location is
        // available and ends the refresh.
        adapter.setLocation(location);

        if (location != null) {
            // final location from provider
            locationProvider.unsubscribe(this);
            // A network is needed to run the stops loader. Without one, the fix is dropped, since
            // the subscription has already ended.
            if (NetworkUtils.isNetworkAvailable(getActivity(), false)) {
                Bundle extras = new Bundle();
                extras.putDouble("latitude", location.getLatitude());
                extras.putDouble("longitude", location.getLongitude());
                getLoaderManager().restartLoader(loaderId, extras, this);
            } else {
                ToastUtils.showToast(getActivity(), R.string.no_connection_available);
                pullToRefresh.setRefreshComplete();

                setListShown(true);
            }
        } else if (!isCached) {
            ToastUtils.showToast(getActivity(), R.string.no_location_available);
            pullToRefresh.setRefreshComplete();

            setListShown(true);
        }
    }

    @Override
    public void onError(int type, int code) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            Log.d(TAG, "Activity no longer valid.");

        } else if (code == 21) {
            locationProvider.unsubscribe(this);
            locationProvider.stop();

            if (!providerPromptShown) {
                providerPromptShown = true;

                ToastUtils.showAlert(activity, R.string.no_provider_enabled);

                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                ToastUtils.showAlert(activity, R.string.no_data_found_because_of_providers);
                pullToRefresh.setRefreshComplete();

                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
            }
        } else {
            // Type 67 swaps to the provider from createLocationManagerProvider and keeps waiting.
            // Any other type stops location and ends the load.
            switch (type) {
                default:
                    Toast.makeText(activity, activity.getString(R.string.no_location), Toast.LENGTH_SHORT).show();

                    locationProvider.unsubscribe(this);
                    locationProvider.stop();

                    if (isResumed()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }

                    pullToRefresh.setRefreshComplete();
                    break;
                case 67:
                    locationProvider.unsubscribe(this);

                    EasyTracker.getTracker().sendEvent("home", "google_play", "switching_to_location_manager", 1L);

                    mapAvailable = false;
                    activity.supportInvalidateOptionsMenu();

                    // The replacement is also stored in the application's static field, so later
                    // calls to getLocationProvider return it too.
                    locationProvider = BusApplication.createLocationManagerProvider(activity);

                    locationProvider.subscribe(this);
                    locationProvider.start();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 23 with RESULT_OK only records an analytics event when online, and shows a
        // no-connection toast otherwise; nothing is reloaded. Other request codes go to the
        // superclass.
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                FragmentActivity activity = getActivity();
                if (NetworkUtils.isNetworkAvailable(activity, false)) {
                    EasyTracker.getTracker().sendEvent("home", "button_click", "activity_result_google_play", 1L);
                } else {
                    ToastUtils.showToast(activity, R.string.no_connection_available);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
