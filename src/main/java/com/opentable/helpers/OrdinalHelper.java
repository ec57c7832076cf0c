/*
 * Picks an ordinal suffix format from the number's last one or two digits and formats the number
 * into it.
 */
package com.opentable.helpers;

import com.opentable.R;

/**
 * Ordinal numbers as the app's language writes them: 1st, 2nd, 3rd, 4th, 11th, 21st...
 */
public class OrdinalHelper {
    private final ResourceHelperWrapper resourceHelper;

    public OrdinalHelper(ResourceHelperWrapper resourceHelper) {
        this.resourceHelper = resourceHelper;
    }

    public String getOrdinalString(int number) {
        // Absolute values give negatives the same rule: -22 gives lastTwo 22 and last 2, so the
        // "nd" format.
        int lastTwo = Math.abs(number) % 100;
        int last = Math.abs(number) % 10;
        int format;
        // Teens are checked first: 112 has last digit 2 but lastTwo 12, so it takes the "th"
        // format.
        if (lastTwo >= 11 && lastTwo <= 13) {
            format = R.string.ordinal_th;
        } else if (last == 1) {
            format = R.string.ordinal_st;
        } else if (last == 2) {
            format = R.string.ordinal_nd;
        } else if (last == 3) {
            format = R.string.ordinal_rd;
        } else {
            format = R.string.ordinal_th;
        }
        // The original number, sign included, goes into the chosen format.
        return resourceHelper.getString(format, number);
    }
}
