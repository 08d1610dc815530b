/*
 * Cloud pay reply (eventType 30001) handed to MiguSdk.processPayReply.
 *
 * Reply JSON (flat, the keys of this class):
 *   {"eventType":30001,"eventResult":true,"eventResultDesc":"","orderId":"..."}
 * eventResult also accepts "true"/"false" strings; missing keys give false / "".
 * eventResultDesc "cancel" on a failed reply means the user cancelled.
 */
package com.obvovo.cpsdk.bean;

import org.json.JSONObject;

public class PayReplyBean {
    public boolean eventResult;
    public String eventResultDesc = "";
    public String orderId = "";

    public PayReplyBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            eventResult = obj.optBoolean("eventResult", false);
            eventResultDesc = obj.optString("eventResultDesc", "");
            orderId = obj.optString("orderId", "");
        } catch (Exception e) {
            eventResult = false;
            eventResultDesc = "reply is not json";
        }
    }
}
