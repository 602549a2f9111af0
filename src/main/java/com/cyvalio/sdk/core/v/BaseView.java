package com.cyvalio.sdk.core.v;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** A page view that inflates its layout into itself. */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {
    public BaseView(Activity activity, int layoutId) {
        super(activity);
        LayoutInflater.from(activity).inflate(layoutId, this, true);
    }
}
