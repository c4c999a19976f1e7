/*
 * Checks the map screen opened from the main screen's menu and the conditions for opening it.
 * installPlayServices adds the Play Services package to Robolectric's package manager, and the map
 * item requires it. markers() picks the marker views from among the map view's direct children.
 * The main test counts single pins and cluster badges against the listed stops, then clicks a
 * cluster, a pin and its info window to check the zoom, the marker text and the directions intent.
 * The other test covers a missing package, an empty stop list and a map intent built with no
 * stops.
 */
package uk.co.syvaro.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import uk.co.syvaro.android.bus.activity.BusesActivity;
import uk.co.syvaro.android.bus.activity.BusesMapActivity;

/**
 * Job 7: the map of the listed stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Only the package name is set; LocationSourcesTest also calls this before the application
     * picks its provider again.
     */
    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The marker views on the map, in the order the map holds them. */
    static List<View> markers(ViewGroup mapView) {
        List<View> markers = new ArrayList<View>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            // Only direct children are searched; a child counts when its tag is a Marker, and
            // tagged view groups are skipped.
            if (child.getTag() instanceof Marker && !(child instanceof ViewGroup)) {
                markers.add(child);
            }
        }
        return markers;
    }

    @Test
    public void mapShowsTheStopsAsPinsAndClustersWithInfoWindowsAndDirections() throws Exception {
        installPlayServices();
        BusesActivity main = AppTestSupport.startMain(51.5007, -0.1246);
        int stops = AppTestSupport.adapter(main).getSectionKeys().size();

        Shadows.shadowOf(main).clickMenuItem(R.id.map);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // The activity is built from the intent that the menu click started, so it gets the stops
        // the main screen listed.
        BusesMapActivity activity = Robolectric.buildActivity(BusesMapActivity.class, intent).setup().get();
        AppTestSupport.idle(100);
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap map = fragment.getMap();
        ViewGroup mapView = (ViewGroup) fragment.getView();

        int pins = 0;
        View cluster = null;
        int clustered = 0;
        for (View marker : markers(mapView)) {
            // An ImageView marker is a single stop; any other marker is a cluster whose text is
            // the number of stops it holds, so pins plus clustered must equal the listed stops,
            // with at least five of them in clusters.
            if (marker instanceof ImageView) {
                pins++;
            } else {
                cluster = marker;
                clustered += Integer.parseInt(((TextView) marker).getText().toString());
            }
        }
        assertTrue(pins > 0);
        assertTrue(clustered >= 5);
        assertEquals(stops, pins + clustered);

        float zoom = map.getCameraPosition().zoom;
        // The last cluster found is clicked, and the camera must zoom in.
        cluster.performClick();
        AppTestSupport.idle(100);
        assertTrue(map.getCameraPosition().zoom > zoom);

        // Clicking the first marker view opens an info window whose title and snippet match that
        // marker, and the snippet starts with "Towards".
        View pin = markers(mapView).get(0);
        Marker marker = (Marker) pin.getTag();
        pin.performClick();
        TextView title = (TextView) mapView.findViewById(R.id.title);
        assertEquals(marker.getTitle(), title.getText().toString());
        assertEquals(marker.getSnippet(), ((TextView) mapView.findViewById(R.id.snippet)).getText().toString());
        assertTrue(marker.getTitle().length() > 0 && marker.getSnippet().startsWith("Towards"));

        // The view three parents up from the title is the clickable info window.
        View window = (View) title.getParent().getParent().getParent();
        window.performClick();
        // With no app to handle the directions intent, the click gives the
        // no_google_maps_installed toast instead.
        assertEquals(MainScreenTest.text(R.string.no_google_maps_installed), ShadowToast.getTextOfLatestToast());

        // Registering an activity for http view intents lets the second click start directions:
        // saddr begins with the fix's latitude to two decimals, and the first part of daddr
        // matches the marker's latitude within 1e-5.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        ComponentName directionsApp = new ComponentName("com.example.maps", "com.example.maps.Directions");
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(directionsApp);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(directionsApp, filter);
        window.performClick();
        Uri directions = Shadows.shadowOf(activity).getNextStartedActivity().getData();
        assertTrue(directions.toString(), directions.getQueryParameter("saddr").startsWith("51.50"));
        assertEquals(marker.getPosition().latitude, Double.parseDouble(directions.getQueryParameter("daddr").split(",")[0]), 1e-5);
    }

    @Test
    public void mapItemNeedsPlayServicesAndStops() throws Exception {
        BusesActivity main = AppTestSupport.startMain(51.5007, -0.1246);
        // Without the package, the map item shows an alert, is hidden in the rebuilt menu and
        // starts nothing.
        Shadows.shadowOf(main).clickMenuItem(R.id.map);
        assertEquals(MainScreenTest.text(R.string.need_google_play_service_map),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(MainMenuTest.menu(main).findItem(R.id.map).isVisible());
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());

        // After moving to a fix with no stops and reloading, the item gives the no-stations toast
        // instead of opening the map.
        MainMenuTest.moveTo(48.8566, 2.3522);
        Shadows.shadowOf(main).clickMenuItem(R.id.reload);
        AppTestSupport.waitUntil(() -> AppTestSupport.adapter(main).isEmpty());
        Shadows.shadowOf(main).clickMenuItem(R.id.map);
        assertEquals(MainScreenTest.text(R.string.no_stations_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());

        // An intent from newIntent with both arguments null still builds a map activity, and that
        // map shows no markers.
        BusesMapActivity empty = Robolectric.buildActivity(BusesMapActivity.class,
                BusesMapActivity.newIntent(main, null, null)).setup().get();
        AppTestSupport.idle(100);
        SupportMapFragment fragment = (SupportMapFragment) empty.getSupportFragmentManager().findFragmentById(R.id.map);
        assertTrue(markers((ViewGroup) fragment.getView()).isEmpty());
    }
}
