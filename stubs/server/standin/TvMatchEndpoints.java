/*
 * Stand-in server part: the TV-match gateway that HttpUtils posts to (PATH, HttpUtils.releaseUrl).
 * It is not the real match service; it answers each request from the reports it received.
 *
 * Every request body is AES text (Protocol.decrypt); a body that does not decrypt gets HTTP 400.
 * The plain body is {"eventName":..,"handleMethod":..,"data":{..}} and the reply, AES text too, is
 *   {"success":true,"errorCode":"000000","resultData":..}  or  {"success":false,"errorCode":..,"message":..}
 * - eventName sdkDownHandler (a report: init, message received, game data): the data object is
 *   recorded under its userID; resultData is how many reports that user now has.
 * - eventName wordCupSdkHandler (getGameDataFromMiGu): the user is the userId header; resultData
 *   is the latest value of the key data.methodName in the gameData JSON of that user's game-data
 *   reports (eventContent "2"); when no report holds it: success false, errorCode "404".
 * - any other eventName: success false, errorCode "400".
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvMatchEndpoints {
    public static final String PATH = "/gateway/post/json";

    /** userID -> the data objects of that user's reports, oldest first. */
    private static final Map<String, List<Map<String, Object>>> REPORTS = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        s.route(PATH, TvMatchEndpoints::handle);
    }

    @SuppressWarnings("unchecked")
    private static StandInServer.Reply handle(StandInServer.Request r) {
        r.decoded = Protocol.decrypt(r.text());
        Map<String, Object> body = r.decoded == null ? null : Json.object(r.decoded);
        if (body == null) {
            StandInServer.Reply reply = StandInServer.Reply.json(StandInServer.fail(Protocol.BODY_FAIL, "请求体无法解密"));
            reply.status = 400;
            return reply;
        }
        Map<String, Object> data = body.get("data") instanceof Map ? (Map<String, Object>) body.get("data") : null;
        String eventName = Json.str(body, "eventName");
        if ("sdkDownHandler".equals(eventName) && data != null) {
            List<Map<String, Object>> list = REPORTS.computeIfAbsent(Json.str(data, "userID"), k -> new CopyOnWriteArrayList<>());
            list.add(data);
            return answer(true, "000000", list.size());
        }
        if ("wordCupSdkHandler".equals(eventName) && data != null) {
            String user = r.headers.getOrDefault("userid", "");
            String method = Json.str(data, "methodName");
            Object value = null;
            for (Map<String, Object> report : REPORTS.getOrDefault(user, List.of())) {
                Map<String, Object> game = "2".equals(Json.str(report, "eventContent")) ? Json.object(Json.str(report, "gameData")) : null;
                if (game != null && game.containsKey(method)) {
                    value = game.get(method);
                }
            }
            return value != null ? answer(true, "000000", value)
                    : answer(false, "404", "用户" + user + "没有" + method + "的数据");
        }
        return answer(false, "400", "未知的eventName: " + eventName);
    }

    private static StandInServer.Reply answer(boolean success, String code, Object resultOrMessage) {
        return StandInServer.Reply.json(Protocol.encrypt(Json.write(Json.map("success", success, "errorCode", code,
                success ? "resultData" : "message", resultOrMessage))));
    }
}
