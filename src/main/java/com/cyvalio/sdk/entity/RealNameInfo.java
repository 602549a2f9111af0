/*
 * Reads a user's real-name fields from a JSON object with opt getters. Missing keys give "", 0 or
 * false instead of throwing. toString prints every field.
 */
package com.cyvalio.sdk.entity;

import org.json.JSONObject;

/**
 * The logged-in user's real-name record from the server's /realName data.
 */
public class RealNameInfo {
    public String userId;
    public String realName;
    public String idCard;
    public int age;
    public boolean verified;

    public RealNameInfo(JSONObject data) {
        userId = data.optString("userId");
        realName = data.optString("realName");
        idCard = data.optString("idCard");
        age = data.optInt("age");
        verified = data.optBoolean("verified");
    }

    @Override
    public String toString() {
        return "RealNameInfo{userId=" + userId + ", realName=" + realName + ", idCard=" + idCard
                + ", age=" + age + ", verified=" + verified + "}";
    }
}
