/*
 * The claim answer: Payload reads code and message. giftBag is set only when data.giftBag is a
 * JSON object and stays null otherwise.
 */
package com.cyvalio.sdk.core.k0;

import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.j0.GiftBagItem;

import org.json.JSONObject;

/** The /giftBags/receive answer: the claimed bag on success. */
public class GiftBagResult extends Payload {
    public GiftBagItem giftBag;

    public GiftBagResult(JSONObject json) {
        super(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null && data.optJSONObject("giftBag") != null) {
            giftBag = new GiftBagItem(data.optJSONObject("giftBag"));
        }
    }
}
