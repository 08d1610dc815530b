/*
 * cpsdk 的日志工具：包装 android.util.Log。e 总是输出；d 和 i 只在 setDebugMode(true) 之后输出
 * （MiguSdk.init 会打开调试模式）。
 */
package com.obvovo.cpsdk.utils;

import android.util.Log;

public class Logger {
    /**
     * Static and off by default, so d and i print nothing until setDebugMode(true).
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String tag, String msg) {
        if (debugMode) {
            // String.valueOf prints a null msg as the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
