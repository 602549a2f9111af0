/*
 * Puts plain text on the system clipboard under a fixed label, replacing the current primary clip.
 */
package com.cyvalio.sdk.core.u;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("mqaw", text));
    }
}
