/*
 * 网络状态监听：init 注册一个网络变化广播接收器并记下当前是否联网，release 注销它。
 */
package com.obvovo.cpsdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static final NetworkUtil INSTANCE = new NetworkUtil();

    /**
     * Holds the application context rather than the activity, so the registration does not keep
     * the activity alive.
     */
    private Context mContext;
    private BroadcastReceiver mReceiver;
    /** 最近一次得知的联网状态 */
    public boolean isConnected = true;

    public static NetworkUtil getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        // Unregisters any earlier receiver first, so calling init again for a new activity does
        // not leave two receivers.
        release();
        mContext = activity.getApplicationContext();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast reads the active network again instead of using the intent
                // extras.
                update(context);
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sets isConnected right away instead of waiting for the first broadcast.
        update(mContext);
    }

    private void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager or no active network counts as disconnected.
        isConnected = info != null && info.isConnected();
        Logger.d("NetworkUtil", "network connected:" + isConnected);
    }

    public void release() {
        if (mContext != null && mReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered; that exception is
                // ignored.
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                // 已注销
            }
        }
        // Cleared even if unregistering failed, so a second release does nothing.
        mReceiver = null;
        mContext = null;
    }
}
