/*
 * H5 支付页：PayDialogController.preparePay 带着支付页地址、支付方式（"WX"/"AP"）和订单号打开它。
 * 页面由 WebActivityViewClient（结果页与钱包 App 跳转）和 WebActivityChromeClient 处理；返回键图标
 * 用 WebActivityCloseListener，关闭图标用 WebActivityDismissListener。从拉起的钱包 App 回来时关闭本页。
 * 本页关闭（onDestroy）时向 MessageDispatcher 发送 what 0，由 MiguPayMessageHandler 查询订单；门户的
 * 支付结果页通过 JS 对象 MiguPay.payResult("success" 或其他) 发送 what 1 或 what 2。
 */
package cn.emagsoftware.gamehall.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.emagsoftware.gamehall.util.ResourceUtil;

import com.obvovo.util.MessageDispatcher;
import com.obvovo.webui.WebActivityChromeClient;
import com.obvovo.webui.WebActivityCloseListener;
import com.obvovo.webui.WebActivityDismissListener;
import com.obvovo.webui.WebActivityViewClient;

/**
 * A pay page that closes itself when the user returns from a wallet app, and that reports its
 * close and the page's result through MessageDispatcher.
 */
public class WebActivity extends Activity {

    /**
     * These extra keys must match the ones the launching code puts into the intent.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAY_TYPE = "payType";
    public static final String EXTRA_ORDER_ID = "orderId";

    public WebView webView;
    public TextView titleView;
    public String payType;
    public String orderId;
    /**
     * 已拉起微信/支付宝 App，回到本页时关闭并查询订单
     */
    public boolean launchedPayApp;

    public static WebView getWebView(WebActivity activity) {
        return activity.webView;
    }

    public static String getPayType(WebActivity activity) {
        return activity.payType;
    }

    public static String getOrderId(WebActivity activity) {
        return activity.orderId;
    }

    /**
     * A static setter lets code in other packages mark that a wallet app was launched, so that
     * onResume closes this page.
     */
    public static void setLaunchedPayApp(WebActivity activity, boolean launched) {
        activity.launchedPayApp = launched;
    }

    /**
     * 支付结果页调用的 JS 对象
     */
    public static class PayResultBridge {
        @JavascriptInterface
        public void payResult(String result) {
            // Only the exact, case-sensitive text "success" sends 1; any other value, including
            // "SUCCESS" or null, sends 2.
            MessageDispatcher.getInstance().sendEmptyMessage("success".equals(result) ? 1 : 2);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("migu_activity_web_pay"));
        // After this step payType is never null, while orderId stays null if the extra is missing.
        payType = getIntent().getStringExtra(EXTRA_PAY_TYPE);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        if (payType == null) {
            payType = "";
        }

        // Views are found by name through ResourceUtil, which gives 0 for a name the host package
        // lacks.
        webView = findViewById(ResourceUtil.getId("migu_webview"));
        titleView = findViewById(ResourceUtil.getId("migu_title_tv"));
        titleView.setText("支付");
        findViewById(ResourceUtil.getId("migu_back_iv")).setOnClickListener(new WebActivityCloseListener(this));
        findViewById(ResourceUtil.getId("migu_web_close_iv")).setOnClickListener(new WebActivityDismissListener(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Both clients and the bridge are set before loadUrl, so the first page load is already
        // handled and can call MiguPay.
        webView.setWebViewClient(new WebActivityViewClient(this));
        webView.setWebChromeClient(new WebActivityChromeClient(this));
        webView.addJavascriptInterface(new PayResultBridge(), "MiguPay");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finish, so the page closes only once per wallet launch;
        // finishing then leads to onDestroy and its message 0.
        if (launchedPayApp) {
            launchedPayApp = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Message 0 is sent on every destroy, however the page was closed, so it also follows a 1
        // or a 2 that the result page already sent.
        MessageDispatcher.getInstance().sendEmptyMessage(0);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
