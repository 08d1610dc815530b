/*
 * Talks to the game-hall portal for one local payment (HttpClient: AES body, signature headers,
 * BaseRspBean answers) and opens the pay page.
 *
 * Portal paths (relative to AppConfig.baseUrl; the stand-in server's BillingEndpoints answers them):
 *   PREPARE_PATH  params {contentCode, gameAccount, orderId, price (fen), itemName, payType ("WX"/"AP")}
 *                 resultData {"orderId":"...","payUrl":"<pay page address>"}
 *   QUERY_PATH    params {orderId}
 *                 resultData {"orderId":"...","payStatus":"PAID"|"UNPAID"}
 *
 * Who sends which result of a flow started by ObvoVoPay.startPayFlow:
 *   PayResultHandler.fail     <- preparePay: the portal refuses the order (its returnCode and message),
 *                                or answers without a pay page address
 *                             <- queryOrder: the order is not paid, or the query fails
 *   PayResultHandler.success  <- queryOrder: the portal answers payStatus PAID
 *   MiguPayMessageHandler (through MessageDispatcher)
 *     what 0 (check order)    <- WebActivity.onDestroy: the pay page closes (close or back button, back
 *                                key, or the return from the wallet app it launched)
 *     what 1 (pay success)    <- the portal's pay result page calls MiguPay.payResult("success")
 *     what 2 (pay failed)     <- the portal's pay result page calls MiguPay.payResult with anything else
 *     what 3 (pay failed)     <- preparePay: the portal cannot be reached
 */
package com.obvovo.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;
import cn.emagsoftware.gamehall.ui.activity.WebActivity;

import com.obvovo.http.HttpClient;
import com.obvovo.http.HttpRequest2;
import com.obvovo.http.MainThreadCallback;
import com.obvovo.util.Logger2;
import com.obvovo.util.MessageDispatcher;

import java.util.HashMap;
import java.util.Map;

public class PayDialogController {

    public interface PayCallback {

        void success();

        void fail(String code, String message);
    }

    public static final String PREPARE_PATH = "pay/order/prepare";
    public static final String QUERY_PATH = "pay/order/query";
    public static final String PAID = "PAID";

    public static class OrderData {
        public String orderId;
        public String payUrl;
        public String payStatus;
    }

    public static class OrderRsp extends BaseRspBean {
        public OrderData resultData;
    }

    public String TAG = "PayDialogController";

    public PayCallback resultListener;

    public void setResultListener(PayCallback listener) {
        this.resultListener = listener;
    }

    /**
     * 向门户下单，成功后打开支付页 WebActivity
     */
    public void preparePay(final Activity activity, String contentCode, String gameAccount,
                           final String orderId, int price, String itemName, final String payType) {
        Map<String, Object> params = new HashMap<>();
        params.put("contentCode", contentCode);
        params.put("gameAccount", gameAccount);
        params.put("orderId", orderId);
        params.put("price", price);
        params.put("itemName", itemName);
        params.put("payType", payType);
        new HttpRequest2.Builder().setUrl(PREPARE_PATH).setParams(params).setCallback(new MainThreadCallback<OrderRsp>() {
            @Override
            public void handleSuccess(OrderRsp result) {
                if (result.resultData == null || TextUtils.isEmpty(result.resultData.payUrl)) {
                    notifyFail("", HttpClient.getInstance().failMessage);
                    return;
                }
                Logger2.logDebug(TAG, "payUrl=" + result.resultData.payUrl);
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_URL, result.resultData.payUrl);
                intent.putExtra(WebActivity.EXTRA_PAY_TYPE, payType);
                intent.putExtra(WebActivity.EXTRA_ORDER_ID, orderId);
                activity.startActivity(intent);
            }

            @Override
            public void handleFailure(String code, String message) {
                notifyFail(code, message);
            }

            @Override
            public void handleError(String message) {
                Logger2.logError(TAG, "prepare error:" + message);
                MessageDispatcher.getInstance().sendEmptyMessage(3);
            }
        }).build().send();
    }

    /**
     * 向门户查询订单是否已支付
     */
    public void queryOrder(String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        new HttpRequest2.Builder().setUrl(QUERY_PATH).setParams(params).setCallback(new MainThreadCallback<OrderRsp>() {
            @Override
            public void handleSuccess(OrderRsp result) {
                if (result.resultData != null && PAID.equals(result.resultData.payStatus)) {
                    if (resultListener != null) {
                        resultListener.success();
                    }
                } else {
                    notifyFail("", "订单未支付");
                }
            }

            @Override
            public void handleFailure(String code, String message) {
                notifyFail(code, message);
            }

            @Override
            public void handleError(String message) {
                notifyFail("", HttpClient.getInstance().failMessage);
            }
        }).build().send();
    }

    public final void notifyFail(String code, String message) {
        if (resultListener != null) {
            resultListener.fail(code, message);
        }
    }
}
