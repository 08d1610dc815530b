/*
 * Stand-in server part: the cloud peer of the two message channels (the stubs' MessageSDK and
 * LPMessageSDK). It stands in for the cloud side that a game running in the cloud talks to; it is
 * no game or billing server, it answers each message from what it received.
 *
 * A TCP ServerSocket on 127.0.0.1 (any free port), started with the StandInServer by register.
 * A channel is "running cloud" when its system property names this peer:
 *   -Dcloudplay.messagesdk.peer=127.0.0.1:<port>   -Dcloudgame.lpmessage.peer=127.0.0.1:<port>
 * GET /standin/cloud/peer on the HTTP server answers {"peer":"127.0.0.1:<port>"}; POST
 * /standin/cloud/push pushes the body to the connected channels (as text, or as bytes with the
 * query "binary").
 *
 * Framing (the same as the two channels' standin.channel.PeerChannel): both ways a sequence of frames
 *   1 byte   type: 'T' text (UTF-8), 'B' binary, 'A' ack
 *   4 bytes  mid: big-endian int, the message id its sender gave it ('A' repeats the acked mid)
 *   4 bytes  big-endian payload length
 *   payload  (empty for 'A')
 * Each 'T' and 'B' frame from a channel is acked first, then answered on the same connection:
 *   20002 / 20001 (cpContent.contentCode): a login reply with the user id and device id that the
 *     peer assigns to that contentCode (the same ones each time):
 *     {"eventType":..,"eventResult":true,"eventResultDesc":"success","userId":..,"deviceId":..}
 *   30001 (payContent.orderId): billing answers unpaid:
 *     {"eventType":30001,"eventResult":false,"eventResultDesc":"not paid","orderId":..}
 *   40001 (Content.contentCode/adType/adIndex): an ad reply,
 *     {"eventType":40001,"eventResult":true,"eventResultDesc":"success","reason":"",..the three..}
 *   60001 (payType, orderId): the reply to the CP {"eventType":60001,"payType":..,"orderId":..}
 *   any other text, and bytes: sent back as they came.
 * Frames that the peer sends carry its own mids, 1, 2, 3...
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudPeer {
    private static final Map<StandInServer, CloudPeer> PEERS = new ConcurrentHashMap<>();

    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** contentCode -> {userId, deviceId} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final AtomicInteger userSeq = new AtomicInteger();
    private final AtomicInteger mids = new AtomicInteger();

    static void register(StandInServer s) {
        try {
            CloudPeer peer = new CloudPeer();
            PEERS.put(s, peer);
            s.route("/standin/cloud/peer", r -> StandInServer.Reply.json(Json.write(Json.map("peer", peer.address()))));
            s.route("/standin/cloud/push", r -> {
                int n = r.query != null && r.query.contains("binary") ? peer.push(r.body) : peer.push(r.text());
                return StandInServer.Reply.json(Json.write(Json.map("clients", n)));
            });
            System.out.println("cloud peer on " + peer.address());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The peer started with that server. */
    public static CloudPeer of(StandInServer s) {
        return PEERS.get(s);
    }

    private CloudPeer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "cloud-peer");
        t.setDaemon(true);
        t.start();
    }

    /** "127.0.0.1:<port>", the value for the channels' properties. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Sends text to every connected channel, waiting up to 5 s for a first one; returns how many got it. */
    public int push(String text) {
        return push('T', text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends bytes the same way. */
    public int push(byte[] data) {
        return push('B', data);
    }

    /** Pushes a TV-match message (payloadType 673) whose protoData is the Base64 of protoJson. */
    public int pushMatch(String cid, String userId, String pkgName, String protoJson) {
        return push(Json.write(Json.map("payloadType", "673", "cid", cid, "userId", userId, "pkgName", pkgName,
                "protoData", Base64.getEncoder().encodeToString(protoJson.getBytes(StandardCharsets.UTF_8)))));
    }

    private int push(int type, byte[] payload) {
        long deadline = System.currentTimeMillis() + 5000;
        while (clients.isEmpty() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        int n = 0;
        for (Client c : clients) {
            if (c.send(type, mids.incrementAndGet(), payload)) n++;
        }
        return n;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Client c = new Client(serverSocket.accept());
                clients.add(c);
                Thread t = new Thread(c, "cloud-peer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The answer to a text message from a channel, by its eventType. */
    private String answer(String text) {
        Map<String, Object> m = Json.object(text);
        String eventType = Json.str(m, "eventType");
        switch (eventType) {
            case "20001":
            case "20002": {
                String contentCode = Json.str(content(m, "cpContent"), "contentCode");
                String[] user = users.computeIfAbsent(contentCode, k -> {
                    int n = userSeq.incrementAndGet();
                    return new String[]{"cloud" + (100000 + n), "clouddev" + n};
                });
                return Json.write(Json.map("eventType", Long.valueOf(eventType), "eventResult", true,
                        "eventResultDesc", "success", "userId", user[0], "deviceId", user[1]));
            }
            case "30001":
                return Json.write(Json.map("eventType", 30001L, "eventResult", false, "eventResultDesc", "not paid",
                        "orderId", Json.str(content(m, "payContent"), "orderId")));
            case "40001": {
                Map<String, Object> c = content(m, "Content");
                return Json.write(Json.map("eventType", 40001L, "eventResult", true, "eventResultDesc", "success",
                        "reason", "", "contentCode", Json.str(c, "contentCode"), "adType", Json.str(c, "adType"),
                        "adIndex", c == null || c.get("adIndex") == null ? 0L : c.get("adIndex")));
            }
            case "60001":
                return Json.write(Json.map("eventType", 60001L, "payType", Json.str(m, "payType"),
                        "orderId", Json.str(m, "orderId")));
            default:
                return text;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(Map<String, Object> m, String key) {
        Object c = m == null ? null : m.get(key);
        return c instanceof Map ? (Map<String, Object>) c : null;
    }

    /** One connected channel. */
    private final class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        synchronized boolean send(int type, int mid, byte[] payload) {
            try {
                out.writeByte(type);
                out.writeInt(mid);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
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
                    if (type != 'T' && type != 'B') continue;
                    send('A', mid, new byte[0]);
                    byte[] reply = type == 'T'
                            ? answer(new String(payload, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
                            : payload;
                    send(type, mids.incrementAndGet(), reply);
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
