// Stand-in for io.nlopez.smartlocation's LocationGooglePlayServicesProvider, which no registry
// serves: only the member this app calls. This stand-in never asks the user to change location
// settings, so there is no settings result to handle and onActivityResult does nothing.
package io.nlopez.smartlocation.location.providers;

import android.content.Intent;

public class LocationGooglePlayServicesProvider {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
