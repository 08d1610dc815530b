/*
 * Listener registered with MessageDispatcher that follows one order through its payment messages.
 * A message with what 0 makes it query the order status, showing a loading dialog if needed. A
 * what of 1 means success, and 2 or 3 mean failure. In those cases it unregisters itself,
 * dismisses the loading dialog, shows a toast, sends a BI event and notifies the game's callback.
 * Any other what value is ignored.
 */
package com.obvovo.callback;

import android.app.Activity;
import android.os.Message;

import com.obvovo.analytics.BiReport;
import com.obvovo.gamepay.ObvoVoPay;
import com.obvovo.gamepay.ObvoVoPayResultCallback;
import com.obvovo.loading.ProgressDialog;
import com.obvovo.util.MessageDispatcher;
import com.obvovo.util.ToastUtils;

public class MiguPayMessageHandler implements MessageDispatcher.MessageListener {

    public final ObvoVoPay pay;
    public final Activity activity;
    public final String orderId;
    public final String productName;
    public final int price;
    public final String appId;
    public final String payType;
    public final ObvoVoPayResultCallback callback;

    public MiguPayMessageHandler(final ObvoVoPay pay,
                                 final Activity activity,
                                 final String orderId,
                                 final String productName,
                                 final int price,
                                 final String appId,
                                 final String payType,
                                 final ObvoVoPayResultCallback callback) {
        this.pay = pay;
        this.activity = activity;
        this.orderId = orderId;
        this.productName = productName;
        this.price = price;
        this.appId = appId;
        this.payType = payType;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // handle message
        if (msg.what == 0) {
            // check order info
            if (!ObvoVoPay.accessIsContextDestroyed(pay, activity)
                    && (ObvoVoPay.getLoadingDialog(pay) == null || !ObvoVoPay.getLoadingDialog(pay).isShowing())) {
                // A new ProgressDialog is created only when accessIsContextDestroyed returns false and no
                // loading dialog is already showing, so repeated what 0 messages do not stack
                // dialogs.
                ObvoVoPay.setLoadingDialog(pay, new ProgressDialog(activity));
                ObvoVoPay.getLoadingDialog(pay).show();

            }
            // The query runs on every what 0 message, whether or not a dialog was shown.
            ObvoVoPay.getPayManager(pay).queryOrder(orderId);
        } else if (msg.what == 1) {
            // pay success,
            // remove the message listener
            MessageDispatcher.getInstance().removeListener(this);
            ObvoVoPay.accessDismissDialog(pay);

            // Having unregistered just above, the handler gets no further messages; removing
            // itself mid-dispatch works because MessageDispatcher loops over a copy of its list.
            ToastUtils.showToast("支付成功");
            // Here reserve5 carries the product name and reserve11 the app id, whereas
            // PayResultHandler puts the order id and the product name in those fields.
            new BiReport.BiParams("sdkcloudpay_2", "道具支付弹窗")
                    .setReserve8("订购成功")
                    .setReserve5(productName)
                    .setReserve16(price + "")
                    .setReserve11(appId)
                    .setReserve9(payType.equals("WX") ? "微信" : "支付宝")
                    .send();

            // execute callback
            if (callback != null) {
                callback.success();
            }
        } else if (msg.what == 2 || msg.what == 3) {
            // pay failed
            // remove the message listener
            MessageDispatcher.getInstance().removeListener(this);
            ObvoVoPay.accessDismissDialog(pay);

            ToastUtils.showToast("支付失败");
            new BiReport.BiParams("sdkcloudpay_3", "道具支付弹窗")
                    .setReserve8("订购失败")
                    .setReason("支付失败")
                    .setReserve5(productName)
                    .setReserve16(price + "")
                    .setReserve11(appId)
                    .setReserve9(payType.equals("WX") ? "微信" : "支付宝")
                    .send();

            // execute callback
            if (callback != null) {
                callback.fail("支付失败");
            }
        }
    }
}
