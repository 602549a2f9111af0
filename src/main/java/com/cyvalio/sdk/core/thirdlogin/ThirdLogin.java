package com.cyvalio.sdk.core.thirdlogin;

import android.app.Activity;
import android.os.Bundle;

import com.cyvalio.sdk.core.callback.ThirdLoginCallback;

/**
 * One third-party sign-in; json carries the channel's appId.
 */
public interface ThirdLogin {
    void setCallback(ThirdLoginCallback callback);

    void init(Activity activity, String json, Bundle bundle);

    void login(Activity activity, String json);
}
