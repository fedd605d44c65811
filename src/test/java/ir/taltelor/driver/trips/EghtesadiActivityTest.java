/*
 * Tests accepting an open economy request from its list. Accepting on the server assigns the trip
 * to the driver and starts the trip screen with the request's data. A second acceptance of the
 * same request is refused, and the server's message comes back as a toast.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;
import ir.taltelor.driver.eghtesadi.EghtesadiActivity;
import ir.taltelor.driver.trip_online.StartTripActivity;

public class EghtesadiActivityTest extends TripTestCase {

    /**
     * Assumes the row tap shows a MaterialDialog and that it is the latest dialog; its positive
     * button sends the acceptance.
     */
    private static void accept(RecyclerView list, int position) throws Exception {
        row(list, position).findViewById(R.id.lin_adapter_trip).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void acceptingARequestOpensItsTripOrToastsTheServersMessage() throws Exception {
        loginAs("1");
        // five newer open economy requests, so trip 10 comes on the second page
        for (int id = 31; id <= 35; id++)
            server.state.trips.put("" + id, new JSONObject(server.state.trip("10").toString()).put("id", "" + id));
        EghtesadiActivity screen = Robolectric.buildActivity(EghtesadiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EghtesadiActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recy);

        assertEquals("Bebek, Besiktas", ((TextView) row(list, 5).findViewById(R.id.txt_second_address)).getText().toString());
        assertEquals(6, list.getAdapter().getItemCount());
        // Acceptance runs in the background, so the test waits for the started activity instead of
        // reading it at once.
        accept(list, 5);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartTripActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("10", trip.getStringExtra("req_id"));
        assertEquals("41.0438", trip.getStringExtra("firstlat"));
        // The server now records driver 1 and status 10 on trip 10. That change is why the second
        // acceptance below fails.
        assertEquals("1", server.state.trip("10").getString("driver"));
        assertEquals("10", server.state.trip("10").getString("status"));

        // The same row again: the server refuses it, and the screen shows the server's text
        // verbatim as a toast.
        accept(list, 5);
        waitUntil(() -> "this request is no longer available".equals(ShadowToast.getTextOfLatestToast()));
    }
}
