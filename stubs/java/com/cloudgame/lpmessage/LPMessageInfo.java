/*
 * Stand-in (stubs/) for the lpmessage SDK's received message: the text payload and the message id
 * that the cloud peer gave it (the frame's mid, as a decimal string). See LPMessageSDK.
 */
package com.cloudgame.lpmessage;

public class LPMessageInfo {
    private final String mid;
    private final String payload;

    public LPMessageInfo(String mid, String payload) {
        this.mid = mid;
        this.payload = payload;
    }

    public String getMid() {
        return mid;
    }

    public String getPayload() {
        return payload;
    }
}
