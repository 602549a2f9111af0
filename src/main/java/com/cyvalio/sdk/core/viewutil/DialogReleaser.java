/*
 * Dismisses a dialog only when it is non-null and currently showing.
 */
package com.cyvalio.sdk.core.viewutil;

import android.app.Dialog;

public class DialogReleaser {
    public static void release(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
