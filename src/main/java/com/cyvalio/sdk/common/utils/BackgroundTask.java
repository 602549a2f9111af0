/*
 * One shared thread pool serves every task. execute() runs doInBackground on a pool thread, then
 * posts back to the main looper, which calls either onPostExecute or onCancelled. Whether the
 * activity is finishing is checked when the result arrives, not when the task starts. If
 * doInBackground throws, nothing is posted and neither callback runs.
 */
package com.cyvalio.sdk.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then onPostExecute on it, or onCancelled when the
 * activity is finishing by then.
 */
public abstract class BackgroundTask<T> {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so tasks run concurrently with
     * no order between them.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public abstract Activity getActivity();

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);

    public abstract void onCancelled();

    public void execute() {
        // Bound to the main looper, so the callbacks reach the main thread whichever thread called
        // execute().
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        // A null activity is handled like a finishing one.
                        if (activity == null || activity.isFinishing()) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }
}
