/*
 * Stand-in (stubs/) for the cloudplay message SDK's receive listener: gets each text and binary
 * message that the cloud peer sends, on the channel's reader thread. See MessageSDK.
 */
package com.cloudplay.messagesdk.listener;

public interface MessageHandler {
    void onTextMessage(String text);

    void onBinaryMessage(byte[] binary);
}
