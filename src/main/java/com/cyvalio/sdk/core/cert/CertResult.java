package com.cyvalio.sdk.core.cert;

/** What a verification web page hands back: code "0" and a token on success. */
public class CertResult {
    private final String code;
    private final String token;
    private final String message;

    public CertResult(String code, String token, String message) {
        this.code = code;
        this.token = token;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
