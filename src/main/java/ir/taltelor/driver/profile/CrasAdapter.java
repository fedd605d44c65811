/*
 * Subclass with no behaviour of its own: every row is bound by CountryAdapter into the layout
 * passed in.
 */
package ir.taltelor.driver.profile;

import android.content.Context;

import java.util.List;

/** Spinner adapter of cars (RegisterActivityStep3); rows bound as CountryAdapter does. */
public class CrasAdapter extends CountryAdapter {

    public CrasAdapter(Context context, int layoutRes, List<CountryList> list) {
        super(context, layoutRes, list);
    }
}
