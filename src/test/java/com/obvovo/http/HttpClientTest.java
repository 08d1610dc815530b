package com.obvovo.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;

import com.obvovo.cpsdk.http.HttpCallBack;
import com.obvovo.cpsdk.http.HttpRequest;
import com.obvovo.cpsdk.utils.MiguUrl;
import com.obvovo.util.AppContext;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The outcomes of the portal HTTP stack (HttpClient, ResponseCallback) as callbacks and listeners hear them. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Synchronized so that records added on another thread do not race with the copy and clear in
     * await.
     */
    private final List<String> heard = java.util.Collections.synchronizedList(new ArrayList<>());

    private HttpCallBack<BaseRspBean> callBack() {
        return new HttpCallBack<BaseRspBean>() {
            @Override
            public void success(BaseRspBean bean) {
                heard.add("success " + bean.returnCode);
            }

            @Override
            public void fail(String code, String msg) {
                heard.add("fail " + code + " " + msg);
            }

            @Override
            public void connectFail(String msg) {
                heard.add("connectFail");
            }
        };
    }

    /**
     * Both a callback and a listener are attached, so each outcome of this builder yields two
     * records and those steps call await(2).
     */
    private HttpRequest2.Builder builder(String url, boolean encrypt, boolean decrypt) {
        HttpRequest2.Builder b = new HttpRequest2.Builder().setUrl(url).setParams(new Object()).setCallback(callBack());
        b.encrypt = encrypt;
        b.decrypt = decrypt;
        b.listener = new ResultListener() {
            public void onSuccess(Object result) { heard.add("listener success"); }
            public void onError(String msg) { heard.add("listener error"); }
            public void onFailure(String code, String message) { heard.add("listener failure " + code); }
        };
        return b;
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so posted callbacks run.
     * On timeout it returns whatever arrived, so the failing assertion shows it.
     */
    private List<String> await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> got = new ArrayList<>(heard);
        heard.clear();
        // Sorting makes the result independent of which of the two records arrives first.
        java.util.Collections.sort(got);
        return got;
    }

    @Test
    public void outcomesReachCallbackAndListener() throws Exception {
        String base = StandIn.server().baseUrl();
        AppContext.init(RuntimeEnvironment.getApplication());

        // returnCode other than 000000: onFailure with the server's code and message
        builder(base + "/report/bilog/addClientEvent", true, true).build().send();
        assertEquals(List.of("fail 100003 缺少事件列表", "listener failure 100003"), await(2));

        // a reply that does not decrypt: onFailure with the generic message
        builder(MiguUrl.SDK_LOG_URL, false, true).build().send();
        // An empty code gives two spaces: "fail " + "" + " " + "请求失败".
        assertEquals(List.of("fail  请求失败", "listener failure "), await(2));

        // a refused connection: onError
        int port;
        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        builder("http://127.0.0.1:" + port + "/x", true, true).build().send();
        assertEquals(List.of("connectFail", "listener error"), await(2));

        // skipHeaders: the parsed reply goes to onSuccess without the returnCode check
        HttpRequest2.Builder skip = builder(MiguUrl.SDK_LOG_URL, false, false);
        skip.skipHeaders = true;
        skip.build().send();
        assertEquals(List.of("listener success", "success 100001"), await(2));

        // the cpsdk builder: well-formed plain log request succeeds
        new HttpRequest.Builder<BaseRspBean>().url(MiguUrl.SDK_LOG_URL).requestSecret(false).responseSecret(false)
                .params(java.util.Map.of("code", "1")).callBack(callBack()).build().request();
        assertEquals(List.of("success 000000"), await(1));
    }
}
