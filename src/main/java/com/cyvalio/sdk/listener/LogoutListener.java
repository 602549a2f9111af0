/*
 * Told whether a logout succeeded, with a message when it failed.
 */
package com.cyvalio.sdk.listener;

public interface LogoutListener {
    void onSuccess();

    void onFailed(String msg);
}
