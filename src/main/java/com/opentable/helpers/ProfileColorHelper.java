package com.opentable.helpers;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.opentable.R;

/**
 * The background colour of a diner's initials: one of the profile colours, the same one each time
 * for the same number (a profile's colour index, or a guest's hash).
 */
public final class ProfileColorHelper {

    private ProfileColorHelper() {
    }

    /** The colour of the signed-in diner's own initials. */
    public static int getColor(Context context) {
        return getColor(context, 0);
    }

    public static int getColor(Context context, int index) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.profile_colors);
        try {
            int count = colors.length();
            return colors.getColor(Math.floorMod(index, count), ContextCompat.getColor(context, R.color.profile_color_0));
        } finally {
            colors.recycle();
        }
    }
}
