/*
 * Runnable posted to the main looper that carries a failure code and message into the callback's
 * handleFailure; both are fixed when the task is created.
 */
package com.obvovo.http;

public class TwoStringResultTask implements Runnable{
    public final MainThreadCallback callback;
    public final String code;
    public final String message;

    public TwoStringResultTask(MainThreadCallback callback, String code, String message){
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.handleFailure(code,message);
    }
}
