/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext runs.
 */
package com.cyvalio.sdk.core.context;

import android.content.Context;

public class GlobalContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalContext.context = context;
    }
}
