package stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * A stand-in for the ride-hailing company's back end and for Google's Directions and Static Maps
 * APIs, written for running and testing the driver app on this machine. It listens on 127.0.0.1
 * only, keeps its data in {@link State} (seeded from seed.json) and answers every endpoint the app
 * calls the way that endpoint's caller reads it. The app's URLs keep their path and query when
 * their host is pointed here, so requests are dispatched on the path alone.
 */
public final class BackEnd {
    public final State state = State.load();
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();

    interface Handler {
        Object on(Req r) throws Exception;
    }

    private BackEnd(int port) throws IOException {
        Accounts a = new Accounts(state);
        Home h = new Home(state);
        Wallet w = new Wallet(state);
        Trips t = new Trips(state, w);
        Google g = new Google();
        String p = "/index.php/";
        // elretor screens
        on(p + "api/apiDriver/splash", a::splash);
        on(p + "mobileapi/api/getCountryList", a::countries);
        on(p + "mobileapi/apiDriver/driverLogin", a::login);
        on(p + "driverapi/api/getCarsList", a::cars);
        on(p + "driverapi/api/getCarsModelList", a::models);
        on(p + "driverapi/apiDriver/register3", a::register3);
        on(p + "driverapi/apiDriver/driverRequests", t::driverRequests);
        on(p + "driverapi/apiDriver/mainReq", h::mainReq);
        on(p + "driverapi/apiDriver/changeDriverTripStatus", h::changeDriverTripStatus);
        on(p + "driverapi/apiDriver/getDriverToken", h::getDriverToken);
        on(p + "rideapi/apiDriver/tripInfo", t::tripInfo);
        on(p + "rideapi/apiDriver/changeStepTrip", t::changeStepTrip);
        on(p + "rideapi/apiDriver/driverCancellTrip", t::driverCancellTrip);
        // older ir.taltelor screens
        on(p + "webservice_driver/submit_lat_lng_driver", h::submitLatLng);
        on(p + "webservice_driver/exit_from_app_driver", h::exitFromApp);
        on(p + "webservice_driver/change_driver_status", h::changeDriverStatus);
        on(p + "webservice/change_driver_status", h::goOffDuty);
        on(p + "webservice_driver/get_teraffic_mode", h::trafficMode);
        on(p + "webservice_driver/get_driver_information", h::driverInformation);
        on(p + "webservice/regid_driver", a::regid);
        on(p + "webservice_driver/verify_mobile", a::verifyMobile);
        on(p + "webservice_driver/send_sms_agein", a::sendSmsAgain);
        on(p + "notoapi/apiDriver/getDriverInfo", a::driverInfo);
        on(p + "api/apiDriver/getDriverInfo", a::driverCredit);
        on(p + "driverapi/api/getCountryList", a::countries);
        on(p + "driverapi/api/getCity", a::cities);
        on(p + "webservice/get_eghtesadi_requests", t::economyRequests);
        on(p + "webservice/get_accept_eghtesadi_request", t::acceptEconomy);
        on(p + "webservice/driver_get_accept_trip", t::acceptedTrips);
        on(p + "webservice/get_requests_driver", t::tripHistory);
        on(p + "appapi/apiDriver/tripInfo", t::tripInfoOld);
        on(p + "webservice/get_arrive_to_passenger", t::arriveToPassenger);
        on(p + "webservice/get_start_trip", t::startTrip);
        on(p + "webservice_trip_peyments/arrive_to_destination_total", t::arriveToDestination);
        on(p + "webservice/back_passenger", t::backPassenger);
        on(p + "webservice_driver/get_trip_info", t::tripInfoPoll);
        on(p + "webservice_driver/set_rate_passenger", t::ratePassenger);
        on(p + "webservice_driver/set_destinitions", t::setDestination);
        on(p + "webservice/cancell_trip_second_driver", t::cancelOld);
        on(p + "webservice/get_transaction", w::transactions);
        on(p + "webservice/get_message", w::messages);
        // Google
        on("/maps/api/directions/json", g::directions);
        on("/maps/api/staticmap", g::staticMap);
        routes.put("*.png", g::image);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.start();
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static BackEnd start(int port) {
        try {
            return new BackEnd(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] a) {
        BackEnd b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(b.url());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+$", "");
            Req r = new Req(path, x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) r.multipart(body, type);
            else r.form(new String(body, StandardCharsets.UTF_8));
            Handler h = routes.getOrDefault(path, path.endsWith(".png") ? routes.get("*.png") : null);
            Object out;
            try {
                synchronized (state) {
                    out = h == null ? new JSONObject().put("status", "NOT_FOUND").put("message", "no endpoint " + path) : h.on(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = new JSONObject().put("status", "ERROR").put("message", String.valueOf(e));
            }
            boolean png = out instanceof byte[];
            byte[] bytes = png ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/json; charset=utf-8");
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    /** One request: its path, the query and body parameters merged, and any uploaded files. */
    public static final class Req {
        public final String path, query;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        /** Set when a multipart body could not be read. */
        public boolean broken;

        Req(String path, String query) {
            this.path = path;
            this.query = query == null ? "" : query;
            form(this.query);
        }

        /** The parameter, trimmed, or "" when absent. */
        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Reads "a=1&b=2" and also "&a=1&b=2" as written by the URLConnection callers. */
        void form(String s) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.putIfAbsent(k, v);
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        void multipart(byte[] body, String type) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            byte[] delim = m.find() ? ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1) : null;
            int at = delim == null ? -1 : indexOf(body, delim, 0), parts = 0;
            byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int next = indexOf(body, delim, start), head = indexOf(body, gap, start);
                if (next < 0 || head < 0 || head > next) break;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                String name = attr(headers, "name"), file = attr(headers, "filename");
                if (name != null && file != null) files.put(name, data);
                else if (name != null) params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
                parts++;
                at = next;
            }
            broken = parts == 0;
        }

        private static String attr(String headers, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
