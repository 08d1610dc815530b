/*
 * Back-button handler for the login screen that reaches the web view through LoginActivity's
 * static accessor. Repeated presses walk back through the page history; once no page is left, the
 * next press ends the login with a failure report and closes the activity.
 */
package com.obvovo.webui;

import android.view.View;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.gamepay.ObvoVoSdk;

public class LoginBackListener implements View.OnClickListener {

    public final LoginActivity activity;
    public LoginBackListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 网页可回退时先回退，否则视为取消登录
        if (LoginActivity.getWebView(activity).canGoBack()) LoginActivity.getWebView(activity).goBack();
        else {
            if (ObvoVoSdk.loginCallback != null) {
                ObvoVoSdk.loginCallback.fail("取消登录");
            }
            activity.finish();
        }
    }
}
