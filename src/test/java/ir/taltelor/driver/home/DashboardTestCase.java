/*
 * Shared setup and lookups for the dashboard tests. Before each test, Firebase is reset to the
 * current Robolectric application. signIn stores driver 1 as the login does, and the test reaches
 * either the home screen through the splash or LocationActivity through a type-8 push built from
 * the fake server's driver record. The other helpers read what the app produced: started intents,
 * posted notifications, scheduled alarms, the top dialog, and view text or background colour.
 * Reading a started intent removes it from the application's queue, so the waiting helpers take
 * screens strictly in the order the app starts them.
 */
package ir.taltelor.driver.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import elretor.activity.MainActivity;
import elretor.activity.SplashActivity;
import font.FormatHelper;
import ir.taltelor.driver.AppTestCase;
import ir.taltelor.driver.R;
import ir.taltelor.driver.firebase.MyFirebaseMessagingService;
import ir.taltelor.driver.location.LocationActivity;

/** The dashboards reached from the app's start: the splash for driver 1, or a type-8 push. */
abstract class DashboardTestCase extends AppTestCase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Firebase keeps its default app and Instance ID's store in statics that outlive an earlier test's application. */
    @Before
    public void firebaseOfThisApplication() {
        // The check is by identity: each test runs with a new application, so a default app still
        // holding another context is cleared, together with Instance ID, before a new one is
        // initialised.
        if (FirebaseApp.getInstance().getApplicationContext() != app()) {
            FirebaseApp.clearInstancesForTest();
            FirebaseInstanceId.clearInstancesForTest();
            FirebaseApp.initializeApp(app());
        }
    }

    /** Driver 1 signed in as the login stores it (Hawk DRIVER_ID and appPref userid). */
    static void signIn() {
        // Hawk must be initialised before put, and commit writes the preference synchronously so
        // the screen started next reads the id at once.
        Hawk.init(app()).build();
        Hawk.put("DRIVER_ID", "1");
        app().getSharedPreferences("appPref", 0).edit().putString("userid", "1").commit();
    }

    /** From the splash to the home screen, with its first summary shown. */
    ActivityController<MainActivity> home() throws Exception {
        signIn();
        // The splash is built only so that it starts its next screen; open then waits for that
        // intent, requires MainActivity and builds it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> home = open(MainActivity.class);
        // A "$" in the credit text shows that the first summary reply has been applied.
        waitUntil(() -> text(home.get(), R.id.txt_credit).contains("$"));
        return home;
    }

    /** The back end's type-8 push with the driver's figures, and LocationActivity opened from its notification. */
    ActivityController<LocationActivity> push8() throws Exception {
        signIn();
        // Credit, duty state, rate and traffic plan are copied from the server's driver 1 record
        // so the screen matches the server, while month_trip and address are fixed values.
        JSONObject d = server.state.driver("1");
        Bundle data = new Bundle();
        data.putString("title", "Your documents are approved");
        data.putString("message", "Taltelor");
        data.putString("part1", "8");
        data.putString("credit", d.getString("credit"));
        data.putString("driver_status", d.getString("active"));
        data.putString("rate", d.getString("rate"));
        data.putString("month_trip", "0");
        data.putString("address", "Sultanahmet, Fatih");
        data.putString("teraffic_plan", d.getString("traffic"));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The notification is looked up by "Taltelor", the push's message, because the app uses
        // the message as the notification title.
        return fromNotification("Taltelor");
    }

    /** Starts the screen of the posted notification with this title from its own intent. */
    static ActivityController<LocationActivity> fromNotification(String title) throws Exception {
        // This throws NullPointerException if no notification with that title has been posted.
        Intent intent = shadowOf(notification(title).contentIntent).getSavedIntent();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LocationActivity.class, intent).setup();
    }

    static Notification notification(String title) {
        // Returns the first match, or null when none matches; String.valueOf turns a missing title
        // into "null" instead of throwing.
        for (Notification n : notifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Like follow(), but keeps the controller so a test can pause and resume the screen. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
        // The one-element array lets the lambda keep the intent it popped, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** The class of the screen started next (waiting for it). */
    static String next() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Intents without a component, such as an ACTION_MAIN launch, are reported by their action
        // instead of a class name.
        return next[0].getComponent() == null ? next[0].getAction() : next[0].getComponent().getClassName();
    }

    /** Fires the scheduled alarm that broadcasts to this receiver, as the alarm manager would. */
    static void fire(Class<?> receiver) throws Exception {
        // Only the first alarm whose pending intent targets the receiver is sent, and if none
        // does, AssertionError is thrown.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                a.operation.send();
                // Idling the main looper delivers the broadcast, so the receiver's effects are
                // visible when this returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    /** The title of the dialog on top (the app's dialogs are built from layouts with txt_title). */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog was shown or the latest one has no txt_title, so
        // callers can poll with equals.
        return d == null || d.findViewById(R.id.txt_title) == null ? "" : ((TextView) d.findViewById(R.id.txt_title)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String persian(String s) {
        // Expected text is passed through the app's own digit conversion, so tests can write it
        // with Latin digits.
        return FormatHelper.toPersianNumber(s);
    }

    static boolean coloured(Activity a, int id, int color) {
        View v = a.findViewById(id);
        // Assumes the view's background is a ColorDrawable and compares it with the resolved
        // colour resource.
        return ((ColorDrawable) v.getBackground()).getColor() == ContextCompat.getColor(app(), color);
    }
}
