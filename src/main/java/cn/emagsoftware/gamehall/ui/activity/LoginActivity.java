/*
 * H5 login screen of the gamepay SDK, opened by ObvoVoSdk.login. It shows AppConfig.loginUrl in a
 * WebView (layout migu_activity_web_login) with a header whose title follows the page, a back
 * control (LoginBackListener: page history first, then "取消登录") and a close control
 * (LoginCancelListener).
 *
 * The login page reports its result through the JavaScript interface JS_NAME:
 *   window.miguLogin.loginResult('{"userId":"<account>","msisdn":"<phone>","cookie":"<cookie>"}')
 * LoginResultHandler stores the account (as mdn), msisdn and cookie in SessionHolder and asks
 * TokenRequest for a token; LoginTokenCallback then reports to ObvoVoSdk.loginCallback and closes
 * this screen.
 */
package cn.emagsoftware.gamehall.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvovo.config.AppConfig;
import com.obvovo.config.SessionHolder;
import com.obvovo.gamepay.R;
import com.obvovo.token.TokenRequest;
import com.obvovo.util.Logger2;
import com.obvovo.webui.LoginBackListener;
import com.obvovo.webui.LoginCancelListener;
import com.obvovo.webui.LoginTokenCallback;
import com.obvovo.webui.LoginWebChromeClient;
import com.obvovo.webui.LoginWebViewClient;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * 登录页脚本调用的JS对象名
     */
    public static final String JS_NAME = "miguLogin";

    private WebView webView;
    private TextView titleView;

    public static WebView getWebView(LoginActivity activity) {
        return activity.webView;
    }

    public static TextView getTitleView(LoginActivity activity) {
        return activity.titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migu_activity_web_login);
        webView = findViewById(R.id.migu_login_webview);
        titleView = findViewById(R.id.migu_login_title_tv);
        findViewById(R.id.migu_login_back_iv).setOnClickListener(new LoginBackListener(this));
        findViewById(R.id.migu_login_close_iv).setOnClickListener(new LoginCancelListener(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new LoginWebChromeClient(this));
        webView.addJavascriptInterface(new LoginResultHandler(this), JS_NAME);
        webView.loadUrl(AppConfig.loginUrl);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(JS_NAME);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 接收登录页的登录结果并获取token
     */
    public static class LoginResultHandler {
        public LoginActivity activity;

        public LoginResultHandler(LoginActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void loginResult(String result) {
            Logger2.logError("loginResult", result);
            String account = "";
            SessionHolder session = SessionHolder.getInstance();
            try {
                JSONObject obj = new JSONObject(result);
                account = obj.optString("userId", "");
                session.msisdn = obj.optString("msisdn", "");
                session.cookie = obj.optString("cookie", "");
            } catch (Exception e) {
                // 结果无法解析时按空账号处理，最终以缺少用户id失败
            }
            session.mdn = account;
            new TokenRequest().requestToken(new LoginTokenCallback(this, account));
        }
    }
}
