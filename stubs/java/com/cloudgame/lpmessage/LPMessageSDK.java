/*
 * Stand-in (stubs/) for the lpmessage SDK, the second cloud-gaming message channel: it carries
 * text messages between the game and its cloud peer (no binary sends). Written from its callers
 * (MiguSdk, ObvoVo) with only the members they call; the peer here is standin.CloudPeer.
 *
 * "Running cloud" means that the system property cloudgame.lpmessage.peer (PEER_PROPERTY) names
 * the cloud peer as "host:port" (127.0.0.1 here). getInstance connects (the one instance is
 * shared); lpDisconnect closes. The connection, framing and send results are
 * standin.channel.PeerChannel's. Each 'T' frame from the peer reaches the LPMessageHandler as an
 * LPMessageInfo carrying the frame's mid, on the reader thread; 'B' frames are dropped, this
 * channel carries text only.
 */
package com.cloudgame.lpmessage;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import standin.channel.PeerChannel;

public class LPMessageSDK {
    public static final String PEER_PROPERTY = "cloudgame.lpmessage.peer";
    private static LPMessageSDK instance;

    private volatile LPMessageHandler handler;
    private final PeerChannel channel = new PeerChannel(PEER_PROPERTY, "lpmessage", (type, mid, payload) -> {
        LPMessageHandler h = handler;
        if (type == 'T' && h != null) {
            h.onReceiveMessage(new LPMessageInfo(String.valueOf(mid), new String(payload, StandardCharsets.UTF_8)));
        }
    });

    public static synchronized LPMessageSDK getInstance(Context context, String accessKey) {
        if (instance == null) {
            instance = new LPMessageSDK();
        }
        instance.channel.open();
        return instance;
    }

    public void lpSetMessageHandler(LPMessageHandler messageHandler) {
        handler = messageHandler;
    }

    public boolean lpIsRunningCloud() {
        return channel.isRunningCloud();
    }

    public void lpSendMessage(String text, LPSendListener listener) {
        channel.send('T', text.getBytes(StandardCharsets.UTF_8), listener == null ? null : listener::onResult);
    }

    public void lpDisconnect() {
        channel.close();
    }
}
