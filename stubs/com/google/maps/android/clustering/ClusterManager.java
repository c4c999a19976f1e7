// Stand-in for the Google Maps clustering utilities' ClusterManager. cluster() groups each item
// with the first group whose first item lies within CLUSTER_DISTANCE_PX of it at the camera's
// zoom, and hands the groups to the renderer; camera changes cluster again.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    static final int CLUSTER_DISTANCE_PX = 60;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void cluster() {
        Projection projection = map.getProjection();
        List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
        for (T item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            Cluster<T> near = null;
            for (Cluster<T> cluster : clusters) {
                Point first = projection.toScreenLocation(cluster.items.get(0).getPosition());
                if (Math.hypot(point.x - first.x, point.y - first.y) <= CLUSTER_DISTANCE_PX) {
                    near = cluster;
                    break;
                }
            }
            if (near == null) {
                near = new Cluster<T>();
                clusters.add(near);
            }
            near.items.add(item);
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        cluster();
    }

    /**
     * A cluster marker's tap goes to the OnClusterClickListener; any other marker's is left to
     * the map.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}
