/*
 * Passes proxies to CameraUpdateFactory.zza and BitmapDescriptorFactory.zza, builds the map
 * screen, then hands its onMapReady a GoogleMap over a proxy IGoogleMapDelegate. The proxy answers
 * getCameraPosition from the camera field and appends each addMarker argument to markers, so the
 * test steers the map by setting camera and reads back what the screen placed. Two taps on
 * img_marker set origin and destination, after which the pin hides and lin_status shows the fare.
 */
package ir.taltelor.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import ir.taltelor.driver.travels.TravelsHistoryActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The fare-estimate map (the home's maps tile, which starts it without extras). Google Maps draws
 * nothing here, so the test hands the screen a map as the host would: a GoogleMap over a fake
 * delegate whose camera sits where the test moves it and which records the markers added.
 */
public class MapFareTest extends AppTestCase {

    /**
     * Read by the proxy at each getCameraPosition call, so changing it between taps moves the
     * point the next tap uses.
     */
    private LatLng camera;
    /**
     * Cleared in mapScreen, so a test that builds two screens counts only the markers of the
     * latest one.
     */
    private final List<MarkerOptions> markers = new ArrayList<>();

    /** Answers every call of a maps interface: camera, markers, nested interfaces, defaults. */
    private Object fake(Class<?> type) {
        // One handler serves every method and matches by name only, so any overload of addMarker
        // or getCameraPosition is caught.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("addMarker"))
                markers.add((MarkerOptions) args[0]);
            // Zoom 15 with no tilt or bearing; only the target comes from the test.
            if (method.getName().equals("getCameraPosition"))
                return new CameraPosition(camera, 15, 0, 0);
            // An interface result gets another proxy, so calls on a returned delegate keep working
            // too.
            Class<?> r = method.getReturnType();
            if (r.isInterface())
                return fake(r);
            // A primitive result gets its default (0 or false) from a one-element array, because
            // returning null there would fail when unboxed; void and object results get null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    private MainActivity mapScreen() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) fake(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza((zze) fake(zze.class));
        // Started with a plain intent and no extras, as the home tile starts it.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, new Intent(G.context, MainActivity.class)).setup().get();
        markers.clear();
        // Called by hand after setup, since no real map ever becomes ready and the screen's views
        // must exist first.
        screen.onMapReady(new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class)));
        return screen;
    }

    /** Taps the pin with the camera at the origin, then at a point dLat degrees north of it. */
    private String fare(MainActivity screen, double dLat) {
        // The origin is fixed and the destination moves only in latitude, so the distance, and
        // with it the fare, depends on dLat alone.
        camera = new LatLng(35.6892, 51.3890);
        screen.findViewById(R.id.img_marker).performClick();
        camera = new LatLng(35.6892 + dLat, 51.3890);
        screen.findViewById(R.id.img_marker).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.img_marker).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_status).getVisibility());
        return ((TextView) screen.findViewById(R.id.txt_status)).getText().toString();
    }

    @Test
    public void twoTapsPlaceOriginAndDestinationAndShowTheFare() {
        MainActivity screen = mapScreen();
        // 0.1 degree of latitude is 11,095 m: 5547 at 0.5 per metre, shown rounded down to hundreds
        assertEquals("۵۵۰۰تومان", fare(screen, 0.1));
        // Exactly two markers, origin then destination, each at the camera target of its tap.
        assertEquals(2, markers.size());
        assertEquals("مبدا", markers.get(0).getTitle());
        assertEquals(35.6892, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("مقصد", markers.get(1).getTitle());
        assertEquals(35.7892, markers.get(1).getPosition().latitude, 1e-9);
    }

    @Test
    public void shortTripsPayTheMinimumAndLongOnesRoundToThousands() {
        // 5.5 km: 2774, under the 5000 minimum
        assertEquals("۵۰۰۰تومان", fare(mapScreen(), 0.05));
        // 33.3 km: 16,643, rounded down to thousands
        assertEquals("۱۶۰۰۰تومان", fare(mapScreen(), 0.3));
    }

    @Test
    public void drawerItemOpensTheAcceptedTrips() {
        MainActivity screen = mapScreen();
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        // Runs the drawer's item listener as a tap on that entry would; the started intent is read
        // from the screen's shadow.
        drawer.getMenu().performIdentifierAction(R.id.drawer_accept_trip, 0);
        assertEquals(TravelsHistoryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
