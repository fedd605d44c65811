// Stand-in for io.nlopez.smartlocation (SmartLocation), which no registry serves: only the members
// this app calls (with(ctx).location().state().locationServicesEnabled() and
// with(ctx).location().oneFix().start(listener)), done for real over android.location.LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    /** Location requests. Every request made through it is a single fix. */
    public static class LocationControl {
        private final Context context;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationState state() {
            return new LocationState(context);
        }

        /**
         * This does nothing here, because start always stops after one fix; in the library, a
         * request started without oneFix() keeps delivering updates.
         */
        public LocationControl oneFix() {
            return this;
        }

        /**
         * Asks every enabled provider (GPS and network) for one update and delivers the first
         * location that arrives to the listener on the main looper, then cancels the other request.
         */
        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final LocationListener single = new LocationListener() {
                private boolean delivered;

                @Override
                public void onLocationChanged(Location location) {
                    if (delivered) {
                        return;
                    }
                    delivered = true;
                    manager.removeUpdates(this);
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestSingleUpdate(provider, single, Looper.getMainLooper());
                }
            }
        }
    }

    /** Whether location services are on: the GPS or the network provider is enabled. */
    public static class LocationState {
        private final Context context;

        LocationState(Context context) {
            this.context = context;
        }

        public boolean locationServicesEnabled() {
            LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
