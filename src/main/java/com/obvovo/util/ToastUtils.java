/*
 * Posts a ToastRunnable to the main looper, so any thread may call showToast; the toast appears
 * later.
 */
package com.obvovo.util;

import android.os.Handler;
import android.os.Looper;

/**
 * toast消息工具类
 */
public final class ToastUtils {

    /**
     * 显示toast
     */
    public static void showToast(CharSequence message) {
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(message));
    }
}
