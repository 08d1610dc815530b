/*
 * cpsdk 的请求构建器，建在 HttpRequest2 / HttpClient 之上（不另起 OkHttp）：
 * - url：以 http 开头时原样使用，否则拼在 MiguUrl.HOST 之后；
 * - requestSecret / responseSecret：对应 HttpRequest2 的 encrypt / decrypt（AESSecretUtil），默认都开；
 * - params：请求体对象（Gson 序列化）；callBack：HttpCallBack<T>，回复按 T 解析；
 * - gameStartRequest：游戏启动上报（reportUserBehavior），发往门户以外的服务：请求体与回复都不
 *   加密，不带门户的公共头和签名（skipHeaders），回复解析后直接交给 success，不检查 returnCode。
 * build().request() 异步发送，在主线程回调。
 */
package com.obvovo.cpsdk.http;

import com.obvovo.cpsdk.utils.MiguUrl;
import com.obvovo.http.HttpRequest2;

/**
 * Thin wrapper over one built HttpRequest2; request() just calls its send.
 */
public class HttpRequest<T> {
    private final HttpRequest2 request;

    private HttpRequest(HttpRequest2 request) {
        this.request = request;
    }

    public void request() {
        request.send();
    }

    public static class Builder<T> {
        private String url;
        private Object params;
        private HttpCallBack<T> callBack;
        /**
         * Both directions are encrypted unless turned off here or overridden by gameStartRequest.
         */
        private boolean requestSecret = true;
        private boolean responseSecret = true;
        private boolean gameStart = false;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> requestSecret(boolean secret) {
            this.requestSecret = secret;
            return this;
        }

        public Builder<T> responseSecret(boolean secret) {
            this.responseSecret = secret;
            return this;
        }

        public Builder<T> params(Object params) {
            this.params = params;
            return this;
        }

        /**
         * The type argument T of this callback decides how the reply is parsed.
         */
        public Builder<T> callBack(HttpCallBack<T> callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder<T> gameStartRequest() {
            this.gameStart = true;
            return this;
        }

        public HttpRequest<T> build() {
            // URLs starting with "http" (which includes https) are used as given; a path such as
            // "/update/check" is appended to MiguUrl.HOST.
            HttpRequest2.Builder b = new HttpRequest2.Builder()
                    .setUrl(url != null && url.startsWith("http") ? url : MiguUrl.HOST + url)
                    .setParams(params)
                    .setCallback(callBack);
            // gameStart wins over both secret flags, and because every flag is resolved here the
            // order of Builder calls does not matter: requestSecret(true) after gameStartRequest
            // still sends plain text.
            b.encrypt = requestSecret && !gameStart;
            b.decrypt = responseSecret && !gameStart;
            // Only game-start requests drop the common headers and signature.
            b.skipHeaders = gameStart;
            return new HttpRequest<T>(b.build());
        }
    }
}
