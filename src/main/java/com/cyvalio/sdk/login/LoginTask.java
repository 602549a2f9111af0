/*
 * Runs one login request that LoginManager.performLogin prepared and handles its result on the
 * manager's activity. doInBackground passes the request, the third-party account and any
 * verification to LoginService.login. On success, onPostExecute builds an AccountStore entry whose
 * name, password and oauthToken depend on the login type and the returned oauthToken, saves it,
 * and passes a UserInfo to LoginManager.onLoginSuccess. On failure it reports through
 * onLoginFailed and, when the server asks for verification, opens the challenge page. Both paths
 * reach the manager through getInstanceOrNull, so the singleton must already exist.
 */
package com.cyvalio.sdk.login;

import android.app.Activity;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.common.utils.BackgroundTask;
import com.cyvalio.sdk.core.account.AccountConstants;
import com.cyvalio.sdk.core.account.AccountStore;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.cert.CertResult;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.model.LoginState;
import com.cyvalio.sdk.core.model.ThirdAccount;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.model.Verification;
import com.cyvalio.sdk.core.request.LoginRequest;
import com.cyvalio.sdk.core.response.LoginResult;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.core.util.StringHelper;
import com.cyvalio.sdk.core.web.WebResultListener;
import com.cyvalio.sdk.entity.UserInfo;
import com.cyvalio.sdk.pay.WebViewActivity;
import com.cyvalio.sdk.sub.EventReporter;

/**
 * Keeps the raw inputs of one attempt next to the request, because the success path rebuilds the
 * saved account from them.
 */
class LoginTask extends BackgroundTask<LoginResult> {
    private final LoginManager loginManager;
    private final LoginRequest request;
    private final ThirdAccount account;
    private final Verification verification;
    private final String accountName;
    private final LoginType loginType;
    private final String password;
    private final String verifyCode;
    private final String twofaSource;
    private final boolean autoLogin;

    LoginTask(LoginManager loginManager, LoginRequest request, ThirdAccount account, Verification verification, String accountName, LoginType loginType, String password, String verifyCode, String twofaSource, boolean autoLogin) {
        this.loginManager = loginManager;
        this.request = request;
        this.account = account;
        this.verification = verification;
        this.accountName = accountName;
        this.loginType = loginType;
        this.password = password;
        this.verifyCode = verifyCode;
        this.twofaSource = twofaSource;
        this.autoLogin = autoLogin;
    }

    @Override
    public Activity getActivity() {
        return loginManager.getActivity();
    }

    @Override
    public LoginResult doInBackground() {
        // The service result may be null; onPostExecute treats that as a network error.
        return LoginService.getInstance(loginManager.getActivity().getBaseContext()).login(request, account, verification);
    }

    @Override
    public void onPostExecute(LoginResult response) {
        // The loading dialog shown by performLogin is dismissed before any outcome is handled.
        LoginManager.getInstanceOrNull().dismissLoadingDialog();
        if (response != null) {
            if (response.code == 0) {
                AccountStore.Account account = new AccountStore.Account();
                ThirdAccount userInfo = response.thirdAccount;
                // Saved with autoLogin 1 so showLastAccount can offer the countdown for this
                // account later.
                account.autoLogin = 1;
                account.userName = accountName;
                account.userId = UserPrefs.getUserId(loginManager.getActivity().getBaseContext());
                // Starts from the last login type recorded in UserPrefs; the server's ThirdAccount
                // can replace it below.
                account.loginType = UserPrefs.getLastLoginType(loginManager.getActivity().getBaseContext());
                account.tag = AccountConstants.DEFAULT_TAG;
                account.token = response.data.token;
                // 记录注册类型
                account.registerType = UserPrefs.getRegisterType(loginManager.getActivity());
                // Types other than SDK and NULL take name, type, openId and profile fields from
                // the server's ThirdAccount, when that account has a non-empty account name.
                if (loginType != null && !loginType.equals(LoginType.SDK)
                        && !loginType.equals(LoginType.NULL)) {
                    if (loginType != null && loginType.equals(LoginType.MOBILE) || loginType.equals(LoginType.EMAIL)) {
                        account.userName = accountName;
                    }

                    if (userInfo != null
                            && !StringUtils.isEmpty(userInfo.getAccount())) {
                        account.userName = userInfo.getAccount();
                        account.loginType = userInfo.getType();
                        account.openId = userInfo.getOpenId();
                        account.oauthToken = userInfo.getToken();
                        account.nickName = userInfo.getNickName();
                        account.email = userInfo.getEmail();
                        account.unionId = userInfo.getUnionId();
                        account.avatar = userInfo.getAvatar();
                        account.extra = userInfo.getExtra();
                    }

                    // The returned oauthToken is classified by length. Exactly 32 characters keeps
                    // it as oauthToken with the client key as password. Shorter stores the token
                    // itself as password and clears oauthToken. Otherwise a 32-character
                    // oauthToken already on the account gets the client key as password. For
                    // example, a 20-character token becomes the password.
                    if (!StringUtils.isEmpty(response.data.oauthToken) && response.data.oauthToken.length() == 32) {
                        // 免密登录成功返回oauthToken时特殊处理clientKey
                        account.password = GlobalConfig.oauthClientKey;
                        account.oauthToken = response.data.oauthToken;
                    } else if (!StringUtils.isEmpty(response.data.oauthToken) && response.data.oauthToken.length() < 32) {
                        account.password = response.data.oauthToken;
                        account.oauthToken = "";
                    } else if (!StringUtils.isEmpty(account.oauthToken) && account.oauthToken.length() == 32) {
                        // 免密登录返回oauth_sesstion时特殊处理clientKey
                        account.password = GlobalConfig.oauthClientKey;
                    }

                    // newUser == 1 on a third-party login is also reported as a registration.
                    if (response.data.newUser == 1) {
                        EventReporter.getInstance().reportRegister(loginType.name(), account.userId, account.userName);
                    }
                }  else {
                    // SDK and NULL types, and a null type, store the password that was typed and
                    // keep a returned oauthToken when there is one.
                    account.password = password;
                    if (!StringUtils.isEmpty(response.data.oauthToken)) {
                        account.oauthToken = response.data.oauthToken;
                    }
                }

                // Tags the entry with the host's user id, so showLastAccount keeps it when it
                // filters by savedUserId.
                if (loginManager.rememberPassword) {
                    account.openId = loginManager.savedUserId;
                }
                // Update or insert depending on whether the store already holds a matching entry,
                // so a repeat login refreshes rather than duplicates.
                if (LoginManager.getAccountStore(loginManager).contains(account)) {
                    LoginManager.getAccountStore(loginManager).update(account);
                } else {
                    LoginManager.getAccountStore(loginManager).insert(account);
                }
                // WEI_XIN and WEI_XIN_UNIONID logins both report WEI_XIN's value; every other type
                // reports 0 as the last UserInfo argument.
                int type = 0;
                if (LoginType.WEI_XIN.equals(loginType)
                        || LoginType.WEI_XIN_UNIONID.equals(loginType)) {
                    type = LoginType.WEI_XIN.getValue();
                }

                // Uid, user name and extra are read from UserPrefs, while the token comes from the
                // response.
                final UserInfo ui = new UserInfo(
                        UserPrefs.getUid(loginManager.getActivity()
                                .getBaseContext()),
                        UserPrefs.getUserName(loginManager.getActivity()
                                .getBaseContext()),
                        response.data.token,
                        UserPrefs.getUserExtra(loginManager.getActivity().getBaseContext()), type);
                LoginState.loginPending = false;
                LoginManager.getInstanceOrNull().onLoginSuccess(loginType,
                        ui,
                        response.gateToken,
                        response.gateType, response.data.notices);

            } else {
                Logger.info("login failed:" + response.message);

                // On a verification challenge the listener is not told, and the challenge page
                // opens. A result with code "0" and a token stores that token in the response's
                // Verification; any other result shows a toast.
                if (response.verify != null) {
                    LoginManager.getInstanceOrNull().onLoginFailed(
                            response.message, response.gateToken, response.gateType, false);
                    final Verification verify = response.verify;
                    WebResultListener webListener = new WebResultListener() {
                        @Override
                        public void onResult(CertResult certResult) {
                            if (certResult != null) {
                                if (!StringUtils.isEmpty(certResult.getCode()) && certResult.getCode()
                                        .equals("0") && !StringUtils
                                                .isEmpty(certResult.getToken())) {
                                    verify.setResult(certResult.getToken());
                                } else {
                                    String tipStr = certResult.getMessage();
                                    LoginManager.getInstance().showToast(tipStr);
                                }
                            } else {
                                String tipStr = StringHelper.getString(loginManager.getActivity(),
                                        ResUtil.getStringId(loginManager.getActivity(), "mqaw_login_vcode_fail"));
                                LoginManager.getInstance().showToast(tipStr);
                            }
                        }
                    };
                    WebViewActivity.start(loginManager.getActivity(), webListener, response.verify.url, null, "", 1001, null);
                } else {
                    // Other failures reach the listener with tips shown and are also toasted when
                    // the server sent a message.
                    LoginManager.getInstanceOrNull().onLoginFailed(
                            response.message, response.gateToken, response.gateType, true);
                    if (response.message != null
                            && !StringUtils.isEmpty(response.message)) {
                        LoginManager.getInstanceOrNull().showToast(response.message);
                    }

                }

            }
        } else {
            // A null result only shows a network-error toast; no listener is called.
            String networkErr = StringHelper.getString(loginManager.getActivity().getBaseContext(),
                    ResUtil.getStringId(loginManager.getActivity().getBaseContext(), "mqaw_netwrok_error"));
            LoginManager.getInstanceOrNull().showToast(networkErr);
        }
    }

    @Override
    public void onCancelled() {
    }
}
