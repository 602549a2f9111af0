package com.cyvalio.sdk.core.platform;

import android.app.Activity;
import android.os.Bundle;

import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.model.ShareContent;
import com.cyvalio.sdk.core.share.ShareType;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/** Sends shares to WeChat. */
public class ShareDispatcher {
    private static final ShareDispatcher INSTANCE = new ShareDispatcher();

    public static ShareDispatcher getInstance() {
        return INSTANCE;
    }

    /** Registers WeChat for the appId in json. */
    public void dispatch(Activity activity, String json, Bundle bundle) {
        WeiXinSdk.getInstance().init(activity, json, bundle);
    }

    public void dispatch(Activity activity, ShareContent content, String tag) {
        WXMediaMessage msg = new WXMediaMessage();
        if (content.getType() == ShareType.TYPE_IMAGE) {
            msg.mediaObject = new WXImageObject(content.getImgBitmap());
        } else if (content.getType() == ShareType.TYPE_URL) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = content.getUrl();
            msg.mediaObject = page;
        } else {
            msg.mediaObject = new WXTextObject(content.getContent());
        }
        msg.title = content.getTitle();
        msg.description = content.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = tag;
        req.message = msg;
        req.scene = content.getScene();
        Logger.info("wx share sent: " + WeiXinSdk.getInstance().getmWxapi().sendReq(req));
    }
}
