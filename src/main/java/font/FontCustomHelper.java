/*
 * Keeps one Typeface read from the assets, so every text control shares it instead of loading the
 * font file again.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's text typeface from the assets once and hands it to the custom text controls.
 */
public class FontCustomHelper {
    private static FontCustomHelper instance;
    private final Typeface customTextTypeface;

    private FontCustomHelper(Context context) {
        customTextTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/yekan.ttf");
    }

    public static FontCustomHelper getInstance(Context context) {
        // Created on the first call; later calls return the same object and ignore their context
        // argument.
        if (instance == null) {
            // The application context is used, so the singleton never holds an activity alive.
            instance = new FontCustomHelper(context.getApplicationContext());
        }
        return instance;
    }

    public Typeface getCustomTextTypeface() {
        return customTextTypeface;
    }
}
