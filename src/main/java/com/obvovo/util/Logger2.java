/*
 * Thin wrappers over android.util.Log that log only while AppConfig.debugMode is true; in release
 * mode both methods do nothing.
 */
package com.obvovo.util;

import android.util.Log;

import com.obvovo.config.AppConfig;

public class Logger2 {
    public static void logDebug(String tag, String msg) {
        if (AppConfig.debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (AppConfig.debugMode) {
            Log.e(tag, msg);
        }
    }
}
