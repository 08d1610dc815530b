/*
 * Stand-in server part: sign-in. Not the real sign-in service, only enough for the SDK's local
 * login to run.
 * - /user/token/getToken (TokenRequest.PATH under AppConfig.baseUrl): portal request (AES body,
 *   portal signature) {"userId":"<device-level id>","mdn":"<account>"}; refused with PARAM_FAIL
 *   when either is missing, otherwise resultData {"token": SHA-256 hex of userId|mdn|time header}.
 * - /play/html/payForGame/login (AppConfig.loginUrl): a plain HTML login page; its script hands
 *   the typed account to the login screen's JavaScript interface "miguLogin" (LoginActivity.JS_NAME):
 *   miguLogin.loginResult('{"userId":"<account>","msisdn":"<account if it is a phone number>"}').
 */
package standin;

public class LoginEndpoints {

    public static final String TOKEN_PATH = "/user/token/getToken";
    public static final String LOGIN_PAGE_PATH = "/play/html/payForGame/login";

    static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>咪咕账号登录</title></head>\n"
            + "<body><h3>咪咕账号登录（本地替身页面）</h3>\n"
            + "<input id=\"account\" placeholder=\"手机号/账号\">\n"
            + "<button onclick=\"login()\">登录</button>\n"
            + "<script>\n"
            + "function login() {\n"
            + "  var a = document.getElementById('account').value.trim();\n"
            + "  var r = {userId: a, msisdn: /^1\\d{10}$/.test(a) ? a : ''};\n"
            + "  window.miguLogin.loginResult(JSON.stringify(r));\n"
            + "}\n"
            + "</script></body></html>\n";

    static void register(StandInServer s) {
        Protocol.portal(s, TOKEN_PATH, true, (body, r) -> {
            String userId = Json.str(body, "userId");
            String mdn = Json.str(body, "mdn");
            if (userId.isEmpty() || mdn.isEmpty()) {
                throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少用户信息");
            }
            return Json.map("token", Protocol.hex("SHA-256", userId + "|" + mdn + "|" + r.headers.get("time")));
        });
        s.route(LOGIN_PAGE_PATH, r -> StandInServer.Reply.html(PAGE));
    }
}
