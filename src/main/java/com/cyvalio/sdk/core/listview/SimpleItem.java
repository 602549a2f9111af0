/*
 * A list row's title with an optional icon. The one-argument constructor leaves icon null, so
 * whatever binds rows must allow for a missing icon.
 */
package com.cyvalio.sdk.core.listview;

import android.graphics.drawable.Drawable;

public class SimpleItem {
    private final String title;
    private Drawable icon;

    public SimpleItem(String title) {
        this.title = title;
    }

    public SimpleItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
