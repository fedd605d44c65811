/*
 * Drives the older trip screen that the accepted-trips list opens. Each trip screen is reached by
 * tapping a list row, given a recording fake map and a simulated GPS fix, then stepped through its
 * stages by pressing submit and confirming each question dialog. The server state is checked after
 * each step. The calls list records the fake map's calls, so routes can be checked by their last
 * point. The screens list keeps every controller so the @After hook can destroy them, which ends
 * their polls. Tests switch the backend.url system property to an unreachable port to make
 * requests fail, then set it back.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;
import ir.taltelor.driver.accept_trip.AcceptTripActivity;
import ir.taltelor.driver.activity.TripCancell;
import ir.taltelor.driver.trip_online.StartTripActivity;

/** The older trip screen, opened from the accepted trips. */
public class OnlineTripTest extends TripTestCase {

    /**
     * The toast text the trip screen shows when a request cannot reach the server.
     */
    private static final String NETWORK_ERROR = "شبکه با اشکال روبرو است . کمی بعد امتحان کنید";

    /**
     * Each entry is a method name followed by that call's argument array, as recorded by the
     * shared map helper. routedTo reads them this way.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Every controller created by start goes here. A test that destroys one itself removes it
     * first, so it is not destroyed twice.
     */
    private final List<ActivityController<StartTripActivity>> screens = new ArrayList<>();

    /** The trip screens opened are destroyed, so that their polls end with the test. */
    @After
    public void destroyScreens() {
        for (ActivityController<StartTripActivity> screen : screens) screen.pause().stop().destroy();
    }

    /** Taps the accepted trip in that row: the trip screen it starts. */
    private static Intent tap(int row) throws Exception {
        // A fresh list screen is built on every tap, so rows reflect the server state at the
        // moment of the tap.
        AcceptTripActivity list = Robolectric.buildActivity(AcceptTripActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AcceptTripActivity.class)).setup().get();
        row(list.findViewById(R.id.recy), row).findViewById(R.id.lin_adapter_trip).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartTripActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the trip screen, kept to be destroyed after the test. */
    private StartTripActivity start(Intent intent) {
        screens.add(Robolectric.buildActivity(StartTripActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** A GPS fix near the trips' start. */
    private static void fix(StartTripActivity trip) {
        // This fix sits near the trips' start. The poll sends it to the server, where it shows up
        // as the driver's latitude 41.015.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0150);
        here.setLongitude(28.9790);
        shadowOf((LocationManager) trip.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Opens the accepted trip in that row, handing the screen its map as the host would and a GPS fix. */
    private StartTripActivity open(int row) throws Exception {
        // The map is handed over before the fix, then the test waits until the passenger's name is
        // filled in, which shows that the trip has loaded.
        StartTripActivity trip = start(tap(row));
        trip.onMapReady(map(calls));
        fix(trip);
        waitUntil(() -> !text(trip.getWindow().getDecorView(), R.id.txt_name).isEmpty());
        return trip;
    }

    /** Presses submit, checks the question asked, confirms it and waits for the button's next label. */
    private static void step(StartTripActivity trip, String question, String next, String address) throws Exception {
        // Each stage asks for confirmation in a dialog titled with the question. Only the dialog's
        // own submit sends the step.
        trip.findViewById(R.id.lin_submit).performClick();
        dialog(question).findViewById(R.id.lin_submit).performClick();
        waitUntil(() -> next.equals(text(trip.getWindow().getDecorView(), R.id.txt_submit)));
        assertEquals(address, text(trip.getWindow().getDecorView(), R.id.txt_address));
    }

    /**
     * Returns true when any recorded polyline ends within 1e-5 degrees of the given point,
     * whatever was drawn before or after it.
     */
    private boolean routedTo(String lat, String lng) {
        for (Object[] c : calls)
            if (c[0].equals("addPolyline")) {
                List<LatLng> p = ((PolylineOptions) ((Object[]) c[1])[0]).getPoints();
                LatLng end = p.get(p.size() - 1);
                if (Math.abs(end.latitude - Double.parseDouble(lat)) < 1e-5 && Math.abs(end.longitude - Double.parseDouble(lng)) < 1e-5) return true;
            }
        return false;
    }

    @Test
    public void aTripWithFourDestinationsAndTheWayBackRunsToItsRating() throws Exception {
        loginAs("1");
        JSONArray dests = new JSONArray();
        // Four stops with latitudes 41.01 to 41.04, longitudes 29.01 to 29.04, and addresses "Stop
        // 1" to "Stop 4".
        for (int i = 1; i <= 4; i++) dests.put(new JSONObject().put("lat", "41.0" + i).put("lng", "29.0" + i).put("address", "Stop " + i));
        // A price of 80 and a discount of 10 give the 70 the poll shows below. The newer date puts
        // trip 23 in row 0.
        server.state.trips.put("23", new JSONObject(server.state.trip("7").toString()).put("id", "23").put("dests", dests)
                .put("price", "80").put("discount", "10").put("date", "2024-06-01 08:00"));
        StartTripActivity trip = open(0);
        View screen = trip.getWindow().getDecorView();
        assertEquals("ARRIVE TO PASSENGER", text(screen, R.id.txt_submit));
        assertEquals("Sultanahmet Square, Fatih", text(screen, R.id.txt_address));
        assertEquals("PEYMENT : CREDIT", text(screen, R.id.txt_info));
        // the next fix draws the route to the passenger
        fix(trip);
        // 41.0086, 28.9802 is where the route to the passenger ends, the same point used after the
        // way back.
        waitUntil(() -> routedTo("41.0086", "28.9802"));
        // Clearing the calls makes the later routedTo checks see only routes drawn after this
        // point.
        calls.clear();
        // the 15 s poll of this trip: the driver's price after the discount
        waitUntil(() -> "COST :  70 $ ".equals(text(screen, R.id.txt_trip_almos_price)));
        assertEquals("41.015", server.state.driver("1").getString("lat"));
        trip.findViewById(R.id.lin_call).performClick();
        assertEquals("tel:+905551112233", shadowOf(trip).getNextStartedActivity().getDataString());

        // a step whose request fails brings the button back and says so; the driver tries again
        System.setProperty("backend.url", "http://127.0.0.1:1");
        trip.findViewById(R.id.lin_submit).performClick();
        dialog("ARRIVE TO PASSENGER").findViewById(R.id.lin_submit).performClick();
        waitUntil(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the submit label is visible again, so the same step can be retried
        // once the property is restored.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_submit).getVisibility());
        System.setProperty("backend.url", server.url());
        step(trip, "ARRIVE TO PASSENGER", "Start Trip", "Stop 1");
        // After the passenger is reached the server holds status 11. By the last stop it holds 13,
        // and after rating it holds 20.
        assertEquals("11", server.state.trip("23").getString("status"));
        step(trip, "START TRIP", "ARRIVE TO DESTINITION", "Stop 1");
        // Starting the trip records startPeyment 0 on the server and draws a route ending at the
        // first stop, 41.01, 29.01.
        assertEquals("0", server.state.trip("23").getString("startPeyment"));
        waitUntil(() -> routedTo("41.01", "29.01"));
        // From the second stop on, labels and questions are the screen's own strings. Each step
        // moves the address bar to the next stop. After the fourth stop it moves back to the first
        // address.
        step(trip, "ARRIVE TO DESTINITION", "به مقصد دوم رسیدم", "Stop 2");
        step(trip, "رسیدن به مقصد دوم", "به مقصد سوم رسیدم", "Stop 3");
        step(trip, "رسیدن به مقصد سوم", "به مقصد چهارم رسیدم", "Stop 4");
        step(trip, "رسیدن به مقصد چهارم", "بازگشت انجام شد", "Sultanahmet Square, Fatih");
        assertEquals("13", server.state.trip("23").getString("status"));
        waitUntil(() -> routedTo("41.0086", "28.9802"));

        trip.findViewById(R.id.lin_submit).performClick();
        dialog("انجام بازگشت سفر").findViewById(R.id.lin_submit).performClick();
        // The rating dialog appears asynchronously once the way back is confirmed, so the wait is
        // on its rating bar existing.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar) != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals("Credit", text(rating.getWindow().getDecorView(), R.id.txt_rate_peyment));
        assertEquals(" 10  $ ", text(rating.getWindow().getDecorView(), R.id.txt_rate_discount));
        View bar = rating.findViewById(R.id.ratingbar);
        // The touch coordinates are computed from the bar's width, so the bar must be laid out
        // first.
        waitUntil(() -> bar.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A down and up at 85% of the bar's width is what produces the EXCELLENT label and the 4.5
        // rating the server receives.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.85f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 0.85f, 5, 0));
        assertEquals("EXCELLENT", text(rating.getWindow().getDecorView(), R.id.txt_rate_name));
        rating.findViewById(R.id.lin_submit).performClick();
        // Submitting the rating closes the dialog and finishes the screen.
        waitUntil(trip::isFinishing);
        assertFalse(rating.isShowing());
        assertEquals("20", server.state.trip("23").getString("status"));
        assertEquals("4.5", server.state.trip("23").getString("passengerRate"));

        // its poll ends with it: the next trip's screen never shows this trip's price over a whole poll period
        View next = open(1).getWindow().getDecorView();
        // The loop runs for 15.5 s, just past the 15 s poll period, and idles the main looper
        // every 100 ms so posted callbacks run. If the finished trip's poll were still running,
        // its 70 price would appear on the new screen.
        for (long end = System.currentTimeMillis() + 15500; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals("COST :  70 $ ", text(next, R.id.txt_trip_almos_price));
        }
    }

    @Test
    public void aTripThatDoesNotLoadSaysSoAndAClosedScreenPollsNoMore() throws Exception {
        loginAs("1");
        Intent trip = tap(0);
        // The number of dialogs shown so far. The next index is the wait dialog of the screen
        // started below.
        int shown = ShadowDialog.getShownDialogs().size();
        System.setProperty("backend.url", "http://127.0.0.1:1");
        // The first request fails, so the screen toasts the network error and closes its wait
        // dialog.
        start(trip);
        waitUntil(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // the screen's first dialog, its wait, is closed
        assertFalse(ShadowDialog.getShownDialogs().get(shown).isShowing());
        System.setProperty("backend.url", server.url());

        // closed as soon as its map is there, the screen never polls: 3 s on, the driver's place is not sent
        StartTripActivity closed = start(tap(1));
        fix(closed);
        closed.onMapReady(map(calls));
        // This screen is index 1 in screens, after the failed screen at index 0. Removing it keeps
        // @After from destroying it again.
        screens.remove(1).pause().stop().destroy();
        // Latitude 0 acts as a marker: any poll sending the 41.015 fix would overwrite it within
        // the 3.5 s below.
        server.state.driver("1").put("lat", "0");
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(100))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", server.state.driver("1").getString("lat"));
    }

    @Test
    public void thePollOpensTripCancellAndTheDriverCanCancel() throws Exception {
        loginAs("1");
        // Row 1 is trip 7. Marking trip 7 cancelled by the user makes that screen's poll start
        // TripCancell, which follow waits for.
        open(1);
        server.state.trip("7").put("cancel", "USER");
        follow(TripCancell.class);

        StartTripActivity trip = open(0);
        trip.findViewById(R.id.img_cancell_trip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_submit).performClick();
        waitUntil(trip::isFinishing);
        // Row 0 is trip 8 here. The driver's own cancel is recorded on the server as DRIVER.
        assertEquals("DRIVER", server.state.trip("8").getString("cancel"));
    }

    @Test
    public void aTripReopenedOnTheRoadOrOnTheWayBackGoesOnFromItsStage() throws Exception {
        loginAs("1");
        // Status 12 and reached 1 reopen trip 7 at the road stage, showing its destination. Status
        // 13 reopens trip 8 at the way back.
        server.state.trip("7").put("status", "12").put("reached", 1);
        server.state.trip("8").put("status", "13").put("reached", 1);
        StartTripActivity onTheRoad = open(1);
        assertEquals("Besiktas Pier, Besiktas", text(onTheRoad.getWindow().getDecorView(), R.id.txt_address));
        onTheRoad.findViewById(R.id.lin_submit).performClick();
        // Deny closes the question without sending the step.
        dialog("ARRIVE TO DESTINITION").findViewById(R.id.lin_deny).performClick();

        StartTripActivity back = open(0);
        assertEquals("Back Trip", text(back.getWindow().getDecorView(), R.id.txt_submit));
        back.findViewById(R.id.lin_submit).performClick();
        dialog("انجام بازگشت سفر").findViewById(R.id.lin_submit).performClick();
        // Confirming the way back on a reopened trip moves it to 20 on the server.
        waitUntil(() -> "20".equals(server.state.trip("8").getString("status")));
    }
}
