/*
 * A third-party profile whose fields are fixed at construction, plus the SDK account name, which
 * is the only field that changes. account stays null until setAccount is called.
 */
package com.cyvalio.sdk.core.model;

/** A third-party sign-in's user, and the SDK account name the server bound it to. */
public class ThirdAccount {
    private final int type;
    private final String openId;
    private final String nickName;
    private final String token;
    private final String unionId;
    private final String avatar;
    private final String email;
    private final String extra;
    private String account;

    /**
     * Every argument except type is a String, so the order matters: openId, nickName, token,
     * unionId, avatar, email, extra.
     */
    public ThirdAccount(int type, String openId, String nickName, String token, String unionId, String avatar,
                        String email, String extra) {
        this.type = type;
        this.openId = openId;
        this.nickName = nickName;
        this.token = token;
        this.unionId = unionId;
        this.avatar = avatar;
        this.email = email;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getExtra() {
        return extra;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Records the SDK account name once the server has bound this third-party user to one.
     */
    public void setAccount(String account) {
        this.account = account;
    }
}
