/*
 * Asks the game-hall portal for a login token for the user in SessionHolder.
 *
 * Protocol (the stand-in server's LoginEndpoints answers it the same way):
 *   POST AppConfig.baseUrl + PATH, the portal's usual encrypted JSON body and signed headers,
 *   body {"userId": SessionHolder.userId (device-level id), "mdn": SessionHolder.mdn (the account)}
 *   reply (encrypted) {"returnCode":"000000","message":"...","resultData":{"token":"..."}}
 * Any other returnCode, an empty token or a transport error ends in TokenCallback.fail. Results
 * arrive on the main thread.
 */
package com.obvovo.token;

import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;

import com.obvovo.config.SessionHolder;
import com.obvovo.http.HttpRequest2;
import com.obvovo.http.MainThreadCallback;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest {

    public static String PATH = "user/token/getToken";

    public interface TokenCallback {
        void success(String token);

        void fail(String message);
    }

    public static class TokenData {
        public String token;
    }

    public static class TokenRsp extends BaseRspBean {
        public TokenData resultData;
    }

    public void requestToken(final TokenCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SessionHolder.getInstance().userId);
        params.put("mdn", SessionHolder.getInstance().mdn);
        new HttpRequest2.Builder().setUrl(PATH).setParams(params)
                .setCallback(new MainThreadCallback<TokenRsp>() {
                    @Override
                    public void handleSuccess(TokenRsp result) {
                        if (result.resultData != null && result.resultData.token != null
                                && !result.resultData.token.isEmpty()) {
                            callback.success(result.resultData.token);
                        } else {
                            callback.fail("token为空");
                        }
                    }

                    @Override
                    public void handleError(String message) {
                        callback.fail(message);
                    }

                    @Override
                    public void handleFailure(String code, String message) {
                        callback.fail(message);
                    }
                }).build().send();
    }
}
