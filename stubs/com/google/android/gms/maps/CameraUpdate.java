// Stand-in for Google Maps' CameraUpdate: a move that fits bounds into the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MAX_ZOOM = 21f;

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Centres the bounds and takes the highest zoom at which they fit the view less the padding on
     * each side.
     */
    CameraPosition apply(int width, int height) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        LatLng target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double spanX = Projection.worldX(ne.longitude) - Projection.worldX(sw.longitude);
        double spanY = Projection.worldY(sw.latitude) - Projection.worldY(ne.latitude);
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, width - 2 * padding) / (256 * spanX)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, height - 2 * padding) / (256 * spanY)));
        }
        return new CameraPosition(target, (float) Math.max(0, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
