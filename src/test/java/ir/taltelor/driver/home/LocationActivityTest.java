/*
 * Covers LocationActivity, the dashboard opened from a type-8 push's notification and, while on
 * duty, from its own RIDE APP notification. Each test gets the screen through push8(), whose
 * figures come from the fake server's driver record. The tests check the figures shown, the
 * traffic plan and duty buttons, the ShowDialogActivity opened when location goes off, that no GPS
 * listener is left after recreation or closing, and logout. Server state is changed before the
 * click whose reply should reflect it.
 */
package ir.taltelor.driver.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import elretor.activity.LoginActivity;
import elretor.activity.SplashActivity;
import ir.taltelor.driver.R;
import ir.taltelor.driver.SupportActivity;
import ir.taltelor.driver.ShowDialogActivity;
import ir.taltelor.driver.location.LocationActivity;
import ir.taltelor.driver.service.NetworkStateReceiver;

/** The older dashboard, opened from the type-8 push's notification and from its own IN SERVICE one. */
public class LocationActivityTest extends DashboardTestCase {

    @Test
    public void opensWithTheFiguresOfItsIntentsAndAsksForTheTrafficPlan() throws Exception {
        // A real login through LoginActivity runs first, and the push is sent only after the login
        // screen has finished.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobile)).setText("+905321112233");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        LocationActivity l = push8().get();
        assertEquals("Ahmet Yilmaz", text(l, R.id.txt_name));
        assertEquals(persian(" $ 120"), text(l, R.id.txt_credit));
        assertEquals(persian("4.6"), text(l, R.id.txt_rate));
        // month_trip comes from the push, where it is fixed at 0, not from the server.
        assertEquals(persian("0"), text(l, R.id.txt_month_trip));
        assertEquals("Sultanahmet, Fatih", text(l, R.id.txt_address));
        assertTrue(coloured(l, R.id.lin_not_service, R.color.enable_select));
        // The traffic plan shows as enabled because the push copied driver 1's traffic value.
        assertTrue(coloured(l, R.id.lin_teraffic_plan, R.color.enable_teraffic_plan));

        server.state.driver("1").put("traffic", "0"); // the office turns the driver's traffic plan off
        // Tapping the tile asks the server again, and its reply turns the tile to the disabled
        // colour.
        l.findViewById(R.id.lin_teraffic_plan).performClick();
        waitUntil(() -> coloured(l, R.id.lin_teraffic_plan, R.color.disable_teraffic_plan));

        // The credit is changed before going on duty, so the screen reopened from RIDE APP shows
        // -15 as "15 -".
        server.state.driver("1").put("credit", "-15");
        l.findViewById(R.id.lin_service).performClick();
        waitUntil(() -> notification("RIDE APP") != null);
        // The RIDE APP notification reopens LocationActivity with its own intent, and the new
        // instance shows the figures it fetches.
        LocationActivity again = fromNotification("RIDE APP").get();
        assertEquals(persian("15 -  $ "), text(again, R.id.txt_credit));
        assertEquals(persian("Istanbul, 41.01500, 28.97900"), text(again, R.id.txt_address));
        assertTrue(coloured(again, R.id.lin_service, R.color.enable_select));
    }

    @Test
    public void serviceButtonsAndShowDialogsOffButtonChangeTheDutyState() throws Exception {
        ActivityController<LocationActivity> c = push8();
        LocationActivity l = c.get();
        l.findViewById(R.id.lin_service).performClick();
        waitUntil(() -> notification("RIDE APP") != null);
        assertEquals("1", server.state.driver("1").getString("active"));
        assertTrue(coloured(l, R.id.lin_service, R.color.enable_select));

        l.findViewById(R.id.lin_not_service).performClick();
        // Going off duty removes the RIDE APP notification.
        waitUntil(() -> notification("RIDE APP") == null);
        assertEquals("0", server.state.driver("1").getString("active"));
        assertTrue(coloured(l, R.id.lin_not_service, R.color.enable_select));

        // in service again, Support and back, location goes off: the 10 s alarm refreshes the dashboard
        // and opens ShowDialogActivity, whose off button ends the duty
        l.findViewById(R.id.lin_service).performClick();
        waitUntil(() -> notification("RIDE APP") != null);
        l.findViewById(R.id.lin_support).performClick();
        // Pausing and stopping mirror leaving the dashboard for Support; restart, start and resume
        // mirror coming back to it.
        c.pause().stop();
        follow(SupportActivity.class);
        c.restart().start().resume();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off and the driver on duty, firing NetworkStateReceiver marks GPS
        // disabled and starts ShowDialogActivity.
        fire(NetworkStateReceiver.class);
        assertEquals("Disable", text(l, R.id.txt_gps));
        ShowDialogActivity dialog = follow(ShowDialogActivity.class);
        dialog.findViewById(R.id.lin_off).performClick();
        waitUntil(() -> notification("RIDE APP") == null);
        assertEquals("0", server.state.driver("1").getString("active"));
        // Ending duty from the dialog also starts an ACTION_MAIN intent, which next() reports by
        // its action.
        assertEquals(Intent.ACTION_MAIN, next());
    }

    @Test
    public void aRecreatedOrClosedDashboardLeavesNoGpsListenerBehind() throws Exception {
        ActivityController<LocationActivity> c = push8();
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // The count before recreate is the baseline: recreating must not add a listener, and
        // destroying must leave none.
        int listeners = gps.getLocationUpdateListeners().size();
        c.recreate();
        assertEquals(listeners, gps.getLocationUpdateListeners().size());
        c.pause().stop().destroy();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void logoutGoesOffDutyAndExitReturnsToTheSplash() throws Exception {
        LocationActivity l = push8().get();
        l.findViewById(R.id.lin_service).performClick();
        waitUntil(() -> notification("RIDE APP") != null);
        l.findViewById(R.id.img_menu).performClick();
        l.findViewById(R.id.lin_logout).performClick();
        waitUntil(() -> notification("RIDE APP") == null);
        assertEquals("0", server.state.driver("1").getString("active"));

        // Confirming finishes the dashboard, opens the splash in its lin_total view and removes
        // appPref userid.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yess).performClick();
        SplashActivity splash = follow(SplashActivity.class);
        waitUntil(() -> splash.findViewById(R.id.lin_total).getVisibility() == View.VISIBLE);
        assertTrue(l.isFinishing());
        assertNull(app().getSharedPreferences("appPref", 0).getString("userid", null));
    }
}
