/*
 * Drives the SDK's login screens and session lifecycle through one shared LoginManager instance.
 * init stores the host activity and an AccountStore, builds the main and quick login dialogs,
 * binds the buttons of the one its region shows and then calls showLastAccount, which prefills a
 * saved account and may start a three-second auto-login countdown. Form submits, third-party
 * callbacks, countdown replays and saved-account logins go through performLogin, which runs a
 * LoginTask; one-key registration runs oneKeyRegisterTask instead. Both report back through
 * onLoginSuccess or onLoginFailed. onLoginSuccess notifies the LoginListener and starts a
 * background loop that re-checks the agreement gate until onLogoutSuccess or the next login
 * cancels it. init must run first, because activity, accountStore and the dialogs start out null.
 */
package com.cyvalio.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import com.cyvalio.sdk.SignInActivity;
import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.common.utils.BackgroundTask;
import com.cyvalio.sdk.common.views.MessageDialog;
import com.cyvalio.sdk.core.account.AccountConstants;
import com.cyvalio.sdk.core.account.AccountStore;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.account.LoginValidator;
import com.cyvalio.sdk.core.callback.ThirdLoginCallback;
import com.cyvalio.sdk.core.cert.CertResult;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.loading.LoadingDialog;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.miniprogram.MiniProgramLauncher;
import com.cyvalio.sdk.core.model.ChannelConfig;
import com.cyvalio.sdk.core.model.LoginState;
import com.cyvalio.sdk.core.model.LoginTracker;
import com.cyvalio.sdk.core.model.LotteryNotice;
import com.cyvalio.sdk.core.model.ThirdAccount;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.model.Verification;
import com.cyvalio.sdk.core.popup.QueuedWindow;
import com.cyvalio.sdk.core.request.GateRequest;
import com.cyvalio.sdk.core.request.LoginRequest;
import com.cyvalio.sdk.core.request.RequestHelper;
import com.cyvalio.sdk.core.response.GateResult;
import com.cyvalio.sdk.core.response.LoginResult;
import com.cyvalio.sdk.core.response.OneKeyRegisterResult;
import com.cyvalio.sdk.core.switches.SwitchConfig;
import com.cyvalio.sdk.core.thirdlogin.ThirdLogin;
import com.cyvalio.sdk.core.thirdlogin.ThirdLoginFactory;
import com.cyvalio.sdk.core.thirdparty.ThirdUser;
import com.cyvalio.sdk.core.type.LoginSource;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.core.util.StringHelper;
import com.cyvalio.sdk.core.viewutil.DialogReleaser;
import com.cyvalio.sdk.core.web.WebResultListener;
import com.cyvalio.sdk.entity.UserInfo;
import com.cyvalio.sdk.floatball.FloatBall;
import com.cyvalio.sdk.listener.LoginListener;
import com.cyvalio.sdk.listener.LogoutListener;
import com.cyvalio.sdk.login.utils.OneKeyLoginHelper;
import com.cyvalio.sdk.login.views.AutoLoginDialog;
import com.cyvalio.sdk.login.views.ForgetPasswordDialog;
import com.cyvalio.sdk.login.views.HkForgetPasswordDialog;
import com.cyvalio.sdk.login.views.MainLoginDialog;
import com.cyvalio.sdk.login.views.OneKeyAccountDialog;
import com.cyvalio.sdk.login.views.OneKeyTipsDialog;
import com.cyvalio.sdk.login.views.OverseasLoginDialog;
import com.cyvalio.sdk.login.views.RegisterDialog;
import com.cyvalio.sdk.pay.WebViewActivity;
import com.cyvalio.sdk.sub.EventReporter;
import com.cyvalio.sdk.v2.manager.GameManager;
import com.cyvalio.sdk.v2.manager.NoticeManager;
import com.cyvalio.sdk.v2.view.ToastGame;
import com.cyvalio.sdk.window.WindowQueue;
import com.cyvalio.sdk.window.WindowType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class LoginManager {
    /**
     * Created lazily by getInstance; getInstanceOrNull reads it without creating, so it is null
     * until the first getInstance call.
     */
    private static LoginManager instance;
    private Activity activity;
    private LoginListener loginListener = null;
    private LogoutListener logoutListener = null;
    private Stack<Dialog> dialogStack;
    private MainLoginDialog mainView = null;
    private OverseasLoginDialog quickLoginView = null;
    private AutoLoginDialog autoLoginView = null;
    private RegisterDialog registerView = null;
    private ForgetPasswordDialog forgetPasswordView = null;
    private HkForgetPasswordDialog hkForgetPasswordView = null;
    /**
     * Created in init from the activity's base context and null before that, so
     * bindMainViewListeners, showLastAccount, performLogin and loginWithSavedAccounts all depend
     * on init having run.
     */
    private AccountStore accountStore;
    /**
     * Each new one-key registration or login attempt replaces these fields with a fresh task.
     */
    public BackgroundTask<OneKeyRegisterResult> oneKeyRegisterTask;
    public BackgroundTask<LoginResult> loginTask;
    private MessageDialog passwordTipDialog;
    /**
     * True while an agreement gate dialog is open. The gate callbacks clear it, and recheckGate
     * and the periodic loop skip their work while it is set, so a second gate is not opened over
     * the first.
     */
    public boolean loginInProgress = false;
    /**
     * Shared by the login button and the one-key button, so each debounces the other. If a click
     * is accepted at 10000 ms, a click at 11500 on either button is ignored (1500 is not above
     * 2000), and one at 12001 goes through.
     */
    private long lastClickTime = 0l;
    public RequestHelper requestHelper;
    /**
     * Snapshot of the saved accounts; it is reloaded from accountStore each time it is used rather
     * than kept in sync.
     */
    public ArrayList<AccountStore.Account> accountList = new ArrayList<AccountStore.Account>();
    /**
     * When true, savedUserId is written into each stored account's openId, and showLastAccount
     * deletes every saved account whose openId differs from it.
     */
    public boolean rememberPassword = false;
    public String savedUserId;
    public CountDownTimer countDownTimer = null;
    /**
     * Static, so they survive repeated init calls. autoLoginAllowed is cleared when a countdown
     * starts and set again only when showLastAccount matches an explicit accountName.
     * autoLoginEnabled is cleared by onLoginSuccess. countdownCanceled is polled on every
     * countdown tick.
     */
    public static boolean autoLoginAllowed = true;
    public static boolean autoLoginEnabled = true;
    public static boolean countdownCanceled = false;
    public static UserPrefs commonConfig;
    public static LoginTracker sessionHelper;
    /**
     * Only one loading dialog exists at a time, because showLoadingDialog dismisses the current
     * one before creating the next.
     */
    private Dialog loadingDialog = null;
    /**
     * A single thread runs the gate re-check loop. gateCheck holds the running loop so a later
     * login or logout can interrupt it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> gateCheck;

    private LoginManager() {
        this.dialogStack = new Stack<Dialog>();
    }

    /**
     * Used by callbacks that run after init. Unlike getInstance it never creates the instance, so
     * it returns null if getInstance has not been called yet.
     */
    public static LoginManager getInstanceOrNull() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Static accessor that gives LoginTask, in the same package, the manager's private
     * accountStore.
     */
    public static AccountStore getAccountStore(LoginManager manager) {
        return manager.accountStore;
    }

    // Checks with the server whether a gate dialog has to be shown for the logged-in user.
    private void recheckGate() {
        // Runs on the gate-check executor thread. The checkGate server call stays on that thread,
        // and only the dialog work is posted to the UI thread. Nothing is checked when no user
        // name is stored.
        if (!StringUtils.isEmpty(UserPrefs.getUserName(activity))) {
            GateRequest request = new GateRequest();
            final GateResult result = LoginService.getInstance(activity).checkGate(request);
            // A positive gateType means the server wants a gate shown. A null result, a zero
            // gateType, or a gate that is already open leaves the session untouched.
            if (result != null && result.gateType > 0 && !loginInProgress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the UI thread before the gate opens, so the periodic loop pauses
                        // until the gate's callback clears the flag.
                        loginInProgress = true;
                        AgreementGate.getInstance().show(activity, result.gateToken, result.gateType,
                                new AgreementGate.Callback() {
                                    @Override
                                    public void onResult(boolean termsAgreement, boolean termsShow) {
                                        loginInProgress = false;
                                        // Declining the agreement ends the session through
                                        // onLogoutSuccess, which also cancels this periodic check.
                                        if (!termsAgreement) {
                                            onLogoutSuccess(activity);
                                        }
                                    }
                                });
                        // Advances the shared WindowQueue after the gate has been opened.
                        WindowQueue.getInstance().showNext();
                    }
                });
            }
        }
    }

    /**
     * Binds every button of mainView and prefills the form. It is called again each time the user
     * returns from the quick view; setOnClickListener keeps a single listener per view, so
     * rebinding replaces rather than stacks handlers.
     */
    private void bindMainViewListeners() {
        mainView.getLoginButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked agreement blocks the request: a reminder toast shows, the checkbox
                // shakes, and the debounce time is left untouched.
                if (!mainView.getAgreementCheckBox().isChecked()) {
                    LoginManager.getInstance().showToast("请先阅读并同意用户协议和隐私政策");
                    mainView.shakeAgreement();
                } else {
                    long clickTime = System.currentTimeMillis();
                    // Debounce applies only after the agreement check, so a rejected click does
                    // not use up the 2000 ms window.
                    if (clickTime - lastClickTime > 2000) {
                        lastClickTime = clickTime;
                        String token = mainView.getToken();
                        LoginType type = MainLoginDialog.currentLoginType;
                        String account = mainView.getAccount();
                        String password = mainView.getPassword();
                        String vCode = mainView.getVerifyCode();
                        // Validates the account for the selected type. The second check depends on
                        // the type: SDK needs a valid password, MOBILE and EMAIL accept either a
                        // password or a verification code, and other types need nothing more.
                        // performLogin repeats these checks.
                        String tips = LoginValidator.checkAccount(type, account, activity, vCode);
                        if (tips.equals(LoginValidator.OK)) {
                            if (LoginType.SDK.equals(type)) {
                                tips = LoginValidator.checkPassword(type, password, activity);
                                if (!tips.equals(LoginValidator.OK)) {
                                    showToast(tips);
                                    return;
                                }
                            } else if (LoginType.MOBILE.equals(type)) {
                                if (StringUtils.isEmpty(password) && (vCode == null || vCode.equals(""))) {
                                    showToast(StringHelper.getString(activity, ResUtil.getStringId(activity, "mqaw_login_vcode_null")));
                                    return;
                                }
                            } else if (LoginType.EMAIL.equals(type)) {
                                if (StringUtils.isEmpty(password) && (vCode == null || vCode.equals(""))) {
                                    showToast(StringHelper.getString(activity, ResUtil.getStringId(activity, "mqaw_login_vcode_null")));
                                    return;
                                }
                            }
                            // Form logins pass no third-party info and no verification, and
                            // autoLogin is false because the user started this attempt.
                            performLogin(account, password, vCode, type, token, null, null, false);
                        } else {
                            showToast(tips);
                        }
                    }
                }
            }
        });

        // These optional buttons may be null, so each binding is guarded; without the button
        // nothing is bound.
        if (mainView.getTpLoginButton() != null)
            mainView.getTpLoginButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean protocolChecked = mainView.getAgreementCheckBox().isChecked();
                    if (!protocolChecked) {
                        LoginManager.getInstance().showToast("请先阅读并同意用户协议和隐私政策");
                        return;
                    }
                    // The launcher's failure and cancel callbacks both report a failed login with
                    // tips shown, so the listener cannot tell a cancel from an error.
                    try {
                        MiniProgramLauncher tpLogin = MiniProgramLauncher.getInstance();
                        tpLogin.setCallback(new ThirdLoginCallback() {

                            @Override
                            public void onSuccess(ThirdUser tpUser) {
                                // Copies the provider's user fields into a ThirdAccount so
                                // LoginTask can store them with the saved account. The provider's
                                // openId is used as the account name and its token is passed as
                                // twofaSource, with empty password and code.
                                ThirdAccount tpUserInfo = new ThirdAccount(tpUser.type.getValue(), tpUser.openId,
                                        tpUser.nickName, tpUser.token, tpUser.unionId,
                                        tpUser.avatar, tpUser.email,
                                        tpUser.extra);
                                performLogin(tpUser.openId, "", "", tpUser.type, tpUser.token, tpUserInfo, null, false);
                            }

                            @Override
                            public void onFailed(String message) {
                                onLoginFailed(message, "", 0, true);
                            }

                            @Override
                            public void onCancel(String message) {
                                onLoginFailed(message, "", 0, true);
                            }
                        });
                        tpLogin.login(activity);
                    } catch (Exception ex) {
                        // Exceptions while starting the launcher are only logged; the login dialog
                        // stays open and the listener is not called.
                        Logger.error("tpLoginF error." + ex.getMessage());
                    }
                }
            });
        if (mainView.getWeChatButton() != null)
            mainView.getWeChatButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean protocolChecked = mainView.getAgreementCheckBox().isChecked();
                    if (!protocolChecked) {
                        LoginManager.getInstance().showToast("请先阅读并同意用户协议和隐私政策");
                        return;
                    }
                    try {
                        ThirdLoginCallback wxCallback
                                = new ThirdLoginCallback() {

                            @Override
                            public void onSuccess(ThirdUser wxUser) {
                                ThirdAccount wxUserInfo = new ThirdAccount(wxUser.type.getValue(), wxUser.openId,
                                        wxUser.nickName, wxUser.token, wxUser.unionId,
                                        wxUser.avatar, wxUser.email,
                                        wxUser.extra);
                                performLogin(wxUser.openId, "", "", wxUser.type, wxUser.token, wxUserInfo, null, false);
                            }

                            @Override
                            public void onFailed(String message) {
                                onLoginFailed(message, "", 0, true);
                            }

                            @Override
                            public void onCancel(String message) {
                                onLoginFailed(message, "", 0, true);
                            }
                        };

                        // If the factory returns null for this type, or no channel config exists
                        // under the looked-up key, the click has no effect beyond the agreement
                        // check.
                        ThirdLogin wx = ThirdLoginFactory.getInstance().create(LoginType.WEI_XIN);
                        if (wx != null) {
                            wx.setCallback(wxCallback);
                            ChannelConfig channelConfig = GlobalConfig.channelConfigs.get("5");
                            if (channelConfig != null) {
                                // The provider is initialised and then launched with the same
                                // JSON, which holds only the channel's appId.
                                JSONObject obj = new JSONObject();
                                obj.put("appId", channelConfig.getAppId());
                                wx.init(activity, obj.toString(), null);
                                wx.login(activity, obj.toString());
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error("wxLoginF error." + ex.getMessage());
                    }
                }
            });

        if (mainView.getDouYinButton() != null)
            mainView.getDouYinButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean protocolChecked = mainView.getAgreementCheckBox().isChecked();
                    if (!protocolChecked) {
                        LoginManager.getInstance().showToast("请先阅读并同意用户协议和隐私政策");
                        return;
                    }
                    try {
                        ThirdLoginCallback callback
                                = new ThirdLoginCallback() {

                            @Override
                            public void onSuccess(ThirdUser douyinUser) {
                                ThirdAccount userInfo = new ThirdAccount(douyinUser.type.getValue(), douyinUser.openId,
                                        douyinUser.nickName, douyinUser.token, douyinUser.unionId,
                                        douyinUser.avatar, douyinUser.email, douyinUser.extra);
                                performLogin(douyinUser.openId, "", "", douyinUser.type, douyinUser.token, userInfo, null, false);
                            }

                            @Override
                            public void onFailed(String message) {
                                onLoginFailed(message, "", 0, true);
                            }

                            @Override
                            public void onCancel(String message) {
                                onLoginFailed(message, "", 0, true);
                            }
                        };

                        // Same flow as the WEI_XIN button but for LoginType.DOU_YIN, with its own
                        // channel config key.
                        ThirdLogin douyin = ThirdLoginFactory.getInstance().create(LoginType.DOU_YIN);
                        if (douyin != null) {
                            douyin.setCallback(callback);
                            ChannelConfig channelConfig = GlobalConfig.channelConfigs.get("7");
                            if (channelConfig != null) {
                                JSONObject obj = new JSONObject();
                                obj.put("appId", channelConfig.getAppId());

                                douyin.init(activity, obj.toString(), null);
                                douyin.login(activity, obj.toString());
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error("douyinLoginF error." + ex.getMessage());
                    }
                }
            });
        mainView.getRegisterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty register mode or "1" opens RegisterDialog and hides the main view. Any
                // other value refuses it with a region-dependent hint (INLAND gets the mobile
                // text, other regions the email text) and switches the main view to its register
                // tab.
                String onlyMobileRegister = LoginState.getRegisterMode(LoginManager.this.activity);
                if (StringUtils.isEmpty(onlyMobileRegister) || onlyMobileRegister.equals("1")) {
                    registerView = new RegisterDialog(activity);
                    registerView.show();
                    LoginManager.getInstance().dismissMainView();
                } else {
                    // 注册端控制仅邮箱/手机号方式注册
                    String tipStr = GlobalConfig.region.equals(Region.INLAND)
                            ? StringHelper.getString(activity, ResUtil.getStringId(activity, "mqaw_login_only_mobile_register"))
                            : StringHelper.getString(activity, ResUtil.getStringId(activity, "mqaw_login_only_email_register"));
                    LoginManager.getInstance().showToast(tipStr);
                    mainView.switchToRegisterTab();
                }
            }
        });

        mainView.getOneKeyButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                boolean protocolChecked = mainView.getAgreementCheckBox().isChecked();
                if (!protocolChecked) {
                    LoginManager.getInstance().showToast("请先阅读并同意用户协议和隐私政策");
                    return;
                }
                // Uses the same lastClickTime as the login button, so a login click made less than
                // 2000 ms earlier swallows this one.
                if (clickTime - lastClickTime > 2000) {
                    lastClickTime = clickTime;
                    // Null verification marks a first attempt. A retry after a verification
                    // challenge calls loginWithSavedAccounts again with the solved Verification.
                    loginWithSavedAccounts(null);
                }
            }
        });

        mainView.getForgetPasswordButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HONG_KONG builds get their own forgot-password dialog. The main view is hidden
                // either way and comes back through dismissForgetPasswordView or
                // dismissHkForgetPasswordView.
                if (GlobalConfig.region.equals(Region.HONG_KONG)) {
                    hkForgetPasswordView = new HkForgetPasswordDialog(activity, true);
                    hkForgetPasswordView.show();
                } else {
                    forgetPasswordView = new ForgetPasswordDialog(activity, true);
                    forgetPasswordView.show();
                }
                LoginManager.getInstance().dismissMainView();
            }
        });

        mainView.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a cancelled login: the listener's onFailed receives the
                // localized cancel text.
                LoginManager.getInstance().dismissMainView();
                String cancelledStr = activity.getResources().getString(
                        ResUtil.getStringId(activity, "mqaw_login_cancle"));
                onLoginFailed(cancelledStr, "", 0, true);
            }
        });

        mainView.getQuickLoginButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // init always creates quickLoginView, so it is present here. Its listeners are
                // rebound each time it is shown from the main view.
                LoginManager.getInstance().dismissMainView();
                quickLoginView.show();
                bindQuickLoginListeners();
            }
        });

        // Prefills the form from the first saved SDK, MOBILE or EMAIL account, skipping
        // third-party entries that have no password to show.
        accountList = accountStore.getAccounts();
        if (accountList != null && !accountList.isEmpty()) {
            for (AccountStore.Account account : accountList) {
                if (account.loginType == LoginType.SDK.getValue()
                        || account.loginType == LoginType.MOBILE.getValue()
                        || account.loginType == LoginType.EMAIL.getValue()) {
                    mainView.fillAccount(account.userName, account.password,
                            account.oauthToken, LoginType.fromValue(account.loginType));
                    break;
                }
            }
        }
    }

    private void bindQuickLoginListeners() {
        quickLoginView.getAccountLoginButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the account form rebinds its listeners, which also refreshes the
                // prefill from the saved accounts.
                mainView.show();
                bindMainViewListeners();
                quickLoginView.dismiss();
            }
        });
        quickLoginView.getGoogleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Provider callbacks in this view follow one pattern: on success the ThirdUser
                // becomes a ThirdAccount and goes through performLogin with openId as the account
                // name; failure and cancel both go to onLoginFailed with tips shown.
                ThirdLoginCallback googleCallback
                        = new ThirdLoginCallback() {

                    @Override
                    public void onSuccess(ThirdUser googleUser) {
                        ThirdAccount googleUserInfo = new ThirdAccount(googleUser.type.getValue(), googleUser.openId,
                                googleUser.nickName, googleUser.token, googleUser.unionId,
                                googleUser.avatar, googleUser.email, googleUser.extra);
                        performLogin(googleUser.openId, "", "", googleUser.type, googleUser.token, googleUserInfo, null, false);
                    }

                    @Override
                    public void onFailed(String message) {
                        onLoginFailed(message, "", 0, true);
                    }

                    @Override
                    public void onCancel(String tip) {
                        onLoginFailed(tip, "", 0, true);
                    }
                };
                // SignInActivity runs the sign-in flow for the given type and delivers its result
                // to the callback.
                SignInActivity.start(activity, LoginType.GOOGLE, googleCallback);

            }
        });

        quickLoginView.getFacebookButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ThirdLoginCallback facebookCallback
                        = new ThirdLoginCallback() {

                    @Override
                    public void onSuccess(ThirdUser facebookUser) {
                        ThirdAccount facebookUserInfo = new ThirdAccount(facebookUser.type.getValue(), facebookUser.openId,
                                facebookUser.nickName, facebookUser.token, facebookUser.unionId,
                                facebookUser.avatar, facebookUser.email,
                                facebookUser.extra);
                        performLogin(facebookUser.openId, "", "", facebookUser.type, facebookUser.token, facebookUserInfo, null, false);
                    }

                    @Override
                    public void onFailed(String message) {
                        onLoginFailed(message, "", 0, true);
                    }

                    @Override
                    public void onCancel(String tip) {
                        onLoginFailed(tip, "", 0, true);
                    }
                };

                SignInActivity.start(activity, LoginType.FACEBOOK,
                        facebookCallback);
            }
        });

        quickLoginView.getHuaweiButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdLoginCallback huaweiCallback
                        = new ThirdLoginCallback() {

                    @Override
                    public void onSuccess(ThirdUser huaweiUser) {
                        ThirdAccount huaweiUserInfo = new ThirdAccount(huaweiUser.type.getValue(), huaweiUser.openId,
                                huaweiUser.nickName, huaweiUser.token, huaweiUser.unionId,
                                huaweiUser.avatar, huaweiUser.email,
                                huaweiUser.extra);
                        performLogin(huaweiUser.openId, "", "", huaweiUser.type, huaweiUser.token, huaweiUserInfo, null, false);

                    }

                    @Override
                    public void onFailed(String message) {
                        onLoginFailed(message, "", 0, true);
                    }

                    @Override
                    public void onCancel(String message) {
                        onLoginFailed(message, "", 0, true);
                    }

                };

                SignInActivity.start(activity, LoginType.HUAWEI_HW, huaweiCallback);
            }
        });

        quickLoginView.getQooAppButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdLoginCallback qooAppCallback
                        = new ThirdLoginCallback() {

                    @Override
                    public void onSuccess(ThirdUser qooAppUser) {
                        ThirdAccount qooAppUserInfo = new ThirdAccount(qooAppUser.type.getValue(), qooAppUser.openId,
                                qooAppUser.nickName, qooAppUser.token, qooAppUser.unionId,
                                qooAppUser.avatar, qooAppUser.email, qooAppUser.extra);
                        performLogin(qooAppUser.openId, "", "", qooAppUser.type, qooAppUser.token, qooAppUserInfo, null, false);
                    }

                    @Override
                    public void onFailed(String message) {
                        onLoginFailed(message, "", 0, true);
                    }

                    @Override
                    public void onCancel(String message) {
                        onLoginFailed(message, "", 0, true);
                    }
                };

                // This provider is launched straight from the factory with no channel config or
                // init step. A null provider leaves the click without effect.
                ThirdLogin qooApp = ThirdLoginFactory.getInstance().create(LoginType.QOO_APP);
                if (qooApp != null) {
                    qooApp.setCallback(qooAppCallback);
                    qooApp.login(activity, null);
                }
            }
        });

        quickLoginView.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the quick view reports a cancelled login, like the main view's close
                // button.
                if (quickLoginView != null)
                    quickLoginView.dismiss();
                String cancelledStr = activity.getResources().getString(
                        ResUtil.getStringId(activity, "mqaw_login_cancle"));
                onLoginFailed(cancelledStr, "", 0, true);
            }
        });
    }

    /**
     * Starts OneKeyLoginHelper's flow. Only success has an effect: the returned token goes to
     * performLogin as twofaSource, which is what the MOBILE_ONE_KEY check needs when no password
     * is given.
     */
    public void loginWithOneKey(final Activity context) {
        ThirdLoginCallback callback = new ThirdLoginCallback() {

            @Override
            public void onSuccess(ThirdUser oneKeyUser) {
                ThirdAccount oneKeyUserInfo = new ThirdAccount(oneKeyUser.type.getValue(), oneKeyUser.openId,
                        oneKeyUser.nickName, oneKeyUser.token, oneKeyUser.unionId,
                        oneKeyUser.avatar, oneKeyUser.email, oneKeyUser.extra);
                performLogin(oneKeyUser.openId, "", "", oneKeyUser.type, oneKeyUser.token, oneKeyUserInfo, null, false);
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onCancel(String message) {
            }
        };

        OneKeyLoginHelper.getInstance().login(context, "一键登录", callback);
    }

    /**
     * Does nothing visible when no dialog is showing, and always clears the field so the next
     * showLoadingDialog starts fresh.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Shows the dialog only when it exists and is hidden, so UserPrefs.onLoginShow and
     * LoginTracker.onLoginShow fire once per appearance rather than on every call.
     */
    public void showMainView() {
        if (mainView != null && !mainView.isShowing()) {
            mainView.show();
            UserPrefs.onLoginShow(activity);
            LoginTracker.onLoginShow(activity);
        }
    }

    public void showQuickLoginView() {
        if (quickLoginView != null && !quickLoginView.isShowing()) {
            quickLoginView.show();
            UserPrefs.onLoginShow(activity);
            LoginTracker.onLoginShow(activity);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void showLoadingDialog() {
        // Replaces any loading dialog still on screen, so back-to-back requests do not leave an
        // orphaned one.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    /**
     * Closing forgot-password always brings the main view back, even when the dialog was never
     * created.
     */
    public void dismissForgetPasswordView() {
        if (forgetPasswordView != null) {
            forgetPasswordView.dismiss();
        }
        showMainView();
    }

    public void dismissHkForgetPasswordView() {
        if (hkForgetPasswordView != null) {
            hkForgetPasswordView.dismiss();
        }
        showMainView();
    }

    public void dismissMainView() {
        if (mainView != null) {
            mainView.dismiss();
        }
    }

    public void dismissQuickLoginView() {
        if (quickLoginView != null) {
            quickLoginView.dismiss();
        }
    }

    public void dismissRegisterView() {
        if (registerView != null) {
            registerView.dismiss();
        }
    }

    /**
     * Posts to the UI thread so background callbacks can call it. Before an activity is set, the
     * message is dropped.
     */
    public void showToast(final String msg) {
        if (this.activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ToastGame.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setLoginListener(LoginListener loginCallback) {
        this.loginListener = loginCallback;
    }

    public void setLogoutListener(LogoutListener logoutCallback) {
        this.logoutListener = logoutCallback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Can be called again: a visible old main view is dismissed and both dialogs are rebuilt for
     * the new activity. INLAND builds show and bind the main view, and every other region shows
     * and binds the quick view.
     */
    public void init(Activity activity, boolean autoLogin, boolean isRemember, String savedUserId) {
        this.activity = activity;
        this.accountStore = new AccountStore(this.activity.getBaseContext());
        if (mainView != null && mainView.isShowing()) {
            mainView.dismiss();
        }
        // Must be set before showLastAccount runs, because it filters the saved accounts by these
        // values.
        this.rememberPassword = isRemember;
        this.savedUserId = savedUserId;
        mainView = new MainLoginDialog(activity);
        quickLoginView = new OverseasLoginDialog(activity);

        if (GlobalConfig.region.equals(Region.INLAND)) {
            showMainView();
            bindMainViewListeners();
        } else {
            showQuickLoginView();
            bindQuickLoginListeners();
        }

        try {
            // Failures while restoring the last account are only logged, so init still completes
            // with the login view shown.
            showLastAccount(autoLogin, null);
        } catch (Exception e) {
            Logger.error("initac error." + e.getMessage());
        }
    }

    public void notifyLogoutFailed(String tip) {
        if (this.logoutListener != null) {
            logoutListener.onFailed(tip);
        } else {
            Logger.info("logoutCallback is null");
        }
        Logger.info("notifyLogoutFailed  Finished");
    }

    /**
     * Stops the auto-login countdown and closes its dialog. It is called both when a cancel is
     * noticed on a tick and when the countdown finishes.
     */
    public void cancelCountdown() {
        if (autoLoginView != null && autoLoginView.isShowing()) {
            autoLoginView.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Restores the saved account into the form. keyLogin true suppresses the countdown. A
     * non-empty accountName chooses that saved account instead of the first one and re-arms
     * auto-login.
     */
    public void showLastAccount(boolean keyLogin, String accountName) {
        accountList = accountStore.getAccounts();
        // With remember-password on, saved accounts whose openId is not savedUserId are deleted by
        // user name, including those with an empty openId. For example, accounts with openIds "A",
        // "B" and "" and savedUserId "A" leave only A's entry; the list is then reloaded.
        if (rememberPassword) {
            if (accountList.size() > 0) {
                for (AccountStore.Account account : accountList) {
                    if (!StringUtils.isEmpty(account.openId)
                            && account.openId.equals(savedUserId)) {
                        continue;
                    } else {
                        accountStore.delete(account.userName);
                    }
                }
            }
            accountList = accountStore.getAccounts();
        }

        AccountStore.Account lastAccount = null;

        if (accountList.size() > 0) {
            Logger.info("Get Login Account from DB");
            // Without accountName the first stored account is used. With one, the loop keeps
            // going, so the last entry with that user name wins, and a match re-arms both static
            // auto-login flags.
            if (StringUtils.isEmpty(accountName)) {
                lastAccount = accountList.get(0);
            } else {
                for (AccountStore.Account candidate : accountList) {
                    if (!StringUtils.isEmpty(candidate.userName) && candidate.userName.equals(accountName)) {
                        autoLoginAllowed = true;
                        autoLoginEnabled = true;
                        lastAccount = candidate;
                    }
                }
            }

            // Only SDK, MOBILE and EMAIL accounts carry a password the form can show. A
            // third-party last account falls back to the first account of those types.
            if (lastAccount != null) {
                if (lastAccount.loginType == LoginType.SDK.getValue()
                        || lastAccount.loginType == LoginType.MOBILE.getValue()
                        || lastAccount.loginType == LoginType.EMAIL.getValue()) {
                    mainView.fillAccount(lastAccount.userName,
                            lastAccount.password, lastAccount.oauthToken,
                            LoginType.fromValue(lastAccount.loginType));
                } else {
                    // A third-party account is last: prefill the first account/mobile/email entry instead
                    for (AccountStore.Account saved : accountList) {
                        if (saved.loginType == LoginType.SDK.getValue()
                                || saved.loginType == LoginType.MOBILE.getValue()
                                || saved.loginType == LoginType.EMAIL.getValue()) {
                            mainView.fillAccount(saved.userName, saved.password, saved.oauthToken,
                                    LoginType.fromValue(saved.loginType));
                            break;
                        }
                    }
                }
            }

            // The countdown starts only when keyLogin is false, both static flags are set and the
            // account has autoLogin == 1. Clearing autoLoginAllowed here makes it one-shot until
            // an explicit accountName re-arms it.
            if (!keyLogin && autoLoginAllowed && autoLoginEnabled && lastAccount != null
                    && lastAccount.autoLogin == 1) {
                autoLoginAllowed = false;
                countdownCanceled = false;

                String lastAccountName = lastAccount.userName;
                // Types with a value above SDK's show the stored nickname in the countdown dialog
                // instead of the user name.
                if (lastAccount.loginType > LoginType.SDK.getValue() && !lastAccount.nickName.isEmpty()) {
                    lastAccountName = lastAccount.nickName;
                }
                autoLoginView = new AutoLoginDialog(activity);
                autoLoginView.setAccount(lastAccountName);

                // Both login views are hidden while the countdown runs; a cancel or a failed
                // validation in onFinish brings one back.
                LoginManager.getInstance().dismissMainView();
                LoginManager.getInstance().dismissQuickLoginView();

                final AccountStore.Account account = lastAccount;
                // 3000 ms total with a tick every 1000 ms. Each tick shows whole seconds by
                // integer division, so 2500 ms left displays 2.
                countDownTimer = new CountDownTimer(3 * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        int duration = (int) (millisUntilFinished / 1000);
                        LoginManager.getInstance().setCountdown(duration);
                        // A cancel request is only noticed on the next tick. The countdown is then
                        // cancelled, so onFinish never runs, and the region's login view is shown
                        // again.
                        if (countdownCanceled) {
                            LoginManager.getInstance().cancelCountdown();
                            if (GlobalConfig.region.equals(Region.INLAND)) {
                                LoginManager.getInstance().showMainView();
                            } else {
                                LoginManager.getInstance().showQuickLoginView();
                            }
                        }
                    }

                    public void onFinish() {
                        LoginManager.getInstance().cancelCountdown();
                        countdownCanceled = false;
                        // Third-party accounts with an openId log in by openId, matching the
                        // provider buttons. SDK, MOBILE, MOBILE_ONE_KEY and EMAIL accounts, and
                        // those without an openId, use the stored user name.
                        LoginType loginType = LoginType.fromValue(account.loginType);
                        String accountName = account.userName;
                        if (loginType != null && !loginType.equals(LoginType.SDK) && !loginType.equals(LoginType.MOBILE)
                                && !loginType.equals(LoginType.MOBILE_ONE_KEY) && !loginType.equals(LoginType.EMAIL)
                                && !StringUtils.isEmpty(account.openId)) {
                            accountName = account.openId;
                        }

                        ThirdAccount accountInfo
                                = new ThirdAccount(account.loginType,
                                account.openId, account.nickName, account.oauthToken, account.unionId, account.avatar,
                                account.email, account.extra);
                        // autoLogin true marks this as an automatic attempt. A false return means
                        // performLogin rejected the stored data locally, so the main view is shown
                        // again because the countdown had hidden it.
                        if (!LoginManager.getInstanceOrNull().performLogin(accountName, account.password, "", loginType,
                                account.oauthToken, accountInfo, null, true)) {
                            LoginManager.getInstance().showMainView();
                        }
                    }
                };

                autoLoginView.show();
                countDownTimer.start();
            }
        } else {
            // With no saved accounts and remember-password off, the form is cleared and one-key
            // login starts at once. With remember-password on, nothing further happens.
            if (!rememberPassword) {
                mainView.fillAccount("", "", "", null);

                loginWithOneKey(activity);
            }
        }
    }

    /**
     * Repeats the button's validation, then starts a LoginTask with a loading dialog. It returns
     * false only after showing a validation tip; true means the request was started, not that
     * login succeeded.
     */
    private boolean performLogin(String account, String password, String vCode, LoginType loginType, String twofaSource,
                                 ThirdAccount accountInfo, Verification verification, boolean autoLogin) {
        String tips;
        // Every request built here is tagged LoginSource.SDK.
        LoginSource loginSource = LoginSource.SDK;
        tips = LoginValidator.checkAccount(loginType, account, activity, vCode);
        if (tips.equals(LoginValidator.OK)) {
            if (LoginType.SDK.equals(loginType)) {
                tips = LoginValidator.checkPassword(loginType, password, activity);
                if (!tips.equals(LoginValidator.OK)) {
                    showToast(tips);
                    return false;
                }
            } else if (LoginType.MOBILE.equals(loginType) || LoginType.EMAIL.equals(loginType)) {
                if (StringUtils.isEmpty(password) && (vCode == null || vCode.equals(""))) {
                    showToast(StringHelper.getString(activity, ResUtil.getStringId(activity, "mqaw_login_vcode_null")));
                    return false;
                }
            } else if (LoginType.MOBILE_ONE_KEY.equals(loginType)) {
                if (StringUtils.isEmpty(password) && StringUtils.isEmpty(twofaSource)) {
                    showToast(StringHelper.getString(activity, ResUtil.getStringId(activity, "mqaw_login_token_error")));
                    return false;
                }
            }
            LoginRequest request =
                    new LoginRequest(account, password, loginType, vCode, twofaSource, loginSource, autoLogin,
                            verification != null);
            // Records the number of all saved accounts in LoginState before the request runs.
            LoginState.accountCount = accountStore.getAllAccounts().size();
            loginTask = new LoginTask(this, request, accountInfo, verification, account, loginType, password, vCode, twofaSource, autoLogin);
            loginTask.execute();
            // The dialog is shown right after execute; LoginTask.onPostExecute dismisses it when
            // the result arrives.
            getInstance().showLoadingDialog();
        } else {
            showToast(tips);
            return false;
        }
        return true;
    }

    /**
     * Logs in with the first saved account whose registerType is 1, if it has a password.
     * Otherwise the server registers a new account and this method handles that result itself.
     */
    private void loginWithSavedAccounts(final Verification verification) {
        accountList = accountStore.getAccounts();
        String userName = "";
        String password = "";
        boolean isDoLogin = false;
        if (accountList.size() > 0) {
            Logger.info("Get Login Account from DB");
            for (AccountStore.Account saved : accountList) {
                if (saved.registerType == 1) {
                    userName = saved.userName;
                    password = saved.password;
                    isDoLogin = true;
                    break;
                }
            }
            if (isDoLogin && !StringUtils.isEmpty(userName)) {
                mainView.fillAccount(userName, password, "", LoginType.SDK);
                // A chosen account with an empty stored password is only prefilled and then falls
                // through to registration.
                if (!"".equals(password)) {
                    performLogin(userName, password, "", LoginType.SDK, "", null, verification, true);
                    return;
                }
            }
        }

        //Login without local cached account
        oneKeyRegisterTask = new BackgroundTask<OneKeyRegisterResult>() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public OneKeyRegisterResult doInBackground() {
                // verification is null on the first attempt and holds the solved challenge when
                // this runs again after one.
                return LoginService.getInstance(activity).oneKeyRegister(verification);
            }

            @Override
            public void onPostExecute(final OneKeyRegisterResult response) {
                dismissLoadingDialog();
                if (response != null) {
                    if (response.code == 0) {
                        // A success code without both user name and password is reported as a
                        // network error and nothing is saved.
                        if (StringUtils.isEmpty(response.data.userName)
                                || StringUtils.isEmpty(response.data.password)) {
                            String networkErr = StringHelper.getString(activity.getBaseContext(),
                                    ResUtil.getStringId(activity.getBaseContext(), "mqaw_netwrok_error"));
                            getInstanceOrNull().showToast(networkErr);
                        } else {
                            AccountStore.Account account = new AccountStore.Account();
                            // The new account is saved with autoLogin 1, so showLastAccount can
                            // count it down later. Its login type, user id and register type are
                            // read from UserPrefs.
                            account.autoLogin = 1;

                            account.userName = response.data.userName;
                            account.password = response.data.password;
                            account.loginType = UserPrefs.getLoginType(activity);
                            account.userId = UserPrefs.getUserId(
                                    activity.getBaseContext());
                            account.tag
                                    = AccountConstants.DEFAULT_TAG;
                            account.token = response.data.token;
                            // 记录注册类型
                            account.registerType = UserPrefs.getRegisterType(activity);
                            if (rememberPassword) {
                                account.openId = savedUserId;
                            }
                            // Updates or inserts depending on whether the store already holds a
                            // matching entry, keeping one record per account.
                            if (accountStore.contains(account)) {
                                accountStore.update(account);
                            } else {
                                accountStore.insert(account);
                            }

                            final UserInfo ui = new UserInfo(
                                    UserPrefs.getUid(activity.getBaseContext()),
                                    response.data.userName,
                                    response.data.token,
                                    UserPrefs.getUserExtra(activity.getBaseContext()), 0);
                            EventReporter.getInstance().reportRegister(LoginType.SDK.name(), account.userId, account.userName);
                            LoginState.loginPending = false;
                            // With remember-password on, the credentials dialog is shown and
                            // onLoginSuccess runs only when either of its buttons is pressed.
                            // Otherwise the tips and account dialogs are queued, and
                            // onLoginSuccess runs at once; its WindowQueue.showNext call then
                            // brings the queue forward.
                            if (rememberPassword) {
                                String tip = "请记住当前账号密码，以防丢失！\n\n"
                                        + "账号：" + response.data.userName
                                        + "\n密码：" + response.data.password;

                                passwordTipDialog = new MessageDialog(activity, tip);
                                passwordTipDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        passwordTipDialog.cancel();
                                        onLoginSuccess(LoginType.SDK, ui,
                                                response.gateToken,
                                                response.gateType,
                                                response.data.notices);
                                    }
                                });

                                passwordTipDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        passwordTipDialog.cancel();
                                        onLoginSuccess(LoginType.SDK, ui,
                                                response.gateToken,
                                                response.gateType,
                                                response.data.notices);
                                    }
                                });
                                passwordTipDialog.show();
                            } else {
                                OneKeyTipsDialog oneKeyTips = new OneKeyTipsDialog(activity);
                                QueuedWindow dialogWindow = new QueuedWindow(
                                        new QueuedWindow.Builder()
                                                .setContent(oneKeyTips)
                                                .setType(WindowType.DIALOG)
                                                .setCancelable(true)
                                                .setTag("OneKeyTipsDialog"));

                                OneKeyAccountDialog oneKeyDialog = new OneKeyAccountDialog(
                                        activity, response.data.userName,
                                        response.data.password);
                                QueuedWindow window = new QueuedWindow(
                                        new QueuedWindow.Builder()
                                                .setContent(oneKeyDialog)
                                                .setType(WindowType.DIALOG)
                                                .setCancelable(true)
                                                .setTag("oneKeyDialog"));
                                // Queue order decides display order: the tips dialog goes in ahead
                                // of the account dialog.
                                WindowQueue.getInstance().add(dialogWindow);
                                WindowQueue.getInstance().add(window);

                                onLoginSuccess(LoginType.SDK,
                                        ui,
                                        response.gateToken,
                                        response.gateType, response.data.notices);
                            }
                        }
                    } else {
                        // A verify object means the server requires a challenge. The failure is
                        // passed on without tips and the challenge page opens. A result with code
                        // "0" and a token stores the token and reruns this method with it;
                        // anything else only shows a toast.
                        if (response.verify != null) {
                            getInstanceOrNull().onLoginFailed(response.message, response.gateToken, response.gateType, false);
                            final Verification verify = response.verify;
                            WebResultListener webListener = new WebResultListener() {
                                @Override
                                public void onResult(CertResult certResult) {
                                    if (certResult != null) {
                                        if (!StringUtils.isEmpty(certResult.getCode()) && certResult.getCode()
                                                .equals("0") && !StringUtils
                                                        .isEmpty(certResult.getToken())) {
                                            verify.setResult(certResult.getToken());
                                            loginWithSavedAccounts(verify);
                                        } else {
                                            String tipStr = certResult.getMessage();
                                            getInstance().showToast(tipStr);
                                        }
                                    } else {
                                        String tipStr = StringHelper.getString(activity,
                                                ResUtil.getStringId(activity, "mqaw_login_vcode_fail"));
                                        getInstance().showToast(tipStr);
                                    }
                                }
                            };
                            WebViewActivity.start(
                                    activity, webListener,
                                    response.verify.url, null, "",
                                    1001, null);
                        } else {
                            // Other server errors reach the listener with tips shown and are also
                            // toasted when a message is present.
                            getInstanceOrNull().onLoginFailed(response.message, response.gateToken, response.gateType, true);
                            if (response.message != null
                                    && !StringUtils.isEmpty(response.message)) {
                                showToast(response.message);
                            }
                        }
                    }
                } else {
                    // A null response only shows a network-error toast; the listener is not called
                    // and the login view is not restored.
                    String networkErr = StringHelper.getString(activity.getBaseContext(),
                            ResUtil.getStringId(activity, "mqaw_netwrok_error"));
                    showToast(networkErr);
                }
            }

            @Override
            public void onCancelled() {
            }
        };
        oneKeyRegisterTask.execute();
        // The loading dialog appears after the task starts and is dismissed first thing in
        // onPostExecute.
        showLoadingDialog();
    }

    /**
     * Finishes a successful login from any route. It releases both login dialogs, turns off
     * auto-login, reports the event, notifies the listener (after the gate when gateType is
     * positive), shows queued notices and restarts the gate re-check loop.
     */
    public void onLoginSuccess(LoginType loginType, final UserInfo userInfo,
                               String gateToken, int gateType, List<LotteryNotice> cacheLotteryNotices) {
        DialogReleaser.release(mainView);
        DialogReleaser.release(quickLoginView);
        autoLoginEnabled = false;
        try {
            // GameManager errors are caught and logged, so they never stop the rest of the success
            // handling.
            if (SwitchConfig.v2ManagerEnabled) {
                GameManager.getInstance(activity).onLogin();
            }
        } catch (Exception e) {
            Logger.info(e.getMessage());
        }
        EventReporter.getInstance().reportLogin(loginType.name(), userInfo.userId, userInfo.userName);

        // With a gate, the listener and the floating ball wait for the gate callback and are
        // notified only when termsShow is true. loginInProgress stays set meanwhile, so the
        // re-check loop does not open a second gate.
        if (gateType > 0) {
            loginInProgress = true;
            AgreementGate.getInstance().show(activity, gateToken, gateType, new AgreementGate.Callback() {
                @Override
                public void onResult(boolean termsAgreement, boolean termsShow) {
                    loginInProgress = false;
                    if (termsShow) {
                        if (loginListener != null) {
                            FloatBall.getInstance(activity).show();
                            loginListener.onSuccess(userInfo);
                        } else {
                            Logger.info("logincallback is null");
                        }
                    }
                }
            });
        } else {
            if (loginListener != null) {
                FloatBall.getInstance(activity).show();
                loginListener.onSuccess(userInfo);
            } else {
                Logger.info("logincallback is null");
            }
        }

        // Each notice delivered with the login result is shown through NoticeManager before the
        // window queue advances.
        if (cacheLotteryNotices != null && cacheLotteryNotices.size() > 0) {
            for (LotteryNotice cacheLotteryNotice : cacheLotteryNotices) {
                NoticeManager.getInstance().show(activity, cacheLotteryNotice);
            }
        }
        WindowQueue.getInstance().showNext();

        // Re-checks the login gate periodically while a user is logged in, until logout or the next login
        if (gateCheck != null) {
            // Interrupts the previous loop so that only one runs. An interrupt during its sleep
            // throws InterruptedException, which ends that loop.
            gateCheck.cancel(true);
        }
        gateCheck = executor.submit(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The sleep falls back to 60000 ms when the configured interval is zero or
                        // negative. The check below runs only for a positive interval, so a
                        // non-positive setting leaves the loop sleeping a minute at a time without
                        // checking.
                        long duration = GlobalConfig.gateCheckInterval;
                        if (duration <= 0)
                            duration = 60 * 1000;
                        Thread.sleep(duration);
                    } catch (InterruptedException e) {
                        Logger.info("stp error.", e.toString());
                        return;
                    }
                    String user = UserPrefs.getUserId(activity);

                    // Skipped while a gate is open or no user id is stored.
                    if (!loginInProgress) {
                        if (GlobalConfig.gateCheckInterval > 0
                                && !StringUtils.isEmpty(user)) {
                            recheckGate();
                        }
                    }
                }
            }
        });

        Logger.info("LoginActivity Finished");
    }

    /**
     * INLAND builds bring the main view back after any failure. A positive gateType still shows
     * the gate, and its answer is ignored. The listener hears about the failure only when showTips
     * is true, and verification-challenge failures pass false.
     */
    public void onLoginFailed(String tip, String gateToken, int gateType, boolean showTips) {
        if (GlobalConfig.region.equals(Region.INLAND)) {
            showMainView();
        }
        if (gateType > 0) {
            AgreementGate.getInstance().show(activity, gateToken, gateType, new AgreementGate.Callback() {
                @Override
                public void onResult(boolean termsAgreement, boolean termsShow) {
                }
            });
            WindowQueue.getInstance().showNext();
        }
        if (loginListener != null && showTips) {
            FloatBall.getInstance(activity).hide();
            loginListener.onFailed(tip);
        } else {
            Logger.info("logincallback is null");
        }
        Logger.info("notifyLoginFailed  Finished");
    }

    public void onLogoutSuccess(Activity context) {
        // Stops the gate re-check loop before the listener runs, so a logged-out session is not
        // checked again.
        if (gateCheck != null) {
            gateCheck.cancel(true);
        }
        if (this.logoutListener != null) {
            FloatBall.getInstance(context).hide();
            logoutListener.onSuccess();
        } else {
            Logger.info("logoutCallback is null");
        }
        Logger.info("notifyLogoutSucceeded  Finished");
    }

    public void setCountdown(int duration) {
        // Forwards the countdown second from each tick to the auto-login dialog, if one exists.
        if (autoLoginView != null) {
            autoLoginView.setCountdown(duration);
        }
    }

    private void openUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }
}
