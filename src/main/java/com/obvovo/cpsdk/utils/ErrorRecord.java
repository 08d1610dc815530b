/*
 * 错误码与错误描述：每个 CODE_* 与同名的 MSG_* 成对使用，交给回调的 fail(code, msg) 和
 * LogInfo.Builder(code, msg) 日志上报。错误码为互不相同的字符串。
 */
package com.obvovo.cpsdk.utils;

/**
 * Codes have four digits. The first gives the area: 1 login, 2 pay, 3 ad, 4 other messages, 5
 * general, 6 HTTP. The last gives the stage in the same way across areas: 1 request not sent, 2
 * sending failed, 3 timeout, 4 failure reply, 5 reply missing a field (user id for login, order id
 * for pay).
 */
public class ErrorRecord {
    // 登录
    public static final String CODE_LOGIN_NOSND = "1001";
    public static final String MSG_LOGIN_NOSND = "登录请求未发出";
    public static final String CODE_LOGIN_SNDFAIL = "1002";
    public static final String MSG_LOGIN_SNDFAIL = "登录请求发送失败";
    public static final String CODE_LOGIN_TIMEOUT = "1003";
    public static final String MSG_LOGIN_TIMEOUT = "登录请求超时";
    public static final String CODE_LOGIN_REPLAYFAIL = "1004";
    public static final String MSG_LOGIN_REPLAYFAIL = "登录失败";
    public static final String CODE_LOGIN_REPLAYLACK = "1005";
    public static final String MSG_LOGIN_REPLAYLACK = "登录回复缺少用户ID";
    // 支付
    public static final String CODE_PAY_NOSND = "2001";
    public static final String MSG_PAY_NOSND = "支付请求未发出";
    public static final String CODE_PAY_SNDFAIL = "2002";
    public static final String MSG_PAY_SNDFAIL = "支付请求发送失败";
    public static final String CODE_PAY_REPLAYFAIL = "2004";
    public static final String MSG_PAY_REPLAYFAIL = "支付失败:";
    public static final String CODE_PAY_REPLAYLACK = "2005";
    public static final String MSG_PAY_REPLAYLACK = "支付回复缺少订单号";
    // 广告
    public static final String CODE_AD_NOSND = "3001";
    public static final String MSG_AD_NOSND = "广告请求未发出";
    public static final String CODE_AD_SNDFAIL = "3002";
    public static final String MSG_AD_SNDFAIL = "广告请求发送失败";
    public static final String CODE_AD_REPLAYFAIL = "3004";
    // 其他消息
    public static final String CODE_OMSG_SNDFAIL = "4002";
    public static final String MSG_OMSG_SNDFAIL = "消息发送失败";
    // 通用
    public static final String CODE_RUNONLY_CLOUD = "5001";
    public static final String MSG_RUNONLY_CLOUD = "仅支持在云端运行";
    public static final String CODE_NO_SUPPORT = "5002";
    public static final String MSG_NO_SUPPORT = "不支持该功能";
    public static final String CODE_HTTPERR = "6001";
    public static final String MSG_HTTPERR = "网络请求失败";
}
