/*
 * Stand-in (stubs/) for the cloudplay message SDK, the first cloud-gaming message channel: it
 * carries text and binary messages between the game and its cloud peer. Written from its callers
 * (MiguSdk, ObvoVo) with only the members they call; the peer here is standin.CloudPeer.
 *
 * "Running cloud" means that the system property cloudplay.messagesdk.peer (PEER_PROPERTY) names
 * the cloud peer as "host:port" (127.0.0.1 here). init connects; stop closes. The connection,
 * framing and send results are standin.channel.PeerChannel's. Frames from the peer go to the
 * MessageHandler on the reader thread ('T' to onTextMessage, 'B' to onBinaryMessage).
 */
package com.cloudplay.messagesdk;

import android.content.Context;

import com.cloudplay.messagesdk.listener.MessageHandler;
import com.cloudplay.messagesdk.listener.SendListener;

import java.nio.charset.StandardCharsets;

import standin.channel.PeerChannel;

public class MessageSDK {
    public static final String PEER_PROPERTY = "cloudplay.messagesdk.peer";
    private static MessageSDK instance;

    private volatile MessageHandler handler;
    private final PeerChannel channel = new PeerChannel(PEER_PROPERTY, "messagesdk", (type, mid, payload) -> {
        MessageHandler h = handler;
        if (h == null) return;
        if (type == 'T') h.onTextMessage(new String(payload, StandardCharsets.UTF_8));
        else if (type == 'B') h.onBinaryMessage(payload);
    });

    public static synchronized MessageSDK getInstance() {
        if (instance == null) {
            instance = new MessageSDK();
        }
        return instance;
    }

    public void init(Context context, String accessKey) {
        channel.open();
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        handler = messageHandler;
    }

    public boolean isRunningCloud() {
        return channel.isRunningCloud();
    }

    public void sendMessage(String text, SendListener listener) {
        sendMessage(text.getBytes(StandardCharsets.UTF_8), 'T', listener);
    }

    public void sendMessage(byte[] data, SendListener listener) {
        sendMessage(data, 'B', listener);
    }

    private void sendMessage(byte[] payload, int type, SendListener listener) {
        channel.send(type, payload, listener == null ? null : listener::onResult);
    }

    public void stop() {
        channel.close();
    }
}
