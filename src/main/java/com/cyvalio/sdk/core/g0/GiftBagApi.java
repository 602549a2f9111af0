/*
 * Blocking gift-bag requests for the logged-in user. Each request body holds the saved session
 * token and posts through RequestHelper. A non-null answer is wrapped in GiftBagList or
 * GiftBagResult, and null comes back when RequestHelper returns none.
 */
package com.cyvalio.sdk.core.g0;

import android.content.Context;

import com.cyvalio.sdk.core.j0.GiftBagItem;
import com.cyvalio.sdk.core.j0.GiftBagList;
import com.cyvalio.sdk.core.k0.GiftBagResult;
import com.cyvalio.sdk.core.model.UserPrefs;
import com.cyvalio.sdk.core.request.RequestHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The gift-bag calls for the session user; blocking, null on a network error. */
public class GiftBagApi {
    private static GiftBagApi instance;
    private final Context context;

    private GiftBagApi(Context context) {
        this.context = context;
    }

    /**
     * A synchronized lazy singleton that keeps the application context, so the Activity passed in
     * is not retained. Later calls ignore their argument.
     */
    public static synchronized GiftBagApi getInstance(Context context) {
        if (instance == null) {
            instance = new GiftBagApi(context.getApplicationContext());
        }
        return instance;
    }

    public GiftBagList fetchGiftBags() {
        JSONObject answer = RequestHelper.post("/giftBags", body(null));
        return answer == null ? null : new GiftBagList(answer);
    }

    public GiftBagResult receive(GiftBagItem item) {
        // The claim sends the item's id, so item must not be null.
        JSONObject answer = RequestHelper.post("/giftBags/receive", body(item.getId()));
        return answer == null ? null : new GiftBagResult(answer);
    }

    private JSONObject body(String id) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", UserPrefs.getToken(context));
        // A null id leaves the key out, which is how the list request is built.
        if (id != null) {
            body.put("id", id);
        }
        return new JSONObject(body);
    }
}
