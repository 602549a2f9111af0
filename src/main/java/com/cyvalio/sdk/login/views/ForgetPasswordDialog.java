/*
 * A titleless dialog with account, code and new-password fields. The send-code button hands the
 * trimmed account and its guessed type to MainLoginDialog.sendCode. The confirm button runs reset,
 * and back and cancel both go through close. Subclasses override two hooks: accountType changes
 * the account kind, and close changes which LoginManager method is told the dialog went away.
 */
package com.cyvalio.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.account.LoginValidator;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.login.LoginManager;

/**
 * Resets a password with a code sent to the account's mobile number or e-mail address.
 */
public class ForgetPasswordDialog extends Dialog {
    private final Activity activity;
    protected final EditText account;
    private final EditText code;
    private final EditText password;

    public ForgetPasswordDialog(Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(activity, "mqaw_login_forget_dialog"));
        setCancelable(cancelable);
        // Cancelling by back or outside tap also reaches close, so LoginManager hears of it just
        // as it does for the back button.
        setOnCancelListener(d -> close());
        account = findViewById(ResUtil.getId(activity, "mqaw_login_account"));
        code = findViewById(ResUtil.getId(activity, "mqaw_login_code"));
        password = findViewById(ResUtil.getId(activity, "mqaw_login_password"));
        findViewById(ResUtil.getId(activity, "mqaw_login_send_code")).setOnClickListener(
                v -> MainLoginDialog.sendCode(activity, getAccount(), accountType(getAccount())));
        findViewById(ResUtil.getId(activity, "mqaw_login_confirm")).setOnClickListener(v -> reset());
        findViewById(ResUtil.getId(activity, "mqaw_login_back")).setOnClickListener(v -> close());
    }

    private String getAccount() {
        return account.getText().toString().trim();
    }

    protected LoginType accountType(String name) {
        return name.contains("@") ? LoginType.EMAIL : LoginType.MOBILE;
    }

    protected void close() {
        dismiss();
        LoginManager.getInstance().dismissForgetPasswordView();
    }

    private void reset() {
        final String name = getAccount();
        final String vCode = code.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count as part of it.
        final String pwd = password.getText().toString();
        LoginType type = accountType(name);
        String tips = LoginValidator.checkAccount(type, name, activity, vCode);
        // The password is checked only after the account and code pass, so the toast shows the
        // first failing check.
        if (LoginValidator.OK.equals(tips)) {
            tips = LoginValidator.checkPassword(type, pwd, activity);
        }
        if (!LoginValidator.OK.equals(tips)) {
            MainLoginDialog.toast(activity, tips);
            return;
        }
        new MainLoginDialog.ServerCall(activity) {
            @Override
            public Payload doInBackground() {
                return LoginService.getInstance(activity).resetPassword(name, vCode, pwd);
            }

            @Override
            public void onPostExecute(Payload result) {
                // Code 0 counts as success and closes the dialog. A non-zero code toasts the
                // server message, and a null result toasts the network-error string; in both cases
                // the dialog stays open for another try.
                if (result != null && result.code == 0) {
                    MainLoginDialog.toast(activity, activity.getString(
                            ResUtil.getStringId(activity, "mqaw_login_reset_success")));
                    close();
                } else {
                    MainLoginDialog.toast(activity, MainLoginDialog.message(activity, result));
                }
            }
        }.execute();
    }
}
