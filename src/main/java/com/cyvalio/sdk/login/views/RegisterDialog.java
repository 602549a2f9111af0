/*
 * Takes an account name and password and checks them locally, then registers them with the server
 * in a background call. On success it stores the account with auto login on and passes the name to
 * LoginManager so the login can continue. Back, from the button or the key, dismisses the dialog
 * and returns to the main login view.
 */
package com.cyvalio.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.account.AccountConstants;
import com.cyvalio.sdk.core.account.AccountStore;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.account.LoginValidator;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.login.LoginManager;

/**
 * Registers an account name + password, saves it for auto login and hands it to the login flow.
 */
public class RegisterDialog extends Dialog {
    private final Activity activity;
    private final EditText account;
    private final EditText password;

    public RegisterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(activity, "mqaw_login_register_dialog"));
        account = findViewById(ResUtil.getId(activity, "mqaw_login_account"));
        password = findViewById(ResUtil.getId(activity, "mqaw_login_password"));
        findViewById(ResUtil.getId(activity, "mqaw_login_register")).setOnClickListener(v -> register());
        // The back button goes through onBackPressed, so the button and the key end the same way.
        findViewById(ResUtil.getId(activity, "mqaw_login_back")).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        dismiss();
        LoginManager.getInstance().showMainView();
    }

    private void register() {
        // The name is trimmed but the password is used as typed, so spaces in the password count.
        final String name = account.getText().toString().trim();
        final String pwd = password.getText().toString();
        // The password is checked only when the account passes, so the user sees only the first
        // failing message.
        String tips = LoginValidator.checkAccount(LoginType.SDK, name, activity, "");
        if (LoginValidator.OK.equals(tips)) {
            tips = LoginValidator.checkPassword(LoginType.SDK, pwd, activity);
        }
        if (!LoginValidator.OK.equals(tips)) {
            MainLoginDialog.toast(activity, tips);
            return;
        }
        new MainLoginDialog.ServerCall(activity) {
            @Override
            public Payload doInBackground() {
                return LoginService.getInstance(activity).register(name, pwd, LoginType.SDK, "");
            }

            @Override
            public void onPostExecute(Payload result) {
                // A null result is handled like a non-zero code and shown as a toast, and the
                // dialog stays open for another try.
                if (result == null || result.code != 0) {
                    MainLoginDialog.toast(activity, MainLoginDialog.message(activity, result));
                    return;
                }
                AccountStore.Account saved = new AccountStore.Account();
                saved.userName = name;
                saved.password = pwd;
                saved.loginType = LoginType.SDK.getValue();
                saved.tag = AccountConstants.DEFAULT_TAG;
                saved.autoLogin = 1;
                AccountStore store = new AccountStore(activity);
                // Updates the stored entry when the store already contains this account and
                // inserts it otherwise, so registering the same name again does not add a second
                // entry.
                if (store.contains(saved)) {
                    store.update(saved);
                } else {
                    store.insert(saved);
                }
                dismiss();
                LoginManager.getInstance().showLastAccount(false, name);
            }
        }.execute();
    }
}
