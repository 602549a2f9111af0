package com.cyvalio.sdk.core.f0;

import org.json.JSONObject;

/**
 * The base of every server answer: code 0 is success, message says why not.
 */
public class Payload {
    public int code = -1;
    public String message = "";

    public Payload() {
    }

    public Payload(JSONObject json) {
        if (json != null) {
            code = json.optInt("code", -1);
            message = json.optString("message");
        }
    }
}
