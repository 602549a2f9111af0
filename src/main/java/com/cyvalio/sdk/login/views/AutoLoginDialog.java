/*
 * A titleless dialog that only displays an account label and a countdown label. Its switch button
 * sets the static LoginManager.countdownCanceled to true and does not dismiss the dialog. The
 * countdown values come from whoever calls setCountdown.
 */
package com.cyvalio.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.login.LoginManager;

/**
 * Shows the account about to log in by itself and the seconds left; "切换账号" stops the countdown.
 */
public class AutoLoginDialog extends Dialog {
    private final TextView account;
    private final TextView countdown;

    public AutoLoginDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(activity, "mqaw_login_auto_dialog"));
        account = findViewById(ResUtil.getId(activity, "mqaw_auto_account"));
        countdown = findViewById(ResUtil.getId(activity, "mqaw_auto_countdown"));
        // Sets a shared static flag rather than stopping anything itself, so the flag stays true
        // after the dialog is gone.
        findViewById(ResUtil.getId(activity, "mqaw_auto_switch")).setOnClickListener(v -> LoginManager.countdownCanceled = true);
    }

    public void setAccount(String name) {
        account.setText(name);
    }

    public void setCountdown(int seconds) {
        // seconds is passed as the format argument of the mqaw_login_auto_countdown string, e.g.
        // setCountdown(3) formats that text with 3.
        countdown.setText(getContext().getString(ResUtil.getStringId(getContext(), "mqaw_login_auto_countdown"), seconds));
    }
}
