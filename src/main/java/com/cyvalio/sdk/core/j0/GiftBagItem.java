/*
 * One gift bag read from JSON with optString, so a missing field becomes an empty string, never
 * null. Only state can change after parsing.
 */
package com.cyvalio.sdk.core.j0;

import org.json.JSONObject;

/** One gift bag; state "1" claimable, "2" claimed, anything else not claimable. */
public class GiftBagItem {
    private final String id;
    private final String name;
    private final String desc;
    private final String rule;
    private final String requireType;
    private final String imageUrl;
    private final String code;
    private String state;

    /**
     * json must not be null, because each optString call is made on it directly.
     */
    public GiftBagItem(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        desc = json.optString("desc");
        rule = json.optString("rule");
        requireType = json.optString("requireType");
        imageUrl = json.optString("imageUrl");
        state = json.optString("state");
        code = json.optString("code");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getRule() {
        return rule;
    }

    public String getRequireType() {
        return requireType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    /**
     * Changes the bag's state after parsing without reparsing, for example to "2" once claimed.
     */
    public void setState(String state) {
        this.state = state;
    }
}
