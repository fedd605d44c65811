/*
 * Shows the cancellation notice until the driver presses lin_submit, which finishes the activity
 * and returns to the screen below it.
 */
package ir.taltelor.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.R;

/**
 * Tells the driver that the trip was cancelled (push "11", or the trip screen's poll); OK closes it.
 */
public class TripCancell extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_cancell);
        LinearLayout lin_submit = (LinearLayout) findViewById(R.id.lin_submit);
        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent or saved here; the screen only informs.
                finish();
            }
        });
    }
}
