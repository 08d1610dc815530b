/*
 * Stand-in (stubs/) for the lpmessage SDK's send listener: onResult(true, mid) once the cloud peer
 * acknowledged the message, onResult(false, reason) when it could not be sent. See LPMessageSDK.
 */
package com.cloudgame.lpmessage;

public interface LPSendListener {
    void onResult(boolean success, String message);
}
