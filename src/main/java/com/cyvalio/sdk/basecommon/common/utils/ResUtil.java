/*
 * Resolves resource ids by name within the app's own package through Resources.getIdentifier,
 * which returns 0 when nothing matches. The typed helpers only fix the resource type.
 */
package com.cyvalio.sdk.basecommon.common.utils;

import android.content.Context;

public class ResUtil {
    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getResId(Context context, String name, String type) {
        // For example, getStringId(context, "mqaw_float_ball") becomes
        // getIdentifier("mqaw_float_ball", "string", packageName).
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
