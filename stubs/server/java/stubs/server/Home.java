package stubs.server;

import static stubs.server.State.o;

import org.json.JSONException;
import org.json.JSONObject;

/** The home screens' endpoints: duty state, position, push token, credit and rating summary. */
final class Home {
    private final State s;

    Home(State s) {
        this.s = s;
    }

    /** elretor Main: driverId. */
    Object mainReq(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverId"));
        if (d == null) return o("status", "TRY_AGAINE", "message", "driver not found");
        String month = State.now().substring(0, 7);
        int trips = 0;
        for (JSONObject t : s.tripsOf(d.optString("id")))
            if (t.optString("status").equals("20") && t.optString("finishDate").startsWith(month)) trips++;
        return o("status", "OK", "credit", d.optString("credit"), "rate", d.optString("rate"),
                "activityStatus", d.optString("active"), "img_profile", d.optString("img"), "tripMonth", String.valueOf(trips));
    }

    /** elretor Main: driverId, activityStatus "0"/"1", lat, lng. */
    Object changeDriverTripStatus(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverId"));
        if (d == null) return o("status", "NOT_FOUND", "message", "driver not found");
        String to = r.get("activityStatus");
        if (!to.matches("[01]")) return o("status", "ERROR", "message", "activityStatus must be 0 or 1");
        d.put("active", to);
        s.move(d, r.get("lat"), r.get("lng"));
        return o("status", "OK", "activityStatus", to);
    }

    /** elretor Main: driverId, token, lat, lng. */
    Object getDriverToken(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverId"));
        if (d == null) return o("status", "NOT_FOUND", "message", "driver not found");
        if (r.get("token").isEmpty()) return o("status", "ERROR", "message", "empty token");
        d.put("token", r.get("token"));
        s.move(d, r.get("lat"), r.get("lng"));
        return o("status", "OK");
    }

    /** Both Mains: driver, lat, lng. The callers read "address" before the status. */
    Object submitLatLng(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driver"));
        String address = s.address(r.get("lat"), r.get("lng"));
        if (d == null) return o("status", "error", "address", address, "message", "driver not found");
        if (!s.move(d, r.get("lat"), r.get("lng"))) return o("status", "error", "address", "", "message", "no position");
        return o("status", "ok", "address", address);
    }

    /** Both Mains: driver, active=0, lat, lng. Leaves duty. */
    Object exitFromApp(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driver"));
        if (d == null) return o("status", "error", "message", "driver not found");
        d.put("active", "0");
        s.move(d, r.get("lat"), r.get("lng"));
        return o("status", "ok", "message", "signed out");
    }

    /** LocationActivity: driver, active, lat, lng. The caller reads credit, active and address before the status. */
    Object changeDriverStatus(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driver"));
        if (d == null) return o("status", "error", "credit", "0", "active", "0", "address", "", "message", "driver not found");
        String to = r.get("active");
        if (to.matches("[01]")) d.put("active", to);
        s.move(d, r.get("lat"), r.get("lng"));
        return o("status", to.matches("[01]") ? "ok" : "error", "credit", d.optString("credit"), "active", d.optString("active"),
                "address", s.address(d.optString("lat"), d.optString("lng")),
                "message", d.optString("active").equals("1") ? "in service" : "out of service");
    }

    /** ShowDialogActivity: driver. Takes the driver off duty. */
    Object goOffDuty(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driver"));
        if (d == null) return o("status", "error", "message", "driver not found");
        d.put("active", "0");
        return o("status", "ok", "active", "0", "message", "out of service");
    }

    /** LocationActivity: driverid. Its error branch reads "error". */
    Object trafficMode(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverid"));
        if (d == null) return o("status", "error", "error", "driver not found");
        return o("status", "ok", "teraffic", d.optString("traffic"));
    }

    /** LocationActivity: userid, lat, lng. status2 is not "ok" while the driver has a trip in progress. */
    Object driverInformation(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("userid"));
        if (d == null) return o("status", "error", "status2", "error", "message", "driver not found");
        s.move(d, r.get("lat"), r.get("lng"));
        JSONObject t = s.activeTrip(d.optString("id"));
        if (t != null) return o("status", "ok", "status2", "trip", "req_id", t.optString("id"), "triponleneid", t.optString("id"));
        return o("status", "ok", "status2", "ok", "credit", d.optString("credit"), "average", d.optString("rate"),
                "address", s.address(d.optString("lat"), d.optString("lng")), "driver_status", d.optString("active"));
    }
}
