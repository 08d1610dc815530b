/*
 * Sends one signed JSON POST to the cpsdk API and hands the parsed reply to a listener as a
 * CpNetResult. A caller passes a path or full URL, sets the body, timeout, listener and extra
 * headers, and then calls execute. execute adds timestamp, appId and an MD5 signature to the
 * shared header map before posting. The response callback checks the business return code and
 * forwards either the resultData payload or the raw reply.
 */
package com.obvovo.cpsdk.task;

import android.text.TextUtils;

import com.obvovo.cpsdk.CommHttpEnv;
import com.obvovo.cpsdk.http.CpHttpUtil;
import com.obvovo.cpsdk.http.CpNetResult;
import com.obvovo.cpsdk.http.OnRequestListener;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommNetTask {
    protected static String TAG = "CommNetTask";
    private CpHttpUtil mHttpUtil;
    private OnRequestListener mRequestListener;

    private int mTimeoutSeconds;
    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * Starts as an empty JSON object, so a task posted without setRequestBody sends and signs
     * "{}".
     */
    private String mBodyjson = "{}";
    /**
     * Either a full URL beginning with "http" or a path placed after "/game/cpsdk/api"; getUrl and
     * the signature both branch on this.
     */
    private String postfix_url;

    public CommNetTask(String url) {
        postfix_url = url;
    }

    /**
     * The signature is MD5 of secret + path + body + timestamp, and the path leaves out
     * DOMAIN_URL. For example, postfix "/a" with the default body signs secret +
     * "/game/cpsdk/api/a{}" + timestamp. The same timestamp is also sent as its own header.
     */
    private void addOtherCommHeader() {
        StringBuilder sb = new StringBuilder();
        String timestamp_value = Long.toString(System.currentTimeMillis());
        mHeaders.put("timestamp", timestamp_value);

        mHeaders.put("appId", CommHttpEnv.getAppId());
        if (postfix_url != null && postfix_url.startsWith("http")) {
            sb.append(CommHttpEnv.getAppSecret())
                    .append(postfix_url);
        } else {
            sb.append(CommHttpEnv.getAppSecret())
                    .append("/game/cpsdk/api").append(postfix_url);
        }
        sb.append(mBodyjson).append(timestamp_value);
        //计算签名
        mHeaders.put("signature", ObjectUtils.MD5(sb.toString()));
    }


    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
        Logger.e("Head", "add head:<" + key + ", " + value + ">");
    }

    /**
     * The body must be set before this call, because the signature over mBodyjson is computed
     * here.
     */
    public void execute() {
        mHttpUtil = new CpHttpUtil(mTimeoutSeconds);
        mHttpUtil.registerCallback(new CpHttpUtil.OnNetResponse() {
            @Override
            public void onResponse(boolean success, String content) {
                Logger.d(TAG, "POST  " + getUrl() + " ,Header:" + mHeaders + "\nparam:" + mBodyjson + "\nresult:" + content);
                if (success) {
                    CpNetResult result = onNetResponse(content);
                    if (mRequestListener != null) {
                        mRequestListener.onNetResult(result);
                    }
                } else {
                    if (mRequestListener != null) {
                        mRequestListener.onNetResult(new CpNetResult(false, content));
                    }
                }
            }
        });

        addOtherCommHeader();
        mHttpUtil.setHeaders(mHeaders);
        mHttpUtil.setSecret(false);
        mHttpUtil.postJson(getUrl(), mBodyjson);
    }

    private String getUrl() {
        if (postfix_url != null && postfix_url.startsWith("http")) {
            return postfix_url;
        } else {
            return CommHttpEnv.DOMAIN_URL + "/game/cpsdk/api" + postfix_url;
        }
    }


    /**
     * A reply succeeds only when returnCode is exactly "000000"; the result then carries
     * resultData, or the text "null data" if that key is absent. Any other code, or JSON that
     * cannot be parsed, yields a failure holding the raw reply.
     */
    private CpNetResult onNetResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            String returnCode = jo.optString("returnCode");
            String msg = jo.optString("message");
            Logger.e(TAG, "###CommonBusiness returnCode, msg:" + returnCode + "," + msg);
            Object resultData = jo.opt("resultData");
            if (resultData == null)
                resultData = "null data";
            if (TextUtils.equals("000000", returnCode)) {
                return new CpNetResult(true, resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new CpNetResult(false, response);
    }

    public void setOnRequestListener(OnRequestListener listener) {
        mRequestListener = listener;
    }

    public void setRequestBody(String param) {
        mBodyjson = param;
    }

    public void setTimeOutSeconds(int seconds) {
        mTimeoutSeconds = seconds;
    }
}
