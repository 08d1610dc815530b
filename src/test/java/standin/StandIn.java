/*
 * Test support: one stand-in server per test JVM (any free port on 127.0.0.1), with every address
 * setting of the SDK pointed at it. Each helper adds the line for its own setting below. Each call
 * forgets the requests received so far, so a test sees only its own (StandInServer.take).
 */
package standin;

import com.obvovo.config.AppConfig;
import com.obvovo.cpsdk.CommHttpEnv;
import com.obvovo.cpsdk.utils.BIUtil;
import com.obvovo.cpsdk.utils.MiguUrl;
import com.obvovo.http.HttpClient;

public class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (server.received) {
            server.received.clear();
        }
        String base = server.baseUrl();
        AppConfig.baseUrl = base + "/";
        HttpClient.getInstance().baseUrl = AppConfig.baseUrl;
        AppConfig.loginUrl = base + "/play/html/payForGame/login";
        AppConfig.payResultUrl = base + "/play/html/serviceHall/payResult";
        MiguUrl.HOST = base;
        MiguUrl.initEnvironment("prd");
        CommHttpEnv.DOMAIN_URL = base;
        BIUtil.REPORT_USER_BEHAVIOR_URL = base + "/report/localReport/reportUserBehavior";
        // ---- other helpers' address settings ----
        com.obvovo.cpsdk.FileUploadPresenter.releaseUploadUrl = base + UploadEndpoints.SLICE_PATH;
        com.obvovo.cpsdk.tvmatch.http.HttpUtils.releaseUrl = base + TvMatchEndpoints.PATH;
        return server;
    }
}
