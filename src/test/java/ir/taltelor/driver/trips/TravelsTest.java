/*
 * Checks under Robolectric that, once the driver is logged in as "1" and the RequestHistory screen
 * has been opened, the TravelsHistoryActivity and TravelRequestHistoryActivity lists show the
 * expected trips. Each activity is built from an explicit Intent and run through setup(), which
 * takes it through create, start and resume so its views exist before they are read. Rows are then
 * taken from each R.id.recy list, and their text fields are compared with fixed values.
 */
package ir.taltelor.driver.trips;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.taltelor.driver.R;
import ir.taltelor.driver.TripTestCase;
import ir.taltelor.driver.travels.TravelRequestHistoryActivity;
import ir.taltelor.driver.travels.TravelsHistoryActivity;
import ir.taltelor.driver.trip.RequestHistory;

public class TravelsTest extends TripTestCase {

    @Test
    public void theTravelListsShowTheTripsTheHistoryStored() throws Exception {
        loginAs("1");
        RequestHistory history = Robolectric.buildActivity(RequestHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestHistory.class)).setup().get();
        row(history.findViewById(R.id.recy), 3);

        TravelsHistoryActivity travels = Robolectric.buildActivity(TravelsHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelsHistoryActivity.class)).setup().get();
        RecyclerView list = travels.findViewById(R.id.recy);
        View first = row(list, 0);
        // The travels list must hold exactly four entries, and row 0 must be trip 8, so this list
        // shows that trip first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("8", text(first, R.id.txt_tripid));
        assertEquals("Galata Tower, Beyoglu", text(first, R.id.txt_beggining));
        assertEquals("Kadikoy Square, Kadikoy", text(first, R.id.txt_destination));
        assertEquals("2024-05-02 10:40", text(first, R.id.txt_date));
        // Prices are compared as the whole display string, including the currency word and the
        // trailing space, so any change to the price format fails here.
        assertEquals("25 تومان ", text(first, R.id.txt_price));

        TravelRequestHistoryActivity requests = Robolectric.buildActivity(TravelRequestHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelRequestHistoryActivity.class)).setup().get();
        View second = row(requests.findViewById(R.id.recy), 1);
        assertEquals("7", text(second, R.id.txt_tripid));
        assertEquals("Besiktas Pier, Besiktas", text(second, R.id.txt_destination));
        assertEquals("60 تومان ", text(second, R.id.txt_price));
    }
}
