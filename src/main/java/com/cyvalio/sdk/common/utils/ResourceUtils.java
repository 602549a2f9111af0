/*
 * Resolves "R.type.name" references through ResUtil and converts dp to pixels.
 */
package com.cyvalio.sdk.common.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;

public class ResourceUtils {
    /**
     * @param name a reference written as in code, "R.type.name"
     */
    public static int getResId(Context context, String name) {
        // "R.layout.mqaw_x" splits into ["R", "layout", "mqaw_x"] and resolves as name "mqaw_x" of
        // type "layout". With fewer than three parts this throws ArrayIndexOutOfBoundsException;
        // any part after the third is ignored.
        String[] parts = name.split("\\.");
        return ResUtil.getResId(context, parts[2], parts[1]);
    }

    public static int getResourceId(Context context, String name) {
        return getResId(context, name);
    }

    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
