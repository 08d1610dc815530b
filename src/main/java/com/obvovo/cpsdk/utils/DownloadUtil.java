/*
 * 文件下载: downloads one file at a time over HTTP (OkHttp) into a given file, reporting progress in
 * percent and the outcome on the main thread. MiguUtils.mIsDownloading is true from download() until the
 * download ends; a failed download deletes the partial file. release() stops a running download without
 * a callback.
 */
package com.obvovo.cpsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps at most one current download in mCall; each callback compares its own call with mCall, so
 * a download that was replaced or released stays silent.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static DownloadUtil instance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because OkHttp worker threads and post() on the main thread read it without holding
     * the lock.
     */
    private volatile Call mCall;

    public interface OnDownloadListener {
        void onProgress(int percent);

        void onSuccess(File file);

        void onFail(String msg);
    }

    public static synchronized DownloadUtil getInstance() {
        if (instance == null) instance = new DownloadUtil();
        return instance;
    }

    public synchronized void download(String url, final File dest, final OnDownloadListener listener) {
        // The old call's callback cannot finish meanwhile, because download holds the lock until
        // mCall is replaced; its finish then sees a different mCall and reports nothing.
        if (mCall != null) mCall.cancel();
        MiguUtils.mIsDownloading = true;
        final Call call;
        try {
            // A malformed URL throws here, so finish runs with a null call, skips the identity
            // check and reports the failure.
            call = mClient.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            finish(null, dest, listener, "bad url: " + url);
            return;
        }
        mCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(call, dest, listener, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // an HTTP error.
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer such as 404 becomes the message "http 404", and dest is
                    // deleted.
                    if (!response.isSuccessful() || body == null) {
                        finish(call, dest, listener, "http " + response.code());
                        return;
                    }
                    File dir = dest.getParentFile();
                    if (dir != null && !dir.exists()) dir.mkdirs();
                    // contentLength is -1 when no length is sent; the total > 0 test below then
                    // keeps percent at 0.
                    long total = body.contentLength(), done = 0;
                    int last = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Example: 5,000,000 of 20,000,000 bytes gives 25. Because done is a
                            // long, done * 100 cannot overflow for large files.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posts only when the whole percent changes, not once per 8 KB buffer.
                            if (percent != last) {
                                last = percent;
                                post(call, new Runnable() {
                                    public void run() { listener.onProgress(percent); }
                                });
                            }
                        }
                    }
                    // Reached only after both streams have closed, so the file is complete before
                    // onSuccess.
                    finish(call, dest, listener, null);
                } catch (IOException e) {
                    finish(call, dest, listener, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Ends the download started as call (null: never started); msg null means success. */
    private void finish(Call call, final File dest, final OnDownloadListener listener, final String msg) {
        synchronized (this) {
            // In that case dest is left in place and mIsDownloading is left to the newer download
            // or to release.
            if (call != null && call != mCall) return; // released or replaced: no callback
            mCall = null;
            MiguUtils.mIsDownloading = false;
        }
        // The delete runs outside the lock, and it means a failed download leaves no partial file
        // at dest.
        if (msg != null) dest.delete();
        Logger.d(TAG, "download end " + dest + " : " + (msg == null ? "ok" : msg));
        mHandler.post(new Runnable() {
            public void run() {
                if (msg == null) listener.onSuccess(dest);
                else listener.onFail(msg);
            }
        });
    }

    /**
     * Runs r on the main thread only if call is still current when r runs, so progress from a
     * replaced download is dropped.
     */
    private void post(final Call call, final Runnable r) {
        mHandler.post(new Runnable() {
            public void run() {
                if (call == mCall) r.run();
            }
        });
    }

    /** 停止下载 */
    public synchronized void release() {
        // The cancelled call's finish will see mCall null and stay silent, so the flag is cleared
        // here.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        MiguUtils.mIsDownloading = false;
    }
}
