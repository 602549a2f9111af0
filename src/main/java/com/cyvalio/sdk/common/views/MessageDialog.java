/*
 * Builds a titleless dialog from layout mqaw_message_dialog, found by name through ResUtil, and
 * shows the message in its mqaw_message view. Both buttons start with a listener that only
 * dismisses. A caller who sets a new listener through the getters replaces that default, so the
 * dialog then stays open unless the new listener dismisses it.
 */
package com.cyvalio.sdk.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;

/**
 * A message with a confirm and a cancel button; both dismiss it until the caller sets its own listeners.
 */
public class MessageDialog extends Dialog {
    private final Button confirmButton;
    private final Button cancelButton;

    public MessageDialog(Activity activity, String message) {
        super(activity);
        // Must come before setContentView; Android throws when a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(activity, "mqaw_message_dialog"));
        ((TextView) findViewById(ResUtil.getId(activity, "mqaw_message"))).setText(message);
        confirmButton = findViewById(ResUtil.getId(activity, "mqaw_confirm"));
        cancelButton = findViewById(ResUtil.getId(activity, "mqaw_cancel"));
        // One listener is shared by both buttons, since each does the same thing.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmButton.setOnClickListener(dismiss);
        cancelButton.setOnClickListener(dismiss);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
