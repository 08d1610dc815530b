/*
 * cpsdk 的本地存储，使用名为 "cpsdk_migu" 的 SharedPreferences。字符串按原样保存；对象
 * （须实现 Serializable）经 Java 序列化后以 Base64 文本保存，读取失败时返回 null。
 */
package com.obvovo.cpsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreUtil {
    /**
     * All keys the SDK stores share this one preferences file.
     */
    public static final String PREFS_NAME = "cpsdk_migu";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right afterwards already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // An absent key reads as an empty string, never null.
        return prefs(context).getString(key, "");
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * An object that is not Serializable makes writeObject throw; the error is logged and nothing
     * is stored, so any older value stays.
     */
    public static void putObject(Context context, String key, Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.close();
            // NO_WRAP keeps the text on one line; getObject decodes it with the same flag.
            putString(context, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Logger.e("SharedPreUtil", "putObject fail:" + e);
        }
    }

    public static Object getObject(Context context, String key) {
        String text = getString(context, key);
        // An absent key gives "", so this returns null without decoding anything.
        if (text == null || text.length() == 0) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // Bad Base64, a changed class or corrupt bytes all end in the catch and give null. The
            // result is an Object that the caller has to cast.
            return in.readObject();
        } catch (Exception e) {
            Logger.e("SharedPreUtil", "getObject fail:" + e);
            return null;
        }
    }
}
