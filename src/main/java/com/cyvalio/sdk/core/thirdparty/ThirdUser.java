package com.cyvalio.sdk.core.thirdparty;

import com.cyvalio.sdk.core.type.LoginType;

/**
 * A user as a third-party sign-in hands it back.
 */
public class ThirdUser {
    public LoginType type;
    public String openId = "";
    public String nickName = "";
    public String token = "";
    public String unionId = "";
    public String avatar = "";
    public String email = "";
    public String extra = "";
}
