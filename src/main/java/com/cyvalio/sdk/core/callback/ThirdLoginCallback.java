/*
 * Receives the result of a third-party login: the user, or a failure or cancel message.
 */
package com.cyvalio.sdk.core.callback;

import com.cyvalio.sdk.core.thirdparty.ThirdUser;

public interface ThirdLoginCallback {
    void onSuccess(ThirdUser user);

    void onFailed(String message);

    void onCancel(String message);
}
