/*
 * Adapts TokenRequest's token callback to the public TokenCallBack interface, forwarding success
 * and failure unchanged; with a null target both calls do nothing.
 */
package com.obvovo.callback;

import com.obvovo.gamepay.TokenCallBack;
import com.obvovo.token.TokenRequest;

public final class TokenCallbackAdapter implements TokenRequest.TokenCallback {

    public final TokenCallBack callback;

    public TokenCallbackAdapter(final TokenCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void fail(String errMsg) {
        if (callback != null) {
            callback.fail(errMsg);
        }
    }

    @Override
    public void success(final String token) {
        if (callback != null) {
            callback.success(token);
        }
    }
}
