/*
 * Reports a login_show event whose JSON payload gives the class name of the activity being shown.
 */
package com.cyvalio.sdk.core.model;

import android.app.Activity;

import com.cyvalio.sdk.sub.EventReporter;

import org.json.JSONObject;

import java.util.Collections;

/** Reports the login screen's showings. */
public class LoginTracker {
    public static void onLoginShow(Activity activity) {
        EventReporter.getInstance().report("login_show",
                new JSONObject(Collections.singletonMap("activity", activity.getClass().getName())));
    }
}
