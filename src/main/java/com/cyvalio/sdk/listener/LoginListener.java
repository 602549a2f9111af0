/*
 * Receives a login outcome: a UserInfo on success, a message string on failure.
 */
package com.cyvalio.sdk.listener;

import com.cyvalio.sdk.entity.UserInfo;

public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onFailed(String msg);
}
