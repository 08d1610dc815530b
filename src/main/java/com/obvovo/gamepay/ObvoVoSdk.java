/*
 * Static entry point. init must run first: it stores the application context, picks a user id and
 * reads the channel name; login then opens LoginActivity from that stored context. The login
 * callback is a static field shared with the login screen's listeners and token callback, which
 * check it for null before reporting, and release clears it. getToken overwrites the session's mdn
 * and user id, then requests a token through an adapter that wraps the caller's callback.
 */
package com.obvovo.gamepay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.gamehall.channelpack.utils.ChannelUtils;
import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.callback.TokenCallbackAdapter;
import com.obvovo.config.SessionHolder;
import com.obvovo.config2.AppConfig;
import com.obvovo.token.TokenRequest;
import com.obvovo.util.AppContext;
import com.obvovo.util.ChannelReader;
import com.obvovo.util.DeviceUtils;
import com.obvovo.util.PrefsUtils;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * SDK入口
 */
public class ObvoVoSdk {


    /**
     * 登陆回调
     */
    public static ObvoVoLoginResultCallback loginCallback;


    /**
     * 优先使用设备标识作为用户id，否则使用本地保存的UUID，没有则生成并保存
     */
    public static void initUserId() {
        // Example: if the Android ID is empty and nothing is saved, the user id becomes the
        // current millisecond count followed by a random 36-character UUID, and later starts reuse
        // that saved value.
        if (TextUtils.isEmpty(DeviceUtils.getAndroidId())) {
            String uuid = PrefsUtils.getPref("UUID");
            if (TextUtils.isEmpty(uuid)) {
                uuid = System.currentTimeMillis() + UUID.randomUUID().toString();
                SessionHolder.getInstance().userId = uuid;
                PrefsUtils.putPref("UUID", SessionHolder.getInstance().userId);
            } else {
                SessionHolder.getInstance().userId = uuid;
            }
        } else {
            String androidId = DeviceUtils.getAndroidId();
            SessionHolder.getInstance().userId = androidId;
        }

    }

    public static void loadChannel(Context context) {
//        传入当前apk的路径，读取apk的渠道信息
        AppConfig.channelName = ChannelUtils.readChannel(new File(context.getApplicationInfo().sourceDir));
        Log.e("wwtest", "###pay ChannelUtils.readChannel:###" + AppConfig.channelName);

        InputStream channelInfo = null;
        // Any failure while opening or parsing the asset is ignored, leaving channelName as the
        // APK read set it.
        try {
            if (TextUtils.isEmpty(AppConfig.channelName)) {
                //读取失败时从assets中的渠道文件读取
                channelInfo = context.getResources().getAssets().open("CHANNEL/channel.xml");
                if (channelInfo != null) {
                    String channelId = ChannelReader.readChannelId(channelInfo);
                    AppConfig.channelName = channelId;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 获取Token
     *
     * @param mdn
     * @param userId
     * @param tokenCallback
     */
    public static void getToken(String mdn, String userId, final com.obvovo.gamepay.TokenCallBack tokenCallback) {
        SessionHolder.getInstance().mdn = mdn;
        // This replaces the id chosen by initUserId for later session readers, such as the login
        // token callback.
        SessionHolder.getInstance().userId = userId;
        new TokenRequest().requestToken(new TokenCallbackAdapter(tokenCallback));
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // Order matters: login starts its activity from AppContext.getAppContext(), so it depends
        // on this call having run.
        AppContext.init(context);
        initUserId();
        loadChannel(context);
    }

    /**
     * 跳转到登录界面
     */
    public static void login(ObvoVoLoginResultCallback callback) {
        // Stored before the launch so the login screen's listeners can find it; if the launch
        // fails, e.g. before init, the callback stays set and its fail is called at once.
        loginCallback = callback;
        try {
            Intent intent = new Intent(AppContext.getAppContext(), LoginActivity.class);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.fail("登录失败");
            }
        }
    }

    public static void release() {
        // After this, the login-screen listeners skip reporting, because they check the field for
        // null.
        loginCallback = null;
    }
}
