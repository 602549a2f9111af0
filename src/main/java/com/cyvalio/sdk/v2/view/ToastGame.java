/*
 * A direct pass-through to Toast.makeText; the caller must still call show().
 */
package com.cyvalio.sdk.v2.view;

import android.content.Context;
import android.widget.Toast;

public class ToastGame {
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
