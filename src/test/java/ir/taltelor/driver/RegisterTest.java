/*
 * Drives driver registration under Robolectric from the splash's register button through the three
 * step screens, answering every photo slot with a fake camera or gallery result, and checks what
 * the inherited test server recorded. openStep3 chains the shared steps: it waits for the splash
 * buttons, fills step 1 (country, city, photo) and step 2 (two photos), and returns step 3 once
 * its car list has arrived. pickCarAndModel, photo and gallery are reused by the individual tests.
 * A dependent spinner is filled only after its parent is selected, so the code waits on item
 * counts before every pick.
 */
package ir.taltelor.driver;

import static ir.taltelor.driver.LoginTest.nextMessage;
import static ir.taltelor.driver.LoginTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.orhanobut.hawk.Hawk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elretor.activity.RegisterActivityStep3;
import elretor.activity.SplashActivity;
import ir.taltelor.driver.profile.CountryList;
import ir.taltelor.driver.profile.RegisterActivity;
import ir.taltelor.driver.profile.RegisterStep2Activity;

/** Registration from the splash's register button through its three steps to the register3 upload. */
public class RegisterTest extends AppTestCase {

    /**
     * The full path: once car, model, tag and both photos are supplied, the server must hold car
     * 1, model 101 and the typed tag for driver 4, plus a non-empty upload for each photo, and
     * step 3 must be finishing.
     */
    @Test
    public void registrationUploadsCarPlateAndPhotosForTheDriver() throws Exception {
        // driver 4 has an unfinished registration: the splash answers NOT_REGISTER and shows the buttons
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        // Stored before openStep3 builds the splash, so the whole registration runs as driver 4;
        // without it the id is "0", which the next test shows the server rejects.
        Hawk.put("DRIVER_ID", "4");
        RegisterActivityStep3 step3 = openStep3();
        pickCarAndModel(step3);
        ((EditText) step3.findViewById(R.id.edt_carTag)).append("34 TT 404");
        // The car card slot previews into img2 and the insurance slot into img1, so the image ids
        // passed here do not follow slot order.
        photo(step3, step3.findViewById(R.id.lin_carCard), R.id.img2);
        photo(step3, step3.findViewById(R.id.lin_insurance), R.id.img1);
        step3.findViewById(R.id.btn_login).performClick();

        assertEquals("Successfull", nextMessage()[0]);
        JSONObject d = server.state.drivers.get("4");
        // Joining car, model and tag with "/" lets one assertion compare all three stored fields;
        // 101 is what the server stores for the model picked at position 1.
        assertEquals("1/101/34 TT 404", d.optString("car") + "/" + d.optString("model") + "/" + d.optString("tag"));
        // Uploads are keyed as driver id, slash, field name; only a non-empty body is checked, not
        // the image bytes.
        assertTrue(server.state.uploads.get("4/imgCarCart").length > 0);
        assertTrue(server.state.uploads.get("4/imgInsurance").length > 0);
        assertTrue(step3.isFinishing());
    }

    /**
     * Each tap of send yields one message, and the checks come in a fixed order: car, model,
     * network, car card photo, insurance photo, then the server's unknown-driver answer.
     */
    @Test
    public void step3ChecksAndUnknownDriverShowTheirDialogs() throws Exception {
        // a fresh install: the app holds driver id "0", which the server does not know
        RegisterActivityStep3 step3 = openStep3();
        View send = step3.findViewById(R.id.btn_login);
        send.performClick();
        assertEquals("Select car", nextMessage()[0]);

        Spinner cars = step3.findViewById(R.id.spinner), models = step3.findViewById(R.id.spinner_city);
        select(cars, 1);
        waitUntil(() -> models.getCount() == 3);
        // With a car chosen but no model the message is still "Select car".
        send.performClick();
        assertEquals("Select car", nextMessage()[0]);

        select(models, 1);
        ConnectivityManager cm = (ConnectivityManager) step3.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; setting null makes the screen
        // see no active connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals("Internet Connection", nextMessage()[0]);

        shadowOf(cm).setActiveNetworkInfo(online);
        ((EditText) step3.findViewById(R.id.edt_carTag)).append("34 TT 404");
        send.performClick();
        assertEquals("Select photo", nextMessage()[0]);
        photo(step3, step3.findViewById(R.id.lin_carCard), R.id.img2);
        send.performClick();
        assertEquals("Select photo", nextMessage()[0]);
        photo(step3, step3.findViewById(R.id.lin_insurance), R.id.img1);
        send.performClick();
        // This server answer is read from index 1 of the message rather than index 0 as for the
        // local checks.
        assertEquals("Driver not found, please register again", nextMessage()[1]);
        assertFalse(step3.isFinishing());
        // The unknown driver stops the registration before any photo reaches the server.
        assertTrue(server.state.uploads.isEmpty());
    }

    /**
     * Builds step 3 directly rather than through openStep3, then stops the server after the car
     * list has arrived, so only the model request fails.
     */
    @Test
    public void failedCarAndModelListsCloseTheWaitAndSaySo() throws Exception {
        RegisterActivityStep3 step3 = Robolectric.buildActivity(RegisterActivityStep3.class).setup().get();
        Spinner cars = step3.findViewById(R.id.spinner), models = step3.findViewById(R.id.spinner_city);
        waitUntil(() -> cars.getCount() == 3 && models.getCount() == 1);
        server.stop();
        select(cars, 1);
        assertEquals("Internet Connection", nextMessage()[0]); // the models
        // The failed request leaves the models spinner at its single entry.
        assertEquals(1, models.getCount());

        // A second step 3 started with the server already down makes the car list request fail as
        // well.
        Robolectric.buildActivity(RegisterActivityStep3.class).setup();
        assertEquals("Internet Connection", nextMessage()[0]); // the cars
        // Every dialog either screen showed must be closed after a failure, not just the latest
        // one.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * Same as the step 3 case but for the country and city lists; step 1 reports a failure with a
     * toast.
     */
    @Test
    public void countryAndCityListErrorsCloseTheWaitAndSaySo() throws Exception {
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Spinner countries = step1.findViewById(R.id.spinner), cities = step1.findViewById(R.id.spinner_city);
        waitUntil(() -> countries.getCount() == 3 && cities.getCount() == 1);
        server.stop();
        select(countries, 1);
        // The latest dialog right after the selection is the city wait; the toast is read only
        // once it has closed, so the assertion does not race the failing request.
        Dialog cityWait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !cityWait.isShowing());
        assertEquals("شبکه با اشکال روبرو است . کمی بعد امتحان کنید", ShadowToast.getTextOfLatestToast());

        // Cleared so the second assertion cannot pass on the toast left by the city failure.
        ShadowToast.reset();
        Robolectric.buildActivity(RegisterActivity.class).setup();
        Dialog countryWait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !countryWait.isShowing());
        assertEquals("شبکه با اشکال روبرو است . کمی بعد امتحان کنید", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers the gallery branch: a query result without a file path column on steps 1 and 3, no
     * registered cursor on step 2, and the step 2 wait dialog closing once step 3 has started.
     */
    @Test
    public void galleryPicksAreShownAndStepTwoClosesItsWait() throws Exception {
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Spinner countries = step1.findViewById(R.id.spinner), cities = step1.findViewById(R.id.spinner_city);
        waitUntil(() -> countries.getCount() == 3 && cities.getCount() == 1);
        // the gallery's address answers a query with a row that has no file path column
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DISPLAY_NAME));
        noPath.setResults(new Object[][]{{"photo.png"}});
        gallery(step1, step1.findViewById(R.id.img1), R.id.img1, noPath);
        step1.findViewById(R.id.btn_login).performClick();

        RegisterStep2Activity step2 = follow(RegisterStep2Activity.class);
        gallery(step2, step2.findViewById(R.id.img2), R.id.img2, null);
        gallery(step2, step2.findViewById(R.id.img1), R.id.img1, null);
        step2.findViewById(R.id.btn_login).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Checked before follow so the test sees the wait both open on the tap and close once step
        // 3 is running.
        assertTrue(wait.isShowing());
        RegisterActivityStep3 step3 = follow(RegisterActivityStep3.class);
        assertFalse(wait.isShowing());
        gallery(step3, step3.findViewById(R.id.lin_carCard), R.id.img2, noPath);
    }

    /** The splash's register button, step 1 (photo, country, city) and step 2 (two photos). */
    private static RegisterActivityStep3 openStep3() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View buttons = splash.findViewById(R.id.lin_total);
        // The click targets a view inside this group, so its visibility is waited for first.
        waitUntil(() -> buttons.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btn_register).performClick();

        RegisterActivity step1 = follow(RegisterActivity.class);
        Spinner countries = step1.findViewById(R.id.spinner), cities = step1.findViewById(R.id.spinner_city);
        // Three countries and one city entry must be present before the pick; the city list
        // reaches three entries only after a country is chosen.
        waitUntil(() -> countries.getCount() == 3 && cities.getCount() == 1);
        LoginTest.pickCountry(countries, step1.findViewById(R.id.edt_mobile), 1, "+90");
        waitUntil(() -> cities.getCount() == 3);
        // Checks the refilled list's content before position 2 is selected, so a wrong city list
        // fails here.
        assertEquals("Ankara", ((CountryList) cities.getItemAtPosition(2)).getName());
        select(cities, 2);
        photo(step1, step1.findViewById(R.id.img1), R.id.img1);
        step1.findViewById(R.id.btn_login).performClick();

        RegisterStep2Activity step2 = follow(RegisterStep2Activity.class);
        photo(step2, step2.findViewById(R.id.img2), R.id.img2);
        photo(step2, step2.findViewById(R.id.img1), R.id.img1);
        step2.findViewById(R.id.btn_login).performClick();

        RegisterActivityStep3 step3 = follow(RegisterActivityStep3.class);
        Spinner cars = step3.findViewById(R.id.spinner), models = step3.findViewById(R.id.spinner_city);
        waitUntil(() -> cars.getCount() == 3 && models.getCount() == 1);
        return step3;
    }

    /**
     * Picks the car at position 1, waits for its three models and chooses position 1, which must
     * be named "Corolla".
     */
    private static void pickCarAndModel(Activity step3) throws Exception {
        Spinner cars = step3.findViewById(R.id.spinner), models = step3.findViewById(R.id.spinner_city);
        select(cars, 1);
        waitUntil(() -> models.getCount() == 3);
        assertEquals("Corolla", ((CountryList) models.getItemAtPosition(1)).getName());
        select(models, 1);
    }

    /** Taps a photo slot, takes "Take Photo" and answers the camera intent with a thumbnail, as a camera does. */
    private static void photo(Activity activity, View slot, int image) {
        // Item 0 of the chooser dialog is taken as the camera option; gallery below takes item 1.
        slot.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result returns the bitmap in the "data" extra, which is where
        // ACTION_IMAGE_CAPTURE puts its thumbnail when no output address is given.
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // assertSame requires the very bitmap from the result to be shown, so a copy or rescale
        // before display would fail here.
        assertSame(thumbnail, ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap());
    }

    /** Taps a photo slot, takes "Choose from Gallery" and answers with the content address of an 8 px image. */
    private static void gallery(Activity activity, View slot, int image, RoboCursor query) {
        slot.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Appending the image id gives each slot its own content address, so streams and cursors
        // registered for different slots do not collide.
        Uri picked = Uri.parse("content://media/external/images/media/" + image);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is encoded as PNG and registered as the stream behind the picked address, so
        // opening that address decodes an 8 px wide image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Without a cursor no query result is registered for the address; with one, that cursor
        // answers the query.
        if (query != null)
            shadowOf(activity.getContentResolver()).setCursor(picked, query);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A width of 8 shows that the registered stream was decoded into the slot's image.
        assertEquals(8, ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap().getWidth());
    }
}
