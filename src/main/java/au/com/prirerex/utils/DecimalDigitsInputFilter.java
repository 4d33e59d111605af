package au.com.prirerex.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only a decimal number with at most the given number of digits after the point;
 * a change that would make anything else is dropped.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final String pattern;

    public DecimalDigitsInputFilter(int digitsAfterPoint) {
        pattern = "\\d*(\\.\\d{0," + digitsAfterPoint + "})?";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        return text.matches(pattern) ? null : "";
    }
}
