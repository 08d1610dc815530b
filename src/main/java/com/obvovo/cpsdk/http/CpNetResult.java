/*
 * 一次 cpsdk 请求的结果：成功时 data 为返回的 resultData（或任务转成的对象），失败时为原始回复
 * 或错误信息。
 */
package com.obvovo.cpsdk.http;

/**
 * Immutable pair of outcome and payload; data may be a JSONObject or JSONArray, an object built by
 * CpNetTask, or a String holding a reply or error text.
 */
public class CpNetResult {
    private final boolean success;
    private final Object data;

    public CpNetResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Used in log lines, e.g. CpNetResult{success=false, data=...}.
        return "CpNetResult{success=" + success + ", data=" + data + "}";
    }
}
