/*
 * Drives the login flows end to end through the real dialogs, with StubServer answering requests
 * and the Unity log read back as the game's view of events. Helpers click and type by resource-id
 * name on whatever window is on top, and await runs the main looper until the app reacts. A
 * success is counted by a LoginSuccess message that carries the age field, so each test can assert
 * exactly how many logins reached the game. Accounts are seeded through LoginService and checked
 * through AccountStore. restart tears the activity down, so the next launch sees only the data
 * that was saved.
 */
package com.cyvalio.sdk;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.common.views.MessageDialog;
import com.cyvalio.sdk.core.account.AccountStore;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.account.LoginValidator;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.entity.UserInfo;
import com.cyvalio.sdk.listener.LoginListener;
import com.cyvalio.sdk.login.LoginManager;
import com.cyvalio.sdk.login.views.*;
import com.cyvalio.sdk.pay.WebViewActivity;
import com.cyvalio.sdk.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {
    /**
     * Requests login and then presses button2, which view resolves among android's own ids because
     * the app has no id of that name.
     */
    private void open() {
        activity.reqLogin();
        click("button2"); // the carrier's one-key stand-in
    }

    /**
     * Fills in one tab's form and submits it. The agreement box is ticked directly because
     * submitting without it is refused, and a null code skips the code field.
     */
    private void login(String tab, String account, String password, String code) {
        click("mqaw_login_tab_" + tab);
        type("mqaw_login_account", account);
        type("mqaw_login_password", password);
        if (code != null) type("mqaw_login_code", code);
        ((CheckBox) view("mqaw_login_agreement")).setChecked(true);
        click("mqaw_login_button");
    }

    /**
     * Waits for the terms dialog, matched by its exact class so that a subclass of MessageDialog
     * does not count. It then accepts the dialog, waits until one more success is logged and
     * returns the new total.
     */
    private long agree() {
        long before = successes();
        await(() -> topDialog() != null && topDialog().getClass() == MessageDialog.class);
        click("mqaw_confirm");
        await(() -> successes() > before);
        return successes();
    }

    /**
     * Counts only those messages that carry both the LoginSuccess JSON prefix and "age":20.
     */
    private long successes() {
        return unityMessages().stream().filter(m -> m.contains("LoginSuccess;{") && m.contains("\"age\":20")).count();
    }

    /** Sends a code and waits for the app's answer (its toast), not only for the server's inbox. */
    private String inbox(String account) {
        // Counting toasts before the click lets the wait notice the new one, and the code is read
        // only once the app has answered.
        int toasts = ShadowToast.shownToastCount();
        click("mqaw_login_send_code");
        await(() -> ShadowToast.shownToastCount() > toasts);
        return StubServer.lastCode(account);
    }

    private void wait(int seconds) {
        // Advances the looper's clock by the given seconds, so that delayed posts such as the
        // auto-login countdown fire. One await pass then handles started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        await(() -> true);
    }

    /** Leaves the showing dialog open for that much real time while the main looper runs, as a slow reader would. */
    private void read(long millis) {
        // Uses the wall clock rather than the looper clock, so work on other threads gets real
        // time while the dialog stays up.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    private String s(String name) {
        // Resolves a string resource by its name, for comparison with the texts the app shows.
        return activity.getString(ResUtil.getStringId(activity, name));
    }

    /**
     * Destroys the activity and relaunches it with fresh singletons. Saved accounts and prefs
     * stay, so the next reqLogin sees what a new process would.
     */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        launchApp();
        activity.reqLogin();
    }

    @Test
    public void passwordLoginIsSavedAndAutoLogsInOnRestart() throws Exception {
        // Seeds the account through LoginService so that the password login has an account to
        // match.
        LoginService.getInstance(activity).register("player01", "pass123", LoginType.SDK, "");
        open();
        login("sdk", "player01", "pass123", null);
        assertEquals(1, agree());
        // The stored account keeps its password in full, and the auto-login after restart relies
        // on that.
        AccountStore.Account saved = new AccountStore(activity).getAccounts().get(0);
        assertEquals("player01/pass123", saved.userName + "/" + saved.password);
        restart();
        // After a restart, the saved account brings up AutoLoginDialog rather than the main
        // dialog.
        assertTrue(topDialog() instanceof AutoLoginDialog);
        // Four seconds of looper time let the countdown run out and log in without a new terms
        // prompt, which gives the second success.
        wait(4);
        await(() -> successes() == 2);
        restart();
        // Switching auto-login off during the countdown returns to MainLoginDialog after the same
        // wait, and no third success is logged.
        click("mqaw_auto_switch");
        wait(4);
        assertTrue(topDialog() instanceof MainLoginDialog);
        assertEquals(2, successes());
    }

    @Test
    public void mobileCodeLoginCreatesTheAccount() {
        open();
        // The tab and number are set before inbox so that the code is requested for that number;
        // login then selects the tab again and retypes the same number.
        click("mqaw_login_tab_mobile");
        type("mqaw_login_account", "13800138000");
        login("mobile", "13800138000", "", inbox("13800138000"));
        assertEquals(1, agree());
        // A code login with no prior registration creates an account, stored with the MOBILE login
        // type.
        assertEquals(LoginType.MOBILE.getValue(), new AccountStore(activity).getAccounts().get(0).loginType);
    }

    @Test
    public void oneKeyGuestQueuesTipsAndAccountAndVerifiesFromTheFourth() throws Exception {
        // Three earlier one-key registrations make this device's registration the fourth, the case
        // the test name ties to the page check.
        for (int i = 0; i < 3; i++) LoginService.getInstance(activity).oneKeyRegister(null); // other devices
        open();
        ((CheckBox) view("mqaw_login_agreement")).setChecked(true);
        click("mqaw_login_one_key");
        // The one-key click starts WebViewActivity, and pressPageButton then plays the page's
        // bridge call.
        await(() -> started.stream().anyMatch(a -> a instanceof WebViewActivity));
        pressPageButton();
        await(() -> topDialog() instanceof OneKeyTipsDialog);
        click("mqaw_confirm");
        AccountStore.Account guest = new AccountStore(activity).getAccounts().get(0);
        // The guest account is already saved once the tips are confirmed, with registerType 1.
        assertEquals(1, guest.registerType);
        assertTrue(topDialog() instanceof OneKeyAccountDialog);
        // The account dialog shows the generated user name before the terms are accepted.
        assertTrue(((TextView) view("mqaw_message")).getText().toString().contains(guest.userName));
        click("mqaw_confirm");
        assertEquals(1, agree());
    }

    @Test
    public void registeredAccountLogsInThroughTheCountdown() {
        open();
        // The first click on mqaw_login_register opens the registration form, and the second
        // click, after the form is filled in, submits it.
        click("mqaw_login_register");
        type("mqaw_login_account", "newbie_1");
        type("mqaw_login_password", "secret1");
        click("mqaw_login_register");
        // Registration leads straight into the auto-login countdown, and the terms come up once
        // that countdown runs out.
        await(() -> topDialog() instanceof AutoLoginDialog);
        wait(4);
        assertEquals(1, agree());
        assertEquals("newbie_1", new AccountStore(activity).getAccounts().get(0).userName);
    }

    @Test
    public void forgottenPasswordIsResetWithACode() {
        LoginService.getInstance(activity).register("13800138000", "oldpass1", LoginType.SDK, "");
        open();
        click("mqaw_login_forget");
        type("mqaw_login_account", "13800138000");
        // inbox reads the account field, so the number has to be typed first.
        type("mqaw_login_code", inbox("13800138000"));
        type("mqaw_login_password", "newpass1");
        click("mqaw_login_confirm");
        await(() -> topDialog() instanceof MainLoginDialog);
        assertEquals(s("mqaw_login_reset_success"), ShadowToast.getTextOfLatestToast());
        // The new password now works on the mobile tab.
        login("mobile", "13800138000", "newpass1", null);
        agree();
        // A second account named by an email address, combined with the region switch to Hong
        // Kong, makes the forget link on the overseas form open HkForgetPasswordDialog.
        LoginService.getInstance(activity).register("hk@mail.com", "oldpass1", LoginType.SDK, "");
        GlobalConfig.region = Region.HONG_KONG;
        activity.reqLogin();
        click("mqaw_overseas_account");
        click("mqaw_login_forget");
        assertTrue(topDialog() instanceof HkForgetPasswordDialog);
        type("mqaw_login_account", "hk@mail.com");
        type("mqaw_login_code", inbox("hk@mail.com"));
        type("mqaw_login_password", "newpass2");
        click("mqaw_login_confirm");
        await(() -> topDialog() instanceof MainLoginDialog);
        assertEquals(s("mqaw_login_reset_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTermsReportNothingAndAreAskedAgain() throws Exception {
        LoginService.getInstance(activity).register("player02", "pass123", LoginType.SDK, "");
        open();
        login("sdk", "player02", "pass123", null);
        await(() -> topDialog() != null && topDialog().getClass() == MessageDialog.class);
        // Cancelling the terms closes every dialog and empties the saved token, so the session is
        // not kept.
        click("mqaw_cancel");
        assertNull(topDialog());
        await(() -> UserPrefs.getToken(activity).isEmpty());
        // A pause and resume must not bring the float ball back for the refused session.
        controller.pause().resume();
        assertFalse(ball());
        // Logging out reports SwicthLogOut;0 to the game, and no success has been reported at any
        // point.
        activity.reqLogOut();
        awaitUnity("SwicthLogOut;0");
        assertEquals(0, successes());
        // After a restart, the countdown runs and the terms are asked again, giving the first
        // success.
        restart();
        wait(4);
        assertEquals(1, agree());
    }

    @Test
    public void termsRefusedOnTheRecheckLogTheGameOut() {
        // A 200 ms recheck interval lets the gate notice the newly published terms within the
        // test's time.
        GlobalConfig.gateCheckInterval = 200;
        LoginService.getInstance(activity).register("player04", "pass123", LoginType.SDK, "");
        open();
        login("sdk", "player04", "pass123", null);
        agree();
        StubServer.publishTerms();
        await(() -> topDialog() != null && topDialog().getClass() == MessageDialog.class);
        // The dialog stays open for a second, across several recheck intervals, before it is
        // refused.
        read(1000);
        click("mqaw_cancel");
        awaitUnity("SwicthLogOut;1");
        // For another 600 ms of rechecks no new dialog may appear; the game must get exactly one
        // logout with code 1, and the float ball must be gone.
        read(600);
        assertNull(topDialog());
        assertEquals(1, unityMessages().stream().filter(m -> m.contains("SwicthLogOut;1")).count());
        assertFalse(ball());
    }

    @Test
    public void termsReadSlowlyAtLoginShowOnce() {
        GlobalConfig.gateCheckInterval = 200;
        LoginService.getInstance(activity).register("player05", "pass123", LoginType.SDK, "");
        open();
        login("sdk", "player05", "pass123", null);
        // One second of reading the login terms while rechecks run must still give a single
        // success, and afterwards no second terms dialog.
        read(1000);
        assertEquals(1, agree());
        read(600);
        assertNull(topDialog());
    }

    /**
     * Installs a listener that records each onFailed message, and returns the live list that
     * listener fills.
     */
    private List<String> failures() {
        List<String> failed = new ArrayList<>();
        SdkManager.getInstance().setLoginListener(new LoginListener() {
            public void onSuccess(UserInfo info) {
            }

            public void onFailed(String msg) {
                failed.add(msg);
            }
        });
        return failed;
    }

    @Test
    public void backOnTheLoginDialogFailsLikeClose() {
        List<String> failed = failures();
        open();
        // Back keeps the login dialog showing but reports the cancel text as a failure, exactly
        // once.
        topDialog().onBackPressed();
        assertTrue(topDialog() instanceof MainLoginDialog);
        assertEquals(Arrays.asList(s("mqaw_login_cancle")), failed);
    }

    @Test
    public void mistakesAreToldAndTheCloseButtonCancels() throws Exception {
        List<String> failed = failures();
        LoginService.getInstance(activity).register("player03", "pass123", LoginType.SDK, "");
        open();
        type("mqaw_login_account", "player03");
        CheckBox box = view("mqaw_login_agreement");
        // Submitting with the agreement unticked shakes the box, shows a toast and starts no login
        // task.
        view("mqaw_login_button").performClick();
        assertNotNull(box.getAnimation()); // the agreement shakes
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().loginTask);
        // A five-character password fails the local check with the password error.
        login("sdk", "player03", "12345", null);
        assertEquals(s("mqaw_login_password_error"), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the login button takes one click per 2 s
        // A wrong password reaches the server, and its reply is both shown as a toast and passed
        // to onFailed.
        login("sdk", "player03", "wrong12", null);
        await(() -> failed.contains("账号或密码错误"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The close button reports the cancel text as the last failure, and no success was ever
        // logged.
        click("mqaw_login_close");
        assertEquals(s("mqaw_login_cancle"), failed.get(failed.size() - 1));
        assertEquals(0, successes());
    }

    @Test
    public void validatorRules() {
        String ok = LoginValidator.OK;
        // Each case is login type, account, code and expected result, the result being OK or a
        // string resource name. Among them, "abc12" fails where "abc_12" passes, a 21-character
        // account fails, mobile numbers starting with 2 or having 10 digits fail, and a 5-digit
        // code fails.
        Object[][] cases = {{LoginType.SDK, "", "", "mqaw_login_account_null"}, {LoginType.SDK, "abc_12", "", ok},
                {LoginType.SDK, "abc12", "", "mqaw_login_account_error"}, {LoginType.SDK, "a-bcdef", "", "mqaw_login_account_error"},
                {LoginType.SDK, "a23456789012345678901", "", "mqaw_login_account_error"},
                {LoginType.MOBILE, "13800138000", "123456", ok}, {LoginType.MOBILE, "23800138000", "", "mqaw_login_mobile_error"},
                {LoginType.MOBILE, "1380013800", "", "mqaw_login_mobile_error"}, {LoginType.EMAIL, "a.b@c.com", "", ok},
                {LoginType.EMAIL, "a@b", "", "mqaw_login_email_error"}, {LoginType.MOBILE, "13800138000", "12345", "mqaw_login_vcode_error"},
                {LoginType.WEI_XIN, "o_x", "", ok}};
        for (Object[] c : cases) {
            // The account doubles as the assertion message. c[3] == ok compares against the OK
            // constant itself, so only the passing cases skip the resource lookup.
            assertEquals(c[1] + "", c[3] == ok ? ok : s((String) c[3]),
                    LoginValidator.checkAccount((LoginType) c[0], (String) c[1], activity, (String) c[2]));
        }
        // Passwords of 6 and 20 characters pass, while null, 5 characters and 21 characters give
        // the password error.
        assertEquals(ok, LoginValidator.checkPassword(LoginType.SDK, "123456", activity));
        assertEquals(ok, LoginValidator.checkPassword(LoginType.SDK, "12345678901234567890", activity));
        for (String bad : new String[]{null, "12345", "123456789012345678901"}) {
            assertEquals(s("mqaw_login_password_error"), LoginValidator.checkPassword(LoginType.SDK, bad, activity));
        }
    }

    @Test
    public void accountStoreListsLastUsedFirstWithEmptyFields() {
        AccountStore store = new AccountStore(activity);
        // Three accounts are inserted, the last under the tag other. getAccounts lists only the
        // mqaw-tagged ones, newest first, while getAllAccounts returns all three.
        for (String name : new String[]{"first1", "second", "other1"}) {
            AccountStore.Account a = new AccountStore.Account();
            a.userName = name;
            a.tag = name.equals("other1") ? "other" : "mqaw";
            store.insert(a);
        }
        assertEquals("second", store.getAccounts().get(0).userName);
        AccountStore.Account first = store.getAccounts().get(1);
        // Fields that were never set read back as empty strings rather than null.
        for (String f : new String[]{first.password, first.userId, first.token, first.openId, first.oauthToken,
                first.nickName, first.email, first.unionId, first.avatar, first.extra}) {
            assertEquals("", f);
        }
        // update moves the account to the front of the list.
        store.update(first);
        assertEquals("first1", store.getAccounts().get(0).userName);
        assertEquals(2, store.getAccounts().size());
        assertEquals(3, store.getAllAccounts().size());
        store.delete("first1");
        assertFalse(store.contains(first));
    }
}
