// Stand-in for Fabric's io.fabric.sdk.android.Kit, which no registry serves: only the type this app
// uses, as the base of the Crashlytics and Answers stand-ins. It does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
