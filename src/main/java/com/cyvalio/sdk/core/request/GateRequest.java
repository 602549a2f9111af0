package com.cyvalio.sdk.core.request;

/** Asks /gate whether the user has to agree to terms; LoginService fills the session token when empty. */
public class GateRequest {
    public String token;
}
