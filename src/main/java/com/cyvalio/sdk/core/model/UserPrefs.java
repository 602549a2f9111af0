/*
 * Keeps the session in the private SharedPreferences file "mqaw_user". save writes five session
 * strings plus the login and register types. clear removes only those five strings. The getters
 * read with defaults of "" or 0, so an empty store reads as no user.
 */
package com.cyvalio.sdk.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The logged-in user as LoginService saves it, and the session token.
 */
public class UserPrefs {
    /**
     * save and clear both loop over these keys, so a key added here is saved and cleared alike.
     */
    private static final String[] SESSION_KEYS = {"uid", "userId", "userName", "extra", "token"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mqaw_user", Context.MODE_PRIVATE);
    }

    /** Saves a login answer's data object for the given login type. */
    public static void save(Context context, JSONObject data, int loginType) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : SESSION_KEYS) {
            // optString stores an empty string for any key the login data lacks.
            editor.putString(key, data.optString(key));
        }
        // The puts are committed together by one apply, which writes in the background. A missing
        // registerType is saved as 0.
        editor.putInt("loginType", loginType).putInt("registerType", data.optInt("registerType")).apply();
    }

    /** Ends the session; the last login type stays. */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : SESSION_KEYS) {
            // loginType, registerType and loginShowCount survive the clear.
            editor.remove(key);
        }
        editor.apply();
    }

    public static String getUid(Context context) {
        return prefs(context).getString("uid", "");
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("userId", "");
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("userName", "");
    }

    public static String getUserExtra(Context context) {
        return prefs(context).getString("extra", "");
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static int getLoginType(Context context) {
        // Same value as getLastLoginType; 0 when nothing has been saved.
        return getLastLoginType(context);
    }

    public static int getLastLoginType(Context context) {
        return prefs(context).getInt("loginType", 0);
    }

    /** 1 for a one-key guest account. */
    public static int getRegisterType(Context context) {
        return prefs(context).getInt("registerType", 0);
    }

    public static void onLoginShow(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        // Counts login-screen showings: the first call stores 1, the next stores 2.
        prefs.edit().putInt("loginShowCount", prefs.getInt("loginShowCount", 0) + 1).apply();
    }
}
