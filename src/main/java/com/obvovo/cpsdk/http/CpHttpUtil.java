/*
 * CommNetTask 用的 JSON POST 工具（OkHttp）。postJson 带上 setHeaders 给的头异步发送，结果在
 * 主线程交给 registerCallback 注册的 OnNetResponse：收到 2xx 回复时 (true, 回复文本)，否则
 * (false, 错误信息)。setSecret(true) 时请求体按 AESSecretUtil 加密、回复按它解密。超时为构造时
 * 给的秒数，0 或负数时用 10 秒。
 */
package com.obvovo.cpsdk.http;

import android.os.Handler;
import android.os.Looper;

import cn.emagsoftware.gamehall.util.AESSecretUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CpHttpUtil {
    /**
     * Shared base client; each instance derives its own through newBuilder, which in OkHttp shares
     * the base client's connection pool and dispatcher while setting its own timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final OkHttpClient mClient;
    /**
     * setHeaders swaps in the caller's map itself; postJson iterates whatever map is current when
     * it is called.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    private boolean mSecret;
    /**
     * Read only when a result is delivered on the main thread, so a callback registered after
     * postJson but before the reply still receives it; with none the result is dropped.
     */
    private OnNetResponse mCallback;

    public interface OnNetResponse {
        void onResponse(boolean success, String content);
    }

    public CpHttpUtil(int timeoutSeconds) {
        // Example: 0 or -5 gives 10 seconds and 30 gives 30; the value applies separately to
        // connect, read and write.
        int t = timeoutSeconds > 0 ? timeoutSeconds : 10;
        mClient = CLIENT.newBuilder().connectTimeout(t, TimeUnit.SECONDS)
                .readTimeout(t, TimeUnit.SECONDS).writeTimeout(t, TimeUnit.SECONDS).build();
    }

    public void registerCallback(OnNetResponse callback) {
        mCallback = callback;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setSecret(boolean secret) {
        mSecret = secret;
    }

    public void postJson(String url, String body) {
        // Only the body is encrypted; the URL and headers go out as given.
        String content = mSecret ? AESSecretUtil.encryption(body) : body;
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content));
        for (Map.Entry<String, String> h : mHeaders.entrySet()) {
            // Null header values are sent as an empty string.
            builder.addHeader(h.getKey(), h.getValue() == null ? "" : h.getValue());
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An IOException message can be null; String.valueOf turns that into the text
                // "null", so the failure content passed on here is never null.
                deliver(false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so its text is kept for both the error and the
                // success path.
                String text = response.body() == null ? "" : response.body().string();
                // A non-2xx reply is reported without decryption, e.g. status 500 with body "x"
                // gives content "http 500:x".
                if (!response.isSuccessful()) {
                    deliver(false, "http " + response.code() + ":" + text);
                    return;
                }
                if (mSecret) {
                    text = AESSecretUtil.decryption(text);
                }
                // If decryption returns null the result counts as a failure with null content.
                deliver(text != null, text);
            }
        });
    }

    private void deliver(final boolean success, final String content) {
        // Posting to the main looper makes every callback run on the UI thread, whichever OkHttp
        // thread produced the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onResponse(success, content);
                }
            }
        });
    }
}
