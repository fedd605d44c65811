/*
 * Starts the wallet, transaction, profile and message screens with explicit intents after storing
 * a driver as login would, seeds the inherited test server's state where needed, and checks what
 * each screen shows. Text is read through text, which turns Persian digits into Latin ones so
 * expectations can be written in ASCII, and list rows through row, which scrolls until the holder
 * exists. Paged lists are checked across a page boundary by waiting for the item count to grow
 * before reading the later rows.
 */
package ir.taltelor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elretor.activity.SplashActivity;
import ir.taltelor.driver.dargah.DargahActivity;
import ir.taltelor.driver.firebase.NotificationRecieveActivity;
import ir.taltelor.driver.message.MessageListActivity;
import ir.taltelor.driver.profile.ProfileActivity;
import ir.taltelor.driver.trancaction.TransactionActivity;
import ir.taltelor.driver.trancaction.TransactionAdapter;
import ir.taltelor.driver.trancaction.TransactionList;

/** Wallet, transactions, profile and messages, each started with the intent the home builds. */
public class WalletTest extends AppTestCase {

    /**
     * The Robolectric application, used for Hawk, the preferences and the explicit intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the driver the way login does: Hawk DRIVER_ID and appPref "userid". */
    private void login(String id) {
        Hawk.init(app).build();
        Hawk.put("DRIVER_ID", id);
        // commit rather than apply, so the preference is written before the screen is built.
        app.getSharedPreferences("appPref", 0).edit().putString("userid", id).commit();
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type) {
        // setup runs the new activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup();
    }

    /** A view's text with the Persian digits font.CustomTextView shows read back as Latin ones. */
    private static String text(android.view.View v, int id) {
        StringBuilder out = new StringBuilder();
        for (char c : ((TextView) v.findViewById(id)).getText().toString().toCharArray())
            out.append(c >= '\u06f0' && c <= '\u06f9' ? (char) (c - '\u06f0' + '0') : c);
        return out.toString();
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) throws Exception {
        // Scrolls first so the holder for i gets laid out; unlike TripTestCase.row there is no
        // clamp, so i must already be within the adapter's items.
        list.scrollToPosition(i);
        waitUntil(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void walletShowsCreditOnEachStartAndPresetsFillTheirLabel() throws Exception {
        login("1");
        ActivityController<DargahActivity> c = open(DargahActivity.class);
        DargahActivity a = c.get();
        // The credit is shown with two spaces before the dollar sign.
        waitUntil(() -> text(a, R.id.txt_etebar).equals("120  $"));

        // Each row holds a preset's tap target, the label it must fill and the card whose
        // background marks the selection.
        int[][] cards = {{R.id.txt_5, R.id.txt_51, R.id.cv5}, {R.id.txt_10, R.id.txt_101, R.id.cv10},
                {R.id.txt_15, R.id.txt_151, R.id.cv15}, {R.id.txt_20, R.id.txt_201, R.id.cv20},
                {R.id.txt_30, R.id.txt_301, R.id.cv30}, {R.id.txt_40, R.id.txt_401, R.id.cv40}};
        String[] amounts = {"5 $", "10 $", "15 $", "20 $", "30 $", "40 $"};
        int blue = ContextCompat.getColor(a, R.color.btn_enable), white = ContextCompat.getColor(a, R.color.white);
        for (int i = 0; i < cards.length; i++) {
            a.findViewById(cards[i][0]).performClick();
            assertEquals(amounts[i], text(a, cards[i][1]));
            assertEquals(amounts[i], text(a, R.id.edt_etebar));
            // After each tap only the tapped card has the btn_enable colour and the five others
            // are white.
            for (int[] card : cards)
                assertEquals(card == cards[i] ? blue : white,
                        ((CardView) a.findViewById(card[2])).getCardBackgroundColor().getDefaultColor());
        }

        // back on screen after the credit changed: read again, a debt shown as it comes
        server.state.driver("1").put("credit", "-2500");
        // Pause, stop, restart and resume bring the same activity back to the front, which must
        // trigger a new credit read; a negative value keeps its sign and gets a thousands
        // separator.
        c.pause().stop().restart().resume();
        waitUntil(() -> text(a, R.id.txt_etebar).equals("-2,500  $"));
    }

    @Test
    public void transactionsShowTotalsRowsByKindAndNextPage() throws Exception {
        login("1");
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Dated three days back so it falls inside the week and month totals but outside the
        // day's.
        String lastWeek = LocalDateTime.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Columns are id, date, kind, price and driver_price.
        String[][] added = {{"5", lastWeek, "0", "30", "5"}, {"6", now, "1", "50", "8"}, {"7", now, "4", "12", "0"}};
        for (String[] t : added)
            server.state.transactions.add(new JSONObject().put("id", t[0]).put("driver", "1").put("date", t[1])
                    .put("date_en", t[1]).put("kind", t[2]).put("price", t[3]).put("driver_price", t[4])
                    .put("new_credit", "1250").put("peymentcode", "P-" + t[0]));

        TransactionActivity a = open(TransactionActivity.class).get();
        RecyclerView list = a.findViewById(R.id.recy);
        waitUntil(() -> list.getAdapter() != null);
        // The totals, 50 for the day and 80 for week and month, come from these additions together
        // with the server's seeded rows.
        assertEquals("50 تومان ", text(a, R.id.txt_day));
        assertEquals("80 تومان ", text(a, R.id.txt_week));
        assertEquals("80 تومان ", text(a, R.id.txt_month));

        // newest first: kinds 4, 1, 0 added above, then the seeded 3, 0 and (next page) 10
        String[] titles = {"12 $ Increase Credit  from ", "8 $ Increase Credit   for ", "5 $ Decrease Credit   for ",
                "26 $ Increase Credit  for ", "6 $ Decrease Credit   for ", "100 $ Increase Credit  / "};
        int[] colours = {R.color.cardview_enable, R.color.cardview_enable, R.color.text_red,
                R.color.cardview_enable, R.color.text_red, R.color.cardview_enable};
        for (int i = 0; i < titles.length; i++) {
            // The sixth row comes with the next page, so the item count is waited for before
            // scrolling to it.
            if (i == 5) waitUntil(() -> list.getAdapter().getItemCount() == 6);
            TextView title = row(list, i).itemView.findViewById(R.id.txt_title);
            // Titles are compared by prefix only; the rest of each title is not fixed here.
            assertTrue(text(title, R.id.txt_title), text(title, R.id.txt_title).startsWith(titles[i]));
            // A row's colour is read from the span covering its first character: cardview_enable
            // for increases, text_red for decreases.
            ForegroundColorSpan first = ((Spanned) title.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0];
            assertEquals(ContextCompat.getColor(a, colours[i]), first.getForegroundColor());
        }
    }

    @Test
    public void transactionsTellAFailedLoadAndARowOfAnotherKindKeepsNoOldText() throws Exception {
        login("1");
        System.setProperty("backend.url", "http://127.0.0.1:1"); // nothing listens there
        TransactionActivity a = open(TransactionActivity.class).get();
        // The progress bar going away marks the end of the failed load; only then is the toast
        // read.
        waitUntil(() -> a.findViewById(R.id.linear_progresbar).getVisibility() == View.GONE);
        assertEquals("شبکه با اشکال روبرو است . کمی بعد امتحان کنید", ShadowToast.getTextOfLatestToast());

        // a row view that showed a kind 0 transaction, bound again to one of kind 2 (no wording)
        List<TransactionList> rows = new ArrayList<>();
        for (String kind : new String[]{"0", "2"}) {
            // The two rows differ only in kind and payment code, so their titles can differ only
            // by kind.
            TransactionList t = new TransactionList();
            t.setKind(kind);
            t.setDriver_price("5");
            t.setNew_credit("10");
            t.setPeymentcode("P-" + kind);
            t.setDate_en("2024-04-01 09:00:00");
            rows.add(t);
        }
        RecyclerView list = a.findViewById(R.id.recy);
        TransactionAdapter adapter = new TransactionAdapter(a, rows, 100, 100, list);
        TransactionAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        // Rebinding the same holder models a recycled view; kind 2 has no wording, so an empty
        // title shows nothing of the kind 0 text survived.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.txt_title));
    }

    @Test
    public void profileShowsTheDriver() throws Exception {
        login("1");
        ProfileActivity a = open(ProfileActivity.class).get();
        // The name appearing marks the end of the load; the other fields are read after it.
        waitUntil(() -> text(a, R.id.txt_profile_name).equals("Ahmet"));
        assertEquals("Yilmaz", text(a, R.id.txt_profile_family));
        assertEquals("+905321112233", text(a, R.id.txt_mobile));
        assertEquals("34 ABC 123", text(a, R.id.txt_car_tag));
        assertEquals("ahmet@driver.example", text(a, R.id.txt_email));
        // Car brand and model are joined with two spaces.
        assertEquals("Toyota  Corolla", text(a, R.id.txt_model));
        assertEquals("Istanbul", text(a, R.id.txt_city));
        assertEquals("OUT OF SERVICE", text(a, R.id.txt_device_kind));
    }

    @Test
    public void profileOfAnUnknownDriverLogsOutToTheSplash() throws Exception {
        // Driver 99 is unknown to the test server, so the profile load ends in the not-found
        // dialog.
        login("99");
        ProfileActivity a = open(ProfileActivity.class).get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("not found your information", text(d.getWindow().getDecorView(), R.id.txt_title));
        d.findViewById(R.id.lin_submit).performClick();
        // Confirming the dialog removes the stored driver id, then starts the splash with
        // CLEAR_TOP and finishes the profile.
        assertFalse(Hawk.contains("DRIVER_ID"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void messagesFromSupportListPageAndOpen() throws Exception {
        login("1");
        // Four extra support messages, ids 5 to 8, of kind 250 and with an empty image.
        for (int i = 5; i <= 8; i++)
            server.state.messages.add(new JSONObject().put("id", "" + i).put("kind", "250").put("date", "2024-05-0" + i)
                    .put("title", "Notice " + i).put("content", "Body " + i).put("image", ""));
        // Reached through the support screen's message entry rather than started directly.
        open(SupportActivity.class).get().findViewById(R.id.lin_message).performClick();
        MessageListActivity a = follow(MessageListActivity.class);
        RecyclerView list = a.findViewById(R.id.recy);
        waitUntil(() -> list.getAdapter() != null);
        // newest first; kind 100 is not a driver message; rows 6 and 7 come with the next page
        String[] titles = {"Notice 8", "Notice 7", "Notice 6", "Notice 5", "Holiday", "New fares", "Welcome"};
        for (int i = 0; i < titles.length; i++) {
            // Rows 5 and 6 arrive with the next page, so the count of 7 is waited for before
            // reading them.
            if (i == 5) waitUntil(() -> list.getAdapter().getItemCount() == 7);
            assertEquals(titles[i], text(row(list, i).itemView, R.id.txt_title));
        }

        // Row 4 is a seeded message; tapping it must open NotificationRecieveActivity with its
        // title, content and image address as extras.
        row(list, 4).itemView.findViewById(R.id.lin_adapter).performClick();
        Intent shown = follow(NotificationRecieveActivity.class).getIntent();
        assertEquals("Holiday", shown.getStringExtra("title"));
        assertEquals("Extra requests expected this weekend.", shown.getStringExtra("content"));
        assertEquals("https://app.example/img/msg-4.png", shown.getStringExtra("url"));
    }
}
