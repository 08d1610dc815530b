/*
 * Public callback of ObvoVoSdk.getToken: success carries the token the portal issued, fail the
 * reason it gave (or the transport error).
 */
package com.obvovo.gamepay;

public interface TokenCallBack {
    void success(String token);

    void fail(String message);
}
