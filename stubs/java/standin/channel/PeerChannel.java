/*
 * Stand-in (stubs/) helper shared by the two cloud-gaming message channel stand-ins,
 * com.cloudplay.messagesdk.MessageSDK and com.cloudgame.lpmessage.LPMessageSDK: the connection to
 * the cloud peer (standin.CloudPeer here) that a system property names as "host:port".
 *
 * "Running cloud" means that the property is set; without it every send reports false. open
 * connects; a send reconnects when the connection is gone or the property names another peer;
 * close closes.
 *
 * Framing (the same as standin.CloudPeer): one TCP connection, both ways a sequence of frames
 *   1 byte   type: 'T' text (UTF-8), 'B' binary, 'A' ack
 *   4 bytes  mid: big-endian int, the message id its sender gave it ('A' repeats the acked mid)
 *   4 bytes  big-endian payload length
 *   payload  (empty for 'A')
 * The peer acks each frame it reads. A send reports (true, mid) on that ack and (false, reason)
 * when the channel is not running cloud, can't connect or write, or the connection closes before
 * the ack; while the connection stays open without an ack it reports nothing. Every other frame
 * from the peer goes to the Receiver on the reader thread; send results come on the channel's own
 * threads too.
 */
package standin.channel;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class PeerChannel {
    /** A send's result: (true, mid) on the peer's ack, (false, reason) when it could not be sent. */
    public interface Result {
        void onResult(boolean success, String message);
    }

    /** Gets each frame from the peer that is not an ack, on the reader thread. */
    public interface Receiver {
        void onFrame(int type, int mid, byte[] payload);
    }

    private final String peerProperty;
    private final String name;
    private final Receiver receiver;
    /** Connects, writes and closes one job at a time, in call order. */
    private final ExecutorService io;
    private final AtomicInteger mids = new AtomicInteger();
    /** Used on the io thread only. */
    private Conn conn;

    /** name: the log tag, and the prefix of the channel's thread names. */
    public PeerChannel(String peerProperty, String name, Receiver receiver) {
        this.peerProperty = peerProperty;
        this.name = name;
        this.receiver = receiver;
        io = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name + "-io");
            t.setDaemon(true);
            return t;
        });
    }

    public boolean isRunningCloud() {
        return peer() != null;
    }

    /** Connects now when running cloud. */
    public void open() {
        io.execute(() -> {
            try {
                if (isRunningCloud()) connect();
            } catch (Exception e) {
                Log.w(name, "connect to cloud peer failed: " + e);
            }
        });
    }

    public void send(int type, byte[] payload, Result result) {
        io.execute(() -> {
            int mid = mids.incrementAndGet();
            if (!isRunningCloud()) {
                report(result, false, "not running cloud");
                return;
            }
            Conn c;
            try {
                c = connect();
            } catch (Exception e) {
                report(result, false, "connect failed: " + e);
                return;
            }
            c.pending.put(mid, result);
            try {
                c.write(type, mid, payload);
            } catch (IOException e) {
                report(c.pending.remove(mid), false, "write failed: " + e);
                c.close();
            }
        });
    }

    public void close() {
        io.execute(() -> {
            if (conn != null) conn.close();
            conn = null;
        });
    }

    private String peer() {
        String p = System.getProperty(peerProperty);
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

    private void report(Result result, boolean ok, String message) {
        if (result == null) return;
        try {
            result.onResult(ok, message);
        } catch (RuntimeException e) {
            Log.e(name, "send listener failed", e);
        }
    }

    /** One connection with its reader thread and the sends it still waits to see acked. */
    private final class Conn implements Runnable {
        final String address;
        final Socket socket = new Socket();
        final DataOutputStream out;
        final Map<Integer, Result> pending = new ConcurrentHashMap<>();

        Conn(String address) throws IOException {
            this.address = address;
            int colon = address.lastIndexOf(':');
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), 5000);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            Thread reader = new Thread(this, name + "-reader");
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
                    } else {
                        try {
                            receiver.onFrame(type, mid, payload);
                        } catch (RuntimeException e) {
                            Log.e(name, "message handler failed", e);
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
