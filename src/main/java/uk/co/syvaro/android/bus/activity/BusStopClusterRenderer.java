/*
 * Draws bus stop markers on a Google map through the clustering library's default renderer. For
 * each single stop the library calls onBeforeClusterItemRendered, which passes the item to
 * configureMarker to get a blue pin titled with the stop name and with its direction as the
 * snippet. Groups of five or more stops are drawn as one cluster marker with the default cluster
 * styling.
 */
package uk.co.syvaro.android.bus.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import uk.co.syvaro.android.bus.model.BusStop;

@SuppressWarnings("unchecked")
class BusStopClusterRenderer extends DefaultClusterRenderer {
    private final IconGenerator clusterIcons;
    private final IconGenerator itemIcons;
    private final TextView label;

    @SuppressWarnings("rawtypes")
    @Override
    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions options) {
        // Every item handed to the cluster manager must be a BusStopClusterItem. Any other ClusterItem
        // fails this cast with ClassCastException.
        configureMarker((BusStopClusterItem) item, options);
    }

    BusStopClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);

        clusterIcons = new IconGenerator(context);
        itemIcons = new IconGenerator(context);

        label = new TextView(context.getApplicationContext());
        label.setGravity(Gravity.CENTER);

        // The centered label becomes the view that clusterIcons draws its icons from.
        clusterIcons.setContentView(label);
    }

    /**
     * Reads the stop from the item's stop field. Every single stop gets the same blue pin
     * drawable; only the title and the snippet differ per stop.
     */
    protected void configureMarker(BusStopClusterItem item, MarkerOptions markerOptions) {
        BusStop busStop = item.stop;

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_blue))
                .title(busStop.getStopName()).snippet(busStop.getDirection());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // A group of four stops stays as four separate pins, while a group of five or more becomes
        // one cluster marker.
        return cluster.getSize() >= 5;
    }
}
