/*
 * Shows bus stops on a map. The stops and an optional location arrive as intent extras built by
 * newIntent, each stop becomes a clustered marker, and once the map first reports a camera
 * position it animates to fit the location and all stops. Tapping a cluster zooms to fit its
 * stops. Tapping a marker's info window hands a route from the device's current location to that
 * stop to an external maps app. The map, cluster manager and padding set in onCreate are shared by
 * all these listeners, and the banner ad follows the activity lifecycle.
 */
package uk.co.syvaro.android.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import co.uk.syvaro.android.londonnextbus.R;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

import uk.co.syvaro.android.bus.location.LocationUtils;
import uk.co.syvaro.android.bus.model.BusStop;
import uk.co.syvaro.android.bus.util.ToastUtils;

public class BusesMapActivity extends ActionBarActivity {

    private static final String TAG = BusesMapActivity.class.getSimpleName();

    /**
     * The extra keys are prefixed with the class name so they are unlikely to clash with other
     * extras in the same intent.
     */
    private static final String EXTRA_BUS_STOPS = BusesMapActivity.class.getName() + ".EXTRA_BUS_STOPS";
    private static final String EXTRA_LOCATION = BusesMapActivity.class.getName() + ".EXTRA_LOCATION";

    private AdView adView;

    GoogleMap map;
    ClusterManager<BusStopClusterItem> clusterManager;
    /**
     * This is the margin in pixels kept between fitted bounds and the map edge, read from the
     * padding_map dimension.
     */
    int padding;

    private Location location;
    private ArrayList<BusStop> busStops;

    /**
     * The stop list travels as a parcelable array list. The location may be null, in which case
     * the camera fits the stops alone.
     */
    public static Intent newIntent(Context context,
                                   Location location, ArrayList<BusStop> busStops) {
        Intent intent = new Intent(context, BusesMapActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_BUS_STOPS, busStops);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This screen extends ActionBarActivity directly rather than BaseActivity, and it hides
        // the bar.
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        setContentView(R.layout.activity_map);

        // The map comes from the SupportMapFragment declared in activity_map, and every listener
        // below is registered on this instance.
        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map))
                .getMap();

        map.setBuildingsEnabled(false);
        map.setTrafficEnabled(false);
        // The my-location layer also supplies getMyLocation, which the info window click uses as
        // the route's starting point.
        map.setMyLocationEnabled(true);

        padding = getResources().getDimensionPixelSize(R.dimen.padding_map);

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            private View infoView;

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and asks getInfoContents for the
                // inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                MarkerInfoViewHolder holder;
                // Only one view is inflated per adapter and reused for every marker, with its
                // holder stored in the view's tag so the child lookups happen once.
                if (infoView == null) {
                    infoView = LayoutInflater.from(BusesMapActivity.this)
                            .inflate(R.layout.item_map_info, null);

                    holder = new MarkerInfoViewHolder(BusesMapActivity.this, infoView);
                    infoView.setTag(holder);
                } else {
                    holder = (MarkerInfoViewHolder) infoView.getTag();
                }

                holder.titleView.setText(marker.getTitle());
                holder.snippetView.setText(marker.getSnippet());
                return infoView;
            }

        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                LatLng latLng = marker.getPosition();
                Location myLocation = map.getMyLocation();
                // Without a current fix or a marker position no route can be built, so the user is
                // told and nothing is launched.
                if (myLocation == null || latLng == null) {
                    ToastUtils.showToast(BusesMapActivity.this,
                            R.string.no_location_available);
                    return;
                }

                // The google_maps_uri format takes four numbers in this order: start latitude and
                // longitude, then destination latitude and longitude.
                String uri = getString(R.string.google_maps_uri,
                        myLocation.getLatitude(), myLocation.getLongitude(),
                        latLng.latitude, latLng.longitude);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Checking for a handler first avoids an ActivityNotFoundException when no
                // installed app can open the route URI.
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(BusesMapActivity.this,
                            getString(R.string.no_google_maps_installed));
                }
            }
        });

        clusterManager = new ClusterManager<BusStopClusterItem>(this, map);
        // The custom renderer is set before any items are added, so every marker is drawn through
        // it.
        clusterManager.setRenderer(new BusStopClusterRenderer(this, map, clusterManager));
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<BusStopClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<BusStopClusterItem> cluster) {
                // The camera fits the cluster's members: for three stops, it moves to the smallest
                // box holding all three, animated over 2000 ms with padding kept at each edge.
                // Returning true consumes the click, so no default marker handling follows.
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (BusStopClusterItem clusterItem : cluster.getItems()) {
                    builder.include(clusterItem.getPosition());
                }
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding), 2000, null);
                return true;
            }
        });
        // Routing marker clicks to the cluster manager is what lets the cluster click listener
        // above fire.
        map.setOnMarkerClickListener(clusterManager);


        Intent intent = getIntent();
        // Either extra may be missing from the intent, in which case it reads back as null.
        busStops = intent.getParcelableArrayListExtra(EXTRA_BUS_STOPS);
        location = intent.getParcelableExtra(EXTRA_LOCATION);

        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        LatLng position = null;
        if (location != null) {
            Log.d(TAG, "Using given location.");
            position = LocationUtils.toLatLng(location);
        }
        if (busStops != null && !busStops.isEmpty()) {
            // With no location, the first stop seeds the position. The loop includes that stop
            // again, which leaves the bounds unchanged.
            if (position == null) {
                Log.d(TAG, "Using first location location.");
                position = LocationUtils.toLatLng(busStops.get(0).getStopLocation());
            }
            for (BusStop busStop : busStops) {
                boundsBuilder.include(LocationUtils.toLatLng(busStop.getStopLocation()));
                clusterManager.addItem(BusStopClusterItem.create(busStop));
            }
            // cluster() groups the added items and draws the resulting markers on the map.
            clusterManager.cluster();
        }
        if (position != null) {
            boundsBuilder.include(position);
        }
        // With no location and no stops there is nothing to fit, so the camera stays where it is.
        final boolean hasBounds = position != null;

        // On the first camera change, hand camera events to the cluster manager and fit all points
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                map.setOnCameraChangeListener(clusterManager);
                // LatLngBounds.Builder.build throws if no point was included, so the fit is
                // skipped when neither a location nor any stop was given.
                if (hasBounds) {
                    // Waiting for the first camera change means the map view has already been laid
                    // out, which a bounds update with padding needs. A location plus two stops,
                    // for example, are fitted into one box over 2500 ms.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding), 2500, null);
                }
            }
        });

        // adView must be set before loadAdRequest and the lifecycle methods below, all of which
        // use it.
        adView = (AdView) findViewById(R.id.adView);
        loadAdRequest();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(getApplicationContext());
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    /**
     * Each call builds a new request, with the emulator marked as a test device so it gets test
     * ads.
     */
    public void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);
    }

}
