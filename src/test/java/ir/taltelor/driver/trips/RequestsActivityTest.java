/*
 * Tests the requests list in the elretor package. It lists the logged-in driver's requests with
 * addresses, service and payment. A tap starts that package's StartTripActivity, passing the
 * request id under the "reqId" key. A driver with no requests gets an empty-list toast instead of
 * rows.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elretor.activity.RequestsActivity;
import elretor.activity.StartTripActivity;
import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;

public class RequestsActivityTest extends TripTestCase {

    /**
     * Each call builds and sets up a new list screen, so each test reads the server state as it is
     * at that moment.
     */
    private RequestsActivity open() {
        return Robolectric.buildActivity(RequestsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestsActivity.class)).setup().get();
    }

    @Test
    public void listsTheDriversRequestsAndATapOpensTheTrip() throws Exception {
        loginAs("1");
        RecyclerView list = open().findViewById(R.id.recy);

        View row = row(list, 1);
        // Driver 1 has two requests in the fixtures. Row 1 is trip 7.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sultanahmet Square, Fatih", ((TextView) row.findViewById(R.id.txt_address1)).getText().toString());
        assertEquals("Taksim Square, Beyoglu", ((TextView) row.findViewById(R.id.txt_address2)).getText().toString());
        assertEquals("SERVICE : MOTOR + BACK", ((TextView) row.findViewById(R.id.txt_service)).getText().toString());
        assertEquals("PEYMENT : CREDIT", ((TextView) row.findViewById(R.id.txt_peyment)).getText().toString());

        row.findViewById(R.id.lin_adapter_request).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartTripActivity.class.getName(), next.getComponent().getClassName());
        // The id travels under "reqId", unlike the "req_id" key used by the screens in the other
        // package.
        assertEquals("7", next.getStringExtra("reqId"));
    }

    @Test
    public void aDriverWithoutRequestsGetsTheEmptyListToast() throws Exception {
        // Driver 3 has no requests in the fixtures, so the list stays empty and only the toast is
        // checked.
        loginAs("3");
        open();
        waitUntil(() -> "EMPTY LIST".equals(ShadowToast.getTextOfLatestToast()));
    }
}
