/*
 * Opens the support screen and taps its call, Telegram and web entries, checking the intent each
 * tap starts.
 */
package ir.taltelor.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the plain Robolectric runner rather than AppTestCase; the taps only start intents.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void callSmsAndWebStartTheirIntents() {
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);

        activity.findViewById(R.id.lin_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+905550000000", dial.getDataString());

        activity.findViewById(R.id.lin_telegram).performClick();
        // Only the scheme-specific part is compared, so the scheme of this intent is left
        // unchecked.
        assertEquals("+905550000000", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());

        activity.findViewById(R.id.img_web).performClick();
        assertEquals("http://driver-app.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // After the web tap the img_remove view must be visible as well.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_remove).getVisibility());
    }
}
