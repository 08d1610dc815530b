/*
 * Stand-in server part: the SDK's wire protocol as the stand-in server sees it (JDK only), the
 * same choices the SDK makes (see AESSecretUtil, CodecUtils, CommNetTask):
 * - AES/ECB/PKCS5Padding with the UTF-8 bytes of AES_KEY, ciphertext as Base64 text (no wrap);
 * - portal signature header = SHA-256 hex of time + randomDigit + body + SIGN_KEY;
 * - cpsdk API signature header = MD5 hex of appSecret + path + body + timestamp, where path is
 *   "/game/cpsdk/api" + the task's path, with the appId and timestamp headers beside it.
 * portal() and cpsdk() register endpoints that check all that, hand the parsed JSON body to a
 * handler, and answer {"returnCode":"000000",...,"resultData":<handler's result>}; a request that
 * is not well formed gets another code (SIGN_FAIL, BODY_FAIL, or the handler's Fail).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Protocol {
    public static String AES_KEY = "obvovo-cpsdk-k16";
    public static String SIGN_KEY = "obvovo-sign-k1";

    public static final String SIGN_FAIL = "100001";
    public static final String BODY_FAIL = "100002";
    public static final String PARAM_FAIL = "100003";

    /** Thrown by a handler to answer with a failure code. */
    public static class Fail extends Exception {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        /** Returns the resultData for the reply (a Map, List, String or null). */
        Object handle(Map<String, Object> body, StandInServer.Request r) throws Exception;
    }

    public static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text does not decrypt. */
    public static String decrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the portal signature headers match the body as sent. */
    public static boolean portalSigned(StandInServer.Request r) {
        String time = r.headers.get("time"), random = r.headers.get("randomdigit"), sign = r.headers.get("signature");
        return time != null && random != null && sign != null
                && sign.equals(hex("SHA-256", time + random + r.text() + SIGN_KEY));
    }

    /** Whether the cpsdk API headers (appId, timestamp, signature) match the body as sent. */
    public static boolean cpsdkSigned(StandInServer.Request r) {
        String ts = r.headers.get("timestamp"), sign = r.headers.get("signature"), appId = r.headers.get("appid");
        return ts != null && sign != null && appId != null
                && sign.equals(hex("MD5", StandInServer.appSecret + r.path + r.text() + ts));
    }

    /**
     * Reads a body that is either plain JSON or AES text; sets r.decoded. Returns whether it was
     * encrypted, or null when it is neither.
     */
    public static Boolean read(StandInServer.Request r) {
        String text = r.text().trim();
        if (text.isEmpty() || Json.object(text) != null || text.startsWith("[") || text.startsWith("\"")) {
            r.decoded = text;
            return Boolean.FALSE;
        }
        String plain = decrypt(text);
        if (plain == null) {
            return null;
        }
        r.decoded = plain;
        return Boolean.TRUE;
    }

    /** Answers in the form the request came in: encrypted when it was encrypted. */
    public static StandInServer.Reply reply(boolean encrypted, String json) {
        return StandInServer.Reply.json(encrypted ? encrypt(json) : json);
    }

    /** A portal endpoint: optional AES body, portal signature checked when signed is true. */
    public static void portal(StandInServer s, String path, boolean signed, Handler h) {
        s.route(path, r -> {
            Boolean enc = read(r);
            if (enc == null) {
                return reply(false, StandInServer.fail(BODY_FAIL, "请求体无法解密"));
            }
            if (signed && !portalSigned(r)) {
                return reply(enc, StandInServer.fail(SIGN_FAIL, "签名校验失败"));
            }
            return reply(enc, answer(r, h));
        });
    }

    /** A cpsdk API endpoint ("/game/cpsdk/api" + path): plain JSON body, MD5 signature checked. */
    public static void cpsdk(StandInServer s, String path, Handler h) {
        s.route("/game/cpsdk/api" + path, r -> {
            if (!cpsdkSigned(r)) {
                return StandInServer.Reply.json(StandInServer.fail(SIGN_FAIL, "签名校验失败"));
            }
            r.decoded = r.text();
            return StandInServer.Reply.json(answer(r, h));
        });
    }

    private static String answer(StandInServer.Request r, Handler h) throws Exception {
        Map<String, Object> body = Json.object(r.decoded.isEmpty() ? "{}" : r.decoded);
        if (body == null && !r.decoded.trim().startsWith("\"")) {
            return StandInServer.fail(BODY_FAIL, "请求体不是 JSON 对象");
        }
        try {
            return StandInServer.ok(h.handle(body, r));
        } catch (Fail f) {
            return StandInServer.fail(f.code, f.getMessage());
        }
    }
}
