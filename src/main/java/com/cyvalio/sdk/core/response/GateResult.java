package com.cyvalio.sdk.core.response;

import com.cyvalio.sdk.core.f0.Payload;

import org.json.JSONObject;

/** gateType > 0: the user has to agree to terms, with gateToken. */
public class GateResult extends Payload {
    public int gateType;
    public String gateToken;

    public GateResult(JSONObject json) {
        super(json);
        gateType = json.optInt("gateType");
        gateToken = json.optString("gateToken");
    }
}
