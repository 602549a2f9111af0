/*
 * Validates typed login input and returns either the constant OK or a localized message looked up
 * by resource name. The checks run in a fixed order, so the first rule that fails decides the
 * message.
 */
package com.cyvalio.sdk.core.account;

import android.content.Context;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.core.util.StringHelper;

/**
 * Checks what the user typed before it goes to the server: OK or the message to show.
 */
public class LoginValidator {
    public static final String OK = "OK";

    public static String checkAccount(LoginType type, String account, Context context, String vCode) {
        if (StringUtils.isEmpty(account)) {
            return message(context, "mqaw_login_account_null");
        }
        // matches must cover the whole string, so an SDK account needs 6 to 20 letters, digits or
        // underscores. "ab_12" has five characters and fails.
        if (LoginType.SDK.equals(type) && !account.matches("[A-Za-z0-9_]{6,20}")) {
            return message(context, "mqaw_login_account_error");
        }
        // A mobile account must be exactly 11 digits starting with 1. "12345678901" passes;
        // "2234567890" fails.
        if (LoginType.MOBILE.equals(type) && !account.matches("1[0-9]{10}")) {
            return message(context, "mqaw_login_mobile_error");
        }
        if (LoginType.EMAIL.equals(type) && !account.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")) {
            return message(context, "mqaw_login_email_error");
        }
        // The code is checked only when one is given, and then it must be exactly six digits. It
        // comes after the account rules, so an account error is reported first.
        if (!StringUtils.isEmpty(vCode) && !vCode.matches("[0-9]{6}")) {
            return message(context, "mqaw_login_vcode_error");
        }
        return OK;
    }

    public static String checkPassword(LoginType type, String password, Context context) {
        // The length is counted in chars, 6 to 20 inclusive; type is not consulted.
        if (password == null || password.length() < 6 || password.length() > 20) {
            return message(context, "mqaw_login_password_error");
        }
        return OK;
    }

    /**
     * Resolves the string resource id from its name, then reads the text for that id.
     */
    private static String message(Context context, String name) {
        return StringHelper.getString(context, ResUtil.getStringId(context, name));
    }
}
