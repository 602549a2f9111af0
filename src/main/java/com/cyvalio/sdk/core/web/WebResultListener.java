package com.cyvalio.sdk.core.web;

import com.cyvalio.sdk.core.cert.CertResult;

/** What a WebViewActivity page answered; null when it was closed without an answer. */
public interface WebResultListener {
    void onResult(CertResult result);
}
