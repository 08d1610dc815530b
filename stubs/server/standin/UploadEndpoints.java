/*
 * Stand-in server part: the file upload service (not the real service). Endpoints:
 *  - cpsdk /upload/checkFile {type, fileName, fileSize, fileMd5, sectionCount, scene}: status 1 with
 *    the media record (fileId, mediaId, mediaUrl) when a file of that MD5 has been merged; status 0
 *    with patchIndex = the slice indexes held when an upload of that MD5 holds some slices; else
 *    status -1 with the fileId to upload under (an unfinished upload's, or a new one).
 *  - SLICE_PATH (multipart/form-data: fileId, index, file): stores the slice under its upload.
 *  - cpsdk /upload/patchMerge {fileId}: joins slices 0..sectionCount-1, checks size and MD5 against
 *    the check request, keeps the file (served at mediaUrl) and returns the media record
 *    {mediaId, type, mediaUrl, coverUrl}.
 *  - cpsdk /upload/copyRecInfo {copyRecId, recInfo, copyContent, type}: stores the record under
 *    copyRecId (which must not be empty) and returns it.
 * Failures answer Protocol.PARAM_FAIL (or the signature failure of Protocol.cpsdk). State is in memory.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadEndpoints {
    public static final String SLICE_PATH = "/media/v1.0.2.5/patchUpload";

    static class Upload {
        String fileId, md5;
        long size;
        int sections, type;
        final Map<Integer, byte[]> slices = new TreeMap<>();
    }

    static final Map<String, Upload> uploads = new ConcurrentHashMap<>();   // fileId -> upload
    static final Map<String, Map<String, Object>> media = new ConcurrentHashMap<>();  // md5 -> record
    static final Map<String, Map<String, Object>> copyRecs = new ConcurrentHashMap<>();
    static final AtomicInteger ids = new AtomicInteger();

    static void register(StandInServer s) {
        Protocol.cpsdk(s, "/upload/checkFile", UploadEndpoints::check);
        Protocol.cpsdk(s, "/upload/patchMerge", (b, r) -> merge(s, b));
        Protocol.cpsdk(s, "/upload/copyRecInfo", UploadEndpoints::copyRecInfo);
        s.route(SLICE_PATH, UploadEndpoints::slice);
    }

    static Object check(Map<String, Object> b, StandInServer.Request r) throws Exception {
        String md5 = Json.str(b, "fileMd5");
        int sections = (int) num(b, "sectionCount");
        if (md5.isEmpty() || sections < 1) throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少 fileMd5 或 sectionCount");
        Map<String, Object> rec = media.get(md5);
        if (rec != null) {
            return Json.map("status", 1, "fileId", rec.get("fileId"), "mediaId", rec.get("mediaId"), "mediaUrl", rec.get("mediaUrl"));
        }
        for (Upload u : uploads.values()) {
            if (u.md5.equals(md5) && u.sections == sections) {
                synchronized (u) {
                    if (u.slices.isEmpty()) return Json.map("status", -1, "fileId", u.fileId);
                    return Json.map("status", 0, "fileId", u.fileId, "patchIndex", new ArrayList<>(u.slices.keySet()));
                }
            }
        }
        Upload u = new Upload();
        u.fileId = "f" + ids.incrementAndGet();
        u.md5 = md5;
        u.size = (long) num(b, "fileSize");
        u.sections = sections;
        u.type = (int) num(b, "type");
        uploads.put(u.fileId, u);
        return Json.map("status", -1, "fileId", u.fileId);
    }

    static StandInServer.Reply slice(StandInServer.Request r) {
        String ct = r.headers.getOrDefault("content-type", "");
        int bi = ct.indexOf("boundary=");
        if (!"POST".equals(r.method) || bi < 0) return failReply("需要 multipart/form-data 的 POST");
        String fileId = null, index = null;
        byte[] data = null;
        // ISO-8859-1 keeps one char per byte, so the parts' bytes come back unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delim = "--" + ct.substring(bi + 9).replace("\"", "").trim();
        int at = body.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (body.startsWith("--", start)) break;
            int head = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + delim, head);
            if (head < 0 || next < 0) break;
            String headers = body.substring(start, head);
            String value = body.substring(head + 4, next);
            int ni = headers.indexOf("name=\"");
            String name = ni < 0 ? "" : headers.substring(ni + 6, headers.indexOf('"', ni + 6));
            if (name.equals("fileId")) fileId = value;
            else if (name.equals("index")) index = value;
            else if (name.equals("file")) data = value.getBytes(StandardCharsets.ISO_8859_1);
            at = next + 2;
        }
        Upload u = fileId == null ? null : uploads.get(fileId);
        int i;
        try {
            i = Integer.parseInt(String.valueOf(index).trim());
        } catch (NumberFormatException e) {
            i = -1;
        }
        if (u == null || data == null || i < 0 || i >= u.sections) return failReply("未知的 fileId、切片序号或缺少文件");
        synchronized (u) {
            u.slices.put(i, data);
        }
        return StandInServer.Reply.json(StandInServer.ok(Json.map("fileId", fileId, "index", i)));
    }

    static Object merge(StandInServer s, Map<String, Object> b) throws Exception {
        Upload u = uploads.get(Json.str(b, "fileId"));
        if (u == null) throw new Protocol.Fail(Protocol.PARAM_FAIL, "未知的 fileId");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (u) {
            for (int i = 0; i < u.sections; i++) {
                byte[] part = u.slices.get(i);
                if (part == null) throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少切片 " + i);
                all.write(part);
            }
        }
        final byte[] file = all.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(file)) md5.append(String.format("%02x", x & 0xff));
        if (file.length != u.size || !md5.toString().equals(u.md5)) {
            throw new Protocol.Fail(Protocol.PARAM_FAIL, "合并后的文件与 MD5 不符");
        }
        String mediaId = "m" + ids.incrementAndGet();
        String path = "/media/file/" + mediaId;
        s.route(path, r -> StandInServer.Reply.bytes("application/octet-stream", file));
        Map<String, Object> rec = Json.map("mediaId", mediaId, "type", u.type, "mediaUrl", s.baseUrl() + path,
                "coverUrl", "", "fileId", u.fileId);
        media.put(u.md5, rec);
        uploads.remove(u.fileId);
        return rec;
    }

    static Object copyRecInfo(Map<String, Object> b, StandInServer.Request r) throws Exception {
        String id = Json.str(b, "copyRecId");
        if (id.isEmpty()) throw new Protocol.Fail(Protocol.PARAM_FAIL, "缺少 copyRecId");
        Map<String, Object> rec = Json.map("copyRecId", id, "recInfo", Json.str(b, "recInfo"),
                "copyContent", Json.str(b, "copyContent"), "type", (int) num(b, "type"));
        copyRecs.put(id, rec);
        return rec;
    }

    private static double num(Map<String, Object> b, String key) {
        Object v = b == null ? null : b.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static StandInServer.Reply failReply(String msg) {
        return StandInServer.Reply.json(StandInServer.fail(Protocol.PARAM_FAIL, msg));
    }
}
