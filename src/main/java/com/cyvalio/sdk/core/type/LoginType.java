/*
 * Login channels, each tied to a fixed int code from 0 to 11.
 */
package com.cyvalio.sdk.core.type;

public enum LoginType {
    NULL(0), SDK(1), MOBILE(2), EMAIL(3), MOBILE_ONE_KEY(4), WEI_XIN(5), WEI_XIN_UNIONID(6), DOU_YIN(7),
    GOOGLE(8), FACEBOOK(9), HUAWEI_HW(10), QOO_APP(11);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values(): 5 gives WEI_XIN, while 12 or -1 gives null.
     */
    public static LoginType fromValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
