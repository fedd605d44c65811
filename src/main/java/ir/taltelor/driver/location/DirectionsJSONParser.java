/*
 * Reads route geometry out of a Google Directions JSON reply. parse walks routes, legs and steps
 * in order and flattens every step's encoded polyline into one list of points per route. Each
 * point is a map holding "lat" and "lng" as text. decodePoly does the per-step decoding.
 * GetPathFromLocation uses only the first route.
 */
package ir.taltelor.driver.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.taltelor.driver.G;

/** Turns a Google Directions reply into one list of "lat"/"lng" points per route, decoding each step's polyline. */
public class DirectionsJSONParser {

    public DirectionsJSONParser() {
    }

    /** routes[].legs[].steps[].polyline.points, decoded and joined in order; a malformed reply is logged and the complete routes read so far are returned. */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String encoded = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        for (double[] p : decodePoly(encoded)) {
                            HashMap<String, String> point = new HashMap<>();
                            // Doubles are stored as text and parsed again by the caller;
                            // Double.toString keeps enough digits for the value to round-trip
                            // exactly.
                            point.put("lat", Double.toString(p[0]));
                            point.put("lng", Double.toString(p[1]));
                            path.add(point);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            // A missing "routes", "legs", "steps" or "polyline" key, as in an error reply, gives a
            // shorter or empty list rather than an exception.
            G.log("DirectionsJSONParser: " + e);
        }
        return routes;
    }

    /** The encoded polyline algorithm: zig-zag deltas of 1e-5 degrees in 5-bit chunks offset by 63. */
    static List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int[] delta = new int[2];
            for (int c = 0; c < 2; c++) {
                // Each value is a run of characters: subtract 63, keep the low 5 bits and read on
                // while bit 0x20 is set. For example "_p~iF" gives chunks 0, 17, 31, 10 and 7, so
                // result = 7700000.
                int b, shift = 0, result = 0;
                do {
                    if (index >= len) {
                        return poly; // truncated input: drop the unfinished point
                    }
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: the low bit marks a negative value, e.g. 7700000 gives 3850000, 3
                // gives ~1 = -2, and 4 gives 2.
                delta[c] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            // Values are deltas from the previous point, so lat and lng accumulate along the whole
            // string; the first point is relative to 0,0.
            lat += delta[0];
            lng += delta[1];
            // Dividing by 1e5 turns the stored integers into degrees, e.g. 3850000 becomes 38.5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
