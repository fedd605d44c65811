/*
 * Tests the elretor StartTripActivity, reached from RequestsActivity. open taps a request row,
 * follows the started trip screen, hands it a recording fake map and a GPS fix, and waits for the
 * address bar to leave its placeholder. The tests step the trip through its labels, check
 * cancellation by passenger and by driver, run a screen that has no map yet, check failed
 * requests, and check what a destroyed screen stops doing. build starts the screen directly for
 * trip 7 and gives the test its controller, so the test can destroy it.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elretor.activity.RequestsActivity;
import elretor.activity.StartTripActivity;
import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;

public class StartTripActivityTest extends TripTestCase {

    /**
     * Each entry is a method name with its argument array, recorded by the fake map and read
     * through the shared last helper.
     */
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
        // "Address" is the bar's text before the trip loads. Any other text means the screen has
        // the trip's data.
        waitUntil(() -> !"Address".equals(text(trip.getWindow().getDecorView(), R.id.txtAddressBar)));
        return trip;
    }

    /** The screen of trip 7 as the requests list starts it, with no map handed over. */
    private static ActivityController<StartTripActivity> build() {
        // No fake map is handed over and no fix is simulated, so these screens run only on what
        // the poll returns.
        return Robolectric.buildActivity(StartTripActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StartTripActivity.class).putExtra("reqId", "7")).setup();
    }

    /** Whether a "please wait" dialog (the one without a title) is showing. */
    private static boolean waiting() {
        // The wait dialog is told apart as a shown dialog that is neither an AlertDialog nor a
        // titled dialog with txt_title.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && !(d instanceof AlertDialog) && d.findViewById(R.id.txt_title) == null) return true;
        return false;
    }

    /**
     * Unlike the older screen, a step here sends on a single press with no question dialog. The
     * test then waits for the new label.
     */
    private static void step(Activity trip, String label, String address) throws Exception {
        trip.findViewById(R.id.linSubmit).performClick();
        waitUntil(() -> label.equals(text(trip.getWindow().getDecorView(), R.id.txtSubmit)));
        assertEquals(address, text(trip.getWindow().getDecorView(), R.id.txtAddressBar));
    }

    @Test
    public void theTripMovesThroughItsStepsWithItsRouteAndCall() throws Exception {
        loginAs("1");
        // Row 1 is trip 7, whose price of 60 appears as "COST :  60 $ ".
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
        // The driver's cancel button is hidden once the trip has reached its destination.
        assertEquals(View.GONE, trip.findViewById(R.id.imgCancell).getVisibility());
        // This press first moves the address bar to the next address. Only after that does the
        // step below bring the Back Trip label.
        trip.findViewById(R.id.linSubmit).performClick();
        waitUntil(() -> "Besiktas Pier, Besiktas".equals(text(screen, R.id.txtAddressBar)));
        step(trip, "Back Trip", "Sultanahmet Square, Fatih");
        trip.findViewById(R.id.linSubmit).performClick();
        dialog("Finished Trip").findViewById(R.id.lin_submit).performClick();
        // Finishing is checked right after confirming, with no wait, and the server shows status
        // 20.
        assertTrue(trip.isFinishing());
        assertEquals("20", server.state.trip("7").getString("status"));
    }

    @Test
    public void aCancelledTripShowsWhoCancelledAndCloses() throws Exception {
        loginAs("1");
        StartTripActivity byPassenger = open(1);
        // The cancel mark is set on the server before the press, so the step's request reports the
        // passenger's cancel instead of moving on.
        server.state.trip("7").put("cancel", "USER");
        byPassenger.findViewById(R.id.linSubmit).performClick();
        assertEquals("sorry passenger cancell trip", text(dialog("Cancell Trip").getWindow().getDecorView(), R.id.txt_dess));
        dialog("Cancell Trip").findViewById(R.id.lin_submit).performClick();
        assertTrue(byPassenger.isFinishing());

        StartTripActivity byDriver = open(0);
        // Row 0 is trip 8. The driver's cancel is stored as DRIVER, and the dialog explains that
        // the trip was cancelled.
        byDriver.findViewById(R.id.imgCancell).performClick();
        assertEquals("Trip was Cancelled", text(dialog("Cancell Trip").getWindow().getDecorView(), R.id.txt_dess));
        assertEquals("DRIVER", server.state.trip("8").getString("cancel"));
        dialog("Cancell Trip").findViewById(R.id.lin_submit).performClick();
        assertTrue(byDriver.isFinishing());
    }

    @Test
    public void beforeItsMapIsReadyTheScreenStillShowsTheTrip() throws Exception {
        loginAs("1");
        Field map = StartTripActivity.class.getDeclaredField("googleMap");
        map.setAccessible(true);
        // Field.set with a null target works here only because googleMap is static. Clearing it
        // removes any map left by a screen from an earlier test.
        map.set(null, null); // no trip screen has had its map yet
        ActivityController<StartTripActivity> c = build();
        View screen = c.get().getWindow().getDecorView();
        waitUntil(() -> "Sultanahmet Square, Fatih".equals(text(screen, R.id.txtAddressBar)));
        assertEquals("COST :  60 $ ", text(screen, R.id.txtPrice));
        // With no map, the GPS and traffic buttons are pressed only to show that they do not
        // throw.
        c.get().findViewById(R.id.img_gps).performClick();
        c.get().findViewById(R.id.img_teraffik).performClick();
        c.pause().stop().destroy();
    }

    @Test
    public void failedRequestsCloseTheWaitAndSaySo() throws Exception {
        loginAs("1");
        // With the server stopped, every request fails: the first poll, the submit step and the
        // cancel.
        server.stop();
        ActivityController<StartTripActivity> c = build(); // its first poll fails
        // A value of 0 means no press, so the first round checks the failure of the initial poll.
        for (int view : new int[]{0, R.id.linSubmit, R.id.imgCancell}) {
            // Resetting toasts stops a toast from the previous round from satisfying this round's
            // wait, which also requires the wait dialog to be gone.
            ShadowToast.reset();
            if (view != 0) c.get().findViewById(view).performClick();
            waitUntil(() -> "Check your internet network".equals(ShadowToast.getTextOfLatestToast()) && !waiting());
        }
        c.pause().stop().destroy();
    }

    @Test
    public void aClosedTripScreenStopsItsPollAndItsGpsUpdates() throws Exception {
        loginAs("1");
        ActivityController<StartTripActivity> c = build();
        c.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        // The sleep lasts past the first poll's 500 ms delay. Idling then runs anything still
        // posted, and no new dialog means the poll never ran.
        Thread.sleep(1000); // past the first poll's 500 ms
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
        // Destroying the screen also leaves no GPS listener registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
