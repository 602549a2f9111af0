/*
 * Sends shares to WeChat. dispatch(json, bundle) calls WeiXinSdk init with the given arguments.
 * dispatch(content, tag) first downloads the image on a BackgroundTask when an image share has no
 * bitmap, and otherwise sends at once. send builds a WXMediaMessage holding an image, web page or
 * text object, and sends it through WeiXinSdk's API object with the tag as transaction and the
 * content's scene.
 */
package com.cyvalio.sdk.core.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cyvalio.sdk.common.utils.BackgroundTask;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.model.ShareContent;
import com.cyvalio.sdk.core.share.ShareType;
import com.cyvalio.sdk.core.util.ImageDownloader;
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

    /** An image share given only by URL is fetched off the main thread first. */
    public void dispatch(final Activity activity, final ShareContent content, final String tag) {
        // Only an image share with no bitmap takes the download path; every other share is sent
        // right away.
        if (content.getType() == ShareType.TYPE_IMAGE && content.getImgBitmap() == null) {
            new BackgroundTask<Bitmap>() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public Bitmap doInBackground() {
                    return ImageDownloader.download(content.getImgUrl());
                }

                @Override
                public void onPostExecute(Bitmap bitmap) {
                    // The downloaded bitmap is stored on the content before sending, so send reads
                    // it from there.
                    content.setImgBitmap(bitmap);
                    send(content, tag);
                }

                // A cancelled download sends nothing.
                @Override
                public void onCancelled() {
                }
            }.execute();
        } else {
            send(content, tag);
        }
    }

    private void send(ShareContent content, String tag) {
        WXMediaMessage msg = new WXMediaMessage();
        // A type other than image or URL falls through to a text share of the content.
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
        // The description is the content for every type.
        msg.description = content.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The caller's tag goes as the request's transaction string, which WeChat's response
        // carries back.
        req.transaction = tag;
        req.message = msg;
        req.scene = content.getScene();
        Logger.info("wx share sent: " + WeiXinSdk.getInstance().getmWxapi().sendReq(req));
    }
}
