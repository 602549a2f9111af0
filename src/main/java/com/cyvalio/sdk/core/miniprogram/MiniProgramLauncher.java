/*
 * Opens the WeChat mini program of channel "6" at a given page. send first initializes WeiXinSdk
 * with channel "5"'s appId, then sends a launch request through its API object. login keeps the
 * stored callback and launch clears it. loginCallback forwards extMsg as a union-id login only
 * while a callback is set, so setCallback must come before login for the answer to be heard.
 */
package com.cyvalio.sdk.core.miniprogram;

import android.app.Activity;
import android.net.Uri;

import com.cyvalio.sdk.core.callback.ThirdLoginCallback;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the WeChat mini program of channel "6" (sign-in or share); its answer comes back through
 * MQAWWXEntryActivity as loginCallback(extMsg).
 */
public class MiniProgramLauncher {
    private static MiniProgramLauncher sInstance;
    private ThirdLoginCallback callback;

    public static synchronized MiniProgramLauncher getInstance() {
        if (sInstance == null) {
            sInstance = new MiniProgramLauncher();
        }
        return sInstance;
    }

    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        send(activity, "pages/login/login");
    }

    /** A share: its answer is no sign-in, so no callback hears it. */
    public void launch(Activity activity, String json) {
        // After a share, any loginCallback is dropped until setCallback is called again.
        callback = null;
        // The JSON is URI-encoded so it fits in one query parameter; for example a space becomes
        // %20.
        send(activity, "pages/share/share?data=" + Uri.encode(json));
    }

    private void send(Activity activity, String path) {
        try {
            JSONObject obj = new JSONObject();
            // channelConfigs needs entries "5" and "6"; a missing one gives null here and getAppId
            // then throws.
            obj.put("appId", GlobalConfig.channelConfigs.get("5").getAppId());
            // A JSONException while building the init arguments is only logged, and the launch
            // request is still sent.
            WeiXinSdk.getInstance().init(activity, obj.toString(), null);
        } catch (JSONException e) {
            Logger.error("mini program init error." + e.getMessage());
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = GlobalConfig.channelConfigs.get("6").getAppId();
        req.path = path;
        // Targets the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // Logs the boolean that sendReq returns.
        Logger.info("mini program sent: " + WeiXinSdk.getInstance().getmWxapi().sendReq(req));
    }

    public void loginCallback(String extMsg) {
        if (callback != null) {
            WeiXinSdk.answer(callback, LoginType.WEI_XIN_UNIONID, extMsg);
        }
    }
}
