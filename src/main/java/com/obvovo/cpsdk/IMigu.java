/*
 * Declares the operations a game calls on the SDK: Activity lifecycle hooks, login and logout,
 * payment and ad entry points, a certification query answered through a callback, anti-addiction
 * controls, version and nickname access, outgoing messages, and game data that is set by key or
 * fetched through a callback.
 */
package com.obvovo.cpsdk;

import android.app.Activity;

import com.obvovo.cpsdk.callback.QueryCertCallback;
import com.obvovo.cpsdk.tvmatch.GameDataManager;

public interface IMigu {

    void checkAntiaddiction();

    void onDestroy(Activity activity);

    void onCreate(Activity activity);

    void gameUpdateCheck();

    void login(Activity activity, String callBackString);

    void loginOut(Activity activity);

    void startCloudAd(Activity activity, String subProductId, String sdkInfo, int type);

    void getloginInfo(String subProductId);

    void pay(Activity activity, String callBackUrl, String subProductId, String payJson, String sdkInfo, int payCount, String sdkInfo2);

    void cloudpaytoCp(String subProductId, String orderId, String productName, String channel);

    void queryUserCertification(QueryCertCallback callBack);

    void disable_Anti_Addiction();

    String getSdkVer();

    void setNickName(String name);

    void sendOtherMessage(String info);

    /**
     * This overload sends raw bytes, while the other sendOtherMessage sends a string.
     */
    void sendOtherMessage(byte[] data);

    void gameLoginIn(String info);

    void gameLoginOut();

    boolean setGameData(String key, boolean data);

    void getGameDataFromMiGu(String key, GameDataManager.MiGuDataCallback listener);
}
