/*
 * JSON 校验：validate 判断文本是否为一个合法的 JSON 对象或数组。
 */
package com.obvovo.cpsdk.utils;

import com.google.gson.JsonParser;

public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Null gives false. Scalars such as "42" parse but are neither object nor array, so they give
     * false too. Malformed text throws and gives false.
     */
    public boolean validate(String json) {
        if (json == null) {
            return false;
        }
        try {
            return JsonParser.parseString(json).isJsonObject() || JsonParser.parseString(json).isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }
}
