/*
 * Tests the request-history screen's paging, local storage and per-row maps. Each page the server
 * returns is written to the local DataSource with its destinations, stored by trip id, and rows
 * show the stored stops and a map image. A page whose answer cannot be read raises a toast and
 * leaves the rows and the stored trips as they were. Paging resumes once the data is restored.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;
import ir.taltelor.driver.database.DataSource;
import ir.taltelor.driver.trip.RequestHistory;

public class RequestHistoryTest extends TripTestCase {

    @Test
    public void pagesAreStoredWithTheirDestinationsAndShownWithTheirMaps() throws Exception {
        loginAs("1");
        // Two older trips copied from fixtures; trip 22 is the oldest, so it falls on the second
        // page.
        server.state.trips.put("21", new JSONObject(server.state.trip("11").toString()).put("id", "21").put("date", "2024-03-01 10:00"));
        server.state.trips.put("22", new JSONObject(server.state.trip("8").toString()).put("id", "22").put("date", "2024-02-01 10:00"));
        // a stop the server cannot read: its answer for the second page has no trips
        JSONArray stops = server.state.trip("22").getJSONArray("dests");
        server.state.trip("22").put("dests", new JSONArray().put("broken"));
        RequestHistory screen = Robolectric.buildActivity(RequestHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestHistory.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy);

        // Row 1 has two stops, so both address lines are visible. This row is used again for the
        // recycling check.
        View two = row(list, 1);
        assertEquals("Sultanahmet Square, Fatih", ((TextView) two.findViewById(R.id.txt_address)).getText().toString());
        assertEquals("Besiktas Pier, Besiktas", ((TextView) two.findViewById(R.id.txt_address2)).getText().toString());
        assertEquals(View.VISIBLE, two.findViewById(R.id.lin_address2).getVisibility());

        // the broken page is told and paging goes on
        row(list, 4);
        waitUntil(() -> "شبکه با اشکال روبرو است . کمی بعد امتحان کنید".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getAdapter().getItemCount());
        server.state.trip("22").put("dests", stops);
        // Going back to row 0 and down to row 5 makes the list ask for the second page again, now
        // that trip 22 can be read.
        row(list, 0);

        // trip 22 comes with the second page; its destination is stored under its id and shown
        View later = row(list, 5);
        assertEquals("Galata Tower, Beyoglu", ((TextView) later.findViewById(R.id.txt_address)).getText().toString());
        assertEquals("Kadikoy Square, Kadikoy", ((TextView) later.findViewById(R.id.txt_address1)).getText().toString());
        assertEquals(View.VISIBLE, later.findViewById(R.id.lin_address1).getVisibility());
        // a recycled row shows its own trip's stops only: row 1's two, then row 5's one
        RecyclerView.ViewHolder holder = list.getChildViewHolder(later);
        // Binding first to row 1 (two stops) and then to row 5 (one stop) shows that a second stop
        // shown earlier is hidden again.
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 5);
        assertEquals(View.GONE, later.findViewById(R.id.lin_address2).getVisibility());
        DataSource db = new DataSource(RuntimeEnvironment.getApplication());
        // All six trips are stored locally, and trip 22's single destination is stored under its
        // id.
        assertEquals(6, db.getTripList().size());
        assertEquals("Kadikoy Square, Kadikoy", db.getDestinitionList("22").get(0).getAddress());

        ImageView map = later.findViewById(R.id.img_map);
        // The map image loads asynchronously. A 400-pixel-wide bitmap shows that it has arrived.
        waitUntil(() -> map.getDrawable() instanceof BitmapDrawable);
        assertEquals(400, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
        assertTrue(list.getAdapter().getItemCount() == 6);
        // bound to a trip without stops (row 2), the row shows no map of the last trip
        list.getAdapter().bindViewHolder(holder, 2);
        assertEquals(R.drawable.no_picture, shadowOf(map.getDrawable()).getCreatedFromResId());

        // a first page the server cannot answer keeps the stored trips and is told
        server.state.trip("9").put("dests", new JSONArray().put("broken"));
        Robolectric.buildActivity(RequestHistory.class, new Intent(RuntimeEnvironment.getApplication(), RequestHistory.class)).setup();
        // A failed first page gives a different toast from a failed later page, and the six stored
        // trips remain.
        waitUntil(() -> "sorry , try againe ...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, db.getTripList().size());
    }
}
