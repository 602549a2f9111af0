/*
 * Keeps a FIFO list of queued dialogs and a reference to the one that is showing. showNext shows
 * the head only when nothing is showing. Each shown dialog's dismiss listener clears it and calls
 * showNext again, so the queue drains one dialog at a time.
 */
package com.cyvalio.sdk.window;

import android.content.DialogInterface;

import com.cyvalio.sdk.core.popup.QueuedWindow;

import java.util.LinkedList;

/**
 * Shows queued dialogs one at a time: the next one when the showing one is dismissed.
 */
public class WindowQueue {
    private static WindowQueue instance;
    private final LinkedList<QueuedWindow> queue = new LinkedList<>();
    private QueuedWindow current;

    public static synchronized WindowQueue getInstance() {
        if (instance == null) {
            instance = new WindowQueue();
        }
        return instance;
    }

    public synchronized void add(QueuedWindow window) {
        queue.add(window);
    }

    public synchronized void showNext() {
        // A current dialog that was dismissed but not yet cleared counts as free, because
        // isShowing is false.
        if (current != null && current.content.isShowing()) {
            return;
        }
        current = queue.poll();
        if (current == null) {
            return;
        }
        final QueuedWindow shown = current;
        shown.content.setCancelable(shown.cancelable);
        // This replaces any dismiss listener already set on the dialog.
        shown.content.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                synchronized (WindowQueue.this) {
                    // Clears current only if nothing newer has taken its place, so a late dismiss
                    // cannot wipe out a newer current.
                    if (current == shown) {
                        current = null;
                    }
                }
                showNext();
            }
        });
        shown.content.show();
    }
}
