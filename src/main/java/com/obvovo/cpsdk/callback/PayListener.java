/*
 * 游戏的支付结果回调（MiguSdk.setPayListen 注册），云端与本地支付都以订单号回报成功、失败或取消。
 */
package com.obvovo.cpsdk.callback;

public interface PayListener {

    void success(String orderId);

    /**
     * orderId comes first so a failure can be matched to its order; MiguTaskManager sends
     * ErrorRecord.CODE_HTTPERR here when the pay-limit request fails.
     */
    void fail(String orderId, String code, String msg);

    void cancel(String orderId);
}
