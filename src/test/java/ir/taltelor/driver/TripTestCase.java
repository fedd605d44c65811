/*
 * Shared helpers for trip tests built on AppTestCase: loginAs writes the driver id into both
 * stores login uses, row, text and dialog poll the UI until a view or dialog is ready, and map,
 * fake and last build a GoogleMap over dynamic proxies and read back what the code under test
 * asked of it. Calls recorded by map go into a list the test owns, oldest first, and last searches
 * that list from its end.
 */
package ir.taltelor.driver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the trip tests: the driver logged in as login stores it, row taps, and a map handed over as the host would. */
public abstract class TripTestCase extends AppTestCase {

    /** What login stores for the driver: Hawk DRIVER_ID and appPref "userid". */
    protected static void loginAs(String driverId) {
        Context app = RuntimeEnvironment.getApplication();
        Hawk.init(app).build();
        Hawk.put("DRIVER_ID", driverId);
        // commit writes the preference synchronously, so the id is stored before the next screen
        // is built; Hawk is initialised first because put needs it.
        app.getSharedPreferences("appPref", Context.MODE_PRIVATE).edit().putString("userid", driverId).commit();
    }

    /** The row at position, scrolling the list (and so paging it) until it is laid out. */
    protected static View row(RecyclerView list, int position) throws Exception {
        waitUntil(() -> {
            int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            // Scrolling is clamped to the last loaded row: asking for position 5 with 3 items
            // scrolls to position 2, and polling goes on until the list has more than 5 items and
            // that holder is laid out.
            if (n > 0) list.scrollToPosition(Math.min(position, n - 1));
            return n > position && list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view, with the Persian digits that font.CustomTextView shows read back as ASCII. */
    protected static String text(View root, int id) {
        StringBuilder out = new StringBuilder(((TextView) root.findViewById(id)).getText());
        for (int i = 0; i < out.length(); i++)
            if (out.charAt(i) >= '۰' && out.charAt(i) <= '۹') out.setCharAt(i, (char) ('0' + out.charAt(i) - '۰'));
        return out.toString();
    }

    /** Waits for a showing dialog whose txt_title reads title. */
    protected static Dialog dialog(String title) throws Exception {
        // An array cell is used because the lambda cannot assign a local; with several matching
        // dialogs the last one in the shown list wins.
        final Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.isShowing() ? d.findViewById(ir.taltelor.driver.R.id.txt_title) : null;
                if (t != null && title.equals(t.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A GoogleMap whose renderer records every call (name, arguments) into calls. */
    protected static GoogleMap map(List<Object[]> calls) {
        // Both factories receive a non-recording proxy through zza before the map is built.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(fake(zze.class, null));
        return new GoogleMap(fake(IGoogleMapDelegate.class, calls));
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, List<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (calls != null) calls.add(new Object[]{method.getName(), args});
            Class<?> r = method.getReturnType();
            if (r == void.class) return null;
            // A one-element array of the primitive type yields its default, e.g. 0 for int or
            // false for boolean.
            if (r.isPrimitive()) return Array.get(Array.newInstance(r, 1), 0);
            if (r == LatLng.class) return new LatLng(0, 0);
            // Interface results get their own non-recording proxy so chained calls do not hit
            // null; any other class type returns null.
            return r.isInterface() ? fake(r, null) : null;
        });
    }

    /** The arguments of the recorded calls of that name. */
    protected static Object[] last(List<Object[]> calls, String name) {
        // Returns the arguments of the most recent call with that name, or null if none; a call
        // recorded without arguments also has null here, as Proxy passes null for them.
        for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i)[0].equals(name)) return (Object[]) calls.get(i)[1];
        return null;
    }
}
