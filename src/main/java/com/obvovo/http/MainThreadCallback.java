/*
 * Adapts ResultCallback so subclasses only override the handle methods they need; the others do
 * nothing. Each on method checks builder.mainThread. If it is set, the method posts a task to the
 * main looper; if not, it calls the handler directly on the thread OkHttp delivers on. The
 * builder's listener, if any, is then called synchronously on that same thread, so it usually runs
 * before a posted handler does.
 */
package com.obvovo.http;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadCallback<T> extends ResultCallback{

    public void handleSuccess(T result) {

    }

    public void handleError(String message) {

    }

    public void handleFailure(String code, String message) {

    }

    @Override
    public void onSuccess(HttpRequest2.Builder builder, Object result) {
        if(builder.mainThread) {
            // A new Handler is made for every delivery; all of them target the one main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ObjectResultTask(this,result));
        }else{
            // The cast is unchecked; a result of the wrong type only fails once a subclass's
            // handleSuccess uses it as T.
            handleSuccess((T) result);
        }

        //监听器
        if(builder.listener != null){
            builder.listener.onSuccess(result);
        }
    }

    @Override
    public void onError(HttpRequest2.Builder builder, String message) {
        if(builder.mainThread) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new StringResultTask(this,message));
        }else{
            handleError(message);
        }

        //监听器
        if(builder.listener != null){
            builder.listener.onError(message);
        }
    }

    @Override
    public void onFailure(HttpRequest2.Builder builder, String code, String message) {
        if(builder.mainThread) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new TwoStringResultTask(this, code, message));
        }else{
            handleFailure(code, message);
        }

        //监听器
        if(builder.listener != null){
            builder.listener.onFailure(code,message);
        }
    }
}
