package com.cyvalio.sdk;

import android.os.Looper;
import android.widget.CheckBox;

import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.common.views.MessageDialog;
import com.cyvalio.sdk.core.account.AccountStore;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.entity.UserInfo;
import com.cyvalio.sdk.listener.LoginListener;
import com.cyvalio.sdk.login.LoginManager;
import com.cyvalio.sdk.login.views.MainLoginDialog;
import com.cyvalio.sdk.sub.weixin.activity.MQAWWXEntryActivity;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdPartyLoginTest extends SdkTestBase {
    private final List<Object> sent = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();

    /** WeChat's IWXAPI swapped for a recorder; reqLogin with no saved account; the one-key stand-in cancelled. */
    private void start() throws Exception {
        WeiXinSdk wx = WeiXinSdk.getInstance();
        // The ternary binds loosest: a sendReq call is recorded and answers true, any other
        // boolean method answers true, and everything else answers null.
        swapWeChat((p, m, a) -> m.getName().equals("sendReq") && sent.add(a[0]) || m.getReturnType() == boolean.class ? true : null);
        // Copies the configured WeChat app id (channel "5") into WeiXinSdk's private appId field.
        field("appId").set(wx, GlobalConfig.channelConfigs.get("5").getAppId());
        activity.reqLogin();
        click("button2");
    }

    private static Field field(String name) throws Exception {
        Field f = WeiXinSdk.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void listen() {
        SdkManager.getInstance().setLoginListener(new LoginListener() {
            public void onSuccess(UserInfo u) {
            }

            public void onFailed(String m) {
                failed.add(m);
            }
        });
    }

    private void agree() {
        ((CheckBox) view("mqaw_login_agreement")).setChecked(true);
    }

    private void weChatAnswers(BaseResp resp) {
        // setup runs the activity's lifecycle before the response is delivered.
        Robolectric.buildActivity(MQAWWXEntryActivity.class).setup().get().onResp(resp);
    }

    private long logins() {
        // Counts over all Unity messages so far, so n is the running total within a test.
        return unityMessages().stream().filter(m -> m.contains("LoginSuccess")).count();
    }

    /** Agrees to the terms when a new account meets them, then waits for the n-th LoginSuccess. */
    private void loggedIn(int n) {
        // A new account may first get a MessageDialog for the terms, which is confirmed only if
        // the n-th login has not yet happened.
        await(() -> topDialog() instanceof MessageDialog || logins() == n);
        if (logins() < n) {
            click("mqaw_confirm");
        }
        await(() -> logins() == n);
    }

    private List<AccountStore.Account> accounts() {
        return LoginManager.getAccountStore(LoginManager.getInstance()).getAccounts();
    }

    private AccountStore.Account saved() {
        return accounts().get(0);
    }

    @Test
    public void weChatLogsInAndAutoLoginUsesOauthToken() throws Exception {
        start();
        agree();
        click("mqaw_login_wechat");
        assertTrue(sent.get(0) instanceof SendAuth.Req);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        weChatAnswers(resp);
        loggedIn(1);
        AccountStore.Account a = saved();
        assertEquals(5, a.loginType);
        // The saved account keeps a 32-character oauthToken and the client key as its password,
        // which is what the later auto-login uses.
        assertEquals(32, a.oauthToken.length());
        assertEquals(GlobalConfig.oauthClientKey, a.password);
        launchApp();
        activity.reqLogin();
        // Advances the main looper four seconds so delayed work, including the auto-login, gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        loggedIn(2);
    }

    @Test
    public void miniProgramLogsInAsUnionId() throws Exception {
        start();
        agree();
        click("mqaw_login_tp");
        // The mini-program launch targets channel "6"'s app id as userName.
        assertEquals(GlobalConfig.channelConfigs.get("6").getAppId(), ((WXLaunchMiniProgram.Req) sent.get(0)).userName);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // The mini program answers with extMsg, which becomes the account's id.
        resp.extMsg = "u1";
        weChatAnswers(resp);
        loggedIn(1);
        assertEquals(6, saved().loginType);
    }

    @Test
    public void standInProvidersLogInAndCancelFails() {
        activity.reqLogin();
        signIn(null, "13800000000", 1);
        activity.reqLogin();
        agree();
        signIn("mqaw_login_douyin", "dy", 2);
        GlobalConfig.region = Region.HONG_KONG;
        int n = 3;
        // These four log in as types 8 to 11, and Douyin as 7.
        for (String provider : new String[]{"google", "facebook", "huawei", "qooapp"}) {
            activity.reqLogin();
            signIn("mqaw_overseas_" + provider, provider, n++);
        }
        Set<String> accounts = new TreeSet<>();
        for (AccountStore.Account a : accounts()) {
            accounts.add(a.loginType + a.openId);
        }
        // Each entry is loginType followed by openId, e.g. 4 and "13800000000" give
        // "413800000000".
        assertEquals(new TreeSet<>(Arrays.asList("413800000000", "7dy", "8google", "9facebook", "10huawei",
                "11qooapp")), accounts);
        listen();
        activity.reqLogin();
        click("mqaw_overseas_google");
        click("button2");
        assertEquals(Arrays.asList("登录已取消"), failed);
    }

    private void signIn(String button, String name, int n) {
        if (button != null) {
            click(button);
        }
        type("edit", name);
        click("button1");
        loggedIn(n);
    }

    @Test
    public void overseasAccountButtonBindsMainDialogAndCloseCancels() {
        GlobalConfig.region = Region.HONG_KONG;
        listen();
        activity.reqLogin();
        click("button2");
        // In HONG_KONG, after the one-key dialog is cancelled, the overseas account button leads
        // to the main login dialog; its close button reports "已取消登录" and leaves no dialog.
        click("mqaw_overseas_account");
        assertTrue(topDialog() instanceof MainLoginDialog);
        click("mqaw_login_quick");
        click("mqaw_login_close");
        assertEquals(Arrays.asList("已取消登录"), failed);
        assertEquals(null, topDialog());
    }

    @Test
    public void thirdPartyButtonsNeedTheAgreement() throws Exception {
        start();
        // Without the agreement ticked, none of the three buttons sends anything. The dialog stays
        // and a toast asks the user to agree first.
        for (String button : new String[]{"wechat", "tp", "douyin"}) {
            click("mqaw_login_" + button);
        }
        assertTrue(sent.isEmpty());
        assertTrue(topDialog() instanceof MainLoginDialog);
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatRefusalsEndInLoginFailed() throws Exception {
        start();
        listen();
        agree();
        click("mqaw_login_wechat");
        // Empty responses (no code, no extMsg) each end in "登录已取消" and save no account.
        weChatAnswers(new SendAuth.Resp());
        click("mqaw_login_tp");
        weChatAnswers(new WXLaunchMiniProgram.Resp());
        assertEquals(Arrays.asList("登录已取消", "登录已取消"), failed);
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void moreWaysFromTheMainDialogWork() {
        activity.reqLogin();
        click("button2");
        click("mqaw_login_quick");
        click("mqaw_overseas_google");
        // The Google button reached from the main dialog's quick view starts SignInActivity first.
        assertTrue(started.get(0) instanceof SignInActivity);
    }
}
