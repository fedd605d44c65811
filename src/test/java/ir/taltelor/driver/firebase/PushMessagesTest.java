/*
 * Drives the app's FCM service with hand-built data messages and checks what each one leads to.
 * The outcomes are the trip offer screen and the trip it stores on accept, the cancellation
 * screen, the notifications posted to the tray, and the alarm and voice record players. push turns
 * alternating key and value strings into a RemoteMessage and delivers it to a newly created
 * service; a test then follows the activity the service started or reads the notification
 * manager's shadow through tray. The media tests register ShadowMediaPlayer listeners and media
 * info before any player exists, because the shadow consults them when a player is created or
 * given a source.
 */
package ir.taltelor.driver.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import ir.taltelor.driver.AppTestCase;
import ir.taltelor.driver.R;
import ir.taltelor.driver.activity.PlayAudioActivity;
import ir.taltelor.driver.activity.TripCancell;
import ir.taltelor.driver.adapter.RecordAdapter;
import ir.taltelor.driver.database.DataSource;
import ir.taltelor.driver.list.RecordList;
import ir.taltelor.driver.location.LocationActivity;
import ir.taltelor.driver.trip_online.MainRequest;
import ir.taltelor.driver.trip_online.StartTripActivity;
import ir.taltelor.driver.trip_online.TripOnlineList;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** Data messages delivered to the app's FCM service as the host does, and the screens they open. */
public class PushMessagesTest extends AppTestCase {

    /**
     * Keys and values must alternate: with an odd count, keysAndValues[i + 1] runs past the end
     * and throws on the last key. Each call creates a fresh service instance, so nothing is
     * carried between pushes in the service object itself.
     */
    private static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        for (int i = 0; i < keysAndValues.length; i += 2)
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // The tests read the effects of onMessageReceived, such as a started screen or a posted
        // notification, immediately after this call returns.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /**
     * Tests that post more than one notification cancel the earlier ones first, so get(0) is the
     * one just posted.
     */
    private static List<Notification> tray() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen lacks the id.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tripOfferIsShownAndAcceptedIntoTheTripScreen() throws Exception {
        // As the assertions below show, part1 to part4 carry two coordinate pairs, part5 to part7
        // three addresses, part10 the price, part11 the return flag, part12 the distance and
        // part13 the request id, while message gives the trip count.
        push("title", "1", "message", "2", "part1", "41.01", "part2", "28.97", "part3", "41.05", "part4", "29.01",
                "part5", "Taksim", "part6", "Besiktas", "part7", "Levent", "part8", "", "part9", "",
                "part10", "45000", "part11", "1", "part12", "7.5 km", "part13", "77");
        MainRequest offer = follow(MainRequest.class);
        assertEquals("Taksim", text(offer, R.id.txt_address0));
        assertEquals("Besiktas", text(offer, R.id.txt_address1));
        assertEquals("Levent", text(offer, R.id.txt_address2));
        // the app's text views show Persian digits
        assertEquals("۴۵۰۰۰ $ ", text(offer, R.id.txt_price));
        assertEquals("۷.۵ km", text(offer, R.id.txt_distance));
        assertEquals("YES", text(offer, R.id.txt_back));
        // The trip count comes from the message value "2", not from any part field.
        assertEquals("۲", text(offer, R.id.txt_trip_count));

        // Accepting starts StartTripActivity with the trip as extras, finishes the offer and
        // writes the trip to the local database, which is read back below.
        offer.findViewById(R.id.lin_accept).performClick();
        Intent trip = shadowOf(offer).getNextStartedActivity();
        assertEquals(StartTripActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("77", trip.getStringExtra("req_id"));
        assertEquals("41.01", trip.getStringExtra("firstlat"));
        assertEquals("Besiktas", trip.getStringExtra("second_address"));
        assertTrue(offer.isFinishing());
        // The stored record maps part3 to lat1 and part7 to add2, so swapping the second and third
        // points would fail here.
        TripOnlineList stored = new DataSource(offer).GetOnlineTrip();
        assertEquals("Taksim", stored.getAddress());
        assertEquals("41.05", stored.getLat1());
        assertEquals("Levent", stored.getAdd2());
        assertEquals("1", stored.getBack());
    }

    @Test
    public void rejectedOfferClosesWithoutATrip() throws Exception {
        // This push sends only one coordinate pair and the request id; with part11 absent, the
        // return flag reads NO.
        push("title", "1", "message", "1", "part1", "41.01", "part2", "28.97", "part13", "78");
        MainRequest offer = follow(MainRequest.class);
        assertEquals("NO", text(offer, R.id.txt_back));
        offer.findViewById(R.id.lin_reject).performClick();
        assertTrue(offer.isFinishing());
        // Rejecting starts nothing and stores nothing, so the online trip read back has a null
        // first latitude.
        assertEquals(null, shadowOf(offer).getNextStartedActivity());
        assertEquals(null, new DataSource(offer).GetOnlineTrip().getFirst_lat());
    }

    @Test
    public void cancelledTripIsAnnounced() throws Exception {
        // With part1 set to "11" and an empty title and message, the service opens TripCancell,
        // whose submit button only closes it.
        push("title", "", "message", "", "part1", "11");
        TripCancell screen = follow(TripCancell.class);
        screen.findViewById(R.id.lin_submit).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void messageEightPostsANotificationOpeningTheDashboard() {
        // Type 8 posts a notification instead of starting a screen: the push's message becomes the
        // notification title, its title becomes the text, and the content intent targets
        // LocationActivity.
        push("title", "See you at 9", "message", "Management", "part1", "8");
        Notification notification = tray().get(0);
        assertEquals("Management", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at 9", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LocationActivity.class.getName(), opens.getComponent().getClassName());
        // No activity is started directly, so the dashboard opens only from the notification.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Each call pops one intent from the application's started queue and returns null once nothing
     * new has been started.
     */
    private static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pushesLackingTitlePart1OrAllAreStillHandled() {
        // Even without a title or message, part1 "11" still reaches the cancellation screen.
        push("part1", "11");
        assertEquals(TripCancell.class.getName(), started());
        push("message", "Hello"); // nothing to act on
        assertEquals(null, started());
        // part1 "1000" is the alarm push, sent here without the "all" key; it both posts a
        // notification with a raw-resource sound and starts PlayAudioActivity, using the same
        // sound as alarm "0" in the last test.
        push("title", "t", "message", "Alarm", "part1", "1000", "alarm", "0");
        assertEquals("android.resource://ir.taltelor.driver/2131623937", tray().get(0).sound.toString());
        assertEquals(PlayAudioActivity.class.getName(), started());
    }

    @Test
    public void voiceRecordPreparesInTheBackgroundAndItsDownloadPlaysOnlyWhenDone() throws Exception {
        // EMULATE makes calls in an invalid state behave as the framework's player does rather
        // than being ignored, and it applies to every player created, including the adapter's.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String stream = "https://app.taxi-service.example/voice/7.wav", broken = "https://app.taxi-service.example/voice/8.wav";
        String downloaded = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio.wav";
        // MediaInfo(5000, 2000) gives a 5000 ms duration and a 2000 ms preparation delay, which is
        // why the main looper is advanced 2 s before the state becomes STARTED.
        ShadowMediaPlayer.addMediaInfo(toDataSource(stream), new ShadowMediaPlayer.MediaInfo(5000, 2000));
        // The downloaded file gets default media info, so it can be opened once written.
        ShadowMediaPlayer.addMediaInfo(toDataSource(screen, Uri.parse(downloaded)), new ShadowMediaPlayer.MediaInfo());
        // setDataSource on this path throws IOException, which sends the adapter down its download
        // route.
        ShadowMediaPlayer.addException(toDataSource(broken), new IOException("cannot open"));

        // the click returns while the stream prepares; it starts once prepared
        record(screen, stream).findViewById(R.id.play).performClick();
        // RecordAdapter.mediaPlayer is static, so the state read here belongs to whichever player
        // the adapter assigned last, shared by every row.
        assertEquals(State.PREPARING, shadowOf(RecordAdapter.mediaPlayer).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.STARTED, shadowOf(RecordAdapter.mediaPlayer).getState());

        // a record that cannot be opened is downloaded; the earlier audio.wav is not played meanwhile
        server.stop();
        // With the server stopped, the download cannot finish. The toast marks the end of the
        // attempt, and the player is checked both before and after it.
        record(screen, broken).findViewById(R.id.play).performClick();
        assertNotEquals(State.STARTED, shadowOf(RecordAdapter.mediaPlayer).getState());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertNotEquals(State.STARTED, shadowOf(RecordAdapter.mediaPlayer).getState());
    }

    /** A bound row of RecordAdapter for one driver's record at the path. */
    private static View record(Activity screen, String path) throws Exception {
        // The fields are set by reflection from name and value pairs, all strings, so renaming a
        // RecordList field makes this fail with NoSuchFieldException.
        RecordList record = new RecordList();
        String[][] fields = {{"id", "7"}, {"kind", "1"}, {"alarm", "0"}, {"driverid", "1"}, {"date", "1403/02/11"}, {"path", path}};
        for (String[] f : fields) {
            Field field = RecordList.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(record, f[1]);
        }
        // The holder is created and bound by hand rather than through layout, so the returned
        // itemView has its listeners attached without the list ever being measured.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        RecordAdapter adapter = new RecordAdapter(screen, Collections.singletonList(record), 0, 0, list);
        RecordAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        return row.itemView;
    }

    @Test
    public void alarmSoundsAndPlaysOneOfTheTwoRawSounds() throws Exception {
        // Every data source gets default media info so PlayAudioActivity's players can prepare.
        // The create listener keeps only the newest player's shadow in the one-element array.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        Context app = RuntimeEnvironment.getApplication();

        // alarm "0" with all "0" selects alarm_one for both the notification sound and the player.
        // The next assertions tie the id in the sound URI to its resource entry name.
        push("title", "t", "message", "Alarm", "part1", "1000", "all", "0", "alarm", "0");
        Notification notification = tray().get(0);
        assertEquals("android.resource://ir.taltelor.driver/2131623937", notification.sound.toString());
        assertEquals("alarm_one", app.getResources().getResourceEntryName(2131623937));
        assertEquals(PlayAudioActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        PlayAudioActivity screen = follow(PlayAudioActivity.class);
        assertEquals(R.raw.alarm_one, player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // The stop button finishes PlayAudioActivity.
        screen.findViewById(R.id.lin_stop).performClick();
        assertTrue(screen.isFinishing());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // all "1" and alarm "1" switch both the sound and the played resource to alarm_all.
        push("title", "t", "message", "Alarm", "part1", "1000", "all", "1", "alarm", "1");
        assertEquals("android.resource://ir.taltelor.driver/2131623936", tray().get(0).sound.toString());
        assertEquals("alarm_all", app.getResources().getResourceEntryName(2131623936));
        follow(PlayAudioActivity.class);
        assertEquals(R.raw.alarm_all, player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }
}
