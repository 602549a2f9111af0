package com.cyvalio.sdk.core.account;

public class AccountConstants {
    /** Tag of the accounts this SDK's login screens list. */
    public static final String DEFAULT_TAG = "mqaw";
}
