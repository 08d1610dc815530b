/*
 * Sends JSON requests as POST bodies to one gateway endpoint and hands the parsed outcome to a
 * ResponseCallBack on the main thread. doPost queues work on a fixed pool of three threads. Each
 * task runs httpPost, which passes the body through AESSecretUtil.encryption and adds fixed and
 * optional headers. On HTTP 200 it reads the reply through AESSecretUtil.decryption and then
 * checks its success flag. Every outcome, including exceptions, goes out through postOnSuccess or
 * postOnFailure, so callers never see results on the worker thread.
 */
package com.obvovo.cpsdk.tvmatch.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvovo.cpsdk.utils.Logger;

import cn.emagsoftware.gamehall.util.AESSecretUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * The JVM initializes HttpHolder only on the first get() call, so the single instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class HttpHolder {
        private static HttpUtils httpUtils = new HttpUtils();
    }

    public static HttpUtils get() {
        return HttpHolder.httpUtils;
    }

    private static final String TAG = "@httpUtils";
    /**
     * At most three requests run at the same time; further doPost calls wait in the pool's queue.
     */
    private static final Integer THREAD_COUNT = 3;

    private static final String DEBUG_URL = "http://203.0.113.10:18088/gateway/post/json";


    // 正式地址，宿主可在首次请求前改为本机地址
    public static String releaseUrl = "https://gateway.example:443/gateway/post/json";


    /**
     * Read at the start of each httpPost, so switching the endpoint only affects requests that
     * begin afterwards.
     */
    private String urlPath = releaseUrl;
    /**
     * Bound to the main looper, so every callback runs on the UI thread after httpPost has already
     * moved on.
     */
    private volatile Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null means the three extra headers are omitted. Otherwise it must hold at least three
     * colon-separated parts: "p1:7:u42" gives pluginCode p1, versionCode 7 and userId u42. Fewer
     * parts throw inside httpPost and surface as failure code "90000".
     */
    private String headerData;

    private HttpUtils() {
        executorService = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    /**
     * 网络请求线程池
     */
    private ExecutorService executorService;

    private void httpPost(String request, ResponseCallBack callBack) {
        Logger.d(TAG, "httpPost url:" + urlPath);
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlPath).openConnection();
            //设置连接超时20秒
            urlConnection.setConnectTimeout(20000);
            //设置读取超时时间
            urlConnection.setReadTimeout(20000);
            // 设置允许输入
            urlConnection.setDoInput(true);
            // 设置允许输出
            urlConnection.setDoOutput(true);
            // 设置提交方式为POST
            urlConnection.setRequestMethod("POST");
            // 设置不使用缓存
            urlConnection.setUseCaches(false);
            String enRequestStr = dealRequestStr(request);

            Logger.d(TAG, "enRequestStr===》" + enRequestStr);


            // Content-Length is taken from these exact bytes, so the header and the written body
            // agree.
            byte[] bytes = enRequestStr.getBytes();
            // 设置消息体的类型为JSON
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // 设置消息体的长度为固定数目
            urlConnection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

            urlConnection.setRequestProperty("encrypt", "encrypt");
            // A fresh 32-character hex id per request, since the UUID's dashes are stripped.
            String logicRequestId = UUID.randomUUID().toString().trim().replaceAll("-", "");
            urlConnection.setRequestProperty("transId", logicRequestId);
            urlConnection.setRequestProperty("channelCode", "40055322030");
            if (headerData != null) {
                String[] splitArr = headerData.split(":");
                urlConnection.setRequestProperty("pluginCode", splitArr[0]);
                urlConnection.setRequestProperty("versionCode", splitArr[1]);
                urlConnection.setRequestProperty("userId", splitArr[2]);
            }
            // 获取输出流
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);
            outputStream.close();
            // Asking for the response code completes the exchange and blocks until the server
            // answers or the 20-second read timeout fires.
            int responseCode = urlConnection.getResponseCode();
            Logger.d(TAG, "request==" + request);
            Logger.d(TAG, "responseCode ==" + responseCode);

            // Any other status, e.g. 500, skips the body and is reported as onFailure("500",
            // "service error").
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                String resultJson = dealResponseResult(inputStream);
                Logger.e(TAG, "success resultJson=" + resultJson);
                // The reply must carry success, errorCode and either resultData or message; a
                // missing key throws JSONException, reported as code "90000". A null decrypted
                // string produces no callback at all.
                if (callBack != null && resultJson != null) {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // On success the server's errorCode, not the HTTP status, is passed as the
                        // code.
                        postOnSuccess(callBack, jsonObject.getString("errorCode"), jsonObject.getString("resultData"));
                    } else {
                        postOnFailure(callBack, jsonObject.getString("errorCode"), jsonObject.getString("message"));
                    }
                }
            } else {
                if (callBack != null) {
                    postOnFailure(callBack, String.valueOf(responseCode), "service error");
                    Log.e(TAG, "request fail responseCode=" + responseCode);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            if (callBack != null) {
                String resultData = e.getMessage();
                if (e instanceof SocketTimeoutException) {
                    resultData = "Time out";
                } else {
                    Logger.e(TAG, "Exception==" + e);
                }
                // Every exception, such as a connect timeout, a malformed reply or a short
                // headerData, ends here with the fixed code "90000" and the exception message, or
                // "Time out" for a connect or read timeout.
                postOnFailure(callBack, "90000", resultData);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private String dealRequestStr(String request) {
        return AESSecretUtil.encryption(request);
    }

    /**
     * Buffers the whole reply in memory in 1 KB reads; if a read fails midway, the IOException
     * reaches httpPost, which reports it as a failure instead of decrypting a partial reply.
     */
    private String dealResponseResult(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        return AESSecretUtil.decryption(new String(bos.toByteArray()));
    }


    private void postOnFailure(final ResponseCallBack callBack, final String responseCode, final String resultData) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(responseCode, resultData);
                }
            }
        });
    }

    private void postOnSuccess(final ResponseCallBack callBack, final String responseCode, final String resultData) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(responseCode, resultData);
                }
            }
        });
    }


    /**
     * 开始网络请求任务
     *
     * @param jsonStr  请求参数
     * @param callBack 结果回调
     */

    public void doPost(String jsonStr, ResponseCallBack callBack) {
        // Returns at once; the callback arrives later on the main thread, and with three workers
        // the replies to several calls may arrive in any order.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                httpPost(jsonStr, callBack);
            }
        });
    }


    /**
     * One-way switch: nothing in this class sets urlPath back to the release endpoint.
     */
    public void setDebugUrl() {
        this.urlPath = DEBUG_URL;
    }

    /**
     * Passing null turns the pluginCode, versionCode and userId headers off for later requests.
     */
    public void setGameHallData(String headerData) {
        this.headerData = headerData;
    }
}
