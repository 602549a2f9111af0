/*
 * Looks up a string resource by id through the context's Resources.
 */
package com.cyvalio.sdk.core.util;

import android.content.Context;

public class StringHelper {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
