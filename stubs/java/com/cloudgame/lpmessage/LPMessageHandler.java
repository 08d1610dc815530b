/*
 * Stand-in (stubs/) for the lpmessage SDK's receive listener: gets each text message that the
 * cloud peer sends, with its message id, on the channel's reader thread. See LPMessageSDK.
 */
package com.cloudgame.lpmessage;

public interface LPMessageHandler {
    void onReceiveMessage(LPMessageInfo messageInfo);
}
