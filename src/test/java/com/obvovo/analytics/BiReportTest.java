/*
 * Sends one BI event through BiReport.BiParams and checks at the local test server that it arrived
 * signed, with the reserve8 template filled in, and was answered with returnCode 000000.
 */
package com.obvovo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvovo.util.AppContext;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Json;
import standin.Protocol;
import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BiReportTest {

    @Test
    public void sendReachesServerWithSubstitutedRese8() throws Exception {
        StandInServer server = StandIn.server();
        AppContext.init(RuntimeEnvironment.getApplication());
        BiReport.BiParams p = new BiReport.BiParams("pay_1", "支付页面").setReserve8("a_xxx_xxx_n");
        p.replaceParts = new String[]{"1", "", "$2"};   // a part goes in literally
        p.replaceValue = 7;
        // The expected value is a_1_$2_7: "1" and "$2" fill the two xxx slots, the empty part
        // contributes nothing, and n takes replaceValue 7; "$2" stays literal and is not treated
        // as a group reference.
        p.send();

        // Waits up to 10 s for the request on this path to reach the server.
        StandInServer.Request r = server.take("/report/bilog/addClientEvent", 10000);
        assertTrue("signed", Protocol.portalSigned(r));
        // The decrypted body holds a location list, and the one event sent is its first entry.
        Map<String, Object> event = (Map<String, Object>) ((List<?>) Json.object(r.decoded).get("location")).get(0);
        assertEquals("pay_1", event.get("eventType"));
        assertEquals("a_1_$2_7", ((Map<?, ?>) event.get("extra")).get("rese8"));
        // replied holds the encrypted answer, and decrypting it shows the server accepted the
        // event.
        assertEquals("000000", Json.str(Json.object(Protocol.decrypt(r.replied)), "returnCode"));
    }
}
