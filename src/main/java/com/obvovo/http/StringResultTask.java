/*
 * Runnable posted to the main looper that carries a transport error message into the callback's
 * handleError.
 */
package com.obvovo.http;

public class StringResultTask implements Runnable{
    public final MainThreadCallback callback;
    public final String message;

    public StringResultTask(MainThreadCallback callback,String message){
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.handleError(message);
    }
}
