/*
 * Web view client for the login page that only logs each URL the page navigates to and then defers
 * to the default handling, so it intercepts no navigation itself.
 */
package com.obvovo.webui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.util.Logger2;

public class LoginWebViewClient extends WebViewClient {

    public final LoginActivity activity;
    public LoginWebViewClient(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger2.logError("webView", url);
        return super.shouldOverrideUrlLoading(view, url);
    }
}
