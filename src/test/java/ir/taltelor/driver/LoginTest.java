/*
 * Goes from a fresh-install splash to LoginActivity, waits for its country spinner to fill from
 * the server, picks a country and types a number, then checks the result by the next screen, the
 * message dialog, the stored driver id and the server's per-driver counters. The number typed
 * selects the server's answer: +905321112233 is driver 1, +989121234567 is driver 2, whose code
 * 5555 is accepted, and the numbers in the dialog cases each lead to one title. openLogin and the
 * helpers are static and package-visible.
 */
package ir.taltelor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import elretor.activity.LoginActivity;
import elretor.activity.MainActivity;
import elretor.activity.SplashActivity;
import ir.taltelor.driver.profile.CountryList;
import ir.taltelor.driver.profile.LoginActivity2;
import ir.taltelor.driver.profile.RegisterActivity;

/** Login from the splash's button, then the SMS code screen it opens, against the stand-in server. */
public class LoginTest extends AppTestCase {

    @Test
    public void loginWithCountryCodeOpensTheCodeScreen() throws Exception {
        LoginActivity login = openLogin();
        Spinner countries = login.findViewById(R.id.spinner);
        // Position 1 is a country row; openLogin has already waited for the three rows to arrive.
        assertEquals("Turkey", ((CountryList) countries.getItemAtPosition(1)).getName());
        EditText mobile = login.findViewById(R.id.edtMobile);
        // Choosing a country writes its code into the mobile field, which pickCountry checks as
        // "+90".
        pickCountry(countries, mobile, 1, "+90");

        // append keeps the code, so "+90" and "5321112233" give the "+905321112233" the code
        // screen receives.
        mobile.append("5321112233");
        login.findViewById(R.id.btn_login).performClick();

        LoginActivity2 code = follow(LoginActivity2.class);
        assertEquals("+905321112233", code.getIntent().getStringExtra("mobile"));
        assertEquals("4321", code.getIntent().getStringExtra("code"));
        // A successful login stores driver id "1" both in Hawk and in the appPref shared
        // preferences under userid.
        assertEquals("1", Hawk.get("DRIVER_ID"));
        assertEquals("1", login.getSharedPreferences("appPref", 0).getString("userid", ""));
        // The server counted exactly one login for that driver.
        assertEquals(1, server.state.drivers.get("1").optInt("logins"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginAnswersShowTheirDialogsAndSignUpOpensRegistration() throws Exception {
        LoginActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.edtMobile);
        View button = login.findViewById(R.id.btn_login);
        // Each pair is a typed number and its expected dialog title; setText replaces the code
        // prefix, and "+90" alone is answered with Try Againe.
        String[][] cases = {{"+905559998877", "BLOCK"}, {"+905550000001", "Not Found"}, {"+90", "Try Againe"},
                {"+905301234567", "Verify"}};
        for (String[] c : cases) {
            mobile.setText(c[0]);
            button.performClick();
            // The number is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], nextMessage()[0]);
        }
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app refuses before sending: no screen starts and the server's
        // driver 4 record still shows no login.
        shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals("Internet Connection", nextMessage()[0]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, server.state.drivers.get("4").optInt("logins"));

        // txt_forget leads to RegisterActivity, checked by follow's class assertion.
        login.findViewById(R.id.txt_forget).performClick();
        follow(RegisterActivity.class);
    }

    @Test
    public void rightCodeOpensSplashWhichTakesTheDriverHome() throws Exception {
        LoginActivity2 code = openCodeScreen();
        ((EditText) code.findViewById(R.id.edt_code)).append("5555");
        code.findViewById(R.id.lin_submit).performClick();

        // A right code goes back to the splash rather than straight home; the splash then checks
        // the driver again and starts MainActivity.
        follow(SplashActivity.class);
        final Intent[] home = new Intent[1];
        waitUntil(() -> (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        // The server's sms field for driver 2 becomes "1" once the code is accepted; the
        // wrong-code test sees it stay "0".
        assertEquals("1", server.state.drivers.get("2").optString("sms"));
    }

    @Test
    public void wrongCodeShowsServerMessageAndSendAgainAsksServer() throws Exception {
        LoginActivity2 code = openCodeScreen();
        ((EditText) code.findViewById(R.id.edt_code)).append("1234");
        code.findViewById(R.id.lin_submit).performClick();
        // Index 1 is the dialog body, which carries the server's own message.
        assertEquals("the code is wrong", nextMessage()[1]);
        assertEquals("0", server.state.drivers.get("2").optString("sms"));

        // Send again shows the app's own string, the server counts one more SMS, and no screen is
        // started.
        code.findViewById(R.id.txt_send_againe).performClick();
        assertEquals(code.getString(R.string.send_againe_code), nextMessage()[1]);
        assertEquals(1, server.state.drivers.get("2").optInt("smsSent"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The driver's path: the splash of a fresh install, its login button, the login screen. */
    static LoginActivity openLogin() throws Exception {
        // Built without an intent and with no driver id in Hawk, so the splash takes the
        // fresh-install path and shows its buttons.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View buttons = splash.findViewById(R.id.lin_total);
        waitUntil(() -> buttons.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btn_login).performClick();
        LoginActivity login = follow(LoginActivity.class);
        Spinner countries = login.findViewById(R.id.spinner);
        // Three rows means the country list has come back from the server.
        waitUntil(() -> countries.getCount() == 3);
        return login;
    }

    /** Driver 2 (number not yet verified) logs in and reaches the code screen. */
    private LoginActivity2 openCodeScreen() throws Exception {
        LoginActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.edtMobile);
        // Position 2 is the country whose code is "+98".
        pickCountry(login.findViewById(R.id.spinner), mobile, 2, "+98");
        mobile.append("9121234567");
        login.findViewById(R.id.btn_login).performClick();
        return follow(LoginActivity2.class);
    }

    static void pickCountry(Spinner spinner, TextView mobile, int position, String code) throws Exception {
        select(spinner, position);
        assertEquals(code, mobile.getText().toString());
    }

    /** Selects a row and lets the spinner lay out and report it with its row view, as Android does. */
    static void select(Spinner spinner, int position) {
        // Set only around this one selection and cleared after it, so later spinners keep
        // Robolectric's default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Waits for the next message dialog, closes it with its button and returns its title and text. */
    static String[] nextMessage() throws Exception {
        final Dialog[] d = new Dialog[1];
        // Requiring txt_title skips any showing dialog of another layout that may be the latest
        // while a request runs.
        waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.txt_title) != null);
        String[] text = {((TextView) d[0].findViewById(R.id.txt_title)).getText().toString(),
                ((TextView) d[0].findViewById(R.id.txt_dess)).getText().toString()};
        // Clicking lin_submit closes the dialog, so the next call waits for a new one instead of
        // reading this one again.
        d[0].findViewById(R.id.lin_submit).performClick();
        return text;
    }
}
