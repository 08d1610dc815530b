/*
 * Stand-in server part: billing. Not the real billing service, only enough for the SDK's local pay
 * to run; it answers "not paid" for every order. Nothing in the server marks an order paid: only
 * test code may (src/test/java/standin/BillingTestHook adds to PAID).
 * - /pay/order/prepare (PayDialogController.PREPARE_PATH): portal request (AES body, portal
 *   signature) {"contentCode","gameAccount","orderId","price" (fen),"itemName","payType" ("WX"/"AP")};
 *   refused with PARAM_FAIL when orderId is missing, price is not positive or payType unknown;
 *   otherwise keeps the order and answers {"orderId","payUrl":"<this server>/pay/page?orderId=..."}.
 * - /pay/order/query (PayDialogController.QUERY_PATH): {"orderId"}; an order never prepared is
 *   refused with ORDER_UNKNOWN, otherwise {"orderId","payStatus":"PAID"|"UNPAID"}.
 * - /pay/page?orderId=: the H5 pay page: the order, a wallet-app link for its pay type and a link
 *   to the pay result page.
 * - /play/html/serviceHall/payResult?orderId= (AppConfig.payResultUrl): the pay result page; its
 *   script tells the pay screen's JavaScript interface: MiguPay.payResult("success" | "fail").
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillingEndpoints {

    public static final String PREPARE_PATH = "/pay/order/prepare";
    public static final String QUERY_PATH = "/pay/order/query";
    public static final String PAGE_PATH = "/pay/page";
    public static final String RESULT_PATH = "/play/html/serviceHall/payResult";
    public static final String ORDER_UNKNOWN = "200001";

    static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    static void register(StandInServer s) {
        Protocol.portal(s, PREPARE_PATH, true, (body, r) -> {
            String orderId = Json.str(body, "orderId");
            String payType = Json.str(body, "payType");
            Object price = body == null ? null : body.get("price");
            if (orderId.isEmpty() || !(price instanceof Number) || ((Number) price).longValue() <= 0
                    || !(payType.equals("WX") || payType.equals("AP"))) {
                throw new Protocol.Fail(Protocol.PARAM_FAIL, "订单信息不完整");
            }
            ORDERS.put(orderId, body);
            return Json.map("orderId", orderId,
                    "payUrl", s.baseUrl() + PAGE_PATH + "?orderId=" + enc(orderId));
        });
        Protocol.portal(s, QUERY_PATH, true, (body, r) -> {
            String orderId = Json.str(body, "orderId");
            if (!ORDERS.containsKey(orderId)) {
                throw new Protocol.Fail(ORDER_UNKNOWN, "订单不存在");
            }
            return Json.map("orderId", orderId, "payStatus", PAID.contains(orderId) ? "PAID" : "UNPAID");
        });
        s.route(PAGE_PATH, r -> {
            Map<String, Object> o = ORDERS.get(String.valueOf(r.param("orderId")));
            if (o == null) {
                return StandInServer.Reply.html(page("订单不存在", ""));
            }
            String id = enc(Json.str(o, "orderId"));
            String wallet = Json.str(o, "payType").equals("WX")
                    ? "<a href=\"weixin://wap/pay?orderId=" + id + "\">打开微信支付</a>"
                    : "<a href=\"alipays://platformapi/startapp?orderId=" + id + "\">打开支付宝支付</a>";
            return StandInServer.Reply.html(page("订单支付（本地替身页面）",
                    "<p>" + esc(Json.str(o, "itemName")) + "</p><p>￥"
                            + String.format("%.2f", ((Number) o.get("price")).longValue() / 100.0) + "</p>"
                            + "<p>" + wallet + "</p><p><a href=\"" + RESULT_PATH + "?orderId=" + id + "\">支付完成</a></p>"));
        });
        s.route(RESULT_PATH, r -> {
            boolean paid = PAID.contains(String.valueOf(r.param("orderId")));
            return StandInServer.Reply.html(page(paid ? "支付成功" : "订单未支付",
                    "<script>if (window.MiguPay) MiguPay.payResult('" + (paid ? "success" : "fail") + "');</script>"));
        });
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h3>" + esc(title) + "</h3>\n" + body + "\n</body></html>\n";
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
