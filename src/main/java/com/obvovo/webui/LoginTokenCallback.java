/*
 * Receives the outcome of the token request made after login and turns it into the SDK's
 * login-success callback, passing the session's user id, the account given at construction and the
 * token. Either outcome finishes the handler's activity, but only while a login callback is
 * registered; otherwise the login screen stays open.
 */
package com.obvovo.webui;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.config.SessionHolder;
import com.obvovo.token.TokenRequest.TokenCallback;
import com.obvovo.gamepay.ObvoVoSdk;

public class LoginTokenCallback implements TokenCallback {

    public final LoginActivity.LoginResultHandler owner;
    public final String account;

    public LoginTokenCallback(LoginActivity.LoginResultHandler owner, String account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void success(String token) {
        if (ObvoVoSdk.loginCallback != null) {
            ObvoVoSdk.loginCallback.success(SessionHolder.getInstance().userId,
                    account, token, null);
            owner.activity.finish();

        }
    }


    @Override
    public void fail(String message) {
        // 获取token失败时仍回调登录成功，token为空
        if (ObvoVoSdk.loginCallback != null) {
            ObvoVoSdk.loginCallback.success(SessionHolder.getInstance().userId,
                    account, "", null);
            owner.activity.finish();
        }
    }

}
