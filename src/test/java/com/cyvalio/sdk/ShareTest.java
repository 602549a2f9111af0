/*
 * Checks that ShareManager sends a ShareInfo to WeChat or to the Android chooser, depending on the
 * sheet item tapped, the region and the configured channels. Each test first calls share, then
 * recordWeChat, then taps. The order matters because the WeChat API that recordWeChat swaps out is
 * registered by the share. The swapped API collects every sendReq argument in sent, and the
 * listener appends to heard. The assertions show that types "0", "1" and "2" become text, image
 * and webpage messages.
 */
package com.cyvalio.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.entity.ShareInfo;
import com.cyvalio.sdk.listener.ShareResultListener;
import com.cyvalio.sdk.sub.share.ShareManager;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends SdkTestBase {
    private final List<BaseReq> sent = new ArrayList<>();
    private final StringBuilder heard = new StringBuilder();

    private void share(String type) {
        share(type, "http://i", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    private void share(String type, String imgUrl, Bitmap bitmap) {
        // A null type leaves info null, which incompleteInfoOnlyToasts uses to pass no ShareInfo
        // at all.
        ShareInfo info = null;
        if (type != null) {
            info = new ShareInfo();
            info.setType(type);
            info.setTitle("T");
            info.setContent("C");
            info.setUrl("http://u");
            info.setImgUrl(imgUrl);
            info.setImgBitmap(bitmap);
        }
        ShareManager.getInstance().share(activity, info, new ShareResultListener() {
            public void onClick() { heard.append("click;"); }
            public void onCancel() { heard.append("cancel;"); }
        });
        await(() -> true);
    }

    /** Taps the sheet's item tagged tag, first retagged as (the sheet holds no item 2). */
    private void tap(int tag, int as) {
        View item = topWindow().findViewWithTag(tag);
        // The click is handled with the new tag, so tap(1, 2) clicks the item tagged 1 as if it
        // were item 2; the main test shows this yields WXSceneFavorite.
        item.setTag(as);
        item.performClick();
        await(() -> true);
    }

    /** WeChat's IWXAPI, registered by the share, swapped for a recorder. */
    private void recordWeChat() throws Exception {
        // For sendReq it records the request and answers true, because List.add returns true; any
        // other call short-circuits to false.
        swapWeChat((p, m, a) -> m.getName().equals("sendReq") && sent.add((BaseReq) a[0]));
    }

    @Test
    public void imageGivenOnlyByUrlIsFetchedForWeChat() throws Exception {
        // With only a server image URL and no bitmap, the picture must be fetched before WeChat
        // gets a request, so the test waits for sent to fill rather than checking at once.
        share("1", GlobalConfig.serverUrl + "/img/gift.png", null);
        recordWeChat();
        tap(0, 0);
        await(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertTrue(req.message.mediaObject instanceof WXImageObject && req.checkArgs());
    }

    @Test
    public void sheetSendsEachSceneAndLaunchesMiniProgram() throws Exception {
        share("0");
        recordWeChat();
        // The sheet holds items tagged 0, 1 and 3; there is no item 2.
        for (int tag : new int[]{0, 1, 3}) {
            assertNotNull(topWindow().findViewWithTag(tag));
        }
        tap(0, 0);
        // A tap closes the sheet.
        assertNull(topDialog());
        share("1");
        tap(1, 1);
        share("2");
        tap(1, 2);
        share("0");
        tap(3, 3);
        share("0");
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel button is found by its text "取消".
        topWindow().findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        assertNull(topDialog());
        // Only three of the four taps report onClick, and the cancel button reports onCancel.
        assertEquals("click;click;click;cancel;", heard.toString());
        assertEquals(4, sent.size());
        // Indexes 0 to 2 pair the session, timeline and favourite scenes with text, image and
        // webpage objects, matching the share types "0", "1" and "2" tapped as items 0, 1 and 2.
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite};
        Class<?>[] kinds = {WXTextObject.class, WXImageObject.class, WXWebpageObject.class};
        for (int i = 0; i < 4; i++) {
            assertTrue(sent.get(i).checkArgs());
            // The fourth request is the mini-program launch, so only checkArgs applies to it.
            if (i < 3) {
                SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
                assertEquals(scenes[i], req.scene);
                assertEquals(kinds[i], req.message.mediaObject.getClass());
                assertEquals("T", req.message.title);
            }
        }
        assertEquals("C", ((WXTextObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).text);
        assertEquals("http://u", ((WXWebpageObject) ((SendMessageToWX.Req) sent.get(2)).message.mediaObject).webpageUrl);
        WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) sent.get(3);
        assertEquals("gh_5c0ffee00001", mini.userName);
        // The path is relative, so "x:/" is prepended to make it parseable. Its data query
        // parameter holds the title, content and imgUrl as JSON, with the slashes of the URL
        // escaped.
        assertEquals("{\"title\":\"T\",\"content\":\"C\",\"imgUrl\":\"http:\\/\\/i\"}", Uri.parse("x:/" + mini.path).getQueryParameter("data"));
    }

    private Intent chosen() {
        // The last started intent must be the chooser; the intent actually shared is wrapped in
        // its EXTRA_INTENT.
        Intent chooser = startedIntents.get(startedIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void withoutSheetTheSystemChooserShares() {
        // In HONG_KONG no sheet opens, and a webpage share hands its URL to the chooser as text.
        GlobalConfig.region = Region.HONG_KONG;
        share("2");
        assertNull(topDialog());
        assertEquals("http://u", chosen().getStringExtra(Intent.EXTRA_TEXT));
        GlobalConfig.region = Region.INLAND;
        // Without channel "5", whose app id is WeChat's, an inland share also skips the sheet.
        GlobalConfig.channelConfigs.remove("5");
        Uri image = Uri.parse("content://media/external/images/media/1"); // plays the device's media store
        // Registering an output stream for this content URI lets the bitmap be written there, so
        // the image is shared as that URI.
        shadowOf(activity.getContentResolver()).registerOutputStream(image, new ByteArrayOutputStream());
        share("1");
        assertEquals("image/*", chosen().getType());
        assertEquals(image, chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        share("0");
        assertEquals("C", chosen().getStringExtra(Intent.EXTRA_TEXT));
        share("1", GlobalConfig.serverUrl + "/img/gift.png", null);
        // The URL-only image is fetched first, so the test waits for the fourth chooser intent
        // (shares "2", "1", "0", "1").
        await(() -> startedIntents.size() == 4);
        assertEquals("image/*", chosen().getType());
        // Neither region path registered a WeChat API.
        assertNull(WeiXinSdk.getInstance().getmWxapi());
    }

    @Test
    public void incompleteInfoOnlyToasts() {
        share(null);
        // A missing ShareInfo and an empty type each only toast "分享信息不完整".
        assertEquals("分享信息不完整", ShadowToast.getTextOfLatestToast());
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        share("");
        assertEquals("分享信息不完整", ShadowToast.getTextOfLatestToast());
        assertNull(topDialog());
        assertTrue(startedIntents.isEmpty());
        assertNull(WeiXinSdk.getInstance().getmWxapi());
    }
}
