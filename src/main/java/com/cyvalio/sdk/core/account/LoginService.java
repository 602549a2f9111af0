/*
 * Server calls for accounts, held in one shared instance whose context is replaced with the
 * application context on every getInstance. Each call builds its body with json(), posts it
 * through RequestHelper.post to a path, and wraps the answer in a result type. A successful login
 * or guest registration saves the session through UserPrefs; logout clears it on success.
 * checkGate, logout and realName read the saved token.
 */
package com.cyvalio.sdk.core.account;

import android.content.Context;

import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.model.ThirdAccount;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.model.Verification;
import com.cyvalio.sdk.core.request.GateRequest;
import com.cyvalio.sdk.core.request.LoginRequest;
import com.cyvalio.sdk.core.request.RequestHelper;
import com.cyvalio.sdk.core.response.GateResult;
import com.cyvalio.sdk.core.response.LoginResult;
import com.cyvalio.sdk.core.response.OneKeyRegisterResult;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.entity.RealNameInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls to the server. Every call blocks (run it from a BackgroundTask) and answers null on a
 * network error.
 */
public class LoginService {
    private static LoginService instance;
    private Context context;

    public static synchronized LoginService getInstance(Context context) {
        if (instance == null) {
            instance = new LoginService();
        }
        // Storing the application context, not the caller's, keeps the shared instance from
        // holding an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public LoginResult login(LoginRequest request, ThirdAccount third, Verification verify) {
        // request.type and request.source must be non-null, since their values are read directly.
        // Null string fields such as vCode are simply left out of the body.
        JSONObject body = json("account", request.account, "password", request.password,
                "type", request.type.getValue(), "vCode", request.vCode, "twofaSource", request.twofaSource,
                "source", request.source.name(), "autoLogin", request.autoLogin, "verified", request.verified);
        // Third-party identity goes nested under "third".
        if (third != null) {
            put(body, "third", json("openId", third.getOpenId(), "nickName", third.getNickName(),
                    "token", third.getToken(), "unionId", third.getUnionId(), "avatar", third.getAvatar(),
                    "email", third.getEmail(), "extra", third.getExtra()));
        }
        if (verify != null) {
            put(body, "verifyResult", verify.result);
        }
        JSONObject answer = RequestHelper.post("/login", body);
        if (answer == null) {
            return null;
        }
        LoginResult result = new LoginResult(answer);
        // Only on code 0 is the session saved under the request's login type. The third-party
        // record is then tied to the returned userName and attached to the result; on failure
        // thirdAccount stays unset.
        if (result.code == 0) {
            UserPrefs.save(context, answer.optJSONObject("data"), request.type.getValue());
            if (third != null) {
                third.setAccount(result.data.userName);
            }
            result.thirdAccount = third;
        }
        return result;
    }

    /** Registers and logs in a guest account. */
    public OneKeyRegisterResult oneKeyRegister(Verification verify) {
        // Without a verification the body is an empty object, because json() drops the null value.
        JSONObject answer = RequestHelper.post("/oneKeyRegister",
                json("verifyResult", verify == null ? null : verify.result));
        if (answer == null) {
            return null;
        }
        OneKeyRegisterResult result = new OneKeyRegisterResult(answer);
        if (result.code == 0) {
            // A guest session is saved as LoginType.SDK.
            UserPrefs.save(context, answer.optJSONObject("data"), LoginType.SDK.getValue());
        }
        return result;
    }

    public GateResult checkGate(GateRequest request) {
        // A missing token is filled from the saved session and written back into the caller's
        // request object.
        if (StringUtils.isEmpty(request.token)) {
            request.token = UserPrefs.getToken(context);
        }
        JSONObject answer = RequestHelper.post("/gate", json("token", request.token));
        return answer == null ? null : new GateResult(answer);
    }

    public Payload register(String account, String password, LoginType type, String vCode) {
        return payload(RequestHelper.post("/register",
                json("account", account, "password", password, "type", type.getValue(), "vCode", vCode)));
    }

    public Payload sendCode(String account, LoginType type) {
        return payload(RequestHelper.post("/sendCode", json("account", account, "type", type.getValue())));
    }

    public Payload resetPassword(String account, String vCode, String password) {
        return payload(RequestHelper.post("/resetPassword",
                json("account", account, "vCode", vCode, "password", password)));
    }

    public Payload agreeGate(String gateToken) {
        return payload(RequestHelper.post("/gate/agree", json("gateToken", gateToken)));
    }

    public Payload logout() {
        // Uses the saved token. On success the session is cleared, so SdkManager's token check
        // then reads as logged out.
        Payload result = payload(RequestHelper.post("/logout", json("token", UserPrefs.getToken(context))));
        if (result != null && result.code == 0) {
            UserPrefs.clear(context);
        }
        return result;
    }

    /** The logged-in user's real-name record; null without a session or on any error. */
    public RealNameInfo realName() {
        String token = UserPrefs.getToken(context);
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        JSONObject answer = RequestHelper.post("/realName", json("token", token));
        // A missing code reads as -1, so an answer without one also gives null.
        if (answer == null || answer.optInt("code", -1) != 0) {
            return null;
        }
        return new RealNameInfo(answer.optJSONObject("data"));
    }

    private static Payload payload(JSONObject answer) {
        return answer == null ? null : new Payload(answer);
    }

    /** A JSON object of name/value pairs; a null value leaves its name out. */
    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        // Arguments must alternate name and value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            put(object, (String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            // A JSONException, raised for instance by a NaN or infinite number or a null name,
            // becomes an unchecked IllegalArgumentException so callers need no try block.
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
