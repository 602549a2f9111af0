/*
 * start() stores the login type and callback in static fields and launches this activity, whose
 * onCreate reads them. The sign-in UI from SignInStandIn.show runs with a callback that finishes
 * this activity before passing each outcome on. Because the fields are static, a second start()
 * before the first answer replaces the callback.
 */
package com.cyvalio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvalio.sdk.core.callback.ThirdLoginCallback;
import com.cyvalio.sdk.core.thirdparty.ThirdUser;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.stubs.SignInStandIn;

/**
 * Runs one third-party sign-in (Google, Facebook, Huawei) and finishes with its answer.
 */
public class SignInActivity extends Activity {
    /**
     * Static because the launching Intent carries no extras; they must be set before startActivity
     * so onCreate finds them.
     */
    private static LoginType sType;
    private static ThirdLoginCallback sCallback;

    public static void start(Activity activity, LoginType type, ThirdLoginCallback callback) {
        sType = type;
        sCallback = callback;
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInStandIn.show(this, sType, null, new ThirdLoginCallback() {
            @Override
            public void onSuccess(ThirdUser user) {
                // The activity is finished before the caller hears the result, so the caller's
                // reaction runs with this screen already closing.
                finish();
                sCallback.onSuccess(user);
            }

            @Override
            public void onFailed(String message) {
                finish();
                sCallback.onFailed(message);
            }

            @Override
            public void onCancel(String message) {
                finish();
                sCallback.onCancel(message);
            }
        });
    }
}
