/*
 * Gson 的静态入口：toObject 把 JSON 文本解析为指定类型，文本为空或格式错误时返回 null。
 */
package com.obvovo.cpsdk.utils;

import com.google.gson.Gson;

public class GsonUtils {
    /**
     * One Gson shared by all calls; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static <T> T toObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            Logger.e("GsonUtils", "parse fail:" + e.getMessage());
            return null;
        }
    }
}
