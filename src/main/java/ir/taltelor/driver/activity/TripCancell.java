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
    LinearLayout lin_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G.currentActivity is left to the screen below, which goes on starting activities and
        // dialogs through it after this short-lived screen closes.
        setContentView(R.layout.activity_trip_cancell);
        lin_submit = (LinearLayout) findViewById(R.id.lin_submit);
        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
