/*
 * Stand-in server part: the cpsdk API's anti-addiction, pay-limit and real-name endpoints (not the
 * real service). Requests are the SDK's signed JSON POSTs (MiguTaskManager), checked by
 * Protocol.cpsdk. State is kept in memory, per user:
 *  - remainingTime: a play clock per user and day. Each ask adds the time since the user's previous
 *    ask that day (at most maxGapSeconds, so a pause is not counted); remaining = dailyAllowanceSeconds
 *    less the clock. A user in `banned` (empty unless a test fills it) gets banned=true and the reason.
 *  - payLimit: allowed while this month's reported pays plus the amount stay within
 *    monthlyPayAllowance (分); payReport adds a paid amount to the user's month.
 *  - realName/submit: a name and an 18-character ID number with a valid check digit certify the
 *    user; realName/query answers whether the user is certified.
 */
package standin;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AntiAddictionEndpoints {
    /** Daily play allowance in seconds. */
    public static long dailyAllowanceSeconds = 90 * 60;
    /** Longest gap between two asks that still counts as play. */
    public static long maxGapSeconds = 10 * 60;
    /** Monthly pay allowance in 分. */
    public static long monthlyPayAllowance = 20000;
    /** Banned user id -> reason; empty unless a test fills it. */
    public static final Map<String, String> banned = new ConcurrentHashMap<>();

    /** userId|day -> {played seconds, last ask millis} */
    static final Map<String, long[]> clocks = new ConcurrentHashMap<>();
    /** userId|month -> paid 分 */
    static final Map<String, Long> monthPaid = new ConcurrentHashMap<>();
    static final Set<String> certified = ConcurrentHashMap.newKeySet();

    static void register(StandInServer s) {
        Protocol.cpsdk(s, "/antiAddiction/remainingTime", AntiAddictionEndpoints::remainingTime);
        Protocol.cpsdk(s, "/antiAddiction/payLimit", AntiAddictionEndpoints::payLimit);
        Protocol.cpsdk(s, "/antiAddiction/payReport", AntiAddictionEndpoints::payReport);
        Protocol.cpsdk(s, "/realName/query", AntiAddictionEndpoints::query);
        Protocol.cpsdk(s, "/realName/submit", AntiAddictionEndpoints::submit);
    }

    /** Forgets all users' state (tests). */
    public static void reset() {
        clocks.clear();
        monthPaid.clear();
        certified.clear();
        banned.clear();
    }

    static Object remainingTime(Map<String, Object> b, StandInServer.Request r) {
        String user = Json.str(b, "userId");
        if (banned.containsKey(user)) {
            return Json.map("banned", true, "banMessage", banned.get(user), "remainingTime", 0);
        }
        long now = System.currentTimeMillis();
        long[] c = clocks.computeIfAbsent(user + "|" + LocalDate.now(), k -> new long[]{0, now});
        synchronized (c) {
            c[0] += Math.min(maxGapSeconds, (now - c[1]) / 1000);
            c[1] = now;
        }
        long left = Math.max(0, dailyAllowanceSeconds - c[0]);
        return Json.map("banned", false, "remainingTime", left, "title", "游戏时长提醒",
                "message", left > 0 ? "今日剩余游戏时间" + left / 60 + "分钟"
                        : "今日游戏时间已用完，请注意休息");
    }

    static Object payLimit(Map<String, Object> b, StandInServer.Request r) throws Protocol.Fail {
        long paid = monthPaid.getOrDefault(Json.str(b, "userId") + "|" + YearMonth.now(), 0L);
        long amount = amount(b);
        long left = Math.max(0, monthlyPayAllowance - paid);
        boolean allowed = amount <= left;
        return Json.map("allowed", allowed, "title", "充值限额提醒", "message", allowed ? ""
                : "本月充值已达上限，剩余额度" + left / 100.0 + "元，本次" + amount / 100.0 + "元");
    }

    static Object payReport(Map<String, Object> b, StandInServer.Request r) throws Protocol.Fail {
        long total = monthPaid.merge(Json.str(b, "userId") + "|" + YearMonth.now(),
                amount(b), Long::sum);
        return Json.map("monthPaid", total);
    }

    static Object query(Map<String, Object> b, StandInServer.Request r) {
        return Json.map("certified", certified.contains(Json.str(b, "userId")));
    }

    static Object submit(Map<String, Object> b, StandInServer.Request r) {
        String user = Json.str(b, "userId");
        String message;
        if (user.isEmpty()) message = "请先登录";
        else if (Json.str(b, "name").trim().length() < 2) message = "姓名不正确";
        else if (!validIdCard(Json.str(b, "idCard"))) message = "身份证号码不正确";
        else {
            certified.add(user);
            return Json.map("certified", true, "message", "实名认证成功");
        }
        return Json.map("certified", false, "message", message);
    }

    private static long amount(Map<String, Object> b) throws Protocol.Fail {
        try {
            return Long.parseLong(Json.str(b, "orderAmount"));
        } catch (NumberFormatException e) {
            throw new Protocol.Fail(Protocol.PARAM_FAIL, "orderAmount 不是整数");
        }
    }

    /** 18 characters: 17 digits and the ISO 7064 MOD 11-2 check character (0-9 or X). */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
