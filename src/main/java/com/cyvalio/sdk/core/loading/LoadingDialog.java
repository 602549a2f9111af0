/*
 * A dialog whose only content is a ProgressBar. setCancelable(false) stops the back key from
 * closing it, so code must dismiss it.
 */
package com.cyvalio.sdk.core.loading;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
