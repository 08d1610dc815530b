/*
 * Reads and writes string-keyed values in the app's SharedPreferences through AppContext. Every
 * method resolves the file by name through getPrefs, where a null or empty name falls back to
 * defaultPrefsName. As a result, the no-name overloads and putPrefTo(null, ...) all use the same
 * file.
 */
package com.obvovo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsUtils {
    /**
     * 默认的sharedpreferences名称
     */
    public static String defaultPrefsName = "miguplay";

    /**
     * 获得preference中的值（应用默认的preferences）
     *
     * @param key key
     * @return preference对应key的value
     */
    public static String getPref(String key) {
        return getPrefFrom(null, key);
    }

    /**
     * 获得preference中的值（自定义preferences）
     *
     * @param prefsName preferences的名称
     * @param key       preferences对应的key
     * @return preference对应的key的vaule
     */
    public static String getPrefFrom(String prefsName, String key) {
        SharedPreferences prefs = getPrefs(prefsName);
        // A missing key yields an empty string rather than null; only keys stored as strings can
        // be read here, since SharedPreferences throws ClassCastException for other stored types.
        return prefs.getString(key, "");
    }

    /**
     * 向preference中设值（应用默认的preferences）
     *
     * @param key key
     * @param value 与key对应的value
     */
    public static void putPref(String key, Object value) {
        putPrefTo(null, key, value);
    }

    /**
     * 向自定义preference中设值
     *
     * @param prefsName preferences的名称
     * @param key       preferences对应的key
     * @param value     与key对应的value
     */
    public static void putPrefTo(String prefsName, String key, Object value) {
        SharedPreferences prefs = getPrefs(prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        // Only Integer, String, Float, Long and Boolean values are written; any other type, or
        // null, writes nothing, yet commit still runs.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);

        }
        // commit blocks the calling thread until the change is written to disk.
        editor.commit();
    }

    public static SharedPreferences getPrefs(String prefsName) {
        if (TextUtils.isEmpty(prefsName)) {
            prefsName = defaultPrefsName;
        }
        return AppContext.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
