package com.opentable.utils.notch;

import android.view.View;
import android.view.WindowInsets;

/**
 * Told the window insets (status bar, display cutout) of a root view once they are known.
 */
public interface NotchListener {
    void onNotchInsetsAvailable(View root, WindowInsets insets);
}
