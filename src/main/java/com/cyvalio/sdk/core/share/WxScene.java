/*
 * Copies the WeChat OpenSDK SendMessageToWX.Req scene constants (session, timeline, favorite) into
 * this class's own int fields.
 */
package com.cyvalio.sdk.core.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** WeChat's scene numbers. */
public class WxScene {
    public static final int WX_SCENE_SESSION = SendMessageToWX.Req.WXSceneSession;
    public static final int WX_SCENE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline;
    public static final int WX_SCENE_FAVORITE = SendMessageToWX.Req.WXSceneFavorite;
}
