/*
 * Keeps one GameManager per activity: asking with a different activity replaces the instance.
 * onLogin only logs the stored user name.
 */
package com.cyvalio.sdk.v2.manager;

import android.app.Activity;

import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.model.UserPrefs;

/** The v2 manager (SwitchConfig.v2ManagerEnabled); it is told of each login. */
public class GameManager {
    private static GameManager instance;
    private final Activity activity;

    private GameManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized GameManager getInstance(Activity activity) {
        // The activities are compared by identity, so a recreated activity gets a fresh manager
        // instead of one that holds the old activity.
        if (instance == null || instance.activity != activity) {
            instance = new GameManager(activity);
        }
        return instance;
    }

    public void onLogin() {
        Logger.info("GameManager onLogin", UserPrefs.getUserName(activity));
    }
}
