/*
 * 一笔支付的订单信息：canPay 保存它（MiguUtils.setPayevent），防沉迷额度检查通过后带着它回到
 * ObvoVo.canPay，支付成功后交给 MiguTaskManager.submitPaySubscriber 上报。orderAmount 单位为分。
 */
package com.obvovo.cpsdk.event;

/**
 * Mutable holder whose public fields are set in the constructor and read by MiguTaskManager for
 * the pay-limit and pay-report bodies.
 */
public class PayEvent {

    public String gameName;
    public String contentCode;
    public String gameAccount;
    public String orderId;
    /**
     * Amount in fen as an int, e.g. 6 yuan is 600; the int range caps one order near 21.47 million
     * yuan.
     */
    public int orderAmount;
    public String propName;

    public PayEvent(String gameName, String contentCode, String gameAccount, String orderId,
                    int orderAmount, String propName) {
        this.gameName = gameName;
        this.contentCode = contentCode;
        this.gameAccount = gameAccount;
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.propName = propName;
    }
}
