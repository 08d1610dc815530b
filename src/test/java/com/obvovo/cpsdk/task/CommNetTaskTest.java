/*
 * Posts JSON bodies through CommNetTask to the server and checks the CpNetResult. A request signed
 * with the secret the server expects succeeds, and its data echoes appId and the body. When the
 * server's secret differs, the result fails and its data is the raw reply text with returnCode
 * 100001. post() waits up to 10 s, idling the main looper so the listener gets called.
 */
package com.obvovo.cpsdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.http.CpNetResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommNetTaskTest {

    /**
     * The listener stores the result in an AtomicReference, because it may be set from another
     * thread while the loop below polls it.
     */
    private static CpNetResult post(String body) throws Exception {
        AtomicReference<CpNetResult> out = new AtomicReference<>();
        CommNetTask task = new CommNetTask("");
        task.setRequestBody(body);
        task.setOnRequestListener(out::set);
        task.execute();
        long end = System.currentTimeMillis() + 10000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.get();
    }

    @Test
    public void signedPostGivesResultDataOrRawReply() throws Exception {
        StandIn.server();
        // The server's static secret is saved here and restored after the mismatch case, since
        // other tests set and read it.
        String secret = StandInServer.appSecret;
        StandInServer.appSecret = "secret-1";
        MiguSdk.init(RuntimeEnvironment.getApplication(), "key-1", "secret-1", "content-1");

        CpNetResult ok = post("{\"a\":1}");
        assertTrue(ok.isSuccess());
        JSONObject data = (JSONObject) ok.getData();
        assertEquals("key-1", data.getString("appId"));
        assertEquals(1, data.getJSONObject("body").getInt("a"));

        // Only the server side changes. The client still signs with "secret-1", so verification
        // fails.
        StandInServer.appSecret = "other";
        CpNetResult bad = post("{}");
        // Restored before the assertions, so a failing assertion cannot leave the changed secret
        // behind.
        StandInServer.appSecret = secret;
        assertFalse(bad.isSuccess());
        // A failed result carries the reply as a String, not a parsed JSONObject, so it is parsed
        // here.
        assertEquals("100001", new JSONObject((String) bad.getData()).getString("returnCode"));
    }
}
