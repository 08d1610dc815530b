/*
 * The game's listener for free-form cloud messages (MiguSdk.setMessageCallback): every received
 * text message that is no login, pay, CP pay, ad or TV-match reply, with its message id ("" on the
 * first channel), every received binary message, and the failures of sendOtherMessage (send
 * failure, RUNONLY_CLOUD, NO_SUPPORT).
 */
package com.obvovo.cpsdk.callback;

public interface OtherMessageCallback {
    void onReceiveMessage(String mid, String json);

    void onReceiveBinaryMessage(byte[] data);

    void fail(String code, String msg);
}
