/*
 * Region values the config may name; SdkManager.init parses them by exact constant name.
 */
package com.cyvalio.sdk.common.enums;

public enum Region {
    INLAND, HONG_KONG
}
