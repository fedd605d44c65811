/*
 * Opens the trip information screen. onCreate registers the activity in G.currentActivity,
 * inflates activity_trip_info and runs define. define opens a DataSource and the appPref
 * preferences and looks up the layout's rows and text views. Pressing back on this screen does
 * nothing.
 */
package ir.taltelor.driver.travels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;
import ir.taltelor.driver.trip.TripList;

public class TravelTripInfoActivity extends AppCompatActivity {

    LinearLayout lin_map_destination,lin_map_beginning,lin_map_destination_2 ;
    TextView txt_beginning,txt_destination,txt_name,txt_date,txt_price,txt_distance ;
    TripList item ;
    LinearLayout lin_phone,lin_passeger_name,lin_start ;
    Context context ;
    SharedPreferences pref ;
    DataSource datasource ;

    /**
     * This must run after setContentView, because each findViewById searches the inflated
     * activity_trip_info layout and returns null if it is absent. The ids used here must exist
     * there.
     */
    private void define(){
        context = TravelTripInfoActivity.this ;
        datasource = new DataSource(TravelTripInfoActivity.this);
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);

        lin_phone = (LinearLayout) findViewById(R.id.lin_phone);
        lin_map_beginning = (LinearLayout) findViewById(R.id.lin_map_beginning);
        lin_map_destination = (LinearLayout) findViewById(R.id.lin_map_destination);
        lin_map_destination_2 = (LinearLayout) findViewById(R.id.lin_map_destination_2);
        lin_passeger_name = (LinearLayout) findViewById(R.id.lin_passeger_name);
        lin_start = (LinearLayout) findViewById(R.id.lin_start);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_distance = (TextView) findViewById(R.id.txt_distance);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_beginning = (TextView) findViewById(R.id.txt_beginning);
        txt_destination = (TextView) findViewById(R.id.txt_destination);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so code reading G.currentActivity sees this screen once
        // creation starts.
        G.currentActivity = TravelTripInfoActivity.this;
        setContentView(R.layout.activity_trip_info);
        define() ;
    }
    /**
     * super.onBackPressed is not called, so the back button neither finishes the activity nor
     * returns to the previous screen.
     */
    @Override
    public void onBackPressed() {

    }
}
