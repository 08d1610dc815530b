/*
 * Cloud reply of eventType 40001 (ad), handed to AdvertListener.success; a failed reply's desc and
 * reason make the fail message.
 * JSON (flat): {"eventType":40001,"eventResult":true,"eventResultDesc":"...","reason":"..."}
 * eventResult also accepts "true"/"false" strings; missing keys give false / "".
 */
package com.obvovo.cpsdk.bean;

import org.json.JSONObject;

public class AdvertReplyBean {
    public boolean eventResult;
    public String eventResultDesc = "";
    public String reason = "";

    public AdvertReplyBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            eventResult = obj.optBoolean("eventResult", false);
            eventResultDesc = obj.optString("eventResultDesc", "");
            reason = obj.optString("reason", "");
        } catch (Exception e) {
            eventResult = false;
            eventResultDesc = "reply is not json";
        }
    }
}
