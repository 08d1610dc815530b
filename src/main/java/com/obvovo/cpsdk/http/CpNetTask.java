/*
 * cpsdk 接口任务：在 CommNetTask 的签名 POST 之上，把成功回复的 resultData（JSON）按构造时给的
 * 类型转成对象，作为 CpNetResult.getData() 交给监听器；dataClass 为 null 或 resultData 不是 JSON
 * 时原样交出。setDebugEnv 只记录是否调试环境（cpsdk 接口没有另外的调试地址）。
 */
package com.obvovo.cpsdk.http;

import com.google.gson.Gson;
import com.obvovo.cpsdk.task.CommNetTask;
import com.obvovo.cpsdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpNetTask extends CommNetTask {
    /**
     * Null keeps resultData as the raw JSON object, which MiguTaskManager relies on to read fields
     * with optBoolean and optLong.
     */
    private final Class<?> mDataClass;
    protected boolean isDebugEnv = false;

    public CpNetTask(String url, Class<?> dataClass) {
        super(url);
        mDataClass = dataClass;
    }

    public void setDebugEnv(boolean debugEnv) {
        isDebugEnv = debugEnv;
    }

    @Override
    public void setOnRequestListener(final OnRequestListener listener) {
        // The caller's listener is wrapped so conversion runs before it; a null listener still
        // registers a wrapper that discards the result.
        super.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                if (listener != null) {
                    listener.onNetResult(convert(result));
                }
            }
        });
    }

    private CpNetResult convert(CpNetResult result) {
        Object data = result.getData();
        // Failures, a null class and non-JSON data such as a plain string pass through unchanged.
        if (!result.isSuccess() || mDataClass == null
                || !(data instanceof JSONObject || data instanceof JSONArray)) {
            return result;
        }
        try {
            // Gson parses the JSON text form, so a JSONArray given to a non-collection class
            // throws and is caught below.
            return new CpNetResult(true, new Gson().fromJson(data.toString(), mDataClass));
        } catch (Exception e) {
            Logger.e(TAG, "resultData parse fail:" + e.getMessage());
            // A parse error turns a server success into a failure whose data is the JSON text, so
            // listeners see success false.
            return new CpNetResult(false, data.toString());
        }
    }
}
