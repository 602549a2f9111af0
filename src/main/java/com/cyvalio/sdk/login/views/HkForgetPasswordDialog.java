/*
 * The forget-password dialog for e-mail only: the account hint is set to e-mail and every account
 * is typed as EMAIL, with or without an '@'. Closing is reported through
 * dismissHkForgetPasswordView instead.
 */
package com.cyvalio.sdk.login.views;

import android.app.Activity;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.login.LoginManager;

/**
 * ForgetPasswordDialog by e-mail only.
 */
public class HkForgetPasswordDialog extends ForgetPasswordDialog {

    public HkForgetPasswordDialog(Activity activity, boolean cancelable) {
        super(activity, cancelable);
        // Runs after the superclass constructor has looked up the account field, so account is
        // already set here.
        account.setHint(ResUtil.getStringId(activity, "mqaw_login_hint_email"));
    }

    @Override
    protected LoginType accountType(String name) {
        return LoginType.EMAIL;
    }

    @Override
    protected void close() {
        dismiss();
        LoginManager.getInstance().dismissHkForgetPasswordView();
    }
}
