/*
 * OkHttp callback that turns a raw response into a call on the request's ResultCallback. Transport
 * errors become onError unless the call was canceled. A response body is decrypted when the
 * builder asks for it, logged, then parsed with Gson. With the standard headers, only a
 * BaseRspBean whose returnCode equals the client's successCode reaches onSuccess; everything else
 * becomes onFailure with the generic message. With skipHeaders, the parsed object goes straight to
 * onSuccess. The HTTP status code is never checked.
 */
package com.obvovo.http;

import android.text.TextUtils;

import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;

import com.google.gson.Gson;
import com.obvovo.util.Logger2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseCallback implements Callback {

    public final HttpClient client;
    public final ResultCallback callback;
    public final HttpRequest2.Builder requestBuilder;

    public ResponseCallback(HttpClient client, ResultCallback callback, HttpRequest2.Builder builder){
        this.client = client;
        this.callback = callback;
        this.requestBuilder = builder;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A canceled call reports nothing to the callback or the listener.
        if(!call.isCanceled()) {
            if (callback != null) {
                callback.onError(requestBuilder,e.getMessage());
                Logger2.logDebug(HttpClient.logTagStatic(client),"response-connect-fail:" + requestBuilder.url + e.getMessage());
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {

        try {
            ResponseBody body = response.body();
            if (body == null) {
                if (callback != null) {
                    callback.onFailure(requestBuilder,"", client.failMessage);
                }
                Logger2.logDebug(HttpClient.logTagStatic(client),"response-fail:" + requestBuilder.url + "return null");
                return;
            }
            // string() reads the whole body into memory.
            String result = body.string();
            if (requestBuilder.decrypt) {
                // Decryption runs before the emptiness check, so a decrypted result that is empty
                // also ends in onFailure.
                result = HttpClient.decryptStatic(client, result);
            }
            Logger2.logDebug(HttpClient.logTagStatic(client),"response-content:" + requestBuilder.url + result);
            if (TextUtils.isEmpty(result)) {
                if (callback != null) {
                    callback.onFailure(requestBuilder, "",client.failMessage);
                }
                return;
            }

            Gson gson = new Gson();
            Object rsp;
            // With headers and no callback, the body is parsed as BaseRspBean. Otherwise the type
            // is the first generic argument of the callback's direct superclass, so a subclass of
            // MainThreadCallback<FooRsp> parses into FooRsp. When that cannot be resolved, the raw
            // string is kept. With skipHeaders and no callback, resolving throws on the null
            // callback, and the catch below reports nothing.
            if (!requestBuilder.skipHeaders && callback == null) {
                rsp = gson.fromJson(result, BaseRspBean.class);
            } else {
                Class<?> resultClass = HttpClient.resolveClassStatic(client, callback, 0);
                if (resultClass == null) {
                    rsp = result;
                } else {
                    rsp = gson.fromJson(result, resultClass);
                }
            }

            // instanceof already excludes null; the callback's type argument must be BaseRspBean
            // or a subclass of it for this path. TextUtils.equals is null-safe, so a missing
            // returnCode counts as failure.
            if (!requestBuilder.skipHeaders && rsp != null && rsp instanceof BaseRspBean) {//具备统一返回
                BaseRspBean baseRsp = (BaseRspBean) rsp;

                String code = baseRsp.returnCode;
                String rspMsg = baseRsp.message;
                if (TextUtils.equals(code, client.successCode)) {
                    if (callback != null) {
                        callback.onSuccess(requestBuilder,rsp);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailure(requestBuilder,code, rspMsg);
                }
                return;
            }

            // The standard-header mode received something that is not a BaseRspBean, such as a raw
            // string from an unresolved type, and this is treated as failure.
            if (!requestBuilder.skipHeaders) {
                if (callback != null) {
                    callback.onFailure(requestBuilder, "", client.failMessage);
                }
                return;
            }

            if (callback != null) {
                callback.onSuccess(requestBuilder,rsp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(requestBuilder, "", client.failMessage);
            }
        }

    }
}
