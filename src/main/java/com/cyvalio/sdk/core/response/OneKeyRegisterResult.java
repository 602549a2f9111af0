package com.cyvalio.sdk.core.response;

import org.json.JSONObject;

/** The answer to a one-key registration: a logged-in guest account, data.userName and data.password. */
public class OneKeyRegisterResult extends LoginResult {
    public OneKeyRegisterResult(JSONObject json) {
        super(json);
    }
}
