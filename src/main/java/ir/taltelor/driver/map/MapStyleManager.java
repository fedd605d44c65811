/*
 * Switches the map's style as the zoom changes. Styles are kept by minimum zoom in a sorted map.
 * Each time the camera stops, the entry with the greatest key not above the current zoom picks the
 * resource. The map is restyled only when that choice differs from the last one applied. Creation
 * goes through attachToMap, which registers the manager as the map's camera-idle listener.
 */
package ir.taltelor.driver.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.Map;
import java.util.TreeMap;

import ir.taltelor.driver.G;

/** Applies raw JSON map styles by zoom level: the style with the greatest minZoom not above the camera's zoom. */
public class MapStyleManager implements GoogleMap.OnCameraIdleListener {

    private final Context context;
    private final GoogleMap googleMap;
    /**
     * Keys are minimum zoom levels and values are raw resource ids; adding the same minZoom again
     * replaces its resource.
     */
    private final TreeMap<Float, Integer> styles = new TreeMap<>();
    /**
     * 0 means no custom style, which is how the map starts, so nothing is reloaded until some
     * entry matches.
     */
    private int currentStyle = 0;

    private MapStyleManager(Context context, GoogleMap googleMap) {
        this.context = context;
        this.googleMap = googleMap;
    }

    /** Makes a manager for the map and registers it as the map's camera-idle listener. */
    public static MapStyleManager attachToMap(Context context, GoogleMap googleMap) {
        MapStyleManager manager = new MapStyleManager(context, googleMap);
        googleMap.setOnCameraIdleListener(manager);
        return manager;
    }

    /** Uses the raw style resource from minZoom upwards, and applies the right style at once. */
    public void addStyle(float minZoom, int rawRes) {
        styles.put(minZoom, rawRes);
        onCameraIdle();
    }

    @Override
    public void onCameraIdle() {
        try {
            float zoom = googleMap.getCameraPosition() != null ? googleMap.getCameraPosition().zoom : 0f;
            // Example: with styles at 0 and 15, zoom 14.2 picks the first and zoom 15 or above
            // picks the second.
            Map.Entry<Float, Integer> entry = styles.floorEntry(zoom);
            int style = entry == null ? 0 : entry.getValue(); // below every minZoom: the default look
            if (style == currentStyle) {
                return;
            }
            // currentStyle is updated before applying, so a style that fails to apply is not
            // retried until the choice changes.
            currentStyle = style;
            MapStyleOptions options = style == 0 ? null : MapStyleOptions.loadRawResourceStyle(context, style);
            // setMapStyle(null) restores the default look; a false result means the style could
            // not be parsed.
            if (!googleMap.setMapStyle(options)) {
                G.log("MapStyleManager: style not applied " + style);
            }
        } catch (Exception e) {
            G.log("MapStyleManager: " + e);
        }
    }
}
