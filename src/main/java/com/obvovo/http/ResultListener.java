/*
 * Optional per-request observer told of the same three outcomes, without the builder.
 */
package com.obvovo.http;

public abstract class ResultListener {
    public abstract void onSuccess(Object result);

    public abstract void onError(String msg);

    public abstract void onFailure(String code, String message);
}
