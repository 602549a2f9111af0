/*
 * A lazily created singleton that wraps a notice's URL in a NoticeDialog and adds it to the window
 * queue.
 */
package com.cyvalio.sdk.v2.manager;

import android.app.Activity;

import com.cyvalio.sdk.core.model.LotteryNotice;
import com.cyvalio.sdk.core.popup.QueuedWindow;
import com.cyvalio.sdk.managementCenter.views.NoticeDialog;
import com.cyvalio.sdk.window.WindowQueue;
import com.cyvalio.sdk.window.WindowType;

/** Queues published notices on WindowQueue; the caller calls showNext. */
public class NoticeManager {
    private static NoticeManager instance;

    public static synchronized NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public void show(Activity activity, LotteryNotice notice) {
        // The entry is not cancelable, so back or an outside touch will not close the notice. The
        // dialog is built now with this activity, although it is shown later.
        WindowQueue.getInstance().add(new QueuedWindow(new QueuedWindow.Builder()
                .setContent(new NoticeDialog(activity, notice.url))
                .setType(WindowType.DIALOG)
                .setCancelable(false)
                .setTag("NoticeDialog")));
    }
}
