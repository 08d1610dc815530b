/*
 * Stand-in server part: the portal's analytics and log endpoints and the cpsdk API root.
 * - /report/bilog/addClientEvent: BI events (HttpClient / cpsdk HttpRequest, AES body, portal
 *   signature); well formed when "location" is a non-empty list of events that each have an eventType.
 * - /cpsdk/log/submitLog (MiguUrl.SDK_LOG_URL): SDK key-point logs, plain JSON, portal signature;
 *   well formed when it has a code.
 * - /report/localReport/reportUserBehavior (BIUtil.REPORT_USER_BEHAVIOR_URL): game-start report,
 *   plain, without portal headers.
 * - /game/cpsdk/api: the cpsdk API root (CommNetTask), signature checked; answers with the appId
 *   and the JSON body it received.
 */
package standin;

import java.util.List;
import java.util.Map;

public class PortalEndpoints {

    static void register(StandInServer s) {
        Protocol.portal(s, "/report/bilog/addClientEvent", true, (body, r) -> {
            Object loc = body == null ? null : body.get("location");
            if (!(loc instanceof List) || ((List<?>) loc).isEmpty()) {
                throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少事件列表");
            }
            for (Object e : (List<?>) loc) {
                if (!(e instanceof Map) || Json.str((Map<String, Object>) e, "eventType").isEmpty()) {
                    throw new Protocol.Fail(Protocol.PARAM_FAIL, "事件缺少 eventType");
                }
            }
            return Json.map("count", ((List<?>) loc).size());
        });
        Protocol.portal(s, "/cpsdk/log/submitLog", true, (body, r) -> {
            if (body == null || Json.str(body, "code").isEmpty()) {
                throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少日志 code");
            }
            return Json.map("code", Json.str(body, "code"));
        });
        Protocol.portal(s, "/report/localReport/reportUserBehavior", false,
                (body, r) -> Json.map("received", r.decoded));
        Protocol.cpsdk(s, "", (body, r) -> Json.map("appId", r.headers.get("appid"), "body", body));
    }
}
