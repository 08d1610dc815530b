/*
 * Chrome client for the login page. It forwards every JavaScript console message to the log, and
 * copies each page title the web view reports into the activity's title view, so the header
 * follows whatever page the login flow is showing.
 */
package com.obvovo.webui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.util.Logger2;

public class LoginWebChromeClient extends WebChromeClient {

    public final LoginActivity activity;

    public LoginWebChromeClient(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger2.logError("consoleMessage", consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        LoginActivity.getTitleView(activity).setText(title);
    }
}
