/*
 * Button whose every constructor gives it the shared typeface from FontCustomHelper, and whose
 * text is passed through FormatHelper.toPersianNumber before the Button stores it.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // isInEditMode is true only inside the layout editor preview, so there the helper is never
        // called and the default font stays.
        if (!isInEditMode()) {
            final FontCustomHelper helper = FontCustomHelper.getInstance(context);
            final Typeface customTextTypeface = helper.getCustomTextTypeface();
            setTypeface(customTextTypeface);
        }
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            final FontCustomHelper helper = FontCustomHelper.getInstance(context);
            final Typeface customTextTypeface = helper.getCustomTextTypeface();
            setTypeface(customTextTypeface);
        }
    }

    public CustomButton(Context context) {
        super(context);

        if (!isInEditMode()) {
            final FontCustomHelper helper = FontCustomHelper.getInstance(context);
            final Typeface customTextTypeface = helper.getCustomTextTypeface();
            setTypeface(customTextTypeface);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null must skip the conversion because calling toString on it would throw. Non-null text
        // is flattened to a plain String first, so any spans on a styled CharSequence are lost.
        if (text != null) {
            super.setText(FormatHelper.toPersianNumber(text.toString()), type);
        } else {
            super.setText(text, type);
        }
    }
}
