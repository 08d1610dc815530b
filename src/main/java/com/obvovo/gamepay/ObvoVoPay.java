/*
 * Drives an in-game purchase. requestPay records the game account in the shared session, sends an
 * analytics event and shows the payment option dialog with a listener that holds this instance and
 * the caller's callback. startPayFlow, which other classes reach through accessStartPayFlow,
 * prepares the payment controller and wires two result handlers that share the caller's callback:
 * one registered with the global message dispatcher and one set as the controller's result
 * listener. The loading dialog and the controller are instance state that callback classes use
 * through the static access helpers.
 */
package com.obvovo.gamepay;

import android.app.Activity;
import android.content.Context;

import com.obvovo.analytics.BiReport;
import com.obvovo.callback.MiguPayMessageHandler;
import com.obvovo.callback.PayOptionListener;
import com.obvovo.callback.PayResultHandler;
import com.obvovo.config.SessionHolder;
import com.obvovo.payment.PayDialogController;
import com.obvovo.loading.PayDialog;
import com.obvovo.loading.ProgressDialog;
import com.obvovo.util.Logger2;
import com.obvovo.util.MessageDispatcher;

/**
 * 支付类
 */
public class ObvoVoPay {
    /**
     * Set from outside through setLoadingDialog; dismissDialog clears it only while it is showing,
     * so a dialog that is not showing keeps its reference.
     */
    public ProgressDialog loadingDialog;
    /**
     * There is one controller per instance, and each startPayFlow call replaces its result
     * listener, so only the latest flow's PayResultHandler receives results.
     */
    public PayDialogController payManager = new PayDialogController();
    public String TAG = "ObvoVoPay";

    public ObvoVoPay() {

    }

    /**
     * 以下静态方法供回调类访问本类成员
     */
    public static ProgressDialog getLoadingDialog(ObvoVoPay pay) {
        return pay.loadingDialog;
    }

    /**
     * Returns the stored dialog so a caller can assign it and use it in one expression.
     */
    public static ProgressDialog setLoadingDialog(ObvoVoPay pay, ProgressDialog dialog) {
        pay.loadingDialog = dialog;
        return dialog;
    }

    public static void accessStartPayFlow(ObvoVoPay pay, Activity activity, String customKey, String contentCode, String orderId, String itemName, int price, String payType, String uniteEnlintiedOpenId, ObvoVoPayResultCallback callback) {
        pay.startPayFlow(activity, customKey, contentCode, orderId, itemName, price, payType, uniteEnlintiedOpenId, callback);
    }

    public static boolean accessIsContextDestroyed(ObvoVoPay pay, Context context) {
        return pay.isContextDestroyed(context);
    }

    public static PayDialogController getPayManager(ObvoVoPay pay) {
        return pay.payManager;
    }

    public static void accessDismissDialog(ObvoVoPay pay) {
        pay.dismissDialog();
    }

    /**
     * 关闭Loading对话框
     */
    public final void dismissDialog() {
        // Nulling the field after dismissal makes repeated calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    public final void startPayFlow(final Activity activity, final String customKey, final String contentCode, final String orderId, final String itemName, final int price, final String payType, final String uniteEnlintiedOpenId, final ObvoVoPayResultCallback callback) {
        payManager.preparePay(activity, contentCode, orderId, itemName, price, payType, uniteEnlintiedOpenId);
        MiguPayMessageHandler miguPayMessageHandler = new MiguPayMessageHandler(this, activity, itemName, payType, price, contentCode, uniteEnlintiedOpenId, callback);
        MessageDispatcher.getInstance().addListener(miguPayMessageHandler);
        // The result handler also receives the message handler, so both result paths carry the
        // same pay type, price, content code and callback.
        PayResultHandler payResultHandler = new PayResultHandler(ObvoVoPay.this, payType, price, contentCode, uniteEnlintiedOpenId, miguPayMessageHandler, callback);
        payManager.setResultListener(payResultHandler);
    }


    /**
     * 支付
     *
     * @param activity     当前的Activity
     * @param customKey    自定义的key
     * @param contentCode  内容代码
     * @param gameAccount  游戏账号
     * @param orderId      订单号
     * @param itemName     道具名称
     * @param itemPrice    道具价格
     * @param callback     回调
     */
    public void requestPay(final Activity activity, final String customKey,
                           final String contentCode, final String gameAccount,
                           final String orderId, final String itemName, int itemPrice,
                           ObvoVoPayResultCallback callback) {
        Logger2.logDebug(TAG, "contentCode=" + contentCode + ";gameAccount=" + gameAccount + ";orderId=" + orderId + ";itemName=" + itemName + ";itemPrice=" + itemPrice);
        // Stored before the destroyed check, so even a call on a dead activity updates the
        // session's account.
        SessionHolder.getInstance().gameAccount = gameAccount;
        new BiReport.BiParams("sdkcloudpay_0", "道具支付弹窗").setReserve8("进入 道具支付弹窗").setReserve5(itemName).setReserve16("" + itemPrice).setReserve11(contentCode).send();

        // A null or destroyed activity makes requestPay return quietly, with no dialog shown and
        // no callback invoked.
        if (isContextDestroyed(activity)) {
            return;
        }

        PayDialog payDialog = new PayDialog(activity);
        payDialog.setCallback(new PayOptionListener(this, itemName, itemPrice, contentCode, activity, customKey, gameAccount, orderId, callback));
        payDialog.show();
        payDialog.setOrderInfo(customKey, itemPrice, itemName);
    }

    public final boolean isContextDestroyed(Context context) {
        // Non-Activity contexts are never treated as destroyed. Because && binds tighter than ||,
        // this reads as null OR (Activity AND destroyed).
        return context == null || (context instanceof Activity)
                && ((Activity) context).isDestroyed();

    }


}
