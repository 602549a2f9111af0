/*
 * Parses a login reply: the Payload superclass reads its own fields, then data, the gate fields
 * and verify are pulled out with opt getters, so missing keys never throw. data and verify stay
 * null when their objects are absent. gateToken falls back to "" and gateType to 0.
 */
package com.cyvalio.sdk.core.response;

import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.model.LotteryNotice;
import com.cyvalio.sdk.core.model.ThirdAccount;
import com.cyvalio.sdk.core.model.Verification;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The server's answer to a login. */
public class LoginResult extends Payload {
    public Data data;
    public String gateToken;
    public int gateType;
    /** Set when the server asks for a verification first. */
    public Verification verify;
    /** The third-party user the login was made with (null for none), bound to data.userName. */
    public ThirdAccount thirdAccount;

    public static class Data {
        public String token, oauthToken, userName, password;
        public int newUser;
        /**
         * Starts empty, so a reply without a notices array leaves an empty list, not null.
         */
        public List<LotteryNotice> notices = new ArrayList<>();

        Data(JSONObject json) {
            token = json.optString("token");
            oauthToken = json.optString("oauthToken");
            userName = json.optString("userName");
            password = json.optString("password");
            newUser = json.optInt("newUser");
            JSONArray list = json.optJSONArray("notices");
            // The null check in the loop condition covers a missing or non-array notices value;
            // three items give three LotteryNotice entries in the same order.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                LotteryNotice notice = new LotteryNotice();
                notice.id = item.optString("id");
                notice.title = item.optString("title");
                notice.url = item.optString("url");
                notices.add(notice);
            }
        }
    }

    public LoginResult(JSONObject json) {
        super(json);
        JSONObject d = json.optJSONObject("data");
        if (d != null) {
            data = new Data(d);
        }
        gateToken = json.optString("gateToken");
        gateType = json.optInt("gateType");
        JSONObject v = json.optJSONObject("verify");
        if (v != null) {
            verify = new Verification();
            // Only url is copied from verify; any other keys in it are ignored.
            verify.url = v.optString("url");
        }
    }
}
