/*
 * Process-wide state of the cpsdk, filled by MiguSdk.init and the login/pay flows: the game's
 * contentCode and accessKey, the device id, the logged-in user (for anti-addiction and reports),
 * the cached login ids, the anti-addiction switch, the login source, the pending pay event and
 * the update download flag. Getters of strings never return null.
 */
package com.obvovo.cpsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.beldatia.migu.BuildConfig;
import com.obvovo.cpsdk.bean.CachedLoginInfo;
import com.obvovo.cpsdk.event.PayEvent;

public class MiguUtils {

    /**
     * 游戏在开放平台的contentCode(即gameID)
     */
    public static String contentCode = "";
    public static String accessKey = "";
    /**
     * 更新包是否正在下载
     */
    public static boolean mIsDownloading = false;

    private static Context appContext;
    private static String deviceId = "";
    private static String loginUser = "";
    private static String source = "";
    private static boolean antiAddictionOn = true;
    private static CachedLoginInfo cachedUser;
    private static PayEvent payEvent;

    public static void init(Context context, String gameID, String key) {
        appContext = context.getApplicationContext();
        contentCode = gameID == null ? "" : gameID;
        accessKey = key == null ? "" : key;
    }

    public static String getDeviceid() {
        return deviceId;
    }

    public static void setDeviceId(String id) {
        deviceId = id == null ? "" : id;
    }

    /**
     * 当前登录用户id，未登录时为空串
     */
    public static String getUserid() {
        return loginUser;
    }

    public static void setLoginUser(String userId) {
        loginUser = userId == null ? "" : userId;
    }

    public static CachedLoginInfo getCachedUser() {
        return cachedUser;
    }

    public static void setCachedUser(CachedLoginInfo info) {
        cachedUser = info;
    }

    public static boolean isOn_Anti_Addiction() {
        return antiAddictionOn;
    }

    public static void setOnOff_Anti_Addiction(boolean onOff) {
        antiAddictionOn = onOff;
    }

    /**
     * 登录来源，"99"时关闭内置防沉迷
     */
    public static void setSource(String s) {
        source = s == null ? "" : s;
    }

    /**
     * 最近一次支付请求；按orderId取回，orderId不符时为null
     */
    public static PayEvent getPayevent(String orderId) {
        PayEvent event = payEvent;
        if (event != null && TextUtils.equals(event.orderId, orderId)) {
            return event;
        }
        return null;
    }

    public static void setPayevent(PayEvent event) {
        payEvent = event;
    }

    public static String getSdkver() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 游戏包名，init之前为空串
     */
    public static String getMyPackageName() {
        return appContext == null ? "" : appContext.getPackageName();
    }
}
