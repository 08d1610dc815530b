/*
 * Receives the PayDialog outcome for one order and holds everything needed to start the payment.
 * On confirm it sends a BI click event that describes the order and the chosen method. It then
 * calls ObvoVoPay.accessStartPayFlow with the stored order data and the pay code. On cancel it
 * forwards to the game's result callback, if there is one.
 */
package com.obvovo.callback;

import android.app.Activity;

import com.obvovo.analytics.BiReport;
import com.obvovo.gamepay.ObvoVoPay;
import com.obvovo.gamepay.ObvoVoPayResultCallback;
import com.obvovo.loading.PayDialog;

public class PayOptionListener implements PayDialog.PayDialogCallback {

    public final ObvoVoPay pay;
    public final String orderId;
    public final int price;
    public final String productName;
    public final Activity activity;
    public final String appId;
    public final String cpId;
    public final String extraInfo;
    public final ObvoVoPayResultCallback callback;

    public PayOptionListener(final ObvoVoPay pay,
                             final String orderId,
                             final int price,
                             final String productName,
                             final Activity activity,
                             final String appId,
                             final String cpId,
                             final String extraInfo,
                             final ObvoVoPayResultCallback callback) {
        this.pay = pay;
        this.orderId = orderId;
        this.price = price;
        this.productName = productName;
        this.activity = activity;
        this.appId = appId;
        this.cpId = cpId;
        this.extraInfo = extraInfo;
        this.callback = callback;
    }

    /**
     * payCode comes from PayDialog.payType, which is "WX" or "AP"; any value other than "WX" is
     * labelled as Alipay in the report, and a null code would throw before payment starts.
     */
    @Override
    public void onConfirm(String payCode) {
        // 支付
        new BiReport.BiParams("sdkcloudpay_1", "道具支付弹窗")
                .setReserve8("点击 道具支付弹窗-支付")
                .setReserve5(orderId)
                .setReserve16(price + "")
                .setReserve11(productName)
                .setReserve9(payCode.equals("WX") ? "微信" : "支付宝")
                .send();
        ObvoVoPay.accessStartPayFlow(pay, activity, appId, productName, cpId, extraInfo, price, orderId, payCode, callback);
    }

    @Override
    public void cancel() {
        if (callback != null) {
            callback.cancel();
        }
    }
}
