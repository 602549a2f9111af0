package com.cyvalio.sdk.login.views;

import android.app.Activity;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.views.MessageDialog;

/**
 * Tells a one-key (guest) user to keep the guest account.
 */
public class OneKeyTipsDialog extends MessageDialog {

    public OneKeyTipsDialog(Activity activity) {
        super(activity, activity.getString(ResUtil.getStringId(activity, "mqaw_login_one_key_tips")));
    }
}
