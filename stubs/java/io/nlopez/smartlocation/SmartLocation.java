// Stand-in for io.nlopez.smartlocation (SmartLocation), which no registry serves: only the members
// this app calls (with(ctx).location().state().locationServicesEnabled() and
// with(ctx).location().oneFix().start(listener)), done for real over android.location.LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SmartLocation {

    private static final String TAG = "SmartLocation";

    private final Context context;

    private SmartLocation(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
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

        public LocationControl oneFix() {
            return this;
        }

        /**
         * Asks every enabled provider (GPS and network) for one update and delivers the first
         * location that arrives to the listener on the main looper, then cancels the other request.
         * If neither provider is enabled, the newest last known location (GPS, network or passive)
         * is delivered instead, if there is one; otherwise nothing is delivered. Without the
         * location permission nothing is delivered either. There is no timeout.
         */
        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null || listener == null) {
                return;
            }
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
            boolean requested = false;
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (isEnabled(manager, provider)) {
                        manager.requestSingleUpdate(provider, single, Looper.getMainLooper());
                        requested = true;
                    }
                }
                if (!requested) {
                    final Location last = newestLastKnown(manager);
                    if (last != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLocationUpdated(last);
                            }
                        });
                    }
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No location permission, no fix delivered", e);
                manager.removeUpdates(single);
            }
        }

        private static Location newestLastKnown(LocationManager manager) {
            Location newest = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location l;
                try {
                    l = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException e) {
                    l = null;
                }
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
            return newest;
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
            return manager != null && (isEnabled(manager, LocationManager.GPS_PROVIDER)
                    || isEnabled(manager, LocationManager.NETWORK_PROVIDER));
        }
    }

    static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            // Older platforms throw for a provider the device does not have.
            return false;
        }
    }
}
