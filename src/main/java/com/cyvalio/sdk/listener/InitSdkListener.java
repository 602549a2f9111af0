/*
 * Callback for SDK initialisation: onSuccess carries no data, onFailed carries an error text.
 */
package com.cyvalio.sdk.listener;

public interface InitSdkListener {
    void onSuccess();

    void onFailed(String error);
}
