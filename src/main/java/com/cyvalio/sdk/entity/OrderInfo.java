/*
 * Collects an order's fields through setters and serialises them with toJson. The keys are renamed
 * on the way out: goodsID becomes goodsId, cpOrderID becomes cpOrderId and callBackInfo becomes
 * callbackInfo.
 */
package com.cyvalio.sdk.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's order, as sent to the server's /pay/order.
 */
public class OrderInfo {
    private String goodsID;
    private String goodsName;
    private float amount;
    private int count;
    private String cpOrderID;
    private String callBackInfo;

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public JSONObject toJson() {
        // A HashMap backs the object, so key order in the JSON output is not fixed.
        Map<String, Object> json = new HashMap<>();
        json.put("goodsId", goodsID);
        json.put("goodsName", goodsName);
        json.put("amount", amount);
        // Unset numbers keep Java defaults: count goes out as 0 and amount as 0.0 unless their
        // setters ran.
        json.put("count", count);
        json.put("cpOrderId", cpOrderID);
        json.put("callbackInfo", callBackInfo);
        return new JSONObject(json);
    }
}
