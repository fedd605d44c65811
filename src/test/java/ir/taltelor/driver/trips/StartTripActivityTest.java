package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import elretor.activity.RequestsActivity;
import elretor.activity.StartTripActivity;
import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;

public class StartTripActivityTest extends TripTestCase {

    private final List<Object[]> calls = new ArrayList<>();

    /** Opens the trip in the requests list's row, handing the screen its map as the host would and a GPS fix. */
    private StartTripActivity open(int row) throws Exception {
        RequestsActivity requests = Robolectric.buildActivity(RequestsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestsActivity.class)).setup().get();
        row(requests.findViewById(R.id.recy), row).findViewById(R.id.lin_adapter_request).performClick();
        StartTripActivity trip = follow(StartTripActivity.class);
        trip.onMapReady(map(calls));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0150);
        here.setLongitude(28.9790);
        shadowOf((LocationManager) trip.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil(() -> !"Address".equals(text(trip.getWindow().getDecorView(), R.id.txtAddressBar)));
        return trip;
    }

    private static void step(Activity trip, String label, String address) throws Exception {
        trip.findViewById(R.id.linSubmit).performClick();
        waitUntil(() -> label.equals(text(trip.getWindow().getDecorView(), R.id.txtSubmit)));
        assertEquals(address, text(trip.getWindow().getDecorView(), R.id.txtAddressBar));
    }

    @Test
    public void theTripMovesThroughItsStepsWithItsRouteAndCall() throws Exception {
        loginAs("1");
        StartTripActivity trip = open(1);
        View screen = trip.getWindow().getDecorView();

        assertEquals("ARRIVE TO PASSENGER", text(screen, R.id.txtSubmit));
        assertEquals("Sultanahmet Square, Fatih", text(screen, R.id.txtAddressBar));
        assertEquals("COST :  60 $ ", text(screen, R.id.txtPrice));
        assertEquals("PEYMENT : CREDIT", text(screen, R.id.txtPeymentTrip));
        assertEquals("Elif Demir", text(screen, R.id.txtUserName));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.imgCancell).getVisibility());
        // the route from the driver to the passenger, from Directions
        waitUntil(() -> last(calls, "addPolyline") != null);
        List<LatLng> route = ((PolylineOptions) last(calls, "addPolyline")[0]).getPoints();
        assertEquals(41.0086, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(28.9802, route.get(route.size() - 1).longitude, 1e-5);

        trip.findViewById(R.id.linCall).performClick();
        assertEquals("tel:+905551112233", shadowOf(trip).getNextStartedActivity().getDataString());

        step(trip, "START TRIP", "Taksim Square, Beyoglu");
        step(trip, "ARRIVE TO DESTINITION", "Taksim Square, Beyoglu");
        assertEquals(View.GONE, trip.findViewById(R.id.imgCancell).getVisibility());
        trip.findViewById(R.id.linSubmit).performClick();
        waitUntil(() -> "Besiktas Pier, Besiktas".equals(text(screen, R.id.txtAddressBar)));
        step(trip, "Back Trip", "Sultanahmet Square, Fatih");
        trip.findViewById(R.id.linSubmit).performClick();
        dialog("Finished Trip").findViewById(R.id.lin_submit).performClick();
        assertTrue(trip.isFinishing());
        assertEquals("20", server.state.trip("7").getString("status"));
    }

    @Test
    public void aCancelledTripShowsWhoCancelledAndCloses() throws Exception {
        loginAs("1");
        StartTripActivity byPassenger = open(1);
        server.state.trip("7").put("cancel", "USER");
        byPassenger.findViewById(R.id.linSubmit).performClick();
        assertEquals("sorry passenger cancell trip", text(dialog("Cancell Trip").getWindow().getDecorView(), R.id.txt_dess));
        dialog("Cancell Trip").findViewById(R.id.lin_submit).performClick();
        assertTrue(byPassenger.isFinishing());

        StartTripActivity byDriver = open(0);
        byDriver.findViewById(R.id.imgCancell).performClick();
        assertEquals("Trip was Cancelled", text(dialog("Cancell Trip").getWindow().getDecorView(), R.id.txt_dess));
        assertEquals("DRIVER", server.state.trip("8").getString("cancel"));
        dialog("Cancell Trip").findViewById(R.id.lin_submit).performClick();
        assertTrue(byDriver.isFinishing());
    }
}
