/*
 * Declares the operations a game calls on the SDK: Activity lifecycle hooks, login and logout,
 * payment and ad entry points, a certification query answered through a callback, anti-addiction
 * controls, version and nickname access, outgoing messages, and game data that is uploaded or
 * fetched by method name through a callback.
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

    void login(Activity activity, String contentCode);

    void loginOut(Activity activity);

    void startCloudAd(Activity activity, String contentCode, String adType, int adIndex);

    void getloginInfo(String contentCode);

    void pay(Activity activity, String callBackUrl, String subProductId, String payJson, String sdkInfo, int payCount, String sdkInfo2);

    void cloudpaytoCp(String contentCode, String payType, String orderId, String payUrl);

    void queryUserCertification(QueryCertCallback callBack);

    void disable_Anti_Addiction();

    String getSdkVer();

    void setNickName(String name);

    void sendOtherMessage(String info);

    /**
     * This overload sends raw bytes, while the other sendOtherMessage sends a string.
     */
    void sendOtherMessage(byte[] data);

    void gameLoginIn(String userId);

    void gameLoginOut();

    boolean setGameData(String gameData, boolean needFormat);

    void getGameDataFromMiGu(String methodName, GameDataManager.MiGuDataCallback callback);
}
