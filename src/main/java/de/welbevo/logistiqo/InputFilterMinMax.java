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
            // Tests the old text with the new input appended, ignoring dstart and dend; "1" plus
            // "5" gives 15.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" rejects the edit, null accepts it; non-numeric results are rejected.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order; both are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
