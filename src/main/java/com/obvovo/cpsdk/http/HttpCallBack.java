/*
 * cpsdk 请求的回调，接收 HttpClient 的三种结果：success(T) 为成功（T 由子类的泛型参数决定，
 * 回复按它解析），fail(code, msg) 为服务端返回失败码或回复无法解析/解密，connectFail(msg) 为
 * 连接失败。默认实现只写日志，子类按需覆写（可调用 super）。在主线程回调。
 */
package com.obvovo.cpsdk.http;

import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.http.MainThreadCallback;

/**
 * Each MainThreadCallback hook forwards to one overridable method: handleSuccess to success,
 * handleFailure to fail, handleError to connectFail; subclasses override those three rather than
 * the handle methods.
 */
public abstract class HttpCallBack<T> extends MainThreadCallback<T> {
    private static final String TAG = "HttpCallBack";

    /**
     * The defaults only log, so a subclass that skips an override ignores that outcome.
     */
    public void success(T t) {
        Logger.d(TAG, "success:" + t);
    }

    public void fail(String code, String msg) {
        Logger.e(TAG, "fail:" + code + "," + msg);
    }

    public void connectFail(String msg) {
        Logger.e(TAG, "connectFail:" + msg);
    }

    @Override
    public void handleSuccess(T result) {
        success(result);
    }

    @Override
    public void handleFailure(String code, String message) {
        fail(code, message);
    }

    @Override
    public void handleError(String message) {
        connectFail(message);
    }
}
