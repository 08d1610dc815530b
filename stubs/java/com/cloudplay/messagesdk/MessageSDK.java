/*
 * Stand-in (stubs/) for the cloudplay message SDK, the first cloud-gaming message channel: it
 * carries text and binary messages between the game and its cloud peer. Written from its callers
 * (MiguSdk, ObvoVo) with only the members they call; the peer here is standin.CloudPeer.
 *
 * "Running cloud" means that the system property cloudplay.messagesdk.peer (PEER_PROPERTY) names
 * the cloud peer as "host:port" (127.0.0.1 here); without it the channel is not running cloud and
 * every send reports false. init connects; a send reconnects when the connection is gone or the
 * property names another peer; stop closes.
 *
 * Framing (the same for com.cloudgame.lpmessage.LPMessageSDK and standin.CloudPeer): one TCP
 * connection, both ways a sequence of frames
 *   1 byte   type: 'T' text (UTF-8), 'B' binary, 'A' ack
 *   4 bytes  mid: big-endian int, the message id its sender gave it ('A' repeats the acked mid)
 *   4 bytes  big-endian payload length
 *   payload  (empty for 'A')
 * The peer acks each 'T' and 'B' frame it reads. A send reports (true, mid) on that ack and
 * (false, reason) when the channel is not running cloud, can't connect or write, or the connection
 * closes before the ack; while the connection stays open without an ack it reports nothing.
 * Frames from the peer go to the MessageHandler on the reader thread ('T' to onTextMessage, 'B' to
 * onBinaryMessage); send results come on the channel's own threads too.
 */
package com.cloudplay.messagesdk;

import android.content.Context;
import android.util.Log;

import com.cloudplay.messagesdk.listener.MessageHandler;
import com.cloudplay.messagesdk.listener.SendListener;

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

public class MessageSDK {
    public static final String PEER_PROPERTY = "cloudplay.messagesdk.peer";
    private static final String TAG = "MessageSDK";
    private static MessageSDK instance;

    /** Connects, writes and closes one job at a time, in call order. */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "messagesdk-io");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger mids = new AtomicInteger();
    private volatile MessageHandler handler;
    /** Used on the io thread only. */
    private Conn conn;

    public static synchronized MessageSDK getInstance() {
        if (instance == null) {
            instance = new MessageSDK();
        }
        return instance;
    }

    public void init(Context context, String accessKey) {
        io.execute(() -> {
            try {
                if (isRunningCloud()) connect();
            } catch (Exception e) {
                Log.w(TAG, "connect to cloud peer failed: " + e);
            }
        });
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        handler = messageHandler;
    }

    public boolean isRunningCloud() {
        return peer() != null;
    }

    public void sendMessage(String text, SendListener listener) {
        send('T', text.getBytes(StandardCharsets.UTF_8), listener);
    }

    public void sendMessage(byte[] data, SendListener listener) {
        send('B', data, listener);
    }

    public void stop() {
        io.execute(() -> {
            if (conn != null) conn.close();
            conn = null;
        });
    }

    private static String peer() {
        String p = System.getProperty(PEER_PROPERTY);
        return p == null || p.trim().isEmpty() ? null : p.trim();
    }

    private void send(int type, byte[] payload, SendListener listener) {
        io.execute(() -> {
            int mid = mids.incrementAndGet();
            if (!isRunningCloud()) {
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
                c.write(type, mid, payload);
            } catch (IOException e) {
                report(c.pending.remove(mid), false, "write failed: " + e);
                c.close();
            }
        });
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

    private static void report(SendListener listener, boolean ok, String message) {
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
        final Map<Integer, SendListener> pending = new ConcurrentHashMap<>();

        Conn(String address) throws IOException {
            this.address = address;
            int colon = address.lastIndexOf(':');
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), 5000);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            Thread reader = new Thread(this, "messagesdk-reader");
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
                    } else if (handler != null) {
                        try {
                            if (type == 'T') handler.onTextMessage(new String(payload, StandardCharsets.UTF_8));
                            else if (type == 'B') handler.onBinaryMessage(payload);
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
