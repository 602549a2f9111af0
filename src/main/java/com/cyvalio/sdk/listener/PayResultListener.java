/*
 * Reports a payment: the pay order id on success, an error message otherwise.
 */
package com.cyvalio.sdk.listener;

public interface PayResultListener {
    void onSuccess(String payOrderId);

    void onFailed(String errorMsg);
}
