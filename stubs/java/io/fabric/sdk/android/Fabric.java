// Stand-in for Fabric (io.fabric.sdk.android.Fabric), a crash-reporting service no registry serves:
// only Fabric.with(Context, Kit...), which this app calls. It reports nothing and only keeps the kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (INSTANCE) {
            INSTANCE.kits.addAll(Arrays.asList(kits));
        }
        return INSTANCE;
    }
}
