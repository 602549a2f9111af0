/*
 * A dialog waiting its turn on WindowQueue, built from a Builder. Unless set, type is DIALOG,
 * cancelable is true, and content and tag are null.
 */
package com.cyvalio.sdk.core.popup;

import android.app.Dialog;

import com.cyvalio.sdk.window.WindowType;

/**
 * One dialog waiting its turn on WindowQueue.
 */
public class QueuedWindow {
    public final Dialog content;
    public final WindowType type;
    public final boolean cancelable;
    public final String tag;

    /**
     * The builder's values are copied when this runs, so later builder changes do not affect the
     * window.
     */
    public QueuedWindow(Builder builder) {
        this.content = builder.content;
        this.type = builder.type;
        this.cancelable = builder.cancelable;
        this.tag = builder.tag;
    }

    /**
     * Each setter returns the builder for chaining. With no build method, the finished builder is
     * passed to the QueuedWindow constructor.
     */
    public static class Builder {
        private Dialog content;
        private WindowType type = WindowType.DIALOG;
        private boolean cancelable = true;
        private String tag;

        public Builder setContent(Dialog content) {
            this.content = content;
            return this;
        }

        public Builder setType(WindowType type) {
            this.type = type;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}
