/*
 * Routes one-key phone login to SignInStandIn.show for MOBILE_ONE_KEY through one shared helper.
 * The context is cast to Activity, so a non-Activity context throws ClassCastException.
 */
package com.cyvalio.sdk.login.utils;

import android.app.Activity;
import android.content.Context;

import com.cyvalio.sdk.core.callback.ThirdLoginCallback;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.stubs.SignInStandIn;

/** The carrier's one-key login (phone number sign-in). */
public class OneKeyLoginHelper {
    private static final OneKeyLoginHelper INSTANCE = new OneKeyLoginHelper();

    public static OneKeyLoginHelper getInstance() {
        return INSTANCE;
    }

    public void login(Context ctx, String title, ThirdLoginCallback callback) {
        SignInStandIn.show((Activity) ctx, LoginType.MOBILE_ONE_KEY, title, callback);
    }
}
