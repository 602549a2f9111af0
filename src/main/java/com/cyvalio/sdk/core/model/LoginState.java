package com.cyvalio.sdk.core.model;

import android.content.Context;

import com.cyvalio.sdk.core.config.GlobalConfig;

/** Login flow state shared across the login screens. */
public class LoginState {
    public static int accountCount;
    public static boolean loginPending;

    /** "1" or empty: any account may register; otherwise only mobile/e-mail registration. */
    public static String getRegisterMode(Context context) {
        return GlobalConfig.registerMode;
    }
}
