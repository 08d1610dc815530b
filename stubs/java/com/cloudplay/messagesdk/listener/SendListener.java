/*
 * Stand-in (stubs/) for the cloudplay message SDK's send listener: onResult(true, mid) once the
 * cloud peer acknowledged the message, onResult(false, reason) when it could not be sent. See
 * MessageSDK.
 */
package com.cloudplay.messagesdk.listener;

public interface SendListener {
    void onResult(boolean success, String message);
}
