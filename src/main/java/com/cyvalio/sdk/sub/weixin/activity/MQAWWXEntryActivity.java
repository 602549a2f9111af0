/*
 * Handles results and requests coming back from WeChat through the IWXAPI held by WeiXinSdk.
 * onCreate and onNewIntent pass each incoming intent to handleIntent, which calls back onResp or
 * onReq. onResp routes auth codes to WeiXinSdk and mini-program replies to MiniProgramLauncher,
 * and both callbacks close the activity.
 */
package com.cyvalio.sdk.sub.weixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.miniprogram.MiniProgramLauncher;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 微信分享回调操作
 */
public class MQAWWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Receives WeChat callbacks. It needs the shared IWXAPI from WeiXinSdk; without it, no
     * callback is handled and it closes.
     */
    public TextView msgTv = null;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getmWxapi() returns null, the activity finishes without reading its intent.
        api = WeiXinSdk.getInstance().getmWxapi();
        if(api != null){
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the latest intent; the null check covers an
        // instance whose onCreate found no api.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * 发送到微信请求的响应结果
     */
    @Override
    public void onResp(BaseResp resp) {
        Logger.info("Weixin Pay resultCode = " + resp.errCode);
        Logger.info("Weixin Pay ResultStr = " + resp.errStr);
        Logger.info("Weixin Type = " + resp.getType());
        // Each cast relies on the getType() check before it. An auth response passes only its code
        // to loginCallback, and a mini-program response passes its extMsg string.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            WeiXinSdk.getInstance().loginCallback(sendResp.code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchResp = (WXLaunchMiniProgram.Resp) resp;
            MiniProgramLauncher.getInstance().loginCallback(launchResp.extMsg);
        }
        // Runs for every response type, including types matched by neither branch.
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        if (wxMsg.mediaObject instanceof WXMusicVideoObject) {
            String videoId = ((WXMusicVideoObject) wxMsg.mediaObject).identification;
            String videoExtMsg = wxMsg.messageExt;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.info("onRep() called");
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            goToShowMsg((ShowMessageFromWX.Req) req);
        }
        // Every request closes the activity after handling, whatever its type.
        finish();
    }
}
