/*
 * Builds WindowManager.LayoutParams for windows added by code. An Activity context gets an
 * application window type. Any other context gets a type picked by SDK level. Overlay windows wrap
 * their content at the top-left corner, and toast windows have zero size.
 */
package com.cyvalio.sdk.core.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

/**
 * 用于设置常用窗口参数类
 *
 */
public class WindowParams {
    public static boolean enabled;

    public static LayoutParams createOverlayParams(Context context) {
        // Not touchable by default, so the window does not take focus.
        return createOverlayParams(context, false);
    }

    /**
     * @param context   为Activity时使用应用窗口类型，否则使用悬浮窗类型
     * @param touchable 为true时不设置 FLAG_NOT_FOCUSABLE
     * @return 窗口参数
     */
    public static LayoutParams createOverlayParams(Context context, boolean touchable) {
        LayoutParams param = new LayoutParams();
        // NOT_TOUCH_MODAL passes touches outside the window to windows behind it,
        // WATCH_OUTSIDE_TOUCH still reports them, and LAYOUT_NO_LIMITS lets the window extend past
        // the screen.
        param.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (touchable) {
            // Drops FLAG_NOT_FOCUSABLE, so the window can take focus and key input.
            param.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (context != null && context instanceof Activity) {
            param.type = LayoutParams.TYPE_APPLICATION;
        } else {
            // Example: on API 24 this gives TYPE_TOAST, or TYPE_PHONE for one manufacturer, API 25
            // gives TYPE_PHONE, and API 26 and later give TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    param.type = LayoutParams.TYPE_PHONE;
                } else {
                    param.type = LayoutParams.TYPE_TOAST;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                param.type = LayoutParams.TYPE_PHONE;
            } else {
                param.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        param.format = PixelFormat.RGBA_8888;
        // With left-top gravity, the window's x and y are offsets from the top-left corner.
        param.gravity = Gravity.LEFT | Gravity.TOP;
        param.width = LayoutParams.WRAP_CONTENT;
        param.height = LayoutParams.WRAP_CONTENT;
        return param;
    }

    public static LayoutParams createToastParams(Context context) {
        final LayoutParams params = new LayoutParams();
        // 零尺寸窗口
        params.width = 0;
        params.height = 0;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        if (context != null && context instanceof Activity) {
            params.type = LayoutParams.TYPE_APPLICATION;
        } else {
            // Same choice by SDK level as createOverlayParams, but below API 25 it is always
            // TYPE_TOAST.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                params.type = LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = LayoutParams.TYPE_PHONE;
            } else {
                params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        return params;
    }
}
