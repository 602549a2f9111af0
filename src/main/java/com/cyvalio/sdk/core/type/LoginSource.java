/*
 * Where a login comes from; SDK is the only value defined.
 */
package com.cyvalio.sdk.core.type;

public enum LoginSource {
    SDK
}
