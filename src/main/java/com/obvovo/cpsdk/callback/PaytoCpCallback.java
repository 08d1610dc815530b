/*
 * The game's listener for pay-to-CP messages (MiguSdk.setCpPaycallback): onComplete with the pay
 * type and order id of a cloud reply of eventType 60001, or of a cloudpaytoCp request whose send
 * failed.
 */
package com.obvovo.cpsdk.callback;

public interface PaytoCpCallback {
    void onComplete(String payType, String orderId);
}
