/*
 * Writes to the Android log under the fixed tag MQAWSDK. A null message is logged as "null": the
 * one-argument methods use String.valueOf, and info(msg, detail) uses concatenation.
 */
package com.cyvalio.sdk.core.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "MQAWSDK";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg, String detail) {
        Log.i(TAG, msg + " " + detail);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
