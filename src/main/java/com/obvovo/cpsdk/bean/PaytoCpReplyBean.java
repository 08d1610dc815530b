/*
 * Cloud reply of eventType 60001 (pay to CP), handed to PaytoCpCallback.onComplete.
 * JSON (flat, like the 60001 request): {"eventType":60001,"payType":"...","orderId":"..."}.
 * Missing keys, or text that is no JSON, give "".
 */
package com.obvovo.cpsdk.bean;

import org.json.JSONObject;

public class PaytoCpReplyBean {
    public String payType = "";
    public String orderId = "";

    public PaytoCpReplyBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            payType = obj.optString("payType", "");
            orderId = obj.optString("orderId", "");
        } catch (Exception e) {
        }
    }
}
