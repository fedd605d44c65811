/*
 * Checks that TestBearing keeps asking the GPS provider for one fix at a time, appends one line
 * per fix below a heading, and stops asking once destroyed. Each loop turn waits for a registered
 * listener, feeds a fix with a known bearing and waits for one more child line.
 */
package ir.taltelor.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class TestBearingTest extends AppTestCase {

    @Test
    public void eachSecondOneFixAddsABearingLine() throws Exception {
        ShadowLocationManager gps = shadowOf((LocationManager) G.context.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<TestBearing> controller = Robolectric.buildActivity(TestBearing.class).setup();
        TestBearing screen = controller.get();
        LinearLayout lines = screen.findViewById(R.id.lin_bearing);
        for (int n = 1; n <= 2; n++) {
            // each second the screen asks for one fix; the fix arrives with bearing n * 45
            waitUntil(() -> !gps.getLocationUpdateListeners().isEmpty());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setBearing(n * 45f);
            gps.simulateLocation(fix);
            // Copies n because the lambda below may only capture an effectively final variable.
            final int count = n;
            // child 0 is the heading
            waitUntil(() -> lines.getChildCount() == count + 1);
        }
        // n = 1 gives bearing 45f, printed as "45.0" after the line number.
        assertEquals(" 1 = Bearing =  45.0", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals(" 2 = Bearing =  90.0", ((TextView) lines.getChildAt(2)).getText().toString());
        // once the screen is gone (and a last pending request answered) no more fixes are asked for
        controller.destroy();
        gps.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // The sleep is longer than the one-second cycle, so a request issued after destroy would
        // have registered a listener by now.
        Thread.sleep(1500);
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }
}
