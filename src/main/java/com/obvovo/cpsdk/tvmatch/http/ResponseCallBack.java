/*
 * Outcome of one HttpUtils.doPost, delivered on the main thread: onSuccess gets the gateway's
 * errorCode and resultData, onFailure an error code (the gateway's, the HTTP status or "90000")
 * and its message.
 */
package com.obvovo.cpsdk.tvmatch.http;

public interface ResponseCallBack {

    void onFailure(String code, String msg);

    void onSuccess(String code, String data);
}
