/*
 * Login result handed to LoginListener.success. It is built either from a cloud login reply
 * (eventType 20001 / 20002) or from a local login (ids and token from the gamepay login).
 *
 * Cloud reply JSON (flat, the keys of this class):
 *   {"eventType":20002,"eventResult":true,"eventResultDesc":"","userId":"...","deviceId":"...",
 *    "token":"...","source":"..."}
 * eventResult also accepts "true"/"false" strings; missing keys give false / "".
 * A local login always has eventResult true; its source is the extra map's "source" entry, if any.
 */
package com.obvovo.cpsdk.bean;

import org.json.JSONObject;

import java.util.Map;

public class LoginReplyBean {
    public boolean eventResult;
    public String eventResultDesc = "";
    public String userId = "";
    public String deviceId = "";
    public String token = "";
    public String source = "";
    public Map<String, Object> extra;

    public LoginReplyBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            eventResult = obj.optBoolean("eventResult", false);
            eventResultDesc = obj.optString("eventResultDesc", "");
            userId = obj.optString("userId", "");
            deviceId = obj.optString("deviceId", "");
            token = obj.optString("token", "");
            source = obj.optString("source", "");
        } catch (Exception e) {
            eventResult = false;
            eventResultDesc = "reply is not json";
        }
    }

    public LoginReplyBean(String userId, String deviceId, String token, Map<String, Object> extra) {
        this.eventResult = true;
        this.userId = userId == null ? "" : userId;
        this.deviceId = deviceId == null ? "" : deviceId;
        this.token = token == null ? "" : token;
        this.extra = extra;
        if (extra != null && extra.get("source") != null) {
            this.source = String.valueOf(extra.get("source"));
        }
    }

    /**
     * 转成与云端回复相同格式的JSON串
     */
    public String toBeanString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("eventResult", eventResult);
            obj.put("eventResultDesc", eventResultDesc);
            obj.put("userId", userId);
            obj.put("deviceId", deviceId);
            obj.put("token", token);
            obj.put("source", source);
        } catch (Exception e) {
        }
        return obj.toString();
    }
}
