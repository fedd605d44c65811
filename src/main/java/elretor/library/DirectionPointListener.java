/*
 * Callback that receives a finished route line; GetPathFromLocation calls it only when a route was
 * actually built.
 */
package elretor.library;

import com.google.android.gms.maps.model.PolylineOptions;

/** Receives the route line that GetPathFromLocation built, on the UI thread. */
public interface DirectionPointListener {
    void onPath(PolylineOptions polyLine);
}
