/*
 * Runnable posted to the main looper that hands a success result to the callback's handleSuccess.
 */
package com.obvovo.http;

public class ObjectResultTask implements Runnable{
    public final MainThreadCallback callback;
    public final Object result;

    public ObjectResultTask(MainThreadCallback callback,Object result){
        this.callback = callback;
        this.result = result;
    }
    @Override
    public void run() {
        callback.handleSuccess(result);
    }
}
