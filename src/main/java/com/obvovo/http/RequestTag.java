/*
 * Per-call OkHttp tag that carries the request URL and its retry count.
 */
package com.obvovo.http;

public class RequestTag {
    /**
     * 重试次数
     */
    public int retryCount;

    public String url;
}
