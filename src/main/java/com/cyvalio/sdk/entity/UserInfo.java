/*
 * Carries the logged-in user's id, name, token, extra text and int type. The constructor's uid
 * argument fills userId, and all fields stay public and mutable.
 */
package com.cyvalio.sdk.entity;

/**
 * The logged-in user as the game gets it.
 */
public class UserInfo {
    public String userId;
    public String userName;
    public String token;
    public String extra;
    public int type;

    public UserInfo(String uid, String userName, String token, String extra, int type) {
        this.userId = uid;
        this.userName = userName;
        this.token = token;
        this.extra = extra;
        this.type = type;
    }
}
