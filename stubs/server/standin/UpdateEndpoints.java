/*
 * Stand-in server part: the game update service (not the real service). It holds one package, described by
 * the settings below, and answers from the request:
 *  - cpsdk /update/check {packageName, versionCode}: when packageName is the held package's and versionCode
 *    is lower than its versionCode, resultData is {forceUpgradeFlag: force, url: <this server>FILE_PATH,
 *    versionCode, versionName}; otherwise {forceUpgradeFlag: false, url: "", versionCode, versionName}.
 *    A body without packageName answers Protocol.PARAM_FAIL.
 *  - GET FILE_PATH: the held package file (a placeholder, not an installable package).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UpdateEndpoints {
    public static final String FILE_PATH = "/update/package.apk";

    /** The package held: its name, version, whether the update is forced, and the file served. */
    public static String packageName = "com.beldatia.migu";
    public static int versionCode = 1;
    public static String versionName = "1.0";
    public static boolean force = true;
    public static byte[] file = placeholder(64 * 1024);

    static void register(StandInServer s) {
        Protocol.cpsdk(s, "/update/check", (b, r) -> check(s, b));
        s.route(FILE_PATH, r -> StandInServer.Reply.bytes("application/vnd.android.package-archive", file));
    }

    static Object check(StandInServer s, Map<String, Object> b) throws Exception {
        String pkg = Json.str(b, "packageName");
        if (pkg.isEmpty()) throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少 packageName");
        Object v = b.get("versionCode");
        long current = v instanceof Number ? ((Number) v).longValue() : 0;
        boolean newer = pkg.equals(packageName) && current < versionCode;
        return Json.map("forceUpgradeFlag", newer && force, "url", newer ? s.baseUrl() + FILE_PATH : "",
                "versionCode", versionCode, "versionName", versionName);
    }

    private static byte[] placeholder(int size) {
        byte[] line = "stand-in update package\n".getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = line[i % line.length];
        return b;
    }
}
