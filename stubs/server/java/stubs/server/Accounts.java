/*
 * Answers the driver app's account requests from the shared in-memory State rather than a real
 * backend. Each method reads request fields through BackEnd.Req.get, finds or changes driver
 * records with put, and returns a JSON object built by State.o. The app branches on the status
 * string in that object.
 */
package stubs.server;

import static stubs.server.State.o;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sign-in, registration and profile endpoints, and the country, city and car lists. */
final class Accounts {
    private final State s;

    Accounts(State s) {
        this.s = s;
    }

    /**
     * elretor Splash: driverId, lat, lng, version_code. "0" (or none) is a driver not signed in; an
     * unfinished registration or documents not yet verified also answer NOT_REGISTER.
     */
    Object splash(BackEnd.Req r) throws JSONException {
        String id = r.get("driverId");
        if (id.isEmpty() || id.equals("0")) return o("status", "NOT_REGISTER");
        JSONObject d = s.driver(id);
        if (d == null) return o("status", "NOT_FOUND");
        s.move(d, r.get("lat"), r.get("lng"));
        d.put("version", r.get("version_code"));
        if (d.optString("block").equals("1")) return o("status", "DRIVER_BLOCK");
        if (!d.optString("register").equals("3") || !d.optString("verify").equals("1")) return o("status", "NOT_REGISTER");
        if (!d.optString("sms").equals("1")) return o("status", "SMS");
        return o("status", "OK", "firstName", d.optString("firstName"), "lastName", d.optString("lastName"));
    }

    /** elretor Login: mobile. */
    Object login(BackEnd.Req r) throws JSONException {
        if (State.tail(r.get("mobile")).length() < 7) return o("status", "TRY_AGAINE");
        JSONObject d = s.driverByMobile(r.get("mobile"));
        if (d == null) return o("status", "NOT_FOUND");
        if (d.optString("block").equals("1")) return o("status", "USER_BLOCK");
        if (!d.optString("verify").equals("1")) return o("status", "NOT_VERIFY");
        d.put("logins", d.optInt("logins") + 1);
        return o("status", "OK", "driverId", d.optString("id"), "firstName", d.optString("firstName"),
                "lastName", d.optString("lastName"), "smsCode", d.optString("smsCode"));
    }

    /** mobileapi and driverapi getCountryList (body driverId= or driverid=0). */
    Object countries(BackEnd.Req r) throws JSONException {
        return o("country", pick(s.countries, "id", "country", "image", "code"));
    }

    /** driverapi getCity?id=country. */
    Object cities(BackEnd.Req r) throws JSONException {
        return o("city", pick(filter(s.cities, "country", r.get("id")), "id", "city"));
    }

    Object cars(BackEnd.Req r) throws JSONException {
        return o("cars", pick(s.cars, "id", "name", "image"));
    }

    /** getCarsModelList?id=car. */
    Object models(BackEnd.Req r) throws JSONException {
        return o("models", pick(filter(s.models, "car", r.get("id")), "id", "model"));
    }

    /** Multipart: carTag, car, model, driverId and the photos imgCarCart, imgInsurance. */
    Object register3(BackEnd.Req r) throws JSONException {
        if (r.broken) return o("status", "TRY_AGAINE");
        JSONObject d = s.driver(r.get("driverId"));
        JSONObject model = State.find(s.models, "id", r.get("model"));
        byte[] card = r.files.get("imgCarCart"), insurance = r.files.get("imgInsurance");
        String why = d == null ? "Driver not found, please register again"
                : r.get("carTag").isEmpty() ? "Please enter the car tag"
                : State.find(s.cars, "id", r.get("car")) == null ? "Please select a car"
                : model == null || !model.optString("car").equals(r.get("car")) ? "Please select the car model"
                : card == null || card.length == 0 || insurance == null || insurance.length == 0 ? "Please add both photos" : null;
        if (why != null) return o("status", "FALSE", "message", why);
        d.put("tag", r.get("carTag")).put("car", r.get("car")).put("model", r.get("model"));
        d.put("imgCarCart", card.length).put("imgInsurance", insurance.length);
        d.put("register", "3").put("verify", "0");
        s.uploads.put(d.optString("id") + "/imgCarCart", card);
        s.uploads.put(d.optString("id") + "/imgInsurance", insurance);
        return o("status", "OK", "message", "Your documents were received");
    }

    /** LocationActivity push token, body "&regid=..&userid=..". */
    Object regid(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("userid"));
        if (d == null) return o("status", "error", "message", "driver not found");
        if (r.get("regid").isEmpty()) return o("status", "error", "message", "empty token");
        d.put("token", r.get("regid"));
        return o("status", "ok", "message", "token saved");
    }

    /** LoginActivity2: userid, text (the SMS code). */
    Object verifyMobile(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("userid"));
        if (d == null) return o("status", "error", "message", "user not found");
        if (!r.get("text").equals(d.optString("smsCode"))) return o("status", "error", "message", "the code is wrong");
        d.put("sms", "1");
        return o("status", "ok", "message", "mobile verified");
    }

    /** LoginActivity2: user. Sends the same code again and counts it. */
    Object sendSmsAgain(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("user"));
        if (d == null) return o("status", "error", "message", "user not found");
        // No message is sent: only the smsSent counter goes up, and the code stays the smsCode
        // that login returns.
        d.put("smsSent", d.optInt("smsSent") + 1);
        return o("status", "ok", "message", "code sent to " + d.optString("mobile"));
    }

    /** ProfileActivity (notoapi getDriverInfo): driverId. */
    Object driverInfo(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverId"));
        if (d == null) return o("status", "NOT_FOUND", "message", "driver not found");
        return o("status", "OK", "firstName", d.optString("firstName"), "lastName", d.optString("lastName"),
                "mobile", d.optString("mobile"), "tag", d.optString("tag"), "email", d.optString("email"),
                "car", name(s.cars, d.optString("car"), "name"), "model", name(s.models, d.optString("model"), "model"),
                "city", name(s.cities, d.optString("city"), "city"),
                "serviceStatus", d.optString("active").equals("1") ? "IN SERVICE" : "OUT OF SERVICE");
    }

    /** DargahActivity (api getDriverInfo), body "&driverId=..": credit as a whole number. */
    Object driverCredit(BackEnd.Req r) throws JSONException {
        JSONObject d = s.driver(r.get("driverId"));
        if (d == null) return o("status", "NOT_FOUND", "message", "driver not found");
        return o("status", "OK", "credit", String.valueOf(State.whole(d, "credit")));
    }

    private static String name(List<JSONObject> list, String id, String field) {
        JSONObject x = State.find(list, "id", id);
        return x == null ? "" : x.optString(field);
    }

    private static List<JSONObject> filter(List<JSONObject> list, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : list) if (x.optString(key).equals(value)) out.add(x);
        return out;
    }

    static JSONArray pick(List<JSONObject> list, String... keys) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject x : list) {
            JSONObject y = new JSONObject();
            for (String k : keys) y.put(k, x.optString(k));
            a.put(y);
        }
        return a;
    }
}
