/*
 * Runnable that shows a short toast with the given message.
 */
package com.obvovo.util;

import android.widget.Toast;

/**
 * 后台线程用来显示toast的方法
 */
public final class ToastRunnable implements Runnable {

    public final CharSequence message;

    public ToastRunnable(CharSequence message) {
        this.message = message;
    }

    @Override
    public void run() {
        // Reads the field directly instead of calling getAppContext, so before init the toast is
        // skipped instead of throwing.
        if (AppContext.appContext != null) {
            Toast.makeText(AppContext.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
