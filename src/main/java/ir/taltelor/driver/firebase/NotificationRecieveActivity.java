/*
 * Shows the activity_recieve layout when opened, records itself as G.currentActivity and shows a
 * toast naming itself.
 */
package ir.taltelor.driver.firebase;

import android.app.Activity;
import android.os.Bundle;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

public class NotificationRecieveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentActivity = this;
        setContentView(R.layout.activity_recieve);
        G.toast("NotificationRecieveActivity");
    }
}
