/*
 * Result of the H5 login started by ObvoVoSdk.login. success receives the session's user id (the
 * device-level id that ObvoVoSdk.initUserId picked), the account the login page returned, the
 * token (empty when the token request failed) and an extra map (may be null); fail receives the
 * SDK's own text, e.g. "取消登录" when the user backs out or closes the page.
 */
package com.obvovo.gamepay;

import java.util.Map;

public interface ObvoVoLoginResultCallback {
    void success(String userId, String account, String token, Map<String, Object> extra);

    void fail(String message);
}
