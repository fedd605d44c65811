/*
 * Starts SplashActivity through the launcher intent with a driver id already put into Hawk, then
 * judges it by the screen it starts, the Hawk values it writes or the dialog it shows. The tests
 * treat id 1 as a known driver, 2 as unverified, 3 as blocked, 99 as unknown and no id as a fresh
 * install. Offline cases go through the ConnectivityManager shadow, and a failed request by
 * stopping the server and starting a new one before the retry.
 */
package elretor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ir.taltelor.driver.AppTestCase;
import ir.taltelor.driver.R;
import stubs.server.BackEnd;

public class SplashActivityTest extends AppTestCase {

    /**
     * The Robolectric application, used for the package manager, the connectivity shadow and the
     * queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app from the launcher of its manifest, with the driver id already stored (or none). */
    private SplashActivity launch(String driverId) {
        // With no id, Hawk is not touched, so the splash starts as on a fresh install and is
        // expected to store "0" itself.
        if (driverId != null) {
            Hawk.init(app).build();
            Hawk.put("DRIVER_ID", driverId);
        }
        // Building from the manifest's launcher intent also checks that SplashActivity is the
        // app's entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() drives the splash through create, start and resume, so whatever it does in those
        // callbacks has already run when launch returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Polls like AppTestCase.follow but returns the intent without starting that screen, so only
     * the target class is checked.
     */
    private Intent nextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network counts as online; null leaves no active network at all, which
        // the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void newDriverSeesTheGifThenLoginAndRegister() throws Exception {
        SplashActivity splash = launch(null);
        // Right after setup the image shows and the buttons are hidden; they appear only once the
        // main looper has been advanced.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_first).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.lin_total).getVisibility());

        waitUntil(() -> splash.findViewById(R.id.lin_total).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.img_first).getVisibility());
        // A fresh install ends with "0" stored as the driver id, the same value an unknown driver
        // is reset to.
        assertEquals("0", Hawk.get("DRIVER_ID"));

        splash.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void knownDriverIsGreetedAndTakenHome() throws Exception {
        launch("1");
        Intent home = nextScreen();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Ahmet", Hawk.get("DRIVER_NAME"));
        assertEquals("Yilmaz", Hawk.get("DRIVER_FAMILY"));
    }

    @Test
    public void unverifiedDriverGoesToLoginAndBlockedDriverIsStopped() throws Exception {
        launch("2");
        // nextScreen takes this intent off the queue, so the second launch below is judged by its
        // dialog alone.
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());

        launch("3");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // A blocked driver gets no new screen, only a dialog titled BLOCK.
        assertEquals("BLOCK", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void unknownDriverIsResetAndThenShownLoginAndRegister() throws Exception {
        SplashActivity splash = launch("99");
        waitUntil(() -> splash.findViewById(R.id.lin_total).getVisibility() == View.VISIBLE);
        assertEquals("0", Hawk.get("DRIVER_ID"));
        // Besides the reset to "0", no start may be queued: the unknown driver stays on the splash
        // with its buttons showing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheDialogWhoseRetrySendsOnceOnline() throws Exception {
        // Offline before launch, so the dialog comes from the connectivity check and not from a
        // failed request.
        setOnline(false);
        launch("1");
        // No wait here: the test expects the offline dialog to be showing as soon as setup
        // returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lin_try_againe).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A retry while still offline must show a new dialog rather than leave the old one up.
        assertEquals(true, again != dialog && again.isShowing());

        setOnline(true);
        again.findViewById(R.id.lin_try_againe).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestOffersTryAgain() throws Exception {
        // With the server down the request itself fails, so the dialog below comes from the error
        // path while the device is online.
        server.stop();
        launch("1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The new server may listen at another address, so backend.url is set again before the
        // retry sends.
        server = BackEnd.start(0);
        System.setProperty("backend.url", server.url());
        dialog.findViewById(R.id.lin_try_againe).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void permanentlyRefusedPermissionsAreExplained() throws Exception {
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied first so the splash asks; the answer is then delivered by hand because no system
        // prompt runs here.
        shadowOf(app).denyPermissions(asked);
        SplashActivity splash = launch(null);
        // -1 is PackageManager.PERMISSION_DENIED, given for each of the three permissions asked.
        splash.onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1}); // refused, not to be asked again
        assertEquals("You need to give some mandatory permissions to continue. Do you want to go to app settings?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dess)).getText().toString());
    }
}
