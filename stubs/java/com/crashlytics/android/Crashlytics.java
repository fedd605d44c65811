// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-reporting service no
// registry serves: only the members this app calls. It reports nothing and only keeps the user data.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static volatile String userIdentifier;
    private static volatile String userEmail;
    private static volatile String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
