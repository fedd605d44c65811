package ir.taltelor.driver.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import io.nlopez.smartlocation.SmartLocation;
import ir.taltelor.driver.G;
import ir.taltelor.driver.ShowDialogActivity;
import ir.taltelor.driver.location.LocationActivity;

/**
 * Fired by the dashboards' repeating 10 s alarm (start()): reads whether a network is up and
 * refreshes the internet and GPS indicators of the dashboard that is showing, and opens
 * ShowDialogActivity (turn location on / go off duty) over it while location is off.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh(context);
    }

    /**
     * Calls Internet_change/Gps_change of the dashboard G.currentActivity holds, and nothing when
     * another screen (or none) is current. Those static helpers write the static indicator views
     * of the last dashboard of their class that ran define(), and Gps_change asks SmartLocation
     * with G.currentActivity, so they are only called while that dashboard is the current, live
     * activity. Receivers run on the main thread, as the view writes need.
     */
    static void refresh(Context context) {
        boolean connected = isConnected(context);
        Activity activity = G.currentActivity;
        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        try {
            if (activity instanceof LocationActivity) {
                LocationActivity.Internet_change(connected);
                LocationActivity.Gps_change();
            } else if (activity instanceof elretor.activity.MainActivity) {
                elretor.activity.MainActivity.Internet_change(connected);
                elretor.activity.MainActivity.Gps_change();
            } else {
                return;
            }
            // location off under a dashboard: the screen that offers to turn it on or to go off duty
            if (!SmartLocation.with(activity).location().state().locationServicesEnabled())
                activity.startActivity(new Intent(activity, ShowDialogActivity.class));
        } catch (RuntimeException e) {
            // e.g. the dashboard's views not looked up yet: the next alarm tries again
            G.log("NetworkStateReceiver: " + e.toString());
        }
    }

    static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
