/*
 * On each alarm it writes the current connectivity to the app log and then runs the same refresh a
 * connectivity broadcast runs, so the indicators are brought up to date even when no network
 * change is broadcast.
 */
package ir.taltelor.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.taltelor.driver.G;

/**
 * Fired by the half-hourly alarm (request code 12345) that the dashboards and the online-trip
 * screen schedule: a periodic check-in that logs and refreshes the showing dashboard's internet
 * and GPS indicators, as NetworkStateReceiver does.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity is read here for the log and again inside refresh, so the two reads are
        // separate.
        G.log("AlarmReceiver: network " + (NetworkStateReceiver.isConnected(context) ? "up" : "down"));
        NetworkStateReceiver.refresh(context);
    }
}
