package stubs.server;

import static stubs.server.State.o;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-ins for Google's Directions and Static Maps APIs, and the images the state links to. */
final class Google {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * origin=lat,lng and destination=lat,lng: one leg of two steps, first along the meridian,
     * then along the parallel, each a Google encoded polyline of interpolated points.
     */
    Object directions(BackEnd.Req r) throws JSONException {
        double[] a = latLng(r.get("origin")), b = latLng(r.get("destination"));
        if (a == null || b == null) return o("status", "INVALID_REQUEST", "routes", new JSONArray(), "error_message", "origin and destination must be lat,lng");
        double[] corner = {b[0], a[1]};
        JSONArray steps = new JSONArray();
        List<double[]> all = new ArrayList<>();
        double meters = 0;
        for (double[][] seg : new double[][][]{{a, corner}, {corner, b}}) {
            List<double[]> pts = new ArrayList<>();
            for (int i = 0; i <= 4; i++)
                pts.add(new double[]{seg[0][0] + (seg[1][0] - seg[0][0]) * i / 4, seg[0][1] + (seg[1][1] - seg[0][1]) * i / 4});
            double m = State.km(seg[0], seg[1]) * 1000;
            meters += m;
            all.addAll(all.isEmpty() ? pts : pts.subList(1, pts.size()));
            steps.put(o("distance", amount(m, true), "duration", amount(m / 8.33, false), "start_location", loc(seg[0]),
                    "end_location", loc(seg[1]), "polyline", o("points", encode(pts)), "travel_mode", "DRIVING",
                    "html_instructions", steps.length() == 0 ? "Head " + (b[0] >= a[0] ? "north" : "south") : "Turn " + (b[1] >= a[1] ? "east" : "west")));
        }
        JSONObject leg = o("distance", amount(meters, true), "duration", amount(meters / 8.33, false), "start_location", loc(a),
                "end_location", loc(b), "start_address", fmt(a), "end_address", fmt(b), "steps", steps);
        JSONObject route = o("summary", "stand-in route", "legs", new JSONArray().put(leg), "overview_polyline", o("points", encode(all)));
        return o("status", "OK", "geocoded_waypoints", new JSONArray(), "routes", new JSONArray().put(route));
    }

    /** size=WxH and any markers=...|lat,lng: a PNG of that size with the markers placed and joined. */
    Object staticMap(BackEnd.Req r) throws IOException {
        String[] size = r.get("size").split("x");
        int w = clamp(size.length == 2 ? size[0] : "", 400), h = clamp(size.length == 2 ? size[1] : "", 250);
        List<double[]> marks = new ArrayList<>();
        for (String pair : r.query.split("&"))
            if (pair.startsWith("markers="))
                for (String part : BackEnd.Req.decode(pair.substring(8)).split("\\|")) {
                    double[] p = latLng(part);
                    if (p != null) marks.add(p);
                }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEDE9E0));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(3));
        for (int x = 20; x < w; x += 60) g.drawLine(x, 0, x, h);
        for (int y = 15; y < h; y += 45) g.drawLine(0, y, w, y);
        double[] lo = {90, 180}, hi = {-90, -180};
        for (double[] p : marks)
            for (int i = 0; i < 2; i++) { lo[i] = Math.min(lo[i], p[i]); hi[i] = Math.max(hi[i], p[i]); }
        int[][] xy = new int[marks.size()][];
        for (int k = 0; k < marks.size(); k++) {
            double[] p = marks.get(k);
            double fx = hi[1] > lo[1] ? (p[1] - lo[1]) / (hi[1] - lo[1]) : 0.5, fy = hi[0] > lo[0] ? (hi[0] - p[0]) / (hi[0] - lo[0]) : 0.5;
            xy[k] = new int[]{(int) (20 + fx * (w - 40)), (int) (20 + fy * (h - 40))};
        }
        g.setColor(new Color(0x4285F4));
        for (int k = 1; k < xy.length; k++) g.drawLine(xy[k - 1][0], xy[k - 1][1], xy[k][0], xy[k][1]);
        for (int k = 0; k < xy.length; k++) {
            g.setColor(k == 0 ? new Color(0x34A853) : new Color(0xEA4335));
            g.fillOval(xy[k][0] - 7, xy[k][1] - 7, 14, 14);
        }
        g.dispose();
        return png(img);
    }

    /** Any *.png path: a 96x96 picture whose colour comes from the path, e.g. /img/profile-1.png. */
    Object image(BackEnd.Req r) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(16, 54, 64, 56);
        g.dispose();
        return png(img);
    }

    /** Google's encoded polyline format (precision 5). */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
        sb.append((char) (v + 63));
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return p.length == 2 ? State.point(p[0], p[1]) : null;
    }

    private static JSONObject loc(double[] p) throws JSONException {
        return o("lat", p[0], "lng", p[1]);
    }

    private static String fmt(double[] p) {
        return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
    }

    /** {"text": "1.2 km" / "3 mins", "value": meters / seconds}. */
    private static JSONObject amount(double v, boolean meters) throws JSONException {
        long n = Math.round(v);
        String text = meters ? (n < 1000 ? n + " m" : String.format(Locale.US, "%.1f km", n / 1000.0)) : Math.max(1, (n + 59) / 60) + " mins";
        return o("text", text, "value", n);
    }

    private static int clamp(String s, int def) {
        try {
            return Math.max(1, Math.min(2048, Integer.parseInt(s.trim())));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
