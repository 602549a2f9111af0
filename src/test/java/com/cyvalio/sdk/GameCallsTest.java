/*
 * Robolectric tests that log in through the SDK's dialogs against a stub server. They check
 * logout, real-name lookups, the pay cashier page, role and trace reports, the exit prompt and the
 * floating ball's visibility. Answers from listener callbacks go into a one-slot array that
 * result() waits on and then clears.
 */
package com.cyvalio.sdk;

import android.webkit.WebView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.views.MessageDialog;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.request.RequestHelper;
import com.cyvalio.sdk.entity.OrderInfo;
import com.cyvalio.sdk.entity.RealNameInfo;
import com.cyvalio.sdk.entity.RoleInfo;
import com.cyvalio.sdk.listener.PayResultListener;
import com.cyvalio.sdk.listener.RealNameInfoListener;
import com.cyvalio.sdk.login.LoginManager;
import com.cyvalio.sdk.pay.WebViewActivity;
import com.cyvalio.sdk.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameCallsTest extends SdkTestBase {
    /**
     * An array, so the anonymous listeners can write into it. It has one slot, so each answer must
     * be read before the next call.
     */
    private final String[] result = {null};

    private void login() {
        // Logs in through the UI: it types the number into the input, presses the positive button,
        // confirms the message dialog that appears, and waits until Unity is told the login
        // succeeded.
        activity.reqLogin();
        type("edit", "13800138000");
        click("button1");
        await(() -> topDialog() instanceof MessageDialog);
        click("mqaw_confirm");
        awaitUnity("LoginSuccess");
    }

    private String pageUrl() {
        // Takes the most recently started activity as the cashier page and reads its WebView's
        // last loaded URL through the shadow.
        WebViewActivity page = (WebViewActivity) started.get(started.size() - 1);
        return shadowOf((WebView) page.findViewById(ResUtil.getId(page, "mqaw_web_view"))).getLastLoadedUrl();
    }

    private String result() {
        await(() -> result[0] != null);
        String r = result[0];
        // Clearing the slot makes the next result() wait for a fresh answer instead of returning
        // this one.
        result[0] = null;
        return r;
    }

    private void realName() {
        SdkManager.getInstance().realNameInfo(activity, new RealNameInfoListener() {
            public void onSuccess(RealNameInfo info) { result[0] = "ok " + info.userId + " " + info.verified; }
            public void onFailed(String msg) { result[0] = "failed " + msg; }
        });
    }

    private void pay() {
        SdkManager.getInstance().pay(activity, new OrderInfo(), new RoleInfo(), new PayResultListener() {
            public void onSuccess(String orderId) { result[0] = "paid " + orderId; }
            public void onFailed(String msg) { result[0] = "failed " + msg; }
        });
    }

    @Test
    public void logOutEndsSessionHidesBallAndTellsUnity() throws Exception {
        activity.reqLogOut();
        // Logging out with no session answers 0 to Unity. After a login it answers 1 and hides the
        // ball, and the server then refuses the old token with 401.
        awaitUnity("SwicthLogOut;0");
        login();
        String token = UserPrefs.getToken(activity);
        assertTrue(ball());
        activity.reqLogOut();
        awaitUnity("SwicthLogOut;1");
        assertFalse(ball());
        assertEquals(401, RequestHelper.post("/realName", new JSONObject().put("token", token)).getInt("code"));
        Field gateChecks = LoginManager.class.getDeclaredField("executor");
        gateChecks.setAccessible(true);
        // the login's gate re-check has stopped, so its thread takes other work
        ((ExecutorService) gateChecks.get(LoginManager.getInstance())).submit(() -> {}).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void realNameAnswersForTheUser() {
        login();
        realName();
        assertEquals("ok " + UserPrefs.getUserId(activity) + " false", result());
    }

    @Test
    public void payOpensCashierAndAsksOrderStateWhenItCloses() throws Exception {
        login();
        // ReqPay opens the first cashier page, and the HTML it serves must show the item name and
        // the amount 6.5. Pressing the page button finishes the page.
        activity.ReqPay("6.5", "p1", "cp1", "宝石", "", "", "s1", "r1", "hero", "3");
        await(() -> started.size() == 1);
        try (InputStream in = new URL(pageUrl()).openStream()) {
            String html = new String(in.readAllBytes(), "UTF-8");
            assertTrue(html, html.contains("宝石") && html.contains("金额：6.5<"));
        }
        pressPageButton();
        assertTrue(started.get(0).isFinishing());
        pay();
        await(() -> started.size() == 2);
        pressPageButton();
        // Closing the second page without paying gives the unpaid-order failure message.
        assertEquals("failed 订单未支付", result());
        pay();
        await(() -> started.size() == 3);
        // Strips everything up to and including "orderId=", e.g. "...?orderId=42" leaves "42".
        // Marking that id paid on the stub makes the close report success with that id.
        String orderId = pageUrl().replaceAll(".*orderId=", "");
        StubServer.markPaid(orderId);
        pressPageButton();
        assertEquals("paid " + orderId, result());
    }

    private List<String> reports() {
        List<String> got = new ArrayList<>();
        for (JSONObject e : StubServer.events()) {
            JSONObject d = e.optJSONObject("data");
            // Keeps only the four event names the test sends, and flattens each one to "event
            // fields userId" for comparison.
            if (Arrays.asList("createrole", "enterServer", "levelup", "ev1").contains(e.optString("event"))) {
                got.add(e.optString("event") + " " + d.optString("roleId") + d.optString("roleName") + d.optString("roleLevel")
                        + d.optString("serverId") + d.optString("serverName") + d.optString("vipLevel") + " " + e.optString("userId"));
            }
        }
        return got;
    }

    @Test
    public void roleAndTraceReportsReachServer() {
        login();
        activity.CreateRole("r1", "hero", "1", "s1", "s1", "x");
        activity.EnterGame("r1", "hero", "1", "s1", "s1", "x");
        activity.LevelUp("r1", "hero", "2", "s1", "s1", "x");
        activity.callTraceReport("ev1");
        await(() -> reports().size() == 4);
        String u = UserPrefs.getUserId(activity);
        // The fields are joined with no separators: roleId r1, name hero, level 1, server id and
        // name s1, then vipLevel, which comes out as 0. The trace event has no role data, so it
        // shows two spaces.
        assertEquals(Arrays.asList("createrole r1hero1s1s10 " + u, "enterServer r1hero1s1s10 " + u,
                "levelup r1hero2s1s10 " + u, "ev1  " + u), reports());
    }

    @Test
    public void backPressConfirmsExitAndUnityExitHidesBall() {
        login();
        activity.exit();
        assertFalse(ball());
        controller.pause().resume();
        activity.onBackPressed();
        // Declining the exit prompt with the negative button keeps the activity and the ball;
        // accepting with the positive button finishes the activity and hides the ball.
        click("button2");
        assertFalse(activity.isFinishing());
        assertTrue(ball());
        activity.onBackPressed();
        click("button1");
        assertTrue(activity.isFinishing());
        assertFalse(ball());
    }

    @Test
    public void ballFollowsLifecycleWhileLoggedIn() {
        // Before login a resume shows no ball. After login, pause hides it, resume brings it back,
        // and destroy hides it.
        controller.pause().resume();
        assertFalse(ball());
        login();
        controller.pause();
        assertFalse(ball());
        controller.resume();
        assertTrue(ball());
        controller.pause().stop().destroy();
        assertFalse(ball());
    }

    @Test
    public void callsWithoutSessionFail() {
        // Without a session both calls fail, and the cashier page is never opened.
        realName();
        assertEquals("failed 获取实名信息失败", result());
        pay();
        assertEquals("failed 请先登录", result());
        assertTrue(started.isEmpty());
    }

    @Test
    public void staleSessionFailsOnServer() {
        login();
        // Starts the stub server again on the configured port. After that, logout answers 0 and
        // leaves the ball showing, and both calls fail with server-side messages.
        StubServer.start(URI.create(GlobalConfig.serverUrl).getPort());
        activity.reqLogOut();
        awaitUnity("SwicthLogOut;0");
        assertTrue(ball());
        realName();
        assertEquals("failed 获取实名信息失败", result());
        pay();
        assertEquals("failed 未登录", result());
    }
}
