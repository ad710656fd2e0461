package de.welbevo.logistiqo;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private static final String TAG = "InputFilterMinMax";

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Tests the text as it would read after the edit, with the new input placed at
            // dstart..dend; a value that more digits could still bring into range is accepted.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input) || canReachRange(input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" rejects the edit, null accepts it; non-numeric results are rejected.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order; both are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    private boolean canReachRange(int value) {
        // True if appending digits to a non-negative value can bring it into range.
        long lo = Math.min(min, max), hi = Math.max(min, max);
        if (value < 0)
            return false;
        for (long low = value, high = value; low <= hi; low *= 10, high = high * 10 + 9) {
            if (high >= lo)
                return true;
        }
        return false;
    }
}
