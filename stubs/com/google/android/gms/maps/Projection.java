// Stand-in for Google Maps' Projection: Web Mercator at the camera's zoom, 256 pixels a tile at
// zoom 0, with the camera's target at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
        double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** 0 at longitude -180, 1 at 180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0 at the northern edge of the Mercator square, 1 at the southern. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
