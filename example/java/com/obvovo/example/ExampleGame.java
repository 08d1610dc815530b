/*
 * 示例游戏：只做宿主游戏的那一份工作。把各个地址设置指向替身服务器（系统属性 example.server，
 * 如 http://127.0.0.1:8765），MiguSdk.init，ObvoVo.onCreate，注册把回调结果打印出来的监听，
 * 然后在本地发起登录和支付；消息通道在云端运行时（设置了云端对端）改为发起一次云端登录。
 * onDestroy 时交还给 ObvoVo.onDestroy。ExampleRun 在 Robolectric 下启动它并扮演玩家。
 */
package com.obvovo.example;

import android.app.Activity;
import android.os.Bundle;

import com.obvovo.config.AppConfig;
import com.obvovo.cpsdk.CommHttpEnv;
import com.obvovo.cpsdk.FileUploadPresenter;
import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.ObvoVo;
import com.obvovo.cpsdk.bean.LoginReplyBean;
import com.obvovo.cpsdk.callback.LoginListener;
import com.obvovo.cpsdk.callback.PayListener;
import com.obvovo.cpsdk.tvmatch.http.HttpUtils;
import com.obvovo.cpsdk.utils.BIUtil;
import com.obvovo.cpsdk.utils.MiguUrl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity that plays the host game: onCreate points the SDK at the chosen server, initialises it,
 * registers the two listeners and then logs in, and a local login success goes on to start a pay.
 */
public class ExampleGame extends Activity {
    public static final String ACCESS_KEY = "example-key";
    public static final String ACCESS_SECRET = "example-secret";
    public static final String CONTENT_CODE = "example-game";

    /** 把 SDK 访问的每个地址都指向替身服务器。 */
    public static void pointAt(String server) {
        // The server must not end with "/", since every path is appended as is; a server S gives a
        // base address of "S/", and the other settings get S plus a full path.
        AppConfig.baseUrl = server + "/";
        AppConfig.loginUrl = server + "/play/html/payForGame/login";
        AppConfig.payResultUrl = server + "/play/html/serviceHall/payResult";
        MiguUrl.HOST = server;
        CommHttpEnv.DOMAIN_URL = server;
        BIUtil.REPORT_USER_BEHAVIOR_URL = server + "/report/localReport/reportUserBehavior";
        FileUploadPresenter.releaseUploadUrl = server + "/media/v1.0.2.5/patchUpload";
        HttpUtils.releaseUrl = server + "/gateway/post/json";
    }

    /** 打印过的每一行，ExampleRun 据此等待回调。 */
    public static final List<String> printed = new CopyOnWriteArrayList<>();

    /**
     * Each line is recorded in the shared list before it is written to standard output, so a
     * reader polling the list sees it as soon as it is printed; the copy-on-write list lets that
     * reader iterate while callbacks add lines.
     */
    static void print(String line) {
        printed.add(line);
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The addresses are set before MiguSdk.init so that init and every later SDK call read the
        // chosen server rather than the built-in defaults.
        pointAt(System.getProperty("example.server", "http://127.0.0.1:8765"));
        MiguSdk.init(this, ACCESS_KEY, ACCESS_SECRET, CONTENT_CODE);
        // ObvoVo is created after MiguSdk.init has been given the key, secret and content code.
        ObvoVo.getInstance().onCreate(this);
        // Both listeners are registered before the login call at the end of onCreate, so a result
        // that arrives quickly still has a listener to report to.
        MiguSdk.setmLogincallback(new LoginListener() {
            @Override
            public void success(LoginReplyBean reply) {
                print("login success: userId=" + reply.userId + " deviceId=" + reply.deviceId);
                // Only a local run goes on to pay after login; a cloud run stops at the login
                // result.
                if (MiguSdk.isRunningLocal()) {
                    ObvoVo.getInstance().pay(ExampleGame.this, "示例游戏", CONTENT_CODE, reply.userId,
                            "example-order-1", 600, "金币礼包");
                }
            }

            @Override
            public void fail(String code, String msg) {
                print("login fail: " + code + " " + msg);
            }
        });
        MiguSdk.setPayListen(new PayListener() {
            @Override
            public void success(String orderId) {
                print("pay success: " + orderId);
            }

            @Override
            public void fail(String orderId, String code, String msg) {
                print("pay fail: " + orderId + " " + code + " " + msg);
            }

            @Override
            public void cancel(String orderId) {
                print("pay cancel: " + orderId);
            }
        });
        // The mode printed here comes from the same isRunningLocal check that decides whether a
        // pay follows the login.
        print("sdk " + ObvoVo.getInstance().getSdkVer() + ", running " + (MiguSdk.isRunningLocal() ? "local" : "cloud"));
        ObvoVo.getInstance().login(this, CONTENT_CODE);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told of the destroy before the Activity's own teardown runs.
        ObvoVo.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
