/*
 * Tests the accepted-trips list against the test server. It logs in as driver 1, adds two older
 * trips, and reads the status, addresses and price of each row. It then taps rows: cancelled or
 * finished rows only raise a toast, while open rows start the trip screen with the trip's ids and
 * kind as extras. Rows are reached through the shared row helper, so the checks on the last rows
 * also show that the second page arrived and was appended.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;
import ir.taltelor.driver.accept_trip.AcceptTripActivity;
import ir.taltelor.driver.trip_online.StartTripActivity;

public class AcceptTripActivityTest extends TripTestCase {

    @Test
    public void pagesShowEachTripsStatusAndTapsOpenOrRefuse() throws Exception {
        loginAs("1");
        // two older trips of driver 1 on the road (12) and on the way back (13): the list then has two pages
        server.state.trips.put("21", new JSONObject(server.state.trip("7").toString()).put("id", "21").put("status", "12").put("date", "2024-03-01 10:00").put("price", ""));
        server.state.trips.put("22", new JSONObject(server.state.trip("8").toString()).put("id", "22").put("status", "13").put("date", "2024-02-01 10:00"));
        AcceptTripActivity screen = Robolectric.buildActivity(AcceptTripActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AcceptTripActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy);

        View last = row(list, 5);
        // Six rows in all: driver 1's fixture trips plus the two added here.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("بازگشت هنوز انجام نشده است", text(last, R.id.txt_status));
        assertEquals("بسته را به گیرنده تحویل دهید", text(row(list, 4), R.id.txt_status));
        assertEquals("اتمام درخواست", text(row(list, 3), R.id.txt_status));
        View cancelled = row(list, 2);
        assertEquals("لغو شده", text(cancelled, R.id.txt_status));
        View open = row(list, 1);
        assertEquals("بسته را از فرستنده تحویل بگیرید", text(open, R.id.txt_status));
        assertEquals("Sultanahmet Square, Fatih", text(open, R.id.txt_first_address));
        assertEquals("Besiktas Pier, Besiktas", text(open, R.id.txt_second_address));
        assertEquals("60 تومان ", text(open, R.id.txt_price));

        // A cancelled or finished row starts nothing, so the next getNextStartedActivity call
        // still returns the intent from the row-5 tap.
        cancelled.findViewById(R.id.lin_adapter_trip).performClick();
        assertEquals("درخواست  لغو  شده است", ShadowToast.getTextOfLatestToast());
        row(list, 3).findViewById(R.id.lin_adapter_trip).performClick();
        assertEquals("درخواست  انجام شده است", ShadowToast.getTextOfLatestToast());
        row(list, 5).findViewById(R.id.lin_adapter_trip).performClick();
        // Row 5 is trip 22, whose status is 13, so the screen it opens gets req_id 22 and kind
        // "2". Row 1 below is trip 7, which gets kind "0".
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartTripActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("22", back.getStringExtra("req_id"));
        assertEquals("2", back.getStringExtra("kind"));
        row(list, 1).findViewById(R.id.lin_adapter_trip).performClick();
        Intent trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("7", trip.getStringExtra("req_id"));
        assertEquals("7", trip.getStringExtra("trip_online_id"));
        assertEquals("0", trip.getStringExtra("kind"));

        // a recycled row bound to trip 21, which has no price, shows none
        list.getAdapter().bindViewHolder(list.getChildViewHolder(open), 4);
        assertEquals("", text(open, R.id.txt_price));
    }
}
