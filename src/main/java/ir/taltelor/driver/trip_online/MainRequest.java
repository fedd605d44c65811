package ir.taltelor.driver.trip_online;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;
import ir.taltelor.driver.firebase.NotificationUtils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A new trip offer pushed by the server (push title "1"): shows it; ACCEPT stores it as the online
 * trip and opens StartTripActivity with its req_id, REJECT (or back) drops it.
 */
public class MainRequest extends AppCompatActivity {
    TextView txt_trip_count, txt_price, txt_distance, txt_back,
            txt_address0, txt_address1, txt_address2, txt_address3, txt_address4;
    LinearLayout lin_accept, lin_reject;
    // The push payload's fields, under the extra names MyFirebaseMessagingService gives them. A key
    // missing from the payload arrives as null.
    String trip_count, lat1, lng1, lat2, lng2, address0, address1, address2, address3, address4,
            price, back, distance, req_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G.currentActivity is left to the screen below, which goes on starting activities and
        // dialogs through it after this short-lived screen closes.
        setContentView(R.layout.activity_main_request);
        define();

        Intent intent = getIntent();
        trip_count = intent.getStringExtra("trip_count");
        lat1 = intent.getStringExtra("lat1");
        lng1 = intent.getStringExtra("lng1");
        lat2 = intent.getStringExtra("lat2");
        lng2 = intent.getStringExtra("lng2");
        address0 = intent.getStringExtra("address0");
        address1 = intent.getStringExtra("address1");
        address2 = intent.getStringExtra("address2");
        address3 = intent.getStringExtra("address3");
        address4 = intent.getStringExtra("address4");
        price = intent.getStringExtra("price");
        back = intent.getStringExtra("back");
        distance = intent.getStringExtra("distance");
        req_id = intent.getStringExtra("req_id");
        G.log("MainRequest req_id==>" + req_id);

        show_offer();

        // The offer may arrive while the app is in the background: sound it like a push message.
        new NotificationUtils(getApplicationContext()).playNotificationSound();

        lin_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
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
     * address0 is the pick-up, address1 to address4 the destinations in order; an empty
     * destination is hidden. A price that parses is grouped like the dashboard's credit.
     */
    private void show_offer() {
        txt_address0.setText(text(address0));
        show_destination(txt_address1, "1", address1);
        show_destination(txt_address2, "2", address2);
        show_destination(txt_address3, "3", address3);
        show_destination(txt_address4, "4", address4);

        String priceText = text(price);
        try {
            priceText = NumberFormat.getNumberInstance(Locale.US).format((long) Double.parseDouble(price));
        } catch (Exception e) {
            // not a number (or missing): shown as it came
        }
        txt_price.setText(priceText + " $ ");
        txt_distance.setText(text(distance));
        txt_back.setText("1".equals(back) ? "YES" : "NO");
        txt_trip_count.setText(text(trip_count));
    }

    private void show_destination(TextView view, String number, String address) {
        if (TextUtils.isEmpty(address)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(number + ") " + address);
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Keeps the accepted offer as the one online trip in SQLite (requests_online, replaced each
     * time) and opens the trip screen with req_id and the extras its other starters give it.
     */
    private void accept() {
        TripOnlineList trip = new TripOnlineList();
        trip.setFirst_lat(lat1);
        trip.setFirst_lng(lng1);
        trip.setAddress(address0);
        // The first destination is both the trip's second point and destination 1.
        trip.setSecond_lat(lat2);
        trip.setSecond_lng(lng2);
        trip.setAddress2(address1);
        trip.setAdd1(address1);
        trip.setAdd2(address2);
        trip.setAdd3(address3);
        trip.setAdd4(address4);
        trip.setLat1(lat2);
        trip.setLng1(lng2);
        trip.setBack(back);
        trip.setCount(trip_count);
        try {
            DataSource dataSource = new DataSource(getApplicationContext());
            dataSource.deleteOnlineTripsTable();
            dataSource.InsertOnlineTrips(trip);
        } catch (Exception e) {
            G.log("MainRequest: " + e.toString());
        }

        Intent intent = new Intent(this, StartTripActivity.class);
        intent.putExtra("req_id", req_id);
        intent.putExtra("first_address", address0);
        intent.putExtra("second_address", address1);
        intent.putExtra("price", price);
        intent.putExtra("back", back);
        intent.putExtra("firstlat", lat1);
        intent.putExtra("firstlng", lng1);
        startActivity(intent);
        finish();
    }
}
