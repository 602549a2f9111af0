/*
 * Two share callbacks, onClick and onCancel, neither carrying any data.
 */
package com.cyvalio.sdk.listener;

public interface ShareResultListener {
    void onClick();

    void onCancel();
}
