/*
 * Receives the direct result from PayDialogController for one order. Both outcomes run the same
 * steps in the same order. It shows a toast and sends a BI event. It then unregisters the paired
 * MessageDispatcher listener, so dispatcher messages for this order stop reaching it. Finally it
 * dismisses the loading dialog and notifies the game's callback if one was given.
 */
package com.obvovo.callback;

import com.obvovo.analytics.BiReport;
import com.obvovo.gamepay.ObvoVoPay;
import com.obvovo.gamepay.ObvoVoPayResultCallback;
import com.obvovo.payment.PayDialogController;
import com.obvovo.util.MessageDispatcher;
import com.obvovo.util.ToastUtils;

public class PayResultHandler implements PayDialogController.PayCallback {

    public final ObvoVoPay pay;
    public final String orderId;
    public final int price;
    public final String productName;
    public final String payType;
    public final MessageDispatcher.MessageListener messageListener;
    public final ObvoVoPayResultCallback callback;

    public PayResultHandler(final ObvoVoPay pay,
                            final String orderId,
                            final int price,
                            final String productName,
                            final String payType,
                            final MessageDispatcher.MessageListener messageListener,
                            final ObvoVoPayResultCallback callback) {
        this.pay = pay;
        this.orderId = orderId;
        this.price = price;
        this.productName = productName;
        this.payType = payType;
        this.messageListener = messageListener;
        this.callback = callback;
    }

    @Override
    public void fail(String errorCode, String message) {
        // The failure toast shows the message as received, and the same text is later passed to
        // callback.fail.
        ToastUtils.showToast(message);
        // The failure event records the error code in reserve6 and the message as the reason; its
        // other fields match those of the success event below.
        new BiReport.BiParams("sdkcloudpay_3", "道具支付弹窗")
                .setReserve8("订购失败")
                .setReserve6(errorCode)
                .setReason(message)
                .setReserve5(orderId)
                .setReserve16(price + "")
                .setReserve11(productName)
                .setReserve9(payType.equals("WX") ? "微信" : "支付宝")
                .send();
        MessageDispatcher.getInstance().removeListener(messageListener);
        ObvoVoPay.accessDismissDialog(pay);
        if (callback != null) {
            callback.fail(message);
        }
    }

    @Override
    public void success() {
        // payType must be non-null here and in fail, since both compare it with "WX" to label the
        // payment method.
        ToastUtils.showToast("支付成功");
        new BiReport.BiParams("sdkcloudpay_2", "道具支付弹窗")
                .setReserve8("订购成功")
                .setReserve5(orderId)
                .setReserve16(price + "")
                .setReserve11(productName)
                .setReserve9(payType.equals("WX") ? "微信" : "支付宝")
                .send();
        MessageDispatcher.getInstance().removeListener(messageListener);
        ObvoVoPay.accessDismissDialog(pay);
        if (callback != null) {
            callback.success();
        }
    }
}
