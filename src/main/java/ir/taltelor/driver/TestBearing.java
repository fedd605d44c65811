package ir.taltelor.driver;

import android.location.Location;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that appends one line with the device bearing every second.
 */
public class TestBearing extends AppCompatActivity {
String bearingStr="";
int count=0;
Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bearing);
        G.currentActivity=this;

        timer = new Timer();
        TimerTask bearingTask = new TimerTask () {
            @Override
            public void run () {
                // Runs on the Timer's thread, so the tick is handed to the main thread, which owns
                // the views and can take the location request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gps();
                    }
                });
            }
        };
// run the task after one second and then every second
        timer.scheduleAtFixedRate (bearingTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // the timer thread would go on asking for fixes after the screen is gone
        timer.cancel();
        super.onDestroy();
    }
    public void gps() {
        // count numbers each line and doubles as the new view's id.
        count=count+1;
        bearingStr="";
        bearingStr+=" "+count+" = ";
        // The row keeps its own number and text: a later tick may reset the fields before this
        // fix arrives.
        final String rowStr=bearingStr;
        final int rowId=count;
        final TextView valueTV=new TextView(this);
        final LinearLayout theRoot = findViewById(R.id.lin_bearing);
        // oneFix asks for a single location update. Each tick starts its own request, so one row
        // is added per delivered fix.
        SmartLocation.with(G.currentActivity).location()
                .oneFix()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        // getBearing returns 0.0 when the location carries no bearing.
                        valueTV.setText(rowStr + "Bearing =  " + location.getBearing());
                        valueTV.setId(rowId);
                        ActionBar.LayoutParams params=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
                        valueTV.setLayoutParams(params);

                        theRoot.addView(valueTV);
                    }
                });

    }

}
