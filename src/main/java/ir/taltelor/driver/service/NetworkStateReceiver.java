/*
 * Every broadcast lands in refresh, which AlarmReceiver also calls, so both receivers share one
 * path: read connectivity once, then push it and the GPS state to whichever dashboard
 * G.currentActivity holds. Only a LocationActivity is followed by the location-services check, so
 * the elretor MainActivity dashboard gets indicator updates alone.
 */
package ir.taltelor.driver.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.nlopez.smartlocation.SmartLocation;
import ir.taltelor.driver.G;
import ir.taltelor.driver.ShowDialogActivity;
import ir.taltelor.driver.location.LocationActivity;

/**
 * Fired by the dashboards' repeating 10 s alarm (start()): reads whether a network is up and
 * refreshes the internet and GPS indicators of the dashboard that is showing, and opens
 * ShowDialogActivity (turn location on / go off duty) while location is off over LocationActivity,
 * whose duty state ("driver_state", "ntfSend") it reads.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh(context);
    }

    /**
     * Calls Internet_change/Gps_change of the dashboard G.currentActivity holds while it is open,
     * and nothing when another screen (or none) is current: those static helpers write the
     * indicator views of that dashboard, and Gps_change asks SmartLocation with G.currentActivity.
     */
    static void refresh(Context context) {
        // Read once before the dashboard checks, so a single value feeds Internet_change however
        // long the rest of the call takes.
        boolean connected = isConnected(context);
        Activity activity = G.currentActivity;
        // isFinishing excludes a dashboard that is closing while still held in G.currentActivity.
        if (activity instanceof LocationActivity && !activity.isFinishing()) {
            LocationActivity.Internet_change(connected);
            LocationActivity.Gps_change();
        } else if (activity instanceof elretor.activity.MainActivity && !activity.isFinishing()) {
            elretor.activity.MainActivity.Internet_change(connected);
            elretor.activity.MainActivity.Gps_change();
        } else {
            // Returning here also skips the ShowDialogActivity launch, so that screen is only ever
            // started over an open LocationActivity.
            return;
        }
        // location off under the older dashboard: the screen that offers to turn it on or to go off duty
        if (activity instanceof LocationActivity && !SmartLocation.with(activity).location().state().locationServicesEnabled())
            activity.startActivity(new Intent(activity, ShowDialogActivity.class));
    }

    /**
     * True for a network that is connected or still connecting; when there is no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
