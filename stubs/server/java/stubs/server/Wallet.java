package stubs.server;

import static stubs.server.State.o;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Credit, transactions and messages. Finishing a trip books its fare here. */
final class Wallet {
    /** The company's share of a fare. */
    static final double FEE = 0.15;
    private final State s;

    Wallet(State s) {
        this.s = s;
    }

    /**
     * Ends a trip and books it: a cash trip (payment "0") takes the fee from the driver's credit
     * (kind "0"), a credit trip adds the fare less the fee (kind "1").
     */
    void finish(JSONObject t) throws JSONException {
        t.put("status", "20").put("finishDate", State.now());
        JSONObject d = s.driver(t.optString("driver"));
        if (d == null) return;
        long price = State.whole(t, "price"), fee = Math.round(price * FEE);
        boolean cash = t.optString("payment").equals("0");
        long change = cash ? -fee : price - fee, credit = State.whole(d, "credit") + change;
        d.put("credit", String.valueOf(credit));
        int id = 1;
        for (JSONObject x : s.transactions) id = Math.max(id, x.optInt("id") + 1);
        s.transactions.add(o("id", String.valueOf(id), "driver", d.optString("id"), "date", State.now(),
                "kind", cash ? "0" : "1", "price", String.valueOf(price), "ajans_price", String.valueOf(fee),
                "driver_price", String.valueOf(Math.abs(change)), "tak30net_price", "0", "code", t.optString("code"),
                "peymentcode", "TRIP-" + t.optString("id"), "new_credit", String.valueOf(credit), "date_en", State.now(),
                "taxi_tel_name", "Taltelor"));
    }

    /** get_transaction: step, limit, userid. Totals are whole numbers read before the status. */
    Object transactions(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("userid"));
        if (d == null) return o("status", "error", "day", "0", "week", "0", "month", "0", "message", "driver not found");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject x : s.transactions) if (x.optString("driver").equals(d.optString("id"))) mine.add(0, x);
        LocalDateTime now = LocalDateTime.now();
        long[] sums = new long[3];
        LocalDateTime[] since = {now.toLocalDate().atStartOfDay(), now.minusDays(7), now.minusDays(30)};
        for (JSONObject x : mine) {
            if (!x.optString("kind").matches("[01]")) continue;
            LocalDateTime at = LocalDateTime.parse(x.optString("date_en"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < 3; i++) if (!at.isBefore(since[i])) sums[i] += State.whole(x, "price");
        }
        return o("status", "ok", "day", String.valueOf(sums[0]), "week", String.valueOf(sums[1]), "month", String.valueOf(sums[2]),
                "transaction", Accounts.pick(State.page(mine, r), "id", "date", "kind", "price", "ajans_price", "driver_price",
                        "tak30net_price", "code", "peymentcode", "new_credit", "date_en", "taxi_tel_name"));
    }

    /** get_message (first page and the adapter's further pages): step, limit, kind. Newest first. */
    Object messages(BackEnd.Req r) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : s.messages) if (r.get("kind").isEmpty() || m.optString("kind").equals(r.get("kind"))) list.add(0, m);
        return o("status", "ok", "message", Accounts.pick(State.page(list, r), "id", "date", "title", "content", "image"));
    }
}
