/*
 * Checks TV match reporting. setUp points MessageSDK at a CloudPeer on the server through a system
 * property, initialises MiguSdk with a trailing true, waits for the message connection, then
 * expects the report with eventContent "0". report() drains requests at TvMatchEndpoints.PATH
 * until one carries the wanted eventContent: "1" follows a pushed match message and "2" follows
 * setGameData. The match's user fields come either from a pushed 673 message or from the cached
 * "cidmsg_json" preference. Channel and device fields are read from the Base64 protoData.
 */
package com.obvovo.cpsdk.tvmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cloudplay.messagesdk.MessageSDK;
import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.ObvoVo;
import com.obvovo.cpsdk.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CloudPeer;
import standin.Json;
import standin.StandIn;
import standin.StandInServer;
import standin.TvMatchEndpoints;

/** TV match: reports, the 673 message, game data. Ordered: "a" needs a process with no match message yet. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TvMatchTest {
    /**
     * Test b expects these values copied into reports: loginMode, channelId, version as
     * appVersion, pluginVersion as pluginsVersion, deviceId as deviceID, mac as macAddress,
     * user_type as userStatus, and vipChargeId.
     */
    private static final String PROTO = "{\"loginMode\":\"3\",\"channelId\":\"ch9\",\"version\":\"5\",\"pluginVersion\":\"2\","
            + "\"deviceId\":\"d9\",\"mac\":\"m9\",\"user_type\":\"1\",\"vipChargeId\":\"v9\"}";
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // The property is set before init, so MessageSDK connects to this server's peer.
        System.setProperty(MessageSDK.PEER_PROPERTY, CloudPeer.of(server).address());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiguSdk.init(activity, "key", "secret", "tvgame", true);
        CountDownLatch connected = new CountDownLatch(1);
        // The empty message's callback signals that the connection is up; the init report is
        // awaited only after it.
        MessageSDK.getInstance().sendMessage("{}", (ok, mid) -> connected.countDown());
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        assertEquals("SDK初始化", report("0").get("action"));
    }

    @After
    public void tearDown() {
        // Clears the property, stops MessageSDK and turns the switch off, so later tests in the
        // same JVM send no match reports.
        System.clearProperty(MessageSDK.PEER_PROPERTY);
        MessageSDK.getInstance().stop();
        MiguSdk.setTvMatchSwitch(false);
    }

    /** The data object of the next report of that eventContent that reached the gateway. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> report(String eventContent) throws Exception {
        // Each take waits up to 100 ms. Reports with another eventContent are consumed and
        // discarded, and after 10 s an AssertionError is thrown.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            StandInServer.Request r = server.take(TvMatchEndpoints.PATH, 100);
            Map<String, Object> data = r == null ? null : (Map<String, Object>) Json.object(r.decoded).get("data");
            if (data != null && eventContent.equals(data.get("eventContent"))) return data;
        }
        throw new AssertionError("no report " + eventContent);
    }

    /**
     * Idles the main looper between 20 ms polls, because the game-data callback may be posted
     * there; a null after 10 s fails with "no callback".
     */
    private static String next(LinkedBlockingQueue<String> q) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String s = null;
        while (s == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            s = q.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no callback", s);
        return s;
    }

    @Test
    public void a_setGameDataChecksJsonAndRestoresCachedUser() throws Exception {
        String b64 = Base64.getEncoder().encodeToString(PROTO.getBytes(StandardCharsets.UTF_8));
        // With no match message received yet, user, cid and package come from this cached JSON.
        // Its protoData is PROTO in Base64, which yields channelId ch9.
        SharedPreUtil.putString(activity, "cidmsg_json", "{\"payloadType\":\"673\",\"cid\":\"c1\",\"userId\":\"u1\","
                + "\"pkgName\":\"com.tv.game\",\"protoData\":\"" + b64 + "\"}");
        // Malformed JSON is refused with false and sends nothing; the final 500 ms take checks
        // that no second report arrived.
        assertFalse(ObvoVo.getInstance().setGameData("{score:", true));
        assertTrue(ObvoVo.getInstance().setGameData("{\"score\":5}", true));
        Map<String, Object> d = report("2");
        assertEquals("{\"score\":5}", d.get("gameData"));
        assertEquals("u1 c1 com.tv.game ch9", d.get("userID") + " " + d.get("gameCID") + " " + d.get("startGame") + " " + d.get("channelId"));
        assertNull("invalid JSON was sent", server.take(TvMatchEndpoints.PATH, 500));
    }

    @Test
    public void b_matchMessageFillsReportsAndGameDataComesBack() throws Exception {
        // pushMatch returns a positive value once the peer has pushed the 673 message.
        assertTrue(CloudPeer.of(server).pushMatch("c2", "u2", "com.tv.game2", PROTO) > 0);
        Map<String, Object> m = report("1");
        assertEquals("u2 c2 com.tv.game2 3 ch9 5 2 d9 m9 1 v9", m.get("userID") + " " + m.get("gameCID") + " "
                + m.get("startGame") + " " + m.get("loginMode") + " " + m.get("channelId") + " " + m.get("appVersion")
                + " " + m.get("pluginsVersion") + " " + m.get("deviceID") + " " + m.get("macAddress") + " "
                + m.get("userStatus") + " " + m.get("vipChargeId"));

        // The nickname shows up as userName in the next game-data report.
        ObvoVo.getInstance().setNickName("阿明");
        ObvoVo.getInstance().setGameData("{\"score\":100}", false);
        assertEquals("阿明", report("2").get("userName"));
        LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The score stored just before comes back as "100". A key with no data is answered with a
        // message naming user u2 and the key.
        ObvoVo.getInstance().getGameDataFromMiGu("score", got::add);
        assertEquals("100", next(got));
        ObvoVo.getInstance().getGameDataFromMiGu("level", got::add);
        assertEquals("用户u2没有level的数据", next(got));
    }
}
