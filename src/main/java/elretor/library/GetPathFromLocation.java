/*
 * Downloads a Google Directions reply for two points on a background thread and decodes it with
 * DirectionsJSONParser. The first route becomes a blue, 10-pixel, geodesic polyline. The result
 * passes from doInBackground to onPostExecute, which calls the listener only when a line was
 * built. Any failure is logged and nothing is delivered. As with any AsyncTask, each instance can
 * be executed only once.
 */
package elretor.library;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ir.taltelor.driver.G;
import ir.taltelor.driver.location.DirectionsJSONParser;

/** Fetches Google Directions from source to destination in the background and hands the route polyline to the listener. */
public class GetPathFromLocation extends AsyncTask<Void, Void, PolylineOptions> {

    private final LatLng source;
    private final LatLng destination;
    private final DirectionPointListener listener;

    public GetPathFromLocation(LatLng source, LatLng destination, DirectionPointListener listener) {
        this.source = source;
        this.destination = destination;
        this.listener = listener;
    }

    /** The same URL shape as StartTripActivity.getDirectionsUrl. */
    private String getUrl() {
        // Coordinates are written as Java's default double text, e.g.
        // origin=35.7,51.4&destination=35.8,51.5.
        return "https://maps.googleapis.com/maps/api/directions/json?origin=" + source.latitude + "," + source.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude + "&sensor=false";
    }

    @Override
    protected PolylineOptions doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // G.url lets the backend.url property send this request to another server while
            // keeping the path and query.
            connection = (HttpURLConnection) new URL(G.url(getUrl())).openConnection();
            // Both timeouts are 15 s, so a dead network ends the task with an exception instead of
            // waiting indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped; the JSON parser does not need them.
                body.append(line);
            }
            reader.close();

            List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(body.toString()));
            // An error reply also ends here, because the parser returns an empty list when
            // "routes" is missing; the whole body is logged to show what came back.
            if (routes.isEmpty()) {
                G.log("GetPathFromLocation: no route in " + body);
                return null;
            }
            // the first route is Google's recommended one
            List<LatLng> points = new ArrayList<>();
            for (HashMap<String, String> point : routes.get(0)) {
                // The parser stores coordinates as text, so they are parsed back to double here.
                points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
            }
            return new PolylineOptions().addAll(points).width(10).color(Color.BLUE).geodesic(true);
        } catch (Exception e) {
            G.log("GetPathFromLocation: " + e);
            return null;
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(PolylineOptions polylineOptions) {
        // Runs on the UI thread, so the listener may add the line to a map directly.
        if (polylineOptions != null && listener != null) {
            listener.onPath(polylineOptions);
        }
    }
}
