package com.cyvalio.sdk.core.model;

/** The server asks for a check at url; its result goes with the next request. */
public class Verification {
    public String url;
    public String result;

    public void setResult(String result) {
        this.result = result;
    }
}
