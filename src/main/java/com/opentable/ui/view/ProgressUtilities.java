package com.opentable.ui.view;

import android.view.View;

import com.opentable.R;

/**
 * The progress state an image view keeps in its tags while its picture loads.
 */
public class ProgressUtilities {

    /** True while the view waits for its image. */
    public static boolean isLoading(View view) {
        return Boolean.TRUE.equals(view.getTag(R.id.image_progress_loading));
    }

    public static void setLoading(View view, boolean loading) {
        view.setTag(R.id.image_progress_loading, loading ? Boolean.TRUE : null);
        view.invalidate();
    }

    /** Forgets the progress state, as when a recycled view is handed a new picture. */
    public static void clearTags(View view) {
        setLoading(view, false);
    }
}
