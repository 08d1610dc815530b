/*
 * Stand-in server (stubs/): a plain JDK-only HTTP server on 127.0.0.1 that stands in for the
 * platform's services (portal, cpsdk API, BI and log reports, sign-in, billing, update, upload,
 * TV match). It is not the real service: each domain registers its endpoints from its own
 * standin/XxxEndpoints.java, and every endpoint answers from what it received.
 * Run: java -cp <test classes> standin.StandInServer <port>   (tests: StandInServer.start(0)).
 * Every request is kept in `received` so tests can see what reached the server (take()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    /** cpsdk signature secret (the accessSecret the SDK was given in MiguSdk.init). */
    public static String appSecret = "";

    private final HttpServer server;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** Every request received, oldest first. */
    public final List<Request> received = new ArrayList<>();

    public interface Endpoint {
        Reply handle(Request r) throws Exception;
    }

    public static class Request {
        public String method, path, query;
        /** Header names in lower case. */
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];
        /** The plain request text once an endpoint decoded it (see Protocol.read). */
        public volatile String decoded;
        /** The text the server answered with. */
        public volatile String replied;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** One query parameter (not URL-decoded beyond %xx), or null. */
        public String param(String name) {
            if (query == null) {
                return null;
            }
            for (String kv : query.split("&")) {
                int e = kv.indexOf('=');
                String k = e < 0 ? kv : kv.substring(0, e);
                if (k.equals(name)) {
                    return e < 0 ? "" : java.net.URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    public static class Reply {
        public int status = 200;
        public String contentType;
        public byte[] body;

        public static Reply json(String s) {
            return bytes("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String s) {
            return bytes("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] b) {
            Reply r = new Reply();
            r.contentType = type;
            r.body = b;
            return r;
        }
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        PortalEndpoints.register(this);
        LoginEndpoints.register(this);
        AntiAddictionEndpoints.register(this);
        CloudPeer.register(this);
        UploadEndpoints.register(this);
        BillingEndpoints.register(this);
        UpdateEndpoints.register(this);
        TvMatchEndpoints.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an endpoint for one exact path, e.g. "/game/cpsdk/api/xxx". */
    public void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    /** Removes and returns the first received request for the path, waiting up to ms; null if none came. */
    public Request take(String path, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (received) {
            while (true) {
                for (int k = 0; k < received.size(); k++) {
                    if (received.get(k).path.equals(path)) {
                        return received.remove(k);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** {"returnCode":"000000","message":"success","resultData":...} */
    public static String ok(Object resultData) {
        return Json.write(Json.map("returnCode", "000000", "message", "success", "resultData", resultData));
    }

    /** A failure reply with the given code and message. */
    public static String fail(String code, String message) {
        return Json.write(Json.map("returnCode", code, "message", message));
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        r.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
        }
        r.body = readAll(ex.getRequestBody());
        Reply reply;
        Endpoint e = routes.get(r.path);
        try {
            if (e == null) {
                reply = Reply.json(fail("404", "no such path: " + r.path));
                reply.status = 404;
            } else {
                reply = e.handle(r);
            }
        } catch (Exception x) {
            reply = Reply.json(fail("500", String.valueOf(x)));
            reply.status = 500;
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        r.replied = new String(body, StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(r);
            if (received.size() > 1000) {
                received.remove(0);
            }
            received.notifyAll();
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) {
            appSecret = args[1];
        }
        StandInServer s = start(port);
        System.out.println("stand-in server on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
