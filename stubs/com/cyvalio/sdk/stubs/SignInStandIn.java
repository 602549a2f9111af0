/*
 * Stand-in for the sign-in services this build does not reach (Douyin, QooApp, Google, Facebook,
 * Huawei, the carrier's one-key login): a small dialog asks which account to sign in as; OK hands back
 * a ThirdUser of that type with the typed text as openId and a fresh token, Cancel/back cancels.
 */
package com.cyvalio.sdk.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.cyvalio.sdk.core.callback.ThirdLoginCallback;
import com.cyvalio.sdk.core.thirdlogin.ThirdLogin;
import com.cyvalio.sdk.core.thirdparty.ThirdUser;
import com.cyvalio.sdk.core.type.LoginType;

import java.util.UUID;

public class SignInStandIn implements ThirdLogin {
    private final LoginType type;
    private ThirdLoginCallback callback;

    public SignInStandIn(LoginType type) {
        this.type = type;
    }

    @Override
    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * The channel's appId that json carries is ignored here, so this stub signs in with no channel
     * settings at all.
     */
    @Override
    public void init(Activity activity, String json, Bundle bundle) {
        // the stand-in needs no app id
    }

    @Override
    public void login(Activity activity, String json) {
        show(activity, type, null, callback);
    }

    public static void show(Activity activity, final LoginType type, String title, final ThirdLoginCallback callback) {
        final boolean phone = type == LoginType.MOBILE_ONE_KEY;
        final EditText input = new EditText(activity);
        input.setId(android.R.id.edit);
        input.setHint(phone ? "手机号" : "账号");
        input.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : provider(type) + " 登录")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThirdUser user = new ThirdUser();
                        user.type = type;
                        user.openId = input.getText().toString().trim();
                        user.nickName = user.openId;
                        // The token is random hex that no provider issued or checks; StubServer's
                        // login reads no token and keys the account on type and openId only.
                        user.token = UUID.randomUUID().toString().replace("-", "");
                        callback.onSuccess(user);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel("登录已取消");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel("登录已取消");
                    }
                })
                .show();
    }

    private static String provider(LoginType type) {
        switch (type) {
            case DOU_YIN:
                return "抖音";
            case QOO_APP:
                return "QooApp";
            case GOOGLE:
                return "Google";
            case FACEBOOK:
                return "Facebook";
            case HUAWEI_HW:
                return "华为";
            default:
                return "本机号码";
        }
    }
}
