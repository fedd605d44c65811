/*
 * Each test gets a new server in @Before with its URL published through the backend.url system
 * property, and @After stops it and clears the property, so no test sees another's server. Tests
 * drive the app only through the main looper: waitUntil advances Robolectric's looper in 100 ms
 * steps until a condition holds or 15 s of real time pass, and follow builds on it to take up the
 * next screen started.
 */
package ir.taltelor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackEnd;

/**
 * Base of the app's tests: a fresh stand-in server for each test with the app pointed at it, the
 * permissions the splash asks for granted, and helpers that wait for the server's answers and
 * follow the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Protected and not final, so a test may stop it and assign a replacement; stopServer then
     * stops whichever one is current.
     */
    protected BackEnd server;

    @Before
    public void startServer() {
        server = BackEnd.start(0);
        System.setProperty("backend.url", server.url());
        // Granted up front so screens checking these permissions carry on; a test that wants
        // refusal denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device always holds this sticky broadcast; the dashboards read it in onStart
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("backend.url");
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 15 s of wall-clock time, not looper time; each pass moves the looper on 100 ms, so a
        // task delayed several seconds is reached within a few dozen passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads, such as requests to the server, time
            // to finish between looper steps.
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the app starts, checks its class and starts it from that intent. */
    protected static <T extends Activity> T follow(Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each started screen is seen
        // only once.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup() takes the new screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
