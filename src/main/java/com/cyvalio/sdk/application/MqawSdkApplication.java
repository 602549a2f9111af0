/*
 * Stores the application as the global context when the process starts, before any activity is
 * created.
 */
package com.cyvalio.sdk.application;

import android.app.Application;

import com.cyvalio.sdk.core.context.GlobalContext;

public class MqawSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext.setContext(this);
    }
}
