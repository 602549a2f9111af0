package com.cyvalio.sdk.core.g0;

import android.content.Context;

/** Dialog support bound to a context; NoticeDialog keeps one. */
public class DialogHelper {
    private final Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }
}
