// Stand-in for the Google Maps clustering utilities' DefaultClusterRenderer: groups of more than
// four items show as one marker titled with their count, other items as markers of their own.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Map<Marker, Cluster<T>> clusterByMarker = new HashMap<Marker, Cluster<T>>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // The count becomes the marker's title here, whereas the real renderer draws it into the
        // marker's icon.
        markerOptions.title(String.valueOf(cluster.getSize()));
    }

    /**
     * Replaces the markers of the last clustering with those of these clusters.
     */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        // Every marker is removed and re-added at once on the caller's thread, whereas the real
        // renderer diffs and animates changes off the main thread.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        clusterByMarker.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                markers.add(marker);
                clusterByMarker.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    markers.add(map.addMarker(options));
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusterByMarker.get(marker);
    }
}
