/*
 * Click handler for the login screen's cancel control: it reports a failure to the SDK-wide login
 * callback if one is registered, then always closes the login activity.
 */
package com.obvovo.webui;

import android.view.View;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.gamepay.ObvoVoSdk;

public class LoginCancelListener implements View.OnClickListener {

    public final LoginActivity activity;

    public LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ObvoVoSdk.loginCallback != null) {
            ObvoVoSdk.loginCallback.fail("取消登录");
        }
        activity.finish();
    }
}
