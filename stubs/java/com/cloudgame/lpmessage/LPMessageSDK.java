/*
 * Stand-in (stubs/) for the lpmessage SDK, the second cloud-gaming message channel: it carries
 * text messages between the game and its cloud peer (no binary sends). Written from its callers
 * (MiguSdk, ObvoVo) with only the members they call; the peer here is standin.CloudPeer.
 *
 * "Running cloud" means that the system property cloudgame.lpmessage.peer (PEER_PROPERTY) names
 * the cloud peer as "host:port" (127.0.0.1 here); without it the channel is not running cloud and
 * every send reports false. getInstance connects (the one instance is shared); a send reconnects
 * when the connection is gone or the property names another peer; lpDisconnect closes.
 *
 * Framing (the same as com.cloudplay.messagesdk.MessageSDK and standin.CloudPeer): one TCP
 * connection, both ways a sequence of frames
 *   1 byte   type: 'T' text (UTF-8), 'B' binary, 'A' ack
 *   4 bytes  mid: big-endian int, the message id its sender gave it ('A' repeats the acked mid)
 *   4 bytes  big-endian payload length
 *   payload  (empty for 'A')
 * The peer acks each 'T' frame it reads. A send reports (true, mid) on that ack and
 * (false, reason) when the channel is not running cloud, can't connect or write, or the connection
 * closes before the ack; while the connection stays open without an ack it reports nothing.
 * Each 'T' frame from the peer reaches the LPMessageHandler as an LPMessageInfo carrying the
 * frame's mid, on the reader thread; 'B' frames are dropped, this channel carries text only.
 */
package com.cloudgame.lpmessage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LPMessageSDK {
    public static final String PEER_PROPERTY = "cloudgame.lpmessage.peer";
    private static final String TAG = "LPMessageSDK";
    private static LPMessageSDK instance;

    /** Connects, writes and closes one job at a time, in call order. */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lpmessage-io");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger mids = new AtomicInteger();
    private volatile LPMessageHandler handler;
    /** Used on the io thread only. */
    private Conn conn;

    public static synchronized LPMessageSDK getInstance(Context context, String accessKey) {
        if (instance == null) {
            instance = new LPMessageSDK();
        }
        instance.io.execute(() -> {
            try {
                if (instance.lpIsRunningCloud()) instance.connect();
            } catch (Exception e) {
                Log.w(TAG, "connect to cloud peer failed: " + e);
            }
        });
        return instance;
    }

    public void lpSetMessageHandler(LPMessageHandler messageHandler) {
        handler = messageHandler;
    }

    public boolean lpIsRunningCloud() {
        return peer() != null;
    }

    public void lpSendMessage(String text, LPSendListener listener) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        io.execute(() -> {
            int mid = mids.incrementAndGet();
            if (!lpIsRunningCloud()) {
                report(listener, false, "not running cloud");
                return;
            }
            Conn c;
            try {
                c = connect();
            } catch (Exception e) {
                report(listener, false, "connect failed: " + e);
                return;
            }
            c.pending.put(mid, listener);
            try {
                c.write('T', mid, payload);
            } catch (IOException e) {
                report(c.pending.remove(mid), false, "write failed: " + e);
                c.close();
            }
        });
    }

    public void lpDisconnect() {
        io.execute(() -> {
            if (conn != null) conn.close();
            conn = null;
        });
    }

    private static String peer() {
        String p = System.getProperty(PEER_PROPERTY);
        return p == null || p.trim().isEmpty() ? null : p.trim();
    }

    /** Keeps a live connection to the peer the property names, else opens a new one. */
    private Conn connect() throws IOException {
        String address = peer();
        if (conn != null && !conn.socket.isClosed() && conn.address.equals(address)) return conn;
        if (conn != null) conn.close();
        conn = null;
        conn = new Conn(address);
        return conn;
    }

    private static void report(LPSendListener listener, boolean ok, String message) {
        if (listener == null) return;
        try {
            listener.onResult(ok, message);
        } catch (RuntimeException e) {
            Log.e(TAG, "send listener failed", e);
        }
    }

    /** One connection with its reader thread and the sends it still waits to see acked. */
    private final class Conn implements Runnable {
        final String address;
        final Socket socket = new Socket();
        final DataOutputStream out;
        final Map<Integer, LPSendListener> pending = new ConcurrentHashMap<>();

        Conn(String address) throws IOException {
            this.address = address;
            int colon = address.lastIndexOf(':');
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), 5000);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            Thread reader = new Thread(this, "lpmessage-reader");
            reader.setDaemon(true);
            reader.start();
        }

        void write(int type, int mid, byte[] payload) throws IOException {
            out.writeByte(type);
            out.writeInt(mid);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int type = in.readByte();
                    int mid = in.readInt();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (type == 'A') {
                        report(pending.remove(mid), true, String.valueOf(mid));
                    } else if (type == 'T' && handler != null) {
                        try {
                            handler.onReceiveMessage(new LPMessageInfo(String.valueOf(mid),
                                    new String(payload, StandardCharsets.UTF_8)));
                        } catch (RuntimeException e) {
                            Log.e(TAG, "message handler failed", e);
                        }
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        /** Closes the socket; sends still waiting for their ack report false. */
        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            for (Integer mid : pending.keySet()) {
                report(pending.remove(mid), false, "connection closed");
            }
        }
    }
}
