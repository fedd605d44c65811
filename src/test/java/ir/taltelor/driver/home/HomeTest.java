/*
 * Exercises the home screen reached from the splash, for driver 1 against the fake server. The
 * areas covered are the summary fetched on each resume and its error path, the duty buttons with
 * their ongoing notification, location reports, the push token, drawer and tile navigation,
 * logout, and the receivers that refresh the connectivity and GPS indicators. Each test starts
 * from home(), which waits for the first summary, then changes server.state or a shadowed system
 * service before the action whose effect it waits for. Waits poll with waitUntil because the
 * screen changes only once the server has replied.
 */
package ir.taltelor.driver.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elretor.activity.MainActivity;
import elretor.activity.RequestsActivity;
import elretor.activity.SplashActivity;
import ir.taltelor.driver.R;
import ir.taltelor.driver.SupportActivity;
import ir.taltelor.driver.accept_trip.AcceptTripActivity;
import ir.taltelor.driver.dargah.DargahActivity;
import ir.taltelor.driver.eghtesadi.EghtesadiActivity;
import ir.taltelor.driver.firebase.MyFirebaseMessagingService;
import ir.taltelor.driver.profile.ProfileActivity;
import ir.taltelor.driver.service.AlarmReceiver;
import ir.taltelor.driver.service.NetworkStateReceiver;
import ir.taltelor.driver.trancaction.TransactionActivity;

/** The home screen the splash opens (elretor MainActivity), for driver 1 (credit 120, off duty). */
public class HomeTest extends DashboardTestCase {

    @Test
    public void summaryIsFetchedOnEveryResume() throws Exception {
        // finishDate uses the current time in the server's date format, so trip 11 counts toward
        // this month's total of 1.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        server.state.trip("11").put("finishDate", now); // a trip finished this month
        ActivityController<MainActivity> c = home();
        MainActivity m = c.get();
        assertEquals(persian(" $ 120"), text(m, R.id.txt_credit));
        assertEquals(persian("4.6"), text(m, R.id.txt_rate));
        assertEquals(persian("1"), text(m, R.id.txt_month_trip));
        assertEquals("Ahmet Yilmaz", text(m, R.id.txt_name));
        // Driver 1 starts off duty, so the not-in-service button carries the selected colour.
        assertTrue(coloured(m, R.id.lin_not_service, R.color.enable_select));
        ImageView img = m.findViewById(R.id.img_profile);
        Drawable launcher = img.getDrawable();
        // The profile image replaces the launcher drawable once loaded, so the wait compares
        // identity rather than a particular image.
        waitUntil(() -> img.getDrawable() != launcher);

        // The next wait shows that credit -1234.7 is displayed as "1,234 -" with the sign after
        // the number and the fraction dropped, and that active "1" moves the selection to the
        // in-service button.
        server.state.driver("1").put("credit", "-1234.7").put("active", "1");
        c.pause().resume();
        waitUntil(() -> text(m, R.id.txt_credit).equals(persian("1,234 -  $ ")));
        assertTrue(coloured(m, R.id.lin_service, R.color.enable_select));

        server.state.drivers.remove("1"); // the server answers TRY_AGAINE
        c.pause().resume();
        waitUntil(() -> dialogTitle().equals("Try Againe"));
        // After the error dialog, the screen keeps the figures it had instead of clearing them.
        assertEquals(persian("1,234 -  $ "), text(m, R.id.txt_credit));
        assertTrue(coloured(m, R.id.lin_service, R.color.enable_select));
    }

    @Test
    public void aResumeWhileTheSummaryLoadsLeavesNoWaitAndAPushShowsItsMessage() throws Exception {
        ActivityController<MainActivity> c = home();
        // Holding the state's monitor keeps the server from replying while both resumes send their
        // requests.
        synchronized (server.state) { // the server answers both summaries only after the second resume
            c.pause().resume();
            c.pause().resume();
        }
        // Every dialog ever shown must have closed; a wait dialog left open by either resume would
        // keep this polling.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // A local broadcast with action pushNotification is shown as a toast of its message, and
        // idling the main looper delivers it.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("pushNotification").putExtra("message", "A new trip"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A new trip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceButtonsPutTheDriverOnAndOffDuty() throws Exception {
        MainActivity m = home().get();
        m.findViewById(R.id.lin_service).performClick();
        // Going on duty posts a DRIVER APP notification reading IN SERVICE that the user cannot
        // clear, and sets active to 1 on the server.
        waitUntil(() -> notification("DRIVER APP") != null);
        Notification n = notification("DRIVER APP");
        assertEquals("IN SERVICE", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals("1", server.state.driver("1").getString("active"));
        assertTrue(coloured(m, R.id.lin_service, R.color.enable_select));

        m.findViewById(R.id.lin_not_service).performClick();
        // Going off duty removes every notification.
        waitUntil(() -> notifications().isEmpty());
        assertEquals("0", server.state.driver("1").getString("active"));
        assertTrue(coloured(m, R.id.lin_not_service, R.color.enable_select));

        server.state.drivers.remove("1"); // the server answers NOT_FOUND
        m.findViewById(R.id.lin_service).performClick();
        waitUntil(() -> dialogTitle().equals("network problem"));
        // On the error, the screen stays off duty and posts no notification.
        assertTrue(notifications().isEmpty());
        assertTrue(coloured(m, R.id.lin_not_service, R.color.enable_select));
    }

    @Test
    public void positionIsSentAndTheServersAddressShown() throws Exception {
        ActivityController<MainActivity> c = home();
        MainActivity m = c.get();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The fix reaches the screen's listener, the app sends it, and the screen shows the
        // server's address with the coordinates at five decimals.
        shadowOf(lm).simulateLocation(fix(41.0369, 28.985, 0));
        waitUntil(() -> text(m, R.id.txt_address).equals(persian("Istanbul, 41.03690, 28.98500")));
        assertEquals("41.0369", server.state.driver("1").getString("lat"));
        assertEquals("28.985", server.state.driver("1").getString("lng"));

        // With no active network the second fix is not sent: the no_internet toast appears and the
        // server keeps the first latitude.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(lm).simulateLocation(fix(41.0082, 28.9784, 10000));
        waitUntil(() -> app().getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("41.0369", server.state.driver("1").getString("lat"));

        c.pause().stop().destroy(); // the closed screen no longer takes fixes
        // Destroying the screen must unregister its GPS listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void pushTokenIsSentToTheServer() throws Exception {
        // Google's token service (not here) issues a token: Instance ID caches it and FCM hands it to the app
        String token = "fcm-token-1";
        // Seeds the Instance ID store in shared preferences with this token under the key that
        // store reads.
        app().getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|100000000000|*", new JSONObject()
                .put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit();
        // The token arrives before sign-in, and the wait below shows that the home screen sends it
        // once opened.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);

        home();
        waitUntil(() -> server.state.driver("1").getString("token").equals(token)); // getDriverToken
        // Clearing the token makes the second wait prove that the type-8 path sends it again.
        server.state.driver("1").put("token", "");
        push8();
        waitUntil(() -> server.state.driver("1").getString("token").equals(token)); // regid_driver
    }

    @Test
    public void drawerAndTilesOpenTheirScreensAndBackTwiceExits() throws Exception {
        MainActivity m = home().get();
        m.findViewById(R.id.img_menu).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.lin_drawer).getVisibility());
        // views and screens are parallel arrays: clicking views[i] must start screens[i], checked
        // in order through next(). ir.taltelor.driver.MainActivity is a different class from the
        // home screen under test.
        int[] views = {R.id.lin_account, R.id.txt_name, R.id.lin_wallet, R.id.txt_wallet, R.id.lin_trips_drawer,
                R.id.lin_favorite_location, R.id.lin_gift, R.id.lin_support, R.id.lin_passenger, R.id.lin_trips,
                R.id.lin_transaction, R.id.lin_maps, R.id.lin_req_send};
        Class<?>[] screens = {ProfileActivity.class, ProfileActivity.class, DargahActivity.class, DargahActivity.class,
                RequestsActivity.class, TransactionActivity.class, TransactionActivity.class, SupportActivity.class,
                AcceptTripActivity.class, RequestsActivity.class, TransactionActivity.class,
                ir.taltelor.driver.MainActivity.class, EghtesadiActivity.class};
        for (int i = 0; i < views.length; i++) {
            m.findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), next());
        }
        // The dark area beside the drawer closes it.
        m.findViewById(R.id.lin_drawer_dark).performClick();
        assertEquals(View.GONE, m.findViewById(R.id.lin_drawer).getVisibility());

        // The first back press does not finish the screen; only the second one does.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void logoutTakesTheDriverOffDutyAndReturnsToTheSplashSignedOut() throws Exception {
        MainActivity m = home().get();
        // Going on duty first lets the test see logout take the driver off duty.
        m.findViewById(R.id.lin_service).performClick();
        waitUntil(() -> notification("DRIVER APP") != null);
        m.findViewById(R.id.img_menu).performClick();
        m.findViewById(R.id.lin_logout).performClick();
        // The driver goes off duty before the confirmation dialog is answered: the notification is
        // gone and active is 0 while the dialog is still open.
        waitUntil(() -> notifications().isEmpty());
        assertEquals("0", server.state.driver("1").getString("active"));

        // Confirming removes DRIVER_ID from Hawk, finishes the screen and starts the splash, whose
        // lin_total becomes visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yess).performClick();
        assertFalse(Hawk.contains("DRIVER_ID"));
        assertTrue(m.isFinishing());
        SplashActivity splash = follow(SplashActivity.class);
        waitUntil(() -> splash.findViewById(R.id.lin_total).getVisibility() == View.VISIBLE);
    }

    @Test
    public void receiversRefreshTheIndicatorsAndLeaveTheLocationOffScreenToTheOlderDashboard() throws Exception {
        MainActivity m = home().get();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network and both location providers are turned off before the alarm for
        // NetworkStateReceiver is fired.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        fire(NetworkStateReceiver.class);
        assertEquals("Disable", text(m, R.id.txt_server));
        assertEquals("Disable", text(m, R.id.txt_gps));
        // the location-off screen reads the older dashboard's duty state, so it does not open over this one
        assertNull(shadowOf(m.getApplication()).getNextStartedActivity());

        // Restoring the saved network info and GPS alone is enough for both indicators to read "
        // Enable", leading space included, after AlarmReceiver fires.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fire(AlarmReceiver.class);
        assertEquals(" Enable", text(m, R.id.txt_server));
        assertEquals(" Enable", text(m, R.id.txt_gps));
    }

    /**
     * later shifts both wall-clock time and elapsed realtime by that many milliseconds, the latter
     * as nanoseconds (10000 ms becomes 10^10 ns), so a later fix is newer.
     */
    static Location fix(double lat, double lng, long later) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis() + later);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + later * 1000000);
        return l;
    }
}
