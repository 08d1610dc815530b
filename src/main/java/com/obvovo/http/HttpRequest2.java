/*
 * Holds a request Builder. Callers set the URL, params, callback and flags, then call build and
 * send, which hands the builder itself to the HttpClient singleton. By default a request is a JSON
 * POST with an encrypted body, a decrypted response, main-thread delivery and the standard
 * headers.
 */
package com.obvovo.http;

import java.io.File;

public class HttpRequest2 {

    public Builder builder;

    public HttpRequest2(Builder builder) {
        this.builder = builder;
    }

    public HttpRequest2(Builder builder, RequestAccessMarker marker) {
        this(builder);
    }

    /**
     * Asynchronous. The response handling reads url, decrypt, skipHeaders, mainThread and listener
     * from this same builder later, so it must not be changed after sending.
     */
    public void send(){
        HttpClient.getInstance().execute(this.builder);
    }

    public static final class Builder{
        /**
         * 参数对象，可以是object,也可以是map
         */
        public Object params;
        /**
         * url
         */
        public String url;
        /**
         * 回调
         */
        public ResultCallback<?> callback;

        public ResultListener listener;

        /**
         * call的tag
         */
        public Object tag = new RequestTag();
        /**
         * 重试次数
         */
        public int retryCount;
        /**
         * 请求方式
         */
        public HttpMethod method = HttpMethod.POST;
        /**
         * 请求体类型
         */
        public BodyType bodyType = BodyType.JSON;
        // 上传的文件
        public File file;
        /**
         * 是否加密
         */
        public boolean encrypt = true;
        /**
         * 返回值是否解密
         */
        public boolean decrypt = true;

        /**
         * 返回值处理是否主线程
         */
        public boolean mainThread = true;

        /**
         * Also changes response handling. The body is parsed into the callback's type and passed
         * to onSuccess without the returnCode check.
         */
        public boolean skipHeaders = false;

        public Builder setCallback(ResultCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        public Builder setParams(Object params) {
            this.params = params;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest2 build(){
            return new HttpRequest2(this,null);
        }
    }
}
