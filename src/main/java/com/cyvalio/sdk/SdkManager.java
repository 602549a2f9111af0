/*
 * Entry point the game calls. init() reads mqaw_config.json from assets into GlobalConfig and
 * SwitchConfig, then hands the activity to LoginManager, which login(), logout and the listener
 * setters delegate to. Server calls run in Task, a BackgroundTask, and report to the caller's
 * listener on the main thread. Payment creates an order, opens its page in WebViewActivity and
 * queries the order once the page returns. "Logged in" means a saved token: the float ball shows
 * on resume only then and is hidden on pause, exit, destroy and successful logout.
 */
package com.cyvalio.sdk;

import android.app.Activity;

import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.common.utils.BackgroundTask;
import com.cyvalio.sdk.core.account.LoginService;
import com.cyvalio.sdk.core.cert.CertResult;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.model.ChannelConfig;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.request.RequestHelper;
import com.cyvalio.sdk.core.switches.SwitchConfig;
import com.cyvalio.sdk.core.web.WebResultListener;
import com.cyvalio.sdk.entity.OrderInfo;
import com.cyvalio.sdk.entity.RealNameInfo;
import com.cyvalio.sdk.entity.RoleInfo;
import com.cyvalio.sdk.floatball.FloatBall;
import com.cyvalio.sdk.listener.InitSdkListener;
import com.cyvalio.sdk.listener.LoginListener;
import com.cyvalio.sdk.listener.LogoutListener;
import com.cyvalio.sdk.listener.PayResultListener;
import com.cyvalio.sdk.listener.RealNameInfoListener;
import com.cyvalio.sdk.login.LoginManager;
import com.cyvalio.sdk.pay.WebViewActivity;
import com.cyvalio.sdk.sub.EventReporter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's entry point: settings, login/logout, real name, payment, events and the float ball.
 */
public class SdkManager {
    /**
     * Request code for the payment page opened through WebViewActivity.start.
     */
    private static final int PAY_REQUEST_CODE = 1002;
    /**
     * Message passed to listeners when a server call returns null, meaning no answer arrived.
     */
    private static final String NETWORK_ERROR = "网络异常，请稍后重试";
    private static SdkManager instance;

    /**
     * A lazily created single instance; synchronized so concurrent first calls still share one
     * object.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Any failure calls onFailed and returns before LoginManager receives the activity. This
     * covers a missing file, bad JSON, a missing region or serverUrl, or a region not spelled
     * exactly as a Region constant, which makes valueOf throw.
     */
    public void init(Activity activity, InitSdkListener listener) {
        try (InputStream in = activity.getAssets().open("mqaw_config.json")) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            JSONObject json = new JSONObject(buffer.toString("UTF-8"));
            GlobalConfig.region = Region.valueOf(json.getString("region"));
            GlobalConfig.serverUrl = json.getString("serverUrl");
            // Each key of "channelConfigs" becomes a channel whose appId is read from its object,
            // or "" if absent. Without that object the map is empty, not null.
            Map<String, ChannelConfig> channels = new HashMap<>();
            JSONObject channelJson = json.optJSONObject("channelConfigs");
            if (channelJson != null) {
                for (Iterator<String> it = channelJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    channels.put(key, new ChannelConfig(channelJson.getJSONObject(key).optString("appId")));
                }
            }
            GlobalConfig.channelConfigs = channels;
            // Optional keys fall back to 0, "" and false when absent.
            GlobalConfig.gateCheckInterval = json.optLong("gateCheckInterval");
            GlobalConfig.oauthClientKey = json.optString("oauthClientKey");
            GlobalConfig.registerMode = json.optString("registerMode");
            SwitchConfig.v2ManagerEnabled = json.optBoolean("v2ManagerEnabled");
        } catch (Exception e) {
            Logger.error("init failed: " + e);
            listener.onFailed("配置文件读取失败：" + e.getMessage());
            return;
        }
        LoginManager.getInstance().setActivity(activity);
        listener.onSuccess();
    }

    public void setLoginListener(LoginListener listener) {
        LoginManager.getInstance().setLoginListener(listener);
    }

    public void setLogoutListener(LogoutListener listener) {
        LoginManager.getInstance().setLogoutListener(listener);
    }

    public void login(Activity activity) {
        LoginManager.getInstance().init(activity, false, false, null);
    }

    public void logout(final Activity activity) {
        // Without a saved token the failure is reported without any server call.
        if (!loggedIn(activity)) {
            LoginManager.getInstance().notifyLogoutFailed("当前未登录");
            return;
        }
        new Task<Payload>(activity) {
            @Override
            public Payload doInBackground() {
                return LoginService.getInstance(activity).logout();
            }

            @Override
            public void onPostExecute(Payload result) {
                // Success requires code 0. LoginService.logout has already cleared the saved
                // session in that case, so a later onResume will not show the ball.
                if (result != null && result.code == 0) {
                    FloatBall.getInstance(activity).hide();
                    LoginManager.getInstance().onLogoutSuccess(activity);
                } else {
                    // A null result means no answer; otherwise the server's own message is passed
                    // on.
                    LoginManager.getInstance().notifyLogoutFailed(result == null ? NETWORK_ERROR : result.message);
                }
            }
        }.execute();
    }

    public void realNameInfo(final Activity activity, final RealNameInfoListener listener) {
        new Task<RealNameInfo>(activity) {
            @Override
            public RealNameInfo doInBackground() {
                return LoginService.getInstance(activity).realName();
            }

            @Override
            public void onPostExecute(RealNameInfo info) {
                // realName() returns null both without a session and on any server error, so both
                // reach the same failure message.
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFailed("获取实名信息失败");
                }
            }
        }.execute();
    }

    public void pay(final Activity activity, final OrderInfo order, final RoleInfo role, final PayResultListener listener) {
        // The token is read on the calling thread before the task starts; without one the order is
        // refused at once.
        final String token = UserPrefs.getToken(activity);
        if (StringUtils.isEmpty(token)) {
            listener.onFailed("请先登录");
            return;
        }
        new Task<JSONObject>(activity) {
            @Override
            public JSONObject doInBackground() {
                // The body merges role fields into the order fields, so a role key replaces an
                // order key of the same name. The token goes in last and wins over any "token"
                // either carried. If merging throws, the error is logged and whatever was merged
                // so far is still sent.
                JSONObject body = order.toJson();
                JSONObject roleJson = role.toJson();
                try {
                    for (Iterator<String> it = roleJson.keys(); it.hasNext(); ) {
                        String key = it.next();
                        body.put(key, roleJson.get(key));
                    }
                    body.put("token", token);
                } catch (Exception e) {
                    Logger.error("pay body: " + e);
                }
                return RequestHelper.post("/pay/order", body);
            }

            @Override
            public void onPostExecute(JSONObject answer) {
                // Creating the order succeeds only with code 0 and a "data" object; a missing code
                // reads as -1 and counts as failure.
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                if (data == null || answer.optInt("code", -1) != 0) {
                    listener.onFailed(answer == null ? NETWORK_ERROR : answer.optString("message"));
                    return;
                }
                // The order id is kept for the status query. Whatever CertResult the page returns,
                // the outcome is settled only by querying the server.
                final String orderId = data.optString("orderId");
                WebViewActivity.start(activity, new WebResultListener() {
                    @Override
                    public void onResult(CertResult result) {
                        queryOrder(activity, token, orderId, listener);
                    }
                }, data.optString("url"), null, "支付", PAY_REQUEST_CODE, null);
            }
        }.execute();
    }

    /**
     * Reports success only when data.state is "paid". Failures split three ways: no answer gives
     * the network message, data not "paid" gives a fixed not-paid message, and an answer without
     * data gives the server's message.
     */
    private void queryOrder(Activity activity, final String token, final String orderId, final PayResultListener listener) {
        new Task<JSONObject>(activity) {
            @Override
            public JSONObject doInBackground() {
                Map<String, Object> body = new HashMap<>();
                body.put("token", token);
                body.put("orderId", orderId);
                return RequestHelper.post("/pay/query", new JSONObject(body));
            }

            @Override
            public void onPostExecute(JSONObject answer) {
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                if (data != null && "paid".equals(data.optString("state"))) {
                    listener.onSuccess(orderId);
                } else {
                    listener.onFailed(answer == null ? NETWORK_ERROR : data != null ? "订单未支付" : answer.optString("message"));
                }
            }
        }.execute();
    }

    public void setGameRoleInfo(Activity activity, RoleInfo role, String event) {
        // The role's JSON is reported under the event name the game passes in.
        EventReporter.getInstance().report(event, role.toJson());
    }

    public void onEvent(Activity activity, String eventId, String extra) {
        Map<String, Object> data = new HashMap<>();
        data.put("extra", extra);
        // The extra value is sent wrapped in an object under the key "extra".
        EventReporter.getInstance().report(eventId, new JSONObject(data));
    }

    public void exit(Activity activity) {
        FloatBall.getInstance(activity).hide();
    }

    public void onResume(Activity activity) {
        if (loggedIn(activity)) {
            FloatBall.getInstance(activity).show();
        }
    }

    public void onPause(Activity activity) {
        FloatBall.getInstance(activity).hide();
    }

    public void onDestroy(Activity activity) {
        FloatBall.getInstance(activity).hide();
    }

    private static boolean loggedIn(Activity activity) {
        // A null or empty saved token means not logged in.
        return !StringUtils.isEmpty(UserPrefs.getToken(activity));
    }

    /** A BackgroundTask bound to the calling activity. */
    private abstract static class Task<T> extends BackgroundTask<T> {
        private final Activity activity;

        Task(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void onCancelled() {
            Logger.info("task cancelled: activity finishing");
        }
    }
}
