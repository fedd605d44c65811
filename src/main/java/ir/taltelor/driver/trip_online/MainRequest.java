/*
 * Reads the offer only from the launching intent's string extras, fills nine text views once in
 * onCreate and then waits for a tap. Accepting builds a TripOnlineList from the same extras,
 * clears requests_online before inserting it, starts StartTripActivity and finishes. Rejecting
 * only finishes, leaving whatever trip was stored before untouched, and nothing is sent to the
 * server from this screen in either case.
 */
package ir.taltelor.driver.trip_online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;

/**
 * A new trip offer pushed by the server (push title "1", extras put by MyFirebaseMessagingService):
 * shows it; ACCEPT keeps it as the online trip (requests_online) and opens StartTripActivity,
 * REJECT closes it.
 */
public class MainRequest extends AppCompatActivity {
    /**
     * Bound by define(); setText on any of these before define() runs would throw a
     * NullPointerException.
     */
    TextView txt_trip_count, txt_price, txt_distance, txt_back,
            txt_address0, txt_address1, txt_address2, txt_address3, txt_address4;
    LinearLayout lin_accept, lin_reject;
    /**
     * The launching intent, kept so accept() can read the same extras after onCreate has returned.
     */
    Intent offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_request);
        // Must follow setContentView, because findViewById searches the layout that call just set.
        define();
        offer = getIntent();

        // A missing address extra comes back null, which TextView shows as empty text.
        txt_address0.setText(offer.getStringExtra("address0"));
        txt_address1.setText(offer.getStringExtra("address1"));
        txt_address2.setText(offer.getStringExtra("address2"));
        txt_address3.setText(offer.getStringExtra("address3"));
        txt_address4.setText(offer.getStringExtra("address4"));
        txt_price.setText(offer.getStringExtra("price") + " $ ");
        txt_distance.setText(offer.getStringExtra("distance"));
        // Only the exact text "1" counts as a return trip; a missing extra or any other value,
        // such as "0" or "true", shows NO.
        txt_back.setText("1".equals(offer.getStringExtra("back")) ? "YES" : "NO");
        txt_trip_count.setText(offer.getStringExtra("trip_count"));

        // The trip is stored only from this listener; leaving the screen any other way stores
        // nothing.
        lin_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        // Reject writes nothing, so an earlier online trip stays in requests_online.
        lin_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void define() {
        txt_trip_count = (TextView) findViewById(R.id.txt_trip_count);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_distance = (TextView) findViewById(R.id.txt_distance);
        txt_back = (TextView) findViewById(R.id.txt_back);
        txt_address0 = (TextView) findViewById(R.id.txt_address0);
        txt_address1 = (TextView) findViewById(R.id.txt_address1);
        txt_address2 = (TextView) findViewById(R.id.txt_address2);
        txt_address3 = (TextView) findViewById(R.id.txt_address3);
        txt_address4 = (TextView) findViewById(R.id.txt_address4);
        lin_accept = (LinearLayout) findViewById(R.id.lin_accept);
        lin_reject = (LinearLayout) findViewById(R.id.lin_reject);
    }

    /**
     * Replaces the stored online trip with this offer (pick-up lat1/lng1/address0, first
     * destination lat2/lng2/address1, destinations address1-4) and opens the trip screen with the
     * extras its other starters give it.
     */
    private void accept() {
        // Every value is copied as the extra's text with no parsing, so a missing coordinate is
        // stored as null rather than failing here.
        TripOnlineList trip = new TripOnlineList();
        trip.setFirst_lat(offer.getStringExtra("lat1"));
        trip.setFirst_lng(offer.getStringExtra("lng1"));
        trip.setAddress(offer.getStringExtra("address0"));
        trip.setSecond_lat(offer.getStringExtra("lat2"));
        trip.setSecond_lng(offer.getStringExtra("lng2"));
        trip.setAddress2(offer.getStringExtra("address1"));
        // The first destination goes in twice, as the second point (address2, second_lat/lng) and
        // as slot 1 (add1, lat1/lng1); for example an offer with lat2 "35.7" ends in both
        // getSecond_lat and getLat1.
        trip.setAdd1(offer.getStringExtra("address1"));
        trip.setAdd2(offer.getStringExtra("address2"));
        trip.setAdd3(offer.getStringExtra("address3"));
        trip.setAdd4(offer.getStringExtra("address4"));
        trip.setLat1(offer.getStringExtra("lat2"));
        trip.setLng1(offer.getStringExtra("lng2"));
        trip.setBack(offer.getStringExtra("back"));
        trip.setCount(offer.getStringExtra("trip_count"));
        DataSource dataSource = new DataSource(getApplicationContext());
        // Delete before insert, in this order, so the new trip is written after the clear and not
        // removed by it.
        dataSource.deleteOnlineTripsTable();
        dataSource.InsertOnlineTrips(trip);

        // The trip screen gets only the pick-up, the first destination, price, back and req_id;
        // req_id is passed on here but is not put into the stored trip record.
        Intent intent = new Intent(this, StartTripActivity.class);
        intent.putExtra("first_address", offer.getStringExtra("address0"));
        intent.putExtra("second_address", offer.getStringExtra("address1"));
        intent.putExtra("price", offer.getStringExtra("price"));
        intent.putExtra("back", offer.getStringExtra("back"));
        intent.putExtra("firstlat", offer.getStringExtra("lat1"));
        intent.putExtra("firstlng", offer.getStringExtra("lng1"));
        intent.putExtra("req_id", offer.getStringExtra("req_id"));
        startActivity(intent);
        // Finishing after startActivity drops the offer from the back stack, so Back from the trip
        // screen does not return to ACCEPT and REJECT.
        finish();
    }
}
