/*
 * The gift-bag list answer: Payload reads code and message, and the bags are read from the
 * data.giftBags array.
 */
package com.cyvalio.sdk.core.j0;

import com.cyvalio.sdk.core.f0.Payload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The /giftBags answer. */
public class GiftBagList extends Payload {
    private final List<GiftBagItem> giftBags = new ArrayList<>();

    public GiftBagList(JSONObject json) {
        super(json);
        JSONObject data = json.optJSONObject("data");
        // A missing data object or array leaves the list empty instead of throwing. getGiftBags
        // returns this same list, not a copy.
        JSONArray array = data == null ? null : data.optJSONArray("giftBags");
        for (int i = 0; array != null && i < array.length(); i++) {
            giftBags.add(new GiftBagItem(array.optJSONObject(i)));
        }
    }

    public List<GiftBagItem> getGiftBags() {
        return giftBags;
    }
}
