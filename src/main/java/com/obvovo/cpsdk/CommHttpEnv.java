/*
 * cpsdk API 的环境：DOMAIN_URL 是设置项（接口地址为 DOMAIN_URL + "/game/cpsdk/api" + 路径），
 * appId 与 appSecret 由 MiguSdk.init 传入的 accessKey、accessSecret 设置。CommNetTask 用它们
 * 发送 appId 头并计算签名 MD5(appSecret + "/game/cpsdk/api" + 路径 + 请求体 + timestamp)。
 */
package com.obvovo.cpsdk;

public class CommHttpEnv {
    /** 设置项：cpsdk API 的根地址（不以 / 结尾） */
    public static String DOMAIN_URL = "https://betagame.portal.example";

    private static String appId = "";
    private static String appSecret = "";

    public static void init(String accessKey, String accessSecret) {
        appId = accessKey == null ? "" : accessKey;
        appSecret = accessSecret == null ? "" : accessSecret;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }
}
