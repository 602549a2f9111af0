/*
 * Gathers the token, the event name and the data on the caller's thread. It then posts them as one
 * JSON body on a single background thread and logs the server's message, or "not sent" when
 * nothing came back. Register and login events use the same data shape: type, user id and user
 * name.
 */
package com.cyvalio.sdk.sub;

import com.cyvalio.sdk.core.context.GlobalContext;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.request.RequestHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts game and account events to the server's /event, off the caller's thread.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();
    /**
     * With one worker thread, events are posted one at a time in the order report was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(final String event, JSONObject data) {
        final Map<String, Object> body = new HashMap<>();
        // The token is read when report is called, not when the post runs, so each event carries
        // the session that was current at that moment.
        body.put("token", UserPrefs.getToken(GlobalContext.getContext()));
        body.put("event", event);
        body.put("data", data);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = RequestHelper.post("/event", new JSONObject(body));
                Logger.info("event " + event, answer == null ? "not sent" : answer.optString("message"));
            }
        });
    }

    public void reportRegister(String type, String userId, String userName) {
        report("register", user(type, userId, userName));
    }

    public void reportLogin(String type, String userId, String userName) {
        report("login", user(type, userId, userName));
    }

    private static JSONObject user(String type, String userId, String userName) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("userId", userId);
        data.put("userName", userName);
        return new JSONObject(data);
    }
}
