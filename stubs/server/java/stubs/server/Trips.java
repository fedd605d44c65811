package stubs.server;

import static stubs.server.State.o;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trips and requests. A trip's "status": "0" open (no driver yet), "10" driving to the passenger,
 * "11" at the passenger, "12" on the way ("reached" counts the destinations reached), "13" going
 * back to the start (trips with back "1"), "20" finished. "cancel" is "", "USER", "DRIVER" or "ADMIN".
 */
final class Trips {
    private final State s;
    private final Wallet w;

    Trips(State s, Wallet w) {
        this.s = s;
        this.w = w;
    }

    // ---- elretor StartTripActivity: tripInfo / changeStepTrip / driverCancellTrip (reqId) ----

    Object tripInfo(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        JSONObject bad = unusable(t, "NOT_FOUND", "CANCELLED", "NOT_ASSIGNED");
        if (bad != null) return bad;
        JSONObject to = target(t);
        return o("status", "OK", "serviceKind", t.optString("serviceKind"), "tripStatus", t.optString("status"),
                "address1", t.optString("address1"), "address2", to.optString("address"),
                "lat1", t.optString("lat1"), "lng1", t.optString("lng1"), "lat2", to.optString("lat"), "lng2", to.optString("lng"),
                "stopTime", t.optString("stopTime"), "price", t.optString("price"), "toArriveTime", String.valueOf((arriveSeconds(t) + 59) / 60),
                "userName", t.optString("userName"), "tripPeyment", t.optString("payment"), "userMobile", t.optString("userMobile"));
    }

    /** Moves the trip one step on and answers with the step the driver is offered next. */
    Object changeStepTrip(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        if (t == null) return o("status", "NOT_FOUND", "message", "trip not found");
        if (!t.optString("cancel").isEmpty()) return o("status", "CANCELL_" + t.optString("cancel"));
        switch (t.optString("status")) {
            case "10":
                t.put("status", "11");
                return o("status", "START_TRIP");
            case "11":
                t.put("status", "12").put("reached", 0);
                return o("status", "ARRIVE_DESTINITION");
            case "12":
                String next = arrive(t, t.optInt("reached") + 1);
                return o("status", next.equals("continiue") ? "ARRIVE_DESTINITION" : next.equals("back") ? "BACK_TRIP" : "TRIP_FINISHED");
            case "13":
                w.finish(t);
                return o("status", "TRIP_FINISHED");
            case "20":
                return o("status", "TRIP_FINISHED");
            default:
                return o("status", "NOT_ASSIGNED", "message", "this request has no driver yet");
        }
    }

    Object driverCancellTrip(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        JSONObject bad = unusable(t, "NOT_FOUND", "CANCELLED", "NOT_ASSIGNED");
        if (bad != null) return bad;
        if (!t.optString("status").matches("1[01]")) return o("status", "ERROR", "message", "the trip has started and cannot be cancelled");
        t.put("cancel", "DRIVER");
        return o("status", "OK", "message", "trip cancelled");
    }

    // ---- trip_online.StartTripActivity (older flow; lower-case "ok") ----

    /** appapi tripInfo: the older screen's tripStatus is 10 to the passenger, 11 to the destination, 12 going back. */
    Object tripInfoOld(BackEnd.Req r) throws JSONException {
        JSONObject a = (JSONObject) tripInfo(r);
        String st = a.optString("tripStatus");
        if (!st.isEmpty()) a.put("tripStatus", st.equals("11") ? "10" : st.equals("12") ? "11" : st.equals("13") ? "12" : st);
        return a;
    }

    Object arriveToPassenger(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        JSONObject bad = unusableOld(t);
        if (bad != null) return bad;
        if (!t.optString("status").matches("1[01]")) return o("status", "error", "message", "not on the way to the passenger");
        t.put("status", "11");
        return o("status", "ok", "message", "arrived");
    }

    /** get_start_trip: reqId, peyment (kept as "startPeyment"). */
    Object startTrip(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        JSONObject bad = unusableOld(t);
        if (bad != null) return bad;
        if (t.optString("status").equals("12")) return o("status", "ok", "message", "already started");
        if (!t.optString("status").equals("11")) return o("status", "error", "message", "reach the passenger first");
        t.put("status", "12").put("reached", 0).put("startPeyment", r.get("peyment"));
        return o("status", "ok", "message", "trip started");
    }

    /** arrive_to_destination_total: reqId, kind "1".."4" (destination reached) or "5" (back at the start). */
    Object arriveToDestination(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        JSONObject bad = unusableOld(t);
        if (bad != null) return bad;
        int kind = r.num("kind", 0), n = dests(t).length();
        String st = t.optString("status");
        if (st.equals("20")) return done(t, "finished");
        if (kind == 5 && st.equals("13")) {
            w.finish(t);
            return done(t, "finished");
        }
        if (kind < 1 || kind > Math.min(n, 4) || !st.equals("12"))
            return o("status", "error", "message", "destination " + kind + " does not fit this trip's step");
        return done(t, arrive(t, kind));
    }

    /** back_passenger: reqId. Skips the remaining destinations and starts the way back. */
    Object backPassenger(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("reqId"));
        JSONObject bad = unusableOld(t);
        if (bad != null) return bad;
        if (!t.optString("status").equals("12") || !t.optString("back").equals("1"))
            return o("status", "error", "message", "this trip has no way back now");
        t.put("reached", dests(t).length()).put("status", "13");
        return o("status", "ok", "message", "going back");
    }

    /** get_trip_info: request_id, lat, lng (the driver's position). */
    Object tripInfoPoll(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("request_id"));
        if (t == null) return o("status", "error", "message", "trip not found");
        s.move(s.driver(t.optString("driver")), r.get("lat"), r.get("lng"));
        return money(t, o("status", "ok", "stop_time", t.optString("stopTime"), "distance_time", String.valueOf(arriveSeconds(t)),
                "cancell", t.optString("cancel").isEmpty() ? "0" : "1"));
    }

    /** set_destinitions: lat, lng (where the trip ended), request_id, peyment, userid, reqId. Ends the trip. */
    Object setDestination(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("request_id"));
        JSONObject bad = unusableOld(t);
        if (bad != null) return bad;
        if (!t.optString("status").matches("1[23]")) return o("status", "error", "message", "the trip is not under way");
        if (State.point(r.get("lat"), r.get("lng")) == null) return o("status", "error", "message", "no position");
        t.put("endLat", r.get("lat")).put("endLng", r.get("lng")).put("startPeyment", r.get("peyment"));
        w.finish(t);
        return money(t, o("status", "ok"));
    }

    /** set_rate_passenger: id (trip), rate "0.0".."5.0", dess. */
    Object ratePassenger(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("id"));
        if (t == null) return o("status", "error", "message", "trip not found");
        if (!t.optString("status").equals("20")) return o("status", "error", "message", "the trip is not finished");
        double rate;
        try {
            rate = Double.parseDouble(r.get("rate"));
        } catch (NumberFormatException e) {
            rate = -1;
        }
        if (rate < 0 || rate > 5) return o("status", "error", "message", "rate must be 0 to 5");
        t.put("passengerRate", r.get("rate")).put("dess", r.get("dess"));
        return o("status", "ok", "message", "thanks");
    }

    /** cancell_trip_second_driver: trip_online_id. */
    Object cancelOld(BackEnd.Req r) throws JSONException {
        JSONObject t = s.trip(r.get("trip_online_id"));
        JSONObject bad = unusableOld(t);
        if (bad != null) return bad;
        if (!t.optString("status").matches("1[01]")) return o("status", "error", "message", "the trip has started");
        t.put("cancel", "DRIVER");
        return o("status", "ok", "message", "trip cancelled");
    }

    // ---- lists ----

    /** elretor Requests: driverId. The driver's trips in progress. */
    Object driverRequests(BackEnd.Req r) throws JSONException {
        if (s.driver(r.get("driverId")) == null) return o("status", "NOT_FOUND", "message", "driver not found");
        JSONArray a = new JSONArray();
        for (JSONObject t : s.tripsOf(r.get("driverId"))) {
            if (!t.optString("cancel").isEmpty() || !t.optString("status").matches("1[0-3]")) continue;
            JSONObject to = target(t);
            a.put(o("id", t.optString("id"), "dateCreate", t.optString("date"), "price", t.optString("price"),
                    "tripPeyment", t.optString("payment"), "stopTime", t.optString("stopTime"), "tripBack", t.optString("back"),
                    "serviceKind", t.optString("serviceKind"), "lat1", t.optString("lat1"), "lng1", t.optString("lng1"),
                    "lat2", to.optString("lat"), "lng2", to.optString("lng"), "address1", t.optString("address1"), "address2", to.optString("address")));
        }
        return a.length() == 0 ? o("status", "EMPTY_LIST") : o("status", "OK", "requests", a);
    }

    /** get_eghtesadi_requests: step, limit. Open economy (service "1") requests. */
    Object economyRequests(BackEnd.Req r) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject t : s.trips.values())
            if (t.optString("status").equals("0") && t.optString("serviceKind").equals("1") && t.optString("cancel").isEmpty()) open.add(0, t);
        JSONArray a = new JSONArray();
        for (JSONObject t : State.page(open, r))
            a.put(o("id", t.optString("id"), "date", t.optString("date"), "price", t.optString("price"), "address1", t.optString("address1"),
                    "address2", last(t).optString("address"), "service", t.optString("serviceKind"), "tripid", t.optString("id"),
                    "back", t.optString("back")));
        return o("status", "ok", "trip", a);
    }

    /** get_accept_eghtesadi_request, body "&request_id=..&driverid=..": gives the open request to the driver. */
    Object acceptEconomy(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverid")), t = s.trip(r.get("request_id"));
        if (d == null) return o("status", "error", "message", "driver not found");
        if (t == null || !t.optString("status").equals("0") || !t.optString("cancel").isEmpty())
            return o("status", "error", "message", "this request is no longer available");
        t.put("driver", d.optString("id")).put("status", "10");
        return o("status", "ok", "lat1", t.optString("lat1"), "lng1", t.optString("lng1"), "req_id", t.optString("id"));
    }

    /** driver_get_accept_trip: step, limit, driverid. */
    Object acceptedTrips(BackEnd.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject t : State.page(s.tripsOf(r.get("driverid")), r)) {
            String st = t.optString("status");
            a.put(o("id", t.optString("id"), "trip_online_id", t.optString("id"), "date", t.optString("date"), "price", t.optString("price"),
                    "address1", t.optString("address1"), "address2", last(t).optString("address"), "service", t.optString("serviceKind"),
                    "first", st.matches("1[23]|20") ? "1" : "0", "second", st.equals("13") ? "1" : "0", "finished", st.equals("20") ? "1" : "0",
                    "lat1", t.optString("lat1"), "lng1", t.optString("lng1"), "back", t.optString("back"),
                    "cancell", t.optString("cancel").isEmpty() ? "0" : "1"));
        }
        return o("status", "ok", "trip", a);
    }

    /** get_requests_driver: step, limit, user. Trips plus their destinations (catid = trip id). */
    Object tripHistory(BackEnd.Req r) throws JSONException {
        JSONArray trips = new JSONArray(), dests = new JSONArray();
        for (JSONObject t : State.page(s.tripsOf(r.get("user")), r)) {
            String st = !t.optString("cancel").isEmpty() ? "cancelled" : t.optString("status").equals("20") ? "finished" : "active";
            trips.put(o("id", t.optString("id"), "address1", t.optString("address1"), "date", t.optString("date"),
                    "price", t.optString("price"), "lat1", t.optString("lat1"), "lng1", t.optString("lng1"), "status_trip", st));
            JSONArray ds = dests(t);
            for (int i = 0; i < ds.length(); i++) {
                JSONObject x = ds.getJSONObject(i);
                dests.put(o("id", t.optString("id") + "-" + (i + 1), "address", x.optString("address"), "lat", x.optString("lat"),
                        "lng", x.optString("lng"), "catid", t.optString("id")));
            }
        }
        return o("status", "ok", "trip", trips, "destinition", dests);
    }

    // ---- helpers ----

    /** Marks destination k reached: "continiue" (more to go), "back" (way back next) or "finished". */
    private String arrive(JSONObject t, int k) throws JSONException {
        int n = dests(t).length();
        t.put("reached", Math.min(k, n));
        if (k < n) return "continiue";
        if (t.optString("back").equals("1")) {
            t.put("status", "13");
            return "back";
        }
        w.finish(t);
        return "finished";
    }

    /** The older flow's arrival reply: where to drive next (the next destination, or the start when going back). */
    private JSONObject done(JSONObject t, String statusTrip) throws JSONException {
        boolean back = statusTrip.equals("back");
        JSONObject to = back ? null : target(t);
        return o("status", "ok", "status_trip", statusTrip, "lat", back ? t.optString("lat1") : to.optString("lat"),
                "lng", back ? t.optString("lng1") : to.optString("lng"), "address", back ? t.optString("address1") : to.optString("address"));
    }

    private JSONObject money(JSONObject t, JSONObject into) throws JSONException {
        long price = State.whole(t, "price");
        return into.put("price", String.valueOf(price)).put("price_driver", String.valueOf(price - State.whole(t, "discount")))
                .put("peyment_kind", t.optString("payment")).put("code", t.optString("code")).put("date", t.optString("date"));
    }

    private static JSONArray dests(JSONObject t) {
        JSONArray a = t.optJSONArray("dests");
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject last(JSONObject t) {
        JSONArray a = dests(t);
        return a.length() == 0 ? new JSONObject() : a.optJSONObject(a.length() - 1);
    }

    /** The destination the driver is heading for: the first one not reached yet (the last once all are). */
    private static JSONObject target(JSONObject t) {
        JSONArray a = dests(t);
        return a.length() == 0 ? new JSONObject() : a.optJSONObject(Math.min(t.optInt("reached"), a.length() - 1));
    }

    /** Seconds for the driver to reach the passenger at 30 km/h (0 once picked up or with no position). */
    private long arriveSeconds(JSONObject t) {
        JSONObject d = s.driver(t.optString("driver"));
        double[] from = d == null ? null : State.point(d.optString("lat"), d.optString("lng"));
        double[] to = State.point(t.optString("lat1"), t.optString("lng1"));
        if (from == null || to == null || !t.optString("status").equals("10")) return 0;
        return Math.round(State.km(from, to) / 30 * 3600);
    }

    private JSONObject unusable(JSONObject t, String missing, String cancelled, String open) throws JSONException {
        if (t == null) return o("status", missing, "message", "trip not found");
        if (!t.optString("cancel").isEmpty()) return o("status", cancelled, "message", "the trip was cancelled by " + t.optString("cancel").toLowerCase());
        if (t.optString("status").equals("0")) return o("status", open, "message", "this request has no driver yet");
        return null;
    }

    private JSONObject unusableOld(JSONObject t) throws JSONException {
        return unusable(t, "error", "error", "error");
    }
}
