// Stand-in for io.nlopez.smartlocation (SmartLocation), which no registry serves: only the members
// this app calls. Receives the location that SmartLocation's one-shot fix delivers.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
