/*
 * Covers the management centre that the float ball opens after login: its gift-bag page, claiming
 * and copying codes, the empty state after logout, and the notice dialogs shown on login. login
 * types a phone number into the edit field, confirms, and waits for the game's LoginSuccess
 * message. openCentre then finds the ball among the window manager's views, clicks it and waits
 * until the page lists three bags. Tests act on the rows directly through the page's listView and
 * loadingView fields.
 */
package com.cyvalio.sdk;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.managementCenter.ManagementCenterActivity;
import com.cyvalio.sdk.managementCenter.views.GiftBagView;
import com.cyvalio.sdk.managementCenter.views.NoticeDialog;
import com.cyvalio.sdk.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ManagementCentreTest extends SdkTestBase {
    private void login() {
        activity.reqLogin();
        type("edit", "13800000001");
        click("button1");
        // Waits for a dialog that contains a mqaw_confirm view, then confirms it.
        await(() -> topDialog() != null && topWindow().findViewById(id("mqaw_confirm")) != null);
        click("mqaw_confirm");
        awaitUnity("LoginSuccess");
    }

    private GiftBagView openCentre() {
        login();
        View ball = null;
        // The ball is the window view whose text is the centre label; if several match, the last
        // one wins.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof TextView && "中心".contentEquals(((TextView) v).getText())) ball = v;
        }
        assertNotNull("no float ball", ball);
        ball.performClick();
        // Clicking the ball only records an intent, so launchStarted creates the
        // ManagementCenterActivity before it is read from started.
        launchStarted();
        ManagementCenterActivity centre = (ManagementCenterActivity) started.get(started.size() - 1);
        // The first child of the content container is taken to be the gift-bag page.
        GiftBagView page = (GiftBagView) ((ViewGroup) centre.findViewById(id("mqaw_mc_content"))).getChildAt(0);
        await(() -> page.listView.getChildCount() == 3);
        return page;
    }

    private int id(String name) {
        return ResUtil.getId(activity, name);
    }

    private TextView button(GiftBagView page, int row) {
        return page.listView.getChildAt(row).findViewById(id("mqaw_item_gift_bag_btn"));
    }

    @Test
    public void floatBallOpensGiftBags() {
        GiftBagView page = openCentre();
        View row = page.listView.getChildAt(0);
        assertEquals("新手礼包", ((TextView) row.findViewById(id("mqaw_item_gift_bag_name"))).getText().toString());
        assertEquals(View.GONE, page.loadingView.getVisibility());
        ImageView img = row.findViewById(id("mqaw_item_gift_bag_img"));
        // The image loads asynchronously, so the test waits for a decoded bitmap.
        await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
        View bar = page.activity.findViewById(id("mqaw_mc_title_bar")), refresh = page.activity.findViewById(id("mqaw_mc_menu_refresh"));
        assertTrue(bar.isShown() && refresh.isShown());
        ((ViewGroup) page.getParent()).removeView(page);
        // Once the page is detached from its parent, the title bar and the refresh button are
        // hidden.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void claimedCodeIsCopied() {
        GiftBagView page = openCentre();
        // The first click claims the bag and turns the button into the copy label. The second
        // click copies a code starting with MQ and shows a toast.
        button(page, 0).performClick();
        await(() -> "复制".contentEquals(button(page, 0).getText()));
        button(page, 0).performClick();
        await(() -> true);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("MQ"));
        assertEquals("礼包码已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherBagStatesAndRule() {
        GiftBagView page = openCentre();
        // Row 2 is an unavailable bag. Row 1, once claimed, is no longer clickable.
        assertEquals("不可领", button(page, 2).getText().toString());
        button(page, 1).performClick();
        await(() -> "已领取".contentEquals(button(page, 1).getText()));
        assertFalse(button(page, 1).isClickable());
        // Clicking the name of the unavailable bag shows its rule in a message.
        page.listView.getChildAt(2).findViewById(id("mqaw_item_gift_bag_name")).performClick();
        assertEquals("VIP5及以上可领取", ((TextView) view("mqaw_message")).getText().toString());
        // getView, given row 0 as convertView, rebinds that row to position 2. performClick
        // returning false means its button no longer has a click listener.
        page.listView.getAdapter().getView(2, page.listView.getChildAt(0), page.listView);
        assertFalse("a row recycled to the unavailable bag claims the one it showed", button(page, 0).performClick());
    }

    @Test
    public void noBagsAfterLogout() {
        GiftBagView page = openCentre();
        // After logout, a refresh shows the empty-state text in loadingView and hides the list.
        activity.reqLogOut();
        awaitUnity("SwicthLogOut;1");
        click("mqaw_mc_menu_refresh");
        await(() -> "暂无礼包".contentEquals(page.loadingView.getText()));
        assertEquals(View.GONE, page.listView.getVisibility());
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
    }

    @Test
    public void noticesShowOneAfterAnother() {
        StubServer.publishNotice("开服活动");
        StubServer.publishNotice("维护公告");
        login();
        // The two published notices appear one at a time, in publish order, as ids 1 and 2, and
        // each notice's WebView refuses mixed content.
        assertTrue(shadowOf(((NoticeDialog) topDialog()).webView).getLastLoadedUrl().endsWith("/notice?id=1"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((NoticeDialog) topDialog()).webView.getSettings().getMixedContentMode());
        // mqaw_back closes the current notice and brings up the next one; after the second, no
        // notice is left.
        click("mqaw_back");
        assertTrue(shadowOf(((NoticeDialog) topDialog()).webView).getLastLoadedUrl().endsWith("/notice?id=2"));
        click("mqaw_back");
        assertFalse(topDialog() instanceof NoticeDialog);
    }

    @Test
    public void appLinkGoesToItsApp() {
        StubServer.publishNotice("活动");
        login();
        WebView web = ((NoticeDialog) topDialog()).webView;
        // Registers an activity of another package for the mqgame scheme, so that the notice's
        // link handling can find it.
        ComponentName app = new ComponentName("com.example.game", "com.example.game.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqgame");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        // The WebViewClient takes over the custom-scheme URL and starts a matching activity. Its
        // intent names no component, so launchStarted records it in startedIntents.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqgame://open/gift"));
        launchStarted();
        assertEquals(Uri.parse("mqgame://open/gift"), startedIntents.get(0).getData());
        // A scheme that no app handles is loaded in the WebView instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "other://open/gift");
        assertEquals("other://open/gift", shadowOf(web).getLastLoadedUrl());
    }
}
