/*
 * Renames the BackgroundTask steps: request() runs on a worker thread, onResult() on the main
 * thread. onFinish() runs only when the result is dropped because the activity is finishing.
 */
package com.cyvalio.sdk.common.utils;

/**
 * BackgroundTask under the names the management centre uses.
 */
public abstract class ActivityTask<T> extends BackgroundTask<T> {
    public abstract T request();

    public abstract void onResult(T result);

    public abstract void onFinish();

    @Override
    public T doInBackground() {
        return request();
    }

    @Override
    public void onPostExecute(T result) {
        onResult(result);
    }

    @Override
    public void onCancelled() {
        onFinish();
    }
}
