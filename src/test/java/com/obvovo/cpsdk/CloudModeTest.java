/*
 * Exercises cloud mode through the two message channels, MessageSDK and LPMessageSDK, each pointed
 * at a CloudPeer by a system property. start initialises the SDK and routes every ObvoVo callback
 * into the events queue as a short tagged string. next takes them in arrival order while running
 * the main looper, so each assertion checks the next callback. tearDown clears the properties, the
 * cloud timeout and any silent socket so tests do not affect one another.
 */
package com.obvovo.cpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cloudgame.lpmessage.LPMessageSDK;
import com.cloudplay.messagesdk.MessageSDK;
import com.obvovo.cpsdk.bean.AdvertReplyBean;
import com.obvovo.cpsdk.bean.LoginReplyBean;
import com.obvovo.cpsdk.callback.AdvertListener;
import com.obvovo.cpsdk.callback.LoginListener;
import com.obvovo.cpsdk.callback.OtherMessageCallback;
import com.obvovo.cpsdk.callback.PayListener;
import com.obvovo.cpsdk.callback.PaytoCpCallback;
import com.obvovo.cpsdk.utils.MiguUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CloudPeer;
import standin.StandIn;

/** Cloud mode through the two message channels and the stand-in cloud peer. */
@RunWith(RobolectricTestRunner.class)
public class CloudModeTest {
    private static final String CODE = "cloudgame1";
    /**
     * Tagged strings such as "paid:A1" let one queue carry every callback type in arrival order.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private Activity activity;
    private ServerSocket silent;

    /**
     * first selects the MessageSDK channel and second the LPMessageSDK one; with neither set, the
     * run is local and cloud-only calls fail.
     */
    private CloudPeer start(boolean first, boolean second) {
        CloudPeer peer = CloudPeer.of(StandIn.server());
        if (first) System.setProperty(MessageSDK.PEER_PROPERTY, peer.address());
        if (second) System.setProperty(LPMessageSDK.PEER_PROPERTY, peer.address());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiguSdk.init(activity, "key", "secret", CODE);
        ObvoVo.getInstance().onCreate(activity);
        // Anti-addiction is turned off so that it adds no checks or dialogs to these tests.
        ObvoVo.getInstance().disable_Anti_Addiction();
        MiguSdk.setmLogincallback(new LoginListener() {
            public void success(LoginReplyBean r) { events.add("login:" + r.userId); }
            public void fail(String code, String msg) { events.add("loginfail:" + code); }
        });
        MiguSdk.setPayListen(new PayListener() {
            public void success(String orderId) { events.add("paid:" + orderId); }
            public void fail(String orderId, String code, String msg) { events.add("payfail:" + orderId + ":" + code); }
            public void cancel(String orderId) { events.add("paycancel:" + orderId); }
        });
        MiguSdk.setmAdvertcallback(new AdvertListener() {
            public void success(AdvertReplyBean r) { events.add("ad:" + r.eventResult); }
            public void fail(String code, String msg) { events.add("adfail:" + code); }
        });
        MiguSdk.setCpPaycallback(new PaytoCpCallback() {
            public void onComplete(String payType, String orderId) { events.add("cp:" + payType + ":" + orderId); }
        });
        MiguSdk.setMessageCallback(new OtherMessageCallback() {
            public void onReceiveMessage(String mid, String json) { events.add("other:" + mid + ":" + json); }
            public void onReceiveBinaryMessage(byte[] data) { events.add("bytes:" + new String(data, StandardCharsets.UTF_8)); }
            public void fail(String code, String msg) { events.add("otherfail:" + code); }
        });
        return peer;
    }

    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String e = null;
        while (e == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the main thread run only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            e = events.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no callback came", e);
        return e;
    }

    @After
    public void tearDown() throws Exception {
        ObvoVo.getInstance().onDestroy(activity);
        ObvoVo.setCloudTimeOut(20000);
        System.clearProperty(MessageSDK.PEER_PROPERTY);
        System.clearProperty(LPMessageSDK.PEER_PROPERTY);
        if (silent != null) silent.close();
    }

    @Test
    public void loginRepliesFromThePeer() throws Exception {
        CloudPeer peer = start(true, false);
        MiguUtils.setLoginUser(""); // an earlier test may have logged the same user in
        ObvoVo.getInstance().login(activity, CODE);
        String login = next();
        // The user id follows the six-character "login:" prefix and must equal what MiguUtils
        // stores.
        assertTrue(login, login.startsWith("login:cloud"));
        assertEquals(login.substring(6), MiguUtils.getUserid());
        // getloginInfo delivers the same login result a second time.
        ObvoVo.getInstance().getloginInfo(CODE);
        assertEquals(login, next());

        // A push with eventType 20002 reaches the login callback as failure code 1005.
        peer.push("{\"eventType\":20002,\"eventResult\":true}");
        assertEquals("loginfail:1005", next());
    }

    @Test
    public void loginSendFailsOrGetsNoResult() throws Exception {
        start(true, false);
        // Binding and then closing a socket leaves a loopback port with nothing listening, so the
        // send fails with 1002.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty(MessageSDK.PEER_PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        closed.close();
        ObvoVo.getInstance().login(activity, CODE);
        assertEquals("loginfail:1002", next());

        // a peer that takes the connection but never acknowledges
        silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // silent accepts a connection (backlog 1) but never writes anything back.
        System.setProperty(MessageSDK.PEER_PROPERTY, "127.0.0.1:" + silent.getLocalPort());
        ObvoVo.setCloudTimeOut(1000);
        ObvoVo.getInstance().login(activity, CODE);
        // The real pause lets the connect and send happen before the clock jumps 1.5 s, past the 1
        // s timeout, which gives 1001.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("loginfail:1001", next());
    }

    @Test
    public void payAdCpPayAndOtherMessages() throws Exception {
        CloudPeer peer = start(true, false);
        ObvoVo.getInstance().pay(activity, "game", CODE, "user1", "A1", 600, "coins");
        // In cloud mode, pay first reports failure 2004 for A1; a later push for A1 with
        // eventResult false and desc cancel then reaches the cancel callback.
        assertEquals("payfail:A1:2004", next());
        peer.push("{\"eventType\":30001,\"eventResult\":false,\"eventResultDesc\":\"cancel\",\"orderId\":\"A1\"}");
        assertEquals("paycancel:A1", next());

        ObvoVo.getInstance().startCloudAd(activity, CODE, "video", 1);
        // The peer answers the ad request with eventResult true.
        assertEquals("ad:true", next());
        ObvoVo.getInstance().cloudpaytoCp(CODE, "wx", "A2", "http://127.0.0.1/pay");
        // The CP pay callback gets back the pay type and order id that were sent.
        assertEquals("cp:wx:A2", next());

        ObvoVo.getInstance().sendOtherMessage("{\"eventType\":70001,\"a\":1}");
        // The peer echoes the text, and on this channel the message id in the callback is empty.
        assertEquals("other::{\"eventType\":70001,\"a\":1}", next());
        ObvoVo.getInstance().sendOtherMessage("abc".getBytes(StandardCharsets.UTF_8));
        // Bytes come back through the binary callback.
        assertEquals("bytes:abc", next());
    }

    @Test
    public void secondChannelCarriesTextOnly() throws Exception {
        start(false, true);
        ObvoVo.getInstance().login(activity, CODE);
        assertTrue(next().startsWith("login:cloud"));
        ObvoVo.getInstance().sendOtherMessage("{\"eventType\":70002}");
        String other = next();
        // On the second channel, the echoed text carries a numeric message id.
        assertTrue(other, other.matches("other:\\d+:\\{\"eventType\":70002}"));
        ObvoVo.getInstance().sendOtherMessage(new byte[]{1});
        // The second channel refuses binary messages with 5002.
        assertEquals("otherfail:5002", next());
    }

    @Test
    public void localRunRejectsCloudOnlyCalls() throws Exception {
        start(false, false);
        // With no peer configured, cloud-only calls fail with 5001.
        ObvoVo.getInstance().startCloudAd(activity, CODE, "video", 1);
        assertEquals("adfail:5001", next());
        ObvoVo.getInstance().sendOtherMessage("{}");
        assertEquals("otherfail:5001", next());
    }
}
