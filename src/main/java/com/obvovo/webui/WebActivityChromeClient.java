/*
 * Chrome client for the payment page that forwards JavaScript console messages to the log. Its
 * title override only calls the default implementation, so unlike the login screen no title is
 * copied into a view here.
 */
package com.obvovo.webui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.emagsoftware.gamehall.ui.activity.WebActivity;

import com.obvovo.util.Logger2;

public class WebActivityChromeClient extends WebChromeClient {

    public final WebActivity activity;

    public WebActivityChromeClient(WebActivity activity) {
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
    }

}
