/*
 * A titleless login dialog with three tabs, SDK, MOBILE and EMAIL, that share one account field, a
 * password field, a code row and an agreement box. It only collects input and exposes its buttons
 * through getters; the login itself is left to the caller. The chosen tab lives in the static
 * currentLoginType, so a new dialog opens on the last tab used. fillAccount stores a saved account
 * with its oauthToken, and getToken hands that token back only while the account text is
 * unchanged. The static sendCode, ServerCall, message and toast helpers are shared with the
 * forget-password dialogs.
 */
package com.cyvalio.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.common.utils.BackgroundTask;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.account.LoginValidator;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.v2.view.ToastGame;

/**
 * The account login: tabs SDK (account + password), MOBILE and EMAIL (account + code, password optional).
 */
public class MainLoginDialog extends Dialog {
    /**
     * Static, so it outlives the dialog; it also supplies the type the send-code button passes to
     * sendCode.
     */
    public static LoginType currentLoginType = LoginType.SDK;
    /**
     * Each tab's view id is mqaw_login_tab_ plus the lower-cased name, e.g. mqaw_login_tab_mobile.
     */
    private static final LoginType[] TABS = {LoginType.SDK, LoginType.MOBILE, LoginType.EMAIL};
    private final EditText account;
    private final EditText password;
    private final EditText code;
    private final CheckBox agreement;
    /**
     * The account and oauthToken last given to fillAccount; both start empty, so getToken returns
     * "" before any fill.
     */
    private String filledAccount = "";
    private String token = "";

    public MainLoginDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(activity, "mqaw_login_main_dialog"));
        // A back or outside tap clicks the close button, so cancelling runs whatever listener the
        // caller attached there.
        setOnCancelListener(d -> getCloseButton().performClick());
        account = (EditText) find("mqaw_login_account");
        password = (EditText) find("mqaw_login_password");
        code = (EditText) find("mqaw_login_code");
        agreement = (CheckBox) find("mqaw_login_agreement");
        for (final LoginType t : TABS) {
            find("mqaw_login_tab_" + key(t)).setOnClickListener(v -> switchTab(t));
        }
        find("mqaw_login_send_code").setOnClickListener(v -> sendCode(activity, getAccount(), currentLoginType));
        // Restores the tab from the static field rather than always opening on SDK.
        switchTab(currentLoginType);
    }

    /**
     * Resolves a view by its id resource name at call time; the button getters look up their views
     * this way on every call.
     */
    private View find(String name) {
        return findViewById(ResUtil.getId(getContext(), name));
    }

    /**
     * MOBILE gives "mobile", which is used to build the tab and hint resource names.
     */
    private static String key(LoginType type) {
        return type.name().toLowerCase();
    }

    private void switchTab(LoginType type) {
        currentLoginType = type;
        for (LoginType t : TABS) {
            // The selected tab is disabled and the other two are enabled, so the current tab
            // cannot be clicked again.
            find("mqaw_login_tab_" + key(t)).setEnabled(t != type);
        }
        // The code row shows only on MOBILE and EMAIL; SDK uses the account and password alone.
        find("mqaw_login_code_row").setVisibility(type == LoginType.SDK ? View.GONE : View.VISIBLE);
        // The hint resource is chosen by name, e.g. mqaw_login_hint_email for EMAIL.
        account.setHint(ResUtil.getStringId(getContext(), "mqaw_login_hint_" + key(type)));
    }

    public void switchToRegisterTab() {
        // The INLAND region gets the mobile tab, and any other region the e-mail tab.
        switchTab(GlobalConfig.region == Region.INLAND ? LoginType.MOBILE : LoginType.EMAIL);
    }

    /** Fills the fields with a saved account and shows its tab; a null type clears them. */
    public void fillAccount(String userName, String password, String oauthToken, LoginType type) {
        if (type == null) {
            // A null type clears all three values without changing the tab, so the fields empty
            // and getToken gives "".
            userName = password = oauthToken = "";
        } else {
            // A type outside TABS, such as WEI_XIN, leaves all three tabs enabled and the code row
            // visible.
            switchTab(type);
        }
        filledAccount = userName;
        token = oauthToken;
        account.setText(userName);
        this.password.setText(password);
        // Any half-typed code is cleared whenever an account is filled.
        code.setText("");
    }

    /** The oauthToken fillAccount stored, while the account field still holds that account. */
    public String getToken() {
        // Compares the trimmed field with the filled name: after filling "user1", a field holding
        // "user1 " still returns the token, while "user2" returns "".
        return getAccount().equals(filledAccount) ? token : "";
    }

    public void shakeAgreement() {
        // Moves 20 px to the right and back; CycleInterpolator(3) repeats that three times over
        // the 400 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        agreement.startAnimation(shake);
    }

    public String getAccount() {
        return account.getText().toString().trim();
    }

    public String getPassword() {
        // Unlike the account and code, the password is not trimmed.
        return password.getText().toString();
    }

    public String getVerifyCode() {
        return code.getText().toString().trim();
    }

    public CheckBox getAgreementCheckBox() {
        return agreement;
    }

    /**
     * Each button getter finds its view anew and casts it to Button, so these ids must be Buttons
     * in the layout or the cast throws.
     */
    public Button getLoginButton() {
        return (Button) find("mqaw_login_button");
    }

    public Button getTpLoginButton() {
        return (Button) find("mqaw_login_tp");
    }

    public Button getWeChatButton() {
        return (Button) find("mqaw_login_wechat");
    }

    public Button getDouYinButton() {
        return (Button) find("mqaw_login_douyin");
    }

    public Button getRegisterButton() {
        return (Button) find("mqaw_login_register");
    }

    public Button getOneKeyButton() {
        return (Button) find("mqaw_login_one_key");
    }

    public Button getForgetPasswordButton() {
        return (Button) find("mqaw_login_forget");
    }

    public Button getCloseButton() {
        return (Button) find("mqaw_login_close");
    }

    public Button getQuickLoginButton() {
        return (Button) find("mqaw_login_quick");
    }

    /** Checks the account, then asks the server to send a code to it and toasts the answer. */
    static void sendCode(final Activity activity, final String account, final LoginType type) {
        // type decides how the account is checked: the login dialog passes its current tab, and
        // the forget dialogs pass their accountType guess.
        String tips = LoginValidator.checkAccount(type, account, activity, "");
        if (!LoginValidator.OK.equals(tips)) {
            toast(activity, tips);
            return;
        }
        new ServerCall(activity) {
            @Override
            public Payload doInBackground() {
                return LoginService.getInstance(activity).sendCode(account, type);
            }

            @Override
            public void onPostExecute(Payload result) {
                // Toasts the server's message on any answer, success or failure, and the
                // network-error string when the result is null.
                toast(activity, message(activity, result));
            }
        }.execute();
    }

    /** A server call from one of the login dialogs, answered on the main thread. */
    public abstract static class ServerCall extends BackgroundTask<Payload> {
        private final Activity activity;

        public ServerCall(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        /**
         * Cancellation is ignored: nothing is dismissed or toasted.
         */
        @Override
        public void onCancelled() {
        }
    }

    /**
     * A null result gives the mqaw_netwrok_error string; any other result gives its own message
     * field.
     */
    static String message(Context context, Payload result) {
        return result != null ? result.message
                : context.getString(ResUtil.getStringId(context, "mqaw_netwrok_error"));
    }

    static void toast(Context context, String message) {
        // Shows a short toast through ToastGame rather than Toast directly.
        ToastGame.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
