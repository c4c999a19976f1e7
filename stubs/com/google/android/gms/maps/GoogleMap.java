// Stand-in for Google Maps' GoogleMap. No tiles are drawn: markers are plain views placed by the
// Projection, a tap on one goes to the OnMarkerClickListener and, unless that consumes it, opens
// the InfoWindowAdapter's window, which can be tapped in turn. The camera moves at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final MapView view;
    private final Context context;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private FrameLayout infoWindow;

    private final View.OnClickListener markerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Marker marker = (Marker) v.getTag();
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // The real map's default also moves the camera to the marker; here only the info
                // window opens.
                showInfoWindow(marker);
            }
        }
    };

    GoogleMap(Context context) {
        this.context = context;
        this.view = new MapView(context);
    }

    /**
     * Ignored here, as is setTrafficEnabled below, since no base map is drawn; the real map
     * switches those layers.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only a flag that getMyLocation reads; the real map also draws the device's position and
        // a my-location button.
        myLocationEnabled = enabled;
    }

    /**
     * The device's last GPS fix, else its last network fix, while the my-location layer is on.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(context, options);
        marker.view.setOnClickListener(markerClick);
        view.addView(marker.view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * Moves the camera at once, tells the OnCameraChangeListener, then the callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The camera jumps, and onFinish runs before returning, whatever durationMs is; the real
        // map animates over that time and calls back when the animation ends or is cancelled.
        camera = update.apply(view.getWidth(), view.getHeight());
        view.requestLayout();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void showInfoWindow(final Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow != null) {
            infoWindow.removeAllViews();
            view.removeView(infoWindow);
        }
        // With no adapter, or both calls giving null, nothing opens; the real map falls back to a
        // default window with the title and snippet.
        if (window == null) {
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow = new FrameLayout(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setPadding(8, 8, 8, 8);
        infoWindow.setTag(marker);
        // The adapter's view goes in live, so its own children can take touches; the real map
        // shows an image of it.
        infoWindow.addView(window);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(infoWindow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Places each marker's view on its position, an info window above its marker, and tells the
     * OnCameraChangeListener once, after the first layout.
     */
    final class MapView extends FrameLayout {
        private boolean laidOut;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE0));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Projection projection = getProjection();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Point point = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
                int lift = child == infoWindow ? child.getHeight() + 48 : child.getHeight();
                child.setTranslationX(point.x - child.getWidth() / 2f);
                child.setTranslationY(point.y - lift);
            }
            if (!laidOut) {
                laidOut = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraChangeListener != null) {
                            cameraChangeListener.onCameraChange(camera);
                        }
                    }
                });
            }
        }
    }
}
