/*
 * Replaces the ASCII digits of a text with Persian digits and leaves every other character
 * unchanged.
 */
package font;

/**
 * Shows numbers with Persian digits.
 */
public class FormatHelper {
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String toPersianNumber(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // c - '0' gives the digit's index, e.g. '7' maps to PERSIAN_DIGITS[7], so "12.5"
            // becomes ۱۲.۵.
            out.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        }
        return out.toString();
    }
}
