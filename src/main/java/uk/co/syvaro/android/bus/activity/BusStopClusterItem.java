/*
 * Wraps a bus stop as an item for the map clustering library. Its LatLng is computed once at
 * creation, so getPosition returns the same stored value on every call.
 */
package uk.co.syvaro.android.bus.activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import uk.co.syvaro.android.bus.location.LocationUtils;
import uk.co.syvaro.android.bus.model.BusStop;

class BusStopClusterItem implements ClusterItem {

    private final LatLng position;
    public final BusStop stop;

    private BusStopClusterItem(BusStop stop) {
        this.position = LocationUtils.toLatLng(stop.getStopLocation());
        this.stop = stop;
    }

    public static BusStopClusterItem create(BusStop stop) {
        return new BusStopClusterItem(stop);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

}
