package com.opentable.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.opentable.R;

/**
 * Small helpers shared by the screens that show a restaurant's or a reservation's address.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Puts the text on the clipboard and says so; nothing happens without a context or text.
     */
    public static void copyTextToClipboard(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }
}
