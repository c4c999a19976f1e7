// Stand-in for the Google Maps clustering utilities' ClusterItem.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
