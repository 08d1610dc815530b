/*
 * Receives each request's outcome together with its builder: the parsed success result, a
 * transport error message, or a failure code and message.
 */
package com.obvovo.http;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(HttpRequest2.Builder builder, Object result);

    public abstract void onError(HttpRequest2.Builder builder, String message);

    public abstract void onFailure(HttpRequest2.Builder builder, String code, String message);
}
