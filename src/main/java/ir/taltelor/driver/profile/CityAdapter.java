/*
 * Adds nothing to CountryAdapter, so cities and car models render with the same row binding and
 * the same empty-text fallback.
 */
package ir.taltelor.driver.profile;

import android.content.Context;

import java.util.List;

/** Spinner adapter of cities (RegisterActivity) and car models (RegisterActivityStep3); rows bound as CountryAdapter does. */
public class CityAdapter extends CountryAdapter {

    public CityAdapter(Context context, int layoutRes, List<CountryList> list) {
        super(context, layoutRes, list);
    }
}
