/*
 * Web view client for the payment page: it logs page loads, catches navigation to the payment
 * result address and to the WeChat and Alipay app schemes, and leaves every other URL to the
 * default handling. It reads and writes WebActivity state only through that class's static
 * accessors, including a flag that records an external payment app was opened.
 */
package com.obvovo.webui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.emagsoftware.gamehall.ui.activity.WebActivity;

import com.obvovo.config.AppConfig;
import com.obvovo.util.Logger2;

public class WebActivityViewClient extends WebViewClient {

    public final WebActivity activity;

    public WebActivityViewClient(WebActivity activity) {
        this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger2.logError("webView", url);
        // 拦截支付结果页，"AP"类型时带上订单号重新加载
        if (url.startsWith(AppConfig.payResultUrl)) {
            if (WebActivity.getPayType(activity).equalsIgnoreCase("AP")) {
                String urlOrder = AppConfig.payResultUrl + "?orderId=" + WebActivity.getOrderId(activity);
                WebActivity.getWebView(activity).loadUrl(urlOrder);
            }
            // Result URLs are always consumed here, so for any pay type other than AP the result
            // page never loads in this view.
            return true;
        }

        if (url.startsWith("weixin://")
                || url.startsWith("alipays://")) {
            try {
                Intent intent = new Intent(
                        "android.intent.action.VIEW", Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // The flag is set only after startActivity returns; if the launch throws, the flag
                // stays unset and the URL falls through to the default handling below.
                WebActivity.setLaunchedPayApp(activity, true);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Logger2.logError("webView-onPageStarted", url);
    }

    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Logger2.logError("webView-onPageFinished", url);
    }
}
