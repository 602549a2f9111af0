/*
 * Registers a WeChat app id with the open SDK, sends an authorization request on login, and turns
 * the code WeChat returns into a ThirdUser for the stored callback. init must succeed before
 * login, because login uses the API object that init creates. The answer arrives later through
 * loginCallback.
 */
package com.cyvalio.sdk.sub.weixin.impl;

import android.app.Activity;
import android.os.Bundle;

import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.core.callback.ThirdLoginCallback;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.thirdlogin.ThirdLogin;
import com.cyvalio.sdk.core.thirdparty.ThirdUser;
import com.cyvalio.sdk.core.type.LoginType;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in through the open SDK; WeChat answers through MQAWWXEntryActivity.
 */
public class WeiXinSdk implements ThirdLogin {
    private static WeiXinSdk sInstance;
    private ThirdLoginCallback callback;
    private IWXAPI mWxapi;
    private String appId;

    public static synchronized WeiXinSdk getInstance() {
        if (sInstance == null) {
            sInstance = new WeiXinSdk();
        }
        return sInstance;
    }

    @Override
    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void init(Activity activity, String json, Bundle bundle) {
        String id;
        try {
            // A missing or unreadable appId is logged and init returns, which leaves any earlier
            // registration in place.
            id = new JSONObject(json).getString("appId");
        } catch (JSONException e) {
            Logger.error("wx init error." + e.getMessage());
            return;
        }
        // Calling init again with the same id keeps the existing API object; a different id
        // creates and registers a new one.
        if (mWxapi != null && id.equals(appId)) {
            return;
        }
        appId = id;
        mWxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), id, true);
        mWxapi.registerApp(id);
    }

    @Override
    public void login(Activity activity, String json) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state includes the current time in milliseconds, so each request gets its own value.
        req.state = "mqaw_" + System.currentTimeMillis();
        Logger.info("wx login sent: " + mWxapi.sendReq(req));
    }

    public IWXAPI getmWxapi() {
        return mWxapi;
    }

    /** The code WeChat handed back; the server exchanges it for the user. */
    public void loginCallback(String code) {
        answer(callback, LoginType.WEI_XIN, code);
    }

    /** Hands WeChat's answer on: a user of that type carrying it, or a cancel when it is empty. */
    public static void answer(ThirdLoginCallback callback, LoginType type, String value) {
        // An empty value becomes onCancel with a fixed message. Otherwise the same value fills
        // both openId and token.
        if (StringUtils.isEmpty(value)) {
            callback.onCancel("登录已取消");
            return;
        }
        ThirdUser user = new ThirdUser();
        user.type = type;
        user.openId = value;
        user.token = value;
        callback.onSuccess(user);
    }
}
