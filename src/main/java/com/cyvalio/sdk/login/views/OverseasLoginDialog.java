/*
 * A titleless dialog that offers account login and several third-party sign-ins. It holds no click
 * logic of its own: the caller gets each button through the getters and attaches its own
 * listeners.
 */
package com.cyvalio.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;

/**
 * The login choices outside the mainland: account login or a third-party sign-in.
 */
public class OverseasLoginDialog extends Dialog {

    public OverseasLoginDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(activity, "mqaw_login_overseas_dialog"));
        // Cancelling by the back key or an outside touch runs the close button's click, so the
        // close listener the caller sets also handles cancel.
        setOnCancelListener(d -> getCloseButton().performClick());
    }

    /**
     * Looks the button up by resource name each time it is called.
     */
    private Button find(String name) {
        return findViewById(ResUtil.getId(getContext(), name));
    }

    public Button getAccountLoginButton() {
        return find("mqaw_overseas_account");
    }

    public Button getGoogleButton() {
        return find("mqaw_overseas_google");
    }

    public Button getFacebookButton() {
        return find("mqaw_overseas_facebook");
    }

    public Button getHuaweiButton() {
        return find("mqaw_overseas_huawei");
    }

    public Button getQooAppButton() {
        return find("mqaw_overseas_qooapp");
    }

    public Button getCloseButton() {
        return find("mqaw_login_close");
    }
}
