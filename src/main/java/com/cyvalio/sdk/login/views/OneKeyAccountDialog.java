package com.cyvalio.sdk.login.views;

import android.app.Activity;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.views.MessageDialog;

/**
 * Shows a new guest account's name and password to remember.
 */
public class OneKeyAccountDialog extends MessageDialog {

    public OneKeyAccountDialog(Activity activity, String name, String password) {
        super(activity, activity.getString(ResUtil.getStringId(activity, "mqaw_login_one_key_account"), name, password));
    }
}
