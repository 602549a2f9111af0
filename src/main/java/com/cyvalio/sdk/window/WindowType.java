/*
 * The only kind of window a queued entry is tagged with.
 */
package com.cyvalio.sdk.window;

public enum WindowType {
    DIALOG
}
