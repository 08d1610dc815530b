/*
 * 本地支付结果回调：ObvoVoPay.requestPay 的调用方由此得知支付成功、失败（附原因）或取消。
 */
package com.obvovo.gamepay;

public interface ObvoVoPayResultCallback {

    /**
     * No order id is passed, so the caller keeps track of which payment this answers.
     */
    void success();

    void fail(String message);

    void cancel();
}
