/*
 * Maps a LoginType to its ThirdLogin through one shared factory. WEI_XIN returns the WeiXinSdk
 * singleton, so repeated calls share it. DOU_YIN and QOO_APP get a new SignInStandIn on each call.
 * A null type throws NullPointerException at the switch.
 */
package com.cyvalio.sdk.core.thirdlogin;

import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.stubs.SignInStandIn;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;

public class ThirdLoginFactory {
    private static final ThirdLoginFactory INSTANCE = new ThirdLoginFactory();

    public static ThirdLoginFactory getInstance() {
        return INSTANCE;
    }

    /** The sign-in for a type, or null when that type has none here. */
    public ThirdLogin create(LoginType type) {
        switch (type) {
            case WEI_XIN:
                return WeiXinSdk.getInstance();
            case DOU_YIN:
            case QOO_APP:
                return new SignInStandIn(type);
            default:
                return null;
        }
    }
}
